/*
 * Shows the replies recorded for one message. init reads the message ID from the launching Intent
 * extra "msgId", and getData asks the server for the "historyReply" list. The success callback
 * passes that list to initUI, which refreshes the list view. The back button closes the screen.
 */
package cn.belnovia.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.settings.ListHistoryReplyAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.settings.HistoryReplyInfo;
import cn.belnovia.task.result.RE_HistoryReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复记录
 */
public class HistoryReply extends BaseActivity implements View.OnClickListener{

	private Button btnBack;
	private ListView lvHistoryReply;
	private ListHistoryReplyAdapter adapter;
	/**
	 * The adapter is built on this same list object, so initUI must change it in place rather than
	 * replace it, or the view would not see the new rows.
	 */
	private List<HistoryReplyInfo> arrHistoryReplyInfos = new ArrayList<HistoryReplyInfo>();
	private String msgId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_history_reply);
		findViews();
		// bindViews must run before init, because init starts the request whose callback uses
		// adapter.
		bindViews();
		init();
	}
	
	@Override
	public void findViews() {
		btnBack = (Button)findViewById(R.id.btn_back);
		lvHistoryReply = (ListView)findViewById(R.id.lv_history_reply);
	}

	@Override
	public void bindViews() {
		btnBack.setOnClickListener(this);
		adapter = new ListHistoryReplyAdapter(this, arrHistoryReplyInfos);
		lvHistoryReply.setAdapter(adapter);
	}

	@Override
	public void init() {
		msgId = this.getIntent().getStringExtra("msgId");
		getData();
	}
	
	/**
	 * 获取回复记录列表
	 */
	private void getData() {
		
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("historyReply",
						app.getToken(), app.getAccount(), msgId),
				RE_HistoryReply.class, new BelnoviaCallBack<RE_HistoryReply>() {

					@Override
					public void onSuccess(RE_HistoryReply result) {
						initUI(result.getHistoryReplyList());
					}
					
				}, this);
	}
	
	/**
	 * 显示回复记录列表
	 */
	protected void initUI(List<HistoryReplyInfo> historyReplyList) {
		// A null list keeps whatever rows are already shown, while a non-null empty list clears
		// them.
		if (historyReplyList != null) {
			arrHistoryReplyInfos.clear();
			arrHistoryReplyInfos.addAll(historyReplyList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
