/*
 * Binds a list of ItemReply objects to rows of item_msg_reply, filling each row with the reply's
 * head image, name and reply text. The list is held by reference, so getCount and getView see any
 * change the caller makes to it before notifyDataSetChanged.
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
import cn.belnovia.model.index.ItemReply;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.List;

public class LvMsgReplyAdapter extends BaseAdapter {

	private Context context;
	private List<ItemReply> arrReplies;

	public LvMsgReplyAdapter(Context context,List<ItemReply> arrReplies){
		this.context = context;
		this.arrReplies = arrReplies;
	}
	
	@Override
	public int getCount() {
		return arrReplies.size();
	}

	@Override
	public Object getItem(int position) {
		return arrReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout view = null;
		// Reuses convertView when the list offers one and only refills its views; otherwise
		// inflates item_msg_reply without attaching it to a parent.
		if(convertView == null){
			view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_msg_reply, null);
		}else{
			view = (LinearLayout) convertView;
		}
		SmartImageView iv_head 	= (SmartImageView) view.findViewById(R.id.iv_head);
		view.findViewById(R.id.tv_type);
		TextView tv_name 		= (TextView) view.findViewById(R.id.tv_name);
		TextView tv_reply 		= (TextView) view.findViewById(R.id.tv_reply);

		ItemReply itemReply = arrReplies.get(position);
		// bg_head is the placeholder drawable handed to SmartImageView together with the head
		// image URL.
		iv_head.setImageUrl(itemReply.getHeadImage(), R.drawable.bg_head);
		tv_name.setText(itemReply.getName());
		tv_reply.setText(itemReply.getReplyContent());
		
		return view;
	}

}
