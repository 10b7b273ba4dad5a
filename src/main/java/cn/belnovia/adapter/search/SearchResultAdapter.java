package cn.belnovia.adapter.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.SearchInfo;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 服务搜索结果：企业/机构的头像、名称、地区、距离、电话
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private int resource;
	private List<SearchInfo> list;

	public SearchResultAdapter(Context context, int resource, List<SearchInfo> list) {
		this.context = context;
		this.resource = resource;
		this.list = list;
	}

	/**
	 * 换成新的结果
	 */
	public void setData(List<SearchInfo> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void updateData(List<SearchInfo> data) {
		setData(data);
	}

	/**
	 * 清空结果
	 */
	public void reset() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SearchInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.imv_logo);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchInfo info = list.get(position);
		App.getInstance().showDefaultHeadImage(info.getType(),
				ImageUtils.imageUrlToScale(info.getHeadImage(), ImageUtils.ScaleType.T120x120), holder.logo);
		holder.title.setText(info.getName());
		holder.content.setText(info.getDistrict());
		holder.distance.setText(TextUtils.isEmpty(info.getDistance()) ? "" : info.getDistance());
		holder.phone.setText(info.getPhone());
		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView title;
		TextView content;
		TextView distance;
		TextView phone;
	}
}
