// Stand-in for the Easemob chat SDK's older ConnectionListener: told about connection changes;
// onDisConnected gets a reason text ("conflict" when the account signed in elsewhere).
package com.easemob.chat;

public interface ConnectionListener {

	void onConnected();

	void onConnecting(String progress);

	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();
}
