/*
 * Lets the user pick a category from a two-level list and returns its id and title to the caller.
 * Categories come from a per-account cache stored under "market_type". If that cache is empty,
 * they are fetched with "getCategoryTag", cached, and the first top-level entry is selected.
 * Tapping a top-level entry rebuilds the right-hand list from its children. Tapping a child, or
 * the "all" label, finishes with RESULT_OK.
 */
package cn.belnovia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.adapter.common.MultiListviewAdapter;
import cn.belnovia.adapter.common.MultiListviewSubAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.market.Category;
import cn.belnovia.model.market.RECategory;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MultiListviewActivity extends BaseActivity {

	/**
	 * Public so the calling activity can read the returned title and id from the result intent
	 * with these keys.
	 */
	public static final String SELECT_TYPETITLE = "select_type_title";// 返回选择货类Title的key
	public static final String SELECT_TYPEID = "select_type_id";// 返回选择货类Id的key
	private ListView listView;
	private ListView subListView;
	private TextView allType;
	private MultiListviewAdapter myAdapter;
	private MultiListviewSubAdapter subAdapter;
	private List<Category> categories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multilistview);
		init();
		// init must run first because it fills categories. The adapter shares that same list
		// object, so items added later by the network callback appear once selectDefult
		// invalidates it.
		myAdapter = new MultiListviewAdapter(getApplicationContext(), categories);
		listView.setAdapter(myAdapter);
		// Selects the first cached category now; when the list had to be fetched, the callback
		// calls this again after filling it.
		selectDefult();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, View arg1, final int position, long arg3) {
				myAdapter.setSelectedPosition(position);
				myAdapter.notifyDataSetInvalidated();
				// The position only indexes categories when the list is non-empty.
				if (categories != null && categories.size() > 0) {
				    final List<Category> subCategories = categories.get(position).getChildCategory();
				    subAdapter = new MultiListviewSubAdapter(getApplicationContext(),
				        subCategories,position);
				    subListView.setAdapter(subAdapter);
					subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> arg0, View arg1, final int position, long arg3) {
							// This position shadows the outer one and indexes the selected
							// parent's children.
							selectType(subCategories.get(position).getId(), subCategories.get(position).getTitle());
						}
					});
				}
			}
		});
	}

	/**
	 * 选择货类结果
	 * 
	 * @param typeId
	 *            选择货类的Id
	 * @param typeValue
	 *            选择货类的标题
	 */

	private void selectType(String typeId, String typeValue) {
		Intent intent = new Intent();
		intent.putExtra(SELECT_TYPETITLE, typeValue);
		intent.putExtra(SELECT_TYPEID, typeId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void init() {
		listView = (ListView) findViewById(R.id.listView);
		subListView = (ListView) findViewById(R.id.subListView);
		allType = (TextView) findViewById(R.id.allType);
		
        textView_left_title.setText(getString(R.string.cancel));
        textView_title.setText(getString(R.string.title_select_type));
		
		allType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty id together with the "all types" title tells the caller that no
				// category was chosen.
				selectType("", getString(R.string.all_type));

			}
		});
		categories =getCache(this, "market_type", app.getAccount(), Category.class);
		// An empty cache triggers a fetch.
		if (categories.size() == 0) {
			BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
					BelnoviaManager.getInstance().getRequestParams("getCategoryTag", app.getToken(), "supplyDemand"),
					RECategory.class, new BelnoviaCallBack<RECategory>() {
						@Override
						public void onSuccess(final RECategory result, String json) {
							// Adding into the existing list, rather than replacing it, keeps
							// myAdapter pointing at the data it displays.
							categories.addAll(result.getCategories());
							setCache(MultiListviewActivity.this,"market_type",app.getAccount(), JSON.toJSONString(result.getCategories()));
							selectDefult();
						}
					}, this);
		}
	}
	
	private void selectDefult(){
		// Does nothing while the adapter is not yet built, which is the case during init because
		// onCreate creates the adapter afterwards.
		if(myAdapter!=null){
			myAdapter.setSelectedPosition(0);
		    myAdapter.notifyDataSetInvalidated();
		    if (categories != null && categories.size() > 0) {
		        // Position 0 is the default selection, so the right-hand list starts with the
		        // first category's children.
		        final List<Category> subCategories = categories.get(0).getChildCategory();
		        subAdapter = new MultiListviewSubAdapter(getApplicationContext(),
		            subCategories,0);
		        subListView.setAdapter(subAdapter);
		        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(final AdapterView<?> arg0, View arg1, final int position, long arg3) {
		                selectType(subCategories.get(position).getId(), subCategories.get(position).getTitle());
		            }
		        });
		    }
		}

	}
}
