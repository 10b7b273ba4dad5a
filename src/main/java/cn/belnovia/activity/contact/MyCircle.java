/*
 * Shows a paged list of friend-circle posts for one account, taken from the "id" intent extra, and
 * lets the signed-in user manage their own posts and cover image. getNews sends a "homePage"
 * request for the page in the page field and merges each response into the shared static
 * arrMyCircleModels, which MyCircleAdapter2 displays. Pull-to-refresh and footer loading set a
 * flag, wait briefly in an AbTask, and then call getNews again. Row actions come back from the
 * adapter as mHandler messages that open delete, share, publish or detail screens. Results from
 * those screens, and from the camera, gallery and crop steps of a cover change, arrive in
 * onActivityResult.
 */
package cn.belnovia.activity.contact;

import android.app.AlertDialog;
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.MyCircleAdapter2;
import cn.belnovia.adapter.contact.ShowBigImage;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.UpImageObj;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.contact.MyCircleModel;
import cn.belnovia.model.result.RE_MyCircle;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.view.ViewFriendCircleTop;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCircle extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private String belnovia_id;
	private String belnovia_name;
	private boolean isMy;

	/**
	 * Next page to request, starting at 1. It goes up by one only after a response with items, and
	 * refresh or a successful publish puts it back to 1.
	 */
	private int page = 1;
	private int pagesize = 10;
	private AbPullToRefreshView abPullToRefreshView;
	private ListView company_lv;
	private ViewFriendCircleTop friendCircleTop;
	private MyCircleAdapter2 adapter;
	/**
	 * True until the first successful response, so the header's head and cover images are filled
	 * once per activity and later refreshes leave them alone.
	 */
	private boolean isAddHead = true;
	public static float touchY;
	/**
	 * IsRefresh and IsLoadMore are set by the pull gestures and cleared in both getNews callbacks,
	 * so the matching header or footer indicator is always told to finish.
	 */
	public boolean IsRefresh = false;
	public boolean IsLoadMore = false;
	/**
	 * Set after a publish or share returns OK; doLeftClick and the back key then add an
	 * "isShuaXin" extra to the result.
	 */
	private boolean isShuaXin = false;

	/**
	 * Static so that other screens can reach the list. setData replaces it with a new list each
	 * time this activity is created.
	 */
	public static ArrayList<MyCircleModel> arrMyCircleModels;

	private LinearLayout ll_dialog;
	private PopupWindow pop_dialog;
	private String headImage;
	// 判断是否修改了封面图片
	private boolean isModify = false;

	/**
	 * Local file of the last cover image the server accepted; it is returned to the caller as
	 * "headTopImagePath" when the screen closes.
	 */
	private String headTopImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle1);

		// The order matters: getIntentData writes into friendCircleTop, so the header must exist
		// first. setData runs last because getNews reads isMy and belnovia_id.
		setViewAndListenAndLVHead();
		getIntentData();
		setData();
	}

	private void setViewAndListenAndLVHead() {
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView);
		company_lv = (ListView) findViewById(R.id.company_lv);

		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);

		friendCircleTop = new ViewFriendCircleTop(this);

		company_lv.addHeaderView(friendCircleTop);
		
		setABListTextSize(abPullToRefreshView);
	}

	private void getIntentData() {
		belnovia_id = getIntent().getStringExtra("id");
		belnovia_name = getIntent().getStringExtra("name");
		// The intent must carry an "id" extra, or equals throws a NullPointerException. A match
		// with the signed-in account turns on own-profile mode.
		if (belnovia_id.equals(App.getUserinfo().getAccount())) {// 个人动态

			isMy = true;
			textView_right_title.setVisibility(View.GONE);
			// The cover only gets a click listener on one's own profile, so the change-cover popup
			// in onClick never opens for other users.
			friendCircleTop.getIvCoverImage().setOnClickListener(this);
			textView_title.setText(getString(R.string.title_my_circle));
			friendCircleTop.setName(app.getUserInfo().getName());
		} else {
			isMy = false;
			textView_right_title.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(belnovia_name)) {
				textView_title.setText(belnovia_name);
				friendCircleTop.setName(belnovia_name);
			} else {
				textView_title.setText("");
				friendCircleTop.setName("");
			}
		}
	}

	private void setData() {
		// The adapter gets mHandler so its rows can post messages 1000, 1005 and 1012 back to this
		// activity.
		arrMyCircleModels = new ArrayList<MyCircleModel>();
		adapter = new MyCircleAdapter2(this, arrMyCircleModels, mHandler);
		company_lv.setAdapter(adapter);
		company_lv.setOnScrollListener(getPauseOnScrollListener());
		getNews();
	}

	private void getNews() {
		// isMy is sent as "1" for one's own posts and "2" for someone else's, together with the
		// viewed id, the page and pagesize.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("homePage",
						app.getToken(), app.getAccount(), isMy?"1":"2", belnovia_id, page + "",
						pagesize + ""), RE_MyCircle.class,
				new BelnoviaCallBack<RE_MyCircle>() {
					@Override
					public void onSuccess(RE_MyCircle re_mycircle) {
						if (isAddHead) {
							addUIData(re_mycircle);
							isAddHead = false;
						}
						// Page 1 replaces the list. On one's own profile a placeholder marked as a
						// publish entry goes first, stamped with the current time, and handler
						// message 1000 later opens the publish screen for it.
						if (page == 1) {
							arrMyCircleModels.clear();
							if (isMy) {
								MyCircleModel mcm = new MyCircleModel();
								mcm.setPublish(true);
								SimpleDateFormat sDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd   HH:mm:ss");
								mcm.setTime(sDateFormat.format(new Date()));
								arrMyCircleModels.add(mcm);
							}
							// A first page of fewer than 10 items (the page size) means there is
							// nothing more to load. For example, 4 items disables the footer, and
							// onHeaderRefresh turns it back on.
							if(re_mycircle.getNewsList().size() < 10){
								abPullToRefreshView.setLoadMoreEnable(false);
							}
						}
						// Only a response with items moves the page forward. An empty response
						// turns off footer loading but still refreshes the adapter, so a cleared
						// page 1 is redrawn.
						if (re_mycircle.getNewsList().size() != 0) {
							arrMyCircleModels.addAll(re_mycircle.getNewsList());
							adapter.notifyDataSetChanged();
							page = page + 1;
						} else {
							adapter.notifyDataSetChanged();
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
				}, MyCircle.this);

	}

	private void addUIData(RE_MyCircle re_mycircle) {
		headImage = re_mycircle.getHeadImage();
		friendCircleTop.setHeadImage(re_mycircle.getHeadImage());
		friendCircleTop.setCoverImage(re_mycircle.getCoverImage());
		// The head image becomes clickable only after the first load has set headImage, which
		// onClick passes to ShowBigImage.
		friendCircleTop.getIvHead().setOnClickListener(this);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		IsLoadMore = true;
		loadTask();
	}

	/**
	 * getList only sleeps 500 ms and returns null. update then calls getNews with the current
	 * page, so a footer load asks for the page after the last one that had items.
	 */
	private void loadTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> list) {
				getNews();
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

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		IsRefresh = true;
		// Load-more is turned back on before reloading, because an earlier short or empty page may
		// have disabled it.
		abPullToRefreshView.setLoadMoreEnable(true);
		refreshTask();
	}

	private void refreshTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> list) {
				// The page is reset here, inside update, not in onHeaderRefresh, so the request
				// made after the delay asks for page 1 and the success handler clears the list.
				page = 1;
				getNews();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Codes 1 and 2 come from the cover popup (camera and
		// gallery) and both go to TakePhotoTools.startPhotoZoom with 480 and 287. If that throws,
		// the method returns early and super.onActivityResult is skipped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					TakePhotoTools.startPhotoZoom(this,
							Uri.fromFile(new File(TakePhotoTools.fileName)),
							480, 287);
				} catch (Exception e) {
					return;
				}
				break;
			case 2:
				if (data != null) {
					try {
						TakePhotoTools.startPhotoZoom(this, data.getData(),
								480, 287);
					} catch (Exception e) {
						return;
					}
				}
				break;
			case 3:
				TakePhotoTools.getPhoto(this, null); // 压缩图片, 并得到压缩后的路径
				// The upload reads TakePhotoTools.fileName, the same path used for the camera in
				// case 1.
				UploadImage uploadImage = new UploadImage(TakePhotoTools.fileName);
				uploadImage.execute();
				break;
			}
			// Code 2002 comes back from FCPublishActivity and 2003 from ShareToFriendsActivity.
			// Either way the list is reloaded from page 1 so the new post shows up.
			if(requestCode == 2003 || requestCode==2002){
				isShuaXin = true;
				page = 1;
				getNews();
				App.showToast("发布成功");
			}
			
			// Code 2000 comes back from the detail screen. It only redraws the rows from the
			// current list and does not fetch again.
			if(requestCode == 2000){
				adapter.notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Message codes: 1005 asks to delete the post in msg.obj, 1012 reposts it, and 1000 opens it.
	 * A null model is skipped for 1005, while 1012 and 1000 assume msg.obj is set.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1005:
				MyCircleModel myCircleModel = (MyCircleModel) msg.obj;
				if (myCircleModel != null) {
					showDlgToAlertDelete(myCircleModel);
				}
				break;
			case 1012:
				MyCircleModel myCircleModel1 = (MyCircleModel) msg.obj;
				// A shared item goes to ShareToFriendsActivity with its id, text and logo. Any
				// other post reopens the publish screen prefilled with its text and, if it has
				// images, their URLs under "imagepaths".
				if (myCircleModel1.isMsgShared()) {
					Intent intent = new Intent();
					intent.setClass(MyCircle.this, ShareToFriendsActivity.class);
					intent.putExtra("msgId", myCircleModel1.getMsgId());
					intent.putExtra("title", myCircleModel1.getNews());
					intent.putExtra("imageUrl", myCircleModel1.getMsgLogoUrl());
					intent.putExtra("trans", "trans");
					startActivityForResult(intent, 2003);
				} else {
					Intent intent = new Intent(MyCircle.this, FCPublishActivity.class);
					intent.putExtra("content", myCircleModel1.getNews());
					if (myCircleModel1.getNewsImages() != null) {
						ArrayList<String> imagepaths = new ArrayList<String>();
						for (int i = 0; i < myCircleModel1.getNewsImages()
								.size(); i++) {
							imagepaths.add(myCircleModel1.getNewsImages().get(i)
									.getImageUrl());
							intent.putStringArrayListExtra("imagepaths",
									imagepaths);
						}
					}
					startActivityForResult(intent, 2002);
				}
				break;
			case 1000:
				MyCircleModel myCircleModel2 = (MyCircleModel) msg.obj;
				// The page-1 placeholder opens an empty publish screen, while a real post opens
				// its detail view. The viewed user's name is passed only when the profile is not
				// one's own.
				if (myCircleModel2.isPublish()) {
					Intent intent = new Intent(MyCircle.this, FCPublishActivity.class);
					startActivityForResult(intent, 2002);
				} else {
					Intent intent = new Intent(MyCircle.this, FriendNewsDetailActivity.class);
					intent.putExtra("newsid", myCircleModel2.getNewsId());
					intent.putExtra("ismyid", myCircleModel2.getId());
					if(!isMy){
						intent.putExtra("name", belnovia_name);
					}					
					startActivityForResult(intent, 2000);
				}
				break;
			default:
				break;

			}
		}
	};

	// 删除个人动态
	private void showDlgToAlertDelete(final MyCircleModel myCircleModel) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.is_delete)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteNews(myCircleModel);
							}
						}).show();
	}

	// 删除
	private void deleteNews(final MyCircleModel myCircleModel) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("deleteNews",
						app.getToken(), app.getAccount(), "", "1", myCircleModel.getNewsId()),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse result) {
						// The post is removed from this list only after the server accepts the
						// delete, and the same news id is then removed from FriendCircleActivity's
						// static list if that list exists.
						arrMyCircleModels.remove(myCircleModel);
						adapter.notifyDataSetChanged();
						if(FriendCircleActivity.arrFriendCircles != null){
							for(FriendCircle fc : FriendCircleActivity.arrFriendCircles){
								if(fc.getNewsId().equals(myCircleModel.getNewsId())){
									FriendCircleActivity.arrFriendCircles.remove(fc);
									// The loop stops right after the removal. Going on with the
									// for-each over a list that has just changed could throw
									// ConcurrentModificationException for standard lists.
									break;
								}
							}
						}
					}
				}, MyCircle.this);
	}

	@Override
	public void doRightClick() {
		if (isFastDoubleClick())
			return;
	}

	@Override
	public void doLeftClick() {
		Intent intent = new Intent();
		// Returns -1, the value of RESULT_OK, with the new cover path and the refresh marker when
		// they are set, so the calling screen can update itself.
		if (headTopImagePath != null) {
			intent.putExtra("headTopImagePath", headTopImagePath);
		}
		if(isShuaXin){
			intent.putExtra("isShuaXin", "isShuaXin");
		}
		setResult(-1, intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back closes an open cover popup first. Only when no popup is showing does it finish
			// with the same result as doLeftClick.
			if (pop_dialog != null && pop_dialog.isShowing()) {
				pop_dialog.dismiss();
			} else {
				Intent intent = new Intent();
				if (headTopImagePath != null) {
					intent.putExtra("headTopImagePath", headTopImagePath);
				}
				if(isShuaXin){
					intent.putExtra("isShuaXin", "isShuaXin");
				}
				setResult(-1, intent);
				finish();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void changeCoverImage(final String sImagePath, final String sImageUrl) {
		BelnoviaManager.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams(
								"changeCoverImage", app.getToken(),
								app.getAccount(), sImageUrl),
						CommonResponse.class,
						new BelnoviaCallBack<CommonResponse>() {
							@Override
							public void onSuccess(
									CommonResponse re) {
								// The path is recorded and isModify set only after the server
								// confirms. The new cover is shown from the local file rather than
								// downloaded again.
								headTopImagePath = sImagePath;
								App.imageLoader.displayImage("file://" + sImagePath, friendCircleTop.getIvCoverImage(),ImageUtils.getDisplayImageOptions(R.drawable.bg_title_pic, 0));
								isModify = true;
							}
						}, MyCircle.this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (isFastDoubleClick())
			return;
		if (v == friendCircleTop.getIvHead()) {
			Intent intent = new Intent(MyCircle.this, ShowBigImage.class);
			intent.putExtra("path", headImage);
			startActivity(intent);
		} else if (v == friendCircleTop.getIvCoverImage()) {
			// A full-screen popup (App.screenW by App.screenH). Tapping its background or the
			// cancel item only dismisses it, while tv1 and tv2 start request codes 1 and 2.
			ll_dialog = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.popwindow_dialog_3, null);
			pop_dialog = new PopupWindow(ll_dialog, (int) App.screenW,
					(int) App.screenH, true);
			pop_dialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			pop_dialog.setFocusable(false);
			pop_dialog.setOutsideTouchable(true);
			pop_dialog.update();
			pop_dialog.setBackgroundDrawable(new BitmapDrawable());
			RelativeLayout rl_dialog = (RelativeLayout) ll_dialog
					.findViewById(R.id.rl_dialog);
			TextView tv_zhaoxiang = (TextView) ll_dialog.findViewById(R.id.tv1);
			TextView tv_xiangce = (TextView) ll_dialog.findViewById(R.id.tv2);
			TextView tv_cancel = (TextView) ll_dialog.findViewById(R.id.tv3);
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
					TakePhotoTools.startCameraOrGallery(MyCircle.this, 1);
				}
			});
			tv_xiangce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop_dialog.dismiss();
					TakePhotoTools.startCameraOrGallery(MyCircle.this, 2);
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop_dialog.dismiss();
				}
			});

		}
	}

	// 上传封面图片
	class UploadImage extends AsyncTask<String, String, String> {
		private String sImagePath = "";

		public UploadImage(String sImagePath) {
			this.sImagePath = sImagePath;
		}

		@Override
		protected void onPreExecute() {
			displayTitleBarProgress();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = UploadUtil.sendImage(sImagePath,
					Constant.SystemContext.sUrl_upload_image, 80);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// If the upload response is null or cannot be parsed, an exception is thrown and
				// the catch block hides the progress indicator.
				UpImageObj upImageObj = JSON.parseObject(result,
						UpImageObj.class);
				if (upImageObj.isSuccess()) {
					// A single JSON object is wrapped in brackets so that it parses as a list. For
					// example, {...} becomes [{...}], while a response that starts with "[" is
					// used as it is.
					List<UpImageUrlObj> list_url = JSON.parseArray(
							result.startsWith("[") ? result : "[" + result
									+ "]", UpImageUrlObj.class);
					String imagesJson = JSON.toJSONString(list_url,
							SerializerFeature.WriteDateUseDateFormat);
					// The re-serialized URL list is sent as the cover value, and the local path is
					// passed along for display after success.
					changeCoverImage(sImagePath, imagesJson);
				} else {
					App.showToast(R.string.upload_image_fail);
					dismissTitleBarProgress();
				}
			} catch (Exception e) {
				dismissTitleBarProgress();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Files under belnovia/images are deleted only when a cover change succeeded.
		if (isModify) {
			 String saveDir = Environment.getExternalStorageDirectory()
			 + "/belnovia/images";
			 File file = new File(saveDir);
			 delete(file);
			System.gc();
		}

	}

}
