/*
 * Shows a paged feed of posts under a cover-image header, and lets the user refresh, page,
 * publish, like, comment, delete and change the cover. onCreate wires the views and clears related
 * notifications; setData then loads the cached feed into the adapter, and getFriends fetches page
 * 1. Pull-to-refresh and load-more reset or advance page and curLastId before they call getFriends
 * again. The adapter reports row actions as mHandler messages, which open other screens or patch
 * the static arrFriendCircles list, redraw it and rewrite the disk cache through setContentCache.
 * Child screens return through onActivityResult: codes 1–3 drive the cover pick and the
 * UploadImage upload, and 2001–2003 merge their changes back into the feed.
 */
package cn.belnovia.activity.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.FriendCircleAdapter_new;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.model.UpImageObj;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.CommentItem;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.contact.GoodPoint;
import cn.belnovia.model.result.RE_Comment;
import cn.belnovia.model.result.RE_FriendCircle;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.view.ViewFriendCircleTop;
import cn.belnovia.view.ViewInput;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈
 */
public class FriendCircleActivity extends BaseActivity implements
        AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener
{
    // 刷新是否成功
    private boolean isSuccess = false;
    /**
     * Watchdog thread started by each getFriends call. Each call replaces this reference, and an
     * earlier thread keeps running until its own sleep ends.
     */
    private Thread t = null;
    /**
     * News id of the last loaded post, sent with every homeFriends request. It is empty for a
     * page-1 load, set from the list's last post by loadTask and deleteNews, and cleared by
     * refresh.
     */
    private String curLastId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_circle_activity1);
        // setViews must run first, because it assigns viewInput and the pull view that
        // setListeners and the later steps use.
        setViews();
        // Any exception while clearing notifications or unread counts is swallowed, so the screen
        // still opens.
        try
        {
            cancelNotifaction();
        }
        catch (Exception e)
        {
        }
        setListeners();
        // setLVHead creates the header before setData runs, because setData calls setHeadImage,
        // which writes into that header.
        setLVHead();
        setData();
    }
    private ViewFriendCircleTop friendCircleTop;
    private ListView company_lv;
    private FriendCircleAdapter_new adapter;
    private float touchX;
    /**
     * Last touch Y coordinate. It is public and static so it can be read outside this activity,
     * and dispatchTouchEvent updates it on every event.
     */
    public static float touchY;
    /** 全局list对象 */
    public static List<FriendCircle> arrFriendCircles;
    private AbPullToRefreshView abPullToRefreshView;

    private void setViews()
    {
        textView_right_title.setText("");
        // The right title view becomes a square icon button: its text is cleared, its width and
        // height are both set to the ddiy30 dimension, and the publish icon is set as its
        // background for doRightClick.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView_right_title.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.ddiy30);
        layoutParams.height = (int) getResources().getDimension(R.dimen.ddiy30);
        textView_right_title.setBackgroundResource(R.drawable.icon_fabu);
        textView_title.setText(getString(R.string.title_friend_circle));
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView);
        company_lv = (ListView) findViewById(R.id.company_lv);
        viewInput = (ViewInput) findViewById(R.id.view_input);
        setABListTextSize(abPullToRefreshView);
    }

    private void cancelNotifaction()
    {
        NotificationManager manger = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        // Each stored notification id is cancelled; the size check only skips the loop when
        // nothing is stored.
        if (app.notifactionIds.size() != 0)
        {
            for (Integer notifactionId : app.notifactionIds)
            {
                manger.cancel(notifactionId);
            }
        }
        // The contact with id "PYQ" has its unread count zeroed in memory. The same zero is
        // persisted under the account plus "unread_pyq", so the memory and preference counts
        // agree.
        UserInfo user = ContactListManager.getInstance().getUserById("PYQ");
        user.setUnreadMsgCount(0);

        PreferenceUtils preference = PreferenceUtils.getInstance(this,
                "belnovia", 32768);
        preference.setIntValue(App.getUserinfo().getAccount() + "unread_pyq", 0);
    }

    private void setLVHead()
    {
        friendCircleTop = new ViewFriendCircleTop(this);
        company_lv.addHeaderView(friendCircleTop);
        // The name is set only when the current user has one; otherwise the header is left
        // unchanged.
        if (App.getUserinfo().getName() != null)
            friendCircleTop.setName(App.getUserinfo().getName());
    }

    private void setListeners()
    {
        // The send button routes to this activity's onClick, where the btn_send case reads the
        // post stored on the button.
        viewInput.getBtnSend().setOnClickListener(this);
        viewInput.getEtContent().setOnEditorActionListener(editorListener);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);

        company_lv.setOnScrollListener(getPauseOnScrollListener());
        // A touch on the list first hides an open comment input and its keyboard. While the
        // adapter's static pop_fuzhishoucangzhuanfa is non-null, returning true consumes the touch
        // so the list does not react to it.
        company_lv.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (viewInput.getVisibility() == View.VISIBLE)
                {
                    viewInput.setVisibility(View.GONE);
                    disInputMethod();
                }

                return FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa != null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setData()
    {
        // The cached feed is read from the file fcjson_xml plus the account, under key
        // fcjson_name. That is the same pair setContentCache writes, so posts show before the
        // network answers.
        arrFriendCircles = (List<FriendCircle>) this.getCache(this, "fcjson_xml"
                + app.getUserInfo().getAccount(), "fcjson_name",
                FriendCircle.class);
        // The adapter is built with this list and the handler. Later changes to arrFriendCircles
        // are followed by notifyDataSetChanged.
        adapter = new FriendCircleAdapter_new(this, arrFriendCircles, mHandler);
        company_lv.setAdapter(adapter);

        // The cover URL saved by the last successful load or cover change is shown first, and
        // setHeadImage records it as the baseline for later comparisons.
        PreferenceUtils preUtils = PreferenceUtils.getInstance(this, "coverimage_xml", 0);
        setHeadImage(preUtils.getStringValue("coverimage_name"
                + app.getUserInfo().getAccount()));

        getFriends();

    }

    @Override
    public void doLeftClick()
    {
        // The title-bar back button closes an open comment input first. Only a press with the
        // input already hidden finishes the activity.
        if (viewInput.getVisibility() == View.VISIBLE)
        {
            viewInput.setVisibility(View.GONE);
            disInputMethod();
        }
        else
            FriendCircleActivity.this.finish();
    }

    @Override
    public void doRightClick()
    {
        // Guarded against double taps. The result comes back as request 2002, where the new post
        // is inserted at the top of the feed.
        if (!isFastDoubleClick())
        {
            Intent intent = new Intent(this, FCPublishActivity.class);
            startActivityForResult(intent, 2002);
        }
    }

    /**
     * 页数
     */
    private int page = 1;
    /**
     * 页数大小
     */
    private int pagesize = 10;
    /** 标记是否为下拉刷新 */
    public boolean IsRefresh = false;
    /** 标记是否为上拉加载更多 */
    public boolean IsLoadMore = false;
    /** 记录是否有修改数据 */
    private boolean isModify = false;

    /** 联系人数据数据 */
    private void getFriends()
    {
        // This no-argument form checks the network and then loads with the title-bar progress
        // shown.
        if(!App.checkNetwork()){
            App.showToast("网络连接错误，请检查网络。");
            return;
        }
        getFriends(true);
    }

    private void getFriends(boolean isdialog)
    {
        // isSuccess is cleared so the watchdog below can tell whether either callback has run
        // within ten seconds.
        isSuccess = false;
        // Pull-to-refresh passes false because the pull view shows its own indicator; in that case
        // the title-bar progress is hidden instead.
        if (isdialog)
        {
            displayTitleBarProgress();
        }
        else
        {
            dismissTitleBarProgress();
        }
        // The homeFriends request carries the token, the account, the page number, the page size
        // of 10 and curLastId. Both callbacks close any pull indicator and set isSuccess.
        BelnoviaManager.getInstance().handleMethod(
                Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("homeFriends",
                        app.getToken(), app.getAccount(), page + "", pagesize
                                + "", curLastId),
                RE_FriendCircle.class, new BelnoviaCallBack<RE_FriendCircle>()
                {
                    @Override
                    public void onSuccess(RE_FriendCircle result)
                    {
                        // Only the first successful response passes its cover URL to setHeadImage;
                        // later loads leave the header cover alone.
                        if (isAddHead)
                        {
                            isAddHead = false;
                            setHeadImage(result.getCoverImage());
                        }

                        // A page-1 result replaces the whole list, stores its cover URL and
                        // rewrites the cache with just this page. Fewer than 10 posts means
                        // nothing follows, so, for example, 7 posts turn load-more off at once.
                        if (page == 1)
                        {
                            arrFriendCircles.clear();
                            PreferenceUtils preUtils = PreferenceUtils.getInstance(FriendCircleActivity.this, "coverimage_xml", 0);
                            preUtils.setStringValue("coverimage_name"
                                     + FriendCircleActivity.this.app.getUserInfo().getAccount(), result.getCoverImage());
                            setContentCache(result);
                            if (result.getNewsList().size() < 10)
                            {
                                abPullToRefreshView.setLoadMoreEnable(false);
                            }
                        }
                        
                        // A non-empty page is appended and advances page; for example, 10 posts on
                        // page 1 make the next request ask for page 2. An empty page turns
                        // load-more off.
                        if (result.getNewsList().size() != 0)
                        {
                            arrFriendCircles.addAll(result.getNewsList());
                            page++;
                        }
                        else
                        {
                            abPullToRefreshView.setLoadMoreEnable(false);
                        }
                        // An empty feed gets one placeholder marked setNull(true), so the list
                        // never has zero rows. Publishing a post later removes it.
                        if (arrFriendCircles.size() == 0)
                        {
                            FriendCircle fc = new FriendCircle();
                            fc.setNull(true);
                            arrFriendCircles.add(fc);
                        }
                        adapter.notifyDataSetChanged();
                        // Each pull indicator is closed only if its own flag was set, and the flag
                        // is then reset for the next gesture.
                        if (IsRefresh)
                        {
                            abPullToRefreshView.onHeaderRefreshFinish();
                            IsRefresh = false;
                        }
                        if (IsLoadMore)
                        {
                            abPullToRefreshView.onFooterLoadFinish();
                            IsLoadMore = false;
                        }
                        isSuccess = true;
                        dismissTitleBarProgress();
                    }

                    @Override
                    public void onFail(int errorType, String errorMsg)
                    {
                        // A failure also sets isSuccess, so the watchdog stays quiet. The list and
                        // page are left as they were.
                        super.onFail(errorType, errorMsg);
                        if (IsRefresh)
                        {
                            abPullToRefreshView.onHeaderRefreshFinish();
                            IsRefresh = false;
                        }
                        if (IsLoadMore)
                        {
                            abPullToRefreshView.onFooterLoadFinish();
                            IsLoadMore = false;
                        }
                        isSuccess = true;
                        dismissTitleBarProgress();
                    }
                });

        // Watchdog: after 10 seconds, if the activity is still running and neither a callback nor
        // onPause has set isSuccess, message 1016 is posted to mHandler, which hides the progress
        // and closes any pull indicator.
        t = new Thread()
        {
            public void run()
            {
                try
                {
                    this.sleep(10000);
                    if (!FriendCircleActivity.this.isFinishing())
                    {
                        if (!isSuccess)
                        {
                            Message msg = new Message();
                            msg.what = 1016;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * True until the first successful load hands the server's cover URL to setHeadImage.
     */
    private boolean isAddHead = true;
    /** 标记第一次加载 */
    private boolean fristAdd = true;

    /**
     * Cover URL from the first setHeadImage call. Later URLs are applied only when they differ
     * from it.
     */
    private String frist_imgurl = "";

    /**
     * Example: setData passes cached URL A, which is shown and stored. If the first server load
     * also returns A, the cover is not reloaded, while a different URL B would be shown. The
     * avatar and both click listeners are set on every call.
     */
    private void setHeadImage(String imgurl)
    {
        if (fristAdd)
            frist_imgurl = imgurl;
        if (fristAdd || !imgurl.equals(frist_imgurl))
        {
            friendCircleTop.setCoverImage(imgurl);
        }

        friendCircleTop.setHeadImage(app.getUserInfo().getHeadImage());
        friendCircleTop.getIvCoverImage().setOnClickListener(this);
        friendCircleTop.getIvHead().setOnClickListener(this);
        fristAdd = false;
    }

    private LinearLayout ll_dialog;
    private PopupWindow pop_dialog;

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Taps in quick succession are ignored here, while super.onClick still runs for each tap.
        if (!isFastDoubleClick())
        {
            if (v == friendCircleTop.getIvCoverImage()){
                if (viewInput.getVisibility() == View.VISIBLE){
                    viewInput.setVisibility(View.GONE);
                    disInputMethod();
                }
                // A full-screen popup offers the camera (request 1) or the gallery (request 2).
                // The outer layout and the cancel item only dismiss it, and onKeyDown also closes
                // it on back.
                ll_dialog = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.popwindow_dialog_3, null);
                pop_dialog = new PopupWindow(ll_dialog,
                        (int) App.screenW,(int) App.screenH, true);
                pop_dialog.showAtLocation(v, 0, 0, 0);// 设置layout在PopupWindow中显示的位置
                pop_dialog.setFocusable(false);
                pop_dialog.setOutsideTouchable(true);// 设置允许在外点击消失
                pop_dialog.update();
                pop_dialog.setBackgroundDrawable(new BitmapDrawable());
                RelativeLayout rl_dialog = (RelativeLayout) ll_dialog
                        .findViewById(R.id.rl_dialog);
                TextView tv_zhaoxiang = (TextView) ll_dialog
                        .findViewById(R.id.tv1);
                TextView tv_xiangce = (TextView) ll_dialog
                        .findViewById(R.id.tv2);
                TextView tv_cancel = (TextView) ll_dialog.findViewById(R.id.tv3);
                rl_dialog.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pop_dialog.dismiss();
                    }
                });
                tv_zhaoxiang.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pop_dialog.dismiss();
                        TakePhotoTools.startCameraOrGallery(FriendCircleActivity.this, 1);
                    }
                });

                tv_xiangce.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pop_dialog.dismiss();
                        TakePhotoTools.startCameraOrGallery(FriendCircleActivity.this, 2);
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pop_dialog.dismiss();
                    }
                });
            }
            else if (v == friendCircleTop.getIvHead()){
                if (viewInput.getVisibility() == View.VISIBLE)
                {
                    viewInput.setVisibility(View.GONE);
                    disInputMethod();
                }
                // The user's own avatar opens MyCircle for the current account as request 2001.
                // Its result may carry a new cover path or a reload request.
                final Intent intent = new Intent(this, MyCircle.class);
                intent.putExtra("id", App.getUserinfo().getAccount());
                startActivityForResult(intent, 2001);
            }
            else{
                switch (v.getId()){
                    case R.id.btn_send:
                        {
                            if(!App.checkNetwork()){
                                App.showToast("网络连接错误，请检查网络。");
                                return;
                            }
                            
                            // The target post was stored on the send button by handler message
                            // 1001; without it, nothing is sent.
                            FriendCircle friendCircle = (FriendCircle) v
                                    .getTag(R.id.tag_data);
                            if (friendCircle != null)
                            {
                                EditText et = (EditText) findViewById(R.id.et_content);
                                // Comments longer than 60 characters are refused before any
                                // request is made; exactly 60 characters is allowed.
                                if (et.getText().toString().length() > 60)
                                {
                                    App.showToast(getString(R.string.neirong60zi));
                                    return;
                                }
                                sendComment( friendCircle);
                            }
                        }
                        break;
                    }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            // Requests 1 and 2 hand the camera file or the gallery URI to
            // TakePhotoTools.startPhotoZoom, and request 3 uploads the file at
            // TakePhotoTools.fileName through UploadImage.
            case 1:// 拍照
                File picture = new File(TakePhotoTools.fileName);
                TakePhotoTools.startPhotoZoom(this, Uri.fromFile(picture), 480, 287);
                break;

            case 2:// 相册
                if (data != null)
                {
                    TakePhotoTools.startPhotoZoom(this, data.getData(), 480, 287);
                }
                break;

            case 3:// 裁剪完成
                TakePhotoTools.getPhoto(this, null);
                UploadImage uploadImage = new UploadImage(TakePhotoTools.fileName);
                uploadImage.execute();
                break;
            }

            // On return from MyCircle, a headTopImagePath extra is shown as the cover from the
            // local file. An isShuaXin extra triggers a full reload from page 1 with curLastId
            // cleared.
            if (requestCode == 2001)
            {
                if (data.getStringExtra("headTopImagePath") != null)
                {
                    App.imageLoader.displayImage("file://"
                            + data.getStringExtra("headTopImagePath"),
                            friendCircleTop.getIvCoverImage(),ImageUtils.getDisplayImageOptions(R.drawable.bg_title_pic, 0));
                    
                }
                if (data.getStringExtra("isShuaXin") != null)
                {
                    page = 1;
                    curLastId = "";
                    getFriends();
                }
                adapter.notifyDataSetChanged();
            }

            if (requestCode == 2002)
            {
                // The post just published is built locally from the current user and the returned
                // extras, so it appears without a reload. A missing text or id becomes an empty
                // string, and a missing time becomes the current time.
                UserInfo u = app.getUserInfo();
                FriendCircle fc = new FriendCircle();
                fc.setId(u.getAccount());
                fc.setName(u.getName());
                fc.setHeadImage(u.getHeadImage());
                fc.setType("1");
                fc.setNews(data.getStringExtra("news") != null ? data.getStringExtra("news"):"");
                fc.setNewsId(data.getStringExtra("newsId") != null ? data.getStringExtra("newsId"):"");
                fc.setMsgUrl("");
                fc.setCollected("false");
                fc.setGoodPointed("false");
                fc.setMsgId("");
                fc.setOrgId("");
                fc.setMsgLogoUrl("");
                fc.setShareTips("");
                fc.setTime(data.getStringExtra("time") != null ? data.getStringExtra("time"):DateUtils.FormateDate(getCurrentTime()));
                fc.setNewsImages(new ArrayList<FriendCircleImage>());
                fc.setCommentList(new ArrayList<CommentItem>());
                fc.setGoodPointList(new ArrayList<GoodPoint>());
                if (data.getStringArrayListExtra("newsImages") != null){
                    ArrayList<String> newsImages = data.getStringArrayListExtra("newsImages");
                    List<FriendCircleImage> fcis = new ArrayList<FriendCircleImage>();
                    for (String ns : newsImages){
                        FriendCircleImage fci = new FriendCircleImage();
                        fci.setImageUrl(ns);
                        fcis.add(fci);
                    }
                    fcis.remove(fcis.size() - 1);
                    fc.setNewsImages(fcis);
                }
                // The new post goes to index 0, and then the first placeholder found is removed.
                // The break ends the loop right after that removal.
                arrFriendCircles.add(0, fc);
                for (FriendCircle friendc : arrFriendCircles){
                    if (friendc.isNull())
                    {
                        arrFriendCircles.remove(friendc);
                        break;
                    }
                }
                // The whole current list is cached here, so the next launch also shows the new
                // post.
                RE_FriendCircle re_friendcircle = new RE_FriendCircle();
                re_friendcircle.setNewsList(arrFriendCircles);
                setContentCache(re_friendcircle);
                adapter.notifyDataSetChanged();
            }
            if (requestCode == 2003)
            {
                // After the share or web screens, the current list is re-cached and redrawn; no
                // post is changed here.
                RE_FriendCircle re_friendcircle = new RE_FriendCircle();
                re_friendcircle.setNewsList(arrFriendCircles);
                setContentCache(re_friendcircle);
                adapter.notifyDataSetChanged();
            }
        }
        
        // super is called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上拉加载数据
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView1)
    {
        // Without a network, the footer is closed right away instead of waiting for the watchdog.
        if (!App.checkNetwork())
        {
            App.showToast("网络连接错误，请检查网络。");
            abPullToRefreshView.onFooterLoadFinish();
            return;
        }
        // IsLoadMore tells the getFriends callbacks and message 1016 to close the footer.
        IsLoadMore = true;
        loadTask();
    }

    private void loadTask()
    {
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        // The background step only sleeps 500 ms and returns null. update then loads with
        // curLastId set to the news id of the last post, or to an empty string when the list is
        // empty.
        item.setListener(new AbTaskListListener()
        {
            @Override
            public List<?> getList()
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void update(List<?> results)
            {
                if (arrFriendCircles.size() == 0)
                {
                    curLastId = "";
                }
                else
                {
                    curLastId = arrFriendCircles.get(
                            arrFriendCircles.size() - 1).getNewsId();
                }
                getFriends();
            }
        });
        mAbTask.execute(item);
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onHeaderRefresh(AbPullToRefreshView arg0)
    {
        if (!App.checkNetwork())
        {
            App.showToast("网络连接错误，请检查网络。");
            abPullToRefreshView.onHeaderRefreshFinish();
            return;
        }
        IsRefresh = true;
        // Load-more is turned back on because a fresh page 1 may again have posts after it.
        abPullToRefreshView.setLoadMoreEnable(true);

        refreshTask();
    }

    private void refreshTask()
    {
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListListener()
        {
            @Override
            public List<?> getList()
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void update(List<?> results)
            {
                // Refresh restarts paging: page 1 and an empty curLastId make onSuccess clear and
                // replace the list.
                page = 1;
                curLastId = "";
                getFriends(false);
            }
        });
        mAbTask.execute(item);
    }

    private void changeCoverImage(final String sImagePath, final String sImageUrl)
    {
        // The uploaded image's JSON string is sent as the new cover. Only on success is the local
        // file shown, the same string stored as the saved cover URL, and isModify set for
        // onDestroy.
        BelnoviaManager.getInstance().handleMethod(
                Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("changeCoverImage",
                        app.getToken(), app.getAccount(), sImageUrl),
                CommonResponse.class, new BelnoviaCallBack<CommonResponse>()
                {
                    @Override
                    public void onSuccess(CommonResponse result)
                    {
                        App.imageLoader.displayImage("file://" + sImagePath,
                                friendCircleTop.getIvCoverImage(),ImageUtils.getDisplayImageOptions(R.drawable.bg_title_pic, 0));
                        PreferenceUtils preUtils = PreferenceUtils.getInstance(FriendCircleActivity.this, "coverimage_xml", 0);
                        preUtils.setStringValue("coverimage_name"
                                + FriendCircleActivity.this.app.getUserInfo().getAccount(), sImageUrl);
                        isModify = true;
                        System.gc();
                    }
                }, this);
    }
    /**
     * Receives row actions from the adapter and the watchdog's 1016. Each case reads its post or
     * comment from msg.obj, and case 1004 also uses msg.arg1 as the list position.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            // Deleting needs a network and a post with a non-empty newsId. The return leaves
            // handleMessage without doing anything else.
            case 1005:
                if(!App.checkNetwork()){
                    App.showToast("网络连接错误，请检查网络。");
                    return;
                }
                FriendCircle friendCircle = (FriendCircle) msg.obj;
                if (friendCircle != null)
                {
                    if (!TextUtils.isEmpty(friendCircle.getNewsId()))
                    showDlgToAlertDelete( friendCircle);
                }

                break;

            case 1008:
                adapter.notifyDataSetChanged();
                break;

            case 1009:
                if (viewInput.getVisibility() == View.VISIBLE)
                {
                    viewInput.setVisibility(View.GONE);
                    disInputMethod();
                }
                break;
            // The chosen post is stored as tag_data on the input and on its send button, where
            // onClick later reads it. The input then gets focus and the keyboard opens.
            case 1001:
                FriendCircle friendCircle1 = (FriendCircle) msg.obj;

                if (friendCircle1 != null)
                {
                    viewInput.setTag(R.id.tag_data, friendCircle1);
                    viewInput.getBtnSend().setTag(R.id.tag_data, friendCircle1);
                    viewInput.setVisibility(View.VISIBLE);
                    viewInput.setFocus();
                    viewInput.getEtContent().performClick();
                    showInputMethod();
                }

                break;
            // Opens MyCircle for the poster's id. The display name is added only when the poster's
            // name differs from the current user's, and a null post still opens MyCircle with no
            // id.
            case 1011:
                FriendCircle user1 = (FriendCircle) msg.obj;
                Intent intent = new Intent(FriendCircleActivity.this,
                        MyCircle.class);
                if (user1 != null)
                {
                    intent.putExtra("id", user1.getId());
                    if (!user1.getName().equals(app.getUserInfo().getName()))
                    {
                        intent.putExtra("name", user1.getShowName());
                    }
                }
                startActivityForResult(intent, 2001);
                break;
            // Shared messages go to ShareToFriendsActivity as request 2003. Other posts reopen
            // publishing as request 2002, prefilled with the post text and its image URLs.
            case 1012:
                FriendCircle fc = (FriendCircle) msg.obj;
                if (fc.isMsgShared())
                {
                    Intent trance = new Intent();
                    trance.setClass(FriendCircleActivity.this,
                            ShareToFriendsActivity.class);
                    trance.putExtra("msgId", fc.getMsgId());
                    trance.putExtra("biaoTi", fc.getNews());
                    trance.putExtra("imageUrl", fc.getMsgLogoUrl());
                    trance.putExtra("orgId", fc.getOrgId());
                    trance.putExtra("trans", "trans");
                    startActivityForResult(trance,
                            2003);
                }
                else
                {
                    Intent intent_friend = new Intent(FriendCircleActivity.this,
                            FCPublishActivity.class);
                    intent_friend.putExtra("content", fc.getNews());
                    if (fc.getNewsImages() != null)
                    {
                        ArrayList<String> imagepaths = new ArrayList<String>();
                        for (int i = 0; i < fc.getNewsImages().size(); i++)
                        {
                            imagepaths.add(fc.getNewsImages().get(i)
                                    .getImageUrl());
                            intent_friend.putStringArrayListExtra(
                                    "imagepaths", imagepaths);
                        }
                    }
                    startActivityForResult(intent_friend,
                            2002);
                }
                break;
            case 1013:
                FriendCircle fc1 = (FriendCircle) msg.obj;
                // Opens the message's web page with its title, ids, URL and logo as request 2003,
                // whose result re-caches the list.
                Intent webIntent = new Intent(FriendCircleActivity.this,
                        WebMessageActivity.class);
                webIntent.putExtra("biaoTi", fc1.getNews());
                webIntent.putExtra("msgId", fc1.getMsgId());
                webIntent.putExtra("orgId", fc1.getOrgId());
                webIntent.putExtra("url", fc1.getMsgUrl());
                webIntent.putExtra("imageUrl", fc1.getMsgLogoUrl());
                startActivityForResult(webIntent,
                        2003);
                break;
            case 1014:
                Intent intent_publish = new Intent(FriendCircleActivity.this,
                        FCPublishActivity.class);
                startActivityForResult(intent_publish,
                        2002);
                break;
            case 1015:
                Intent search_friend_intent = new Intent(FriendCircleActivity.this,
                        SearchFriendActivity.class);
                startActivityForResult(search_friend_intent,
                        2002);
                break;
            // Every post with the liked newsId is marked and gets a GoodPoint with the current
            // user's name. The cache is rewritten only when the post's index is below 10, the size
            // of one page; indexOf gives -1 for a post not in the list, which also passes.
            case 1003:// 点赞成功
                FriendCircle fc2 = (FriendCircle) msg.obj;
                for (FriendCircle fcircle : arrFriendCircles)
                {
                    if (fcircle.getNewsId().equals(fc2.getNewsId()))
                    {
                        fcircle.setGoodPointed("true");
                        GoodPoint goodPoint = new GoodPoint();
                        goodPoint.setName(app.getUserInfo().getName());
                        fcircle.getGoodPointList().add(goodPoint);
                    }
                }
                adapter.notifyDataSetChanged();
                if (arrFriendCircles.indexOf(fc2) < 10)
                {
                    RE_FriendCircle re_friendcircle = new RE_FriendCircle();
                    re_friendcircle.setNewsList(arrFriendCircles);
                    setContentCache(re_friendcircle);
                }

                break;
            case 1004:// 删除评论成功
                CommentItem comment = (CommentItem) msg.obj;
                // arg1 is the post's position. The comment is removed from that post, and
                // positions 0 to 9 also rewrite the cache.
                arrFriendCircles.get(msg.arg1).getCommentList()
                        .remove(comment);
                adapter.notifyDataSetChanged();
                if (msg.arg1 < 10)
                {
                    RE_FriendCircle re_friendcircle = new RE_FriendCircle();
                    re_friendcircle.setNewsList(arrFriendCircles);
                    setContentCache(re_friendcircle);
                }
                break;
            case 1016:
                // Watchdog timeout: the title progress and any open pull indicator are closed
                // while the list stays unchanged. A response that arrives later is still applied
                // by its callback.
                dismissTitleBarProgress();
                if (abPullToRefreshView != null)
                {
                    if (IsRefresh)
                    {
                        abPullToRefreshView.onHeaderRefreshFinish();
                        IsRefresh = false;
                    }
                    if (IsLoadMore)
                    {
                        abPullToRefreshView.onFooterLoadFinish();
                        IsLoadMore = false;
                    }
                }

                break;

            default:
                break;
            }
        };
    };

    private ViewInput viewInput;
    private void showDlgToAlertDelete(final FriendCircle friendCircle)
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.is_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        deleteNews( friendCircle);
                    }
                }).show();
    }

    private void deleteNews( final FriendCircle friendCircle)
    {
        // The deleteNews request carries the post's newsId. On success the post is removed
        // locally, and the cache is rewritten only when the post was among the first ten.
        // curLastId is then set from the new last post, and getFriends reloads with the current
        // page.
        BelnoviaManager.getInstance().handleMethod(
                Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("deleteNews",
                        app.getToken(), app.getAccount(), "", "1",
                        friendCircle.getNewsId()), CommonResponse.class,
                new BelnoviaCallBack<CommonResponse>()
                {
                    @Override
                    public void onSuccess(CommonResponse result)
                    {
                        if (arrFriendCircles.indexOf(friendCircle) < 10)
                        {
                            arrFriendCircles.remove(friendCircle);
                            RE_FriendCircle re_friendcircle = new RE_FriendCircle();
                            re_friendcircle.setNewsList(arrFriendCircles);
                            setContentCache(re_friendcircle);
                        }
                        else
                        {
                            arrFriendCircles.remove(friendCircle);
                        }
                        adapter.notifyDataSetChanged();
                        if (arrFriendCircles.size() == 0)
                        {
                            curLastId = "";
                        }
                        else
                        {
                            curLastId = arrFriendCircles.get(
                                    arrFriendCircles.size() - 1).getNewsId();
                        }
                        getFriends();
                    }
                }, this);
    }

    TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event)
        {
            // 拦截“下一项”动作，其余交给系统处理
            return actionId == EditorInfo.IME_ACTION_NEXT;
        }
    };

   

    /**
     * Post that last received a local comment in sendComment. The success callback works on a
     * final copy of it.
     */
    private FriendCircle fcircle;

    private void sendComment( final FriendCircle friendCircle)
    {
        String content = viewInput.getText();
        if (!TextUtils.isEmpty(content))
        {
            // The comment is added locally first, with an empty commentId and the current time, so
            // it shows at once. The server's id is filled in on success.
            final CommentItem commentItem = new CommentItem();
            commentItem.setComment(content);
            commentItem.setCommentId("");
            commentItem.setId(App.getUserinfo().getAccount());
            commentItem.setName(App.getUserinfo().getName());
            commentItem.setTime(getCurrentTime());
            commentItem.setHeadImage(App.getUserinfo().getHeadImage());
            commentItem.setAtTo(viewInput.getName());
            
            // Every post whose newsId matches the target gets the comment appended, and fcircle
            // ends up holding the last match.
            for (FriendCircle fc : arrFriendCircles){
                if (fc.getNewsId().equals(friendCircle.getNewsId())){
                    if(friendCircle.getCommentList() == null){
                        List<CommentItem> arrCommentItems = new ArrayList<CommentItem>();
                        arrCommentItems.add(commentItem);
                        fc.setCommentList(arrCommentItems);
                    }
                    else{
                        fc.getCommentList().add(commentItem);
                    }
                    fcircle = fc;
                }
            }
            // Copied into a final local so the callback keeps the post chosen here even if fcircle
            // is reassigned before the response arrives.
            final FriendCircle sentCircle = fcircle;
            
            viewInput.setVisibility(View.GONE);
            disInputMethod();
            BelnoviaManager.getInstance().handleMethod(
                    Constant.SystemContext.sUrl,
                    BelnoviaManager.getInstance().getRequestParams("comment",
                            app.getToken(), app.getAccount(),
                            friendCircle.getNewsId(), content, "", ""),
                    RE_Comment.class, new BelnoviaCallBack<RE_Comment>()
                    {
                        @Override
                        public void onSuccess(RE_Comment result)
                        { 
                            // The local comment is found again by indexOf and given the server's
                            // commentId. The cache is rewritten when the post sits among the first
                            // ten positions.
                            int comment = sentCircle.getCommentList().indexOf(commentItem);
                            sentCircle.getCommentList().get(comment).setCommentId(result.getCommentId());
                            if (arrFriendCircles.indexOf(friendCircle) < 10){
                                RE_FriendCircle re_friendcircle = new RE_FriendCircle();
                                re_friendcircle.setNewsList(arrFriendCircles);
                                setContentCache(re_friendcircle);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        @Override
                        public void onFail(int errorType, String errorMsg)
                        {
                            // On failure, the local comment is taken back out of the passed post's
                            // list.
                            super.onFail(errorType, errorMsg);
                            friendCircle.getCommentList().remove(
                                    commentItem);
                        }
                    }, this);
        }
        else
        {
            App.showToast(R.string.contentisnull);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes the comment input, then the cover popup. The default handling runs
        // only when neither is open.
        if (keyCode == event.KEYCODE_BACK){
            if (viewInput.getVisibility() == View.VISIBLE){
                viewInput.setVisibility(View.GONE);
                disInputMethod();
                return true;
            }
            else if (pop_dialog != null && pop_dialog.isShowing()){
                pop_dialog.dismiss();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The coordinates of every event are recorded before any popup handling.
        touchX = ev.getX();
        touchY = ev.getY();
        // On touch-down, an open adapter popup is closed and the touch is consumed, so the tap
        // that closes a popup does nothing else. pop_fuzhishoucangzhuanfa is checked before
        // friend_popwindow, and at most one popup closes per touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            try
            {
                if (FriendCircleAdapter_new.fuzhi_popisshow
                        && FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa != null
                        && FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.isShowing())
                {
                    FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.dismiss();
                    FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa = null;
                    FriendCircleAdapter_new.fuzhi_popisshow = false;
                    // The adapter's tv gets the bgap drawable back. View.setBackground needs API
                    // 16, which the NewApi lint suppression covers.
                    FriendCircleAdapter_new.tv.setBackground(getResources().getDrawable(R.drawable.bgap));
                    return true;

                }
                else if (FriendCircleAdapter_new.friend_popisshow
                        && FriendCircleAdapter_new.friend_popwindow != null
                        && FriendCircleAdapter_new.friend_popwindow.isShowing())
                {
                    FriendCircleAdapter_new.friend_popwindow.dismiss();
                    FriendCircleAdapter_new.friend_popwindow = null;
                    FriendCircleAdapter_new.friend_popisshow = false;
                    return true;
                }
            }
            catch (Exception e)
            {
                // Any exception in the popup handling also consumes the touch.
                return true;
            }
           
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 图片压缩上传
     */
    class UploadImage extends AsyncTask<String, String, String>
    {

        private String sImagePath = "";

        public UploadImage(String sImagePath)
        {
            this.sImagePath = sImagePath;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Runs off the main thread and passes the file path, the upload URL and 80 to
            // UploadUtil.sendImage, returning the server's reply text.
            return UploadUtil.sendImage(sImagePath,
                    Constant.SystemContext.sUrl_upload_image, 80);

        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // The reply is parsed as UpImageObj for its success flag, then as an array of
                // UpImageUrlObj. A single object such as {...} is wrapped as [{...}] first, and
                // the list is written back to JSON and passed to changeCoverImage as the cover
                // value.
                UpImageObj upImageObj = JSON.parseObject(result,
                        UpImageObj.class);
                if (upImageObj.isSuccess())
                {
                    List<UpImageUrlObj> list_url = JSON.parseArray((result.startsWith("[") ? result: "[" + result + "]"), UpImageUrlObj.class);
                    String str = JSON.toJSONString(list_url,
                            SerializerFeature.WriteDateUseDateFormat);
                    changeCoverImage(sImagePath, str);
                }
                else
                {
                    App.showToast(R.string.upload_image_fail);

                }

            }
            catch (Exception e)
            {
                // Any exception while parsing the reply or calling changeCoverImage is only
                // printed, and no toast is shown.
                e.printStackTrace();
            }
        }
    };
    

    @Override
    protected void onPause()
    {
        super.onPause();
        // Marks the load as finished, so a watchdog that is still sleeping does not post 1016
        // after the screen is paused.
        isSuccess = true;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Runs only after a cover change in this session. It removes everything under
        // belnovia/images on external storage.
        if (isModify)
        {
            String saveDir = Environment
                    .getExternalStorageDirectory() + "/belnovia/images";
            File file = new File(saveDir);
            delete(file);
            System.gc();
        }

    }

    private void setContentCache(RE_FriendCircle result)
    {
        // Serialises the post list with fastjson into the file fcjson_xml plus the account, under
        // key fcjson_name, the pair setData reads back. Callers pass either one server page or the
        // whole current list.
        this.setCache(FriendCircleActivity.this, "fcjson_xml"
                + FriendCircleActivity.this.app.getUserInfo()
                        .getAccount(), "fcjson_name",
                JSON.toJSONString(result.getNewsList()));
    }

}
