package cn.belnovia.adapter.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.service.CategoryList;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 更多分类：分类图标和名称。orgType 为企业("2")或机构("3")时用相应的默认图标
 */
public class CategoryMoreAdapter extends BaseAdapter {

	private Context context;
	private List<CategoryList> list;
	private String orgType;

	public CategoryMoreAdapter(Context context, List<CategoryList> list, String orgType) {
		this.context = context;
		this.list = list;
		this.orgType = orgType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CategoryList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_category_more, null);
		}
		ImageView logo = (ImageView) convertView.findViewById(R.id.iv_logo);
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		CategoryList category = list.get(position);
		App.getInstance().showDefaultHeadImage(orgType, category.getLogo(), logo);
		title.setText(category.getTitle());
		return convertView;
	}
}
