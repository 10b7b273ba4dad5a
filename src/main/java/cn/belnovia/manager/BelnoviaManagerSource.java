/*
 * Sends a POST request through one shared asynchronous HTTP client and turns the JSON reply into a
 * typed response object. handleMethod logs the request parameters first; the response handler then
 * decodes the body, parses it into the requested class and reports either success or a coded
 * failure to the callback. On both the success and the failure path, the raw text or error message
 * is handed to the optional invocation hook after the callback has been told.
 */
package cn.belnovia.manager;

import android.text.TextUtils;

import cn.belnovia.Constant;
import cn.belnovia.activity.logs.ServerLogActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class BelnoviaManagerSource implements IBelnoviaManager {

	private static BelnoviaManagerSource instance = null;

	/**
	 * Created on first use and reused by every request, so the 30-second timeout set below applies
	 * to all calls.
	 */
	private static AsyncHttpClient httpClient = null;

	private BelnoviaManagerSource() {
	}

	public static BelnoviaManagerSource getInstance() {
		if (instance == null) {
			instance = new BelnoviaManagerSource();
		}
		return instance;
	}

	private static AsyncHttpClient getHttpClient() {
		if (null == httpClient) {
			httpClient = new AsyncHttpClient();
			httpClient.setTimeout(30 * 1000);
		}
		return httpClient;
	}

	/**
	 * 统一调用
	 * 
	 * @param method
	 * @param params
	 * @param instanceClass
	 * @param callBack
	 * @param invocation
	 */
	@Override
	public <T extends BaseResponse> void handleMethod(final String method,
			RequestParams params, final Class<T> instanceClass,
			final ICallBack<T> callBack, final MethodInvocation invocation) {
		// 保存请求数据
		ServerLogActivity.saveRequest2File(params, Constant.SystemContext.sUrl);
		// 异步Http网络请求
		getHttpClient().post(method, params, new AsyncHttpResponseHandler() {

			// Holds the decoded body, and the exception handlers append their message to it.
			// onFailure reads this same field, which starts empty and is filled only in onSuccess.
			String content = "";

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					content = new String(responseBody, "UTF-8");

					if (!TextUtils.isEmpty(content)) {
						// A null result becomes failure code -2, an empty body code -3, and a JSON
						// parse error code -1.
						T result = JSON.parseObject(content, instanceClass);
						if (null != result) {
							if (result.isResult()) {
								callBack.onSuccess(result, content);
							} else {
								// Code 0 means the server answered but flagged failure; a null or
								// blank reason is replaced by a generic message.
								callBack.onFail(0,(null == result.getReason() || TextUtils
										.isEmpty(result.getReason().trim())) ? "未知错误"
										: result.getReason(), content);
							}
						} else {
							callBack.onFail(-2, "返回对象为空" , content);
						}
					} else {
						callBack.onFail(-3, "返回json字符串为空", content);
					}

				} catch (JSONException e) {
					content += ",异常信息：" + e.getMessage();
					e.printStackTrace();
					callBack.onFail(-1, "网络异常，请重试",
							content);
				} catch (UnsupportedEncodingException e) {
					content += ",异常信息：" + e.getMessage();
					e.printStackTrace();
					callBack.onFail(-1, "数据编码格式错误", content);
				} catch (Exception e) {

					content += ",异常信息：" + e.getMessage();
					e.printStackTrace();
					callBack.onFail(-1, "请求异常", content);

				} finally {
					// Runs on every onSuccess path, including after a caught exception, so the
					// same text is logged and then passed to the hook.
					ServerLogActivity.saveResponse2File(content);

					if (invocation != null) {
						invocation.after(content);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				callBack.onFail(-1, "连接服务器失败", content);
				// The error message is written to the log only when bReal is false.
				if (!Constant.SystemContext.bReal) {
					ServerLogActivity.saveResponse2File(error.getMessage());
				}

				if (invocation != null) {
					invocation.after(error.getMessage());
				}
			}
		});
	}

}
