/*
 * Implements a two-level picker. It lists provinces from the local city database, then the cities
 * of the chosen province, and returns the picked city's name and coordinates. One ListView
 * switches between two adapters, each backed by one of the provinces and citys lists, which are
 * refilled in place. The click handler tells the levels apart by which adapter is currently set.
 */
package cn.belnovia.activity.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.db.CityDatabaseHelper;
import cn.belnovia.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity {
	private ListView listview;
	/**
	 * Each adapter is built on one of the lists below and reads it on every getCount/getItem call,
	 * so changes to the list appear after notifyDataSetChanged.
	 */
	private SelectAdapter adapter_province, adapter_city;
	private CityDatabaseHelper database;
	private List<City> provinces, citys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		initView();
		initListeners();
		initData();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.list);
		provinces = new ArrayList<City>();
		citys = new ArrayList<City>();
		database = new CityDatabaseHelper(this);
		textView_title.setText(getString(R.string.area));
		relativeLayout_right.setVisibility(View.GONE);
	}

	private void initListeners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The current adapter decides the level. A click in the province list loads that
				// province's cities by long code and swaps in the city adapter. Any other click is
				// a city pick.
				if (parent.getAdapter().equals(adapter_province)) {
					// Cleared first so cities from an earlier province pick don't remain in the
					// list.
					citys.clear();
					citys.addAll(database.getCityByCode(provinces.get(position).getLongCode()));
					listview.setAdapter(adapter_city);
					adapter_city.notifyDataSetChanged();
				} else {
					String cityName = adapter_city.getItem(position).getCityName();
					String lat = adapter_city.getItem(position).getLat();
					String lon = adapter_city.getItem(position).getLon();
					// lat and lon are stored as strings and parsed to double, so a non-numeric
					// value throws NumberFormatException here. The result carries the extras
					// cityName, lat and lon.
					setResult(RESULT_OK,
							new Intent().putExtra("cityName", cityName)
							.putExtra("lat", Double.parseDouble(lat))
							.putExtra("lon", Double.parseDouble(lon)));
					finish();
				}
			}
		});
	}

	private void initData() {
		provinces.clear();
		citys.clear();
		adapter_province = new SelectAdapter(this, provinces, true);
		adapter_city = new SelectAdapter(this, citys, false);
		// Provinces are added after the adapter is built; the notifyDataSetChanged call below
		// makes the list draw them.
		provinces.addAll(database.getProvinceByCode("1"));
		listview.setAdapter(adapter_province);
		adapter_province.notifyDataSetChanged();
	}

	@Override
	public void doLeftClick() {
		super.doLeftClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are dropped and the database helper is closed when the screen is destroyed.
		provinces = null;
		citys = null;
		database.close();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Shared by both levels; isShow is true only for the province adapter.
	 */
	private class SelectAdapter extends BaseAdapter {

		private List<City> list = new ArrayList<City>();
		private Context context;
		private boolean isShow;

		public SelectAdapter(Context context, List<City> list, boolean isShow) {
			this.context = context;
			this.list = list;
			this.isShow = isShow;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public City getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so no row carries state from earlier positions.
			// The icon keeps the layout's default visibility and is made visible only when isShow
			// is true.
			View view = LayoutInflater.from(context).inflate(R.layout.item_select,	null);
			TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
			ImageView icon_tv = (ImageView) view.findViewById(R.id.icon_tv);
			if(isShow){
				icon_tv.setVisibility(View.VISIBLE);
			}
			content_tv.setText(list.get(position).getCityName());
			return view;
		}

	}

}
