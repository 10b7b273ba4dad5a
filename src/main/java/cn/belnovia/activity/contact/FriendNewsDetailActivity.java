/*
 * Shows a single friend-circle post fetched from the server by its id, and lets the viewer like
 * it, comment on it, open its images or shared article, and, when it is their own post, delete it.
 * onCreate binds the views, reads the intent extras and installs the adapters, then getNewsDetails
 * requests the post and initUI fills the screen from the reply. Comments, likes and deletions are
 * applied both to this screen's lists and to the static lists
 * FriendCircleActivity.arrFriendCircles and MyCircle.arrMyCircleModels, so those screens show the
 * change without reloading. The like/comment popup is built on each tap of tv_comment and is
 * closed by the next touch-down in dispatchTouchEvent. The back paths, a successful delete and the
 * load-failure path all set RESULT_OK before finishing.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.belnovia.model.result.RE_FriendCircle;
import cn.belnovia.model.result.RE_NewsDetail;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.MyGridView;
import cn.belnovia.view.MyListView;
import cn.belnovia.view.ViewInput;
import cn.belnovia.view.smartimage.SmartImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendNewsDetailActivity extends BaseActivity implements
        OnClickListener {

    private LinearLayout ll_content;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    private LinearLayout ll_images;
    private LinearLayout ll_goodpoint;
    private LinearLayout ll_article;
    private TextView tv_comment;
    private TextView tv_delete;
    private MyGridView gv_images;
    private SmartImageView iv_image;
    private TextView tv_newscontent;
    private TextView tv_fulltext;
    private MyGridView gv_goodpoint;
    private LinearLayout ll_comment;
    private MyListView lv_comments;
    private ViewInput view_input;
    /**
     * Images of a non-shared post; initUI points it at the reply's own image list and builds a new
     * GridImageAdapter on it.
     */
    private List<FriendCircleImage> arrImages = new ArrayList<FriendCircleImage>();
    private ListNewCommentAdapter adapterComment;
    /**
     * Comments shown by lv_comments; it is filled in place with clear and addAll, so the list
     * object given to adapterComment in getIntentAndData stays the one that holds the comments.
     */
    private List<CommentItem> arrCommentItems = new ArrayList<CommentItem>();
    /**
     * Last loaded post; clickcomment reads its like flag, and sendGoodPoint sets that flag to
     * "true".
     */
    private RE_NewsDetail newsDetail;
    private GridImageAdapter adapterImage;
    private GoodPointGVAdapter gpAdapter;
    /**
     * Text currently set in tv_content, either the whole post or its shortened form.
     */
    private String news;
    private PopupWindow friend_popwindow;
    private LinearLayout pop_ll;
    /**
     * Set once the popup is shown; dispatchTouchEvent checks it together with isShowing before
     * closing the popup.
     */
    private boolean friend_popisshow = false;
    /**
     * Number of retries after initUI throws; getNewsDetails reloads while it is below 2.
     */
    private int count = 0;
    /**
     * Post id from the "newsid" extra; it is sent with every request and used to find this post in
     * the static lists.
     */
    private String newsId;
    /**
     * Progress dialog, shown before a comment or like request and dismissed in that request's
     * callbacks.
     */
    private ProgressDialog dialog;
    /**
     * Account id from the "ismyid" extra; the delete button appears only when it equals the
     * signed-in account.
     */
    private String ismyid;
    /**
     * Poster name from the "name" extra; when it is empty, initUI shows the current user's name
     * instead.
     */
    private String name;
    /**
     * True while tv_content holds the shortened text, so the next tap of the full-text button
     * restores the whole post.
     */
    private boolean isfulltext;
    /**
     * Avatar URLs of the users who liked the post; gpAdapter renders this list in gv_goodpoint.
     */
    private ArrayList<String> arrGPUrl = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before setView, because findViewById only finds views of the
        // inflated layout, and setView must run before getIntentAndData, which uses those views.
        setContentView(R.layout.ac_friend_news_detail_1);
        setView();
        getIntentAndData();
    }
    
    private void setView() {
        ll_content=(LinearLayout) findViewById(R.id.ll_content);
        iv_head=(ImageView) findViewById(R.id.iv_head);
        tv_name=(TextView) findViewById(R.id.tv_name);
        tv_time=(TextView) findViewById(R.id.tv_time);
        tv_content=(TextView) findViewById(R.id.tv_content);
        ll_images=(LinearLayout) findViewById(R.id.ll_images);
        ll_goodpoint=(LinearLayout) findViewById(R.id.ll_goodpoint);
        ll_comment=(LinearLayout) findViewById(R.id.ll_comment);
        gv_images=(MyGridView) findViewById(R.id.gv_images);
        ll_article=(LinearLayout) findViewById(R.id.ll_article);
        iv_image=(SmartImageView) findViewById(R.id.iv_image);
        tv_newscontent=(TextView) findViewById(R.id.tv_newscontent);
        tv_comment=(TextView) findViewById(R.id.tv_comment);
        tv_fulltext=(TextView) findViewById(R.id.tv_fulltext);
        tv_delete=(TextView) findViewById(R.id.tv_delete);
        gv_goodpoint=(MyGridView) findViewById(R.id.gv_goodpoint);
        lv_comments=(MyListView) findViewById(R.id.lv_comments);
        view_input=(ViewInput) findViewById(R.id.view_input);
    }
    
    private void getIntentAndData() {
        // All three extras are plain strings; newsid is passed unchanged to every request this
        // screen makes.
        newsId = getIntent().getStringExtra("newsid");
        ismyid=getIntent().getStringExtra("ismyid");
        name=getIntent().getStringExtra("name");
        textView_title.setText(R.string.title_news_detail);
        textView_right_title.setVisibility(View.GONE);
        // The content stays hidden until initUI has filled every part, so a half-built post is
        // never displayed.
        ll_content.setVisibility(View.GONE);
        // The handler lets the comment adapter report a deleted comment, which mHandler then
        // removes from this list and from the friend-circle cache.
        adapterComment=new ListNewCommentAdapter(this, arrCommentItems,mHandler);
        lv_comments.setAdapter(adapterComment);
        gpAdapter=new GoodPointGVAdapter(this, arrGPUrl);
        gv_goodpoint.setAdapter(gpAdapter);
        // Starts the request only after both adapters exist, because initUI writes into their
        // lists.
        getNewsDetails();
    }
    
    private void getNewsDetails() {
        // Sends the "newsDetail" action with token, account and post id, and parses the reply as
        // RE_NewsDetail.
        BelnoviaManager.getInstance().handleMethod(
                Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("newsDetail",
                        app.getToken(), app.getAccount(), newsId), RE_NewsDetail.class,
                new BelnoviaCallBack<RE_NewsDetail>() {
                    
                    @Override
                    public void onSuccess(RE_NewsDetail result) {
                        if (result != null) {
                        try {
                            // Any exception while filling the views is treated as a failed load
                            // and goes to the retry path below.
                            initUI(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // retry loading a limited number of times before giving up
                                if(count<2){
                                    // Worked count: the first failure retries with count 0 and
                                    // sets it to 1, the second retries and sets it to 2, and the
                                    // third closes the screen, so there are at most three attempts
                                    // in all.
                                    ll_content.setVisibility(View.GONE);
                                    getNewsDetails();
                                    count ++;
                                }else{
                                    ll_content.setVisibility(View.GONE);
                                    setResult(RESULT_OK);
                                    FriendNewsDetailActivity.this.finish();
                                }
                            }
                        } else {
                            // A null reply only shows a toast; ll_content stays hidden and the
                            // screen stays open.
                            App.showToast("获取动态详情失败");
                        }
                    }
                }, FriendNewsDetailActivity.this);
    }
    
    private void initUI(RE_NewsDetail result) {
        newsDetail = result;
        // The avatar is requested at the 80x80 scaled size, with bg_head_b shown as its
        // placeholder.
        App.imageLoader.displayImage(
                        ImageUtils.imageUrlToScale(result.getHeadImage(),
                                ImageUtils.ScaleType.T80x80), iv_head, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
        tv_name.setText((TextUtils.isEmpty(name))?app.getUserInfo().getName():name);
        tv_time.setText(DateUtils.FormateDate(result.getTime()));
        tv_comment.setOnClickListener(clickcomment);
        // A shared message shows an article card, which opens the shared URL, in place of the
        // image grid; otherwise the post's own images and text are shown.
        if(result.isMsgShared()){
            ll_images.setVisibility(View.GONE);
            ll_article.setVisibility(View.VISIBLE);
            // The reply is stored as the card's tag so clickFengxiang can read the URL and title
            // from the tapped view.
            ll_article.setTag(R.id.ll_article, result);
            ll_article.setOnClickListener(clickFengxiang);
            if(TextUtils.isEmpty(result.getShareTips())){
                tv_content.setVisibility(View.GONE);
            }else{
                tv_content.setText(result.getShareTips());
            }
            tv_newscontent.setText(result.getNews());
            // A null or empty logo URL hides the article thumbnail; otherwise the logo is loaded
            // at the 480x480 scaled size, without image scaling.
            if(result.getMsgLogoUrl()!=null&&!result.getMsgLogoUrl().equals("")){
                ImageUtils.showImageView(iv_image, ImageUtils.imageUrlToScale(result.getMsgLogoUrl(), ImageUtils.ScaleType.T480x480), ImageUtils.getDisplayImageOptions(R.drawable.bg_dt_photo_3,ImageScaleType.NONE));
            }else{
                iv_image.setVisibility(View.GONE);
            }
        }else{
            ll_article.setVisibility(View.GONE);
            if(result.getNewsImages()!=null&&result.getNewsImages().size()>0){
              ll_images.setVisibility(View.VISIBLE);
              // The list is cleared and then replaced by the reply's list, so the new
              // GridImageAdapter works on the reply's own list object.
              arrImages.clear();
              arrImages=result.getNewsImages();
              // The grid keeps the reply as a tag so gvitemclick can build the full URL list for
              // the image viewer.
              gv_images.setTag(R.id.gv_images, result);
              gv_images.setOnItemClickListener(gvitemclick);
              adapterImage =new GridImageAdapter(FriendNewsDetailActivity.this,arrImages);
              gv_images.setAdapter(adapterImage);
            }else{
              ll_images.setVisibility(View.GONE);
            }
            news=result.getNews();
            // An empty post text hides tv_content, so an image-only post shows no blank text line.
            if (news.length()==0) {
                tv_content.setVisibility(View.GONE);
            }else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(news);
            }
        }
        // Deletion is offered only when the signed-in account matches the "ismyid" extra, and the
        // reply is stored on the button as its tag.
        if(app.getUserInfo().getAccount().equals(ismyid)){
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setTag(R.id.tv_delete,result);
            tv_delete.setOnClickListener(this);
        }else{
            tv_delete.setVisibility(View.GONE);
        }
        if (result.getGoodPointList()!=null&&result.getGoodPointList().size()>0) {
            ll_goodpoint.setVisibility(View.VISIBLE);
            arrGPUrl.clear();
            // Collects one avatar URL per like, in reply order; the adapter is notified after each
            // added URL.
            for(int i=0;i<result.getGoodPointList().size();i++){
                GoodPoint gp=result.getGoodPointList().get(i);
                arrGPUrl.add(gp.getHeadImage());
                gpAdapter.notifyDataSetChanged();
            }
        }else {
            ll_goodpoint.setVisibility(View.GONE);
        }
        // Comments are replaced only when the reply has some; the shaded background marks a
        // non-empty comment area, and mHandler resets it to transparent when the last comment is
        // removed.
        if(result.getCommentList()!=null&&result.getCommentList().size()>0){
            arrCommentItems.clear();
            arrCommentItems.addAll(result.getCommentList());
            ll_comment.setBackgroundColor(getResources().getColor(R.color.fcitem_gp_lv_bg));
        }
        // The send button and the text field share onClick, which tells them apart by view id.
        view_input.getBtnSend().setOnClickListener(this);
        view_input.getEtContent().setOnClickListener(this);
        ll_content.setVisibility(View.VISIBLE);
    }

    /**
     * 转发
     */
    OnClickListener clickFengxiang = new OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // Reads the reply stored at the card's tag; the web page opens only when the shared
            // URL is non-empty, and the post text is passed as its title.
            RE_NewsDetail rres = (RE_NewsDetail) view.getTag(R.id.ll_article);
            String sUrl=rres.getMsgUrl();
            if(!TextUtils.isEmpty(sUrl)){
                Intent intent = new Intent(FriendNewsDetailActivity.this,
                        WebActivity.class);
                intent.putExtra("url", sUrl);
                intent.putExtra("title", rres.getNews());
                startActivity(intent);
            }
        }
    };
    
    OnClickListener clickcomment = new OnClickListener() {
        
        @Override
        public void onClick(final View v) {
            // The tapped button's on-screen position places the popup; only the y coordinate is
            // used.
            int[] list= new int[2];
            tv_comment.getLocationOnScreen(list);
            int y = list[1];
            // 一个自定义的布局，作为显示的内容
            pop_ll = (LinearLayout) LayoutInflater.from(FriendNewsDetailActivity.this).inflate(
                    R.layout.friend_popwindow, null);
            // 创建一个PopuWidow对象
            if (App.fDensity == 1.5 && App.screenW > 700) {
                // Width example: on a 1.5-density screen 720 pixels wide, w is 720/3+20 = 260; on
                // a 480-wide screen, the else branch gives 480/2-20 = 220, with a height 10 pixels
                // smaller.
                int w = (int) (App.screenW / 3 + 20);
                friend_popwindow=new PopupWindow(pop_ll,w,tv_comment.getHeight()*2, true);
            } else {
                int w = (int) (App.screenW / 2 - 20);
                friend_popwindow=new PopupWindow(pop_ll,w,tv_comment.getHeight()*2-10, true);
            }
            // The x value works out to screenW/2 - w/4; for screenW 720 and w 260 that is
            // 360-130+65 = 295. The popup's top sits 20 pixels above the button.
            friend_popwindow.showAtLocation(tv_comment, Gravity.NO_GRAVITY,(int)App.screenW / 2 - friend_popwindow.getWidth() / 2+friend_popwindow.getWidth()/4, y-20);
            
            // Not focusable but touchable outside, so touches reach the activity, where
            // dispatchTouchEvent closes the popup.
            friend_popwindow.setFocusable(false);
            friend_popwindow.setOutsideTouchable(true);
            friend_popwindow.update();
            friend_popwindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
            final TextView tv_praise = (TextView) pop_ll.findViewById(R.id.praise);
            // From here on, tv_comment names the popup's comment button; the field of the same
            // name is hidden inside this method.
            final TextView tv_comment = (TextView) pop_ll.findViewById(R.id.comment);
            Resources res =getResources();
            final Drawable gd=res.getDrawable(R.drawable.icon_gp_left);
            final Drawable gded=res.getDrawable(R.drawable.icon_gp_ed);
            
            // The like flag is compared as the string "true"; an already-liked post gets the grey
            // liked label and no click listener, so tapping it does nothing.
            if(newsDetail.getIsGoodPoint().equals("true")){
                tv_praise.setText(getResources().getString(R.string.gped).trim());
                gded.setBounds(0, 0, gded.getMinimumWidth(), gded.getMinimumHeight());
                tv_praise.setCompoundDrawables(gded, null, null, null);
                tv_praise.setTextColor(getResources().getColor(R.color.txt_gray));
            }else{
                tv_praise.setText(getResources().getString(R.string.gp));
                gd.setBounds(0, 0, gd.getMinimumWidth(), gd.getMinimumHeight());
                tv_praise.setCompoundDrawables(gd, null, null, null);
                tv_praise.setTextColor(getResources().getColor(R.color.white));
                tv_praise.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Inside isFastDoubleClick's check, the popup is closed and a progress
                        // dialog is shown before the like request; sendGoodPoint's callbacks
                        // dismiss that dialog.
                        if (!isFastDoubleClick()) {
                            dialog = new ProgressDialog(FriendNewsDetailActivity.this, "发布中，请稍等", false);
                            dialog.show();
                            friend_popwindow.dismiss();
                            sendGoodPoint();
                        }
                    }
                });
            }
            // Commenting shows the input bar; the comment itself is sent from the btn_send case of
            // onClick.
            tv_comment.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    friend_popwindow.dismiss();
                    view_input.setVisibility(View.VISIBLE);
                }
            });
            // Recorded only after the popup is shown and wired, so dispatchTouchEvent never closes
            // one that is half set up.
            friend_popisshow = true;
        }
    };
    
    OnClickListener clickFulltext = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            // Reads the reply stored at the view's tag and does nothing when the tag is missing.
            RE_NewsDetail rres = (RE_NewsDetail) v.getTag(R.id.tv_fulltext);
            if (rres != null) {
                // Toggle example: with a 300-character post, a tap while shortened shows all 300
                // characters and the "pack up" label; the next tap shows the first 119 characters
                // plus "...", 122 in all, with the "full text" label.
                if (isfulltext) {
                    news = rres.getNews();
                    tv_content.setText(news);
                    tv_fulltext.setText(R.string.pack_up);
                    isfulltext = false;
                } else {
                    news = rres.getNews().substring(0, 119) + "...";
                    tv_content.setText(news);
                    tv_fulltext.setText(R.string.full_text);
                    isfulltext = true;
                }
            }
        }
    };
    
    OnItemClickListener gvitemclick = new OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The grid's tag holds the reply set in initUI; every image URL is handed to
            // ImageViewActivity through its static setter, and the tapped position goes in the
            // intent.
            RE_NewsDetail rres = (RE_NewsDetail) parent
                    .getTag(R.id.gv_images);
            Intent intent = new Intent(FriendNewsDetailActivity.this, ImageViewActivity.class);
            if (rres.getNewsImages() != null
                    && rres.getNewsImages().size() > 0) {
                ArrayList<String> paths = new ArrayList<String>();
                for (FriendCircleImage fc : rres.getNewsImages()) {
                    paths.add(fc.getImageUrl());
                }
                ImageViewActivity.setArrImages(paths);
            }
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };
    
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries the deleted comment in obj and its index in arrCommentItems in
            // arg2; a null obj is ignored.
            CommentItem commentItem=(CommentItem) msg.obj;
            if(commentItem!=null){
                // remove(int) drops the entry at index arg2, not by equality, so the index must
                // match the list the adapter shows.
                arrCommentItems.remove(msg.arg2);
                if(arrCommentItems.size()==0){
                    ll_comment.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                adapterComment.notifyDataSetChanged();
                // When no friend-circle list is cached there is nothing more to update.
                if (FriendCircleActivity.arrFriendCircles == null) {
                    return;
                }
                for (FriendCircle fc : FriendCircleActivity.arrFriendCircles) {
                    if (fc.getNewsId() == null || newsId == null) {
                        continue;
                    }
                    if (fc.getNewsId().equals(newsId)) {
                        if (fc.getCommentList() == null) {
                            continue;
                        }
                        // Finds the cached copy of the comment by commentId in this post's entry;
                        // entries without an id are skipped.
                        for (CommentItem commentItem2 : fc.getCommentList()) {
                            if(commentItem2.getCommentId()==null)continue;
                            if (commentItem2.getCommentId().equals(commentItem.getCommentId())) {
                                fc.getCommentList().remove(commentItem2);
                                // Returning straight after the removal stops the for-each loop
                                // from advancing over the changed list, which would throw
                                // ConcurrentModificationException.
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Calls the base handler first, then acts on the delete button, the send button and the
        // input field by their view ids.
        switch (view.getId()) {
        case R.id.tv_delete:
            showDlgToAlertDelete();
            break;
        case R.id.btn_send:
            if (!isFastDoubleClick()) {
                final String content = view_input.getText();
                if (TextUtils.isEmpty(content)) {
                    App.showToast(R.string.contentisnull);
                    break;
                }
                // Length rule example: a 60-character comment is sent, while a 61-character one
                // only shows the limit toast.
                if (content.length() > 60) {
                    App.showToast(getString(R.string.neirong60zi));
                    break;
                }
                // The dialog is shown and the keyboard and input bar are hidden before the
                // request; sendComment's callbacks dismiss the dialog.
                dialog = new ProgressDialog(FriendNewsDetailActivity.this,
                        "发布中，请稍等", false);
                dialog.show();
                disInputMethod();
                view_input.setVisibility(View.GONE);
                sendComment(content);
                // The text was already copied into content, so clearing the field here does not
                // change what is sent.
                view_input.clearTxt();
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
        super.showInputMethod();
        // After the base class shows the keyboard, focus moves to the comment field so typing goes
        // there.
        view_input.getEtContent().requestFocus();
    }
    
    private void sendComment(final String content) {
        // Sends the "comment" action with token, account, post id and text, followed by two empty
        // strings, and parses the reply as RE_Comment.
        BelnoviaManager.getInstance().handleMethod(
                Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("comment",
                        app.getToken(), app.getAccount(), newsId, content, "", ""),
                RE_Comment.class, new BelnoviaCallBack<RE_Comment>() {
                    
                    @Override
                    public void onSuccess(final RE_Comment result) {
                        // A null reply shows a failure toast; in both outcomes the progress dialog
                        // is dismissed afterwards.
                        if (result == null || content == null) {
                            App.showToast("发布评论失败");
                        } else {
                            initComments(content, result);
                        }
                        dialog.dismiss();
                        
                    }
                    
                    @Override
                    public void onFail(int type, String errorMsg) {
                        super.onFail(type, errorMsg);
                        dialog.dismiss();
                    }
                    
                }, FriendNewsDetailActivity.this);
    }
    
    private void initComments(String content, RE_Comment result) {
        // Builds the new comment locally from the typed text, the server's comment id, the
        // signed-in user's details and the current time, instead of reloading the post.
        CommentItem commentItem = new CommentItem();
        commentItem.setComment(content);
        commentItem.setCommentId(result.getCommentId());
        commentItem.setId(App.getUserinfo().getAccount());
        commentItem.setName(App.getUserinfo().getName());
        commentItem.setTime(getCurrentTime());
        commentItem.setHeadImage(App.getUserinfo().getHeadImage());
        // The reply target is read from the input view at this point, after the request has come
        // back.
        commentItem.setAtTo(view_input.getName());
        arrCommentItems.add(commentItem);
        adapterComment.notifyDataSetChanged();
        if (FriendCircleActivity.arrFriendCircles == null) {
            return;
        }
        for (FriendCircle fc : FriendCircleActivity.arrFriendCircles) {
            if (fc.getNewsId() == null || newsId == null) {
                continue;
            }
            // The same CommentItem object is added to the first cached entry with this post id
            // whose comment list is not null; an entry with a null list is passed over.
            if (fc.getNewsId().equals(newsId) && fc.getCommentList() != null) {
                fc.getCommentList().add(commentItem);
                break;
            }
        }
    }
    
    @Override
    public boolean before(RequestParams params) {
        // Returns true for every set of request parameters.
        return true;
    }
    
    private void showDlgToAlertDelete() {
        // Asks for confirmation first; only the positive button calls deleteNews, and cancel just
        // closes the dialog.
        new AlertDialog.Builder(FriendNewsDetailActivity.this)
                .setMessage(R.string.is_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                deleteNews();
                            }
                        }).show();
    }
    
    private void deleteNews() {
        // Sends the "deleteNews" action with token, account, an empty string, "1" and the post id;
        // any non-null reply counts as success.
        BelnoviaManager.getInstance().handleMethod(
                Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("deleteNews",
                        app.getToken(), app.getAccount(),"", "1", newsId),
                CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
                    
                    @Override
                    public void onSuccess(final CommonResponse result) {
                        if (result != null) {
                            // Drops the post from the static my-circle list; the break after
                            // removal stops the for-each loop before it advances over the changed
                            // list.
                            if (MyCircle.arrMyCircleModels != null) {
                                for (MyCircleModel mcm : MyCircle.arrMyCircleModels) {
                                    if (mcm.getNewsId() == null
                                            || newsId == null) {
                                        continue;
                                    }
                                    if (mcm.getNewsId().equals(newsId)) {
                                        MyCircle.arrMyCircleModels.remove(mcm);
                                        break;
                                    }
                                }
                            }
                            if (FriendCircleActivity.arrFriendCircles != null) {
                                for (FriendCircle fc : FriendCircleActivity.arrFriendCircles) {
                                    if (fc.getNewsId() == null
                                            || newsId == null) {
                                        continue;
                                    }
                                    if (fc.getNewsId().equals(newsId)) {
                                        FriendCircleActivity.arrFriendCircles
                                                .remove(fc);
                                        // When the deleted post was the last one, a single entry
                                        // marked setNull(true) is added, and the list is written
                                        // to the cache as JSON under "fcjson_xml" plus the
                                        // account, with the name "fcjson_name". The cache is
                                        // written only in this case.
                                        if (FriendCircleActivity.arrFriendCircles
                                                .size() == 0) {
                                            FriendCircle fc1 = new FriendCircle();
                                            fc1.setNull(true);
                                            FriendCircleActivity.arrFriendCircles
                                                    .add(fc1);
                                            RE_FriendCircle re_friendcircle = new RE_FriendCircle();
                                            re_friendcircle
                                                    .setNewsList(FriendCircleActivity.arrFriendCircles);
                                            setCache(
                                                    FriendNewsDetailActivity.this,
                                                    "fcjson_xml"
                                                            + app.getUserInfo()
                                                                    .getAccount(),
                                                    "fcjson_name",
                                                    JSON.toJSONString(re_friendcircle
                                                            .getNewsList()));
                                        }
                                        break;
                                    }
                                }
                            }
                            // RESULT_OK is set before finishing, so the caller gets a result once
                            // the post is gone.
                            setResult(RESULT_OK);
                            FriendNewsDetailActivity.this.finish();
                        } else {
                            App.showToast("删除动态失败");
                        }
                    }
                }, FriendNewsDetailActivity.this);
    }
    
    /**
     * 赞赏的
     */
    private void sendGoodPoint() {
        // Sends the "goodPoint" action with token, account and post id; the reply's content is not
        // read on success.
        BelnoviaManager.getInstance().handleMethod(
                Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("goodPoint",
                        app.getToken(), app.getAccount(), newsId),
                RE_NewsDetail.class, new BelnoviaCallBack<RE_NewsDetail>() {
                    
                    @Override
                    public void onSuccess(RE_NewsDetail result) {
                            // Marking the loaded post as liked makes the next popup show the liked
                            // state and no like action.
                            if (newsDetail != null) {
                                newsDetail.setIsGoodPoint("true");
                            }
                            if (FriendCircleActivity.arrFriendCircles != null) {
                                for (FriendCircle fc : FriendCircleActivity.arrFriendCircles) {
                                    if (fc.getNewsId() == null
                                            || newsId == null) {
                                        continue;
                                    }
                                    if (fc.getNewsId().equals(newsId)) {
                                        GoodPoint gp = new GoodPoint();
                                        gp.setId(app.getUserInfo().getAccount());
                                        gp.setName(app.getUserInfo().getName());
                                        gp.setHeadImage(app.getUserInfo()
                                                .getHeadImage());
                                        // Adds the current user as a liker to the first cached
                                        // entry with this post id and sets that entry's like flag
                                        // to "true".
                                        fc.getGoodPointList().add(gp);
                                        fc.setGoodPointed("true");
                                        break;
                                    }
                                }
                                
                            }
                        // 8 is the value of View.GONE; when the like row was hidden because there
                        // were no likes, it is shown and its list cleared, so only the new avatar
                        // appears.
                        if (8 == ll_goodpoint.getVisibility()) {
                            ll_goodpoint.setVisibility(View.VISIBLE);
                            arrGPUrl.clear();
                        }
                        arrGPUrl.add(app.getUserInfo().getHeadImage());
                        gpAdapter.notifyDataSetChanged();
                        // Closes the progress dialog that the popup's like button opened.
                        dialog.dismiss();
                    }
                    
                    @Override
                    public void onFail(int type, String errorMsg) {
                        super.onFail(type, errorMsg);
                        dialog.dismiss();
                    }
                }, FriendNewsDetailActivity.this);
    }
    

    @Override
    public void doLeftClick() {
        // Back from the title bar returns RESULT_OK, so the caller is told to refresh.
        setResult(RESULT_OK);
        this.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key also finishes with RESULT_OK, and the event is still passed to the base
            // class afterwards.
            setResult(RESULT_OK);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down while the popup is showing is intercepted; the popup is dismissed and
        // its reference cleared.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && friend_popisshow
                && friend_popwindow != null && friend_popwindow.isShowing()) {
            friend_popwindow.dismiss();
            friend_popwindow = null;
            friend_popisshow = false;
            // Returning true consumes the touch-down, so the tap that closes the popup does not
            // also reach the view under it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
