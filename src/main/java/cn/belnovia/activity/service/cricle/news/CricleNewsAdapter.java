package cn.belnovia.activity.service.cricle.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.service.CricleNewsBean;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;

import java.util.List;

/**
 * 朋友圈消息（赞和评论）。行向左滑出删除按钮；点删除发1005，点行发1006，点“全文”发1008，消息的obj是该条消息。
 */
public class CricleNewsAdapter extends BaseAdapter {

	private Context context;
	private List<CricleNewsBean> list;
	private Handler handler;
	private int rightViewWidth;

	public CricleNewsAdapter(Context context, List<CricleNewsBean> list, Handler handler, int rightViewWidth) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.rightViewWidth = rightViewWidth;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CricleNewsBean getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cricle_news, null);
			holder = new ViewHolder();
			holder.itemLeft = convertView.findViewById(R.id.item_left);
			holder.itemRight = convertView.findViewById(R.id.item_right);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.fullText = (TextView) convertView.findViewById(R.id.tv_full_text);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 左边占满一行，删除按钮排在行外，左滑时露出
		holder.itemLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		holder.itemRight.setLayoutParams(new LinearLayout.LayoutParams(rightViewWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		convertView.scrollTo(0, 0);

		final CricleNewsBean news = list.get(position);
		App.imageLoader.displayImage(ImageUtils.imageUrlToScale(news.getHeadImage(), ImageUtils.ScaleType.T60x60), holder.avatar,
				ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		holder.name.setText(news.getName());
		String comment = TextUtils.isEmpty(news.getCommentString()) ? "赞了你" : news.getCommentString();
		holder.comment.setText(comment);
		holder.comment.setMaxLines(news.isFullText() ? Integer.MAX_VALUE : 2);
		holder.fullText.setVisibility(comment.length() > 60 ? View.VISIBLE : View.GONE);
		holder.fullText.setText(news.isFullText() ? "收起" : "全文");
		holder.time.setText(DateUtils.getFormatDateOnIndex(news.getTime()));
		holder.itemRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(1005, news);
			}
		});
		holder.itemLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(1006, news);
			}
		});
		holder.fullText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				news.setFullText(!news.isFullText());
				send(1008, news);
			}
		});
		return convertView;
	}

	private void send(int what, CricleNewsBean news) {
		Message msg = handler.obtainMessage(what);
		msg.obj = news;
		handler.sendMessage(msg);
	}

	class ViewHolder {
		View itemLeft;
		View itemRight;
		ImageView avatar;
		TextView name;
		TextView comment;
		TextView fullText;
		TextView time;
	}
}
