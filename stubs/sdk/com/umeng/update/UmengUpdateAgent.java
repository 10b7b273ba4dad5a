// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update service here, so every
// check answers "no update" (status 1, no response) through the listener, on the calling thread.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	/** Shows the dialog for a found update; with no update service there is none to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
