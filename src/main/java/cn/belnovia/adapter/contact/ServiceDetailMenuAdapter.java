/*
 * Lists Category titles in a simple menu, inflating a new pop_publish_lv_item_1 row for each
 * getView call with its icon hidden and its text set to the category title.
 */
package cn.belnovia.adapter.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.market.Category;

import java.util.List;

public class ServiceDetailMenuAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount and getView read it directly, so changes need
	 * notifyDataSetChanged to appear.
	 */
	private List<Category> Category;
	private Context context;

	public ServiceDetailMenuAdapter(Context context, List<Category> Category) {
		super();
		this.Category = Category;
		this.context = context;
	}

	@Override
	public int getCount() {
		return Category.size();
	}

	@Override
	public Category getItem(int position) {
		return Category.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_publish_lv_item_1, null);
		TextView tv = (TextView) view.findViewById(R.id.item);
		ImageView iv=(ImageView) view.findViewById(R.id.iv);
		iv.setVisibility(View.GONE);
		tv.setText(Category.get(position).getTitle());

		return view;
	}

}
