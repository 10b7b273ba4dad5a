package cn.belnovia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files to the upload server (Constant.SystemContext.sUrl_upload_image and the chat upload
 * URLs) as one multipart POST, each file in a part named "file". The server answers
 * {"error":"0","url":...} for one file and an array of such objects for several; that text is
 * handed back as it is, or "" when the upload failed. Runs synchronously, off the main thread.
 */
public class UploadUtil {

	private static final int TIME_OUT = 30000;

	/**
	 * Uploads the image at path as it is.
	 */
	public static String sendImage(String path, String url) {
		List<String> paths = new ArrayList<String>();
		paths.add(path);
		return sendImages(paths, url);
	}

	/**
	 * Uploads the image at path re-encoded as JPEG at the given quality (0-100).
	 */
	public static String sendImage(String path, String url, int quality) {
		List<String> paths = new ArrayList<String>();
		paths.add(path);
		return sendImages(paths, url, quality);
	}

	public static String sendImages(List<String> paths, String url) {
		return upload(paths, url, -1, "image/jpeg");
	}

	public static String sendImages(List<String> paths, String url, int quality) {
		return upload(paths, url, quality, "image/jpeg");
	}

	/**
	 * Uploads a chat file of the given message type to that type's upload URL.
	 */
	public static String sendFile(String path, String type) {
		List<String> paths = new ArrayList<String>();
		paths.add(path);
		return upload(paths, CommonUtils.getUrlByType(type), -1, "application/octet-stream");
	}

	/**
	 * quality < 0 sends the file bytes unchanged; otherwise an image is re-encoded as JPEG at that
	 * quality (a file that does not decode as an image is sent unchanged).
	 */
	private static String upload(List<String> paths, String url, int quality, String mimeType) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIME_OUT);
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (String path : paths) {
				File file = new File(path);
				entity.addPart("file", new InputStreamBody(new ByteArrayInputStream(readBytes(file, quality)),
						mimeType, file.getName()));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == 200) {
				return body;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return "";
	}

	private static byte[] readBytes(File file, int quality) throws Exception {
		if (quality >= 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				bitmap.recycle();
				return out.toByteArray();
			}
		}
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
