package cn.belnovia.adapter.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.contact.OrderCompany;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 订阅号：关注的企业，最新一条动态、时间和未读数
 */
public class DYHListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderCompany> list;

	public DYHListAdapter(Context context, List<OrderCompany> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrderCompany getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dyh, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.msg = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderCompany company = list.get(position);
		App.getInstance().showDefaultHeadImage("2", ImageUtils.imageUrlToScale(company.getLogo(), ImageUtils.ScaleType.T60x60),
				holder.avatar);
		holder.name.setText(company.getOrgName());
		holder.msg.setText(company.getMsg());
		holder.time.setText(DateUtils.getFormatDateOnIndex(company.getTime()));
		if (company.getNotReadNum() > 0) {
			holder.unread.setText(String.valueOf(company.getNotReadNum()));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView msg;
		TextView time;
		TextView unread;
	}
}
