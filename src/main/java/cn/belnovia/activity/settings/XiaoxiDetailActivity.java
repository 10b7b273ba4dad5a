package cn.belnovia.activity.settings;

import cn.belnovia.activity.WebActivity;

/**
 * 收藏的消息详情：打开消息的网页（extra contentUrl）
 */
public class XiaoxiDetailActivity extends WebActivity {

	@Override
	public void init() {
		title = "消息详情";
		textView_title.setText(title);
		url = getIntent().getStringExtra("contentUrl");
		displayTitleBarProgress();
		webView.loadUrl(url);
	}
}
