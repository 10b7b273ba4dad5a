package cn.belnovia.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.CaptureActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.contact.NewGroupActivity_HX;
import cn.belnovia.activity.contact.SearchFriendActivity;
import cn.belnovia.activity.index.DYHActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.adapter.contact.ChatHistoryAdapter;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.index.ChatRowBean;
import cn.belnovia.view.ViewIndexItem;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 首页：聊天记录列表。第一行是供需市场，下面是按最后一条消息时间排列的会话。
 * 也是主界面标题栏右侧“+”按钮的点击监听。
 */
public class ChatHistoryFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private ListView listView;
	private ViewIndexItem marketItem;
	private ChatHistoryAdapter adapter;
	private List<ChatRowBean> chatList = new ArrayList<ChatRowBean>();
	private boolean hidden;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_chat_history, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) rootView.findViewById(R.id.lv_chat_history);
		marketItem = new ViewIndexItem(getActivity());
		marketItem.setImageUrl(R.drawable.icon_market_details);
		marketItem.setName("供需市场");
		marketItem.setTypeVisable(View.GONE);
		listView.addHeaderView(marketItem);
		adapter = new ChatHistoryAdapter(getActivity(), chatList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					startActivity(new Intent(getActivity(), SupNeedMarketActivity.class));
					return;
				}
				openChat(adapter.getItem(position - listView.getHeaderViewsCount()));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < listView.getHeaderViewsCount())
					return false;
				final ChatRowBean row = adapter.getItem(position - listView.getHeaderViewsCount());
				new AlertDialog.Builder(getActivity()).setItems(new String[] { "删除该聊天" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EMChatManager.getInstance().deleteConversation(row.getUsername());
								App.getInstance().removeEMConversationList(row.getUsername());
								refresh();
							}
						}).show();
				return true;
			}
		});
		// MainActivity refreshes this list from now on
		Constant.Main.isDoChatHistoryFragment = true;
		refresh();
	}

	private void openChat(ChatRowBean row) {
		Intent intent;
		if ("DYH".equals(row.getUsername())) {
			intent = new Intent(getActivity(), DYHActivity.class);
		} else if (row.isGroup()) {
			intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("chatType", 2);
			intent.putExtra("groupId", row.getUsername());
			intent.putExtra("groupName", row.getNick());
			intent.putExtra("headImageUrl", App.getUserinfo().getHeadImage());
		} else {
			intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("userId", row.getUsername());
			intent.putExtra("toNickName", row.getNick());
			intent.putExtra("headImageUrl", row.getAvatar());
			intent.putExtra("accounttype", row.getAccounttype());
		}
		startActivity(intent);
	}

	/**
	 * 重新读取会话列表，底部“首页”的红点跟着未读总数走
	 */
	public void refresh() {
		if (adapter == null)
			return;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// MainActivity also refreshes from its group-loading thread
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			return;
		}
		refreshRedUpdate();
		((MainActivity) getActivity()).ivIndex.setNewNum(((MainActivity) getActivity()).getUnreadMsgCountTotal());
		chatList.clear();
		// The conversations are read only once App has loaded them, so the UI thread never waits.
		if (Constant.Main.successReadEMConversationList) {
			Map<String, EMConversation> conversations = App.getInstance().geteEMConversationList();
			for (String username : new ArrayList<String>(conversations.keySet())) {
				EMConversation conversation = conversations.get(username);
				if (conversation == null || conversation.getMsgCount() == 0)
					continue;
				chatList.add(buildRow(username, conversation));
			}
		}
		Collections.sort(chatList, new Comparator<ChatRowBean>() {
			@Override
			public int compare(ChatRowBean lhs, ChatRowBean rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	private ChatRowBean buildRow(String username, EMConversation conversation) {
		EMMessage lastMessage = conversation.getLastMessage();
		ChatRowBean row = new ChatRowBean();
		row.setUsername(username);
		row.setLastMessage(lastMessage);
		row.setUnreadMsgCount(conversation.getUnreadMsgCount());
		EMGroup group = EMGroupManager.getInstance().getGroup(username);
		if (group != null) {
			row.setGroup(true);
			row.setNick(group.getGroupName());
			String at = lastMessage.getStringAttribute("at", "");
			if (lastMessage.direct == EMMessage.Direct.RECEIVE && lastMessage.isUnread()
					&& at.contains(App.getInstance().getAccount())) {
				row.setAtToUsers(at);
				row.setAtFromUser(lastMessage.getStringAttribute("nickName", ""));
			}
		} else if ("DYH".equals(username)) {
			row.setNick("企业动态");
		} else {
			UserInfo user = ContactListManager.getInstance().getUserById(username);
			if (user != null) {
				row.setNick(user.getShowName());
				row.setAvatar(user.getHeadImage());
				row.setAccounttype(user.getAccounttype());
			} else {
				// 陌生人：取对方消息里带的昵称和头像
				EMMessage received = lastMessage;
				for (EMMessage m : conversation.getAllMessages()) {
					if (m.direct == EMMessage.Direct.RECEIVE)
						received = m;
				}
				row.setNick(received.getStringAttribute("nickName", username));
				row.setAvatar(received.getStringAttribute("headImageUrl", ""));
			}
		}
		return row;
	}

	/**
	 * 供需市场有更新时显示红点
	 */
	public void refreshRedUpdate() {
		if (marketItem == null)
			return;
		marketItem.setReply(MarketManager.isNeedShowRedUpdate() ? "有新的回复" : "");
		marketItem.setNum(MarketManager.isNeedShowRedUpdate() ? "1" : "0");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 标题栏“+”：发起群聊、添加朋友、扫一扫
	 */
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(getActivity()).setItems(new String[] { "发起群聊", "添加朋友", "扫一扫" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							startActivity(new Intent(getActivity(), NewGroupActivity_HX.class));
							break;
						case 1:
							startActivity(new Intent(getActivity(), SearchFriendActivity.class));
							break;
						case 2:
							startActivity(new Intent(getActivity(), CaptureActivity.class));
							break;
						}
					}
				}).show();
	}
}
