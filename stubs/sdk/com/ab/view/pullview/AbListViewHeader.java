// Stand-in for AndBase's AbListViewHeader: the "pull to refresh" header of AbPullToRefreshView.
// Layout: this > header view (LinearLayout) > row (LinearLayout) > [progress bar, texts
// (LinearLayout) > [tip TextView, last-refresh TextView]].
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbListViewHeader extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private LinearLayout headerView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView timeTextView;
	private String lastRefreshTime;

	public AbListViewHeader(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		headerView = new LinearLayout(context);
		headerView.setOrientation(VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		headerView.setPadding(0, padding, 0, padding);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		row.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, 0, 0);
		tipsTextView = new TextView(context);
		tipsTextView.setTextColor(Color.GRAY);
		timeTextView = new TextView(context);
		timeTextView.setTextColor(Color.GRAY);
		texts.addView(tipsTextView);
		texts.addView(timeTextView);
		row.addView(texts);

		headerView.addView(row);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_NORMAL);
	}

	public View getHeaderView() {
		return headerView;
	}

	void setState(int state) {
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_NORMAL) {
			tipsTextView.setText("下拉刷新");
		} else if (state == STATE_READY) {
			tipsTextView.setText("松开刷新");
		} else {
			tipsTextView.setText("正在刷新...");
			lastRefreshTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
		}
		timeTextView.setVisibility(lastRefreshTime == null ? View.GONE : View.VISIBLE);
		timeTextView.setText(lastRefreshTime == null ? "" : "最后刷新：" + lastRefreshTime);
	}
}
