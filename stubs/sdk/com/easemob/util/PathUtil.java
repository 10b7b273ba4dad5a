// Stand-in for the Easemob chat SDK's PathUtil: the folder chat pictures are kept in, under the
// app's files folder.
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		Context context = EMChat.getInstance().getAppContext();
		File base = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getFilesDir();
		return new File(base, "image");
	}
}
