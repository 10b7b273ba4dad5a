/*
 * Shows a swipeable four-image first-run guide only when the stored app version code differs from
 * the current one; otherwise it goes straight to LoadingActivity. On a guide launch, onCreate
 * builds one page image and one dot per entry in guideImages, and the same index links a page, its
 * dot and currentPosition. Page changes call selectDot, which keeps exactly one dot disabled to
 * mark the current page. On the last page the dots are hidden and a close button appears. The
 * close button, the skip area and a tap that is not a rightward swipe on that page all open
 * LoadingActivity and finish this screen.
 */
package cn.belnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.belnovia.R;
import cn.belnovia.version.VersionManager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements OnPageChangeListener,
		 OnClickListener,  OnTouchListener {

	/**
	 * 向导界面显示的图片
	 */
	private final static int[] guideImages = { (R.drawable.guide1),
			(R.drawable.guide2),(R.drawable.guide3),(R.drawable.guide4) };
	/**
	 * 滑动的ViewPager
	 */
	private ViewPager viewPager;
	/**
	 * ViewPager适配器
	 */
	private GuidePagerAdapter pagerAdapter;
	/**
	 * 页面数据源
	 */
	private List<View> pageViews;
	/**
	 * 页面中点的ImageView数组
	 */
	private ImageView[] dotImages;

	/**
	 * 当前选中的页的位置
	 */
	private int currentPosition;
	/**
	 * 关闭向导的按钮
	 */
	private Button closeButton;
	/**
	 * 向导界面的点
	 */
	private LinearLayout dotsLayout;

	/**
	 * Clicking this area leaves the guide through navigateListener.
	 */
	private LinearLayout skipLayout;

	/**
	 * Set on ACTION_DOWN and read on the following ACTION_UP, only while the last page is showing.
	 */
	private int touchDownX = 0;
	private int touchUpX = 0;

	/**
	 * 显示引导界面
	 * 
	 * @param position
	 *            引导界面中的position
	 */
	private void showPage(int position) {
		// Out-of-range positions are ignored, so a bad tag cannot move the pager past the guide
		// images.
		if (position < 0 || position >= guideImages.length) {
			return;
		}
		// 显示选择的页面
		viewPager.setCurrentItem(position);
	}

	/**
	 * 检查App版本是否改变
	 * 
	 * @return 若App版本改变则返回true, 否则返回false
	 */
	private boolean checkVersionChanged() {

		// Stays false only when the stored code equals the current one, so a first launch with
		// nothing stored counts as changed.
		boolean hasChanged = false;

		// 取出当前App的版本和SharePreference中保存的版本
		VersionManager vm = VersionManager.getInstance(this);
		SharedPreferences sharedPref = this.getSharedPreferences(
				"version_preference", MODE_PRIVATE);
		int oldcVersionCode = vm.getVersionCode();
		// Reads -1 when nothing has been saved yet.
		int newcVersionCode = sharedPref.getInt("version_code", -1);

		if (oldcVersionCode != newcVersionCode) {
			// 版本已更新
			Editor et = sharedPref.edit();
			// Saving the current code here means the guide shows once per version; commit() writes
			// synchronously before onCreate continues.
			et.putInt("version_code", oldcVersionCode).commit();
			hasChanged = true;
		}

		return hasChanged;

	}

	/**
	 * 设置选中的Tip的背景
	 *
	 * @param selectItems
	 *            选中Tip的位置
	 */
	private void selectDot(int selectItems) {
		// Skips out-of-range indices and the already-selected one, so re-selecting a page leaves
		// the dot states unchanged.
		if (selectItems < 0 || selectItems > guideImages.length - 1
				|| currentPosition == selectItems)
			return;

		// A disabled dot marks the selected page; the previously selected dot is re-enabled.
		dotImages[selectItems].setEnabled(false);
		dotImages[currentPosition].setEnabled(true);
		currentPosition = selectItems;
	}


	@Override
	public void onClick(View v) {

		// The view's tag must be an Integer page index, or this cast throws.
		int position = (Integer) v.getTag(); // 取出自定义的tag
		showPage(position);
		selectDot(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// 做版本判断
		if (!checkVersionChanged()) { // 如果版本没有更新
			// 直接进入加载界面并结束当前界面
			Intent i = new Intent();
			i.setClass(this, LoadingActivity.class);
			startActivity(i);
			// finish() plus return stops the guide views from being built when no guide is needed.
			finish();
			return;
		}

		// 关闭按钮初始化
		closeButton = (Button) this.findViewById(R.id.btn_close_guide);

		// Dots的初始化
		this.dotsLayout = (LinearLayout) this.findViewById(R.id.ll);

		// 跳过的初始化
		this.skipLayout = (LinearLayout) this.findViewById(R.id.skipLL);

		// Pager视图的初始化
		this.pageViews = new ArrayList<View>();
		// Sized like guideImages so dot i matches page i.
		this.dotImages = new ImageView[guideImages.length];

		// viewpager的子项
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// This one LayoutParams object is shared by every page image and dot.
		lp.gravity = Gravity.CENTER_VERTICAL;

		for (int i = 0; i < guideImages.length; i++) {
			// 添加向导的视图
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			imageView.setImageResource(guideImages[i]);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			pageViews.add(imageView);
			// 底部点的初始化
			dotImages[i] = new ImageView(this);
			dotImages[i].setLayoutParams(lp);
			dotImages[i].setImageResource(R.drawable.dot);
			dotImages[i].setPadding(20, 30, 20, 30);
			dotsLayout.addView(dotImages[i]);
		}
		// currentPosition is still 0 here, so the first dot starts marked as selected.
		dotImages[currentPosition].setEnabled(false);
		this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);

		this.pagerAdapter = new GuidePagerAdapter(pageViews);
		this.viewPager.setAdapter(pagerAdapter);
		// 设置滑动ViewPager时的监听
		this.viewPager.setOnPageChangeListener(this);

		// The touch listener only acts on the last page and returns false, so the ViewPager still
		// handles swipes.
		this.viewPager.setOnTouchListener(this);

		// 点击关闭的监听
		closeButton.setOnClickListener(navigateListener);

		// 跳过直接登录的监听
		skipLayout.setOnClickListener(navigateListener);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * [当ViewPager的item选中时调用]
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int index) {

		// 设置底部小点选中状态
		this.selectDot(index);

		// 如果到达最后一页
		if (index == guideImages.length - 1) {

			// The last page swaps the dots for the close button; leaving it restores the dots.
			this.closeButton.setVisibility(View.VISIBLE);

			this.dotsLayout.setVisibility(View.INVISIBLE);

		} else {
			this.dotsLayout.setVisibility(View.VISIBLE);
			this.closeButton.setVisibility(View.GONE);
		}

	}

	/**
	 * 屏幕点击事件
	 */
@Override
public boolean onTouch(View v, MotionEvent event) {

    // On earlier pages touches are ignored here and paging works normally.
    if(viewPager.getCurrentItem() == guideImages.length-1)
    {

        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            Log.d("MotionEvent", "ACTION_UP");
            touchUpX = (int) event.getX();
            // A release less than 20 pixels right of the press leaves the guide; e.g. down at 300
            // and up at 310 gives 10 and navigates, down at 100 and up at 400 gives 300 and stays,
            // so the user can swipe back, and any leftward move gives a negative value that also
            // navigates.
            if(touchUpX - touchDownX <20)
            {
                Intent i = new Intent();
                i.setClass(this, LoadingActivity.class);
                startActivity(i);
                finish();
            }
            break;
        case MotionEvent.ACTION_DOWN:
            Log.d("MotionEvent", "ACTION_DOWN");
            touchDownX = (int) event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            Log.d("MotionEvent", "ACTION_MOVE");
            break;
        default:
            break;
        }

    }
	return false;
}

	/**
	 * 引导界面按钮的监听
	 */
	private OnClickListener navigateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 进入加载界面并结束当前界面
			Intent i = new Intent();
			i.setClass(SplashActivity.this, LoadingActivity.class);
			startActivity(i);
			finish();
		}
	};

	/**
	 * 引导界面的ViewPager的适配器
	 */
	class GuidePagerAdapter extends PagerAdapter {
		// 界面列表
		private List<View> pageViews;

		/**
		 * Keeps the activity's list itself; each page view is used directly as its own key object.
		 */
		public GuidePagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public int getCount() {
			// A null list reports zero pages rather than failing.
			if (pageViews != null) {
				return pageViews.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1), 0);
			return pageViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

	}

}
