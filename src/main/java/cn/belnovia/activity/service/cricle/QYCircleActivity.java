/*
 * Runs the social feed screen. It shows the posts cached for the signed-in account, then fetches
 * pages from the server with the "homeFriends" call, paging by pageNumber and by lastNewsId, the
 * id of the last shown entry. Pull-down resets both values and pull-up keeps them; each waits 500
 * ms in an AbTask before requesting. Row actions arrive as Handler messages, and screens opened
 * from here report back through onActivityResult, keyed by the request code passed when they were
 * started. The static friendCircles list is the one data store: the adapter draws it, every action
 * edits it in place, and many edits write it back to the per-account cache.
 */
package cn.belnovia.activity.service.cricle;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.ApiConstants;
import cn.belnovia.R;
import cn.belnovia.adapter.contact.FriendCircleAdapter_new;
import cn.belnovia.db.CricleNewsDao;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.contact.MyCircle;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.contact.SearchFriendAndMpActivity;
import cn.belnovia.activity.contact.ShareToFriendsActivity;
import cn.belnovia.activity.contact.WebMessageActivity;
import cn.belnovia.activity.service.cricle.news.CricleNewsMsgListActivity;
import cn.belnovia.dialog.ActionSheetDialog;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.model.UpImageObj;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.CommentItem;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.contact.GoodPoint;
import cn.belnovia.model.result.RE_Comment;
import cn.belnovia.model.result.RE_FriendCircle;
import cn.belnovia.model.service.CricleNewsBean;
import cn.belnovia.receiver.NewMsgBroadcastReceiver;
import cn.belnovia.utils.ClickUtils;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.FileUploader;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.Logger;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.view.ViewFriendCircleTop;
import cn.belnovia.view.ViewInput;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed screen. It shows the cached list first, then the network result. It reloads from the first
 * page when a circle-news event arrives, and updates the unread-news badge whenever a
 * "refreshCricleNews" broadcast comes in. onHeaderRefresh runs the header refresh and onFooterLoad
 * runs the footer load.
 */
public class QYCircleActivity extends BaseActivity implements NewMsgBroadcastReceiver.ReceiverCallback, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private AbPullToRefreshView pullToRefreshView;
    /**
     * These flags are set only when the user starts a pull. The success callback, the failure
     * callback or the 1016 timeout message, whichever runs first, ends the spinner and clears the
     * flag, so later arrivals skip it.
     */
    private boolean isHeaderRefreshing = false;
    private boolean isFooterLoading = false;

    private ListView listView;
    private TextView newMsgText;

    private ViewFriendCircleTop topView;
    private ViewInput inputView;
    private PopupWindow popupWindow;

    /**
     * This is the list object handed to the adapter in loadCachedData. It is cleared, appended,
     * inserted into and trimmed in place by the load, like, comment, delete and publish paths, and
     * each of them must notify the adapter afterwards. It is public static, so it outlives a
     * single screen instance.
     */
    public static List<FriendCircle> friendCircles;
    private FriendCircleAdapter_new adapter;

    /**
     * Both receivers are registered together in registerRefreshReceiver and unregistered together
     * in onDestroy, under a single null check on refreshReceiver.
     */
    private CircleRefreshReceiver refreshReceiver;
    private NewMsgBroadcastReceiver newsReceiver;
    /**
     * 未读朋友圈新消息列表
     */
    private List<CricleNewsBean> unreadNews;

    /**
     * loadCircles starts a new timeout thread on each call. Every such thread reads the one shared
     * isRequestDone flag, which loadCircles resets to false and which success, failure and onPause
     * set to true.
     */
    private Thread timeoutThread;
    /**
     * Only the first successful feed response applies its cover image; this flag turns false
     * there, and later pages or refreshes leave the cover alone.
     */
    private boolean isCoverPending = true;
    private boolean isRequestDone = false;

    /**
     * coverImageUrl keeps the URL given on the first setCoverImage call, which comes from
     * preferences in initTopView. coverChanged turns true after a cover upload succeeds and makes
     * onDestroy delete the local image folder.
     */
    private boolean isFirstCover = true;
    private boolean coverChanged = false;
    private String coverImageUrl = "";
    // 最后一条记录的id
    private String lastNewsId = "";
    // 当前页，初始值为1
    private int pageNumber = 1;
    /**
     * Sent as the page size. The load-more checks in loadCircles and the cache checks compare
     * against the literal 10, so the two must change together.
     */
    private int pageSize = 10;

    /**
     * dispatchTouchEvent overwrites these with the coordinates of every touch event on this
     * screen.
     */
    public static float touchX;
    public static float touchY;
    /**
     * Set during submitComment to the last list entry whose newsId matches the post being
     * commented on.
     */
    private  FriendCircle commentingCircle;

    /**选择的当前的朋友圈*/
    private FriendCircle selectedCircle = null;
    
    /**
     * Consumes IME_ACTION_NEXT so that key does nothing in the comment box; every other action
     * returns false and gets default handling.
     */
    TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                return true;
            }
            return false;
        }
    };

    /**
     * This Handler is created while the activity is constructed on the main thread, so every case
     * runs on the UI thread. The adapter is given this handler in loadCachedData, and the timeout
     * thread posts 1016 to it. Most cases store msg.obj in selectedCircle, which later result
     * handlers such as 2005 read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求超时，结束加载状态
                case 1016:
                    // Nothing here cancels the request itself. This case only stops the loading
                    // indicators of pulls that are still flagged.
                    dismissTitleBarProgress();
                    if (pullToRefreshView != null) {
                        if (isHeaderRefreshing) {
                            pullToRefreshView.onHeaderRefreshFinish();
                            isHeaderRefreshing = false;
                        }
                        if (isFooterLoading) {
                            pullToRefreshView.onFooterLoadFinish();
                            isFooterLoading = false;
                        }
                    }
                    break;
                // 回复
                case 1001 :
                    selectedCircle = (FriendCircle)msg.obj;
                    if (selectedCircle != null) {
                        // The post is stored as a tag on the input view and on its send button.
                        // The btn_send branch of onClick reads it back to know which post the
                        // comment belongs to.
                        inputView.setTag(R.id.tag_data, selectedCircle);
                        inputView.getBtnSend().setTag(R.id.tag_data, selectedCircle);
                        inputView.setVisibility(View.VISIBLE);
                        inputView.setFocus();
                        // Clicking the text field before showInputMethod moves the focus there, so
                        // the keyboard opens on the comment box.
                        inputView.getEtContent().performClick();
                        showInputMethod();
                    }
                    break;
                case 1008 :
                    // Only redraws the rows; the list is not touched here.
                    adapter.notifyDataSetChanged();
                    break;
                //删除评论
                case 1004 :
                    // arg1 is the row's index in friendCircles. The whole list is cached again
                    // only when that index is below 10. For example, index 3 removes the comment
                    // and saves; index 12 removes it and redraws, but the stored cache keeps the
                    // earlier copy.
                    CommentItem item = (CommentItem)msg.obj;
                    friendCircles.get(msg.arg1).getCommentList().remove(item);
                    adapter.notifyDataSetChanged();
                    if(msg.arg1 < 10){
                        RE_FriendCircle reFriendCircles = new RE_FriendCircle();
                        reFriendCircles.setNewsList(friendCircles);
                        saveCircleCache(reFriendCircles);
                    }
                    break;
                //删除
                case 1005:
                    // The network is checked before asking for confirmation. The dialog answers
                    // through request code 2005, whose handler deletes selectedCircle, so
                    // selectedCircle must stay set until then.
                    if (!App.checkNetwork()) {
                        App.showToast("网络连接错误，请检查网络。");
                        break;
                    }
                    selectedCircle = (FriendCircle)msg.obj;
                    if (selectedCircle != null && !TextUtils.isEmpty(selectedCircle.getNewsId())) {
                        confirmDeleteCircle();
                    }
                    break;
                // 点赞
                case 1003 :
                    selectedCircle = (FriendCircle)msg.obj;
                    // A like is applied only to the local list: every entry with the same newsId
                    // is marked liked and gets the current user appended to its like list. No
                    // server call is made here.
                    for (FriendCircle  circle:friendCircles) {
                        if (circle.getNewsId().equals(selectedCircle.getNewsId())) {
                            circle.setGoodPointed("true");
                            GoodPoint point = new GoodPoint();
                            point.setName(app.getUserInfo().getName());
                            point.setId(app.getUserInfo().getAccount());
                            circle.getGoodPointList().add(point);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // indexOf compares with equals. If selectedCircle is not in the list it
                    // returns -1, which is also below 10, so the cache is saved in that case too.
                    if(friendCircles.indexOf(selectedCircle) < 10){
                        RE_FriendCircle reFriendCircles = new RE_FriendCircle();
                        reFriendCircles.setNewsList(friendCircles);
                        saveCircleCache(reFriendCircles);
                    }
                    break;
                //分享
                case 1012 :
                    selectedCircle = (FriendCircle)msg.obj;
                    // Posts marked as shared messages open ShareToFriendsActivity with code 2003,
                    // which only saves the cache again on return. Other posts open the publish
                    // screen with their text and image URLs under code 2002, whose result inserts
                    // a new post at the top.
                    if(selectedCircle.isMsgShared()){
                        Intent shareIntent = new Intent();
                        shareIntent.setClass(QYCircleActivity.this, ShareToFriendsActivity.class);
                        shareIntent.putExtra("msgId", selectedCircle.getMsgId());
                        shareIntent.putExtra("biaoTi", selectedCircle.getNews());
                        shareIntent.putExtra("imageUrl", selectedCircle.getMsgLogoUrl());
                        shareIntent.putExtra("orgId", selectedCircle.getOrgId());
                        shareIntent.putExtra("trans","trans");
                        startActivityForResult(shareIntent,2003);
                    }else{
                        Intent intent = new Intent(QYCircleActivity.this, FCPublishActivity.class);
                        intent.putExtra("content", selectedCircle.getNews());
                        if (selectedCircle.getNewsImages() != null) {
                            ArrayList<String> images = new ArrayList<String>();
                            for (int i = 0; i < selectedCircle.getNewsImages().size(); i++) {
                                images.add(selectedCircle.getNewsImages().get(i).getImageUrl());
                                intent.putStringArrayListExtra("imagepaths", images);
                            }
                        }
                        startActivityForResult(intent, 2002);
                    }

                    break;
                // 查看消息详情
                case 1013 :
                    selectedCircle = (FriendCircle)msg.obj;
                    // Opens the message detail page with its title, ids and URLs. It returns
                    // through 2003, which saves the list to the cache again.
                    Intent intent1 = new Intent(QYCircleActivity.this,WebMessageActivity.class);
                    intent1.putExtra("title", selectedCircle.getNews());
                    intent1.putExtra("msgID", selectedCircle.getMsgId());
                    intent1.putExtra("orgID", selectedCircle.getOrgId());
                    intent1.putExtra("contentURL", selectedCircle.getMsgUrl());
                    intent1.putExtra("imageURL", selectedCircle.getMsgLogoUrl());
                    startActivityForResult(intent1, 2003);
                    break;

                case 1009 : // 隐藏评论输入框
                    // Closes the comment box and the keyboard only if the box is showing.
                    if (inputView.getVisibility() == View.VISIBLE) {
                        inputView.setVisibility(View.GONE);
                        disInputMethod();
                    }
                    break;

                // 查看评论者的朋友圈
                case 1002 : {
                    // Cases 1002, 1010 and 1011 each open MyCircle with the person's id. The
                    // display name is added only when that person's name differs from the current
                    // user's, so opening your own circle sends no name. All three return through
                    // code 2001.
                    CommentItem commentUser = (CommentItem)msg.obj;
                    Intent commentIntent = new Intent(QYCircleActivity.this, MyCircle.class);
                    if (commentUser != null) {
                        Logger.debug("QYCricleActivity", "==getName===" + commentUser.getName() + "==getShowName="
                                + commentUser.getShowName() + "==getId==" + commentUser.getId());
                        commentIntent.putExtra("id", commentUser.getId());
                        if (!commentUser.getName().equals(app.getUserInfo().getName())) {
                            commentIntent.putExtra("name", commentUser.getShowName());
                        }
                    }
                    startActivityForResult(commentIntent, 2001);
                    break;
                }
                // 查看点赞者的朋友圈
                case 1010 : {
                    GoodPoint pointUser = (GoodPoint)msg.obj;
                    Intent pointIntent = new Intent(QYCircleActivity.this, MyCircle.class);
                    if (pointUser != null) {
                        Logger.debug("QYCricleActivity", "=POINTCIRCLE=getName===" + pointUser.getName()
                                + "=POINTCIRCLE=getShowName=" + pointUser.getShowName() + "=POINTCIRCLE=getId=="
                                + pointUser.getId());
                        pointIntent.putExtra("id", pointUser.getId());
                        if (!pointUser.getName().equals(app.getUserInfo().getName())) {
                            pointIntent.putExtra("name", pointUser.getShowName());
                        }
                    }
                    startActivityForResult(pointIntent, 2001);
                    break;
                }
                // 查看发布者的朋友圈
                case 1011 : {
                    selectedCircle = (FriendCircle)msg.obj;
                    Intent circleIntent = new Intent(QYCircleActivity.this, MyCircle.class);
                    if (selectedCircle != null) {
                        Logger.debug("QYCricleActivity", "==getName===" + selectedCircle.getName() + "==getShowName="
                                + selectedCircle.getShowName() + "==getId==" + selectedCircle.getId());
                        Logger.debug("QYCricleActivity",
                                "==getUserInfo().getName()===" + app.getUserInfo().getName());
                        circleIntent.putExtra("id", selectedCircle.getId());
                        if (!selectedCircle.getName().equals(app.getUserInfo().getName())) {
                            circleIntent.putExtra("name", selectedCircle.getShowName());
                        }
                    }
                    startActivityForResult(circleIntent, 2001);
                    break;
                }
                // 发布朋友圈
                case 1014 : {
                    // Same publish path as the title-bar button; the result comes back as 2002.
                    Intent publishIntent = new Intent(QYCircleActivity.this, FCPublishActivity.class);
                    startActivityForResult(publishIntent, 2002);
                    break;
                }
                // 搜索好友
                case 1015 : {
                    Intent searchIntent = new Intent(QYCircleActivity.this, SearchFriendAndMpActivity.class);
                    // KEY is set to 0 and no result is expected, so nothing in onActivityResult
                    // reacts to this screen.
                    searchIntent.putExtra("KEY", 0);
                    startActivity(searchIntent);
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    public void doRightClick() {
        super.doRightClick();
        if (!isFastDoubleClick()) {
            Intent intent = new Intent(this, FCPublishActivity.class);
            startActivityForResult(intent, 2002);
        }
    }

    /**
     * 清除之前新消息通知
     */
    private void clearUnreadNotifications() {
        // Cancels every notification id the app recorded, sets the unread count of the contact
        // entry "PYQ" to zero, and writes zero to the preference key built from account plus
        // "unread_pyq". onCreate calls this inside a try/catch that swallows errors, so if one
        // step throws, the steps after it are skipped.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (app.notifactionIds.size() != 0) {
            for (Integer notificationId : app.notifactionIds) {
                nm.cancel(notificationId);
            }
        }
        // 清除好友列表中朋友圈的未读数
        ContactListManager.getInstance().getUserById("PYQ").setUnreadMsgCount(0);
        // 未读数置零
        PreferenceUtils.getPreferences(QYCircleActivity.this, "belnovia", Context.MODE_APPEND)
                .putInt(App.getUserinfo().getAccount() + "unread_pyq", 0);
    }

    @Override
    public void onCricleNews(CricleNewsBean bean) {
        // A circle-news event reloads from page 1 after the 500 ms delay, without the title-bar
        // progress.
        Logger.debug("QYCricleActivity", "service shux");
        resetAndRefresh();
    }

    @Override
    public void onNewMessage() {
    }

    @Override
    public void onNewPhoneContact() {
    }

    /**
     * 收到广播后刷新朋友圈新消息数目
     */
    private class CircleRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("QYCricleActivity", "CricleNewBroadcastReceiver==onReceive");
            refreshUnreadCount();
        }
    }

    /**
     * The adapter is bound to the very list object that later request callbacks clear and fill. So
     * the cache read and the adapter must be set up before requestCircles runs. The badge is
     * counted first so it shows before any network traffic.
     */
    private void loadCachedData() {
        refreshUnreadCount();

        String xmlFile = "fcjson_xml" + app.getUserInfo().getAccount();
        friendCircles = getCache(QYCircleActivity.this, xmlFile, "fcjson_name", FriendCircle.class);
        Logger.debug("QYCricleActivity", friendCircles.toString());
        adapter = new FriendCircleAdapter_new(this, friendCircles, handler);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        requestCircles();
    }

    /**
     * 刷新朋友圈未读消息 全局
     */
    private void refreshUnreadCount() {
        // 从本地数据库获得未读数
        unreadNews = CricleNewsDao.getInstance(App.getInstance().getApplicationContext()).queryByUnRead("true");
        // Counts the rows queryByUnRead("true") returns and stores the count under account plus
        // "unread_pyq". The list itself is kept in unreadNews for the badge click. For example, 3
        // unread rows show the badge with that count in the cricle_new_num string, and 0 hides it.
        int unreadCount = unreadNews.size();
        PreferenceUtils.getPreferences(QYCircleActivity.this, "belnovia", Context.MODE_APPEND)
                .putInt(App.getUserinfo().getAccount() + "unread_pyq", unreadCount);

        if (unreadCount == 0){
            newMsgText.setVisibility(View.GONE);
        }
        else{
            newMsgText.setVisibility(View.VISIBLE);
            newMsgText.setText(getString(R.string.cricle_new_num,unreadCount));
        }
    }

    /**
     * Shared entry for loads that show the title-bar progress. Without a network it only shows a
     * toast, so pageNumber and lastNewsId stay as they were.
     */
    private void requestCircles() {
        if (!App.checkNetwork()) {
            App.showToast("网络连接错误，请检查网络");
            return;
        }
        loadCircles(true);
    }

    // 延时后从本地最后一条记录之后加载
    private void reloadFromCursor() {
        // getList just sleeps 500 ms; update then takes the newsId of the last entry as the cursor
        // and keeps pageNumber. For example, after a first page of 10 entries, pageNumber is 2 and
        // lastNewsId is the tenth entry's id, so the request asks for what follows it.
        AbTask mAbTask = new AbTask();
        AbTaskItem mAbTaskItem = new AbTaskItem();
        mAbTaskItem.setListener(new AbTaskListListener() {
            @Override
            public List<?> getList() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void update(List<?> paramlist) {
                //每次执行更新，将lastNewsId设置为本地最后一条数据的id
                if (friendCircles.size() == 0) {
                    lastNewsId = "";
                } else {
                    lastNewsId = friendCircles.get(friendCircles.size() - 1).getNewsId();
                }
                refreshUnreadCount();
                requestCircles();
            }
        });
        mAbTask.execute(mAbTaskItem);
    }

    private void resetAndRefresh() {
        // Same 500 ms delay, then pageNumber 1 with an empty cursor. The pageNumber == 1 branch in
        // loadCircles then replaces the whole list and the cache with the fresh page.
        final AbTask mAbTask = new AbTask();
        // 获取实例
        AbTaskItem mAbTaskItem = new AbTaskItem();
        mAbTaskItem.setListener(new AbTaskListListener() {
            @Override
            public List<?> getList() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void update(List<?> paramlist) {
                pageNumber = 1;
                lastNewsId = "";
                refreshUnreadCount();
                loadCircles(false);
            }
        });
        mAbTask.execute(mAbTaskItem);
    }

    /**
     * 确认删除朋友圈
     */
    private void confirmDeleteCircle() {
        // Asks through the AlertDialog_HX screen instead of a dialog. An OK result comes back as
        // 2005, which deletes selectedCircle.
        Intent intent = new Intent(QYCircleActivity.this, AlertDialog_HX.class);
        intent.putExtra("cancel", true);
        intent.putExtra("titleIsCancel", true);
        intent.putExtra("msg", getString(R.string.is_delete));
        startActivityForResult(intent, 2005);
    }

    /** 删除朋友圈 */
    private void deleteCircle(final FriendCircle friendCircle) {
        // Sends "deleteNews" with the post's newsId. On success the entry is removed locally and
        // the cache is saved again only if it sat within the first 10 rows. The cursor then moves
        // to the new last entry, and requestCircles fetches the next page with the current
        // pageNumber.
        BelnoviaManager.getInstance().handleMethod(ApiConstants.ApiUrls.API_URL,
                BelnoviaManager.getInstance().getRequestParams("deleteNews", app.getToken(), app.getAccount(), "", "1", friendCircle.getNewsId()),
                CommonResponse.class, new BelnoviaCallBack() {
                    public void onSuccess(CommonResponse response) {
                        if(friendCircles.indexOf(friendCircle) < 10){
                            friendCircles.remove(friendCircle);
                            RE_FriendCircle reFriendCircles = new RE_FriendCircle();
                            reFriendCircles.setNewsList(friendCircles);
                            saveCircleCache(reFriendCircles);
                        }else{
                            friendCircles.remove(friendCircle);
                        }
                        adapter.notifyDataSetChanged();
                        // 获得最后一条记录的id
                        if (friendCircles.size() == 0) {
                            lastNewsId = "";
                        } else {
                            lastNewsId = friendCircles.get(friendCircles.size() - 1).getNewsId();
                        }
                        requestCircles();
                    }
                    @Override
                    public void onSuccess(BaseResponse response) {
                        onSuccess((CommonResponse)response);
                    };
                }, this);
    }

    /** 提交评论 */
    private void submitComment(final FriendCircle friendCircle) {
        // Rejects empty text with a toast before anything changes. After adding the comment
        // locally, the box is hidden and the keyboard closed before the "comment" request is sent
        // with the post's newsId and the text.
        final String content = inputView.getText() ;
        if (TextUtils.isEmpty(content)) {
            App.showToast(R.string.contentisnull);
            return;
        }
        //评论
        final CommentItem commentItem = new CommentItem();
        commentItem.setComment(content);
        commentItem.setCommentId("");
        commentItem.setId(App.getUserinfo().getAccount());
        commentItem.setName(App.getUserinfo().getName());
        commentItem.setTime(getCurrentTime());
        commentItem.setHeadImage(App.getUserinfo().getHeadImage());
        // The reply target is taken from the input view, so a reply keeps whatever name the view
        // holds when sending.
        commentItem.setAtTo(inputView.getName());
        // The comment is added locally before the server answers, with an empty id.
        // commentingCircle ends up as the last entry whose newsId matches, and the success
        // callback reads the value held for this request.
        for (FriendCircle circle : friendCircles) {
            if (circle.getNewsId().equals(friendCircle.getNewsId())) {
                if(friendCircle.getCommentList() == null){
                    List<CommentItem> list =new ArrayList<CommentItem>();
                    list.add(commentItem);
                    circle.setCommentList(list);
                }else{
                circle.getCommentList().add(commentItem);
                }
                commentingCircle = circle;
            }
        }

        inputView.setVisibility(View.GONE);
        disInputMethod();
        // Captured as a final local so the callback reads this request's entry, even if another
        // comment changes commentingCircle before the answer arrives.
        final FriendCircle targetCircle = commentingCircle;

        BelnoviaManager.getInstance().handleMethod(
                ApiConstants.ApiUrls.API_URL,
                BelnoviaManager.getInstance().getRequestParams(
                        "comment", app.getToken(), app.getAccount(), friendCircle.getNewsId(), content, "", ""),
                RE_Comment.class, new BelnoviaCallBack() {
                    public void onSuccess(RE_Comment re_Comment) {
                        // The server id is written into the optimistic item, found by equals in
                        // the list of the entry held for this request.
                        int index = targetCircle.getCommentList().indexOf(commentItem);
                        // 用服务器返回的id更新本条评论
                        targetCircle.getCommentList().get(index).setCommentId(re_Comment.getCommentId());
                        // Same first-10-rows rule for saving the cache as the like and delete
                        // paths.
                        if(friendCircles.indexOf(friendCircle) < 10){
                            RE_FriendCircle reFriendCircles = new RE_FriendCircle();
                            reFriendCircles.setNewsList(friendCircles);
                            saveCircleCache(reFriendCircles);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        super.onFail(errorCode, errorMsg);
                        // On failure the optimistic item is removed from the argument's comment
                        // list. No adapter notification follows here.
                        friendCircle.getCommentList().remove(commentItem);
                    }
                    @Override
                    public void onSuccess(BaseResponse response) {
                        onSuccess((RE_Comment)response);
                    };
                }, this);
    }

    /**
     * 网络加载
     * @param showLoading true: 显示加载动画 false: 不显示
     */
    private void loadCircles(final boolean showLoading) {
        // 请求数据开始
        isRequestDone = false;
        if(showLoading){
            displayTitleBarProgress();
        }else{
            dismissTitleBarProgress();
        }

        BelnoviaManager
                .getInstance()
                .handleMethod(
                        ApiConstants.ApiUrls.API_URL,
                        BelnoviaManager.getInstance().getRequestParams(
                                "homeFriends", app.getToken(), app.getAccount(), pageNumber + "",
                                pageSize + "", lastNewsId),
                        RE_FriendCircle.class, new BelnoviaCallBack() {

                            public void onSuccess(RE_FriendCircle result) {
                                // Only the first response of this screen's lifetime passes its
                                // cover to setCoverImage.
                                if (isCoverPending) {
                                    isCoverPending = false;
                                    setCoverImage(result.getCoverImage());
                                }
                                // A page-1 answer replaces the list, stores the cover URL under
                                // coverimage_name plus account, and caches only this page's
                                // entries. If the page has fewer than 10 entries, load-more is
                                // turned off. For example, 7 entries turn it off, while exactly 10
                                // leave it on for the next pull.
                                if (pageNumber == 1) {
                                    friendCircles.clear();
                                    PreferenceUtils.getPreferences(QYCircleActivity.this, "coverimage_xml", 0)
                                            .putString("coverimage_name" + app.getUserInfo().getAccount(), result.getCoverImage());
                                    saveCircleCache(result);
                                    if (result.getNewsList().size() < 10) {
                                        pullToRefreshView.setLoadMoreEnable(false);
                                    }
                                }
                                // An empty page turns load-more off. Any other page is appended
                                // and pageNumber moves on: a full first page leaves pageNumber at
                                // 2 for the next footer load.
                                if (result.getNewsList().size() == 0) {
                                    pullToRefreshView.setLoadMoreEnable(false);
                                } else {
                                    friendCircles.addAll(result.getNewsList());
                                    pageNumber++;
                                    Logger.info("QYCricleActivity", "===page::" + pageNumber);
                                    Logger.debug("QYCricleActivity", "===2==" + friendCircles.toString());
                                }
                                // An empty result gets one entry with isNull true so the adapter
                                // has a row to draw. The 2002 result handler removes this
                                // placeholder when a post is added.
                                if (friendCircles.size() == 0) {
                                    FriendCircle noneNews = new FriendCircle();
                                    noneNews.setNull(true);
                                    friendCircles.add(noneNews);
                                }

                                adapter.notifyDataSetChanged();
                                if (isHeaderRefreshing) {
                                    pullToRefreshView.onHeaderRefreshFinish();
                                    isHeaderRefreshing = false;
                                }
                                if (isFooterLoading) {
                                    pullToRefreshView.onFooterLoadFinish();
                                    isFooterLoading = false;
                                }
                                // Marks the request finished before dismissing, so a timeout
                                // thread that wakes later sends nothing.
                                isRequestDone = true;
                                dismissTitleBarProgress();
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                super.onFail(errorCode, errorMsg);
                                if (isHeaderRefreshing) {
                                    pullToRefreshView.onHeaderRefreshFinish();
                                    isHeaderRefreshing = false;
                                }
                                if (isFooterLoading) {
                                    pullToRefreshView.onFooterLoadFinish();
                                    isFooterLoading = false;
                                }
                                isRequestDone = true;
                                dismissTitleBarProgress();
                            }
                            @Override
                            public void onSuccess(BaseResponse response) {
                                onSuccess((RE_FriendCircle)response);
                            }
                        });
        // Sleeps 10 s off the main thread, then posts 1016 only if the screen is not finishing and
        // isRequestDone is still false. The message goes through the handler so that view changes
        // happen on the UI thread.
        timeoutThread = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(10000);
                    if (!QYCircleActivity.this.isFinishing() && !isRequestDone) {
                        Message msg = new Message();
                        msg.what = 1016;
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timeoutThread.start();
    }

    /**
     * 设置封面
     * @param url 封面URL
     */
    private void setCoverImage(String url) {
        // 是否初始化
        if (isFirstCover) {
            // The first call records and shows its url. Later calls redraw only when the url
            // differs from that first one. For example, preference gives A (shown, kept as A),
            // then a response gives B (shown), while a response of A is not redrawn because
            // coverImageUrl stays A.
            coverImageUrl = url;
        }
        if (isFirstCover || !url.equals(coverImageUrl)) {
            topView.setCoverImage(url);
        }
        // The cover's click listener is attached on every call; onClick compares against
        // getIvCoverImage to open the photo sheet.
        topView.getIvCoverImage().setOnClickListener(this);
        isFirstCover = false;
    }

    protected void saveCircleCache(RE_FriendCircle result) {
        // Serializes the given news list with fastjson into the per-account file "fcjson_xml" plus
        // account, under "fcjson_name". loadCachedData reads this back as FriendCircle objects.
        String xmlFile = "fcjson_xml" + app.getUserInfo().getAccount();
        setCache(QYCircleActivity.this, xmlFile, "fcjson_name", JSON.toJSONString(
                result.getNewsList()));
    }

    /**
     * 注册广播
     */
    private void registerRefreshReceiver() {
        // The second receiver listens on the chat library's command-message action.
        Logger.debug("QYCricleActivity","==iniReceiver ~ isStart");
        refreshReceiver = new CircleRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refreshCricleNews");
        registerReceiver(refreshReceiver, intentFilter);
        // Circle news (likes and comments) come as chat-service command messages; this screen is
        // the receiver's callback.
        newsReceiver = new NewMsgBroadcastReceiver(this);
        newsReceiver.setCallback(this);
        registerReceiver(newsReceiver, new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qy_cricle);
        // Views are built first because registering receivers, clearing notifications and loading
        // the cache all reach newMsgText, inputView or the list. Listeners are bound before the
        // cache load so the first network result finds them in place.
        initViews();
        // 注册刷新广播
        registerRefreshReceiver();
        try {
            clearUnreadNotifications();
        } catch (Exception e) {
        }
        bindListeners();
        //加载缓存好的朋友圈
        loadCachedData();
    }

    private void initViews() {
        // Both header views are added here, before loadCachedData sets the adapter. The cover
        // header goes in first, so it sits above the unread-news header.
        initTitleBar();
        pullToRefreshView = (AbPullToRefreshView) findViewById(R.id.cricle_abPullToRefreshView);
        setABListTextSize(pullToRefreshView);
        listView = (ListView) findViewById(R.id.cricle_company_lv);
        initTopView();
        addNewMsgHeader();
        inputView = (ViewInput)findViewById(R.id.cricle_view_input);
    }

    private void addNewMsgHeader() {
        // Inflated with no parent and added as a list header, so the badge scrolls with the feed.
        View view = LayoutInflater.from(this).inflate(R.layout.item_cricle_new_msg_num, null);
        newMsgText = (TextView)view.findViewById(R.id.tv_cricle_new_msg);
        listView.addHeaderView(view);
    }

    private void initTitleBar() {
        // textView_right_title becomes a ddiy30-square publish icon; its click reaches
        // doRightClick.
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) textView_right_title.getLayoutParams();
        rParams.width = (int) getResources().getDimension(R.dimen.ddiy30);
        rParams.height = (int) getResources().getDimension(R.dimen.ddiy30);
        textView_right_title.setBackgroundResource(R.drawable.icon_fabu);
        textView_title.setText(getString(R.string.title_friend_circle));
    }

    /** 初始化顶部 */
    private void initTopView() {
        // Shows the stored cover URL right away from preferences, before any network answer; the
        // first feed response may replace it.
        topView = new ViewFriendCircleTop(this);
        listView.addHeaderView(topView);

        if (App.getUserinfo().getName()!=null){
            topView.setName(App.getUserinfo().getName());
        }
        setCoverImage(PreferenceUtils.getPreferences(QYCircleActivity.this, "coverimage_xml", 0)
                .getString("coverimage_name" + app.getUserInfo().getAccount()));

        topView.setHeadImage(app.getUserInfo().getHeadImage());
        topView.getIvHead().setOnClickListener(this);
    }

    private void bindListeners() {
        newMsgText.setOnClickListener(this);
        inputView.getBtnSend().setOnClickListener(this);
        inputView.getEtContent().setOnEditorActionListener(editorListener);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterLoadListener(this);
        listView.setOnScrollListener(getPauseOnScrollListener());
        // Touching the list closes the comment box. While the adapter's static popup exists, the
        // touch is consumed so the list does not scroll under it.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputView.getVisibility() == View.VISIBLE) {
                    inputView.setVisibility(View.GONE);
                    disInputMethod();
                }
                if (FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa != null) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both receivers are dropped here. After a cover change, the app's image folder on
        // external storage is deleted.
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            unregisterReceiver(newsReceiver);
        }
        if (coverChanged) {
            String path = Environment.getExternalStorageDirectory() + "/belnovia/images";
            CommonUtils.deleteFile(new File(path));
            System.gc();
        }
    }

    @Override
    protected void onResume() {
        // Recounts unread news each time the screen comes to the front.
        super.onResume();
        Logger.debug("QYCricleActivity", "==onResume===");
        refreshUnreadCount();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are recorded for every event. On ACTION_DOWN, if the adapter's copy popup is
        // showing, it is dismissed, its static fields are cleared, tv gets its normal background
        // back, and the touch is consumed so it does not also hit a row. Any exception on that
        // path also consumes the touch.
        touchX = ev.getX();
        touchY = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                if (FriendCircleAdapter_new.fuzhi_popisshow && FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa != null && FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.isShowing()) {
                    FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.dismiss();
                    FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa = null;
                    FriendCircleAdapter_new.fuzhi_popisshow = false;
                    FriendCircleAdapter_new.tv.setBackground(getResources().getDrawable(R.drawable.bgap));
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the comment box, then a showing popupWindow, and only otherwise
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputView.getVisibility() == View.VISIBLE) {
                inputView.setVisibility(View.GONE);
                disInputMethod();
                return true;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doLeftClick() {
        // The left title button closes the comment box if open; otherwise it finishes the screen.
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);
            disInputMethod();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the request done so a pending timeout thread posts nothing while the screen is in
        // the background.
        isRequestDone = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshUnreadCount();
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // With a network, load-more is switched back on before the page-1 reload, since an earlier
        // short page may have switched it off.
        if (!App.checkNetwork()) {
            App.showToast("网络连接错误，请检查网络。");
            pullToRefreshView.onHeaderRefreshFinish();
        } else {
            isHeaderRefreshing = true;
            pullToRefreshView.setLoadMoreEnable(true);
            resetAndRefresh();
        }
    }

    /**
     * 上拉加载回调
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The footer pull keeps pageNumber and uses the last entry as the cursor through
        // reloadFromCursor.
        if (!App.checkNetwork()) {
            App.showToast("网络连接错误，请检查网络。");
            pullToRefreshView.onFooterLoadFinish();
        } else {
            isFooterLoading = true;
            reloadFromCursor();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results count only when RESULT_OK. The switch handles the photo codes 1 to 3 and the
        // news list 1011. The separate if blocks after it handle the screens started with 2001,
        // 2002, 2003 and 2005.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 从相机选择
                case 1:
                    // Camera and album results both go to the crop screen at 480 by 287. The crop
                    // result comes back as 3.
                    TakePhotoTools.startPhotoZoom(QYCircleActivity.this,
                            Uri.fromFile(new File(TakePhotoTools.fileName)), 480, 287);
                    break;
                // 从相册选择
                case 2:
                    if (data != null) {
                        TakePhotoTools.startPhotoZoom(QYCircleActivity.this, data.getData(), 480, 287);
                    }
                    break;
                // 裁切图片
                case 3:
                    // After cropping, the image at TakePhotoTools.fileName is uploaded and becomes
                    // the new cover.
                    TakePhotoTools.getPhoto(QYCircleActivity.this, null);
                    new ImageUploadTask(TakePhotoTools.fileName).execute();
                    break;
                case 1011:
                    Logger.debug("QYCricleActivity", "来自消息列表===");
                    // The news list screen returns the entries it showed, and they are marked read
                    // before the badge is recounted.
                    CricleNewsMsgListActivity.markAsRead(data.getParcelableArrayListExtra("cricleUnreadNewsList"));
                    refreshUnreadCount();
                    break;
            }
            if (requestCode == 2001) {
                // A MyCircle result may carry a local image path to show as the cover. isShuaXin
                // being present reloads from page 1 with the loading indicator.
                String str = data.getStringExtra("headTopImagePath");
                if (str != null) {
                    App.imageLoader.displayImage("file://" + str, topView.getIvCoverImage(), ImageUtils.getDisplayImageOptions(
                            R.drawable.bg_title_pic, 0));
                }
                if (data.getStringExtra("isShuaXin") != null) {
                    pageNumber =1;
                    lastNewsId = "";
                    requestCircles();
                }
                adapter.notifyDataSetChanged();
            }
            if (requestCode == 2002){
                // Builds the new post locally from the current user and the publish screen's
                // extras. Missing news, newsId and time fall back to empty text or the current
                // time, and the lists start empty so the adapter can read them.
                UserInfo user = app.getUserInfo();
                FriendCircle circle = new FriendCircle();
                circle.setId(user.getAccount());
                circle.setName(user.getName());
                circle.setHeadImage(user.getHeadImage());
                circle.setType("1");
                circle.setNews(data.getStringExtra("news") != null ? data.getStringExtra("news") : "");
                circle.setNewsId(data.getStringExtra("newsId") != null ? data.getStringExtra("newsId") : "");
                circle.setMsgUrl("");
                circle.setCollected("false");
                circle.setGoodPointed("false");
                circle.setMsgId("");
                circle.setOrgId("");
                circle.setMsgLogoUrl("");
                circle.setShareTips("");
                circle.setTime(data.getStringExtra("time") != null?data.getStringExtra("time") : DateUtils.FormateDate(getCurrentTime()));
                circle.setNewsImages(new ArrayList<FriendCircleImage>());
                circle.setCommentList(new ArrayList<CommentItem>());
                circle.setGoodPointList(new ArrayList<GoodPoint>());

                if (data.getStringArrayListExtra("newsImages") != null) {
                    ArrayList<String> images = data.getStringArrayListExtra("newsImages");
                    List<FriendCircleImage> list = new ArrayList<FriendCircleImage>();
                    for (String str : images){
                        FriendCircleImage image = new FriendCircleImage();
                        image.setImageUrl(str);
                        list.add(image);
                    }
                    circle.setNewsImages(list);
                }
                // The new post goes to the top and the empty-feed placeholder, if present, is
                // removed. The whole list is cached, and the scroll to the top waits 100 ms so the
                // list has redrawn first.
                friendCircles.add(0, circle);
                for (FriendCircle f : friendCircles){
                    if (f.isNull()){
                        friendCircles.remove(f);
                        break;
                    }
                }

                RE_FriendCircle reFriendCircles = new RE_FriendCircle();
                reFriendCircles.setNewsList(friendCircles);
                saveCircleCache(reFriendCircles);
                adapter.notifyDataSetInvalidated();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                },100);
            }
            if (requestCode == 2003){
                // Screens opened with 2003 return no data used here; the list is only saved to the
                // cache and redrawn.
                RE_FriendCircle reFriendCircles = new RE_FriendCircle();
                reFriendCircles.setNewsList(friendCircles);
                saveCircleCache(reFriendCircles);
                adapter.notifyDataSetChanged();
            }
            if (requestCode == 2005){
                // Uses the selectedCircle that case 1005 stored before opening the confirmation.
                deleteCircle(selectedCircle);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 上传图片线程
    class ImageUploadTask extends AsyncTask {

        private String imagePath = "";

        public ImageUploadTask(String path) {
            imagePath = path;
        }

        @Override
        protected String doInBackground(Object... params) {
            String uploadResult = FileUploader
                    .upload(imagePath, ApiConstants.ApiUrls.UPLOAD_URL, 80);
            return uploadResult;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // 解析上传结果
                UpImageObj obj = JSON.parseObject((String) result, UpImageObj.class);
                // A successful reply that is a single JSON object is wrapped in brackets so it
                // parses as an array; for example, {...} becomes [{...}]. That array is sent on to
                // changeCoverImage. Any parse error is printed and no toast is shown.
                if (obj.isSuccess()) {
                    String pyObj = (String) result;
                    if (!pyObj.startsWith("[")) {
                        pyObj = "[" + pyObj + "]";
                    }
                    List<UpImageUrlObj> imgs = JSON.parseArray(pyObj, UpImageUrlObj.class);
                    // 用JSonArray传回服务器
                    String imagejson = JSON.toJSONString(imgs,
                            SerializerFeature.WriteDateUseDateFormat);
                    changeCoverImage(imagePath, imagejson);
                } else {
                    App.showToast(R.string.upload_image_fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public void changeCoverImage(final String imagePath, final String imageJson) {
        // On success the local file is shown as the cover, and the image JSON is stored under the
        // same preference key the feed uses for its cover URL. coverChanged is then set so
        // onDestroy clears the image folder.
        BelnoviaManager.getInstance().handleMethod(ApiConstants.ApiUrls.API_URL,
                BelnoviaManager.getInstance().getRequestParams("changeCoverImage", app.getToken(), app.getAccount(),imageJson),
                CommonResponse.class, new BelnoviaCallBack() {
                    public void onSuccess(CommonResponse result) {
                        App.imageLoader.displayImage("file://" + imagePath, topView.getIvCoverImage(),ImageUtils.getDisplayImageOptions(
                                        R.drawable.bg_title_pic, 0));

                        PreferenceUtils.getPreferences(QYCircleActivity.this, "coverimage_xml", 0)
                                .putString("coverimage_name" + app.getUserInfo().getAccount(), imageJson);
                        coverChanged = true;
                        System.gc();
                    }
                    @Override
                    public void onSuccess(BaseResponse response) {
                        onSuccess((CommonResponse)response);
                    };
                }, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every click passes the double-click guard first. The cover and head views are matched by
        // identity; the other buttons are matched by id.
        if (isFastDoubleClick()){
            return;
        }
        if (view == topView.getIvCoverImage()) {
                if (inputView.getVisibility()==View.VISIBLE){
                    inputView.setVisibility(View.GONE);
                    disInputMethod();
                }
                // The sheet lists four labels, but only camera (code 1), album (code 2) and cancel
                // do anything; the secondary and tertiary callbacks are empty.
                final ActionSheetDialog actionSheet = new ActionSheetDialog(QYCircleActivity.this,
                        new String[]{getString(R.string.user_xuan), getString(R.string.zhaoxiang),
                                getString(R.string.xiangce), getString(R.string.cancel)}, null);
                actionSheet.setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onSecondaryClick() {
                    }

                    @Override
                    public void onTertiaryClick() {
                    }

                    @Override
                    public void onCancelClick() {
                        actionSheet.dismiss();
                    }

                    @Override
                    public void onCameraClick() {
                        actionSheet.dismiss();
                        TakePhotoTools.startCameraOrGallery(QYCircleActivity.this, 1);
                    }

                    @Override
                    public void onAlbumClick() {
                        actionSheet.dismiss();
                        TakePhotoTools.startCameraOrGallery(QYCircleActivity.this, 2);
                    }
                });
                actionSheet.show();

        }else if(view == topView.getIvHead()){
            //头像
            if (inputView.getVisibility()==View.VISIBLE){
                inputView.setVisibility(View.GONE);
                disInputMethod();
            }
            // Opens the user's own circle without a name; the result returns as 2001.
            Intent intent = new Intent(QYCircleActivity.this, MyCircle.class);
            intent.putExtra("id", App.getUserinfo().getAccount());
            QYCircleActivity.this.startActivityForResult(intent, 2001);
        } else {

            switch (view.getId()) {
                //点击查看消息列表
                case R.id.tv_cricle_new_msg:
                    Intent intent = new Intent();
                    intent.setClass(this, CricleNewsMsgListActivity.class);
                    Bundle bundle = new Bundle();
                    // Hands the unreadNews list from the last recount to the news list screen,
                    // which returns the ones to mark read as 1011.
                    bundle.putParcelableArrayList("newslist", (ArrayList<? extends Parcelable>) unreadNews);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1011);
                    break;
                case R.id.btn_send:
                    {
                        if (!App.checkNetwork()) {
                            App.showToast("网络连接错误，请检查网络。");
                            return;
                        }
                        // The post comes from the tag that case 1001 set on the send button.
                        FriendCircle friendCircle = ((FriendCircle) view.getTag(R.id.tag_data));
                        Logger.debug("QYCricleActivity", "==btn_send=" + friendCircle.getName());
                        if (friendCircle != null) {
                            EditText editText = (EditText) this.findViewById(R.id.et_content);
                            // Text longer than 60 characters shows a toast and is not sent. For
                            // example, 61 characters are refused and 60 are submitted.
                            if (editText.getText().toString().length() > 60){
                                App.showToast(getString(R.string.neirong60zi));
                            }else{
                                submitComment(friendCircle);
                            }

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
