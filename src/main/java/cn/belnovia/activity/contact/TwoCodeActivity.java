/*
 * Posts a "groupTwoCodeScan" request with the account, the token and the group id from the
 * "groupId" extra. A progress dialog stays up until either callback runs. The response body is
 * decoded as UTF-8 and parsed into a LoginResult. Only a failed result (the reason is shown) or a
 * null parse gives visible feedback; a successful result changes nothing on screen.
 */
package cn.belnovia.activity.contact;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.model.LoginResult;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 二维码界面
 * 类名 TwoCodeActivity
 */
public class TwoCodeActivity extends BaseActivity {

	ImageView imageView_twocode;
	TextView textView_guoupName;
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewsById();
		groupId = getIntent().getStringExtra("groupId");
		taskGetTwoCode(groupId);
	}

	/** 控件绑定 */
	private void findViewsById() {

	}

	/**
	 * 访问服务器
	 * @param groudId 群组ID
	 */
	private void taskGetTwoCode(String groudId) {
		// Dismissed in both onSuccess and onFailure, so the dialog closes whatever the outcome.
		// Touching outside it does not close it.
		final ProgressDialog deleteDialog = new ProgressDialog(this);
		deleteDialog.setMessage(getString(R.string.zzsc));
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();
		RequestParams params = new RequestParams();
		params.put("function", "groupTwoCodeScan");
		params.put("account", App.getInstance().getAccount());
		params.put("token", App.getInstance().getToken());
		params.put("groupId", groudId);
		new AsyncHttpClient().post(Constant.SystemContext.sUrl, params,
				new AsyncHttpResponseHandler() {
					String content = "";

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							deleteDialog.dismiss();
							// If UTF-8 decoding throws, the exception text is shown as a toast and
							// parsing is skipped.
							content = new String(responseBody, "UTF-8");
							LoginResult result = JSON.parseObject(content,
									LoginResult.class);
							if (result != null) {
								// A result whose flag is true produces no message and no screen
								// change.
								if (!result.isResult()) {
									App.showToast(result.getReason());
								}
							} else {
								// A null parse result, for example from an empty body, shows the
								// scsb failure string.
								App.showToast(getString(R.string.scsb));
							}
						} catch (UnsupportedEncodingException e) {
							App.showToast(e.toString());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						deleteDialog.dismiss();
						// A transport error or a non-success HTTP status shows the tqsb string.
						App.showToast(getString(R.string.tqsb));
					}
				});
	}

}
