package cn.belnovia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.belnovia.Constant;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.im.MsgType;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.service.OrganizationObj;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

	/** Downloaded and taken images live here on external storage. */
	public static final String IMAGEFOLDERPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/belnovia/images/";

	/**
	 * The class name of the activity on top of this app's task, or "" when there is none.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return "";
	}

	public static void createTempFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void deleteFile(File file) {
		BaseActivity.delete(file);
	}

	/**
	 * A mobile number as it is shown, in groups of 3-4-4: "138 0013 8000".
	 */
	public static String formatTel(String tel) {
		if (tel == null || tel.length() != 11) {
			return tel;
		}
		return tel.substring(0, 3) + " " + tel.substring(3, 7) + " " + tel.substring(7);
	}

	/**
	 * The upload URL for a chat message type: images and audio each have their own.
	 */
	public static String getUrlByType(String type) {
		if (MsgType.MT_IMG.equals(type)) {
			return Constant.SystemContext.sUrl_chat_upload_imge;
		} else if (MsgType.MT_AUDIO.equals(type)) {
			return Constant.SystemContext.sUrl_chat_upload_audio;
		}
		return Constant.SystemContext.sUrl_upload_image;
	}

	/**
	 * Sorts contacts by their index letter ("#" after "Z"), then by the pinyin of their name.
	 */
	public static void CollectionsSort(List<UserInfo> users) {
		Collections.sort(users, new Comparator<UserInfo>() {
			@Override
			public int compare(UserInfo lhs, UserInfo rhs) {
				String h1 = sortHeader(lhs.getHeader());
				String h2 = sortHeader(rhs.getHeader());
				int result = h1.compareTo(h2);
				if (result == 0) {
					result = String.valueOf(lhs.getFullLetter()).compareTo(String.valueOf(rhs.getFullLetter()));
				}
				return result;
			}
		});
	}

	private static String sortHeader(String header) {
		if (TextUtils.isEmpty(header) || "#".equals(header)) {
			return "{"; // sorts after "Z"
		}
		return header;
	}

	/**
	 * The organisations whose name contains the query (any case); all of them for an empty query.
	 */
	public static List<OrganizationObj> performFiltering(List<OrganizationObj> list, String query) {
		List<OrganizationObj> result = new ArrayList<OrganizationObj>();
		if (TextUtils.isEmpty(query)) {
			result.addAll(list);
			return result;
		}
		String q = query.toLowerCase(Locale.getDefault());
		for (OrganizationObj org : list) {
			if (org.getOrgName() != null && org.getOrgName().toLowerCase(Locale.getDefault()).contains(q)) {
				result.add(org);
			}
		}
		return result;
	}
}
