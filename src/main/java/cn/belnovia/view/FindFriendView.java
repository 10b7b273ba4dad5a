package cn.belnovia.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.belnovia.R;

/**
 * The "find friends" page: a search bar (find by account), then rows for the phone book, the
 * code scanner and the people nearby, then invitations through WeChat, QQ and Weibo. Each tap is
 * handed to the OnClickFriendItemListener.
 */
public class FindFriendView extends ScrollView {

	public interface OnClickFriendItemListener {
		void onClickSearchBar(LinearLayout searchBar);

		void onClickPhoneContact();

		void onClickScan();

		void onClickAroundPeople();

		void onClickWechatInvite();

		void onClickQQInvite();

		void onClickWeiboInvite();
	}

	private OnClickFriendItemListener clickFriendItem;
	private LinearLayout content;
	private int padding;

	public FindFriendView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		padding = (int) (14 * getResources().getDisplayMetrics().density);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(0, padding / 2, 0, padding / 2);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		final LinearLayout searchBar = addRow(context.getString(R.string.search_belnovia));
		searchBar.setGravity(Gravity.CENTER);
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFriendItem != null) {
					clickFriendItem.onClickSearchBar(searchBar);
				}
			}
		});
		addGap();
		addRow(context.getString(R.string.title_phone_contact)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFriendItem != null) {
					clickFriendItem.onClickPhoneContact();
				}
			}
		});
		addRow("扫一扫").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFriendItem != null) {
					clickFriendItem.onClickScan();
				}
			}
		});
		addRow(context.getString(R.string.title_people_nearby)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFriendItem != null) {
					clickFriendItem.onClickAroundPeople();
				}
			}
		});
		addGap();
		addRow("微信邀请").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFriendItem != null) {
					clickFriendItem.onClickWechatInvite();
				}
			}
		});
		addRow("QQ邀请").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFriendItem != null) {
					clickFriendItem.onClickQQInvite();
				}
			}
		});
		addRow("微博邀请").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickFriendItem != null) {
					clickFriendItem.onClickWeiboInvite();
				}
			}
		});
	}

	/** A white row with one line of text, one pixel below the row before it. */
	private LinearLayout addRow(String text) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(getResources().getColor(R.color.white));
		row.setPadding(padding, padding, padding, padding);
		row.setClickable(true);
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(getResources().getColor(R.color.txt_black));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 1;
		content.addView(row, params);
		return row;
	}

	private void addGap() {
		content.addView(new View(getContext()), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, padding));
	}

	public void setClickFriendItem(OnClickFriendItemListener clickFriendItem) {
		this.clickFriendItem = clickFriendItem;
	}
}
