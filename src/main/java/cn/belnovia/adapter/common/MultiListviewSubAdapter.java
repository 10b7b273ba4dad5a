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
 * 货类选择右侧：一级分类 parentPosition 下的二级分类
 */
public class MultiListviewSubAdapter extends BaseAdapter {

	private Context context;
	private List<Category> list;

	public MultiListviewSubAdapter(Context context, List<Category> list, int parentPosition) {
		this.context = context;
		this.list = list;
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
			convertView.setBackgroundColor(0xffffffff);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(list.get(position).getTitle());
		return convertView;
	}
}
