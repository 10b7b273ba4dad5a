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
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 群成员宫格：头像和名字
 */
public class MembersAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> list;

	public MembersAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_members, null);
		}
		UserInfo user = list.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		App.imageLoader.displayImage(ImageUtils.imageUrlToScale(user.getHeadImage(), ImageUtils.ScaleType.T80x80), avatar,
				ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		((TextView) convertView.findViewById(R.id.name)).setText(user.getShowName());
		return convertView;
	}
}
