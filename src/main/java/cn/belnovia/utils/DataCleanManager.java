package cn.belnovia.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache: the contents of its internal and external cache directories (downloaded
 * and scaled images). Account data, databases and settings stay.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				CommonUtils.deleteFile(file);
			}
		}
	}
}
