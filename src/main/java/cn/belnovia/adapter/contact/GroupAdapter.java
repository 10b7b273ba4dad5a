package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.contact.GroupInfo;

import java.util.List;

/**
 * 群列表：群名称与人数
 */
public class GroupAdapter extends BaseAdapter {

	private Context context;
	private List<GroupInfo> list;

	public GroupAdapter(Context context, List<GroupInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GroupInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_group_chat, null);
		}
		GroupInfo group = list.get(position);
		((TextView) convertView.findViewById(R.id.groupName)).setText(group.getGroupName());
		((TextView) convertView.findViewById(R.id.groupNum)).setText(group.getCount() == null ? "" : "(" + group.getCount() + "人)");
		return convertView;
	}
}
