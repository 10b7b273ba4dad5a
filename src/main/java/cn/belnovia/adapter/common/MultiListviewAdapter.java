package cn.belnovia.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.market.Category;

import java.util.List;

/**
 * 货类选择左侧的一级分类，选中的一行高亮
 */
public class MultiListviewAdapter extends BaseAdapter {

	private Context context;
	private List<Category> list;
	private int selectedPosition = -1;

	public MultiListviewAdapter(Context context, List<Category> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Category getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_multilistview, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		title.setText(list.get(position).getTitle());
		convertView.setBackgroundColor(position == selectedPosition ? 0xffffffff : 0xfff0f0f0);
		return convertView;
	}
}
