/*
 * Base for the app's screens: onCreate installs the shared gloabal_main frame, binds its title
 * bar, error strip, no-data panel and a hidden retry cover, and the overridden setContentView then
 * puts each subclass layout inside the frame's content area. Clicks on the title bar and no-data
 * panel reach onClick, which calls doLeftClick, doRightClick or doNoData for subclasses to
 * override. The request hooks before and after show and hide the title-bar spinner, and showRetry
 * turns a failed request into a tap-to-retry cover. Subclasses must call super.onCreate before
 * setContentView, because the content container is only looked up there. The static logout and
 * setDataNull end the session from any screen.
 */
package cn.belnovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.belnovia.ActivityMannager;
import cn.belnovia.ApiConstants;
import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.annotation.ViewID;
import cn.belnovia.db.AbstractDao;
import cn.belnovia.db.DbFactory;
import cn.belnovia.dialog.ProgressDialog;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.MethodInvocation;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.service.CityName;
import cn.belnovia.push.JPush;
import cn.belnovia.utils.AudioRecord;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.utils.FileCache;
import cn.belnovia.utils.LogUtils;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.view.RequestWaittingLayout;

import com.ab.util.AbViewUtil;
import com.ab.view.pullview.AbListViewFooter;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends FragmentActivity implements View.OnClickListener,MethodInvocation,cn.belnovia.manager.http.MethodInvocation{

	private static final String LTAG = BaseActivity.class.getSimpleName();
	public App app;
	public String TAG = "";
	private ProgressDialog progressDlg;
    public boolean isConflict = false;
	/**
	 * Static, so one debounce window is shared by every activity instance, not kept per screen.
	 */
	private static long lastClickTime;
	
	public String speechString;
	public ProgressBar titleBarProgress;
	/**
	 * views
	 */
	public TextView textview_share,textView_title,textView_left_title,textView_right_title,errorText;
	public RadioGroup radioGroup;
	public RadioButton radioGroupButton0,radioGroupButton1;
	public ImageView imageView_left_tag,imageView_right_tag;
	ImageView imageView_mic0,imageView_mic1,imageView_mic2,imageView_mic3;
	public RelativeLayout relativeLayout_top_title,relativeLayout_ui_content,relativelayout_radiogroup,
			relativeLayout_left,
			relativeLayout_right,
			relativeLayout_speech, errorItem;
	
	public LinearLayout linearlayout_nodata;
	public TextView tv_nodata;
	/**
	 * Created lazily by setCache or getCache and then reused, being pointed at the file each later
	 * call names.
	 */
	private PreferenceUtils preferenceUtils = null;
	/** 子类自己打开的偏好文件 */
	public PreferenceUtils preferences;
	/** 请求失败时盖在内容上的重试层，第一次showRetry时创建 */
	public RequestWaittingLayout waitingLayout;
	
	/**
	 * Message what 0 sends a logout request built from the current token and account; every other
	 * code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//退出登录请求
				BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams("logout", app.getToken(), app.getAccount(), App.getTimeStamp()),
						CommonResponse.class,new BelnoviaCallBack<CommonResponse>(){
							@Override
							public void onSuccess(CommonResponse t) {
							}},BaseActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//所有的BaseActivity的子类均使用
		//gloabal_main.xml作为UI的信息显示框架
		super.setContentView(R.layout.gloabal_main);
		// The App's mContext ends up as the most recently created screen.
		App.getInstance().mContext = this;
		app = (App) getApplicationContext();
		TAG = ((Object) this).getClass().getSimpleName();
		ActivityMannager.getInstance().addActivity(this);
		// Must follow the frame layout, since every lookup searches the views it just inflated.
		this.findViewById();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Arguments (true, false) pause image loading while the list is dragged but not while it
		// flings.
		pauseOnScrollListener = new PauseOnScrollListener(App.imageLoader, true, false);
	}
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the root's own layout params are not applied; -1, -1 makes
        // it MATCH_PARENT in both directions. Calling this before onCreate has run throws, because
        // the container field is still null.
        View v = View.inflate(this, layoutResID, null);
        relativeLayout_ui_content.addView(v, -1, -1);
    }
   /**
    * 作用：寻找视图
    */
	public void findViewById()
	{
    	relativeLayout_top_title=(RelativeLayout)findViewById(R.id.relativeLayout_top_title);
    	relativeLayout_ui_content=(RelativeLayout)findViewById(R.id.relativeLayout_ui_content);
    	
    	relativelayout_radiogroup=(RelativeLayout)findViewById(R.id.relativelayout_radiogroup);
    	
    	relativeLayout_left=(RelativeLayout)findViewById(R.id.relativeLayout_left);
		imageView_left_tag=(ImageView)findViewById(R.id.imageView_left_tag);
		textView_left_title=(TextView)findViewById(R.id.textView_left_title);
		
		textView_title=(TextView)findViewById(R.id.textView_title);
		
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
		radioGroupButton0=(RadioButton)findViewById(R.id.radioGroupButton0);
		radioGroupButton1=(RadioButton)findViewById(R.id.radioGroupButton1);
		
		
		relativeLayout_right=(RelativeLayout)findViewById(R.id.relativeLayout_right);
		imageView_right_tag=(ImageView)findViewById(R.id.imageView_right_tag);
		textView_right_title=(TextView)findViewById(R.id.textView_right_title);
		
		relativeLayout_speech=(RelativeLayout)findViewById(R.id.relativeLayout_speech);
		relativeLayout_speech.setVisibility(View.GONE);
		
		relativeLayout_left.setOnClickListener(this);
		relativeLayout_right.setOnClickListener(this);
		
		imageView_mic0=(ImageView)findViewById(R.id.imageView_mic0);
		imageView_mic1=(ImageView)findViewById(R.id.imageView_mic1);
		imageView_mic2=(ImageView)findViewById(R.id.imageView_mic2);
		imageView_mic3=(ImageView)findViewById(R.id.imageView_mic3);
		
		linearlayout_nodata=(LinearLayout)findViewById(R.id.linearlayout_nodata);
		linearlayout_nodata.setOnClickListener(this);
		tv_nodata=(TextView)findViewById(R.id.tv_nodata);
		titleBarProgress = (ProgressBar)findViewById(R.id.progress_bar);
		
		errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) findViewById(R.id.tv_connect_errormsg);
		
		textview_share=(TextView)findViewById(R.id.textview_share);
		// The request cover: hidden until a request fails (showRetry); screens hide it on success.
		waitingLayout = new RequestWaittingLayout(this);
		waitingLayout.setBackgroundColor(0xffffffff);
		waitingLayout.setVisibility(View.GONE);
		relativeLayout_ui_content.addView(waitingLayout, -1, -1);
	}
	/**
	 * 左侧button被点击了
	 */
	public void doLeftClick()
	{
		// Default left-button action closes the screen; subclasses override to change it.
		finish();
	}
	/**
	 * 右侧button被点击了
	 */
	public void doRightClick()
	{
		Log.i(TAG, "BaseActivity doRightClick");
	}
	/**
	 * 没有信息按钮被点击了
	 */
	public void doNoData()
	{
		
	}
	
	  /**
     * 初始化布局
     */
    public void findViews(){

    }

    /**
     * 初始化数组和页面要添加的数据
     */
    public void bindViews(){

    }

    /**
     * 初始化监听器
     */
    public void init(){

    }

    /**
     * 初始化标题栏
     */
    public void initTitle(){

    }
	public void displayTitleBarProgress() {
		if (titleBarProgress != null) {
			titleBarProgress.setVisibility(View.VISIBLE);
		}
	}

	public void dismissTitleBarProgress() {
		if (titleBarProgress != null) {
			titleBarProgress.setVisibility(View.GONE);
		}
	}
	public void displayLoadingDlg(String sMsg) {
		displayLoadingDlg(sMsg, 60 * 100);
	}
	public void displayLoadingDlg(String sMsg, int seconds) {

		// An already showing dialog is reused with the new message; a new one is created only if
		// the activity is not finishing, so no dialog is opened on a closing window.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.setMsg(sMsg);
		} else if (!isFinishing()) {
			progressDlg = new ProgressDialog(this, sMsg,false);
			progressDlg.show();
		}
	}

	public void displayLoadingDlgNocancel(String sMsg) {

		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.setMsg(sMsg);
		} else if (!isFinishing()) {
			progressDlg = new ProgressDialog(this, sMsg,false);
			progressDlg.show();
		}

	}

	public void displayLoadingDlg(int resId) {
		displayLoadingDlg(getString(resId));
	}

	/**
	 * Only affects a dialog that already exists; a dialog created later by displayLoadingDlg does
	 * not get this listener.
	 */
	public void setOnDismissListener(DialogInterface.OnCancelListener listener) {
		if (progressDlg != null)
			progressDlg.setOnCancelListener(listener);
	}

	public void dismissLoadingDlg() {
		// Skipped when no dialog is showing or the activity is finishing.
		if (progressDlg != null && progressDlg.isShowing() && !isFinishing())
			progressDlg.cancel();
	}
	
	/**
	 * 隐藏 输入法
	 */
	public void disInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only when the input method is active and some view has focus, whose window token
		// is needed for the call.
		if (imm.isActive()) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);// 隐藏输入法
		}
	}

	/**
	 * 显示输入法
	 */
	public void showInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);// 显示输入法
	}
	
	/**
	 * 
	 * 方法描述 获取当前日期的字符串
	 * 
	 * @return 当前时间字符串
	 */
	public static String getCurrentTime() {
		// Formatter is built on each call; getNameByTime below uses underscores instead of spaces
		// and colons so its result can go into file names.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sTime = format.format(new Date());
		System.out.println("CurrentTime:" + sTime);
		return sTime;
	}

	/**
	 * 
	 * 方法描述 获取当前日期的字符串
	 */
	public static String getNameByTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String sTime = format.format(new Date());
		System.out.println("CurrentTime:" + sTime);
		return sTime;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null static App instance makes the screen finish, but the rest of onResume still runs
		// afterwards.
		if(App.instance == null){
			finish();
		}
		JPushInterface.onResume(this);
		changeTitleState();
	}
	
	private void changeTitleState(){
		// Connected hides the error strip; each of the two disconnected states shows its own
		// message for 1000 ms through a fresh Handler; any other state leaves the strip as it was.
		if(Constant.Main.TITLE_STATE.equals("TITLE_STATE_Connect")){
			errorItem.setVisibility(View.GONE);
		}else if(Constant.Main.TITLE_STATE.equals("TITLE_STATE_UNConnect")){
			errorText.setText(getString(R.string.server_conn_fail));
			errorItem.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					errorItem.setVisibility(View.GONE);
				}
			}, 1000);
		}else if(Constant.Main.TITLE_STATE.equals("TITLE_STATE_UNConnect_HX")){
			errorText.setText(getString(R.string.dqtxfwqfm));
			errorItem.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					errorItem.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public String getAudioName(){
		// Built from a name with one-second resolution, so two calls in the same second give the
		// same name.
		return "audio_"+getNameByTime()+AudioRecord.suffix;
	}

	public String getImageName(){
		return "image_"+getNameByTime();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on an area no child handles hides the keyboard on ACTION_DOWN; the focus and
		// token checks skip the call when nothing is focused.
		if(event.getAction()==MotionEvent.ACTION_DOWN&&getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
			InputMethodManager manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Ids other than these three are ignored; a subclass that registers this listener on other
		// views has to override onClick to handle them.
		switch (v.getId()) {
		case R.id.relativeLayout_left:
			doLeftClick();
			break;
		case R.id.relativeLayout_right:
			doRightClick();
			break;
		case R.id.linearlayout_nodata:
			doNoData();
			break;
		}
	}
	
	public void showAlert(Context context,String title,String left,String right){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// Shown before the window's content is replaced, so the custom layout takes over the
		// already created window. The left button only calls leftDialog and does not close the
		// dialog; the right button cancels it.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.shrew_exit_dialog);
		
		TextView tvtitle = (TextView) window.findViewById(R.id.title);
		tvtitle.setText(title);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setText(left);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leftDialog();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setText(right);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	protected void leftDialog(){
		
	}
	
	/**
	 * 去除标点符号的方法
	 * @param str
	 * @return
	 */
	public String replaceSymbol(String str){
		// The character class removes ASCII and full-width punctuation plus every whitespace
		// character anywhere in the string, so "a, b?" becomes "ab".
		String regEx="[!;,.?~！……；：。，、？\\s]";
        Pattern pattern = Pattern.compile(regEx);  
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("").trim();
	}
	
	public boolean checkIsOfficial(String account) {
		// True only for a non-empty account equal, ignoring case, to one of the two configured
		// ids.
		if(!TextUtils.isEmpty(account)){
			if(Constant.SystemContext.QYTD_ID.equalsIgnoreCase(account) || Constant.SystemContext.JWY_ID.equalsIgnoreCase(account)){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 防止快速点击函数
	 * @return
	 */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: last accepted click at 5000 ms, new click at 5400 gives 400, so true and
        // lastClickTime stays 5000; a click at 6200 gives 1200, so false and 6200 is stored. A gap
        // of 0 or less counts as a normal click.
        if ( 0 < timeD && timeD < 1000 ) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 0 opens ServerLogActivity plainly and item 1 opens it with the extra "crash"; the
		// selection handler below dispatches on these ids.
		menu.add(Menu.NONE,0,0,"请求/响应日志");
		menu.add(1,1,1,"crash闪退日志");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case 0:
				startActivity(new Intent(getApplicationContext(),ServerLogActivity.class));
				break;
			case 1:
				startActivity(new Intent(getApplicationContext(),ServerLogActivity.class).putExtra("crash", "crash"));
				break;
		}
		// Returns true for every item, including ids it does not handle.
		return true;
	}
	
	 /**
     * 退出登录
     */
    public static void logout(){
    	// Steps run in order: chat logout when logged in there, DB close, the server logout
    	// request, clearing of in-memory data, push stop, notification cancel, blanking the saved
    	// user info file, deleting the image folder, closing all activities and relaunching
    	// LoadingActivity.
    	LogUtils.logi("App", "退出登录");
    	if(App.isLoginedHuanXin()){
	        try {
	        	ServerLogActivity.saveSpecialString2File("调用了EMChatManager.getInstance().logout()","");
	        	EMChatManager.getInstance().logout();
	        } catch (Exception e) {
	        	ServerLogActivity.saveCatch2File(e);
			}
    	}
        
    	if(App.getUserinfo().getAccount() != null){
    		DbFactory.closeDB();
    	}
        
  	  //退出查询
	    BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
	    		BelnoviaManager.getInstance().getRequestParams("logout", App.getInstance().getToken(), App.getInstance().getAccount(), App.getTimeStamp()),
				CommonResponse.class,new BelnoviaCallBack<CommonResponse>(){
					@Override
					public void onSuccess(CommonResponse t) {
					}},null);
	    
	    // Must come after the request above, whose params already read the token and account that
	    // this call sets to null.
	    setDataNull();
	    //停止推送
	    JPush.stopPush(App.getInstance().getApplicationContext());
	    //cancel所有通知
	    App.cancelNotification();
	    
	    FileCache.writeFileData("qy_userInfo", "", App.getInstance().getApplicationContext());
	    
	    CommonUtils.deleteFile(new File(CommonUtils.IMAGEFOLDERPATH));
	    
        //所有activity退出
        ActivityMannager.getInstance().clearActivity();

        // Started from the application context rather than an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK; the LOGOUTED extra marks this launch as following a logout.
        Intent intent = new Intent();
		intent.setClass(App.getInstance().getApplicationContext(), LoadingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("LOGOUTED", true);
		App.getInstance().getApplicationContext().startActivity(intent);
    }
    
	 /**
     * 置空所有数据
     */
    public static void setDataNull(){
    	// Static and usable without a screen: it drops contacts, groups, blacklist, account,
    	// token, saved user name and password and the market caches, and resets the loaded-data
    	// flags so that data is read again after the next login.
    	Constant.Main.successReadEMConversationList = false;
		ContactListManager.getInstance().setContactList(null);
		App.getInstance().setGroupList(null);
		App.getInstance().setAccount(null);
		App.getInstance().setMapGroupInfo(null);
		App.getInstance().setOrdrCompany(null);
		App.getInstance().setSharedPrefBlackList(null);
		ContactListManager.getInstance().setBlackList(null);
		App.getInstance().setUserInfoNull();
		App.getInstance().setToken(null);
		AbstractDao.setNull();
		App.getInstance().accsList.clear();
		
		App.getInstance().setSharedPrefUserName(null);
    	App.getInstance().setSharedPrefPassword(null);
    	
    	MarketManager.supplyListMap = null;
    	MarketManager.chatMsgRecordList = null;
    	Constant.Market.successReadSupplyNeedList = false;
    	Constant.Main.isDoChatHistoryFragment = false;
    }
    
	@Override
	public boolean before(RequestParams params) {
		displayTitleBarProgress();
		return true;
	}
	
	@Override
	public boolean before(Map<String, String> params) {
		displayTitleBarProgress();
		return true;
	}

	@Override
	public void after(String content) {
		dismissTitleBarProgress();
	}

	/**
	 * 请求失败：在内容区显示提示，点击后隐藏并重试
	 */
	public void showRetry(String msg, final RequestWaittingLayout.RetryListener listener) {
		// Old message views are removed first so repeated failures do not stack texts; a tap hides
		// the cover and then calls onRetry.
		dismissTitleBarProgress();
		waitingLayout.bringToFront();
		waitingLayout.removeAllViews();
		TextView tv = new TextView(this);
		tv.setText(msg);
		tv.setGravity(android.view.Gravity.CENTER);
		waitingLayout.addView(tv, -1, -1);
		waitingLayout.setVisibility(View.VISIBLE);
		waitingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingLayout.setVisibility(View.GONE);
				listener.onRetry();
			}
		});
	}

	/** 地址解析结果 */
	public interface LocationCallback {
		void onCityResolved(CityName result);
	}

	/**
	 * 根据经纬度向服务器查询所在的省市街道
	 */
	public void geocode(String lat, String lon, final LocationCallback callback) {
		// Parameters go to "getCoordinateInfo" as token, account, longitude, then latitude, which
		// is the reverse of this method's argument order. The callback is reached only through
		// onSuccess.
		cn.belnovia.manager.http.BelnoviaManager.getInstance().handleMethod(ApiConstants.ApiUrls.SERVICE,
				cn.belnovia.manager.http.BelnoviaManager.getInstance().getRequestParams("getCoordinateInfo",
						app.getToken(), app.getAccount(), lon, lat),
				CityName.class, new cn.belnovia.manager.http.BelnoviaCallBack<CityName>() {
					@Override
					public void onSuccess(CityName result) {
						callback.onCityResolved(result);
					}
				}, this);
	}
	
	/**
	 * 通过反射为带有ViewID注解的字段查找并赋值对应的视图
	 */
	  @SuppressWarnings("rawtypes")
	public void autoViewIDAllField(Activity activity)
	  {
	    // Uses the runtime class's declared fields only, so annotated fields in BaseActivity or an
	    // intermediate superclass are not filled. Views are looked up in the given activity, so
	    // its layout must already be set; ids of 0 or less are skipped.
	    Class<BaseActivity> clazz = (Class<BaseActivity>) getClass();
	    
	    Field[] fields = clazz.getDeclaredFields();
	    for (Field field : fields) {
	      if (field.isAnnotationPresent(ViewID.class))
	      {
	        ViewID inject = field.getAnnotation(ViewID.class);
	        int id = inject.value();
	        
	        if (id > 0) {
	          field.setAccessible(true);
	          try {
	        	  field.set(activity, activity.findViewById(id));
	          } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	          } catch (IllegalAccessException e) {
	            e.printStackTrace();
	          }
	        }
	      }
	    }
	  }

	  
	  /**
	   * Files are deleted directly; a directory has its children removed depth-first and is then
	   * deleted, and a null listing is handled like an empty one. A path that is neither a file
	   * nor a directory is left alone, and every delete result is ignored.
	   */
	  public static void delete(File file) {
		  if (file.isFile()) {
			  file.delete(); 
			  return;
		  } 
		  if(file.isDirectory()){ 
			  File[] childFiles = file.listFiles(); 
			  if (childFiles == null || childFiles.length == 0) { 
				  file.delete(); 
				  return; 
			  }
			  for (int i = 0; i < childFiles.length; i++) { 
				  delete(childFiles[i]); 
			  } 
			  file.delete();
		  } 
	  }
	  /**
	   * 描述：设置abturlpulltoview上拉下拉刷新的字体大小.
	   *
	   * @param abPullToRefreshView
	   */
	  public void setABListTextSize(AbPullToRefreshView abPullToRefreshView){
		  //AbPullToRefreshView自定义顶部下拉对象
		  //下拉刷新
		  LinearLayout ll_headerview = (LinearLayout) abPullToRefreshView.getHeaderView().getHeaderView();
		  // Reaches the header texts by fixed child positions (child 0, then child 1, then its
		  // children 0 and 1), so a different header layout breaks these casts; sizes come from
		  // AbViewUtil.resize with 7 and 6.
		  LinearLayout parent = (LinearLayout) ll_headerview.getChildAt(0); 
		  LinearLayout child = (LinearLayout) parent.getChildAt(1);
		  TextView first_tv =(TextView) child.getChildAt(0);
		  TextView second_tv =(TextView) child.getChildAt(1);
		  first_tv.setTextSize(AbViewUtil.resize(this, 7));
		  second_tv.setTextSize(AbViewUtil.resize(this, 6));
		  //上滑／向下加载更多
		  AbListViewFooter footer = abPullToRefreshView.getFooterView();
		  LinearLayout ll_footerview = (LinearLayout) footer.getChildAt(0);
		  // The footer's loading text is child 1 of its first child, sized like the header's first
		  // text.
		  TextView tv =(TextView) ll_footerview.getChildAt(1);
		  tv.setTextSize(AbViewUtil.resize(this, 7));
		  
	  }
	  
	  public void setCache(Context context,String fileName, String cacheKey, String result){
		  if(!TextUtils.isEmpty(fileName)){
			  // An empty file name writes nothing; otherwise the first call creates the helper for
			  // that file and later calls switch the same helper to the named file before writing.
			  if (preferenceUtils == null) {
				  preferenceUtils = PreferenceUtils.getInstance(context,fileName, 0);
			  }else{
				  preferenceUtils.set(fileName, 0);
			  }
			  preferenceUtils.setStringValue(cacheKey, result);
		  }
	  }
	  
	  /**
	   * Returns a new list that is never null; it stays empty when the file name or stored value
	   * is empty or when reading or parsing throws, in which case the error is only logged.
	   */
	  public <T>ArrayList<T> getCache(Context context,String fileName, String cacheKey, Class<T> clazz){
		  ArrayList<T> retList = new ArrayList<T>();
		  try {
			  if(!TextUtils.isEmpty(fileName)){
				  if (preferenceUtils == null) {
					  preferenceUtils = PreferenceUtils.getInstance(context,fileName, 0);
				  }else{
					  preferenceUtils.set(fileName, 0);
				  }
				  String result = preferenceUtils.getStringValue(cacheKey);
				  if(!TextUtils.isEmpty(result)){
					  retList.addAll(JSON.parseArray(result, clazz));
				  }
			  }
		  } catch (Exception e) {
			  Log.e("cache",e.getMessage());
			  
		  }
		  return retList;
	  }
	  
	  /**
	  	 * 取消通知
	  	 * @param msgId 通知的id
	  	 */
	  	protected void cancelNotifaction(int msgId) {
	  		NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	  		// Cancels msgId only if it appears in app.notifactionIds; the id is not removed from
	  		// that list, and an unknown id does nothing.
	  		if(app.notifactionIds.size() == 0)
	  			return;
	  		for (Integer n : app.notifactionIds) {
	  			if (n == msgId) {
	  				manger.cancel(n);
	  				break;
	  			}
	  		}
	  	}
	  	
	 /**
	  * Assigned in onCreate; until then the getter below returns null.
	  */
	 private PauseOnScrollListener pauseOnScrollListener;
	 public PauseOnScrollListener getPauseOnScrollListener() {
		return pauseOnScrollListener;
	}
	 @Override
		protected void onStop() {
			super.onStop();
			
		}
}
