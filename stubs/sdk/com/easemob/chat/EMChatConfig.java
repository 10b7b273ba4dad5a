// Stand-in for the Easemob chat SDK's EMChatConfig: only the server environment switch.
package com.easemob.chat;

public class EMChatConfig {

	public enum EMEnvMode {
		EMSandboxMode
	}
}
