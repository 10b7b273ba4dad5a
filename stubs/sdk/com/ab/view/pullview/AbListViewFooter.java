// Stand-in for AndBase's AbListViewFooter: the "load more" footer of AbPullToRefreshView.
// Layout: this > row (LinearLayout) > [progress bar, tip TextView].
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbListViewFooter extends LinearLayout {

	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private ProgressBar progressBar;
	private TextView tipsTextView;

	public AbListViewFooter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		row.setPadding(0, padding, 0, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		row.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tipsTextView = new TextView(context);
		tipsTextView.setTextColor(Color.GRAY);
		tipsTextView.setPadding(padding, 0, 0, 0);
		row.addView(tipsTextView);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_READY);
	}

	void setState(int state) {
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		tipsTextView.setText(state == STATE_LOADING ? "正在加载..." : "上拉加载更多");
	}
}
