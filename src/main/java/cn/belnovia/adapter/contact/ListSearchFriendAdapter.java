/*
 * Shows search results as rows with avatar, name, BelnoviaNo and a type badge, reading each
 * UserInfo from a list the caller owns. The adapter sets no click listeners on the row views.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.List;

/**
 * @ClassName: ListSearchFriendAdapter
 * @Description: 搜索到的联系人适配器
 */
public class ListSearchFriendAdapter extends BaseAdapter {

	private Context context = null;
	private List<UserInfo> arrFriendInfos = null;

	public ListSearchFriendAdapter(Context context,
			List<UserInfo> arrFriendInfos) {
		this.context = context;
		this.arrFriendInfos = arrFriendInfos;
	}

	@Override
	public int getCount() {
		return arrFriendInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return arrFriendInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		// A recycled row is reused; the cast assumes item_search_friend's root is a LinearLayout.
		if (convertView == null) {
			layout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.item_search_friend, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		SmartImageView ivHead = (SmartImageView) layout.findViewById(R.id.iv_head);
		TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
		TextView tvId = (TextView) layout.findViewById(R.id.tv_id);
		TextView tvType = (TextView) layout.findViewById(R.id.tv_type);
		UserInfo friendInfo = arrFriendInfos.get(position);
		// Null entries skip binding, so a recycled row keeps its previous contents.
		if (friendInfo != null) {
			App.imageLoader
			.displayImage(
					friendInfo.getHeadImage(),
					ivHead,ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b,5));
			
			tvName.setText(friendInfo.getName());
			// Shows the user's BelnoviaNo rather than the internal id.
			tvId.setText(friendInfo.getBelnoviaNo());
			// The badge is drawn by setting its background to the drawable id from getResId. A
			// value of 0 leaves the badge with no background.
			tvType.setBackgroundResource(friendInfo.getResId());
		}

		return layout;
	}

}
