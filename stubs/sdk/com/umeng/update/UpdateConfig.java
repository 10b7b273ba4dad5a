// Stand-in for the Umeng update SDK's UpdateConfig: the debug switch, kept as set.
package com.umeng.update;

public class UpdateConfig {

	private static boolean debug;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}
}
