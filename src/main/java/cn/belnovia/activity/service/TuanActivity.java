/*
 * A web screen that only restyles the left title with close text and a tuan_off icon.
 */
package cn.belnovia.activity.service;

import android.view.ViewGroup;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.WebActivity;

public class TuanActivity extends WebActivity {

	@Override
	public void bindViews() {
		textView_left_title.setText(getString(R.string.title_close));
		imageView_left_tag.setImageResource(R.drawable.tuan_off);
		ViewGroup.LayoutParams layoutParams = imageView_left_tag
				.getLayoutParams();
		// The icon is 15 × App.fDensity, truncated; with fDensity 2.0 it is 30 px square.
		layoutParams.width = (int) (15 * App.fDensity);
		layoutParams.height = (int) (15 * App.fDensity);
		imageView_left_tag.setLayoutParams(layoutParams);
	}
}
