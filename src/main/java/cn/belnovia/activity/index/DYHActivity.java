/*
 * Lists subscribed official accounts read from OrderCompanyDao. A tap opens an account's messages,
 * and a long press deletes one after a confirmation dialog. The static orgList is the adapter's
 * backing list, so getOCs refills it in place and notifies the adapter rather than replacing it.
 * While the screen is alive, a receiver for the "refreshSubscribeToNo" broadcast reloads the list.
 * The empty-state view linearlayout_nodata is shown when the list ends up empty.
 */
package cn.belnovia.activity.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.contact.OfficialMessageActivity;
import cn.belnovia.activity.SearchResultActivity;
import cn.belnovia.adapter.index.DYHListAdapter;
import cn.belnovia.db.OrderCompanyDao;
import cn.belnovia.model.contact.OrderCompany;

import java.util.ArrayList;
import java.util.List;

public class DYHActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView companies_lv;
	private DYHListAdapter adapter;

	/**
	 * Static, so it outlives this activity and is shared by every instance. It is the same object
	 * the adapter holds, which is why it is only cleared and refilled, never reassigned.
	 */
	public static ArrayList<OrderCompany> orgList = new ArrayList<OrderCompany>();

	private OrderCompanyDao dao;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getOCs();
			if (orgList.size() != 0) {
				linearlayout_nodata.setVisibility(View.GONE);
			} else {
				tv_nodata.setText(getString(R.string.no_order_company_tip));
				linearlayout_nodata.setVisibility(View.VISIBLE);
			}
			// Aborting an ordered broadcast keeps lower-priority receivers of the same action from
			// getting it.
			abortBroadcast();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dyh);

		findView();
		initData();
		initListeners();
	}

	private void initData() {
		textView_title.setText(getString(R.string.dyh));
		textView_right_title.setBackgroundResource(R.drawable.add);
		textView_right_title.setVisibility(View.VISIBLE);
		dao = OrderCompanyDao.getInstance(this);
		getOCs();
		adapter = new DYHListAdapter(this, orgList);
		companies_lv.setAdapter(adapter);
		IntentFilter filter = new IntentFilter("refreshSubscribeToNo");
		// Priority 1000 places this receiver ahead of lower-priority receivers of the same ordered
		// broadcast, so it runs before the abort.
		filter.setPriority(1000);
		registerReceiver(receiver, filter);
	}

	private void initListeners() {
		textView_right_title.setOnClickListener(this);
		companies_lv.setOnItemClickListener(this);
		companies_lv.setOnItemLongClickListener(this);
		registerForContextMenu(companies_lv);
	}

	private void findView() {
		companies_lv = (ListView) findViewById(R.id.companies_lv);
	}

	/**
	 * On the first call from initData the adapter is still null, so notification is skipped and
	 * the adapter is built on the already-filled list. Later calls must notify because the list
	 * changes in place.
	 */
	private void getOCs() {
		orgList.clear();
		List<OrderCompany> tmpList = dao.findOrderCompany();
		if (tmpList.size() != 0) {
			linearlayout_nodata.setVisibility(View.GONE);
			orgList.addAll(tmpList);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else {
			if (adapter != null)
				adapter.notifyDataSetChanged();
			tv_nodata.setText(getString(R.string.no_order_company_tip));
			linearlayout_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		OrderCompanyDao ocDao = OrderCompanyDao.getInstance(DYHActivity.this);
		OrderCompany item = adapter.getItem(position);
		// Loads the stored row by orgId so the unread count can be reset both in the shown item
		// and in the database.
		OrderCompany oc = ocDao.getEntityById("orgId", item.getOrgId());
		if (ocDao != null && item != null && oc != null) {
			item.setNotReadNum(0);
			oc.setNotReadNum(0);
			ocDao.update(oc, "orgId", item.getOrgId());
			((TextView) view.findViewById(R.id.unread_msg_number)).setText(String.valueOf(0));
			((TextView) view.findViewById(R.id.unread_msg_number)).setVisibility(View.INVISIBLE);
			// Passes orgId, name and logo of the stored row to the message screen.
			Intent intent = new Intent();
			intent.setClass(DYHActivity.this, OfficialMessageActivity.class);
			intent.putExtra("orgId", oc.getOrgId());
			intent.putExtra("name", oc.getOrgName());
			intent.putExtra("head_image", oc.getLogo());
			startActivity(intent);
		}
	}

	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the search screen, with its title and empty-result tip, for finding official
		// accounts to add.
		case R.id.textView_right_title:// 导入公众号
			Intent intent = new Intent();
			intent.setClass(this, SearchResultActivity.class);
			intent.putExtra("" + "title", getString(R.string.found_gzh));
			intent.putExtra("noDataTip", getString(R.string.search_company_tip));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws from the current orgList without querying the database again.
		adapter.notifyDataSetChanged();
		if (orgList.isEmpty()) {
			tv_nodata.setText(getString(R.string.no_order_company_tip));
			linearlayout_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData.
		unregisterReceiver(receiver);
		receiver = null;
	}

	/**
	 * index carries the long-pressed position across the confirmation dialog to onActivityResult.
	 */
	private static final int REQUEST_CODE_DELETE_DYH = 99;
	private int index;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		index = position;
		Intent intent = new Intent(this, AlertDialog_HX.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", getString(R.string.qdsccdyhm));
		// Only a RESULT_OK answer from AlertDialog_HX for this request code leads to deletion.
		startActivityForResult(intent, REQUEST_CODE_DELETE_DYH);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_DELETE_DYH:
				delDYH(index);
				if (orgList.size() != 0) {
					linearlayout_nodata.setVisibility(View.GONE);
				} else {
					tv_nodata.setText(getString(R.string.no_order_company_tip));
					linearlayout_nodata.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Deletes the row by orgId from the database, then removes the first list entry with that
	 * orgId. The loop breaks right after remove, so the for-each iterator is not advanced over the
	 * changed list.
	 */
	private void delDYH(int position) {
		OrderCompany item = adapter.getItem(position);
		OrderCompanyDao.getInstance(this).delete("orgId", item.getOrgId());
		for (OrderCompany oc : orgList) {
			if (oc.getOrgId().equals(item.getOrgId())) {
				orgList.remove(oc);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
}
