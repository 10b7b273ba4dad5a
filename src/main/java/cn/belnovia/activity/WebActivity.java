package cn.belnovia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.belnovia.App;
import cn.belnovia.R;

/**
 * 内置网页。extras: url，title（没有时显示网页自己的标题）
 */
public class WebActivity extends BaseActivity {

	protected WebView webView;
	protected String url;
	protected String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViews();
		init();
		bindViews();
	}

	@Override
	public void findViews() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissTitleBarProgress();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (TextUtils.isEmpty(title)) {
					textView_title.setText(pageTitle);
				}
			}
		});
	}

	@Override
	public void init() {
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		textView_title.setText(title);
		if (TextUtils.isEmpty(url)) {
			App.showToast("网页加载失败");
		} else {
			displayTitleBarProgress();
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
