package cn.belnovia.adapter.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.widget.Sidebar;

import java.util.List;

/**
 * 联系人列表：按首字母分组（字母头只在每组第一行显示），上方为新联系人、朋友圈、群聊等固定入口
 */
public class ContactAdapter extends DynamicDataSearchAdapter<UserInfo> {

	public ContactAdapter(Context context, int resource, List<UserInfo> objects, Sidebar sidebar) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.unreadMsgView = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.nameTextview = (TextView) convertView.findViewById(R.id.name);
			holder.tvHeader = (TextView) convertView.findViewById(R.id.header);
			holder.tvSignature = (TextView) convertView.findViewById(R.id.signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo user = getItem(position);
		String header = user.getHeader();
		if (!TextUtils.isEmpty(header) && (position == 0 || !header.equals(getItem(position - 1).getHeader()))) {
			holder.tvHeader.setVisibility(View.VISIBLE);
			holder.tvHeader.setText(header);
		} else {
			holder.tvHeader.setVisibility(View.GONE);
		}
		holder.nameTextview.setText(user.getShowName());
		int publicIcon = getPublicIcon(user.getUsername());
		if (publicIcon != 0) {
			App.imageLoader.cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(publicIcon);
		} else {
			App.getInstance().showDefaultHeadImage(user.getType(),
					ImageUtils.imageUrlToScale(user.getHeadImage(), ImageUtils.ScaleType.T60x60), holder.avatar);
		}
		if (user.getUnreadMsgCount() > 0) {
			holder.unreadMsgView.setText(user.getUnreadMsgCount() > 99 ? "99+" : user.getUnreadMsgCount() + "");
			holder.unreadMsgView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadMsgView.setVisibility(View.INVISIBLE);
		}
		if (holder.tvSignature != null) {
			holder.tvSignature.setText(user.getSignature());
			holder.tvSignature.setVisibility(TextUtils.isEmpty(user.getSignature()) ? View.GONE : View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 固定入口的图标，普通联系人为0
	 */
	private int getPublicIcon(String username) {
		if ("XLXR".equals(username)) {
			return R.drawable.addcontacts;
		} else if ("PYQ".equals(username)) {
			return R.drawable.icon_myfc_photo;
		} else if ("QL".equals(username)) {
			return R.drawable.icon_people2;
		} else if ("GFJG".equals(username)) {
			return R.drawable.jigou_default;
		} else if ("FWQY".equals(username)) {
			return R.drawable.qiye_default;
		}
		return 0;
	}

	class ViewHolder {
		ImageView avatar;
		TextView unreadMsgView;
		TextView nameTextview;
		TextView tvHeader;
		TextView tvSignature;
	}
}
