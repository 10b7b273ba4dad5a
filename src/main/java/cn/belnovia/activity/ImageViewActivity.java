/*
 * Shows a full-screen, swipeable gallery of the image paths held in the static arrImages list,
 * with a row of dots marking the current page. Callers fill the list through setArrImages or
 * setImage before starting the activity; onCreate builds one page and one dot per entry, and the
 * page listener keeps the dots in step with the pager. Tapping an image closes the activity, while
 * a long press opens a popup whose text saves the current image. The list is cleared in onDestroy,
 * so it holds paths only for the life of one viewer.
 */
package cn.belnovia.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.adapter.index.PageItemAdapter;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.ViewPagerFixed;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
	private ViewPagerFixed viewPager;
	private int iCurrentPage;
	private PageItemAdapter pageItemAdapter;
	private LinearLayout llDots;
	private ArrayList<View> arrViews;
	private int dotResId1; // 页卡1
	private int dotResId2; // 页卡2
	private PopupWindow pop_dialog;
	private LinearLayout ll_dialog;

	// 图片索引页的监听
	private OnPageChangeListener mPageChange = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			iCurrentPage = position;
			initPage();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Shared static state that is filled before launch and read by initViews, initPage and save,
	 * so its order decides the page indexes.
	 */
	public static List<String> arrImages = new ArrayList<String>();

	/**
	 * A null list leaves the previous contents untouched, while an empty list clears them.
	 */
	public static void setArrImages(List<String> sUrls) {
		if (sUrls != null) {
			arrImages.clear();
			arrImages.addAll(sUrls);
		}
	}

	/**
	 * Null or empty arrays are ignored, so whatever paths were already held stay in place.
	 */
	public static void setArrImages(String[] sUrls) {
		if (sUrls == null || sUrls.length <= 0) {
			return;
		}
		arrImages.clear();
		for (String sUrl : sUrls) {
			arrImages.add(sUrl);
		}

	}

	/**
	 * Replaces the contents with the one path, giving a single-page viewer.
	 */
	public static void setImage(String sUrl) {
		if (arrImages != null) {
			arrImages.clear();
			arrImages.add(sUrl);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_imageview);
		findViews();
		init();
	}

	@Override
	public void findViews() {
		viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
		llDots = (LinearLayout) findViewById(R.id.ll_dots);
	}

	@Override
	public void init() {
		relativeLayout_top_title.setVisibility(View.GONE);
		dotResId1 = R.drawable.icon_dot_b;
		dotResId2 = R.drawable.icon_dot_w;
		// The starting page comes from the "position" extra and defaults to 0, the first image.
		iCurrentPage = getIntent().getIntExtra("position", 0);
		initViews();
	}

	private void initViews() {
		arrViews = new ArrayList<View>();
		// The dot strip is 40 density-independent pixels tall, e.g. 120 px at a density of 3.0.
		LinearLayout.LayoutParams paramsGroup = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (40 * App.fDensity));
		paramsGroup.gravity = Gravity.CENTER_HORIZONTAL;
		llDots.setLayoutParams(paramsGroup);
		for (int i = 0; i < arrImages.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_deletebitmap, null);
			ImageView iv = (ImageView) view.findViewById(R.id.imv1);

			// The index is used as both the view id and the tag; the dots reuse the same ids, and
			// initPage finds dot i because llDots.findViewById searches only the dot strip, not
			// the pages.
			iv.setId(i);
			iv.setTag(i);
			iv.setOnLongClickListener(this);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});
			String path = arrImages.get(i);
			if(path.contains("/storage")){
				path = "file://" + path;
			}
			App.imageLoader.displayImage(path, iv, ImageUtils
					.getDisplayImageOptions(R.drawable.icon_load_pic,
							ImageScaleType.EXACTLY_STRETCHED)); // 调用ImageLoader对象的displayImage()方法实现图片下载并显示在ImageView上
			arrViews.add(view);
			// 圆点模块
			{
				RelativeLayout rl = new RelativeLayout(this);
				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
				ImageView dot = new ImageView(this);
				// Only the first dot starts highlighted; initPage repaints them once the pager is
				// moved to the starting page.
				dot.setId(i);
				if (i == 0)
					dot.setImageResource(dotResId1);
				else
					dot.setImageResource(dotResId2);
				rl.addView(dot, layoutParam);
				// 13 dp of right padding spaces the dots apart.
				rl.setPadding(0, 0, (int) (13 * App.fDensity), 0);
				// 将圆点添加到线性布局上
				llDots.addView(rl);
			}
		}

		pageItemAdapter = new PageItemAdapter(arrViews);
		viewPager.setAdapter(pageItemAdapter);
		viewPager.setOnPageChangeListener(mPageChange);
		// While a long-press popup exists (pop_dialog non-null), touches on the pager are consumed
		// so the user cannot swipe; each dismissal path sets the field back to null.
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop_dialog != null) {

					return true;
				}
				return false;
			}
		});

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (20 * App.fDensity));
		params2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		params2.bottomMargin = (int) (10 * App.fDensity);
		// initPage is called directly so the dots match the starting page even when no page-change
		// callback arrives.
		viewPager.setCurrentItem(iCurrentPage);
		initPage();

	}

	/**
	 * Highlights dot iCurrentPage and resets every other dot; it expects one dot per entry in
	 * arrImages, so the list must keep the size it had when initViews ran.
	 */
	private void initPage() {
		if (arrImages != null) {
			for (int i = 0; i < arrImages.size(); i++) {
				if (iCurrentPage == i) {
					ImageView view = (ImageView) llDots.findViewById(i);
					view.setImageResource(dotResId1);
				} else {
					ImageView view = (ImageView) llDots.findViewById(i);
					view.setImageResource(dotResId2);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The popup covers the whole screen, App.screenW by App.screenH, so a tap anywhere on its
		// background reaches rl_dialog and dismisses it.
		ll_dialog = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popwindow_dialog_1, null);
		pop_dialog = new PopupWindow(ll_dialog, (int) App.screenW,
				(int) App.screenH, true);
		pop_dialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		pop_dialog.setFocusable(false);
		pop_dialog.setOutsideTouchable(true);
		pop_dialog.update();
		pop_dialog.setBackgroundDrawable(new BitmapDrawable());

		RelativeLayout rl_dialog = (RelativeLayout) ll_dialog
				.findViewById(R.id.rl_dialog);
		TextView tv1 = (TextView) ll_dialog.findViewById(R.id.tv1);
		tv1.setText(getResources().getString(R.string.baocundaoshouji));

		// Tapping the background only dismisses; nulling pop_dialog lets the pager touch listener
		// pass swipes through again.
		rl_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop_dialog.dismiss();
				pop_dialog = null;
			}
		});

		// The popup is dismissed before saving, so the pager is usable again while a network image
		// is still loading.
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop_dialog.dismiss();
				pop_dialog = null;
				save();

			}
		});
		return true;
	}

	private void save() {
		// Local paths are decoded right away and saved, while remote URLs go through the image
		// loader and are saved in onLoadingComplete; both show a success or failure toast, but a
		// failed or cancelled load shows none.
		String sUrl = arrImages.get(iCurrentPage);
		if(sUrl.contains("/storage")){
			Bitmap bm = ImageUtils.getLocalOrNetBitmap("file://" + sUrl);
			if(ImageUtils.saveImage(bm, this)){
				App.showToast(R.string.bccg);
			}else{
				App.showToast(R.string.czsb);
			}
		}else{
			App.imageLoader.loadImage(sUrl, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap loadedImage) {
					if (ImageUtils.saveImage(loadedImage, ImageViewActivity.this)) {
						App.showToast(R.string.bccg);
					} else {
						App.showToast(R.string.czsb);
					}

				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared static list means a later viewer shows no pages unless the caller
		// fills the list again.
		arrImages.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup and restores swiping; only with no popup showing does it
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && pop_dialog != null && pop_dialog.isShowing()) {
			pop_dialog.dismiss();
			// 关闭后恢复翻页
			pop_dialog = null;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
}
