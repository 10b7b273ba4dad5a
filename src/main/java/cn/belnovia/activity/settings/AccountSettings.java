/*
 * Shows the signed-in user's profile fields and lets each row open an editor, a picker or the
 * avatar flow, then sends the change to the server. Each onResume redraws from app.getUserInfo(),
 * requests membership data to refresh the auth label, and registers a receiver that refreshes that
 * label again on a "systemMessage" broadcast. The avatar path runs camera or gallery, then a crop,
 * then UploadImage, then changedUserIfo with code 1. The region path returns under AREA and calls
 * changedUserIfo with code 5. On success, the cached login result is read back from the
 * "qy_userInfo" file, patched and stored on app, and code1 is handed back as the result code when
 * the screen closes.
 */
package cn.belnovia.activity.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.SelecteActivity;
import cn.belnovia.db.LoginedAccountDao;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.LoginedAccount;
import cn.belnovia.model.MembershipResult;
import cn.belnovia.model.UpImageObj;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.UserInfo;
import cn.belnovia.task.result.RE_Common;
import cn.belnovia.utils.DialogSelector;
import cn.belnovia.utils.FileCache;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.TakePhotoTools;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.view.smartimage.SmartImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号设置
 */
public class AccountSettings extends BaseActivity implements View.OnClickListener {
	private SmartImageView imageView;
	private TextView nickName;
	private TextView qiuyingno;
	private TextView auth;
	private ImageView auth_arrows;
	private TextView tv_setsex;
	private TextView region;
	private TextView sign;
	private TextView email;
	private LinearLayout change_sex;
	/**
	 * The sex values matched in initViews; any other value leaves the sex text unchanged.
	 */
	private final String SEX_M = "1";
	private final String SEX_W = "2";
	private LinearLayout changedUserIcon;
	private LinearLayout changedNickname;
	private LinearLayout change_qiuyingno;
	private LinearLayout change_qt;
	private LinearLayout change_auth;
	private LinearLayout changedRegion;
	private LinearLayout changedSign;
	private LinearLayout changedEmail;
	/**
	 * Request code for the region picker, distinct from the photo request codes 1 to 3 that
	 * onActivityResult checks.
	 */
	private final int AREA = 1000;
	private String cityName;
	private ImageView qiuyingnoRimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
		findViews();
		bindViews();
	}

	/**
	 * Requests tied to this context are cancelled when the user leaves through either the left
	 * button or back.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Last change code sent through changedUserIfo: 1 for avatar, 5 for region. When non-zero it
	 * becomes the result code given to the caller on exit, so 0 means neither of those changes was
	 * made.
	 */
	private int code1 = 0;

	@Override
	public void doLeftClick() {
		if (null != client) {
			client.cancelRequests(this, true);
		}
		// setResult has to come before finish for the caller to receive code1.
		if (code1 != 0) { 
			setResult(code1, new Intent());
		}
		finish();
	}

	@Override
	protected void onResume() {
		// init runs on every resume, so the profile rows are redrawn from app's user info each
		// time this screen comes back to the front.
		init();
		super.onResume();
		// Listens for "systemMessage" broadcasts so the auth label is refreshed while this screen
		// is alive.
		filter = new IntentFilter();
		filter.addAction("systemMessage");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
	}
	
	@Override
	public void findViews() {
		textView_right_title.setVisibility(View.GONE);
		textView_title.setText(getString(R.string.ac_set));// 设置
		imageView = (SmartImageView) findViewById(R.id.user_icon);
		nickName = (TextView) findViewById(R.id.nick_name);
		qiuyingno = (TextView) findViewById(R.id.qiuyingno);
		auth = (TextView) findViewById(R.id.auth);
		auth_arrows=(ImageView) findViewById(R.id.auth_arrows);
		tv_setsex = (TextView) findViewById(R.id.tv_setsex);
		region = (TextView) findViewById(R.id.region);
		sign = (TextView) findViewById(R.id.sign);
		email = (TextView) findViewById(R.id.email);
		changedUserIcon = (LinearLayout) findViewById(R.id.change_usericon);
		changedNickname = (LinearLayout) findViewById(R.id.change_nickname);
		change_qiuyingno = (LinearLayout) findViewById(R.id.change_qiuyingno);
		change_qt = (LinearLayout) findViewById(R.id.change_qt);
		change_auth = (LinearLayout) findViewById(R.id.change_auth);
		change_sex = (LinearLayout) findViewById(R.id.change_sex);
		changedRegion = (LinearLayout) findViewById(R.id.change_region);
		changedSign = (LinearLayout) findViewById(R.id.change_sign);
		changedEmail = (LinearLayout) findViewById(R.id.change_email);
		qiuyingnoRimg = (ImageView) findViewById(R.id.qiuyingnoRimg);
	}

	@Override
	public void bindViews() {
		changedUserIcon.setOnClickListener(this);
		changedNickname.setOnClickListener(this);
		change_qiuyingno.setOnClickListener(this);
		change_qt.setOnClickListener(this);
		change_auth.setOnClickListener(this);
		change_sex.setOnClickListener(this);
		changedRegion.setOnClickListener(this);
		changedSign.setOnClickListener(this);
		changedEmail.setOnClickListener(this);
	}

	@Override
	public void init() {
		initViews(this.app.getUserInfo());
	}

	private void initViews(UserInfo userInfo) {
		// The thread only posts an empty message to handler, so the image display itself runs in
		// handleMessage.
		new Thread(runnable).start();
		String name = userInfo.getName();
		nickName.setText(name);// 用户昵称
		qiuyingno.setText(app.getUserInfo().getId());
		// A non-empty id hides this row's arrow; onClick also refuses a second edit in the same
		// case.
		if (!TextUtils.isEmpty(app.getUserInfo().getId())) {
			qiuyingnoRimg.setVisibility(View.INVISIBLE);
		}

		sign.setText(userInfo.getSignature());
		region.setText(userInfo.getArea());
		email.setText(userInfo.getEmail());
		if (userInfo.getSex() != null) {
			if (userInfo.getSex().equals(SEX_M)) {
				tv_setsex.setText(getString(R.string.man));
			} else if (userInfo.getSex().equals(SEX_W)) {
				tv_setsex.setText(getString(R.string.woman));
			}
		}
		// Starts the membership request on every redraw, so the auth label is refreshed after each
		// resume and after each successful change.
		getMembership();
	}

	/**
	 * 修改头像
	 */
	private void changeHeadImage() {
		// Position 0 passes 1 for the camera and position 1 passes 2 for the gallery, matching the
		// request codes onActivityResult checks. The cancel item at position 2 falls to default
		// and does nothing.
		DialogSelector.showSelectDlg(this, null, new String[] { "拍照",
				"从手机中选择", "取消" }, new DialogSelector.OnItemSelectListener() {

			@Override
			public void onItemSelected(int position) {
				switch (position) {
				case 0:
					TakePhotoTools.startCameraOrGallery(AccountSettings.this, 1);
					break;
				case 1:
					TakePhotoTools.startCameraOrGallery(AccountSettings.this, 2);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.change_usericon:// 修改头像
			changeHeadImage();
			break;
		case R.id.change_nickname:// 修改昵称
			intent.setClass(this, ChangedUserinfo.class);
			// Nickname and id edits use startActivityForResult with a request code equal to the
			// code extra. Sign and email below use plain startActivity, so their results never
			// reach onActivityResult.
			intent.putExtra("text", nickName.getText().toString());
			intent.putExtra("code", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.change_qiuyingno:// 修改球赢号
			// The id can be set only once: if it already has a value, a toast is shown and no
			// editor opens.
			if (!TextUtils.isEmpty(app.getUserInfo().getId())) {
				App.showToast(getString(R.string.qiuyinghaoxiugaiyici));
				return;
			}
			intent.setClass(this, ChangedUserinfo.class);
			intent.putExtra("text", qiuyingno.getText().toString());
			intent.putExtra("code", 8);
			startActivityForResult(intent, 8);
			break;
		case R.id.change_qt:// 二维码
			intent.setClass(this, QrCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.change_auth:// 修改认证信息
			// Only a user type of "4" opens the auth screen; setAuthText also removes this row's
			// listener for some audit statuses.
			if (app.getUserInfo().getType().equals("4")) {
				intent.setClass(this, BelnoviaAuthActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.change_sex:// 选择性别
			intent.setClass(this, SetSexActivity.class);
			startActivity(intent);
			break;
		case R.id.change_region:// 选择地区
			intent.setClass(this, SelecteActivity.class);
			intent.putExtra("code", 5);
			startActivityForResult(intent, AREA);
			break;
		case R.id.change_sign:// 修改签名
			intent.setClass(this, ChangedUserinfo.class);
			intent.putExtra("text", sign.getText().toString());
			intent.putExtra("code", 4);
			startActivity(intent);
			break;
		case R.id.change_email:// 修改邮箱
			intent.setClass(this, ChangedUserinfo.class);
			intent.putExtra("text", email.getText().toString());
			intent.putExtra("code", 6);
			startActivity(intent);
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Loads the head image at the 160x160 scale through the shared image loader, with
			// bg_head_b as the placeholder.
			App.imageLoader
					.displayImage(
							ImageUtils
									.imageUrlToScale(
											app.getUserInfo()
													.getHeadImage(),
											ImageUtils.ScaleType.T160x160),
							imageView, ImageUtils
									.getDisplayImageOptions(R.drawable.bg_head_b,
											5));
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * 动态广播接收
	 */
	private IntentFilter filter;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("systemMessage".equals(action)) {
				setAuthText();
			}
		}
	};

	/**
	 * Types 1, 2 and 3 show auth_status_2 and hide the arrow. Type 4 starts at auth_status_0 and
	 * is then refined by audit status: statuses 1, 2 and 4 show their own labels and remove the
	 * row's click listener, while 0, 3 and 5 leave the row clickable. For example, type "4" with
	 * status "3" shows auth_status_3, and the row still opens the auth screen. An empty type
	 * leaves the label unchanged.
	 */
	private void setAuthText() {
		if(!TextUtils.isEmpty(App.getUserinfo().getType())){
			Integer type=Integer.valueOf(App.getUserinfo().getType());
			switch (type) {
			case 1:
			case 2:
			case 3:
				auth.setText(getString(R.string.auth_status_2));
				auth_arrows.setVisibility(View.INVISIBLE);
				break;
			case 4:
				auth.setText(getString(R.string.auth_status_0));
				break;
			default:
				break;
			}
		
		
		if (App.getUserinfo().getAuditStatus()!=null&&type==4) {
			int status = Integer.valueOf(App.getUserinfo().getAuditStatus());
			switch (status) {
			case 0:
				auth.setText(getString(R.string.auth_status_0));
				break;
			case 1:
				auth.setText(getString(R.string.auth_status_1));
				auth_arrows.setVisibility(View.INVISIBLE);
				change_auth.setOnClickListener(null);
				break;
			case 2:
				auth.setText(getString(R.string.auth_status_2));
				auth_arrows.setVisibility(View.INVISIBLE);
				change_auth.setOnClickListener(null);
				break;
			case 3:
				auth.setText(getString(R.string.auth_status_3));
				break;
			case 4:
				auth.setText(getString(R.string.auth_status_4));
				auth_arrows.setVisibility(View.INVISIBLE);
				change_auth.setOnClickListener(null);
				break;
			case 5:
				auth.setText(getString(R.string.auth_status_5));
				break;
			default:
				break;
			}
		}
		}
	}

	/** 获取会员及认证信息 */
	private void getMembership() {
		// Calls "membership" with the token, and the account passed twice; only auditStatus and
		// type are taken from the reply.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("membership",
						app.getToken(), app.getAccount(), app.getAccount()),
				MembershipResult.class, new BelnoviaCallBack<MembershipResult>() {

					@Override
					public void onSuccess(MembershipResult result) {
						// 保存到内存
						LoginResult loginResult = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", AccountSettings.this));
						loginResult.getUserInfo().setAuditStatus(result.getAuditStatus());
						loginResult.getUserInfo().setType(result.getType());
						app.setUserInfo(loginResult);
						setAuthText();
					}
				}, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled camera, gallery, crop or region pick
		// does nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The camera result is cropped from the file at TakePhotoTools.fileName, while the
				// gallery result supplies its own Uri; both are cropped to 200x200.
				TakePhotoTools.startPhotoZoom(this, Uri
						.fromFile(new File(TakePhotoTools.fileName)), 200, 200);
			} else if (requestCode == 2) {
				if (data != null) {
					TakePhotoTools.startPhotoZoom(this, data.getData(), 200,
							200);
				}
			} else if (requestCode == 3) {
				// After this result, the image at TakePhotoTools.fileName is uploaded in the
				// background.
				TakePhotoTools.getPhoto(this, null);
				// 图片上传到服务器
				new UploadImage(TakePhotoTools.fileName).execute();
			}
			if (requestCode == AREA) {
				// The picker returns "address", shown with "-" turned into spaces (so "A-B"
				// becomes "A B"), and "addressId", which is the value sent to the server.
				Bundle bundle = data.getExtras();
				cityName = bundle.getString("address").replace("-", " ");
				String addressId = bundle.getString("addressId");
				code1 = 5;
				changedUserIfo(code1, addressId);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 修改个人信息
	 */
	private void changedUserIfo(final int code, String value) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"changeUserInfo", app.getToken(), app.getAccount(),
						code + "", value), RE_Common.class,
				new BelnoviaCallBack<RE_Common>() {

					@Override
					public void onSuccess(RE_Common common) {
						App.showToast(R.string.setting_alter_success);
						if (code == 1) {
							LoginResult result = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", AccountSettings.this));
						    result.getUserInfo().setHeadImage(common.getReason());
							app.setUserInfo(result);
							// Fetches the new avatar off the main thread and, when a bitmap comes
							// back, stores its bytes on the matching saved-account entry.
							new Thread() {
							@Override
							public void run() {
								Bitmap bm = ImageUtils
										.getLocalOrNetBitmap(app.getUserInfo().getHeadImage());
								if (bm != null) {
									updateLoginedAvatar(ImageUtils.bmpToByteArray(bm));
								}
							}
						}.start();
					} // 更改了相关头像
						// cityName is set in onActivityResult just before this request is sent, so
						// it holds the picked address when the reply arrives.
						if (code == 5) {
							LoginResult result = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", AccountSettings.this));
							result.getUserInfo().setArea(cityName);
							app.setUserInfo(result);
							region.setText(cityName);// 完成界面展示地址更换 
						}
						initViews(app.getUserInfo());
					}
				}, this);
	}

	@Override
	public void onBackPressed() {
		if (null != client) {
			client.cancelRequests(this, true);
		}
		if (code1 != 0) {
			setResult(code1, new Intent());
		}
		finish();
		super.onBackPressed();
	}

	/**
	 * 上传头像
	 * 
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
			String sResponse = UploadUtil.sendImage(sImagePath,
					Constant.SystemContext.sUrl_upload_image,80);
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				UpImageObj upImageObj = JSON.parseObject(result,
						UpImageObj.class);
				if (upImageObj.isSuccess()) {
					String sResult = result;
					// A single-object reply is wrapped in brackets so parseArray always gets an
					// array; for example, {...} becomes [{...}].
					if (!sResult.startsWith("[")) {
						sResult = "[" + sResult + "]";
					}
					List<UpImageUrlObj> list_url = JSON.parseArray(sResult,
							UpImageUrlObj.class);
					// Re-serialized with dates written in the default date format before being
					// sent as the change value.
					String jsonStr = JSON
							.toJSONString(
									list_url,
									new SerializerFeature[] { SerializerFeature.WriteDateUseDateFormat });
					code1 = 1;
					changedUserIfo(code1, jsonStr);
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

	/**
	 * Finds the saved login entry whose name matches the user id (or the mobile number when the id
	 * is empty) and updates its avatar in the DAO. If no entry matches, a new one named by the id
	 * is saved and added to the list; when App's list was null, only a new local list receives it.
	 */
	private void updateLoginedAvatar(byte[] avatar) {
		LoginedAccountDao dao = LoginedAccountDao.getInstance(this);
		LoginedAccount loginedAccount = null;
		List<LoginedAccount> list = App.getAccsList();
		if (list != null && !list.isEmpty()) {
			String sAccount = App.getUserinfo().getId();
			if (TextUtils.isEmpty(sAccount)) {
				sAccount = App.getUserinfo().getMobile();
			}
			for (LoginedAccount la : list) {
				if (la.getName().equals(sAccount)) {
					loginedAccount = la;
					break;
				}
			}
		}

		if (loginedAccount != null) {
			loginedAccount.setAvatar(avatar);
			dao.update(loginedAccount, "_id", loginedAccount.getId());
		} else {
			loginedAccount = new LoginedAccount();
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			loginedAccount.setName(App.getUserinfo().getId());
			loginedAccount.setAvatar(avatar);
			dao.save(loginedAccount);
			if (list == null) {
				list = new ArrayList<LoginedAccount>();
			}
			list.add(loginedAccount);
		}
	}
}
