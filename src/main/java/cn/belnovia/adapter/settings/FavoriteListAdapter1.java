package cn.belnovia.adapter.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.settings.MyFavourite;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 我的收藏：来源头像与名字、标题（没有标题时为内容）、时间
 */
public class FavoriteListAdapter1 extends BaseAdapter {

	private Context context;
	private List<MyFavourite> list;

	public FavoriteListAdapter1(Context context, List<MyFavourite> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyFavourite getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyFavourite favourite = list.get(position);
		App.imageLoader.displayImage(ImageUtils.imageUrlToScale(favourite.getHeadImage(), ImageUtils.ScaleType.T60x60),
				holder.avatar, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		holder.name.setText(favourite.getName());
		holder.content.setText(TextUtils.isEmpty(favourite.getTitle()) ? favourite.getContent() : favourite.getTitle());
		holder.time.setText(DateUtils.getFormatDateOnIndex(favourite.getTime()));
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView content;
		TextView time;
	}
}
