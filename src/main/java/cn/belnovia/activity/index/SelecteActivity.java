/*
 * Walks the user through a province, city and district choice from AreaDatabaseHelper on one
 * ListView by swapping three adapters. selectType tracks the level, so back steps up one level
 * instead of leaving, and addressArr collects the chosen names. The screen returns RESULT_OK with
 * the joined address and the id of the last chosen area. It does so after a district is chosen, or
 * after a city that has no districts.
 */
package cn.belnovia.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.index.SelectAdapter;
import cn.belnovia.db.AreaDatabaseHelper;
import cn.belnovia.model.Area;

import java.util.ArrayList;
import java.util.List;

public class SelecteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 0 means the province list is shown, 1 the city list and 2 the district list; doLeftClick and
	 * the back key use it to step back.
	 */
	private int selectType = 0;
	private ListView select_lv;
	private AreaDatabaseHelper dbHelper;
	private List<Area> list_provice;
	private List<Area> list_city;
	private List<Area> list_area;
	private SelectAdapter adapter, adapter_city, adapter_area;
	/**
	 * Province and city names are stored with a trailing "-", so province P, city C and district D
	 * give "P-C-D".
	 */
	private String[] addressArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecte);

		findView();
		bindView();
		initData();
	}

	private void findView() {
		select_lv = (ListView) findViewById(R.id.selec_lv);
	}

	private void bindView() {
		textView_right_title.setVisibility(View.GONE);
		textView_title.setText(getString(R.string.selecte_p));
		select_lv.setOnItemClickListener(this);
	}

	private void initData() {
		addressArr = new String[3];
		list_provice = new ArrayList<Area>();
		list_area = new ArrayList<Area>();
		list_city = new ArrayList<Area>();
		// Each level keeps one adapter over its own list; refilling that list in place and
		// notifying updates the view.
		adapter = new SelectAdapter(this, list_provice, true);
		adapter_city = new SelectAdapter(this, list_city, true);
		adapter_area = new SelectAdapter(this, list_area, false);
		select_lv.setAdapter(adapter);
		dbHelper = new AreaDatabaseHelper(this);
		getData();
	}

	private void getData() {
		list_provice.clear();
		list_provice.addAll(dbHelper.getProvinceByCode("1"));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void doLeftClick() {
		if (selectType == 1) {
			selectType = 0;
			textView_title.setText(getString(R.string.selecte_p));
			select_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else if (selectType == 2) {
			selectType = 1;
			textView_title.setText(getString(R.string.selecte_c));
			select_lv.setAdapter(adapter_city);
			adapter_city.notifyDataSetChanged();
		} else if (selectType == 0) {
			super.doLeftClick();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Handles only the first back event, leaving repeats from a held key to the default; back
		// then behaves like the title bar's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doLeftClick();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter currently attached tells which level was tapped.
		if (parent.getAdapter().equals(adapter)) {
			selectType = 1;
			textView_title.setText(getString(R.string.selecte_c));
			addressArr[0] = list_provice.get(position).getAreaName() + "-";
			list_city.clear();
			list_city.addAll(dbHelper.getCityByCode(list_provice.get(position).getAreaId()));
			select_lv.setAdapter(adapter_city);
			adapter_city.notifyDataSetChanged();
		} else if (parent.getAdapter().equals(adapter_city)) {
			selectType = 2;
			// The district query runs before the city is taken, so a city without districts ends
			// the flow at once.
			List<Area> l = dbHelper.getAreaByCode(list_city.get(position).getAreaId());
			if (l.size() > 0) {
				textView_title.setText(getString(R.string.selecte_d));
				addressArr[1] = list_city.get(position).getAreaName() + "-";
				list_area.clear();
				list_area.addAll(l);
				select_lv.setAdapter(adapter_area);
				adapter_area.notifyDataSetChanged();
			} else {
				// 没有下级区县时直接返回省市
				addressArr[1] = list_city.get(position).getAreaName();
				Intent i = new Intent();
				i.putExtra("address", addressArr[0] + addressArr[1]);
				// The returned id is the city's, since no district was chosen.
				i.putExtra("addressId", list_city.get(position).getAreaId());
				setResult(RESULT_OK, i);
				finish();
			}
		} else if (parent.getAdapter().equals(adapter_area)) {
			addressArr[2] = list_area.get(position).getAreaName();
			Intent i = new Intent();
			i.putExtra("address", addressArr[0] + addressArr[1] + addressArr[2]);
			// Here the returned id is the district's.
			i.putExtra("addressId", list_area.get(position).getAreaId());
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
