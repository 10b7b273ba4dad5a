// Stand-in for the Umeng update SDK's UpdateConfig: the debug switch (no update service here).
package com.umeng.update;

public class UpdateConfig {

	public static void setDebug(boolean isDebug) {
	}
}
