/*
 * Shows the Bitmap passed in the "bitmap" intent extra, centred in a layout that fills the window,
 * at half the screen width and height. Any touch closes the screen, and the bitmap is recycled
 * when the activity is destroyed.
 */
package cn.belnovia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 放大图片
 */
public class EnlargeImageViewActivity extends BaseActivity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bitmap = getIntent().getParcelableExtra("bitmap");

		// 铺满窗口的居中布局
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(layoutParams);
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(bitmap);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: on a 1080x1920 screen the image view is 540x960 pixels.
		int displayWidth = dm.widthPixels / 2;
		int displayHeight = dm.heightPixels / 2;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(displayWidth,
				displayHeight);
		layout.addView(imageView, lp);
		setContentView(layout);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放空间
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// finish runs on every touch event, including the first down event, so a single tap closes
		// the screen.
		finish();
		return super.onTouchEvent(event);
	}
}
