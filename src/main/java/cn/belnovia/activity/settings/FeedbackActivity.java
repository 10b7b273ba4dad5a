/*
 * Collects a feedback message and posts it to the server's feedback method with the token,
 * account, an empty third parameter and the trimmed text. Success closes the screen, and failure
 * keeps it open with the text for another try.
 */
package cn.belnovia.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 反馈建议
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private AsyncHttpClient client;
	private EditText content_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);
		findViews();
		initData();
	}

	@Override
	public void findViews() {
		super.findViews();
		content_et = (EditText) findViewById(R.id.content_et);
		
		textView_right_title.setText(getString(R.string.commit));
		textView_title.setText(getString(R.string.feedback));
	}

	@Override
	public void doLeftClick() {
		finish();
	}
	
	@Override
	public void doRightClick() {
		// Text made only of spaces counts as empty, so nothing is sent.
		if(TextUtils.isEmpty(content_et.getText().toString().trim())){
			App.showToast("反馈内容不能为空");
		}else{
			feedMsg();
		}
	}

	private void initData() {
		client = new AsyncHttpClient();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 反馈用户建议
	 */
	private void feedMsg() {
		// The check in doRightClick and this request both trim the content, so the text sent is
		// exactly what was validated.
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("feedback", app.getToken(), app.getAccount(), "",content_et.getText().toString().trim()),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse result) {
						App.showToast("反馈成功");
						FeedbackActivity.this.finish();
					}

					@Override
					public void onFail(int type, String errorMsg) {
						App.showToast("反馈失败");
					}
				}, this);
	}
}
