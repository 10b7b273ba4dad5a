/*
 * Shows the organizations this account follows, either the official kind or the service kind,
 * chosen by the "type" intent extra. onCreate finds the views, reads the extra and fills the list
 * from a per-account cache. It also sends an "orgList" request whose callback replaces the list
 * and rewrites that cache. One adapter backs both the ListView and the dynamic search bar, so
 * filtering and refreshes show in both. onRestart reloads the cache and reapplies the current
 * query, onClear restores the full cached list, and tapping a row opens that organization's
 * message screen.
 */
package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.SearchResultActivity;
import cn.belnovia.adapter.contact.OfficialMissionAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.service.FoundServiceObj;
import cn.belnovia.model.service.OrganizationObj;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.view.DynamicDataSearchBar;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：官方号，企业号，机构号 列表
 */
public class OfficialMissionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DynamicDataSearchBar.SearchListener {
    private ListView listView;              // 官方公众号列表
    private DynamicDataSearchBar searchBar;

    /**
     * Either "officail" or "service", read from the intent in getIntentData; the title, the
     * request's type code and the cache key are all chosen from it.
     */
    private String type;                    // 类型
    private OfficialMissionAdapter adapter;
    /**
     * Set to the cached list in initData; this is the list the adapter is built on.
     */
    private List<OrganizationObj> searchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_mission);

        // The order matters: views must be found before listeners are bound, and getIntentData
        // must run before initData because initData calls equals on type.
        findView();
        bindView();
        getIntentData();
        initData();
        initListeners();
    }

    /**
     * 查找View
     */
    private void findView() {
        listView = (ListView) findViewById(R.id.listview);
        searchBar = (DynamicDataSearchBar) findViewById(R.id.searchBar);
    }

    /**
     * 绑定列表的点击与触屏事件
     */
    private void bindView() {
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(onTouchListener);
    }

    /**
     * 初始化View上的各类数据
     */
    private void initData() {
        // Any other type value leaves the title as the layout set it.
        if (type.equals("officail")) {
            textView_title.setText(getString(R.string.offical));
        } else if (type.equals("service")) {
            textView_title.setText(getString(R.string.fwqy));
        }
        textView_right_title.setBackgroundResource(R.drawable.add);
        textView_right_title.setVisibility(View.VISIBLE);
        searchList = new ArrayList<OrganizationObj>();
        // The callback replaces whatever the adapter holds and rewrites the cache, so the cached
        // list read next is what shows until the server answer is applied.
        getOfficial();
        // The cache key is "gf_officialmission_preference" for officail and
        // "fw_officialmission_preference" for anything else, scoped by account; getOfficial,
        // onRestart and onClear use the same expression, so they all read and write one entry.
        searchList = getCache(this, type.equals("officail") ? "gf_officialmission_preference" : "fw_officialmission_preference", app.getAccount(), OrganizationObj.class);
        adapter = new OfficialMissionAdapter(this, R.layout.row_official_mission, searchList, type);
        // Sharing one adapter lets the search bar filter exactly the rows the list shows.
        searchBar.setAdapter(adapter);
        searchBar.setListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 给View加事件响应
     */
    private void initListeners() {
        textView_right_title.setOnClickListener(this);
    }

    /**
     * 获取Intent数据
     */
    private void getIntentData() {
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's account, orgId, number, name and image are passed on, with type sent as
        // "label".
        OrganizationObj organizationObj = adapter.getItem(position);
        if (organizationObj != null) {
            Intent intent = new Intent();
            intent.setClass(this, OfficialMessageActivity.class);
            intent.putExtra("account", organizationObj.getAccount());
            intent.putExtra("orgId", organizationObj.getOrgId());
            intent.putExtra("id", organizationObj.getBelnoviaNo());
            intent.putExtra("name", organizationObj.getOrgName());
            intent.putExtra("head_image", organizationObj.getHeadImage());
            intent.putExtra("label", type);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; here only the right-title add button is
        // handled, opening the search screen with a title and an empty-result tip.
        super.onClick(v);
        switch (v.getId()) {
            // 触发添加
            case R.id.textView_right_title: {
                Intent intent = new Intent();
                intent.setClass(this, SearchResultActivity.class);
                intent.putExtra("title", getString(R.string.found_gzh));
                intent.putExtra("noDataTip", getString(R.string.search_company_tip));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取订阅号列表或服务列表
     */
    private void getOfficial() {
        // Maps type to the request's type code: "1" for officail, "2" for service, and left empty
        // for any other value.
        String typeValue = "";
        if (type.equals("officail")) {
            typeValue = "1";
        } else if (type.equals("service")) {
            typeValue = "2";
        }
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager.getInstance().getRequestParams("orgList", app.getToken(), app.getAccount(), typeValue), FoundServiceObj.class, new BelnoviaCallBack<FoundServiceObj>() {
            @Override
            public void onSuccess(FoundServiceObj result, String json) {
                // An empty server list shows the no-data panel with a tip that matches the type.
                if (result.getOrgList().isEmpty()) {
                    tv_nodata.setText(getString(type.equals("officail") ? R.string.no_atten_official_tip : R.string.no_atten_service_tip));
                    linearlayout_nodata.setVisibility(View.VISIBLE);
                }
                adapter.replaceAll(result.getOrgList());
                // The list is stored as JSON under the type's cache key, so onRestart and onClear
                // later read the server's answer.
                setCache(OfficialMissionActivity.this, type.equals("officail") ? "gf_officialmission_preference" : "fw_officialmission_preference", app.getAccount(), JSON.toJSONString(result.getOrgList()));
            }
        },this);
    }

    /**
     * 自动隐藏键盘的触屏处理
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the keyboard when a touch starts on the list; returning false passes the event
            // on, so scrolling and item clicks still work.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出动态数据搜索栏
        searchBar.destroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from the cache, not the server, and shows or hides the no-data panel by whether
        // the cache is empty.
        List<OrganizationObj> searchList = getCache(this, type.equals("officail") ? "gf_officialmission_preference" : "fw_officialmission_preference", app.getAccount(), OrganizationObj.class);
        if (searchList.isEmpty()) {
            tv_nodata.setText(getString(type.equals("officail") ? R.string.no_atten_official_tip : R.string.no_atten_service_tip));
            linearlayout_nodata.setVisibility(View.VISIBLE);
        } else {
            linearlayout_nodata.setVisibility(View.GONE);
        }
        // Reapplies the query still in the search bar; if nothing matches, the query is cleared
        // and the full list is shown. Example: with two cached organizations and a query that
        // matches neither, showList is empty, so the bar is reset and both rows return.
        List<OrganizationObj> showList = CommonUtils.performFiltering(searchList, searchBar.getQueryText());
        adapter.replaceAll(showList);
        if (showList.size() == 0) {
            searchBar.setQueryText("");
            adapter.replaceAll(searchList);
        }
    }

    @Override
    public void onClear() {
        // Clearing the query restores the full cached list without a new request.
        List<OrganizationObj> searchList = getCache(this, type.equals("officail") ? "gf_officialmission_preference" : "fw_officialmission_preference", app.getAccount(), OrganizationObj.class);
        adapter.replaceAll(searchList);
    }

    /**
     * Left empty, so text changes, search submits and key presses trigger nothing in this
     * activity.
     */
    @Override
    public void onChanged(String str) {
    }

    @Override
    public void onSearch(String str) {

    }

    @Override
    public void onKey(int keyCode, KeyEvent event, String queryText) {
    }
}
