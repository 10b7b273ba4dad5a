/*
 * Reports a user. The screen shows five fixed reasons, keeps exactly one selected, and sends it
 * with the target id through the "reportSb" server method. onItemClick sets the status flags and
 * stores the chosen text in reportContent, which doRightClick checks before sending. The screen
 * closes after the server confirms.
 */
package cn.belnovia.activity.index;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;

import java.util.ArrayList;

public class ReportSb extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView reportLv;
	private String id;
	/**
	 * Backing list for ReportsAdapter; each item's status flag marks the selected reason.
	 */
	private ArrayList<ReportItem> reportList = new ArrayList<ReportItem>();
	/**
	 * Stays null until a reason is tapped, so sending first shows a prompt instead of calling the
	 * server.
	 */
	private String reportContent;
	private ReportsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_report_sb);
		findViews();
		bindViews();
		init();
	}

	@Override
	public void findViews() {
		reportLv = (ListView) findViewById(R.id.lv_report);
	}

	@Override
	public void bindViews() {
		reportLv.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		id = getIntent().getStringExtra("id");
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView_right_title
				.getLayoutParams();
		// Sizes the send button at 55 x 30 dp scaled by screen density. At density 2.0, for
		// example, that gives 110 x 60 px.
		layoutParams.width = (int) (55 * App.fDensity);
		layoutParams.height = (int) (30 * App.fDensity);
		textView_title.setText(getIntent().getStringExtra("name"));
		textView_right_title.setText(R.string.button_send);
		reportList.add(new ReportItem("色情", false));
		reportList.add(new ReportItem("欺诈", false));
		reportList.add(new ReportItem("骚扰", false));
		reportList.add(new ReportItem("侵权", false));
		reportList.add(new ReportItem("其他", false));
		adapter = new ReportsAdapter(this, reportList);
		reportLv.setAdapter(adapter);
	}

	@Override
	public void doRightClick() {
		if (TextUtils.isEmpty(reportContent)) {
			App.showToast(R.string.report_content);
		} else {
			report(reportContent);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void report(String report) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("reportSb", app.getToken(), app.getAccount(), id,
						report), CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse result) {
						App.showToast("已成功举报");
						finish();
					}
				}, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Visits every row so the tapped one becomes the only selected reason. Tapping position 2
		// sets item 2 to true and items 0, 1, 3 and 4 to false.
		for (int i = 0; i < reportList.size(); i++) {
			if (i == position) {
				reportList.get(i).setStatus(true);
				reportContent = reportList.get(i).getInfo();
			} else {
				reportList.get(i).setStatus(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * One reason row: the text sent to the server and whether it is currently selected.
	 */
	class ReportItem {
		String info;
		boolean status;

		public ReportItem(String info, boolean status) {
			super();
			this.info = info;
			this.status = status;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public boolean isStatus() {
			return status;
		}

		public void setStatus(boolean status) {
			this.status = status;
		}
	}
}
