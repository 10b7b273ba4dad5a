package cn.belnovia.adapter.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.adapter.contact.DynamicDataSearchAdapter;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 黑名单：头像和名字，可在搜索栏里筛选
 */
public class BlackLisitAdapter extends DynamicDataSearchAdapter<UserInfo> {

	public BlackLisitAdapter(Context context, int resource, List<UserInfo> users) {
		super(context, resource, users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(mResource, null);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		UserInfo user = getItem(position);
		App.getInstance().showDefaultHeadImage(user.getType(),
				ImageUtils.imageUrlToScale(user.getHeadImage(), ImageUtils.ScaleType.T60x60), avatar);
		name.setText(user.getShowName());
		return convertView;
	}
}
