package cn.belnovia.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import cn.belnovia.App;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image helpers: Universal Image Loader display options, server image size variants, and reading,
 * shrinking and saving bitmaps. Downloaded images are kept in sFolderName, the app's temporary
 * folder on external storage; pictures the user saves go to sAlbumFolderName, which the app never
 * clears.
 */
public class ImageUtils {

	public static final String sFolderName = CommonUtils.IMAGEFOLDERPATH;

	/** The app's folder in the phone's pictures folder. */
	public static final String sAlbumFolderName = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/belnovia/";

	private static final int TIME_OUT = 30000;

	/** The size variants of a server image. */
	public enum ScaleType {
		T60x60("60x60"), T80x80("80x80"), T120x120("120x120"), T160x160("160x160"), T180x180("180x180"),
		T240x240("240x240"), T360x360("360x360"), T480x480("480x480");

		private final String size;

		ScaleType(String size) {
			this.size = size;
		}

		public String getSize() {
			return size;
		}
	}

	/**
	 * The URL of the given size variant of a server image: the size goes in the query, as
	 * size=WxH. Local and empty URLs are returned unchanged.
	 */
	public static String imageUrlToScale(String url, ScaleType type) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "size=" + type.getSize();
	}

	/**
	 * Options showing the drawable while loading, for an empty URL and on failure, cached in
	 * memory and on disk.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		return builder(resId, true, true).build();
	}

	/**
	 * As getDisplayImageOptions(resId), with corners rounded by round dp (0: square).
	 */
	public static DisplayImageOptions getDisplayImageOptions(int resId, int round) {
		DisplayImageOptions.Builder builder = builder(resId, true, true);
		if (round > 0) {
			builder.displayer(new RoundedBitmapDisplayer((int) (round * App.fDensity)));
		}
		return builder.build();
	}

	public static DisplayImageOptions getDisplayImageOptions(int resId, ImageScaleType scaleType) {
		return builder(resId, true, true).imageScaleType(scaleType).build();
	}

	/**
	 * cache: whether the image is kept in the memory and disk caches.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int resId, boolean cache, ImageScaleType scaleType) {
		return builder(resId, cache, cache).imageScaleType(scaleType).build();
	}

	public static DisplayImageOptions getDisplayImageOptions(int resId, boolean cacheInMemory, boolean cacheOnDisk,
			ImageScaleType scaleType) {
		return builder(resId, cacheInMemory, cacheOnDisk).imageScaleType(scaleType).build();
	}

	private static DisplayImageOptions.Builder builder(int resId, boolean cacheInMemory, boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	public static void showImageView(ImageView imageView, String url, DisplayImageOptions options) {
		App.imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * The image at a "file://" URL or a path, or downloaded from an http(s) URL; null when it
	 * cannot be read. Blocks: call off the main thread for network URLs.
	 */
	public static Bitmap getLocalOrNetBitmap(String url) {
		if (url == null) {
			return null;
		}
		if (url.startsWith("file://")) {
			return BitmapFactory.decodeFile(url.substring("file://".length()));
		}
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The bitmap as PNG bytes; null for none.
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Saves the bitmap as a new JPEG in sAlbumFolderName and tells the media scanner about it.
	 */
	public static boolean saveImage(Bitmap bitmap, Context context) {
		String name = System.currentTimeMillis() + ".jpg";
		boolean saved = saveImage(bitmap, sAlbumFolderName, name);
		if (saved) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sAlbumFolderName
					+ name))));
		}
		return saved;
	}

	/**
	 * Saves the bitmap as JPEG to dir + name (dir ends with "/").
	 */
	public static boolean saveImage(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return false;
		}
		CommonUtils.createTempFolder(dir);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads the image at url and saves it in sFolderName. Blocks.
	 */
	public static boolean saveImage(String url) {
		return saveImage(getLocalOrNetBitmap(url), sFolderName, System.currentTimeMillis() + ".jpg");
	}

	/**
	 * The image at path, decoded at a reduction that keeps it at least size pixels on each side.
	 */
	public static Bitmap getSmallBitmap(String path, int size) {
		if (path == null) {
			return null;
		}
		return TakePhotoTools.decodeSampledBitmapFromResource(path, size, size);
	}

	/**
	 * The local path of an image file name.
	 */
	public static String getImagePathByFullName(String name) {
		return sFolderName + name;
	}

	/**
	 * A copy of the bitmap with its corners rounded by radius pixels.
	 */
	public static Bitmap roundCorners(Bitmap source, float radius) {
		if (source == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}
}
