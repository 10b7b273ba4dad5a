/*
 * Shows each RobotInfo from a caller-supplied list as one row, with the message text and formatted
 * time filled in and the reply and reply-count views hidden. The list is not copied, so getCount
 * and getView always read whatever the caller's list holds at that moment.
 */
package cn.belnovia.adapter.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.index.RobotInfo;
import cn.belnovia.utils.DateUtils;

import java.util.List;

public class LvReplylistAdapter extends BaseAdapter {

	private Context context;
	private List<RobotInfo> arrMsgs;

	public LvReplylistAdapter(Context context, List<RobotInfo> arrMsgs) {
		this.context = context;
		this.arrMsgs = arrMsgs;
	}

	@Override
	public int getCount() {
		return arrMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return arrMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll = null;
		// A recycled row is reused as is. Only a null convertView inflates a new layout, and that
		// layout is not attached to parent.
		if (convertView == null) {
			ll = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.item_index_replylist, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		TextView tvMsg = (TextView) ll.findViewById(R.id.tv_msg);
		TextView tvReply = (TextView) ll.findViewById(R.id.tv_reply);
		TextView tvReplyNum = (TextView) ll.findViewById(R.id.tv_reply_num);
		TextView tvTime = (TextView) ll.findViewById(R.id.tv_time);

		RobotInfo msg = arrMsgs.get(position);
		tvMsg.setText(msg.getContent());
		// These views are hidden on every bind, so no row, new or recycled, ever shows reply
		// fields.
		tvReply.setVisibility(View.GONE);
		tvReplyNum.setVisibility(View.GONE);
		tvTime.setText(DateUtils.formatDate(msg.getTime()));
		return ll;
	}
}
