package cn.belnovia;

import cn.belnovia.model.Secret;

/**
 * The URLs and shared state of the second request stack (manager.http). Every stack-B URL is the
 * same server as Constant.SystemContext: the API URLs are its sUrl (the operation is named by the
 * "function" field) and UPLOAD_URL is its sUrl_upload_image. The fields hold those values as they
 * were when this class was loaded; {@link #url(String)} turns one of them into the URL that
 * Constant.SystemContext holds at the time of the call, so pointing Constant.SystemContext at a
 * server points stack B there too.
 */
public class ApiConstants {

	public static class ApiUrls {
		public static String API_URL = Constant.SystemContext.sUrl;
		public static String NEWS_DETAIL = Constant.SystemContext.sUrl;
		public static String SERVICE = Constant.SystemContext.sUrl;
		public static String VOICE_CLOUD_SERVICE = Constant.SystemContext.sUrl;
		public static String groupSettingsUrl = Constant.SystemContext.sUrl;
		public static String UPLOAD_URL = Constant.SystemContext.sUrl_upload_image;
		/** The test server is the debug one. */
		public static boolean debugMode = !Constant.SystemContext.bReal;
	}

	public static class Urls {
		public static String API = Constant.SystemContext.sUrl;
		public static String SERVICE = Constant.SystemContext.sUrl;
	}

	public static class ConversationSync {
		/** Set once the conversations have been loaded from the chat service. */
		public static boolean ready = false;
		/** The key pair of the encrypted request path. */
		public static Secret secret;
	}

	/**
	 * The URL to request for a stack-B URL: one of the fields above becomes Constant.SystemContext's
	 * current URL, any other URL is returned as it is.
	 */
	public static String url(String url) {
		if (url == null) {
			return null;
		}
		if (url.equals(ApiUrls.UPLOAD_URL)) {
			return Constant.SystemContext.sUrl_upload_image;
		}
		if (url.equals(ApiUrls.API_URL) || url.equals(ApiUrls.NEWS_DETAIL) || url.equals(ApiUrls.SERVICE)
				|| url.equals(ApiUrls.VOICE_CLOUD_SERVICE) || url.equals(ApiUrls.groupSettingsUrl)
				|| url.equals(Urls.API) || url.equals(Urls.SERVICE)) {
			return Constant.SystemContext.sUrl;
		}
		return url;
	}
}
