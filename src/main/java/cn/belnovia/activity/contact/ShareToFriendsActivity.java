/*
 * Shows a preview of a news item, its title and an optional thumbnail from intent extras, beside a
 * text box, and posts a "shareToFriends" request with the message id and the typed text. On
 * success it shows a toast and returns the server's msgUrl, newsId and time, together with the
 * original extras and the typed text, to the caller through setResult, then finishes. On failure
 * the share button is enabled again. initeData must run after findView because it writes into the
 * views that findView looks up.
 */
package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.utils.ImageUtils;

import java.io.UnsupportedEncodingException;

/** 分享到球友 */
public class ShareToFriendsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView news_title;
	private ImageView news_pic;
	private Button share_btn;
	private EditText et_share;
	/**
	 * Filled from intent extras in initeData; msgId, biaoTi, imageUrl and orgId are sent back
	 * unchanged in the result intent after a successful share.
	 */
	private String biaoTi,imageUrl,msgId, orgId,trans;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_to_friends);
		
		findView();
		bindView();
		initeData();

	}

	private void findView() {
		
		textView_title.setText(getString(R.string.sharefriend));
		textView_right_title.setVisibility(View.GONE);

			share_btn=(Button) findViewById(R.id.btn_share);
			et_share=(EditText) findViewById(R.id.et_share);
			news_pic=(ImageView) findViewById(R.id.news_pic);
			news_title=(TextView) findViewById(R.id.news_title);
			
	}
	
	 private  void bindView() {
			share_btn.setOnClickListener(this);
		}
	 
	 private void initeData() {
		 msgId=getIntent().getStringExtra("msgId");
		 orgId = getIntent().getStringExtra("orgId");
		 biaoTi=getIntent().getStringExtra("biaoTi");
		 imageUrl=getIntent().getStringExtra("imageUrl");
		 trans=getIntent().getStringExtra("trans");
		 news_title.setText(biaoTi);
		 // A missing or empty imageUrl hides the thumbnail; otherwise a 120x120 scaled version is
		 // loaded.
		 if (TextUtils.isEmpty(imageUrl)) {
			news_pic.setVisibility(View.GONE);
		} else {
			news_pic.setVisibility(View.VISIBLE);
			App.imageLoader.displayImage(
					ImageUtils.imageUrlToScale(imageUrl,ImageUtils.ScaleType.T120x120),
					news_pic,
					ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3, 0));
		}
		 // When the "trans" extra equals "trans", the box is prefilled with "转发：" and two carriage
		 // returns (5 characters), and the cursor is placed after them.
		 if (trans!=null&&trans.equals("trans")) {
			 String setStr="转发：\r\r";
			et_share.setText(setStr);
			et_share.setSelection(setStr.length());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_share:
			// Repeated fast taps are ignored, so one burst of taps cannot send several requests.
			if (isFastDoubleClick())
				break;
			String content=et_share.getText().toString().trim();
			try {
				// The limit is counted in GBK bytes, where a Chinese character takes 2 bytes and
				// an ASCII character 1. So 100 Chinese characters (200 bytes) pass, 101 (202
				// bytes) are rejected, and 100 Chinese characters plus one letter (201 bytes)
				// still pass.
				if (content.getBytes("GBK").length>201) {
					App.showToast("不能超过100字");
					break;
				}						
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			share(content);
			break;

		default:
			break;
		}
	}

	private void share(final String content) {
		// The button stays disabled while the request is running. Success finishes the activity,
		// and only onFail turns the button back on.
		share_btn.setEnabled(false);
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("shareToFriends",
						app.getToken(), 
						app.getAccount(),
						msgId, 
						content), 					
				LoginResult.class,
				new BelnoviaCallBack<LoginResult>() {
					@Override
					public void onSuccess(LoginResult result) {
						App.showToast("分享成功");
						Intent intent = new Intent();
						intent.putExtra("msgUrl", result.getMsgUrl());
						intent.putExtra("newsId", result.getNewsId());
						intent.putExtra("msgId", msgId);
						intent.putExtra("time", result.getTime());
						intent.putExtra("news", biaoTi);
						intent.putExtra("msgLogoUrl", imageUrl);
						intent.putExtra("orgId", orgId);
						intent.putExtra("shareTips", content);
						setResult(RESULT_OK,intent);
						ShareToFriendsActivity.this.finish();
					}

					@Override
					public void onFail(int type, String errorMsg) {
						// The base failure handling runs first, then the button is enabled so the
						// user can retry.
						super.onFail(type, errorMsg);
						share_btn.setEnabled(true);
					}
				}, this);
	}
}
