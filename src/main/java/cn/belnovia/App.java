/*
 * Holds process-wide state for the app as its Application: the logged-in user, token and account,
 * chat conversations and groups, the last location fix, and shared UI helpers such as toasts and
 * image-loader options. onCreate sets the static instance first, then loads the preferences,
 * starts the chat SDK with any saved credentials, and sets up crash handling, screen metrics, the
 * image loader, the map SDK and the test/production flag. User data is filled lazily: getters for
 * the user, token, account and IM id fall back to the "qy_userInfo" file cache through
 * initUserInfoData. The preferences field is shared: most methods point it at the "belnovia" file,
 * and the conversation reload points it at a per-account file for a while.
 */
package cn.belnovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.index.DYHActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.db.GroupDao;
import cn.belnovia.db.OrderCompanyDao;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.LoginedAccount;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.GroupInfo;
import cn.belnovia.model.contact.OrderCompany;
import cn.belnovia.model.index.MessageInfo;
import cn.belnovia.model.index.RobotInfo;
import cn.belnovia.model.index.RobotInfoReceive;
import cn.belnovia.utils.FileCache;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.LogUtils;
import cn.belnovia.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class App extends Application {
	/**
	 * Assigned as the first step of onCreate. Static helpers such as getUserinfo, getMyImId and
	 * showToast check it for null and return a fallback; checkNetwork and getAccsList do not check
	 * it.
	 */
	public static App instance;
	public ArrayList<Integer> notifactionIds = new ArrayList<Integer>();
	private String token;
	public UserInfo userInfo = null;
	public String account;
	public long currentTime;

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	// 朋友圈封面和头像的默认显示设置
	public static DisplayImageOptions options_img_default_fctop = ImageUtils.getDisplayImageOptions(R.drawable.bg_title_pic, 0);
	public static DisplayImageOptions options_img_default_head = ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5);

	public Activity[] activitys = new Activity[2];
	public static String packageName = "";
	// 开启的帐号
	public List<LoginedAccount> accsList = new ArrayList<LoginedAccount>();
	public static float fDensity;
	/**
	 * Stored in pixels from the display metrics in onCreate.
	 */
	public static float screenW, screenH;
	/**
	 * Most methods point this at the shared "belnovia" file before they use it;
	 * updateEMConversationList points it at the per-account file while it runs.
	 */
	public PreferenceUtils preferences;
	private Toast toast;

	private String ImId = "";

	/**
	 * Filled by the background reload in updateEMConversationList;
	 * Constant.Main.successReadEMConversationList tells whether that reload has finished.
	 */
	private Map<String, EMConversation> eMConversationList;
	public List<MessageInfo> arrMsgs = new ArrayList<MessageInfo>();
	private List<GroupInfo> groupList;
	public OrderCompany ordrCompany;
	private static LocationClient mLocClient;
	private LocationClientOption option;
	private MyLocationListenner listenner = new MyLocationListenner();
	/**
	 * Last fix stored by MyLocationListenner; both stay 0 until the first non-null location
	 * arrives.
	 */
	public static double longitude, latitude;

	public interface BaiduCallBackInterface {
		public void baiduCallBack(BDLocation location);
	}

	/**
	 * Gets every non-null fix after the statics are updated; left null, fixes are only stored.
	 */
	BaiduCallBackInterface baiduCallBackInterface;

	public Map<String, GroupInfo> mapGroupInfo;

	/** 后台服务取数据成功/失败时回调当前界面 */
	public interface CallBackSuccess {
		public void CallBackSuccess();
	}

	public interface CallBackFail {
		public void CallBackFail(String result);
	}

	/**
	 * Only stored and returned here; the Extra pair has getters but no setters in this class.
	 */
	private CallBackSuccess iCallBackSuccess, iCallBackSuccessExtra;
	private CallBackFail iCallBackFail, iCallBackFailExtra;
	private List<RobotInfo> robotInfoList;
	private List<RobotInfoReceive> robotInfoReceiveList;

	public CallBackSuccess getiCallBackSuccess() {
		return iCallBackSuccess;
	}

	public void setiCallBackSuccess(CallBackSuccess iCallBackSuccess) {
		this.iCallBackSuccess = iCallBackSuccess;
	}

	public CallBackSuccess getiCallBackSuccessExtra() {
		return iCallBackSuccessExtra;
	}

	public CallBackFail getiCallBackFail() {
		return iCallBackFail;
	}

	public void setiCallBackFail(CallBackFail iCallBackFail) {
		this.iCallBackFail = iCallBackFail;
	}

	public CallBackFail getiCallBackFailExtra() {
		return iCallBackFailExtra;
	}

	public void setRobotInfoList(List<RobotInfo> robotInfoList) {
		this.robotInfoList = robotInfoList;
	}

	public void setRobotInfoReceiveList(List<RobotInfoReceive> robotInfoReceiveList) {
		this.robotInfoReceiveList = robotInfoReceiveList;
	}

	/** id是联系人，或是自己所在的群 */
	public boolean isFriend(String id) {
		return ContactListManager.getInstance().getContactList().get(id) != null
				|| EMGroupManager.getInstance().getGroup(id) != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else because initHuanXin calls getInstance() to clear credentials.
		instance = this;

		int pid = android.os.Process.myPid();
		// Null when the pid is not found or when its process name is not an installed package. A
		// secondary process named like "cn.belnovia:push" makes getApplicationInfo throw, so the
		// whole setup below is skipped there.
		String processAppName = getAppName(pid);
		LogUtils.logi("App", "pid" + pid + "--processAppName" + processAppName);
		// 进程名为空时不做初始化
		if (processAppName == null
				|| processAppName.equals(""))
			return;
		// Must be set before initHuanXin, which reads the stored chat credentials from it.
		preferences = PreferenceUtils.getInstance(this,
				"belnovia",
				Context.MODE_APPEND);
		initHuanXin();
		// 初始化CrashHandler
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		fDensity = getResources().getDisplayMetrics().density;
		screenW = getResources().getDisplayMetrics().widthPixels;
		screenH = getResources().getDisplayMetrics().heightPixels;
		packageName = getPackageName();
		// 初始化ImageLoader
		initImageLoader(getApplicationContext());
		// 初始化百度地图SDK
		SDKInitializer.initialize(this);
		// Copies the stored test/production flag into Constant.SystemContext.bReal for the rest of
		// the app.
		getTestOrProduction();

	}

	public static App getInstance() {
		return instance;
	}

	public BaiduCallBackInterface getBaiduCallBackInterface() {
		return baiduCallBackInterface;
	}

	public void setBaiduCallBackInterface(
			BaiduCallBackInterface baiduCallBackInterface) {
		this.baiduCallBackInterface = baiduCallBackInterface;
	}

	/**
	 * While the load flag is false or the map is null, this returns the map held so far without
	 * waiting, or an empty map when none is held yet.
	 */
	public Map<String, EMConversation> geteEMConversationList() {
		if (Constant.Main.successReadEMConversationList
				&& eMConversationList != null) {
			return eMConversationList;
		} else {
			return eMConversationList != null ? eMConversationList
					: new HashMap<String, EMConversation>();
		}

	}

	public void addEMConversationList(String id) {
		// Adds an entry only when the id is absent, so an existing conversation object is never
		// replaced.
		if (geteEMConversationList().get(id) == null) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(id);
			geteEMConversationList().put(id, conversation);
		}
	}

	public void removeEMConversationList(String id) {
		if (geteEMConversationList().get(id) != null) {
			geteEMConversationList().remove(id);
		}
	}

	public void updateEMConversationList() {
		// Clearing the flag first marks the map as not fully loaded until the background load
		// below sets it back to true.
		Constant.Main.successReadEMConversationList = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no user or account, nothing is loaded: the flag stays false and no
				// "readGroupSuccess" broadcast is sent.
				if (getUserinfo() != null && getUserinfo().getAccount() != null) {
					// Groups and conversations are loaded into the SDK before getAllConversations
					// and getAllGroups are read below.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					eMConversationList = EMChatManager.getInstance()
							.getAllConversations();
					LogUtils.logi("App.updateEMConversationList", eMConversationList.size() + "");
					List<String> notificitionlist = new ArrayList<String>();
					for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
						EMConversation conversation = EMChatManager.getInstance().getConversation(
										group.getGroupId());
						// Each joined group gets an entry keyed by its group id, replacing any
						// entry already under that id.
						eMConversationList.put(group.getGroupId(), conversation);
						// For the duration of the loop, preferences points at the per-account file
						// "belnovia" plus the account. A group whose stored value is "0" goes into
						// the list of groups that do not notify.
						preferences = PreferenceUtils.getInstance(App.this,
								"belnovia" + App.getInstance().getAccount(),
								Context.MODE_APPEND);
						if (preferences.getStringValue(group.getGroupId())
								.equals("0"))
							notificitionlist.add(group.getGroupId());

					}
					LogUtils.logi("App.updateEMConversationList", eMConversationList.size() + "");
					EMChatOptions options = EMChatManager.getInstance().getChatOptions();
					// If the loop ran at least once, setGlobalNotify reads is_notice, is_sound and
					// is_vibrate from the per-account file, because the field is only put back
					// further down.
					setGlobalNotify(options);
					options.setReceiveNotNoifyGroup(notificitionlist);
					LogUtils.logi("App.EMGroupManager.getInstance().getAllGroups().size()", EMGroupManager.getInstance().getAllGroups().size() + "");
					LogUtils.logi("App.updateEMConversationList", "ok");
					// The flag is set before the broadcast, so a receiver that calls
					// geteEMConversationList gets the loaded map.
					Constant.Main.successReadEMConversationList = true;
					Intent intent = new Intent();
					intent.setAction("readGroupSuccess");
					sendBroadcast(intent);
					// This puts the shared "belnovia" preferences back, which the other methods of
					// this class expect in this field.
					preferences = PreferenceUtils.getInstance(App.this,
							"belnovia",
							Context.MODE_APPEND);
				}
			}
		}).start();
	}

	public void seteMConversationList(
			Map<String, EMConversation> eMConversationList) {
		this.eMConversationList = eMConversationList;
	}

	public Map<String, GroupInfo> getMapGroupInfo() {
		// Created on first use, so callers always get a map they can write into.
		if (mapGroupInfo == null)
			mapGroupInfo = new HashMap<String, GroupInfo>();
		return mapGroupInfo;
	}

	public void setMapGroupInfo(Map<String, GroupInfo> mapGroupInfo) {
		this.mapGroupInfo = mapGroupInfo;
	}

	public OrderCompany getOrdrCompany() {
		// Read from OrderCompanyDao only while the field is null; if the DAO returns null, the
		// next call queries it again.
		if (ordrCompany == null)
			ordrCompany = OrderCompanyDao.getInstance(this).getlastOrderCompany();
		return ordrCompany;
	}

	public void setOrdrCompany(OrderCompany ordrCompany) {
		this.ordrCompany = ordrCompany;
	}

	public List<GroupInfo> getGroupList() {
		// Checks the account field directly rather than getAccount(), so before an account is
		// known this returns null without touching GroupDao.
		if (account != null && groupList == null)
			groupList = GroupDao.getInstance(this).getAll();
		return groupList;
	}

	public void setGroupList(List<GroupInfo> groupList) {
		this.groupList = groupList;
	}

	public Boolean getGroupInfoById(String id) {
		Boolean is = false;
		// Compares each joined group's getUsername() with the id and stops at the first match;
		// with no groups the result is false.
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getUsername().equals(id)) {
				is = true;
				break;
			}
		}
		return is;
	}

	public void setUserInfoNull() {
		ServerLogActivity.saveSpecialString2File("调用了App的setUserInfoNull","");
		userInfo = null;
	}

	/**
	 * 获取UserInfo的静态方法，App未初始化时返回空的UserInfo对象
	 */
	public static UserInfo getUserinfo() {
		// Never null when the instance is missing, but instance.getUserInfo() can still return
		// null when no login is cached.
		return instance != null ? instance.getUserInfo() : new UserInfo();
	}

	/**
	 * 设置token
	 *
	 * @param token
	 */
	public void setToken(String token) {

		this.token = token;

	}

	/**
	 * 设置帐号
	 *
	 * @param account
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * 设置UserInfo，并且写入文件中
	 *
	 * @param loginResult
	 */
	public void setUserInfo(LoginResult loginResult) {
		if(loginResult==null){
			ServerLogActivity.saveSpecialString2File("loginResult为null","null");
		}else{
			ServerLogActivity.saveSpecialString2File("loginResult为",JSON.toJSONString(loginResult));
		}
		if (loginResult != null) {
			// A result that is not successful leaves the token and user unchanged.
			if (loginResult.isResult()) {
				FileCache.writeFileData("qy_userInfo", loginResult.toJson(),
						this);

				token = loginResult.getToken();
				// Unlike initUserInfoData, this does not set ImId, account or hxpwd; getAccount
				// and getImId fill them from the cache written above the next time they are empty.
				if (loginResult.getUserInfo() == null) {
					this.userInfo = new UserInfo();
				} else {
					this.userInfo = loginResult.getUserInfo();
				}
			}
		}
	}

	/**
	 * 获取UserInfo，为空时从文件缓存中读取
	 */
	public UserInfo getUserInfo() {
		// On a cold start the user is rebuilt from the cached login JSON. If the cache is empty or
		// holds a failed result, initUserInfoData does nothing and the user stays null.
		if (userInfo == null) {
			LoginResult loginResult = LoginResult.fromJson(FileCache
					.readFileData("qy_userInfo", this));
			initUserInfoData(loginResult);
		}
		// Only logs the cached result when it still could not be rebuilt.
		if(userInfo==null){
			LoginResult loginResult = LoginResult.fromJson(FileCache
					.readFileData("qy_userInfo", this));
			if(loginResult==null){
				ServerLogActivity.saveSpecialString2File("userInfo为null,loginResult为null","null");
			}else{
				ServerLogActivity.saveSpecialString2File("userInfo为null,loginResult为",JSON.toJSONString(loginResult));
			}

		}
		return userInfo;
	}

	/**
	 * 获取token
	 */
	public String getToken() {
		// An empty or null token triggers the same rebuild from the cache, which also resets the
		// user, account and IM id.
		if (TextUtils.isEmpty(token)) {
			LoginResult loginResult = LoginResult.fromJson(FileCache
					.readFileData("qy_userInfo", this));
			initUserInfoData(loginResult);
		}
		return token;
	}

	/**
	 * 获取帐号
	 */
	public String getAccount() {
		if (TextUtils.isEmpty(account)) {
			LoginResult loginResult = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", this));
			initUserInfoData(loginResult);
		}
		return account;
	}
	/**
	 *初始化用户信息
	 */
	public void initUserInfoData(LoginResult loginResult){
		// Does nothing for a null or unsuccessful result. A successful result is written back to
		// the cache, and its user, or an empty UserInfo when absent, supplies the IM id, account
		// and chat password.
		if (loginResult != null && loginResult.isResult()) {
			FileCache.writeFileData("qy_userInfo", loginResult.toJson(),
					this);
			token = loginResult.getToken();
			if (loginResult.getUserInfo() == null) {
				userInfo = new UserInfo();
			} else
				userInfo = loginResult.getUserInfo();
			ImId = userInfo.getId();
			account = userInfo.getAccount();
			hxpwd = userInfo.getHxPwd();
		}
	}

	public String getImId() {
		// Reloads from the cache while empty; getMyImId returns "" instead when there is no
		// instance.
		if (TextUtils.isEmpty(ImId)) {
			LoginResult loginResult = LoginResult.fromJson(FileCache
					.readFileData("qy_userInfo", this));
			initUserInfoData(loginResult);
		}
		return ImId;
	}

	/**
	 * Static, so the setter and initUserInfoData update one value shared by every caller.
	 */
	public static String hxpwd;

	public String getHxpwd() {
		return hxpwd;
	}

	public void setHxpwd(String hxpwd) {
		App.hxpwd = hxpwd;
	}

	public static String getMyImId() {
		return instance != null ? instance.getImId() : "";
	}

	public void setImId(String imId) {
		ImId = imId;
	}

	public void setTestOrProduction(boolean b) {
		preferences = PreferenceUtils.getInstance(this, "belnovia",
				Context.MODE_APPEND);
		preferences.setBooleanValue("testOrProduction", b);
	}

	public void getTestOrProduction() {
		preferences = PreferenceUtils.getInstance(this, "belnovia",
				Context.MODE_APPEND);
		// Defaults to true when the key was never written; a value stored by setTestOrProduction
		// reaches bReal only on the next call here.
		Constant.SystemContext.bReal = preferences.getBooleanValue(
				"testOrProduction", true);

	}

	public void startBaiduGps() {
		// Each call builds and starts a new client and stores it in the static field; stopBaiduGps
		// only stops the one stored last.
		mLocClient = new LocationClient(getApplicationContext());
		option = new LocationClientOption();
		option.setOpenGps(true);
		// Coordinates come back in the bd09ll system; cached fixes are allowed and address details
		// are requested.
		option.setCoorType("bd09ll");
		option.setPriority(1);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.disableCache(false);// 不禁用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(listenner);
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so longitude, latitude and the callback keep their previous
			// state.
			if (location != null) {
				Log.e("Longitude+Latitude", location.getLongitude() + "+"
						+ location.getLatitude());
				App.longitude = location.getLongitude();
				App.latitude = location.getLatitude();
				if (baiduCallBackInterface != null) {
					baiduCallBackInterface.baiduCallBack(location);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	public static void stopBaiduGps() {
		// Safe to call before any start: with no client, or one already stopped, nothing happens.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	public void setSharedPrefUserName(String username) {
		// Each of these setters points the field back at the shared file first, which also undoes
		// a per-account switch.
		preferences = PreferenceUtils.getInstance(this, "belnovia",
				Context.MODE_APPEND);
		preferences.setStringValue("HuangXin_Login_Succeed",
				username);
	}

	public void setSharedPrefPassword(String password) {
		preferences = PreferenceUtils.getInstance(this, "belnovia",
				Context.MODE_APPEND);
		preferences.setStringValue(
				"HuangXin_Login_Succeed_Password",
				password);
	}

	public void setSharedPrefBlackList(String jsonString) {
		preferences = PreferenceUtils.getInstance(this, "belnovia",
				Context.MODE_APPEND);
		preferences.setStringValue("HuangXin_BlackList",
				jsonString);
	}

	public static boolean isLoginedHuanXin() {
		// True once a non-empty chat user name is stored; initHuanXin clears it at start-up when
		// either the name or the password is missing.
		return !TextUtils.isEmpty(PreferenceUtils.getInstance(
				getInstance().getApplicationContext(),
				"belnovia",
				Context.MODE_APPEND).getStringValue(
				"HuangXin_Login_Succeed", null));
	}

	private void initHuanXin() {
		String hxName = preferences.getStringValue(
				"HuangXin_Login_Succeed", null);
		String hxPasswrod = preferences.getStringValue(
				"HuangXin_Login_Succeed_Password", null);
		// Both values must be non-empty to restore the session; otherwise both are cleared and the
		// cached login is emptied, so the lazy getters find nothing to rebuild from.
		if (!TextUtils.isEmpty(hxName) && !TextUtils.isEmpty(hxPasswrod)) {
			LogUtils.logi("App","hxName:"+hxName);
			EMChat.getInstance().setUserName(hxName);
			EMChat.getInstance().setPassword(hxPasswrod);
		} else {
			getInstance().setSharedPrefUserName(null);
			getInstance().setSharedPrefPassword(null);
			FileCache.writeFileData("qy_userInfo","",this);
		}

		Log.d("EMChat Demo", "initialize EMChat SDK");
		// The credentials are handed over before init so the SDK can use them at start.
		EMChat.getInstance().init(this);

		EMChatOptions options = EMChatManager.getInstance().getChatOptions();// 获取设置选项
		setGlobalNotify(options);
		// 设置notification点击listener
		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				String from = message.getFrom();
				// Messages from the "DYH" sender open DYHActivity; all others open MainActivity.
				Intent intent = from.equals("DYH") ? new Intent(App.this, DYHActivity.class) : new Intent(App.this, MainActivity.class);
				return intent;
			}
		});
		// 设置notification显示样式
		options.setNotifyText(new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
				try {
					String from = message.getFrom();
					// If the message has no "nickName" attribute and the SDK throws, the text
					// without a name below is shown.
					String st = "DYH".equals(from) ? "你关注的企业发布了新的动态"
							: "你的好友" + message.getStringAttribute("nickName")
							+ "发来了一条消息哦";
					return st;
				} catch (EaseMobException e) {
					e.printStackTrace();
					String st = "你的好友发来了一条消息哦";
					return st;
				}

			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				String from = message.getFrom();
				// For example 3 senders and 7 messages give "3个好友，发来了7条消息"; for "DYH" only the
				// message count is used.
				String st =  "DYH".equals(from) ? messageNum + "条企业动态"
						: fromUsersNum
						+ "个好友，发来了" + messageNum + "条消息";
				return st;
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				// 修改标题,这里使用默认
				return null;
			}
		});
		if (!Constant.SystemContext.bReal) {
			ServerLogActivity.saveSpecialString2File("App.oncreate周期","运行了App.initHuanXin");
		}

	}

	/**
	 * 获取当前进程名
	 *
	 * @param pID
	 *            进程号
	 * @return 进程名
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Walks the running processes for the one whose pid matches.
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i
					.next();
			try {
				// A failure for the matching entry is swallowed and the loop continues; no later
				// entry matches, so null is returned.
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	private void showTextToast(String msg) {
		// One Toast is kept and its text replaced, so quick repeated calls update a single toast
		// instead of queuing many.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	private void showTextToast(int resId) {
		showTextToast(getString(resId));
	}

	public static void showToast(String msg) {
		if (instance != null) {
			instance.showTextToast(msg);
		}
	}

	public static void showToast(int resId) {
		if (instance != null) {
			instance.showTextToast(resId);
		}
	}

	public static boolean checkNetwork() {
		// Needs instance to be set; true only when an active network exists and is connected.
		NetworkInfo info = ((ConnectivityManager) instance
				.getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getStr(int resId) {
		return instance != null ? instance.getString(resId) : "";
	}

	/**
	 * Created while App is constructed on the main thread, so showToastAsyn can be called from
	 * background threads and the toast is still shown on the main thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			showTextToast(str);
		}

		;
	};

	public void showToastAsyn(String str) {
		Message msg = new Message();
		msg.obj = str;
		handler.sendMessage(msg);
	}

	public void showToastAsyn(int resId) {
		showToastAsyn(getStr(resId));
	}

	@SuppressLint("NewApi")
	@Override
	public void onTerminate() {

		// 程序终止的时候执行

		super.onTerminate();
		try {
			// Finishes tracked activities, then asks the system to kill background processes of
			// this package; any failure is only printed.
			ActivityMannager.getInstance().clearActivity();

			// 获得ActivityManager服务的对象
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// 结束后台进程
			mActivityManager.killBackgroundProcesses(getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getDeviceNo() {
		String macSerial = "";
		try {
			TelephonyManager tm = (TelephonyManager) this.getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			// A null id becomes the text "null" through the string concatenation, so the hash
			// still has input.
			String tmDevice = "" + tm.getDeviceId(), tmSerial = ""
					+ tm.getSimSerialNumber(), androidId = ""
					+ Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ANDROID_ID);

			// The upper 64 bits come from the hash of the Android id, and the lower 64 combine the
			// device-id hash shifted left by 32 bits with the SIM-serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			macSerial = deviceUuid.toString();

			return macSerial;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays "" when any step throws, for example when the phone-state permission is missing.
		return macSerial;
	}

	public static boolean isApplicationBroughtToBackground() {
		if (instance == null)
			return false;

		ActivityManager am = (ActivityManager) instance
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked; an empty list counts as foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(
					instance.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		// Same check as the method above, but with the caller's context, so it works without the
		// instance.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	// 清除状态栏所有通知
	public static void cancelNotification() {
		try {
			// Cancels every notification this app posted; errors, including a missing instance,
			// are only printed.
			NotificationManager manger = (NotificationManager) instance
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manger.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取时间戳
	public static String getTimeStamp() {
		return new Date().getTime() + "";
	}

	private boolean bToContact;

	public boolean isbToContact() {
		// Re-read from preferences on every call, so the field only keeps the last read value; it
		// defaults to false.
		bToContact = preferences.getBooleanValue("permiss_phone_contact",
				false);
		return bToContact;
	}

	public void setbToContact(boolean bToContact) {
		this.bToContact = bToContact;
		preferences
				.setBooleanValue("permiss_phone_contact", bToContact);
	}

	public static void initImageLoader(Context context) {
		// Decoding runs at priority 3 (NORM_PRIORITY 5 minus 2), memory-cached images are held at
		// most 480 by 800, disk file names are MD5 hashes, and the newest request is loaded first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheExtraOptions(480, 800)
				// 内存缓存图片的最大宽高
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory().writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Counts as offline only when neither mobile nor WiFi is connected; a device with no
			// mobile network reports null for it and is judged by WiFi alone.
			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 设备可能没有移动网络或WiFi
			if ((mobNetInfo == null || !mobNetInfo.isConnected())
					&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
				// mContext must hold a BaseActivity whose errorText and errorItem are set whenever
				// this receiver runs.
				Constant.Main.TITLE_STATE = "TITLE_STATE_UNConnect";
				((BaseActivity) mContext).errorText
				.setText(getString(R.string.server_conn_fail));
				((BaseActivity) mContext).errorItem
				.setVisibility(View.VISIBLE);
			} else {
				Constant.Main.TITLE_STATE = "TITLE_STATE_Connect";
				((BaseActivity) mContext).errorItem.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Set by callers to the current BaseActivity; the connectivity receiver and the chat
	 * connection listener both cast it.
	 */
	public Context mContext;

	public void registerHXRepeatLogin() {
		// Each call adds another listener and registers the receiver again, so it is meant to run
		// once.
		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectionReceiver, intentFilter);
	}

	public void showDefaultHeadImage(String user_type, String headPath,
			ImageView iv) {
		// Company types get the qiye_default placeholder, institution types get jigou_default, and
		// any other type, including null, gets bg_head_b.
		if ("2".equals(user_type) || "企业".equals(user_type)
				|| "service".equals(user_type)) {
			imageLoader.displayImage(headPath, iv,
					ImageUtils.getDisplayImageOptions(R.drawable.qiye_default,
							5));
		} else if ("3".equals(user_type) || "机构".equals(user_type)
				|| "officail".equals(user_type)) {
			imageLoader.displayImage(headPath, iv,
					ImageUtils.getDisplayImageOptions(R.drawable.jigou_default,
							5));
		} else {
			imageLoader.displayImage(headPath, iv,
					ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
		}
	}

	@Override
	public void onLowMemory() {
		// Writes a log entry before passing the low-memory signal on.
		ServerLogActivity.saveSpecialString2File("onLowMemory 内存不足状态","");
		super.onLowMemory();
	}


	private void onTerminat(){
		ServerLogActivity.saveSpecialString2File("onTerminat 程序被内核杀了","");
	}
	class MyConnectionListener implements ConnectionListener {

		@Override
		public void onReConnected() {
			// A restored chat connection clears the connection error item on the current screen.
			Constant.Main.TITLE_STATE = "TITLE_STATE_Connect";
			((BaseActivity) mContext).errorItem.setVisibility(View.GONE);
		}

		public void onReConnecting() {
		}

		@Override
		public void onDisConnected(String errorString) {
			// A "conflict" disconnect logs out the current screen and shows a toast, but only
			// while getAccount() finds an account. Any other disconnect shows the chat-server
			// error text.
			if (errorString != null && errorString.contains("conflict")) {
				if (getInstance().getAccount() != null) {
					((BaseActivity) mContext).logout();
					App.showToast(R.string.connect_conflict);
					ServerLogActivity.saveSpecialString2File("环信互踢","环信onDisConnected");
				}

			} else {
				Constant.Main.TITLE_STATE = "TITLE_STATE_UNConnect_HX";
				((BaseActivity) mContext).errorItem
						.setVisibility(View.VISIBLE);
				((BaseActivity) mContext).errorText.setText(getString(R.string.dqtxfwqfm));
			}
		}

		@Override
		public void onConnecting(String arg0) {

		}

		@Override
		public void onConnected() {
			Constant.Main.TITLE_STATE = "TITLE_STATE_Connect";
			((BaseActivity) mContext).errorItem.setVisibility(View.GONE);
		}

	}

	public static List<LoginedAccount> getAccsList() {
		// Needs instance to be set; the returned list is the live field, not a copy.
		return instance.accsList;
	}

	// 全局通知方式设置
	public static void setGlobalNotify(EMChatOptions options) {
		// Each setting is applied only when stored non-empty: "1" turns it on and any other value
		// turns it off. For example, is_sound "0" calls setNoticeBySound(false), and an empty
		// is_vibrate keeps the SDK's current vibrate setting.
		String strNotice = instance.preferences
				.getStringValue("is_notice");
		String strSound = instance.preferences
				.getStringValue("is_sound");
		String strVibrate = instance.preferences
				.getStringValue("is_vibrate");
		if (!TextUtils.isEmpty(strNotice)) {
			options.setNotifyBySoundAndVibrate("1".equals(strNotice));
		}
		if (!TextUtils.isEmpty(strSound)) {
			options.setNoticeBySound("1".equals(strSound));
		}
		if (!TextUtils.isEmpty(strVibrate)) {
			options.setNoticedByVibrate("1".equals(strVibrate));
		}
	}

}
