package cn.belnovia.activity.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belnovia.R;

import java.util.List;

/**
 * 举报原因（单选）：选中的一行显示勾
 */
public class ReportsAdapter extends BaseAdapter {

	private Context context;
	private List<ReportSb.ReportItem> list;

	public ReportsAdapter(Context context, List<ReportSb.ReportItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ReportSb.ReportItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
		}
		ReportSb.ReportItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_info)).setText(item.getInfo());
		((ImageView) convertView.findViewById(R.id.iv_check)).setVisibility(item.isStatus() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
