/*
 * Lists nearby companies or organizations in one of two modes, chosen by whether the launching
 * intent carries a categoryTag. Without a tag, it shows the cached category list for the org type,
 * refreshes it with a "moreCategoryList" request, and tapping a category relaunches this same
 * activity with that category's id and title. With a tag, it shows the cached organizations for
 * that category, pages through "searchNearby" results at the intent's coordinates, and tapping a
 * row opens OrgInfoActivity. Pull-to-refresh and load-more wait one second on a background task,
 * then call the same fetch; the page counter and the two state flags link those listeners to the
 * network callback.
 */
package cn.belnovia.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.service.AroundOrgAdapter;
import cn.belnovia.adapter.service.CategoryMoreAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.service.Category;
import cn.belnovia.model.service.CategoryList;
import cn.belnovia.model.service.FoundServiceObj;
import cn.belnovia.model.service.OrgList;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 周边公司
 */
public class AroundCompany1Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Kept exactly as received from the intent and passed on unchanged; String.valueOf turns a
	 * missing value into the text "null" when relaunching.
	 */
	private String lon, lat;

	private String moreCahceName;
	private String orgType;
	private String categoryTag;// 分类标签
	private String categoryTitle;// 分类标题
	private AbPullToRefreshView abPullToRefreshView;
	private ListView company_lv;
	/**
	 * Set by the pull listeners so the callback knows which spinner to stop; both the success and
	 * failure paths clear them.
	 */
	public boolean IsRefresh = false;
	public boolean IsLoadMore = false;// 刷新和加载更多状态的标志
	/**
	 * One-based page sent with each search. It is reset to 1 on refresh and advanced only after a
	 * non-empty page, so an empty or failed load asks for the same page again.
	 */
	private int page = 1;
	private int pageSize = 10;
	private List<OrgList> userList;
	private AroundOrgAdapter adapter;
	private List<CategoryList> categoryList;
	private CategoryMoreAdapter CMAdapter;
	/**
	 * getData calls equals on this, so the intent must supply "type".
	 */
	private String type; //跳转来源(company, organization, local)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_company);
		findView();
		getData();
		// A null tag means category-picking mode; any tag, even an empty one, means
		// organization-list mode.
		if(categoryTag == null){
			setCategoryTag();
		}else{
			initData();
		}
		company_lv.setOnScrollListener(getPauseOnScrollListener());
		setABListTextSize(abPullToRefreshView);
	}

	private void setCategoryTag() {
		company_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!App.checkNetwork()) {
					App.showToast("网络连接错误，请检查网络。");
				} else {
					Intent intent = new Intent();
					intent.setClass(AroundCompany1Activity.this, AroundCompany1Activity.class);
					intent.putExtra("longitude",
							new StringBuilder(String.valueOf(lon)).toString());
					intent.putExtra("latitude",
							new StringBuilder(String.valueOf(lat)).toString());
					intent.putExtra("orgType",
							orgType);
					intent.putExtra("categoryTag",
							CMAdapter.getItem(position).getId());
					intent.putExtra("categoryTitle",
							CMAdapter.getItem(position).getTitle());
					intent.putExtra("type",
							type);
					startActivity(intent);
				}
			}
		});

		// The cached list is the adapter's backing list; getCategoryList clears and refills this
		// same instance, so reassigning the field would leave CMAdapter showing stale data.
		categoryList = getCache(this, moreCahceName, "key",
				CategoryList.class);
		
		CMAdapter = new CategoryMoreAdapter(this,
				categoryList, orgType);
		company_lv.setAdapter(CMAdapter);
		// Paging applies only to the organization search, so both pull gestures are off while
		// categories are shown.
		abPullToRefreshView.setLoadMoreEnable(false);
		abPullToRefreshView.setPullRefreshEnable(false);
		getCategoryList();
    }

	private void findView() {
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView);
		company_lv = (ListView) findViewById(R.id.company_lv);
		textView_right_title.setVisibility(View.GONE);
		// 刷新监听
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		// 加载监听
		abPullToRefreshView.setOnFooterLoadListener(this);
	}

	private void initData() {
		company_lv.setOnItemClickListener(this);
		
		// Cache key is per category, e.g. tag "7" gives "7_sub_preference"; first-page results
		// overwrite it, so the list appears before the network replies.
		userList = getCache(this, categoryTag + "_sub_preference",
				"key", OrgList.class);
	
		adapter = new AroundOrgAdapter(
				AroundCompany1Activity.this, userList);
		company_lv.setAdapter(adapter);

        getAroundOrg();
	}
	
	private void getData() {
		Intent intent = getIntent();
		lon = intent.getStringExtra("longitude");
		lat = intent.getStringExtra("latitude");
		moreCahceName = intent.getStringExtra("moreCacheName");
		orgType = intent.getStringExtra("orgType");
		categoryTag = intent.getStringExtra("categoryTag");
		categoryTitle = intent.getStringExtra("categoryTitle");
		type = intent.getStringExtra("type");

		if (!TextUtils.isEmpty(categoryTitle)) {
			textView_title.setText(categoryTitle);
		}
		
		/** 公司：2 组织：3 本地：4 */
		if(type.equals("company")){
			orgType = "2";
		}else if(type.equals("organization")){
			orgType = "3";
		}else if(type.equals("local")){
			orgType = "4";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!App.checkNetwork()) {
			App.showToast("网络连接错误，请检查网络。");
		} else {
			Intent intent = new Intent();
			intent.setClass(AroundCompany1Activity.this, OrgInfoActivity.class);
			// The position indexes userList directly because it is the same list the adapter
			// displays.
			intent.putExtra("orgId",
					userList.get(position).getId());
			intent.putExtra("name",
					userList.get(position).getName());
			startActivity(intent);
		}
	}

	// ------------------------获取附近机构---------------------------------------------------

	
	private void getAroundOrg() {

		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"searchNearby", app.getToken(),
						app.getAccount(), lon, lat,"",orgType,categoryTag,String.valueOf(page), String.valueOf(pageSize)),
				FoundServiceObj.class,new BelnoviaCallBack<FoundServiceObj>() {

					@Override
					public void onSuccess(FoundServiceObj result) {
						// The first page replaces the list and the cache. A first page shorter
						// than 10 rows, e.g. 4, turns off both pull gestures because there is
						// nothing more to fetch.
						if (page == 1) {
							userList.clear();
							setCache(AroundCompany1Activity.this, categoryTag + "_sub_preference", "key", JSON.toJSONString(result.getUserList()));
							if(result.getUserList() != null && result.getUserList().size() < 10){
								abPullToRefreshView.setLoadMoreEnable(false);
								abPullToRefreshView.setPullRefreshEnable(false);
							}
						}
						// An empty or missing page leaves page unchanged and stops further
						// load-more attempts.
						if (result.getUserList() != null && result.getUserList().size() != 0) {
						    userList.addAll(result.getUserList());
							adapter.notifyDataSetChanged();
							page++;
						} else {
							abPullToRefreshView.setLoadMoreEnable(false);
						}
						if (IsRefresh) {
							abPullToRefreshView.onHeaderRefreshFinish();
							IsRefresh = false;
						}
						if (IsLoadMore) {
							abPullToRefreshView.onFooterLoadFinish();
							IsLoadMore = false;
						}
					}
					
					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						if (IsRefresh) {
							abPullToRefreshView.onHeaderRefreshFinish();
							IsRefresh = false;
						}
						if (IsLoadMore) {
							abPullToRefreshView.onFooterLoadFinish();
							IsLoadMore = false;
						}
					}
					}, this);

	}

	// ------------------------获取分类列表---------------------------------------------------

	
	private void getCategoryList() {
		
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"moreCategoryList", app.getToken(),
						app.getAccount(), orgType),
						Category.class, new BelnoviaCallBack<Category>() {

							@Override
							public void onSuccess(Category result) {
								// The category list is replaced rather than appended, and the
								// cache is rewritten to match the response.
								categoryList.clear();
								setCache(AroundCompany1Activity.this, moreCahceName,
										"key",
										JSON.toJSONString(result
												.getCategoryList()));
								categoryList.addAll(result
										.getCategoryList());
								CMAdapter.notifyDataSetChanged();
							}
							}, this);
	}

	// 加载监听方法
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// page is not touched here, so the fetch requests the page after the last successful one.
		IsLoadMore = true;
		loadTask();
	}
	// 刷新监听方法
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		IsRefresh = true;
		// Re-enabled because an earlier short or empty page may have switched load-more off.
		abPullToRefreshView.setLoadMoreEnable(true);
		refreshTask();
	}

	private void loadTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public List<?> getList() {
				try {
					// getList only sleeps and returns null; the real work is in update, which
					// starts the fetch after the delay.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			// 更新
			@Override
			public void update(List<?> arg0) {
				getAroundOrg();
			}
		});
		mAbTask.execute(item);
	}

	private void refreshTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public List<?> getList() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			// 更新
			@Override
			public void update(List<?> arg0) {
				// Resetting before the fetch makes onSuccess take the first-page path, which
				// clears the list and rewrites the cache.
				page = 1;
				getAroundOrg();
			}
		});
		mAbTask.execute(item);
	}
}
