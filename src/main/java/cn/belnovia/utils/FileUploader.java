package cn.belnovia.utils;

import cn.belnovia.ApiConstants;

/**
 * The second request stack's uploader: uploads through UploadUtil to the server its URL names
 * (ApiConstants.ApiUrls.UPLOAD_URL is Constant.SystemContext's current upload URL).
 */
public class FileUploader {

	public static String uploadFile(String path, String url, int quality) {
		return UploadUtil.sendImage(path, ApiConstants.url(url), quality);
	}

	public static String upload(String path, String url, int quality) {
		return uploadFile(path, url, quality);
	}
}
