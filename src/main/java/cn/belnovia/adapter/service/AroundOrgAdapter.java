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
import cn.belnovia.model.service.OrgList;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 周边的企业/机构：头像、名称、地区、距离、电话
 */
public class AroundOrgAdapter extends BaseAdapter {

	private Context context;
	private List<OrgList> list;

	public AroundOrgAdapter(Context context, List<OrgList> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrgList getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_server_result, null);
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
		OrgList org = list.get(position);
		App.getInstance().showDefaultHeadImage(org.getType(),
				ImageUtils.imageUrlToScale(org.getHeadImage(), ImageUtils.ScaleType.T120x120), holder.logo);
		holder.title.setText(org.getName());
		holder.content.setText(org.getDistrict());
		holder.distance.setText(org.getDistance());
		holder.phone.setText(org.getPhone());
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
