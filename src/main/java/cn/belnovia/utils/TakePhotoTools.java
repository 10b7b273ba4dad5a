package cn.belnovia.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Taking a photo or picking one from the gallery, cropping it and shrinking it. The request codes
 * the calling activity gets back: 1 camera, 2 gallery, 3 crop. fileName is the file the latest
 * photo or crop went to.
 */
public class TakePhotoTools {

	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;
	public static final int REQUEST_CROP = 3;

	/** The longest side of a photo after getPhoto. */
	private static final int MAX_SIDE = 1280;

	public static String fileName;

	/**
	 * type 1 opens the camera, writing the photo to a new fileName; type 2 opens the gallery.
	 */
	public static void startCameraOrGallery(Activity activity, int type) {
		if (type == REQUEST_CAMERA) {
			fileName = newFileName();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} else if (type == REQUEST_GALLERY) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			activity.startActivityForResult(intent, REQUEST_GALLERY);
		}
	}

	/**
	 * Opens the system crop screen on the image at uri, with the aspect of width:height and that
	 * output size; the crop is written to a new fileName.
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, int width, int height) {
		fileName = newFileName();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * The photo at fileName (or the bitmap a result intent carries in "data"), shrunk to at most
	 * MAX_SIDE on its longest side and written back to fileName as JPEG; null when there is none.
	 */
	public static Bitmap getPhoto(Activity activity, Intent data) {
		Bitmap bitmap = null;
		if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (fileName != null && new File(fileName).exists()) {
			bitmap = decodeSampledBitmapFromResource(fileName, MAX_SIDE, MAX_SIDE);
			if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_SIDE) {
				float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
						Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
		}
		if (bitmap == null) {
			return null;
		}
		if (fileName == null) {
			fileName = newFileName();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Decodes the image at path at the largest power-of-two reduction that keeps it at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The bitmap re-encoded as JPEG at falling quality until it takes at most maxKb kilobytes (or
	 * the quality reaches 10).
	 */
	public static Bitmap compressImage(Bitmap image, int maxKb) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
		return result != null ? result : image;
	}

	private static String newFileName() {
		CommonUtils.createTempFolder(CommonUtils.IMAGEFOLDERPATH);
		return CommonUtils.IMAGEFOLDERPATH + System.currentTimeMillis() + ".jpg";
	}
}
