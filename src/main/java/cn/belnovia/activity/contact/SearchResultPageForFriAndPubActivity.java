/*
 * Searches public accounts by keyword and lists the matches, so the user can follow one or open
 * its detail screen. Text from DynamicDataSearchBar arrives through onKey (Enter) or onSearch.
 * Both paths check the network and reject text that replaceSymbol would change, then call
 * searchPublicNumbers, whose response replaces the adapter's list. Typing or clearing empties the
 * list, and the ListView's empty view shows an input hint before the first search and a no-results
 * message after it. Follows made here, directly or in the detail screen, increase attentionCount,
 * which setAttentionResult returns as the "attention" extra.
 */
package cn.belnovia.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.ApiConstants;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.adapter.publicnum.PublicNumAdapter;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.result.RE_FriendSearch;
import cn.belnovia.model.service.FoundServiceObj;
import cn.belnovia.view.DynamicDataSearchBar;
import cn.belnovia.view.RequestWaittingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 找好友、公众号搜索结果页面
 */

public class SearchResultPageForFriAndPubActivity extends BaseActivity
        implements PublicNumAdapter.OnPublicNumClickListener, DynamicDataSearchBar.OnSearchListener,
        DynamicDataSearchBar.OnCancelListener {
    /** 搜索框 */
    private DynamicDataSearchBar searchBar;
    /** 查询列表视图 */
    private ListView listView;

    /**
     * 搜索结果数据
     */
    private List<UserInfo> userList = new ArrayList<UserInfo>();
    /**
     * Built over userList as its backing list.
     */
    private PublicNumAdapter adapter;
    private Context context;
    private TextView emptyView;
    private int attentionCount = 0;
    /**
     * Decides the empty view's text when createEmptyView runs; the first onSearch sets it to
     * false.
     */
    private boolean showInputHint=true;//是否显示输入提示
    /**
     * Ensures the hint view is swapped for the no-results view at most once.
     */
    private boolean emptyViewAdded=false;
    /**
     * Request code for the detail screen, checked in onActivityResult.
     */
    private static int REQUEST_CODE_DETAIL=3001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Hides the base title bar before the layout is set.
        relativeLayout_top_title.setVisibility(View.GONE);
        setContentView(R.layout.activity_search_resultpage);
        findViews();
        initAdapter();
    }

    @Override
    public void findViews() {
        searchBar = (DynamicDataSearchBar) findViewById(R.id.searchBar);
        // This activity is registered as all three of the search bar's listeners.
        searchBar.setListener(this);
        searchBar.setOnSearchListener(this);
        searchBar.setListenerCancelBtn(this);
        listView = (ListView) findViewById(R.id.listview_result_container);
        // Built while showInputHint is still true, so the first empty view shows the input hint.
        emptyView=createEmptyView(listView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before finishing, so the caller receives the count.
            setAttentionResult();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initAdapter() {
        adapter = new PublicNumAdapter(context, R.layout.item_publicnum_addline, userList);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(UserInfo user) {
        Intent in = new Intent();
        in.setClass(SearchResultPageForFriAndPubActivity.this, OrgInfoActivity.class);
        in.putExtra("orgId", user.getId());
        in.putExtra("name", user.getName());
        startActivityForResult(in, REQUEST_CODE_DETAIL);
    }

    @Override
    public void onAttentionClick(final UserInfo user, final int item) {
        // The progress display is hidden only in onResult; onFail just calls the default handling.
        displayTitleBarProgress();
        BelnoviaManager.getInstance().handleMethod(ApiConstants.Urls.API,
                BelnoviaManager.getInstance().getRequestParams("followOrg",
                app.getToken(), app.getAccount(), user.getId(), "1"),
                FoundServiceObj.class, new BelnoviaCallBack() {
                    public void onResult(FoundServiceObj response) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissTitleBarProgress();

                            }
                        });

                        // Marks the shown user object in place and refreshes, so the row shows as
                        // followed without a new search.
                        user.isFocus = "true";
                        adapter.notifyDataSetChanged();
                        attentionCount++;

                    }

                    @Override
                    public void onFail(int id, String msg) {
                        super.onFail(id, msg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        onResult((FoundServiceObj) response);
                    }
                }, this);
    }

    @Override
    public void onKey(int keyCode, KeyEvent event, String text) {
        // Continues only for non-empty text, and only on an Enter key-down or on a call with
        // keyCode -1 and a null event.
        if (!TextUtils.isEmpty(text)
                && (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN || (keyCode == -1 && event == null))) {
            disInputMethod();
            boolean flag = App.checkNetwork();
            if (flag) {
                // 做连接服务器操作

                if (TextUtils.isEmpty(text.trim())) {
                    App.showToast("内容不能为空");
                } else {
                    // The search runs only if replaceSymbol leaves the trimmed text unchanged. Any
                    // change means the text held a filtered character (symbols or spaces, per the
                    // toast), and a toast is shown instead.
                    String textp = replaceSymbol(text.trim());
                    String text1 = text.trim();
                    if (text1.equals(textp)) {
                        searchPublicNumbers(text.trim());
                    } else {
                        App.showToast("内容不能有符号或空格");
                    }
                }
            } else {
                App.showToast("网络连接错误，请检查网络。");
            }
        }
    }

    @Override
    public void onSearch(String text) {
    	 // Cleared before the view is rebuilt, so that the new empty view gets the no-results
    	 // text.
    	 showInputHint=false;
        if(!emptyViewAdded){
            ((ViewGroup)listView.getParent()).removeView(emptyView);
            // Adds a new TextView next to the list and makes it the list's empty view, replacing
            // the removed hint view.
            createEmptyView(listView);
            emptyViewAdded=true;
        }
        disInputMethod();
        boolean flag = App.checkNetwork();
        if (flag) {
            // 做连接服务器操作

            if (TextUtils.isEmpty(text.trim())) {
                App.showToast("内容不能为空格");
            } else {
                String textp = replaceSymbol(text.trim());
                String text1 = text.trim();
                if (text1.equals(textp)) {
                    searchPublicNumbers(text.trim());
                } else {
                    App.showToast("内容不能有符号或空格");
                }
            }

        } else {
            App.showToast("网络连接错误，请检查网络。");
        }
    }

    @Override
    public void onTextChanged(String text) {
        // Empties the list on every edit, so results never stay next to text that differs from
        // what was searched.
        adapter.clear();

    }

    @Override
    public void onClearText() {
        adapter.clear();

    }

    @Override
    public void onCancelButtonClick() {
        // Sets the result only; it does not finish the screen.
        setAttentionResult();
    }

    public void setAttentionResult() {
        Intent intent = new Intent();
        intent.putExtra("attention", attentionCount);
        this.setResult(Activity.RESULT_OK, intent);

    }

    /**
     * 查询公众号
     * @param searchkey
     */
    protected void searchPublicNumbers(final String searchkey) {
        displayTitleBarProgress();
        // searchMpNo takes the token, account, keyword and "mpService" in that order.
        BelnoviaManager.getInstance().handleMethod(ApiConstants.Urls.API,
                BelnoviaManager.getInstance().getRequestParams("searchMpNo",
                app.getToken(), app.getAccount(), searchkey, "mpService"),
                RE_FriendSearch.class,
                new BelnoviaCallBack() {
                    public void onResult(RE_FriendSearch response) {
                        // A null or empty result shows a toast, but the adapter is still set from
                        // the response. Otherwise the waiting layout is hidden.
                        if (response.getUserList() == null
                                || response.getUserList().size() == 0) {
                            App.showToast("没有符合的结果");
                        } else {
                            waitingLayout.setVisibility(View.GONE);
                        }
                        adapter.setData(response.getUserList());
                        dismissTitleBarProgress();
                    }

                    @Override
                    public void onFail(int id, String msg) {
                        super.onFail(id, msg);
                        // Shows a retry layout that runs the same keyword again.
                        showRetry(getString(R.string.network_error),
                                new RequestWaittingLayout.RetryListener() {

                                    @Override
                                    public void onRetry() {
                                        searchPublicNumbers(searchkey);

                                    }
                                });
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        onResult((RE_FriendSearch) response);
                    }
                });

    }

    /**
     * onActivity返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
        // A true "state" from the detail page counts as one follow; the search is run again with
        // the filtered text now in the search bar. Back from the page gives no data.
        if (requestCode == REQUEST_CODE_DETAIL && data != null && data.getBooleanExtra("state", false)) {
            // Uses the text currently in the search bar, filtered by replaceSymbol, which may
            // differ from the last keyword searched.
            String searchkey = searchBar.getEditText().getText().toString().trim().trim();
            final String textp = replaceSymbol(searchkey);
            searchPublicNumbers(textp);
            attentionCount++;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public TextView createEmptyView(ListView frinedList){
        TextView tipsView = new TextView(context);
        // Fills its parent, but stays gone until the ListView shows it for an empty adapter.
        tipsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        if(showInputHint){
            tipsView.setText("请输入您要查询的公众号");

        }else{
            tipsView.setText("没有查到结果,请重新查询!");

        }
        tipsView.setTextSize(15);
        tipsView.setVisibility(View.GONE);
        tipsView.setGravity(Gravity.CENTER);
        // The view is added to the ListView's parent because setEmptyView only toggles the
        // visibility of a view that is already in the layout.
        ViewGroup parent_frameLayout = (ViewGroup) frinedList.getParent();
        parent_frameLayout.addView(tipsView);
        frinedList.setEmptyView(tipsView);
        return tipsView;
    }


}
