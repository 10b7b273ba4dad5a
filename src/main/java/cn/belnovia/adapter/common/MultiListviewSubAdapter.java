package cn.belnovia.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.belnovia.model.market.Category;

import java.util.List;

/**
 * 货类选择右侧：一级分类 parentPosition 下的二级分类，每行白底
 */
public class MultiListviewSubAdapter extends MultiListviewAdapter {

	public MultiListviewSubAdapter(Context context, List<Category> list, int parentPosition) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundColor(0xffffffff);
		return view;
	}
}
