package cn.belnovia.adapter.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.model.settings.ScoreInfo;

import java.util.List;

/**
 * 积分明细：原因、时间、积分
 */
public class ScoreListAdapter extends BaseAdapter {

	private Context context;
	private List<ScoreInfo> list;

	public ScoreListAdapter(Context context, List<ScoreInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ScoreInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_score_list, null);
		}
		ScoreInfo score = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_reason)).setText(score.getReason());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(score.getTime());
		((TextView) convertView.findViewById(R.id.tv_score)).setText(score.getScore());
		return convertView;
	}
}
