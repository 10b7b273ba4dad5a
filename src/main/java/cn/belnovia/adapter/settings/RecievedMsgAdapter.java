package cn.belnovia.adapter.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.settings.MessageItem;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 收到的信息：发送者头像、名字、内容、时间
 */
public class RecievedMsgAdapter extends BaseAdapter {

	private Context context;
	private List<MessageItem> list;

	public RecievedMsgAdapter(Context context, List<MessageItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_received_msg, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.msg = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageItem item = list.get(position);
		App.imageLoader.displayImage(ImageUtils.imageUrlToScale(item.getHeadImage(), ImageUtils.ScaleType.T60x60),
				holder.avatar, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		holder.name.setText(item.getName());
		holder.msg.setText(item.getMsg());
		holder.time.setText(DateUtils.getFormatDateOnIndex(item.getTime()));
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView msg;
		TextView time;
	}
}
