// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context, which the
// GeoCoder stand-in hands to android.location.Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return appContext;
	}
}
