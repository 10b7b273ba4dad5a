/*
 * Downloads a file over HTTP GET into local storage and returns the saved path, or null on
 * failure. Data is streamed into a ".tmp" sibling and renamed to the final name only after the
 * whole body is written, so an existing final file is treated as a finished download and no
 * response is read. The static sType, set by each download call, decides which folder getFilePath
 * uses.
 */
package cn.belnovia.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.belnovia.App;
import cn.belnovia.im.MsgType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoad {

	private static final int TIME_OUT = 10 * 1000; // 超时时间

	/**
	 * Set by each download method before getFilePath reads it; a type that is neither audio nor
	 * image leaves getFilePath returning null.
	 */
	private static String sType;

	private static final String sFolderName = "/data/data/";

	/**
	 * 下载音频并保存
	 * 
	 * @param sUrl
	 * @return
	 */
	public static String downLoadAudio(String sUrl, String type) {
		String sFileName = getFileNameByUrl(sUrl);
		String sPath = null;
		sType = type;

		// Uses external storage when it is writable, otherwise the app's /data/data/<package>/
		// folder.
		if (TakePhotoTools.isExternalStorageWritable()) {
			sPath = getFilePath(sFileName);
		} else {
			sPath = getPhonePath(sFileName);
		}
		try {
			URL url = new URL(sUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			File f_voice = new File(sPath);
			Log.i("文件地址", sPath);
			if (f_voice.exists()) {
				System.out.println("exits");
			} else {
				CommonUtils.createTempFolder(CommonUtils.IMAGEFOLDERPATH);
				int code = conn.getResponseCode();
				// Any status other than 200 falls through and returns null.
				if (code == 200) {
					File f_part = new File(sPath + ".tmp");
					FileOutputStream out = new FileOutputStream(f_part);
					InputStream inputStream = conn.getInputStream();
					byte buffer[] = new byte[1024];
					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					inputStream.close();
					out.close();
					if (!f_part.renameTo(f_voice)) {
						return null;
					}
					return sPath;
				}
				sPath = null;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			sPath = null;
		}

		return sPath;
	}

	/**
	 * 下载音频并直接保存到手机
	 * 
	 * @param sUrl
	 * @return
	 */
	public static String downLoadAudioToMoblie(String sUrl, String type) {
		String sPath = null;
		String sFileName = getFileNameByUrl(sUrl);
		sType = type;
		try {
			URL url = new URL(sUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			// Always uses the private phone folder, whatever storage is available.
			File f_voice = new File(getPhonePath(sFileName));
			Log.i("文件地址", getFilePath(sFileName));
			if (f_voice.exists()) {
				System.out.println("exits");
				// An existing file short-circuits to its path without reading the connection.
				sPath = getPhonePath(sFileName);
			} else {
				CommonUtils.createTempFolder(CommonUtils.IMAGEFOLDERPATH);
				int code = conn.getResponseCode();
				// A non-200 status leaves sPath null, so null is returned.
				if (code == 200) {
					File f_part = new File(getPhonePath(sFileName) + ".tmp");
					FileOutputStream out = new FileOutputStream(f_part);
					InputStream inputStream = conn.getInputStream();
					byte buffer[] = new byte[1024];
					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					inputStream.close();
					out.close();
					if (!f_part.renameTo(f_voice)) {
						return null;
					}
					return getPhonePath(sFileName);
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		return sPath;
	}

	/**
	 * 通过url地址得到文件名称
	 * 
	 * @param sUrl
	 * @return
	 */
	public static String getFileNameByUrl(String sUrl) {
		String sName = "";
		// Example: "a/b.m4a" has its last slash at index 1, so the substring is "/b.m4a" and then
		// "b.m4a"; a string ending in "/" yields "".
		if (!TextUtils.isEmpty(sUrl)) {
			int index = sUrl.lastIndexOf("/");
			// With no slash, lastIndexOf gives -1, which is clamped to 0 so the whole string is
			// used.
			index = index <= 0 ? 0 : index;
			sName = sUrl.substring(index).replace("/", "");
		}
		return sName;
	}

	/**
	 * 返回文件路径地址
	 * 
	 * @param sName
	 * @return
	 */
	public static String getFilePath(String sName) {
		String sPath = null;

		// Audio goes to the recorder's current folder and images to ImageUtils.sFolderName.
		if (MsgType.MT_AUDIO.equals(sType)) {
			sPath = AudioRecord.mFileFolderPath + sName;
		} else if (MsgType.MT_IMG.equals(sType)) {
			sPath = ImageUtils.sFolderName + sName;
		}
		return sPath;
	}

	public static String getPhonePath(String sName) {
		String path = sFolderName + App.packageName + "/" + sName;

		return path;
	}
}
