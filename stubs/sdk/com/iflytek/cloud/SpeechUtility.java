// Stand-in for the iFlytek speech SDK's SpeechUtility: the one-time set-up with the app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility();
		return utility;
	}

	/** The utility made by createUtility (an empty one when none was made yet). */
	public static synchronized SpeechUtility getUtility() {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	/** The speech service is part of this stand-in, so it is always there. */
	public boolean checkServiceInstalled() {
		return true;
	}
}
