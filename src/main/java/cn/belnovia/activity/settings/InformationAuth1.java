/*
 * Second step of identity verification: the user takes or picks a photo, crops it and previews it,
 * then uploads it and submits it with the data from InformationAuth. The select flag drives the
 * two buttons. While no photo is set, bt_commit opens the camera or gallery choice; once the
 * cropped result arrives in onActivityResult, bt_commit becomes the submit button and bt_reset
 * reopens the choice. Submitting runs UploadImage in the background, turns its JSON reply into an
 * image list and passes that to commitAuth, whose success returns to AccountSettings.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.UpImageObj;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.utils.DialogSelector;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.utils.UploadUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.List;

public class InformationAuth1 extends BaseActivity{
	
	AsyncHttpClient client = new AsyncHttpClient();
	
	private Button bt_commit,bt_reset;
	private ImageView iv;
	private TextView tv1;
	/**
	 * These are filled from the Intent extras sent by InformationAuth and are sent to the server
	 * by commitAuth.
	 */
	private String userid = "",username,typeId ="",typeName ="";
	/**
	 * Stays true until a cropped photo has been shown and is false afterwards, which switches
	 * bt_commit from choosing a photo to uploading it.
	 */
	private boolean select = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_auth1);
		setView();
		getIntentData();
		setListener();
	}
	
	private void getIntentData() {
		userid = getIntent().getStringExtra("userid");
		username = getIntent().getStringExtra("username");
		typeId = getIntent().getStringExtra("typeId");
		typeName = getIntent().getStringExtra("typeName");
	}

	private void setView() {
		textView_right_title.setVisibility(View.GONE);
		textView_title.setText(getString(R.string.info_auth));
		
		bt_commit = (Button)findViewById(R.id.bt_commit);
		bt_reset = (Button)findViewById(R.id.bt_reset);
		iv = (ImageView)findViewById(R.id.iv);
		tv1 = (TextView)findViewById(R.id.tv1);
	}

	private void setListener() {
		bt_commit.setOnClickListener(this);
		bt_reset.setOnClickListener(this);
	}
	
	/**
	 * 左键点击事件
	 */
	@Override
	public void doLeftClick() {
		finish();
	}
	
	/*
	 * 设置头像
	 */
	private void changeHeadImage() {
		
		DialogSelector.showSelectDlg(this, null,
				new String[] { "拍照", "从手机中选择", "取消" },
				new DialogSelector.OnItemSelectListener() {
                
					@Override
					public void onItemSelected(int position) {
						switch (position) {
						case 0:
							// The 1 and 2 passed here come back as requestCode in
							// onActivityResult, which uses them to choose where the crop reads its
							// source.
							TakePhotoTools.startCameraOrGallery(InformationAuth1.this, 1);
							break;
						case 1:
							TakePhotoTools.startCameraOrGallery(InformationAuth1.this, 2);
							break;
						default:
							break;
						}
					}
				});
		
	}
	
	/**
	 * 处理activity返回的Intent数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// For the camera, the photo is read back from the path kept in
				// TakePhotoTools.fileName rather than from data.
				TakePhotoTools.startPhotoZoom(
						InformationAuth1.this,
						Uri.fromFile(new File(TakePhotoTools.fileName)),
						200, 200);
			} else if (requestCode == 2) {
				if (data != null){
					TakePhotoTools.startPhotoZoom(InformationAuth1.this,
						        data.getData(), 200, 200);
				}
			} else if (requestCode == 3) {

				// The cropped bitmap is only shown as a preview; the upload later sends the file
				// at TakePhotoTools.fileName, not this bitmap.
				Bitmap bm = TakePhotoTools.getPhoto(InformationAuth1.this, null);
				iv.setImageBitmap(bm);
				
				tv1.setText(getString(R.string.yulan));
				bt_reset.setVisibility(View.VISIBLE);
				bt_commit.setText(getString(R.string.commitauth));
				select = false;
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_commit: //选择更换图片按钮 and 确认按钮
			if(select){
				changeHeadImage();
			}else{
				// A new task is made on each tap, since an AsyncTask can be executed only once.
				new UploadImage(TakePhotoTools.fileName).execute();
			}
			break;
		case R.id.bt_reset: //重新选择更换图片
			if(!select){
				changeHeadImage();
			}
			break;
		default:
			break;
		}
	}
	
	/*
	 * 提交认证
	 */
	
	private void commitAuth(String sImage){
		// The arguments are positional for "certicationPersonal": name, the type's label, id
		// number, two empty strings, then the image JSON.
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("certicationPersonal",
						app.getToken(), app.getAccount(), username, typeName,
						userid, "", "", sImage), CommonResponse.class,
				new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						// After a successful submit, AccountSettings is started with
						// FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task the screens
						// above it are closed, and this activity is finished.
						App.showToast(result.getReason());
						Intent intent = new Intent();
						intent.setClass(InformationAuth1.this, AccountSettings.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						
						bt_commit.setFocusable(true);
						bt_reset.setFocusable(true);
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						// Makes both buttons focusable again after onPreExecute disabled their
						// focus, so the user can try again.
						bt_commit.setFocusable(true);
						bt_reset.setFocusable(true);
					};
				}, this);
	}
	
	class UploadImage extends AsyncTask<String, String, String>{
		
		private String sImagePath = "";
		
		public UploadImage(String sImagePath) {
			this.sImagePath = sImagePath;
		}

		@Override
		protected void onPreExecute() {
			displayTitleBarProgress();
			// Both buttons stay unfocusable while the upload and the submit run, and commitAuth's
			// callbacks turn them back.
			bt_commit.setFocusable(false);
			bt_reset.setFocusable(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return UploadUtil.sendImage(sImagePath, Constant.SystemContext.sUrl_upload_image, 80);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
					UpImageObj upImageObj = JSON.parseObject(result, UpImageObj.class);
					// The reply is first read as one object to check success. parseArray needs a
					// JSON array, so a single object {...} is wrapped as [{...}] and yields a
					// one-element list. That list is serialized again as the image argument.
					if (upImageObj.isSuccess()) {
						if (!result.startsWith("[")) {
							result = "[" + result + "]";
						}

						List<UpImageUrlObj> list_url = JSON.parseArray(result,
								UpImageUrlObj.class);
						
						commitAuth(JSON.toJSONString(list_url,
								SerializerFeature.WriteDateUseDateFormat));
					} else {
						App.showToast(R.string.upload_image_fail);
						dismissTitleBarProgress();
					}

			} catch (Exception e) {
				// Any parsing failure, such as a reply that is not valid JSON, ends here and hides
				// the progress without a toast.
				dismissTitleBarProgress();
				// 获取不到图片，上传失败
				e.printStackTrace();
			}
		}
		
	}

}
