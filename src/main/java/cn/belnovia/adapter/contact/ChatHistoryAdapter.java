package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.belnovia.R;
import cn.belnovia.model.index.ChatRowBean;
import cn.belnovia.view.ViewIndexItem;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天记录列表（会话列表）
 */
public class ChatHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<ChatRowBean> list;

	public ChatHistoryAdapter(Context context, List<ChatRowBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatRowBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewIndexItem item;
		if (convertView == null) {
			item = new ViewIndexItem(context);
		} else {
			item = (ViewIndexItem) convertView;
		}
		ChatRowBean row = list.get(position);
		if ("DYH".equals(row.getUsername())) {
			item.setImageUrl(R.drawable.qiye_default);
		} else if (row.isGroup()) {
			item.setImageUrl(R.drawable.icon_people2);
		} else {
			item.setImageUrl(row.getAvatar());
		}
		item.setName(row.getNick());
		item.setTypeVisable(View.GONE);
		EMMessage lastMessage = row.getLastMessage();
		if (row.getAtToUsers() != null) {
			// 群里有人@我
			item.setReply("[有人@我]" + row.getAtFromUser() + ":" + getMessageDigest(lastMessage, context));
		} else {
			item.setReply(lastMessage == null ? "" : getMessageDigest(lastMessage, context));
		}
		item.setTime(lastMessage == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastMessage.getMsgTime())));
		item.setNum(row.getUnreadMsgCount() + "");
		return item;
	}

	/**
	 * 消息的摘要：文字消息为其内容，图片、语音为类型说明
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return context.getString(R.string.tp);
		case VOICE:
			return "[语音]";
		default:
			return "";
		}
	}
}
