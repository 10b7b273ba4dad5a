package cn.belnovia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.FindPublicNumBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The "find public accounts" page: a search frame, then the recommended accounts (the local ones,
 * then the popular ones), each row with a follow button. A tap on the frame, a row or a follow
 * button goes to the listeners; the position given with a follow is the one setFollowed takes.
 */
public class PublicNumView extends LinearLayout {

	public interface OnClickSearchFrameListener {
		void onClickSearchFrame(LinearLayout searchBar);
	}

	public interface OnClickItemOfAttentionListener {
		void onClickAttention(FindPublicNumBean bean, int position);

		void onClickItem(FindPublicNumBean bean);
	}

	private OnClickSearchFrameListener clickSearchFrame;
	private OnClickItemOfAttentionListener clickItemOfAttention;
	/** Section titles (String) and accounts (FindPublicNumBean), in list order. */
	private final List<Object> rows = new ArrayList<Object>();
	private final RowAdapter adapter = new RowAdapter();
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.jigou_default).showImageForEmptyUri(R.drawable.jigou_default)
			.showImageOnFail(R.drawable.jigou_default).cacheInMemory(true).cacheOnDisk(true).build();
	private int padding;

	public PublicNumView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		padding = (int) (10 * getResources().getDisplayMetrics().density);
		final LinearLayout searchBar = new LinearLayout(context);
		searchBar.setGravity(Gravity.CENTER);
		searchBar.setBackgroundColor(getResources().getColor(R.color.white));
		searchBar.setPadding(padding, padding, padding, padding);
		TextView hint = new TextView(context);
		hint.setText("搜索公众号");
		hint.setTextColor(0xff999999);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		searchBar.addView(hint);
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickSearchFrame != null) {
					clickSearchFrame.onClickSearchFrame(searchBar);
				}
			}
		});
		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.setMargins(0, padding, 0, padding);
		addView(searchBar, barParams);

		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object row = rows.get(position);
				if (row instanceof FindPublicNumBean && clickItemOfAttention != null) {
					clickItemOfAttention.onClickItem((FindPublicNumBean) row);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** Shows the local accounts, then the popular ones; either list may be null. */
	public void setData(List<FindPublicNumBean> local, List<FindPublicNumBean> hot) {
		rows.clear();
		if (local != null && !local.isEmpty()) {
			rows.add("附近的公众号");
			rows.addAll(local);
		}
		if (hot != null && !hot.isEmpty()) {
			rows.add("热门公众号");
			rows.addAll(hot);
		}
		adapter.notifyDataSetChanged();
	}

	/** Marks the account at this position as followed. */
	public void setFollowed(int position) {
		Object row = rows.get(position);
		if (row instanceof FindPublicNumBean) {
			((FindPublicNumBean) row).isFocus = "true";
			adapter.notifyDataSetChanged();
		}
	}

	public void setClickSearchFrame(OnClickSearchFrameListener clickSearchFrame) {
		this.clickSearchFrame = clickSearchFrame;
	}

	public void setClickItemOfAttention(OnClickItemOfAttentionListener clickItemOfAttention) {
		this.clickItemOfAttention = clickItemOfAttention;
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof FindPublicNumBean ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (!(row instanceof FindPublicNumBean)) {
				TextView title = convertView == null ? new TextView(getContext()) : (TextView) convertView;
				title.setPadding(padding, padding, padding, padding / 2);
				title.setTextColor(0xff888888);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				title.setText((String) row);
				return title;
			}
			final FindPublicNumBean bean = (FindPublicNumBean) row;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LinearLayout item = new LinearLayout(getContext());
				item.setOrientation(HORIZONTAL);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setBackgroundColor(getResources().getColor(R.color.white));
				item.setPadding(padding, padding, padding, padding);
				int size = padding * 4;
				holder.head = new ImageView(getContext());
				holder.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.addView(holder.head, new LayoutParams(size, size));
				LinearLayout texts = new LinearLayout(getContext());
				texts.setOrientation(VERTICAL);
				texts.setPadding(padding, 0, padding, 0);
				holder.name = new TextView(getContext());
				holder.name.setTextColor(getResources().getColor(R.color.txt_black));
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.name.setSingleLine(true);
				texts.addView(holder.name);
				holder.explanation = new TextView(getContext());
				holder.explanation.setTextColor(0xff999999);
				holder.explanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				holder.explanation.setSingleLine(true);
				texts.addView(holder.explanation);
				item.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				holder.attention = new TextView(getContext());
				holder.attention.setGravity(Gravity.CENTER);
				holder.attention.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				holder.attention.setPadding(padding, padding / 2, padding, padding / 2);
				item.addView(holder.attention);
				item.setTag(holder);
				convertView = item;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(bean.headImage, holder.head, options);
			holder.name.setText(bean.name);
			holder.explanation.setText(TextUtils.isEmpty(bean.explanation) ? "" : bean.explanation);
			if ("true".equals(bean.isFocus)) {
				holder.attention.setText("已关注");
				holder.attention.setTextColor(0xff999999);
				holder.attention.setOnClickListener(null);
				holder.attention.setClickable(false);
			} else {
				holder.attention.setText("关注");
				holder.attention.setTextColor(0xff3d9ae8);
				holder.attention.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickItemOfAttention != null) {
							clickItemOfAttention.onClickAttention(bean, position);
						}
					}
				});
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView head;
		TextView name;
		TextView explanation;
		TextView attention;
	}
}
