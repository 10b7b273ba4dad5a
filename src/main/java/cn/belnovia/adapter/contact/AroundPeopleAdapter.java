package cn.belnovia.adapter.contact;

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
 * 附近的人：头像、名字、性别、签名、距离
 */
public class AroundPeopleAdapter extends BaseAdapter {

	private Context context;
	private List<OrgList> list;

	public AroundPeopleAdapter(Context context, List<OrgList> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_around_people, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holder.signature = (TextView) convertView.findViewById(R.id.signature);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrgList people = list.get(position);
		App.imageLoader.displayImage(ImageUtils.imageUrlToScale(people.getHeadImage(), ImageUtils.ScaleType.T80x80),
				holder.avatar, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		holder.name.setText(people.getName());
		if ("1".equals(people.getSex())) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.icon_male);
		} else if ("2".equals(people.getSex())) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.icon_female);
		} else {
			holder.sex.setVisibility(View.GONE);
		}
		holder.signature.setText(people.getSignature());
		holder.distance.setText(people.getDistance());
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		ImageView sex;
		TextView signature;
		TextView distance;
	}
}
