package cn.belnovia.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of tabs over a pager: setupLayout takes the pages by title, in the map's order. Tapping a
 * tab or swiping turns the page and underlines its tab. The first page comes with its content;
 * when a later page is shown before setIsloadfinish(true), the OnLoadDataListener is asked to
 * load its data.
 */
public class ViewPagerIndicatorView extends LinearLayout {

	public interface OnLoadDataListener {
		void onLoadData();
	}

	private static final int COLOR_SELECTED = 0xff3d9ae8;
	private static final int COLOR_NORMAL = 0xff666666;

	private final LinearLayout tabLayout;
	private final ViewPager viewPager;
	private final List<TextView> tabs = new ArrayList<TextView>();
	private final List<View> underlines = new ArrayList<View>();
	private final List<View> pages = new ArrayList<View>();
	private OnLoadDataListener loadData;
	private boolean isloadfinish = false;

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(HORIZONTAL);
		tabLayout.setBackgroundColor(0xffffffff);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				if (page.getParent() != null) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				int index = pages.indexOf(object);
				return index < 0 ? POSITION_NONE : index;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageShown(position);
			}
		});
	}

	/** Builds one tab and one page for each entry; a second call replaces them. */
	public void setupLayout(Map<String, View> titledPages) {
		tabLayout.removeAllViews();
		tabs.clear();
		underlines.clear();
		pages.clear();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		int index = 0;
		for (Map.Entry<String, View> entry : titledPages.entrySet()) {
			TextView tab = new TextView(getContext());
			tab.setText(entry.getKey());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(0, padding, 0, padding);
			final int page = index++;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPage(page);
				}
			});
			// Each tab is its title above a line that marks the current one.
			LinearLayout tabItem = new LinearLayout(getContext());
			tabItem.setOrientation(VERTICAL);
			tabItem.addView(tab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			View underline = new View(getContext());
			underline.setBackgroundColor(COLOR_SELECTED);
			tabItem.addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT,
					(int) (2 * getResources().getDisplayMetrics().density)));
			tabLayout.addView(tabItem, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
			underlines.add(underline);
			pages.add(entry.getValue());
		}
		viewPager.getAdapter().notifyDataSetChanged();
		markTab(viewPager.getCurrentItem());
	}

	public void setCurrentPage(int page) {
		if (page == viewPager.getCurrentItem()) {
			// The pager reports no change for the page it already shows.
			pageShown(page);
		} else {
			viewPager.setCurrentItem(page);
		}
	}

	public void setLoadData(OnLoadDataListener loadData) {
		this.loadData = loadData;
	}

	public void setIsloadfinish(boolean isloadfinish) {
		this.isloadfinish = isloadfinish;
	}

	private void pageShown(int position) {
		markTab(position);
		if (position > 0 && !isloadfinish && loadData != null) {
			loadData.onLoadData();
		}
	}

	private void markTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			boolean selected = i == position;
			tabs.get(i).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			underlines.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
