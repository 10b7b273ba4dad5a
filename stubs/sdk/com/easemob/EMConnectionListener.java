// Stand-in for the Easemob chat SDK's EMConnectionListener: told when the chat connection comes
// up or goes down (error -1014: the account signed in elsewhere, -1023: the account was removed).
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
