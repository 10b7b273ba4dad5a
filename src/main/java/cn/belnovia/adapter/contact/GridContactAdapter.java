/*
 * Shows contacts in a grid, each cell an item_contact layout holding the user's head image and
 * name. The list is kept by reference, so changes to it appear after notifyDataSetChanged. It must
 * not be null, because getCount reads its size directly.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.UserInfo;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.List;

public class GridContactAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> arrContactInfos;

	public GridContactAdapter(Context context,
			List<UserInfo> arrLXRFriendInfos) {
		super();
		this.context = context;
		this.arrContactInfos = arrLXRFriendInfos;
	}

	@Override
	public int getCount() {
		return arrContactInfos.size();
	}

	@Override
	public UserInfo getItem(int position) {
		// Positions past the end yield null rather than an exception.
		return position < arrContactInfos.size() ? arrContactInfos
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rl;
		if (convertView == null) {
			rl = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.item_contact, null);
		} else
			rl = (RelativeLayout) convertView;
		SmartImageView ivHead = (SmartImageView) rl.findViewById(R.id.iv_head);
		TextView tvName = (TextView) rl.findViewById(R.id.tv_name);
		if (arrContactInfos != null && position < arrContactInfos.size()) {
			UserInfo contactInfo = arrContactInfos.get(position);
			ivHead.setImageUrl(contactInfo.getImage(), R.drawable.bg_head);
			String name = contactInfo.getName();
			// Names longer than five characters are cut to five plus an ellipsis, so "abcdefgh"
			// shows as "abcde..."; a null name is passed to setText unchanged.
			if (name != null && name.length() > 5)
				name = name.substring(0, 5) + "...";
			tvName.setText(name);
		}
		return rl;
	}

}
