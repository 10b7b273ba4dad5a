/*
 * Shows a single friend-circle post, fetched by the id passed in the intent, and lets the user
 * like it, comment on it, remove comments and delete the post. onCreate binds the views, then
 * getIntentAndData reads the extras, attaches adapters to the comment and like lists, and requests
 * the detail. initUI then fills the screen from the response and wires the listeners. Like,
 * comment and delete requests go through BelnoviaManager.handleMethod. On success they update this
 * screen's lists and also the static lists held by FriendCircleActivity1 and MyCircle2, matching
 * entries by newsId. Leaving by back, by the left title button, by deletion or after repeated load
 * failures sets RESULT_OK.
 */
package cn.belnovia.activity.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.ImageViewActivity;
import cn.belnovia.activity.WebActivity;
import cn.belnovia.adapter.contact.GoodPointGVAdapter;
import cn.belnovia.adapter.contact.GridImageAdapter;
import cn.belnovia.adapter.contact.ListNewCommentAdapter;
import cn.belnovia.dialog.ProgressDialog;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.model.contact.CommentItem;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.contact.GoodPoint;
import cn.belnovia.model.contact.MyCircleModel;
import cn.belnovia.model.result.RE_Comment;
import cn.belnovia.model.result.RE_NewsDetail;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.view.MyGridView;
import cn.belnovia.view.MyListView;
import cn.belnovia.view.ViewInput;
import cn.belnovia.view.smartimage.SmartImageView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 邂逅动态详情
 */
public class FriendNewsDetailActivity1 extends BaseActivity implements View.OnClickListener {

    /**
     * Stays hidden until initUI has filled every part of the post, so a half-filled layout is
     * never shown.
     */
    private LinearLayout ll_content;// 内容区域布局
    private ImageView iv_head;// 头像
    private TextView tv_name;// 姓名
    private TextView tv_time;// 时间
    private TextView tv_content;// 内容
    private LinearLayout ll_images;// 邂逅内容图片容器
    private LinearLayout ll_goodpoint; // GoodPoint布局
    private LinearLayout ll_comment; // 评论布局
    private MyGridView gv_images;// 六宫格内容
    private LinearLayout ll_article;// 文章
    private SmartImageView iv_image;// 文章图片
    private TextView tv_newscontent;// 文章标题
    private TextView tv_comment;// 显示“评论”
    private TextView tv_fulltext;// 显示“全文”
    /**
     * Shown only when the logged-in account equals the ismyid extra; see initUI.
     */
    private TextView tv_delete;// 删除
    private MyGridView gv_goodpoint; // GoodPoint gridView
    private MyListView lv_comments;// 评论列表
    private ViewInput view_input;// 评论输入框

    /**
     * Shared by the like and comment sends. Each send creates a new dialog before its request, and
     * that request's callback dismisses it.
     */
    private ProgressDialog dialog;// 圆形进度条

    private GoodPointGVAdapter gpAdapter; // gridView adapter
    private GridImageAdapter adapterImage;// 六宫格图片
    private ListNewCommentAdapter adapterComment;// 评论adapter

    /**
     * Holds the text currently shown in tv_content; initUI and the full-text toggle overwrite it.
     */
    private String news;
    private String newsId;//新闻ID
    /**
     * Set by initUI and read later by the like popup to decide whether the post is already liked;
     * sendGoodPoint flips its flag after a successful like.
     */
    private RE_NewsDetail newsDetail;
    /**
     * Account id passed by the previous screen, compared with the logged-in account to decide
     * whether deletion is offered.
     */
    private String ismyid;// 当前用户id
    /**
     * Display name from the intent; when empty, initUI falls back to the logged-in user's name.
     */
    private String name;

    /**
     * initUI replaces this reference with the server's image list before building a new
     * GridImageAdapter over it.
     */
    private List<FriendCircleImage> arrImages = new ArrayList<FriendCircleImage>();// 六宫格图片
    /**
     * The comment adapter is built over this exact list, so it must only be changed in place
     * (clear, add, remove) and then notified, never reassigned.
     */
    private List<CommentItem> arrCommentItems = new ArrayList<CommentItem>();// 评论列表

    private PopupWindow friend_popwindow;// 赞、评论
    private LinearLayout pop_ll;
    /**
     * Set when the like/comment popup opens; dispatchTouchEvent reads it to close the popup on the
     * next touch.
     */
    private boolean friend_popisshow = false;

    /**
     * Toggled by clickFulltext: when true the next click shows the full text, and when false it
     * shows the truncated text.
     */
    private boolean isfulltext;// 是否全文

    /**
     * Counts reloads after initUI throws. Values 0 and 1 allow another fetch, and a third failure
     * closes the screen.
     */
    private int count = 0; // 若获取新闻信息失败，则重试N次，后结束页面并刷新列表
    /**
     * Head-image URLs of users who liked the post. Like arrCommentItems, gpAdapter reads this list
     * directly, so it is changed in place.
     */
    private ArrayList<String> arrGPUrl = new ArrayList<>();// GoodPoint 人员列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_friend_news_detail_1);
        // Views must be bound before getIntentAndData, because that method sets adapters on them
        // and starts the request whose callback fills them.
        setView();
        getIntentAndData();
    }

    /**
     * 初始化控件
     */
    private void setView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_images = (LinearLayout) findViewById(R.id.ll_images);
        ll_goodpoint = (LinearLayout) findViewById(R.id.ll_goodpoint);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        gv_images = (MyGridView) findViewById(R.id.gv_images);
        ll_article = (LinearLayout) findViewById(R.id.ll_article);
        iv_image = (SmartImageView) findViewById(R.id.iv_image);
        tv_newscontent = (TextView) findViewById(R.id.tv_newscontent);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_fulltext = (TextView) findViewById(R.id.tv_fulltext);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        gv_goodpoint = (MyGridView) findViewById(R.id.gv_goodpoint);
        lv_comments = (MyListView) findViewById(R.id.lv_comments);
        view_input = (ViewInput) findViewById(R.id.view_input);
    }

    /**
     * 获取上页传递值和初始化数据
     */
    private void getIntentAndData() {
        newsId = getIntent().getStringExtra("newsid");
        ismyid = getIntent().getStringExtra("ismyid");
        name = getIntent().getStringExtra("name");

        textView_title.setText(R.string.title_news_detail);
        textView_right_title.setVisibility(View.GONE);
        // Hidden until initUI finishes, which also covers the time while the request is in flight.
        ll_content.setVisibility(View.GONE);

        // 评论
        adapterComment = new ListNewCommentAdapter(this, arrCommentItems, mHandler);
        // The handler lets the comment adapter send deletions back to mHandler.
        lv_comments.setAdapter(adapterComment);

        // GoodPoint
        gpAdapter = new GoodPointGVAdapter(this, arrGPUrl);
        gv_goodpoint.setAdapter(gpAdapter);

        // 获取邂逅动态详情
        getNewsDetails();
    }

    /**
     * 获取邂逅动态详情
     */
    private void getNewsDetails() {
        // Requests the "newsDetail" action with token, account and newsId, parsed into
        // RE_NewsDetail. If initUI throws, the content is hidden and the request is repeated.
        // Trace: count 0 fails, so it refetches and count becomes 1; that fails, so it refetches
        // and count becomes 2; a third failure sets RESULT_OK and finishes. A null result only
        // shows a toast and leaves the content hidden.
        BelnoviaManager.getInstance()
                .handleMethod(Constant.SystemContext.sUrl,
                        BelnoviaManager.getInstance().getRequestParams("newsDetail", app.getToken(),
                                app.getAccount(), newsId), RE_NewsDetail.class,
                        new BelnoviaCallBack<RE_NewsDetail>() {
                            @Override
                            public void onSuccess(RE_NewsDetail result) {
                                if (result != null) {
                                    try {
                                        initUI(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (count < 2) {
                                            ll_content.setVisibility(View.GONE);
                                            getNewsDetails();
                                            count++;
                                        } else {
                                            ll_content.setVisibility(View.GONE);
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                } else {
                                    App.showToast("获取动态详情失败");
                                }
                            }

                        }, FriendNewsDetailActivity1.this);
    }

    /**
     * 刷新页面
     *
     * @param re_NewsDetail
     */
    private void initUI(RE_NewsDetail re_NewsDetail) {
        // Kept so the popup listener and later callbacks can read the current like state.
        newsDetail = re_NewsDetail;
        //头像
        App.imageLoader.displayImage(re_NewsDetail.getHeadImage(), iv_head, App.options_img_default_head);
        // 姓名
        tv_name.setText(TextUtils.isEmpty(name) ? app.getUserInfo().getName() : name);
        // 时间
        tv_time.setText(DateUtils.FormateDate(re_NewsDetail.getTime()));

        // 评论
        tv_comment.setOnClickListener(clickcomment);

        //内容（文章）
        if (re_NewsDetail.isMsgShared()) {
            ll_images.setVisibility(View.GONE);
            ll_article.setVisibility(View.VISIBLE);
            // The detail is stored as a view tag under the view's own id, so clickFengxiang can
            // read the URL and title without a field.
            ll_article.setTag(R.id.ll_article, re_NewsDetail);
            ll_article.setOnClickListener(clickFengxiang);

            tv_content.setText(re_NewsDetail.getShareTips());

            tv_newscontent.setText(re_NewsDetail.getNews());
            // 文章图片
            if (re_NewsDetail.getMsgLogoUrl() != null && !re_NewsDetail.getMsgLogoUrl().equals("")) {
                iv_image.setImageUrl(re_NewsDetail.getMsgLogoUrl(), R.drawable.bg_dt_photo);
            } else {
                iv_image.setVisibility(View.GONE);
            }
        } else {
            ll_article.setVisibility(View.GONE);
            // 邂逅内容图片
            if (re_NewsDetail.getNewsImages() != null && re_NewsDetail.getNewsImages().size() > 0) {
                ll_images.setVisibility(View.VISIBLE);
                arrImages.clear();
                arrImages = re_NewsDetail.getNewsImages();

                gv_images.setTag(R.id.gv_images, re_NewsDetail);
                gv_images.setOnItemClickListener(gvitemclick);
                adapterImage = new GridImageAdapter(this, arrImages);
                gv_images.setAdapter(adapterImage);
            } else {
                ll_images.setVisibility(View.GONE);
            }
            news = re_NewsDetail.getNews();
            // Empty text hides the body view, so no blank line takes up space above the images.
            if (news.length() == 0) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(news);
            }
        }

        // 删除
        if (app.getUserInfo().getAccount().equals(ismyid)) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setTag(R.id.tv_delete, re_NewsDetail);
            tv_delete.setOnClickListener(this);
        } else {
            tv_delete.setVisibility(View.GONE);
        }

        // GoodPoint
        if (re_NewsDetail.getGoodPointList() != null && re_NewsDetail.getGoodPointList().size() > 0) {
            ll_goodpoint.setVisibility(View.VISIBLE);
            arrGPUrl.clear();
            // Rebuilt from scratch on each load. Only head-image URLs are kept, since that is all
            // the grid adapter receives.
            for (int i = 0; i < re_NewsDetail.getGoodPointList().size(); i++) {
                GoodPoint gp = re_NewsDetail.getGoodPointList().get(i);
                arrGPUrl.add(gp.getHeadImage());
                gpAdapter.notifyDataSetChanged();
            }
        } else {
            ll_goodpoint.setVisibility(View.GONE);
        }

        // 评论
        if (re_NewsDetail.getCommentList() != null && re_NewsDetail.getCommentList().size() > 0) {
            // The list is refilled in place so the existing adapter sees the new comments. The
            // tinted background is set only when there is at least one comment, and mHandler
            // resets it to transparent when the last comment is removed.
            arrCommentItems.clear();
            arrCommentItems.addAll(re_NewsDetail.getCommentList());

            ll_comment.setBackgroundColor(getResources().getColor(R.color.fcitem_gp_lv_bg));
        }

        // 输入
        view_input.getBtnSend().setOnClickListener(FriendNewsDetailActivity1.this);// 发送
        view_input.getEtContent().setOnClickListener(FriendNewsDetailActivity1.this);

        // Made visible last, so it only appears if every step above completed without throwing.
        ll_content.setVisibility(View.VISIBLE);
    }

    /**
     * 全文
     */
    View.OnClickListener clickFulltext = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the detail from the tv_fulltext tag. When isfulltext is true it shows the
            // whole text with the "pack up" label; otherwise it shows the first 119 characters
            // plus "..." with the "full text" label. It flips the flag each time.
            RE_NewsDetail nd = (RE_NewsDetail) v.getTag(R.id.tv_fulltext);
            if (nd != null) {
                if (isfulltext) {
                    news = nd.getNews();
                    tv_content.setText(news);

                    tv_fulltext.setText(R.string.pack_up);

                    isfulltext = false;
                } else {
                    news = nd.getNews().substring(0, 119) + "...";
                    tv_content.setText(news);

                    tv_fulltext.setText(R.string.full_text);

                    isfulltext = true;
                }
            }
        }
    };

    /**
     * 评论popuwindow
     */
    View.OnClickListener clickcomment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Builds a fresh popup on each click, sized and placed relative to tv_comment's
            // position on screen.
            int[] location = new int[2];
            tv_comment.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            int width;// popwindow宽
            pop_ll = (LinearLayout) LayoutInflater.from(FriendNewsDetailActivity1.this).inflate(R.layout.friend_popwindow, null);
            // On a 1.5-density screen wider than 700 the popup is a third of the width plus 20,
            // otherwise half the width minus 20. For example, a 720 screen gives 260, and a 1080
            // screen at another density gives 520.
            if (App.fDensity == 1.5 && App.screenW > 700) {
                width = (int) (App.screenW / 3 + 20f);
                friend_popwindow = new PopupWindow(pop_ll, width, tv_comment.getHeight() * 2, true);
            } else {
                width = (int) (App.screenW / 2 - 20f);
                friend_popwindow = new PopupWindow(pop_ll, width, tv_comment.getHeight() * 2 - 10, true);
            }

            // The x offset is the screen centre minus half the width plus a quarter of the width.
            // With width 260 on 720 this is 360 - 130 + 65 = 295. The y offset sits 20 pixels
            // above tv_comment's top.
            friend_popwindow.showAtLocation(tv_comment, Gravity.NO_GRAVITY, (int) App.screenW / 2 - width / 2 + width / 4, y - 20);
            // Focus is turned off after showing, so touches reach the activity. dispatchTouchEvent
            // can then close the popup on the next press.
            friend_popwindow.setFocusable(false);
            friend_popwindow.setOutsideTouchable(true);
            friend_popwindow.update();
            friend_popwindow.setBackgroundDrawable(new BitmapDrawable());

            TextView praise = (TextView) pop_ll.findViewById(R.id.praise);// 赞
            TextView comment = (TextView) pop_ll.findViewById(R.id.comment);// 评论

            // 是否GoodPoint过
            Resources res = getResources();
            Drawable gd = res.getDrawable(R.drawable.icon_gp_left);
            Drawable gded = res.getDrawable(R.drawable.icon_gp_ed);
            // Once liked, the praise button shows the done state in gray and gets no click
            // listener, so the same user cannot like the post twice from here.
            if (newsDetail.getIsGoodPoint().equals("true")) {
                praise.setText(getResources().getString(R.string.gped).trim());
                gded.setBounds(0, 0, gded.getMinimumWidth(), gded.getMinimumHeight());
                praise.setCompoundDrawables(gded, null, null, null);
                praise.setTextColor(getResources().getColor(R.color.txt_gray));
            } else {
                praise.setText(getResources().getString(R.string.gp));
                gd.setBounds(0, 0, gd.getMinimumWidth(), gd.getMinimumHeight());
                praise.setCompoundDrawables(gd, null, null, null);
                praise.setTextColor(getResources().getColor(R.color.white));

                praise.setOnClickListener(new View.OnClickListener() {// 赞

                    @Override
                    public void onClick(View v) {
                        // Guards against double taps. The popup is dismissed before the request,
                        // and the dialog is dismissed by sendGoodPoint's callbacks.
                        if (!isFastDoubleClick()) {
                            dialog = new ProgressDialog(FriendNewsDetailActivity1.this, "发布中，请稍等", false); // 动态发布圆形进度条
                            dialog.show();
                            friend_popwindow.dismiss();
                            sendGoodPoint();
                        }
                    }
                });
            }

            comment.setOnClickListener(new View.OnClickListener() {// 评论

                @Override
                public void onClick(View v) {
                    friend_popwindow.dismiss();
                    // The comment option only reveals the input bar; the comment is sent later
                    // through btn_send in onClick.
                    view_input.setVisibility(View.VISIBLE);
                }
            });

            friend_popisshow = true;
        }
    };

    /**
     * 六宫格图片
     */
    AdapterView.OnItemClickListener gvitemclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Builds a fresh URL list from the tagged detail and hands it over through a static
            // setter, not the intent. Only the tapped position travels as an extra.
            RE_NewsDetail nd = (RE_NewsDetail) parent.getTag(R.id.gv_images);
            Intent intent = new Intent(FriendNewsDetailActivity1.this, ImageViewActivity.class);
            ArrayList<String> paths = new ArrayList<String>();
            for (FriendCircleImage fc : nd.getNewsImages()) {
                paths.add(fc.getImageUrl());
            }
            ImageViewActivity.setArrImages(paths);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };

    /**
     * 文章
     */
    View.OnClickListener clickFengxiang = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the article in WebActivity with its URL and title; a click on an article with
            // an empty URL does nothing.
            RE_NewsDetail re_NewsDetail = (RE_NewsDetail) v.getTag(R.id.ll_article);
            String sUrl = re_NewsDetail.getMsgUrl();
            if (!TextUtils.isEmpty(sUrl)) {
                // 转向WebActivity
                Intent intent = new Intent(FriendNewsDetailActivity1.this, WebActivity.class);
                intent.putExtra("url", sUrl);
                intent.putExtra("title", re_NewsDetail.getNews());
                startActivity(intent);
            }

        }
    };

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the switch then handles this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_delete:// 删除
                showDlgToAlertDelete();
                break;
            case R.id.btn_send:
                if (!isFastDoubleClick()) {
                    String content = view_input.getText();
                    if (TextUtils.isEmpty(content)) {
                        App.showToast(R.string.contentisnull);// 评论内容不能为空
                    } else if (content.length() > 60) {
                        App.showToast(getString(R.string.neirong60zi));
                    } else {
                        dialog = new ProgressDialog(this, "发布中，请稍等", false); // 动态发布圆形进度条
                        dialog.show();
                        // The keyboard and input bar are hidden before the request. The text is
                        // cleared afterwards because sendComment already captured it in a final
                        // parameter.
                        disInputMethod();
                        view_input.setVisibility(View.GONE);

                        sendComment(content);

                        view_input.clearTxt();
                    }
                }
                break;
            case R.id.et_content:
                showInputMethod();
                break;
            default:
                break;
        }
    }

    @Override
    public void showInputMethod() {
        // Focus goes to the comment field after the base class opens the keyboard, so typing goes
        // into it.
        super.showInputMethod();
        view_input.getEtContent().requestFocus();// 获取焦点
    }

    /**
     * 发表评论
     *
     * @param content
     */
    private void sendComment(final String content) {
        // Sends the "comment" action with newsId and the text. The two trailing empty strings are
        // passed as they stand. A non-null response adds the comment locally, and both outcomes
        // dismiss the progress dialog.
        BelnoviaManager.getInstance()
                .handleMethod(
                        Constant.SystemContext.sUrl,
                        BelnoviaManager.getInstance().getRequestParams("comment", app.getToken(), app.getAccount(), newsId, content, "", ""),
                        RE_Comment.class, new BelnoviaCallBack<RE_Comment>() {

                            @Override
                            public void onSuccess(RE_Comment comment) {
                                if (comment != null && content != null) {
                                    initComments(content, comment);
                                } else {
                                    App.showToast("发布评论失败");
                                }
                                dialog.dismiss();
                            }


                            @Override
                            public void onFail(int type, String errorMsg) {
                                super.onFail(type, errorMsg);
                                dialog.dismiss();
                            }
                        }, FriendNewsDetailActivity1.this);

    }

    /**
     * 发表评论并刷新页面
     *
     * @param content
     * @param comment
     */
    private void initComments(String content, RE_Comment comment) {
        // The new comment is built on the client from the sent text and the server's commentId.
        // That commentId is what mHandler later uses to find the comment in the friend-circle
        // lists.
        CommentItem dbComment = new CommentItem();
        dbComment.setComment(content);
        dbComment.setCommentId(comment.getCommentId());
        dbComment.setId(app.userInfo.getAccount());
        dbComment.setName(app.userInfo.getName());
        dbComment.setTime(getCurrentTime());
        dbComment.setHeadImage(app.userInfo.getHeadImage());
        // The reply target is read from the input view when the response arrives, after onClick
        // has already cleared the text.
        dbComment.setAtTo(view_input.getName());

        arrCommentItems.add(dbComment);
        adapterComment.notifyDataSetChanged();

        // 刷新FriendCircleActivity
        if (FriendCircleActivity1.arrFriendCircles != null) {
            for (FriendCircle fc : FriendCircleActivity1.arrFriendCircles) {
                if (fc.getNewsId() != null && newsId != null && fc.getCommentList() != null && fc.getNewsId().equals(newsId)) {
                    fc.getCommentList().add(dbComment);
                    break;
                }
            }
        }
    }

    @Override
    public boolean before(RequestParams params) {
        return true;
    }

    /**
     * 删除动态确认
     */
    private void showDlgToAlertDelete() {
        // The negative button has no listener and only closes the dialog; confirming calls
        // deleteNews.
        new AlertDialog.Builder(this).setMessage(R.string.is_delete).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteNews();
                    }
                }).show();
    }

    /**
     * 删除动态
     */
    private void deleteNews() {
        // Sends the "deleteNews" action with the fixed arguments "" and "1" before newsId. A
        // non-null response removes the post from both static caches and closes with RESULT_OK.
        BelnoviaManager.getInstance()
                .handleMethod(
                        Constant.SystemContext.sUrl,
                        BelnoviaManager.getInstance().getRequestParams("deleteNews", app.getToken(), app.getAccount(), "", "1", newsId),
                        CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

                            @Override
                            public void onSuccess(CommonResponse result) {
                                if (result != null) {
                                    // 刷新#我的动态#页面
                                    if (MyCircle2.arrMyCircleModels != null) {
                                        // Each loop removes the first match and breaks straight
                                        // away, so the for-each never moves on over the list it
                                        // just changed.
                                        for (MyCircleModel mcm : MyCircle2.arrMyCircleModels) {
                                            if (mcm.getNewsId() != null && newsId != null && mcm.getNewsId().equals(newsId)) {
                                                MyCircle2.arrMyCircleModels.remove(mcm);
                                                break;
                                            }
                                        }
                                    }

                                    // 刷新#朋友圈#页面
                                    if (FriendCircleActivity1.arrFriendCircles != null) {
                                        for (FriendCircle fc : FriendCircleActivity1.arrFriendCircles) {
                                            if (fc.getNewsId() != null && newsId != null && fc.getNewsId().equals(newsId)) {
                                                FriendCircleActivity1.arrFriendCircles.remove(fc);
                                                break;
                                            }
                                        }
                                    }

                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    App.showToast("删除动态失败");
                                }
                            }


                        }, FriendNewsDetailActivity1.this);
    }

    /**
     * sendgoodPoint
     */
    private void sendGoodPoint() {
        // Sends the "goodPoint" action for newsId. The response body is ignored; success alone
        // updates the cached state and the like strip.
        BelnoviaManager.getInstance()
                .handleMethod(
                        Constant.SystemContext.sUrl,
                        BelnoviaManager.getInstance().getRequestParams("goodPoint", app.getToken(), app.getAccount(), newsId), RE_NewsDetail.class,
                        new BelnoviaCallBack<RE_NewsDetail>() {

                            @Override
                            public void onSuccess(RE_NewsDetail reNewsDetail) {
                                // goodpoint成功
                                if (newsDetail != null) {
                                    // Marking the post as liked makes the next popup show the done
                                    // state without a click listener.
                                    newsDetail.setIsGoodPoint("true");
                                }

                                // 将user添加至Friend Circle#goodpoint列表
                                if (FriendCircleActivity1.arrFriendCircles != null) {
                                    for (FriendCircle fc : FriendCircleActivity1.arrFriendCircles) {
                                        if (fc.getNewsId() != null && newsId != null && fc.getNewsId().equals(newsId)) {
                                            GoodPoint gp = new GoodPoint();
                                            gp.setId(app.getUserInfo().getAccount());
                                            gp.setName(app.getUserInfo().getName());
                                            gp.setHeadImage(app.getUserInfo().getHeadImage());

                                            fc.getGoodPointList().add(gp);
                                            break;
                                        }
                                    }
                                }

                                // 显示goodpoint人员头像
                                if (View.GONE == ll_goodpoint.getVisibility()) {
                                    ll_goodpoint.setVisibility(View.VISIBLE);
                                    arrGPUrl.clear();
                                }
                                arrGPUrl.add(app.getUserInfo().getHeadImage());
                                gpAdapter.notifyDataSetChanged();

                                // 关闭动画
                                dialog.dismiss();
                            }

                            @Override
                            public void onFail(int type, String errorMsg) {
                                super.onFail(type, errorMsg);
                                dialog.dismiss();
                            }

                        }, FriendNewsDetailActivity1.this);
    }

    /**
     * 删除评论Handler
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles comment removals: msg.obj carries the CommentItem and msg.arg2 its index in
            // arrCommentItems. The local list is changed by index, while the cached friend-circle
            // list is matched by commentId.
            super.handleMessage(msg);

            // 删除评论
            CommentItem ci = (CommentItem) msg.obj;
            if (ci != null) {
                // The remove(int) overload deletes by position, so arg2 must be a valid index into
                // the current list.
                arrCommentItems.remove(msg.arg2);
                if (arrCommentItems.size() == 0) {
                    ll_comment.setBackgroundColor(getResources().getColor(R.color.transparent));
                }

                adapterComment.notifyDataSetChanged();

                // 朋友圈评论列表移除
                if (FriendCircleActivity1.arrFriendCircles != null) {
                    for (FriendCircle fc : FriendCircleActivity1.arrFriendCircles) {
                        if (fc.getNewsId() != null && newsId != null && fc.getNewsId().equals(newsId) && fc.getCommentList() != null) {
                            for (CommentItem fc_ci : fc.getCommentList()) {
                                if (fc_ci.getCommentId() != null && fc_ci.getCommentId().equals(ci.getCommentId())) {
                                    fc.getCommentList().remove(fc_ci);
                                    // Returning right after the removal ends both loops, so
                                    // neither keeps walking a list that was just modified.
                                    return;
                                }
                            }
                        }
                    }
                }

            }
        }
    };

    @Override
    public void doLeftClick() {
        // RESULT_OK tells the caller that something may have changed, whether or not the user did
        // anything.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 监听back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes with RESULT_OK before the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * dismiss 点击屏幕外空白区域消失
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = false;
        // On the first press while the popup is showing, the popup is dismissed, released and the
        // touch is consumed, so that press does not also reach the views underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 如果点在外面，则触发事件，否则，不触发
            if (friend_popisshow) {
                if (friend_popwindow != null) {
                    if (friend_popwindow.isShowing()) {
                        friend_popwindow.dismiss();
                        friend_popwindow = null;// 释放对象
                        friend_popisshow = false;
                        res = true;
                    }
                }
            }
        }
        if (res) {
            return res;
        }
        return super.dispatchTouchEvent(ev);
    }

}
