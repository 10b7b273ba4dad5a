// Stand-in for the Umeng update SDK's UpdateConfig: the debug switch, which changes nothing here.
package com.umeng.update;

public class UpdateConfig {

	public static void setDebug(boolean isDebug) {
	}
}
