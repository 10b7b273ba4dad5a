/*
 * Lets the user pick a group chat as the target for forwarding a message. On creation it reads the
 * forward_msg_id extra and loads the local groups into a ListView. Tapping a row asks for
 * confirmation through AlertDialog_HX. When that dialog returns RESULT_OK, the screen closes any
 * open ChatActivity, starts a new one for the chosen group carrying the message id, and finishes
 * itself. selectedGroup carries the tapped group over to the result callback.
 */
package cn.belnovia.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.im.IMChatManager;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群组
 * 
 */
public class SelectGroupChatActitviy extends BaseActivity implements View.OnClickListener {
	private EMGroup					selectedGroup;
	private ListView				groupListView;
	private List<EMGroup>			groups;
	private GroupListAdapter		groupAdapter;
	/**
	 * Id of the message to forward, read from the launching intent; it is only passed on to
	 * ChatActivity and is null if the extra is absent.
	 */
	private String					forwardMsgId;

	private void readForwardMsgId() {
		forwardMsgId = getIntent().getStringExtra("forward_msg_id");
	}

	/**
	 * 加载群组
	 */
	private void loadGroups() {
		// Reuses the same list object on later calls, so an adapter already built on it sees the
		// refreshed contents.
		if (groups == null)
			groups = new ArrayList<EMGroup>();
		groups.clear();
		// Refreshes the manager's group cache before iterating; getAllGroups is then read again on
		// each loop pass.
		EMGroupManager.getInstance().loadAllGroups();
		for (int i = 0; i < EMGroupManager.getInstance().getAllGroups().size(); i++) {
			EMGroup group = EMGroupManager.getInstance().getAllGroups().get(i);
			// Groups reporting an affiliation count of -1 are left out; every other group is kept,
			// including one with a count of 0.
			if (group.getAffiliationsCount() == -1)
				continue;
			groups.add(group);
		}
		// Ordering is delegated to IMChatManager, which sorts the list passed in by last chat
		// time; the return value is not used.
		IMChatManager.getInstance().sortGroupByLastChatTime(groups);
	}

	@Override
	public void findViews() {
		super.findViews();
		groupListView = (ListView) findViewById(R.id.lv_group_chat);
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void bindViews() {
		// Groups must be loaded before the adapter is built, since the adapter wraps this same
		// list.
		loadGroups();
		textView_title.setText(R.string.str_select_group);
		groupAdapter = new GroupListAdapter(this, R.layout.row_group_chat, groups);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in a field because onActivityResult needs it after the confirmation dialog
				// returns.
				selectedGroup = groupAdapter.getItem(position);
				if (selectedGroup == null)
					return;

				Intent intent = new Intent(SelectGroupChatActitviy.this, AlertDialog_HX.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", getString(R.string.confirm_forward_to, selectedGroup.getGroupName()));
				// Request code 1; onActivityResult does not check the request code and acts on any
				// RESULT_OK.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Closes the chat screen left open behind this one; any exception, such as a null
			// static instance, is swallowed so the new chat still starts.
			try {
				ChatActivity.activityInstance.finish();
			} catch (Exception e) {
			}
			Intent intent = new Intent(this, ChatActivity.class);
			if (selectedGroup == null)
				return;
			intent.putExtra("groupId", selectedGroup.getGroupId());
			intent.putExtra("forward_msg_id", forwardMsgId);
			intent.putExtra("chatType", 2);
			intent.putExtra("headImageUrl", App.getUserinfo().getHeadImage());
			intent.putExtra("groupName", selectedGroup.getGroupName());
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.ac_select_group_chat);
		// findViews must run before bindViews, which uses groupListView.
		findViews();
		init();
		readForwardMsgId();
		bindViews();
	}

	private class GroupListAdapter extends ArrayAdapter<EMGroup> {
		private LayoutInflater	inflater;
		private int				layoutRes;

		public GroupListAdapter(Context context, int resource, List<EMGroup> objects) {
			super(context, resource, objects);
			layoutRes = resource;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is supplied and caches its two TextViews
			// in the tag, so recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(layoutRes, null);
				holder = new ViewHolder();
				holder.groupNameView = (TextView) convertView.findViewById(R.id.groupName);
				holder.groupNumView = (TextView) convertView.findViewById(R.id.groupNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupNameView.setText(getItem(position).getGroupName());
			// Shows the member count in parentheses, e.g. a count of 12 is shown as (12).
			holder.groupNumView.setText("(" + getItem(position).getAffiliationsCount() + ")");
			return convertView;
		}

		class ViewHolder {
			TextView	groupNameView;
			TextView	groupNumView;
		}
	}
}
