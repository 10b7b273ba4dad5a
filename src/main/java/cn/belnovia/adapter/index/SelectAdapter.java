package cn.belnovia.adapter.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.Area;

import java.util.List;

/**
 * 省、市、区选择列表。isShow 为 true 的一级显示右侧箭头（还有下一级）
 */
public class SelectAdapter extends BaseAdapter {

	private List<Area> list;
	private Context context;
	private boolean isShow;

	public SelectAdapter(Context context, List<Area> list, boolean isShow) {
		this.context = context;
		this.list = list;
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Area getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_select, null);
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
		ImageView icon_tv = (ImageView) view.findViewById(R.id.icon_tv);
		if (isShow) {
			icon_tv.setVisibility(View.VISIBLE);
		}
		content_tv.setText(list.get(position).getAreaName());
		return view;
	}
}
