/*
 * Shows a two-page pager, one page for finding friends and one for finding public accounts, and
 * sends their clicks to other screens, to follow requests and to ShareSDK invite dialogs. onCreate
 * reads the starting page from the "KEY" extra, takes the current GPS position and builds both
 * pages with null data. When the pager asks for data, loadRecommendedPublicNumbers fetches
 * recommendations for that position and fills the public-account page. Follows made here, or in
 * screens started from here, change attentionCount, which goes back as the "attention" extra when
 * the back key or the left title button closes the screen. ShareSDK callbacks reach handleMessage
 * through UIHandler and become toasts.
 */
package cn.belnovia.activity.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.ApiConstants;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.CaptureActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.dialog.ListDialog;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.FindPublicNumBean;
import cn.belnovia.model.market.LatLon;
import cn.belnovia.model.result.RE_PublicNumOfAdvice;
import cn.belnovia.model.service.FoundServiceObj;
import cn.belnovia.service.UpLoadGPS;
import cn.belnovia.view.FindFriendView;
import cn.belnovia.view.PublicNumView;
import cn.belnovia.widget.ViewPagerIndicatorView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 寻找好友及转到搜索好友页
 *
 */
public class SearchFriendAndMpActivity extends BaseActivity implements Handler.Callback,
        FindFriendView.OnClickFriendItemListener, ViewPagerIndicatorView.OnLoadDataListener,
        PlatformActionListener {
    /**
     * Maps page title to page view. A LinkedHashMap keeps insertion order, so the pager shows
     * "找好友" before "找公众号".
     */
    private Map<String, View> pages;
    /** 页面位置索引 */
    private int currentPage = 0;
    private LinearLayout searchLayout;
    /** 公众号列表页面 */
    private PublicNumView mpAdapter;
    /**
     * Counts follows made during this screen's life and is sent back by finishWithResult. The
     * search screen's result overwrites it rather than adding to it.
     */
    private int attentionCount = 0;
    private Context context;
    /**
     * Request code for the account detail screen. onActivityResult tells it apart from 0x001
     * (search results) and 2 (friend search).
     */
    private final static int REQUEST_CODE_DETAIL = 0x003;
    private ViewPagerIndicatorView mIndicatorView;
    /**
     * Both coordinates stay null when no GPS fix exists at creation, and are then passed as null
     * to the recommendation request.
     */
    private String latitude;
    private String longitude;

    @Override
    public void findViews() {
        mIndicatorView = (ViewPagerIndicatorView) findViewById(R.id.viewpager_indicator_view);
        searchLayout = (LinearLayout) findViewById(R.id.linearlayout_searchfriends_main);
        // Registers this activity so that the pager calls onLoadData when it needs the
        // public-account list.
        mIndicatorView.setLoadData(this);

    }

    @Override
    public void initTitle() {
        textView_right_title.setText(R.string.button_add);
    }

    @Override
    public void bindViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is started here and stopped in onDestroy, so share calls are made between the
        // two.
        ShareSDK.initSDK(this);
        context = this;
        // Index of the page shown first. It is 0, the friends page, when the caller gives no
        // "KEY".
        currentPage = getIntent().getIntExtra("KEY", 0);
        setContentView(R.layout.activity_searchfriendandmp);
        findViews();
        initTitle();
        // The position is read only once, so every later reload of recommendations uses the
        // position from creation.
        LatLon latlon = UpLoadGPS.getCurrentGPS();
        if (latlon != null) {
            latitude = latlon.getLat();
            longitude = latlon.getLon();
        }
        // Both pages start with null lists; the data comes later through onLoadData.
        showSearchPages(null, null);
    }

    /***
     * 构建找好友和找公众号两个页面
     * 
     * @param data1
     * @param data2
     */
    public void showSearchPages(List<FindPublicNumBean> data1, List<FindPublicNumBean> data2) {

        // Each call puts the two views under the same keys again, so a second call replaces both
        // pages instead of adding more.
        if (pages == null) {
            pages = new LinkedHashMap<String, View>();
        }
        // 找好友
        View view = createFriendView();
        pages.put("找好友", view);

        // 找公众号
        View mp = createPublicNumView(data1, data2);
        pages.put("找公众号", mp);

        mIndicatorView.setupLayout(pages);
        // The page is selected only after setupLayout has given the indicator its pages.
        mIndicatorView.setCurrentPage(currentPage);

    }

    /***
     * 找好友页面
     * 
     * @return
     */
    public View createFriendView() {
        final FindFriendView inviteFrinedView = new FindFriendView(
                context);
        inviteFrinedView.setClickFriendItem(this);
        return inviteFrinedView;
    }

    /**
     * 找公众号页面
     * @param data1
     * @param data2
     * @return
     */
    public View createPublicNumView(List<FindPublicNumBean> data1,
            List<FindPublicNumBean> data2) {
        // mpAdapter always points at the newest public-account page, and the follow and
        // recommendation callbacks update that view.
        mpAdapter = new PublicNumView(context);
        mpAdapter.setData(data1, data2);
        mpAdapter.setClickSearchFrame(new PublicNumView.OnClickSearchFrameListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClickSearchFrame(LinearLayout searchBar) {
                Intent in = new Intent(context,
                        SearchResultPageForFriAndPubActivity.class);
                // The result comes back under 0x001, and onActivityResult then copies its
                // "attention" count.
                startActivityForResult(in, 0x001);

            }
        });
        mpAdapter.setClickItemOfAttention(new PublicNumView.OnClickItemOfAttentionListener() {

            @Override
            public void onClickAttention(FindPublicNumBean bean,
                    int position) {
                // position is the row index; on a successful response that row is marked as
                // followed.
                followPublicNum(bean, position);

            }

            @Override
            public void onClickItem(FindPublicNumBean bean) {
                Intent in = new Intent();
                in.setClass(context, OrgInfoActivity.class);
                in.putExtra("orgId", bean.id);
                in.putExtra("name", bean.name);
                // On return, a true "state" extra counts as one follow and reloads the
                // recommendations.
                startActivityForResult(in, REQUEST_CODE_DETAIL);
            }
        });
        return mpAdapter;
    }

    @Override
    public void onLoadData() {
        loadRecommendedPublicNumbers();

    }

    @Override
    public void onClickSearchBar(LinearLayout searchBar) {
        // The friend search opens under request code 2, which onActivityResult does not handle.
        startActivityForResult(new Intent(context, SearchBelnoviaActivity.class), 2);
    }

    /**
     * 关注公众号
     * @param bean
     * @param position
     */
    private void followPublicNum(final FindPublicNumBean bean,
            final int position) {
        // followOrg takes the token, account, org id and "1" in that order.
        BelnoviaManager.getInstance().handleMethod(ApiConstants.Urls.API,
                BelnoviaManager.getInstance().getRequestParams("followOrg",
                app.getToken(), app.getAccount(), bean.id, "1"),
                FoundServiceObj.class, new BelnoviaCallBack() {
                    public void onResult(FoundServiceObj response) {
                        // Row state and attentionCount change only when the server answers with
                        // success.
                        mpAdapter.setFollowed(position);
                    	attentionCount++;

                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        onResult((FoundServiceObj) response);
                    }
                }, this);

    }

    /***
     * 加载推荐的公众号
     */
    public void loadRecommendedPublicNumbers() {
        // The progress display is posted to the UI thread. Both callbacks below hide it again the
        // same way.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                displayTitleBarProgress();
            }
        });
        String type = "mpService";
        // Arguments are positional: type, user id, token, then longitude before latitude, unlike
        // followOrg, which sends the token first.
        BelnoviaManager.getInstance().handleMethod(
                ApiConstants.Urls.API,
                BelnoviaManager.getInstance().getRequestParams("recommendMpNo",
                        type, app.getAccount(), app.getToken(),
                        longitude, latitude),
                RE_PublicNumOfAdvice.class, new BelnoviaCallBack() {
                    public void onResult(RE_PublicNumOfAdvice response) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissTitleBarProgress();
                            }
                        });
                        // response.local fills the first section and response.hot the second, in
                        // the same order as setData(data1, data2) in createPublicNumView.
                        mpAdapter.setData(response.local, response.hot);
                        // Tells the pager that loading has finished.
                        mIndicatorView.setIsloadfinish(true);

                    }

                    @Override
                    public void onFail(int id, String msg) {
                        // On failure only the progress display is hidden; the page keeps whatever
                        // data it already had.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissTitleBarProgress();
                            }
                        });

                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        onResult((RE_PublicNumOfAdvice) response);
                    }
                });

    }

    @Override
    public void onClickPhoneContact() {
        startActivity(new Intent(context, PhoneContactActivity.class));

    }

    @Override
    public void onClickScan() {
        startActivity(new Intent(context, CaptureActivity.class));

    }

    @Override
    public void onClickAroundPeople() {
        startActivity(new Intent(context, AroundPeopleActivity.class));

    }

    @Override
    public void onClickWechatInvite() {
        // Builds the shared invite content. The dialog then sends it either to the "Wechat"
        // platform or to the "WechatMoments" platform.
        final Platform.ShareParams shareParams = createShareParams();
        // The labels are a title, a friend target, a moments target and cancel. onFirstItemClick
        // shares to "Wechat", onSecondItemClick shares to "WechatMoments", and the third and
        // fourth handlers do nothing.
        final ListDialog dialog = new ListDialog(this, new String[] {
                getString(R.string.str_thirdshared_title),
                getString(R.string.str_thirdshared_content_weixin_friend),
                getString(R.string.str_thirdshared_content_weixin_circle),
                getString(R.string.cancel),

        }, null);
        dialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
            @Override
            public void onFirstItemClick() {
                dialog.dismiss();
                // The app is checked before each share; if it is not installed, a toast is shown
                // and nothing is sent.
                boolean flag = isPackageInstalled(wechatPackage);
                if (flag) {
                    Platform platform = ShareSDK.getPlatform(context,
                            "Wechat");
                    // This activity receives onComplete, onError or onCancel for this share.
                    platform.setPlatformActionListener(SearchFriendAndMpActivity.this); // 设置分享事件回调

                    platform.share(shareParams);
                } else {
                    App.showToast("请先安装微信客户端");
                }

            }

            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }

            @Override
            public void onFourthItemClick() {
            }

            @Override
            public void onThirdItemClick() {
            }

            @Override
            public void onSecondItemClick() {
                dialog.dismiss();
                boolean flag = isPackageInstalled(wechatPackage);
                if (flag) {
                    Platform platform = ShareSDK.getPlatform(context,
                            "WechatMoments");
                    platform.setPlatformActionListener(SearchFriendAndMpActivity.this); // 设置分享事件回调

                    platform.share(shareParams);
                } else {
                    App.showToast("请先安装微信客户端");
                }

            }
        });
        dialog.show();
    }

    @Override
    public void onClickQQInvite() {
        final Platform.ShareParams shareParams = createShareParams();
        // The "QQ" and "QZone" targets also get a title link, a comment, a site name and a site
        // URL. Both links reuse the invite URL from createShareParams.
        shareParams.setTitleUrl(shareParams.getUrl()); // 标题的超链接
        shareParams.setComment(getString(R.string.my_shared_comment)); // 我对此分享内容的评论
        shareParams.setSite(getString(R.string.invite_join_us));
        shareParams.setSiteUrl(shareParams.getUrl());
        final ListDialog dialog = new ListDialog(this, new String[] {
                getString(R.string.str_thirdshared_title),
                getString(R.string.str_thirdshared_content_qq_friend),
                getString(R.string.str_thirdshared_content_qq_circle),
                getString(R.string.cancel),

        }, null);
        dialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
            @Override
            public void onFirstItemClick() {
                dialog.dismiss();
                // Same install check as the other targets; if it fails, only a toast appears.
                boolean qq = isPackageInstalled(qqPackage);
                if (qq) {
                    Platform platform = ShareSDK.getPlatform(context, "QQ");
                    platform.setPlatformActionListener(SearchFriendAndMpActivity.this); // 设置分享事件回调
                    // 执行图文分享
                    platform.share(shareParams);
                } else
                    App.showToast("请先安装qq客户端");

            }

            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }

            @Override
            public void onFourthItemClick() {
            }

            @Override
            public void onThirdItemClick() {
            }

            @Override
            public void onSecondItemClick() {
                dialog.dismiss();
                boolean qq = isPackageInstalled(qqPackage);
                if (qq) {
                    Platform platform = ShareSDK.getPlatform(context,
                            "QZone");
                    platform.setPlatformActionListener(SearchFriendAndMpActivity.this); // 设置分享事件回调
                    // 执行图文分享
                    platform.share(shareParams);
                } else
                    App.showToast("请先安装qq客户端");
            }
        });
        dialog.show();
    }

    @Override
    public void onClickWeiboInvite() {
        Platform.ShareParams shareParams = createShareParams();
        // Weibo shares directly, with no chooser dialog and no install check.
        Platform platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        platform.SSOSetting(true);
        // 微博分享把链接拼在正文后面
        shareParams.setText(String.valueOf(shareParams.getText()) + " " + shareParams.getUrl());
        platform.setPlatformActionListener(this);
        platform.share(shareParams);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // UIHandler passes the message to handleMessage on the UI thread, where the toast can be
        // shown.
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only codes 1 ("未分享") and 2 ("已分享") show a toast. Any other code, including 0 from
        // onCancel, shows nothing.
        switch (msg.what) {
        case 1:
            Toast.makeText(this, "未分享", Toast.LENGTH_SHORT).show();
            break;
        case 2:
            Toast.makeText(this, "已分享", Toast.LENGTH_SHORT).show();
            break;
        }
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> hashMap) {
        // arg1, arg2 and obj are filled in, but handleMessage reads only what.
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        // Runs after every completed share.
        ShareSDK.removeCookieOnAuthorize(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    /**
     * 判断软件是否安装
     * @param packageName
     * @return
     */
    public boolean isPackageInstalled(String packageName) {
        // Walks every package returned with GET_UNINSTALLED_PACKAGES and returns true if any name
        // equals packageName exactly. A match does not stop the loop, but the result stays true.
        boolean bInstalled = false;
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES);

        for (int i = 0; i < pinfo.size(); i++) {

            if (pinfo.get(i).packageName.equals(packageName)) {

                bInstalled = true;

            }

        }
        return bInstalled;
    }

    /**
     * 微信好友
     */
    public static String wechatPackage = "com.tencent.mm";

    /**
     * 微博
     */
    public static String weiboPackage = "com.sina.weibo";

    /**
     * qq
     */
    public static String qqPackage = "com.tencent.mobileqq";

		private Platform.ShareParams createShareParams() {
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(4);
			shareParams.setTitle(getString(R.string.invite_join_us));
			// invite_content is a format string; the user's mobile number fills its placeholder.
			shareParams.setText(String.format(getString(R.string.invite_content),App.getUserinfo().getMobile()));
			shareParams.setUrl("http://m.invite.example");
			// The user's head image goes with the invite as its picture.
			shareParams.setImageUrl(App.getUserinfo().getHeadImage());
			return shareParams;
		}

    /**
     * Sets RESULT_OK with the follow count before finishing, so the caller gets the count from
     * either close path.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("attention", attentionCount);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the search screen's "attention" count, which counts the follows made there.
        if (requestCode == 0x001) {
            attentionCount = data.getIntExtra("attention", 0);

        } else if (requestCode == REQUEST_CODE_DETAIL) {
            // Returning from the detail screen without data is treated as no follow.
            boolean state = data != null && data.getBooleanExtra("state", false);
            if (state) {
            	// Reloads the recommendations so the newly followed account shows its new state.
            	loadRecommendedPublicNumbers();
                attentionCount++;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes through finishWithResult instead of the default back handling.
			finishWithResult();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void doLeftClick() {
       // The left title button closes with the same result as the back key.
       finishWithResult();
        
    }

}
