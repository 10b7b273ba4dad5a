package cn.belnovia.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The version of the installed app, read from the package manager.
 */
public class VersionManager {

	private static VersionManager instance;
	private Context context;

	private VersionManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static VersionManager getInstance(Context context) {
		if (instance == null) {
			instance = new VersionManager(context);
		}
		return instance;
	}

	/**
	 * The versionCode of this package, or -1 when the package manager cannot tell it.
	 */
	public int getVersionCode() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
