/*
 * Binds a list of CommentItem objects to item_comment rows, one row per entry. Each row is a
 * single TextView: the commenter's name and a colon in a font color, then the comment text.
 * getCount, getItem and getView all read the same caller-owned list.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.contact.CommentItem;

import java.util.List;

/**
 * @ClassName: ListCommentAdapter
 * @Description: 评论适配器
 */
public class ListCommentAdapter extends BaseAdapter {

	private Context context = null;
	private List<CommentItem> arrCommentItems = null;

	public ListCommentAdapter(Context context, List<CommentItem> arrCommentItems,
	                          Handler mHandler) {
		this.context = context;
		this.arrCommentItems = arrCommentItems;
	}

	@Override
	public int getCount() {
		return arrCommentItems.size();
	}

	@Override
	public Object getItem(int position) {
		return arrCommentItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		// A recycled row is reused, so inflation only happens for rows not yet on screen. The cast
		// assumes item_comment's root is a LinearLayout.
		if (convertView == null) {
			layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_comment, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		CommentItem commentItem = arrCommentItems.get(position);
		@SuppressWarnings("deprecation")
		TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
		// Html.fromHtml parses the markup, so only the name part is colored. Any HTML inside the
		// name or the comment is interpreted as well.
		tv_content.setText(Html.fromHtml("<font color = #448aca>" + commentItem.getShowName() + "\r" + ":" + "\r"
				+ "</font>" + commentItem.getComment() + ""));
		return layout;
	}

}
