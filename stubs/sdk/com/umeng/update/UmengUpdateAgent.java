// Stand-in for the Umeng update SDK's UmengUpdateAgent: a check compares the installed app's
// versionCode with the newest release published here (none until publish is called) and answers
// through the listener, on the calling thread: status 0 with the release's version when it is
// newer, else 1 (no update, no response). showUpdateDialog shows a plain dialog naming it.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class UmengUpdateAgent {

	private static final int HAS_UPDATE = 0;
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;
	private static int releaseCode;
	private static String releaseName;

	/** Publishes a release, the newest one the checks compare with (versionCode 0: none). */
	public static void publish(int versionCode, String versionName) {
		releaseCode = versionCode;
		releaseName = versionName;
	}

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
		if (updateListener == null) {
			return;
		}
		int installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (releaseCode > installed) {
			UpdateResponse response = new UpdateResponse();
			response.version = releaseName;
			updateListener.onUpdateReturned(HAS_UPDATE, response);
		} else {
			updateListener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	/** Shows the found release in a plain dialog that names its version. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + response.version)
				.setPositiveButton("确定", null).show();
	}
}
