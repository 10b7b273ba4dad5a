package cn.belnovia.activity.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.activity.WebActivity;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.http.CommonResponse;

/**
 * 企业/机构发布的图文消息网页，可分享到朋友圈、收藏。
 * <p>
 * Extras: url, biaoTi (the article title), msgId, orgId, imageUrl, gongSiMing (the company name),
 * isCollect ("true" when already collected). Returns RESULT_OK once shared or (un)collected.
 * </p>
 */
public class WebMessageActivity extends WebActivity {

	private static final int REQUEST_CODE_SHARE = 1;
	private String msgId;
	private String orgId;
	private String biaoTi;
	private String imageUrl;
	private boolean isCollect;

	@Override
	public void init() {
		msgId = getIntent().getStringExtra("msgId");
		orgId = getIntent().getStringExtra("orgId");
		biaoTi = getIntent().getStringExtra("biaoTi");
		imageUrl = getIntent().getStringExtra("imageUrl");
		isCollect = "true".equals(getIntent().getStringExtra("isCollect"));
		url = getIntent().getStringExtra("url");
		String gongSiMing = getIntent().getStringExtra("gongSiMing");
		title = TextUtils.isEmpty(gongSiMing) ? biaoTi : gongSiMing;
		textView_title.setText(title);
		textView_right_title.setText("更多");
		if (TextUtils.isEmpty(url)) {
			App.showToast("网页加载失败");
		} else {
			displayTitleBarProgress();
			webView.loadUrl(url);
		}
	}

	@Override
	public void doRightClick() {
		new AlertDialog.Builder(this).setItems(new String[] { "分享到朋友圈", isCollect ? "取消收藏" : "收藏" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(WebMessageActivity.this, ShareToFriendsActivity.class);
							intent.putExtra("msgId", msgId);
							intent.putExtra("orgId", orgId);
							intent.putExtra("biaoTi", biaoTi);
							intent.putExtra("imageUrl", imageUrl);
							startActivityForResult(intent, REQUEST_CODE_SHARE);
						} else {
							collect();
						}
					}
				}).show();
	}

	/**
	 * 收藏（"1"）或取消收藏（"2"）
	 */
	private void collect() {
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("messageFavourite", app.getToken(), app.getAccount(), "1", msgId,
						isCollect ? "2" : "1"), CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse result) {
						isCollect = !isCollect;
						App.showToast(isCollect ? "添加收藏成功" : "取消收藏成功");
						setResult(RESULT_OK);
					}
				}, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
		}
	}
}
