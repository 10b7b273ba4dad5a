/*
 * Shows one web page, chosen by the ac_name extra that the about screen sends, and sets the title
 * to match. findViews must run before initData, because initData loads the page into the WebView
 * that findViews finds and enables JavaScript on.
 */
package cn.belnovia.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;

/**
 * 关于界面-WebView
 * 
 */
public class AboutWebActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_web);

		findViews();
		initData();
	}

	@Override
	public void findViews() {
		super.findViews();
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	private void initData() {
		textView_right_title.setVisibility(View.GONE);
		// Only "yszc", "gnjs" and "xtxx" set url. Any other value leaves url null, so the isEmpty
		// check below shows a failure toast instead of loading a page.
		String type = getIntent().getStringExtra("ac_name");
		if (type.equals("yszc")) {
			textView_title.setText(getString(R.string.yszc));
			url = "http://api.app.example/privacyPolicy/publish";
		} else if (type.equals("gnjs")) {
			textView_title.setText(getString(R.string.gnjs));
			url = "http://api.app.example/funcIntro/publish";
		} else if (type.equals("xtxx")) {
			textView_title.setText(getString(R.string.xtxx));
			url = "http://api.app.example/sysnotice/publish";
		}
		
		
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			App.showToast("网页加载失败");
		}
		

		// The handler loads the link in this same view and returns true, so followed links stay
		// inside this screen.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * The title bar's left button simply closes this screen.
	 */
	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
