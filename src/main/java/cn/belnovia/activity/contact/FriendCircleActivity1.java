/*
 * Shows the user's friend circle feed in a pull-to-refresh list, with a header view for the cover
 * and head images and an input bar for comments. On creation it clears pending notifications and
 * fills the list from JSON cached in preferences. It then requests page 1 from the server. Later
 * pages come from getFriends, driven by the shared page counter, and a 10 second watchdog thread
 * posts message 1016 if a request is still open. The adapter reports taps through mHandler message
 * codes, and the activity answers by opening other screens, editing the list and rewriting the
 * cache. A cover change runs through the camera or gallery, then a crop, then UploadImage, and
 * ends in changeCoverImage.
 */
package cn.belnovia.activity.contact;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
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
import android.view.Gravity;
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
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.FriendCircleAdapter_new;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.model.UpImageObj;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.CommentItem;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.result.RE_Comment;
import cn.belnovia.model.result.RE_FriendCircle;
import cn.belnovia.utils.DateUtils;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both pull-view listeners, so a pull at the top reloads page 1 and a pull at the
 * bottom fetches the page held in the page counter.
 */
public class FriendCircleActivity1 extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
	private AbPullToRefreshView abPullToRefreshView;
	private FriendCircleAdapter_new adapter;
	/**
	 * Static, so code outside this instance can reach the feed. setData replaces it with a fresh
	 * list on each creation, and the adapter is built on that same list object. Later changes must
	 * therefore mutate this list in place and not reassign it.
	 */
	public static ArrayList<FriendCircle> arrFriendCircles;
	private ViewFriendCircleTop friendCircleTop;
	private ViewInput viewInput;
	private ListView company_lv;
	/**
	 * Next page to request, starting at 1. onSuccess advances it only when a non-empty page
	 * arrives, and every full reload sets it back to 1 first. Example: after two pages of ten
	 * items each, page is 3.
	 */
	private int page = 1;
	/**
	 * Sent to the server as the page size. It is also the cut-off for rewriting the cache: only
	 * changes to items at an index below this value save the list again.
	 */
	private int pagesize = 10; 
	private PopupWindow pop_dialog;
	private LinearLayout ll_dialog;
	/**
	 * Set when a pull gesture starts a request. Whichever path ends that request (success, failure
	 * or the 1016 timeout) closes the matching pull indicator and clears the flag.
	 */
	public boolean IsRefresh = false;
	public boolean IsLoadMore = false;

	private boolean isModify = false;// 是否修改过图片,用于确定清空临时图片文件夹
	private boolean isAddHead = true; // 是否添加头部朋友圈数据
	/**
	 * Cleared at the start of each request and set when its callback returns or the activity
	 * pauses. The watchdog thread reads it after 10 seconds to decide whether to post 1016.
	 */
	private boolean isSuccess = false; // 本次请求是否已结束
	/**
	 * Written on every touch dispatched to this activity, before any popup handling. It is public
	 * and static, so other classes can read the last vertical touch position.
	 */
	public static float touchY;
	private float touchX;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViews must run first because the later steps use the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle_activity1);
		setViews();
		// 将刷新友应圈提示消息取消掉，修改了未读消息个数
		cancelNotifaction();
		setListeners();
		// 设置listview顶部
		setLVHead();
		setData();
	}

	private void setViews() {
		// 设置发布按钮的大小和背景
		textView_right_title.setBackgroundResource(R.drawable.fc_publish_icon);
		textView_right_title.setText("");
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView_right_title
				.getLayoutParams();
		layoutParams.width = (int) getResources().getDimension(R.dimen.ddiy30);
		layoutParams.height = (int) getResources().getDimension(R.dimen.ddiy30);
		textView_right_title.setBackgroundResource(R.drawable.icon_fabu);

		textView_title.setText(getString(R.string.title_friend_circle));
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView);
		company_lv = (ListView) findViewById(R.id.company_lv);
		viewInput = (ViewInput) findViewById(R.id.view_input);

		setABListTextSize(abPullToRefreshView);
	}

	private void cancelNotifaction() {
		NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Each id stored in app.notifactionIds is cancelled; the collection itself is left
		// unchanged.
		if (app.notifactionIds.size() != 0) {
			for (Integer notifactionId : app.notifactionIds) {
				/* 取消通知栏上面的友应圈消息提示 */
				manger.cancel(notifactionId);
			}
		}
		// The unread count is zeroed both on the in-memory contact "PYQ" and under the preference
		// key unread_pyq, so both sources read zero afterwards.
		UserInfo user = ContactListManager.getInstance().getUserById("PYQ");
		user.setUnreadMsgCount(0);// 将未读消息个数置为0
		PreferenceUtils.getInstance(FriendCircleActivity1.this,
				"belnovia", Context.MODE_APPEND).setIntValue(
				"unread_pyq", 0);
	}

	private void setListeners() {
		// The send button goes to this activity's onClick, which finds the target item through the
		// tag that message 1001 places on the button.
		viewInput.getBtnSend().setOnClickListener(this);
		viewInput.getEtContent().setOnEditorActionListener(editorListener);

		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);

		// The two flags pause image loading while the user drags the list but keep it running
		// during a fling.
		PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
				App.imageLoader, true, false);
		company_lv.setOnScrollListener(pauseOnScrollListener);
		// Any touch on the list first closes the comment input. Returning true consumes the touch
		// while the adapter's static copy popup reference is non-null, so the list does not react
		// under that popup.
		company_lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (viewInput.getVisibility() == View.VISIBLE) {
					viewInput.setVisibility(View.GONE);
					disInputMethod();
				}
				return FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa != null;
			}
		});
	}

	private void setLVHead() {
		friendCircleTop = new ViewFriendCircleTop(this);
		company_lv.addHeaderView(friendCircleTop);
		if (app.userInfo.getName() != null) {
			friendCircleTop.setName(app.userInfo.getName());
		}
	}

	private void setData(){
		// A new list and adapter are built each time. The cache fills the list first so something
		// appears before the network answer, and getFriends then replaces it on page 1.
		arrFriendCircles = new ArrayList<FriendCircle>();
		adapter = new FriendCircleAdapter_new(FriendCircleActivity1.this, arrFriendCircles, mHandler);
		company_lv.setAdapter(adapter);
		getCacheData();
		
		// 获取服务器端数据
		getFriends();
	}
	/**
	 * Reads two preference entries keyed by the account. The first feeds only the header through
	 * addUIData, and the second supplies the list items. Because this runs before any server
	 * reply, addUIData records the cached cover URL as its first URL.
	 */
	private void getCacheData(){
		// 第一步，获取本地封面图片数据
		String jsonstr = PreferenceUtils.getFCJson(FriendCircleActivity1.this,
				"coverimage_xml" + app.getUserInfo().getAccount(), "coverimage_name");
		// A missing or empty entry is skipped, and the header or list stays as it is.
		if (jsonstr != null && !jsonstr.equals("")) {
			RE_FriendCircle re_friendcircle = JSONArray
					.parseObject(jsonstr, RE_FriendCircle.class);
			addUIData(re_friendcircle);
		}
		// 第二步，获取本地朋友圈数据
		String jsonstr2 = PreferenceUtils.getFCJson(FriendCircleActivity1.this,
				"fcjson_xml" + app.getUserInfo().getAccount(), "fcjson_name");
		if (jsonstr2 != null && !jsonstr2.equals("")) {
			RE_FriendCircle re_friendcircle = JSONArray
					.parseObject(jsonstr2, RE_FriendCircle.class);
			arrFriendCircles.addAll(re_friendcircle.getNewsList());
		}
	}

	/** 点击回退键的处理 */
	@Override
	public void doLeftClick() {
		// The back button in the title bar closes an open comment input before it closes the
		// screen.
		if (viewInput.getVisibility() == View.VISIBLE) {
			viewInput.setVisibility(View.GONE);
			disInputMethod();
		} else {
			finish();
		}
	}

	/** 标题右边为发布 */
	@Override
	public void doRightClick() {
		// Request code 2002 brings the new post back to onActivityResult, which inserts it locally
		// without a reload.
		if (!isFastDoubleClick()) {// 防止用户短时间内重复点击按钮
			Intent intent = new Intent(FriendCircleActivity1.this,
					FCPublishActivity.class);
			startActivityForResult(intent, 2002);
		}
	}
	
	/**
	 * Holds only the watchdog of the latest request; each call to getFriends replaces the
	 * reference.
	 */
	private Thread thread = null;
	
	private void getFriends() {
		// Without a network connection no request is sent and only the toast is shown.
		if (!App.checkNetwork()) {
			App.showToast("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u3002");
		} else {
			getFriends(true);
		}
	}

	/**
	 * When flag is true, the title-bar progress is shown. A pull refresh passes false because the
	 * pull view shows its own indicator. This overload does not check the network.
	 */
	private void getFriends(boolean flag) {
		isSuccess = false;
		if (flag) {
			displayTitleBarProgress();
		} else {
			dismissTitleBarProgress();
		}
		// Sends action homeFriends with token, account, the current page and the page size, each
		// as a string.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("homeFriends",
						app.getToken(), app.getAccount(), page + "", pagesize + ""),
				RE_FriendCircle.class,
				new BelnoviaCallBack<RE_FriendCircle>() {

					@Override
					public void onSuccess(RE_FriendCircle re_friendcircle) {
						// Only the first successful response updates the header; later pages and
						// refreshes leave it alone.
						if (isAddHead) {
							isAddHead = false;
							addUIData(re_friendcircle);
						}
						// Page 1 replaces the whole list. The same response object is saved under
						// both cache keys, and getCacheData later reads the cover fields from the
						// first key and the list from the second.
						if (page == 1) {
							arrFriendCircles.clear();

							// 修改本地化的封面图片路径数据
							PreferenceUtils
									.setSaveFCJson(
											FriendCircleActivity1.this,
											re_friendcircle,
											"coverimage_xml"
													+ app.getUserInfo()
															.getAccount(),
											"coverimage_name");

							// 修改本地化的朋友圈数据
							PreferenceUtils.setSaveFCJson(FriendCircleActivity1.this,
									re_friendcircle,
									"fcjson_xml" + app.getUserInfo().getAccount(),
									"fcjson_name");

							//如果服务器端返回的数据小于分页数
							if (re_friendcircle.getNewsList().size() < pagesize)
							{
								//数据不足一页，不再加载更多
								abPullToRefreshView.setLoadMoreEnable(false);
								// A short first page turns off load-more. An empty one adds a
								// single placeholder marked null so the adapter has an item to
								// show. Example: 7 items gives 7 rows and no footer loading; 0
								// items gives the placeholder only.
								if (re_friendcircle.getNewsList().size() == 0)
								{
									 //添加一个数据为空的友应圈对象
									FriendCircle fc = new FriendCircle();
									fc.setNull(true);
									arrFriendCircles.add(fc);
								}
								
							}
						}

						// 增加数据
						if (re_friendcircle.getNewsList().size() != 0) {
							// A non-empty page is appended and page advances. Example: page 2 with
							// 10 items grows the list from 10 to 20 and sets page to 3. An empty
							// page turns off load-more and leaves page unchanged.
							arrFriendCircles.addAll(re_friendcircle
									.getNewsList());
							FriendCircleActivity1.this.adapter.notifyDataSetChanged();
							page++;
						} else {
							abPullToRefreshView.setLoadMoreEnable(false);
							FriendCircleActivity1.this.adapter.notifyDataSetChanged();
						}

						// Ends whichever pull indicator started this request, so the next pull can
						// begin.
						if (IsRefresh) {
							abPullToRefreshView.onHeaderRefreshFinish();
							IsRefresh = false;
						}
						if (IsLoadMore) {
							abPullToRefreshView.onFooterLoadFinish();
							IsLoadMore = false;
						}
						// Set before the progress is hidden, so a watchdog that wakes later does
						// not post 1016.
						isSuccess = true;
						dismissTitleBarProgress();
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						// On failure the list and page stay unchanged; only the indicators and the
						// progress are reset.
						if (IsRefresh) {
							abPullToRefreshView.onHeaderRefreshFinish();
							IsRefresh = false;
						}
						if (IsLoadMore) {
							abPullToRefreshView.onFooterLoadFinish();
							IsLoadMore = false;
						}
						isSuccess = true;
						dismissTitleBarProgress();
					}
				});
		
		// 10秒后请求仍未结束则关闭进度提示
		thread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(10 * 1000);
					if (FriendCircleActivity1.this.isFinishing() || isSuccess)
						return;
					Message msg = new Message();
					msg.what = 1016;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

	/**
	 * Cover URL seen on the first addUIData call; it is not changed after that call.
	 */
	private String frist_imgurl = "";
	private boolean fristAdd = true;
	/**
	 * The first call always sets the cover. Later calls set it only when the URL differs from the
	 * first one. Example: cache holds A and the server returns A, so the cover is not reloaded; if
	 * the server returns B, it is set. The head image is set on every call.
	 */
	private void addUIData(RE_FriendCircle re_friendcircle) {

		if (fristAdd)
		{
			frist_imgurl = re_friendcircle.getCoverImage();
		}
		//第一次或者网络数据和本地数据不同时才设置封面照片
		if (fristAdd || !re_friendcircle.getCoverImage().equals(frist_imgurl))
		{
			// 设置封面照片
			friendCircleTop.setCoverImage(re_friendcircle.getCoverImage());
		}
		// 设置头像照片
		friendCircleTop.setHeadImage(re_friendcircle.getHeadImage());
		// 添加点击事件
		friendCircleTop.getIvCoverImage().setOnClickListener(this);
		// Setting the listeners again on each call replaces the previous ones.
		friendCircleTop.getIvHead().setOnClickListener(this);

		fristAdd = false;
	}

	/** 点击事件处理 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (isFastDoubleClick()) {// 防止用户短时间内重复点击按钮
			return;
		}
		// A cover tap opens a full-screen popup offering camera, gallery or cancel. The 1 and 2
		// passed to TakePhotoTools come back as request codes in onActivityResult.
		if (v == friendCircleTop.getIvCoverImage()) {// 点击头部封面图片
			if (viewInput.getVisibility() == View.VISIBLE) {
				viewInput.setVisibility(View.GONE);
				disInputMethod();
			}
			ll_dialog = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.popwindow_dialog_3, null);
			pop_dialog = new PopupWindow(ll_dialog, (int) App.screenW,
					(int) App.screenH, true);
			pop_dialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			pop_dialog.setFocusable(true);// 可聚焦
			pop_dialog.setOutsideTouchable(true);// 设置点击屏幕其他地方弹出框消失
			// update applies the focus and outside-touch flags that were set after the popup was
			// already shown.
			pop_dialog.update();
			pop_dialog.setBackgroundDrawable(new BitmapDrawable());
			RelativeLayout rl_dialog = (RelativeLayout) ll_dialog
					.findViewById(R.id.rl_dialog);
			TextView tv_zhaoxiang = (TextView) ll_dialog
					.findViewById(R.id.tv_zhaoxiang);
			TextView tv_xiangce = (TextView) ll_dialog
					.findViewById(R.id.tv_xiangce);
			TextView tv_cancel = (TextView) ll_dialog
					.findViewById(R.id.tv_cancel);
			// A tap on the dimmed backdrop also closes the popup.
			rl_dialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_dialog.dismiss();
				}
			});
			tv_zhaoxiang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_dialog.dismiss();
					TakePhotoTools.startCameraOrGallery(
							FriendCircleActivity1.this, 1);
				}
			});
			tv_xiangce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_dialog.dismiss();
					TakePhotoTools.startCameraOrGallery(
							FriendCircleActivity1.this, 2);
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_dialog.dismiss();
				}
			});
		} else if (v == friendCircleTop.getIvHead()) {// 点击头像
			if (viewInput.getVisibility() == View.VISIBLE) {
				viewInput.setVisibility(View.GONE);
				disInputMethod();
			}
			// A head tap opens the user's own circle. Its result, under code 2001, can carry a new
			// cover path or a reload request.
			Intent intent = new Intent(FriendCircleActivity1.this,
					MyCircle2.class);
			intent.putExtra("id", app.userInfo.getAccount());
			startActivityForResult(intent, 2001);
		} else {
			switch (v.getId()) {
			case R.id.btn_send:
				if (isFastDoubleClick()) {// 防止用户短时间内重复点击按钮
					break;
				}
				if (!App.checkNetwork()) {
					App.showToast("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u3002");
				} else {
					// The item was attached to the send button by message 1001. With no tag,
					// nothing is sent.
					FriendCircle friendCircle = (FriendCircle) v.getTag(R.id.tag_data);
					if (friendCircle != null) {
						EditText et  = (EditText) findViewById(R.id.et_content);
						// Text longer than 60 characters shows a toast and is not sent. Example:
						// 61 characters stops here, while 60 characters goes through.
						if(et.getText().toString().length()>60)
						{
							App.showToast(getString(R.string.neirong60zi));
							break;
						}
						sendComment(friendCircle);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. The switch covers the photo steps (1 to 3), and the if blocks
		// below handle 2001 to 2003; the two groups use different codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Both photo sources go through startPhotoZoom with the same 480 by 287 size. The
			// camera case reads the file TakePhotoTools.fileName, and the gallery case reads the
			// returned Uri.
			case 1:// 拍照
				// 把图片大小调整到规定高度
				TakePhotoTools
						.startPhotoZoom(this, Uri.fromFile(new File(
								TakePhotoTools.fileName)), 480,
								287);
				break;
			case 2:// 读取相册
				if (data != null) {
					TakePhotoTools.startPhotoZoom(this, data.getData(),
							480, 287);
				}
				break;
			case 3:// 取得裁剪后的返回图片
				TakePhotoTools.getPhoto(this, null);
				// Uploads the file at TakePhotoTools.fileName in the background; changeCoverImage
				// runs only if the upload reports success.
				new UploadImage(TakePhotoTools.fileName).execute();// 上传给后台
				break;
			default:
				break;	
			}
			if (requestCode == 2001) {// 我的友应圈
				// The new cover is shown from the local file path, not a server URL.
				if (data.getStringExtra("headTopImagePath") != null) {// 是否修改了封面图片
				    App.imageLoader.displayImage("file://" + data.getStringExtra("headTopImagePath"),
							friendCircleTop.getIvCoverImage(), App.options_img_default_fctop);
				}
				if (data.getStringExtra("isShuaXin") != null) {// 刷新数据
					page = 1;
					getFriends();
				}
				adapter.notifyDataSetChanged();
			}
			if (requestCode == 2002) {// 表达
				UserInfo u = app.getUserInfo();
				// Builds the posted item locally from the extras and puts it at the top, so the
				// user sees it without a server round trip. Fields the publish screen does not
				// return get empty strings or "false", and a missing time falls back to the
				// current time.
				FriendCircle fc = new FriendCircle();
				fc.setId(u.getAccount());
				fc.setName(u.getName());
				fc.setHeadImage(u.getHeadImage());
				fc.setType("1");
				fc.setNews(data.getStringExtra("news") != null ? data
						.getStringExtra("news") : "");
				fc.setNewsId(data.getStringExtra("newsId") != null ? data
						.getStringExtra("newsId") : "");
				fc.setMsgUrl("");
				fc.setCollected("false");
				fc.setGoodPointed("false");
				fc.setMsgId("");
				fc.setOrgId("");
				fc.setMsgLogoUrl("");
				fc.setShareTips("");
				fc.setTime(data.getStringExtra("time") != null ? data
						.getStringExtra("time") : DateUtils
						.FormateDate(getCurrentTime()));
				fc.setNewsImages(new ArrayList<FriendCircleImage>()); // 表达不存在图片
				fc.setCommentList(new ArrayList<CommentItem>());
				fc.setGoodPointList(new ArrayList<>());
				// Each returned path becomes one image entry. The last entry is removed before
				// they are attached. Example: a, b, c becomes a, b.
				if (data.getStringArrayListExtra("newsImages") != null) {
					ArrayList<String> newsImages = data
							.getStringArrayListExtra("newsImages");
					List<FriendCircleImage> fcis = new ArrayList<FriendCircleImage>();
					for (String ns : newsImages) {
						FriendCircleImage fci = new FriendCircleImage();
						fci.setImageUrl(ns);
						fcis.add(fci);
					}
					fcis.remove(fcis.size() - 1);
					fc.setNewsImages(fcis);
				}
				// The new item goes to index 0. The first null placeholder is then removed, and
				// the break right after remove stops the for-each loop before its iterator is used
				// on the changed list.
				arrFriendCircles.add(0, fc);
				for (FriendCircle f : arrFriendCircles) {
					if (f.isNull()) {
						arrFriendCircles.remove(f);
						break;
					}
				}

				// 添加缓存
				RE_FriendCircle re_friendcircle = new RE_FriendCircle();
				re_friendcircle.setNewsList(arrFriendCircles);
				PreferenceUtils.setSaveFCJson(FriendCircleActivity1.this,
						re_friendcircle,
						"fcjson_xml" + app.getUserInfo()
								.getAccount(),
						"fcjson_name");
				adapter.notifyDataSetChanged();
			}
			// After a forward or web page visit, the feed reloads from page 1.
			if (requestCode == 2003) {// 消息转发
				page = 1;
				getFriends();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Without a network connection, the footer indicator is closed at once so the pull view
		// does not stay in loading state.
		if (!App.checkNetwork()) {
			App.showToast("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u3002");
			abPullToRefreshView.onFooterLoadFinish();
		} else {
			IsLoadMore = true;
			loadTask();
		}
	}
	
	/** 加载更多数据 */
	private void loadTask() {
		// getList only waits 500 ms and returns null. update then calls getFriends(), which checks
		// the network, shows the title progress and requests the current page.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> result) {
				getFriends();
			}
			@Override
			public List<?> getList() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		mAbTask.execute(item);
	}
	
	/**
	 * 刷新页面
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		if (!App.checkNetwork()) {
			App.showToast("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u3002");
			abPullToRefreshView.onHeaderRefreshFinish();
		} else {
			IsRefresh = true;
			// Load-more is turned back on because an earlier short or empty page may have disabled
			// it.
			abPullToRefreshView.setLoadMoreEnable(true);
			refreshTask();
		}
	}
	
	/** 刷新数据 */
	private void refreshTask() {
		// page is reset to 1 inside update, after the 500 ms wait. getFriends(false) then hides
		// the title progress because the header indicator is showing.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> result) {
				page = 1;
				getFriends(false);
			}
			@Override
			public List<?> getList() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * Sends action changeCoverImage with the serialized upload result as its image argument. On
	 * success it shows the local file, not a server URL, and sets isModify so onDestroy clears the
	 * image folder.
	 */
	private void changeCoverImage(final String sImagePath, String sImageUrl){
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("changeCoverImage",
						app.getToken(), app.getAccount(), sImageUrl),
				CommonResponse.class,
				new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {						
						// 修改图片
						App.imageLoader.displayImage("file://"+sImagePath, friendCircleTop.getIvCoverImage(), App.options_img_default_fctop);
						isModify = true;
						System.gc();
					}
				}, this);
	}

	/**
	 * Only the positive button deletes; the negative button just closes the dialog.
	 */
	private void showDlgToAlertDelete(final FriendCircle friendCircle) {
		// 是否删除
		new android.app.AlertDialog.Builder(FriendCircleActivity1.this)
				.setMessage(R.string.is_delete)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteNews(friendCircle);
					}
				}).show();
	}

	/**
	 * 删除发表的动态
	 * @param friendCircle
	 */
	private void deleteNews(final FriendCircle friendCircle){
		// Sends action deleteNews with an empty string, "1" and the news id. The item is removed
		// only after the server confirms.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("deleteNews",
						app.getToken(), app.getAccount(), "", "1",friendCircle.getNewsId()),
				CommonResponse.class,
				new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						// The cache is rewritten only when the item sits at an index below
						// pagesize. Example: index 4 saves and index 12 does not. An item not in
						// the list gives -1, which also saves. The item is removed either way.
						if (arrFriendCircles.indexOf(friendCircle) < pagesize){
							arrFriendCircles.remove(friendCircle);
							// 添加缓存
							RE_FriendCircle re_friendcircle = new RE_FriendCircle();
							re_friendcircle.setNewsList(arrFriendCircles);
							PreferenceUtils.setSaveFCJson(FriendCircleActivity1.this,
									re_friendcircle,
									"fcjson_xml" + app.getUserInfo()
											.getAccount(),
									"fcjson_name");
						}else
							arrFriendCircles.remove(friendCircle);
						// An emptied list gets the null placeholder back, so the adapter still has
						// an item to show.
						if (arrFriendCircles.size() == 0)
						{
							FriendCircle fc = new FriendCircle();
							fc.setNull(true);
							arrFriendCircles.add(fc);
						}
						adapter.notifyDataSetChanged();
					}
				}, this);
	}
	
	/**
	 * 发表评论
	 * 
	 * @param friendCircle
	 */
	private void sendComment(final FriendCircle friendCircle) {
		// The comment is added to the item locally before the request, with an empty id. Success
		// fills in the server's id, and failure removes the comment again.
		String content = viewInput.getText();
		if (TextUtils.isEmpty(content)) {
			App.showToast(R.string.contentisnull);// 消息编辑框中没有任何输入
		} else {
			final CommentItem commentItem = new CommentItem();
			commentItem.setComment(content);
			commentItem.setCommentId("");
			commentItem.setId(app.userInfo.getAccount());
			commentItem.setName(app.userInfo.getName());
			commentItem.setTime(getCurrentTime());
			commentItem.setHeadImage(app.userInfo.getHeadImage());
			// The name held by the input bar becomes the comment's reply target.
			commentItem.setAtTo(viewInput.getName());
			if (friendCircle.getCommentList() == null) {
				List<CommentItem> arrCommentItems = new ArrayList<CommentItem>();
				arrCommentItems.add(commentItem);
				friendCircle.setCommentList(arrCommentItems);
			} else {
				friendCircle.getCommentList().add(commentItem);
			}
			viewInput.setVisibility(View.GONE);
			disInputMethod();
			BelnoviaManager.getInstance().handleMethod(
					Constant.SystemContext.sUrl,
					BelnoviaManager.getInstance().getRequestParams("comment",
							app.getToken(), app.getAccount(),
							friendCircle.getNewsId(), content, "", ""),
					RE_Comment.class, new BelnoviaCallBack<RE_Comment>() {

						@Override
						public void onSuccess(RE_Comment result) {
							// The local comment is found by identity through indexOf, so it must
							// still be in the list when the reply arrives.
							int comment = friendCircle.getCommentList()
									.indexOf(commentItem);
							friendCircle.getCommentList().get(comment)
									.setCommentId(result.getCommentId());
							// Same cache rule as elsewhere: only items at an index below pagesize,
							// or not found (-1), trigger a save.
							if (arrFriendCircles.indexOf(friendCircle) < pagesize)
							{	
								// 添加缓存
								RE_FriendCircle re_friendcircle = new RE_FriendCircle();
								re_friendcircle.setNewsList(arrFriendCircles);
								PreferenceUtils
										.setSaveFCJson(
												FriendCircleActivity1.this,
												re_friendcircle,
												"fcjson_xml"
														+ app.getUserInfo()
																.getAccount(),
												"fcjson_name");
							}
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFail(int type, String errorMsg) {
							super.onFail(type, errorMsg);
							// Failure removes the comment but does not call notifyDataSetChanged.
							friendCircle.getCommentList().remove(commentItem);
						}
					}, this);
		}
	}

	/**
	 * Passed to the adapter in setData and used by the watchdog thread. msg.what picks the action,
	 * and msg.obj carries the FriendCircle or CommentItem concerned.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			FriendCircle friendCircle;
			Intent intent;
			ArrayList<String> imagepaths;
			switch (msg.what) {
			case 1014:// 跳转到发表页
				intent = new Intent(FriendCircleActivity1.this,
						FCPublishActivity.class);
				startActivityForResult(intent,
						2002);
				break;
			case 1015:// 点击搜索
				intent = new Intent(FriendCircleActivity1.this,
						SearchFriendActivity.class);
				startActivityForResult(intent,
						2002);
				break;
			case 1012:// 点击跳转到消息转发页
				friendCircle = (FriendCircle) msg.obj;
				// A shared message opens the forward screen, and its result (2003) reloads the
				// feed. Any other item reopens the publish screen with its text and image URLs,
				// and that result (2002) is inserted locally.
				if (friendCircle.isMsgShared()) {
					intent = new Intent();
					intent.setClass(FriendCircleActivity1.this,
							ShareToFriendsActivity.class);
					intent.putExtra("msgId",
							friendCircle.getMsgId());
					intent.putExtra("title", friendCircle.getNews());
					intent.putExtra("imageUrl",
							friendCircle.getMsgLogoUrl());
					intent.putExtra("trans", "trans");
					startActivityForResult(intent,
							2003);
				} else {
					intent = new Intent(FriendCircleActivity1.this,
							FCPublishActivity.class);
					intent.putExtra("content", friendCircle.getNews());
					if (friendCircle.getNewsImages() != null) {
						imagepaths = new ArrayList<String>();
						for (int i = 0; i < friendCircle.getNewsImages()
								.size(); i++) {
							imagepaths.add(friendCircle.getNewsImages()
									.get(i).getImageUrl());
							intent.putStringArrayListExtra("imagepaths",
									imagepaths);
						}
					}
					startActivityForResult(intent,
							2002);
				}
				break;
			case 1013:// 点击跳转到网页
				friendCircle = (FriendCircle) msg.obj;
				intent = new Intent(FriendCircleActivity1.this,
						WebMessageActivity.class);
				intent.putExtra("title", friendCircle.getNews());
				intent.putExtra("msgId", friendCircle.getMsgId());
				intent.putExtra("orgId", friendCircle.getOrgId());
				intent.putExtra("isCollect", friendCircle.getCollected());
				intent.putExtra("url", friendCircle.getMsgUrl());
				intent.putExtra("imageUrl", friendCircle.getMsgLogoUrl());
				startActivityForResult(intent,
						2003);
				break;
			case 1011:// 继续跳转到我的友应圈
				friendCircle = (FriendCircle) msg.obj;
				intent = new Intent(FriendCircleActivity1.this,
						MyCircle2.class);
				if (friendCircle != null) {
					intent.putExtra("id", friendCircle.getId());
					// The name extra is added only when the item's name differs from the user's
					// own name.
					if (!friendCircle.getName().equals(app.getUserInfo().getName()))
					{//不是用户本人,增加用户的备注功能
						intent.putExtra("name", friendCircle.getShowName());
					}
				}
				startActivityForResult(intent,
						2001);
				break;
			case 1003: // 刷新数据
				friendCircle = (FriendCircle) msg.obj;
				FriendCircleActivity1.this.adapter.notifyDataSetChanged();
				// Refreshes the list, then rewrites the cache when the item sits at an index below
				// pagesize or is not found.
				int i = arrFriendCircles.indexOf(friendCircle);
				if (i < pagesize) {
					// 添加缓存
					RE_FriendCircle re_friendcircle = new RE_FriendCircle();
					re_friendcircle.setNewsList(arrFriendCircles);
					PreferenceUtils
							.setSaveFCJson(
									FriendCircleActivity1.this,
									re_friendcircle,
									"fcjson_xml"
											+ app.getUserInfo()
													.getAccount(),
									"fcjson_name");
					
				}
				break;
			case 1001:// 点击评论信息按钮
				friendCircle = (FriendCircle) msg.obj;
				if (friendCircle != null) {
					// The item is tagged on both the input bar and its send button, so onClick can
					// tell which post the comment belongs to.
					viewInput.setTag(R.id.tag_data, friendCircle);
					viewInput.getBtnSend().setTag(R.id.tag_data, friendCircle);
					viewInput.setVisibility(View.VISIBLE);
					viewInput.setFocus();
					viewInput.getEtContent().performClick();
					showInputMethod();
				}
				break;
			case 1009:// 隐藏评论输入框
				if (viewInput.getVisibility() == View.VISIBLE){
					viewInput.setVisibility(View.GONE);
					disInputMethod();
				}					
				break;
			case 1004:// 删除评论
				// arg1 is the post's index in the list and also decides whether the cache is
				// rewritten. Example: index 3 saves and index 15 does not.
				final int index = msg.arg1;
				final CommentItem comment = (CommentItem) msg.obj;
				arrFriendCircles.get(index).getCommentList().remove(comment);
				adapter.notifyDataSetChanged();
				
				if (index < pagesize) {
					// 添加缓存
					RE_FriendCircle re_friendcircle = new RE_FriendCircle();
					re_friendcircle.setNewsList(arrFriendCircles);
					PreferenceUtils.setSaveFCJson(FriendCircleActivity1.this,
							re_friendcircle,
							"fcjson_xml" + app.getUserInfo().getAccount(),
							"fcjson_name");
				}
				
				break;
			case 1005:// 删除动态
				if (!App.checkNetwork()) {
					App.showToast("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u3002");
				} else {
					friendCircle = (FriendCircle) msg.obj;
					// Posts without a news id are ignored; the others must be confirmed in a
					// dialog before deletion.
					if (friendCircle != null
							&& !TextUtils.isEmpty(friendCircle.getNewsId())) {
						showDlgToAlertDelete(friendCircle);
					}
				}
				break;
			case 1016:
				// 清除滚动条
				dismissTitleBarProgress();
				if (FriendCircleActivity1.this.abPullToRefreshView != null) {
					if (FriendCircleActivity1.this.IsRefresh) {
						abPullToRefreshView.onHeaderRefreshFinish();
						IsRefresh = false;
					}
					if (FriendCircleActivity1.this.IsLoadMore) {
						abPullToRefreshView.onFooterLoadFinish();
						IsLoadMore = false;
					}
				}
				break;
				
			case 1008:// 刷新列表
				// Redraws the list without touching the cache.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView view, int actionId,
				KeyEvent event) {
			// Consuming the next action keeps focus in the comment field; every other action gets
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				return true;
			}

			return false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open comment input first; otherwise the usual back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& viewInput.getVisibility() == View.VISIBLE) {
			viewInput.setVisibility(View.GONE);
			disInputMethod();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**	 
	 * 拦截触摸事件，优先关闭已弹出的复制收藏转发窗口或赞名单窗口
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Touch coordinates are recorded before anything else, so they are current even when the
		// event is consumed below.
		boolean result = true;
		touchX = ev.getX();
		touchY = ev.getY();
		/**
		 * 当手指按下时判断是否弹出了复制收藏转发按钮控件，如果弹出，点击手势在这里作处理
		 */
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			try
			{
				//如果复制布局存在，则移除布局，不处理触摸事件
				if(FriendCircleAdapter_new.fuzhi_popisshow&&FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa!=null&&FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.isShowing()){

					FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.dismiss();
					FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa=null;
					FriendCircleAdapter_new.fuzhi_popisshow=false;
					// Puts back the normal background on the text view the copy popup was opened
					// from.
					FriendCircleAdapter_new.tv.setBackground(getResources().getDrawable(R.drawable.bgap));
					return result;
				}
				//如果赞名单布局存在，则移除布局，不处理触摸事件
				if(FriendCircleAdapter_new.friend_popisshow&&FriendCircleAdapter_new.friend_popwindow!=null&&FriendCircleAdapter_new.friend_popwindow.isShowing()){
					FriendCircleAdapter_new.friend_popwindow.dismiss();
					FriendCircleAdapter_new.friend_popwindow=null;
					FriendCircleAdapter_new.friend_popisshow=false;
					return result;
				}
			}catch(Exception e)
			{
				// Any exception while closing a popup also consumes the event.
				return result;
			}
		}
		result = super.dispatchTouchEvent(ev);
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marks the request as over, so a watchdog that wakes after the pause does not post 1016.
		isSuccess = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The external belnovia/images folder is deleted only when a cover change succeeded during
		// this screen's life.
		if (isModify) {
			String saveDir = Environment.getExternalStorageDirectory()
					+ "/belnovia/images";
			File file = new File(saveDir);
			delete(file);
			System.gc();
		}
	}
	
	/**
	 * doInBackground uploads the file and returns the response text. onPostExecute on the main
	 * thread checks the success flag and passes the result on to changeCoverImage.
	 */
	class UploadImage extends AsyncTask<String, String, String> {
		private String sImagePath = "";

		/**
		 * The path is fixed here; any arguments passed to execute are not used.
		 */
		public UploadImage(String sImagePath) {
			this.sImagePath = sImagePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return UploadUtil.sendImage(sImagePath, Constant.SystemContext.sUrl_upload_image);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				UpImageObj upImageObj = JSONArray.parseObject(result,
						UpImageObj.class);
				if (upImageObj.isSuccess()){
					// A single JSON object is wrapped in brackets so parseArray always gets an
					// array. Example: {...} becomes [{...}]. The list is then written back to JSON
					// with the date-format feature.
					List<UpImageUrlObj> list_url = JSONArray.parseArray(result.startsWith("[")?result:"["+result+"]", UpImageUrlObj.class);
					String str = JSON.toJSONString(list_url,
							SerializerFeature.WriteDateUseDateFormat);
					changeCoverImage(sImagePath, str);
				}else {
					// A response that fails to parse lands in the catch block below, which only
					// prints the stack trace and shows no toast.
					App.showToast(R.string.upload_image_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
