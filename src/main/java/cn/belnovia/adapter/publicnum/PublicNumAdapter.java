package cn.belnovia.adapter.publicnum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 公众号搜索结果：点行查看公众号，点按钮关注
 */
public class PublicNumAdapter extends BaseAdapter {

	public interface OnPublicNumClickListener {
		void onItemClick(UserInfo user);

		void onAttentionClick(UserInfo user, int item);
	}

	private Context context;
	private int resource;
	private List<UserInfo> list;
	private OnPublicNumClickListener listener;

	public PublicNumAdapter(Context context, int resource, List<UserInfo> list) {
		this.context = context;
		this.resource = resource;
		this.list = list;
	}

	public void setListener(OnPublicNumClickListener listener) {
		this.listener = listener;
	}

	public void setData(List<UserInfo> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(cn.belnovia.R.id.avatar);
			holder.name = (TextView) convertView.findViewById(cn.belnovia.R.id.name);
			holder.signature = (TextView) convertView.findViewById(cn.belnovia.R.id.signature);
			holder.attention = (Button) convertView.findViewById(cn.belnovia.R.id.attention_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInfo user = list.get(position);
		App.getInstance().showDefaultHeadImage(user.getType(),
				ImageUtils.imageUrlToScale(user.getHeadImage(), ImageUtils.ScaleType.T60x60), holder.avatar);
		holder.name.setText(user.getName());
		holder.signature.setText(user.getSignature());
		// 已关注的不再显示关注按钮
		holder.attention.setVisibility("1".equals(user.getIsMyFriend()) ? View.GONE : View.VISIBLE);
		holder.attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onAttentionClick(user, position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(user);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView signature;
		Button attention;
	}
}
