/*
 * Base activity that lets a screen pick photos from the camera or a multi-select gallery, records
 * each chosen file path in the shared Bimp.drr list, and uploads bitmaps as PNG form posts.
 * doSelectImage opens the chooser with request codes 1 and 2, and onActivityResult handles those
 * same codes, passing each new path to the onLoadImageByUrl hook. Upload responses are decoded as
 * UTF-8, parsed into LoginResult and handed to onImageUpload. Subclasses override the empty hooks
 * to react to picks and uploads.
 */
package cn.belnovia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.belnovia.App;
import cn.belnovia.model.LoginResult;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.widget.moreChoicePhoto.Bimp;
import cn.belnovia.widget.moreChoicePhoto.TestPicActivity;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ChoosePicActivity extends BaseActivity {

	/**
	 * Folder path under the external storage root, built once when the class loads.
	 */
	private static String mFileFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/belnovia/images/";
	private static DisplayMetrics displayMetrics = new DisplayMetrics();
	public static int BITMAPFACTORY_OPTION = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Display metrics are refreshed from resources before the base class's onCreate runs,
		// replacing the placeholder instance; the field is static, so the most recently created
		// activity's metrics are the ones shared.
		displayMetrics = getResources().getDisplayMetrics();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 启动相机/相册拍照、选择
	 */
	public void doSelectImage() {
		
		// Item index becomes the 'which' argument below: 0 is camera, 1 is gallery.
		final String[] items = {"手机拍照","从相册中选取"};
		AlertDialog.Builder ab = new AlertDialog.Builder(ChoosePicActivity.this);
		ab.setTitle("请选择照片来源");
		// Checked item -1 means nothing is preselected; a tap both dismisses the dialog and starts
		// the chosen flow.
		ab.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// Request code 1 must match the camera case in onActivityResult.
					TakePhotoTools.startCameraOrGallery(ChoosePicActivity.this, 1);
					break;
				case 1:
					Intent	intent = new Intent(ChoosePicActivity.this,TestPicActivity.class);
					// Request code 2 matches the gallery case, which reads the "selectImageList"
					// extra returned by TestPicActivity.
					ChoosePicActivity.this.startActivityForResult(intent, 2);
					break;
				default:
					break;
				}
			}
		});
		AlertDialog ad = ab.create();
		ad.show();
	}
	
	/**
	 * Empty hook called once for each newly added image path; subclasses override it to show the
	 * image.
	 */
	protected void onLoadImageByUrl(String sImagePath){
		;
	}
	
	/**
	 * Empty by default; subclasses override it to receive a picked bitmap.
	 */
	protected void onImageSelect(Bitmap bitmapSelected) {
		;
	}

	protected void onImageSelect(String sImagePath) {
		;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 拍照
				Bitmap photo = null;
				// The photo is loaded only to confirm the capture produced an image; what gets
				// recorded is the path in TakePhotoTools.fileName, not the bitmap.
				photo = TakePhotoTools.getPhoto(ChoosePicActivity.this,null);
				if(photo != null){
					Bimp.drr.add(TakePhotoTools.fileName);
					onLoadImageByUrl(TakePhotoTools.fileName);
				}
				break;
			case 2: // 相册
				//返回选取的图片数组
				ArrayList<String> imageList = data.getStringArrayListExtra("selectImageList");
				if (imageList != null && imageList.size() > 0) {
					for (int i = 0; i < imageList.size(); i++) {
						//最多取6张图片
						if(i < 6){
							Bimp.drr.add(imageList.get(i));
							onLoadImageByUrl(imageList.get(i));
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 重新设置Bitmap大小，宽度超过目标宽度时按比例缩小
	 * 
	 * @param oldImage
	 * @return
	 */
	public Bitmap resizeBitmap(Bitmap oldImage) {
		int original_w = oldImage.getWidth();
		int original_h = oldImage.getHeight();
		// Target width is 320 density-independent pixels multiplied by App.fDensity.
		float targetWidth = 320.0f * App.fDensity;
		float baseHeight = 480 * App.fDensity;
		// Target height keeps the aspect ratio, so whenever the width exceeds the target the
		// height test also passes and both axes shrink by the same factor. Example: density 2
		// gives target 640; a 1280x960 image gets targetHeight 480 and scale 0.5 on both axes,
		// ending at 640x480.
		float targetHeight = original_h * targetWidth / original_w;
		float scaleWidth = 1.0f;// 缩放
		float scaleHeight = 1.0f;// 缩放

		if (original_w > targetWidth && original_h > targetHeight) {
			scaleWidth = targetWidth / original_w;
			scaleHeight = targetHeight / original_h;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// When the scale stays at 1, the image still passes through createBitmap at its original
		// size.
		oldImage =	Bitmap.createBitmap(oldImage, 0, 0, original_w, original_h, matrix, true);
		return oldImage;
	}
	
	protected void uploadImage(final Bitmap data, final String uri){
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Form fields are the function name, the account, one PNG image and the token from the app
		// object.
		params.put("function", "uploadImage");
		params.put("account",app.getAccount());
		
		params.put("image1", Bitmap2Bytes(data));
		params.put("token", app.getToken());
		client.post(uri, params, new AsyncHttpResponseHandler() {
			
			String content = "";
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// Any decoding or JSON parse error is only printed, and onImageUpload is then not
				// called.
				try {
					content = new String(responseBody,"UTF-8");
					if (content != null &&  !content.equals("")) {
						LoginResult result = JSON.parseObject(content, LoginResult.class);
						
						if (result != null) {
							onImageUpload(result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error,String content) {
				super.onFailure(statusCode, error, content);
			}
		});
	}
	
	protected void uploadImages(final List<Bitmap> listData, final String uri){
		
		Log.e("uri", uri);
		// The loading dialog shown here is dismissed in both the success and the failure callback.
		displayLoadingDlg("正在上传图片");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("function", "uploadImg");
		params.put("account",app.getAccount());
		// Only the first four bitmaps are sent, as image1 to image4; an empty list posts just the
		// function, account and token.
		if(listData.size() > 0){
			params.put("image1", Bitmap2Bytes(listData.get(0)));
		}
		if(listData.size() > 1){
			params.put("image2", Bitmap2Bytes(listData.get(1)));
		}
		if(listData.size() > 2){
			params.put("image3", Bitmap2Bytes(listData.get(2)));
		}
		if(listData.size() > 3){
			params.put("image4", Bitmap2Bytes(listData.get(3)));
		}
		params.put("token", app.getToken());
		client.post(uri, params, new AsyncHttpResponseHandler() {
			
			String content = "";
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// Dismissed before parsing, so a parse failure still closes the dialog.
				dismissLoadingDlg();
				try {
					content = new String(responseBody,"UTF-8");
					if (!TextUtils.isEmpty(content)) {
						LoginResult result = JSON.parseObject(content, LoginResult.class);
						
						if (result != null) {
							onImageUpload(result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			@Deprecated
			public void onFailure(int statusCode, Throwable error,String content) {
				super.onFailure(statusCode, error, content);
				dismissLoadingDlg();
				App.showToast("上传图片异常");
			}
		});
	}
	
	
	/**
	 * Empty hook that receives a parsed, non-null upload response; subclasses override it.
	 */
	protected void onImageUpload(LoginResult result) {
		;
	}

	/*
	 * 	 把Bitmap 转Byte
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm){   
         ByteArrayOutputStream baos = new ByteArrayOutputStream();   
         // PNG is lossless, so the quality argument 100 has no effect; the whole encoded image
         // becomes the returned byte array.
         bm.compress(Bitmap.CompressFormat.PNG, 100, baos);   
         return baos.toByteArray();   
	}
}
