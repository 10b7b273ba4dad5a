/*
 * Shows a list of history replies as rows, each filling a content text and a formatted reply time
 * from one HistoryReplyInfo. The adapter keeps the caller's list itself rather than a copy, so
 * changes made to that list appear once the list view is told to refresh.
 */
package cn.belnovia.adapter.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.settings.HistoryReplyInfo;
import cn.belnovia.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史回复列表适配器
 */
public class ListHistoryReplyAdapter extends BaseAdapter {

	/** 历史回复集合 */
	private List<HistoryReplyInfo> arrHistoryReplyInfos = new ArrayList<HistoryReplyInfo>();

	private Context context;

	/**
	 * The list passed in replaces the initial empty list; a null list makes getCount and getView
	 * throw.
	 */
	public ListHistoryReplyAdapter(Context context, List<HistoryReplyInfo> arrHistoryReplyInfos) {
		this.context = context;
		this.arrHistoryReplyInfos = arrHistoryReplyInfos;
	}

	@Override
	public int getCount() {
		return arrHistoryReplyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return arrHistoryReplyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		// A recycled row is reused as it is, so both text views have to be set again for every
		// position.
		if (null == convertView) {
			layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_history_reply, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		TextView tvContent = (TextView) layout.findViewById(R.id.tv_content);
		TextView tvTime = (TextView) layout.findViewById(R.id.tv_time);
		HistoryReplyInfo historyReplyInfo = arrHistoryReplyInfos.get(position);
		// When the item is null nothing is set, and a reused row keeps the text of the item it
		// showed before.
		if (null != historyReplyInfo) {
			tvContent.setText(historyReplyInfo.getReplyContent());
			tvTime.setText(DateUtils.formatDate1(historyReplyInfo.getReplyTime()));
		}
		return layout;
	}

}
