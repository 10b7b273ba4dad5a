/*
 * Shows one user's posts page: a header with avatar and cover image above a paged list. The list
 * is fetched through the "homePage" request 10 posts at a time, with pull-to-refresh and
 * load-more. The intent's "id" decides whether this is the viewer's own page. An own page gets a
 * leading publish placeholder row and lets the cover be replaced through camera or gallery, crop,
 * upload and a "changeCoverImage" request. The list adapter reports taps back through mHandler,
 * which opens detail, publish or share screens or asks before deleting. On leaving, the result
 * intent tells the caller whether the cover changed or posts were published.
 */
package cn.belnovia.activity.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.EnlargeImageViewActivity;
import cn.belnovia.adapter.contact.MyCircleAdapter2;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.model.UpImageObj;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.model.contact.MyCircleModel;
import cn.belnovia.model.result.RE_MyCircle;
import cn.belnovia.utils.DialogSelector;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.view.ViewFriendCircleTop;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The same view serves both pull gestures: the header refresh resets to page 1, and the footer
 * load asks for the next page.
 */
public class MyCircle2 extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{

	private ViewFriendCircleTop friendCircleTop;
	
	private ListView company_lv;
	private AbPullToRefreshView abPullToRefreshView;
	private MyCircleAdapter2 adapter;

	private String belnovia_id, belnovia_name;
	private boolean isMy;  //此页面是否是用户本人
	/**
	 * The next page to request. It starts at 1, and getNews advances it only when a non-empty page
	 * arrives.
	 */
	private int page = 1;
	/**
	 * getNews decides whether more pages exist by comparing against the literal 10, not this
	 * field.
	 */
	private int pagesize = 10;
	/**
	 * Static, so it is shared across instances and replaced with a new list each time setData
	 * runs.
	 */
	public static ArrayList<MyCircleModel> arrMyCircleModels;
	public static float touchY;
	private float touchX;

	/**
	 * Stays true until the first successful response fills the header, so later pages do not reset
	 * the avatar and cover.
	 */
	private boolean isAddHead = true;
	public boolean IsRefresh = false, IsLoadMore = false; //下拉刷新和加载更多标识	
	/**
	 * Set after a publish or share returns, so the result intent tells the caller that the posts
	 * changed.
	 */
	private boolean isShuaXin = false;
	/**
	 * Set when the cover change succeeds. onDestroy then deletes the cached image folder.
	 */
	private boolean isModify = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle1);
		// The order matters. The views must exist before getIntentData sets titles and listeners,
		// and the adapter must exist before the getNews callback notifies it.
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
		// Equality with the logged-in account switches on own-page mode. If the "id" extra is
		// missing, belnovia_id is null and this call throws.
		if (belnovia_id.equals(app.userInfo.getAccount())) {
			isMy = true;
			textView_right_title.setVisibility(View.GONE);
			// Only the owner gets a cover click handler, and onClick routes it to the photo
			// picker.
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
		arrMyCircleModels = new ArrayList<MyCircleModel>();
		// The adapter holds this same list object, so later clear and addAll calls followed by
		// notifyDataSetChanged update the view.
		adapter = new MyCircleAdapter2(this, arrMyCircleModels,mHandler);
		company_lv.setAdapter(adapter);

		getNews();
	}

	/**
	 * Requests the page held in the page field. The fourth parameter is "1" for the viewer's own
	 * page and "2" otherwise.
	 */
	private void getNews() {
		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams(
								"homePage", app.getToken(), app.getAccount(), isMy?"1":"2", belnovia_id, page+"", pagesize+""),
						RE_MyCircle.class,
						new BelnoviaCallBack<RE_MyCircle>() {
							public void onSuccess(RE_MyCircle re_mycircle) {
								if (isAddHead) {
									addUIData(re_mycircle);
									isAddHead = false;
								}

								// On page 1 the list is rebuilt. For the owner, a placeholder
								// model marked as publish and stamped with the current time goes
								// first, and the handler turns a tap on it into opening the
								// publish screen.
								if (page ==1) {
									arrMyCircleModels.clear();
									
									if (isMy) {
										MyCircleModel mcm = new MyCircleModel();
										mcm.setPublish(true);
										SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
										mcm.setTime(sDateFormat.format(new Date()));
										arrMyCircleModels.add(mcm);
									}
									// Fewer than 10 posts on page 1 means there is nothing more to
									// load, so load-more is switched off. For example, 7 posts
									// leaves load-more disabled.
									if (re_mycircle.getNewsList().size()<10) {
										abPullToRefreshView.setLoadMoreEnable(false);
									}
								}
								
								// page advances only when posts arrive: after page 1 returns 10
								// posts, page becomes 2. An empty result leaves page unchanged and
								// disables load-more.
								if (re_mycircle.getNewsList().size() != 0) {
									arrMyCircleModels.addAll(re_mycircle.getNewsList());
									adapter.notifyDataSetChanged();	
									page++;
								}else{
									adapter.notifyDataSetChanged();
									abPullToRefreshView.setLoadMoreEnable(false);
								}
								
								// Only the gesture that started this request is finished. A plain
								// getNews called from onActivityResult has neither flag set.
								if(IsRefresh){
									abPullToRefreshView.onHeaderRefreshFinish();
									IsRefresh=false;
								}
								if(IsLoadMore){
									abPullToRefreshView.onFooterLoadFinish();
									IsLoadMore=false;
								}
							}
							// On failure the list and page stay as they were. Only the pull
							// indicators are released, so the user can pull again.
							public void onFail(int type, String errorMsg) {
								super.onFail(type, errorMsg);
								if(IsRefresh){
									abPullToRefreshView.onHeaderRefreshFinish();
									IsRefresh=false;
								}
								if(IsLoadMore){
									abPullToRefreshView.onFooterLoadFinish();
									IsLoadMore=false;
								}
							}
						}, this);

	}

	private void addUIData(RE_MyCircle re_mycircle) {
			friendCircleTop.setHeadImage(re_mycircle.getHeadImage());
			friendCircleTop.setCoverImage(re_mycircle.getCoverImage());
			friendCircleTop.getIvHead().setOnClickListener(this);
		
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		IsLoadMore = true;
		loadTask();
	}

	/**
	 * getList only waits 500 ms and returns null. update then requests the current page, which
	 * already points at the next one.
	 */
	private void loadTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			// 更新UI操作函数
			public void update(List<?> arg0) {
				getNews();
			}

			@Override
			// 具体的操作
			public List<?> getList() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		mAbTask.execute(new AbTaskItem[] { item });
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		IsRefresh = true;
		// Load-more is re-enabled, because a refreshed first page may be full even if an earlier
		// short page had disabled it.
		abPullToRefreshView.setLoadMoreEnable(true);
		refreshTask();

	}

	private void refreshTask() {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			// 更新UI操作函数
			public void update(List<?> arg0) {
				// Resetting page to 1 makes getNews clear and rebuild the list.
				page=1;
				getNews();
			}

			@Override
			// 具体的操作
			public List<?> getList() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		mAbTask.execute(new AbTaskItem[] { item });
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			// Request codes 1, 2 and 3 are the camera, gallery and crop steps of a cover change.
			// 2002 and 2003 are a finished publish or share, and 2000 is a return from the detail
			// screen.
			switch (requestCode) {
			case 1:// 相机返回的
				// 启动裁剪界面
				try {
					// Crops to a 480x287 output. Any exception here returns at once, which also
					// skips super.onActivityResult.
					TakePhotoTools.startPhotoZoom(this,Uri.fromFile(new File(TakePhotoTools.fileName)), 480, 287);
				} catch (Exception e) {
					return;
				}
				break;
			case 2:// 图库返回的
				if (data != null) {
					try {
						TakePhotoTools.startPhotoZoom(this,data.getData(), 480, 287); // 启动裁剪界面	
					} catch (Exception e) {
						return;
					}
					
				}
				break;
			case 3:// 裁剪返回的
				// After cropping, the file at TakePhotoTools.fileName is uploaded, and a
				// successful upload continues into changeCoverImage.
				TakePhotoTools.getPhoto(this, null);
				new UploadImage(TakePhotoTools.fileName).execute();				
				break;
			}
			
			// Reloads from page 1 so the new post appears, and marks isShuaXin for the caller.
			if (requestCode == 2002||requestCode == 2003) {
				isShuaXin = true;
				page=1;
				getNews();
				App.showToast("发布成功");
			}
			if (requestCode == 2000) {
				adapter.notifyDataSetChanged();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Only the confirm button acts, by calling deleteNews; cancel just closes the dialog.
	 */
	private void showDlgToAlertDelete(final MyCircleModel myCircleModel) {
		new AlertDialog.Builder(this)
		.setMessage(R.string.is_delete)
		.setNegativeButton(R.string.cancel,null)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						deleteNews(myCircleModel);
					}
				}).show();		
	}
	
	private void deleteNews(final MyCircleModel myCircleModel) {
		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams(
								"deleteNews", app.getToken(), app.getAccount(), "","1",myCircleModel.getNewsId()),
								CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
							// Removes the post here and, if the friend-circle screen's static list
							// exists, also the first entry there with the same news id. The loop
							// breaks right after removing so it does not keep iterating over a
							// list it has just changed.
							public void onSuccess(CommonResponse result) {
								arrMyCircleModels.remove(myCircleModel);
								adapter.notifyDataSetChanged();								
								if (FriendCircleActivity1.arrFriendCircles != null) {
									for (FriendCircle fc : FriendCircleActivity1.arrFriendCircles) {
										if (fc.getNewsId().equals(myCircleModel.getNewsId())) {
											FriendCircleActivity1.arrFriendCircles.remove(fc);
											break;
										}
									}
								}
							}
						}, this);

	}

	@Override
	public void doRightClick() {
		// Offers the camera (request 1) or the gallery (request 2). Position 2, cancel, does
		// nothing.
		if (!isFastDoubleClick()) {
			DialogSelector.showSelectDlg(this, null, new String[] {"拍照", "从手机中选择", "取消" }, 
					new DialogSelector.OnItemSelectListener() {
				@Override
				public void onItemSelected(int position) {
					switch (position) {
					case 0:
						TakePhotoTools.startCameraOrGallery(MyCircle2.this, 1);
						break;
					case 1:
						TakePhotoTools.startCameraOrGallery(MyCircle2.this, 2);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Local path of a cover uploaded during this visit. It is returned to the caller on back so
	 * that screen can show the new cover.
	 */
	private String headTopImagePath;
	
	@Override
	public void doLeftClick() {
		Intent intent = new Intent();
		if (headTopImagePath != null) {
			intent.putExtra("headTopImagePath", headTopImagePath);
		}
		if (isShuaXin) {
			intent.putExtra("isShuaXin", "isShuaXin");
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and returns true. Every other key goes to the default
		// handling.
		boolean ishaveData = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			if (headTopImagePath != null) {
				intent.putExtra("headTopImagePath", headTopImagePath);
			}
			if (isShuaXin) {
				intent.putExtra("isShuaXin", "isShuaXin");
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			ishaveData = super.onKeyDown(keyCode, event);
			break;
		}
		return ishaveData;
	}
	
	
	
	/**
	 * sImagePath is the local file to show as the new cover, and sImageUrl is the JSON array
	 * string built from the upload response.
	 */
	private void changeCoverImage(final String sImagePath,String sImageUrl) {
		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams(
								"changeCoverImage", app.getToken(), app.getAccount(), sImageUrl),
								CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
							public void onSuccess(CommonResponse result) {
								headTopImagePath = sImagePath;
								// Shows the local file rather than the uploaded URL, so nothing
								// has to be downloaded.
								App.imageLoader.displayImage("file://" + sImagePath,friendCircleTop.getIvCoverImage(), App.options_img_default_fctop);
								isModify = true;
							}
						}, this);

	}
	
	
	@Override  
    public void onClick(View v) {  
		super.onClick(v);
		if (!isFastDoubleClick()) {
			// Tapping the avatar copies its drawing cache into a new bitmap and passes it as a
			// Parcelable extra to the enlarge screen, which recycles the bitmap it receives.
			if (v == friendCircleTop.getIvHead()) {
				ImageView head = (ImageView)v;
			  	Intent intent=new Intent(this,EnlargeImageViewActivity.class);
				head.setDrawingCacheEnabled(true);
				// The copy is made before the cache is disabled, because disabling the drawing
				// cache destroys the cached bitmap.
				Bitmap sbmp = Bitmap.createBitmap(head.getDrawingCache());
				intent.putExtra("bitmap", sbmp);
				head.setDrawingCacheEnabled(false);
				startActivity(intent);	
				
			}else if (v == friendCircleTop.getIvCoverImage()) {
				DialogSelector.showSelectDlg(this,null,new String[] {"拍照", "从手机中选择", "取消" }, 
									new DialogSelector.OnItemSelectListener() {
					@Override
					public void onItemSelected(int position) {
						switch (position) {
						case 0:
							TakePhotoTools.startCameraOrGallery(MyCircle2.this, 1);
							break;
						case 1:
							TakePhotoTools.startCameraOrGallery(MyCircle2.this, 2);
							break;
						}
					}
				});
			}
		}  
    }	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isModify) {
			// Runs only if the cover changed during this visit. It deletes the whole external
			// belnovia/images folder.
			String saveDir = Environment.getExternalStorageDirectory() + "/belnovia/images";
			File file = new File(saveDir);
			delete(file);
			System.gc();
		}
	}
	
	
	
	/**
	 * Uploads the cropped file in an AsyncTask. The title-bar progress shown in onPreExecute is
	 * dismissed here only on failure or exception; on success the flow passes to changeCoverImage.
	 */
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
			return UploadUtil.sendImage(sImagePath, Constant.SystemContext.sUrl_upload_image);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				UpImageObj upImageObj = JSONArray.parseObject(result, UpImageObj.class);
				boolean isSuccess = upImageObj.isSuccess();
				if (isSuccess) {
					// A single-object response is wrapped in brackets so parseArray always
					// receives an array. For example, a response of the form {...} becomes
					// [{...}].
					String headImageUrl=!result.startsWith("[")?"["+result+"]":result;
					List<UpImageUrlObj> list_url = JSONArray.parseArray(headImageUrl, UpImageUrlObj.class);
					// The parsed list is serialized again and sent as the cover URL parameter.
					String str = JSON.toJSONString(list_url,new SerializerFeature[]{SerializerFeature.WriteDateUseDateFormat});
					changeCoverImage(sImagePath,str);
				}else{
					App.showToast(R.string.upload_image_fail);
					dismissTitleBarProgress();
				}
			} catch (Exception e) {
				dismissTitleBarProgress();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the messages the adapter can post through the handler it was given: 1000 opens
	 * publish or detail for a row, 1005 asks before deleting, and 1012 forwards a post.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				MyCircleModel mcm = (MyCircleModel)msg.obj;
				// The owner's placeholder row opens the publish screen, and its result (2002)
				// reloads the list.
				if (mcm.isPublish()) {
					Intent intent =new Intent(MyCircle2.this, FCPublishActivity.class);
					startActivityForResult(intent, 2002);
				}else {
					Intent intent =new Intent(MyCircle2.this, FriendNewsDetailActivity1.class);
					intent.putExtra("newsid", mcm.getNewsId());
					intent.putExtra("ismyid", mcm.getId());
					if (!isMy) {
						intent.putExtra("name", belnovia_name);
					}					
					startActivityForResult(intent, 2000);
				}				
				break;
			case 1005:
				MyCircleModel mcm2 = (MyCircleModel)msg.obj;
				if (mcm2 != null) {
					showDlgToAlertDelete(mcm2);	
				}
				break;
			case 1012:
				MyCircleModel mcm3 = (MyCircleModel)msg.obj;
				
				if (mcm3.isMsgShared()) {//转发他人的消息 走分享界面
					Intent intent =new Intent();
					intent.setClass(MyCircle2.this, ShareToFriendsActivity.class);
					intent.putExtra("msgId", mcm3.getMsgId());
					intent.putExtra("title", mcm3.getNews());
					intent.putExtra("imageUrl", mcm3.getMsgLogoUrl());
					intent.putExtra("trans", "trans");
					startActivityForResult(intent, 2003);
					
				}else{//转发自己的消息 走发布界面
					Intent intent =new Intent(MyCircle2.this, FCPublishActivity.class);
					intent.putExtra("content", mcm3.getNews());
					// The extra is set again on each pass with the same list object, so after the
					// loop it carries every image URL. A post with no image list omits the extra.
					if (mcm3.getNewsImages() != null) {
						ArrayList<String> imagepaths = new ArrayList<String>();
						for (int i = 0; i < mcm3.getNewsImages().size(); i++) {
							imagepaths.add(mcm3.getNewsImages().get(i).getImageUrl());
							intent.putStringArrayListExtra("imagepaths", imagepaths);
						}
					}
					
					startActivityForResult(intent, 2002);
				}
				
				break;
			}
		}
	};


}
