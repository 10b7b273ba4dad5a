/*
 * Acts as the launch screen, deciding after a short delay whether to sign the user in from cached
 * data or show the login and register buttons. onResume reads cached user info and posts a message
 * to MyHander one second later; with cached data it opens MainActivity, first fetching the contact
 * list from the server when the local database holds none, and without it it reveals the buttons
 * and stops push. The buttons open LanguageActivity, LoginActivity or RegisterActivity. onResume
 * and onPause also report the page start and end to the analytics library.
 */
package cn.belnovia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.db.UserDao;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.popupWindow.IPAddressChoosePopupWindow;
import cn.belnovia.push.JPush;
import cn.belnovia.model.result.RE_UserInfo;
import cn.belnovia.utils.FileCache;
import cn.belnovia.utils.LogUtils;

import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends BaseActivity implements OnClickListener {
    private Button login_btn, register_btn;
    private TextView tv_language;
    private LinearLayout btn_ll;

    /**
     * Created lazily in onResume and reused on later resumes.
     */
    private MyHander handler;
    private IPAddressChoosePopupWindow pop;

    /**
     * Static, so other screens can read whether this launch signed in from cached data; MyHander
     * sets it before either path continues.
     */
    public static boolean isAutoLogin = false;
    public boolean LOGOUTED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        LogUtils.logw(LoadingActivity.class, "onCreate");
        LinearLayout top_ll = (LinearLayout) findViewById(R.id.top_ll);
        top_ll.setVisibility(View.GONE);
        findView();
        bindViews();
    }

    private void findView() {

        login_btn = (Button) findViewById(R.id.login_btn);
        register_btn = (Button) findViewById(R.id.register_btn);
        tv_language = (TextView) findViewById(R.id.tv_language);
        btn_ll = (LinearLayout) findViewById(R.id.btn_ll);
        // Hides the title bar inherited from BaseActivity.
        relativeLayout_top_title.setVisibility(View.GONE);
    }

    public void bindViews() {
        super.bindViews();
        login_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        tv_language.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One intent serves all branches; only a matching id sets its target and starts it, so
        // other ids start nothing.
        Intent intent = new Intent();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_language:
                intent.setClass(this, LanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn:
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.register_btn:
                intent.setClass(this, RegisterActivity.class);
                // Registration is opened with type "1"; what that value selects is decided by
                // RegisterActivity.
                intent.putExtra("type", "1");
                startActivity(intent);
                break;

        }

    }

    private void setBtnVisiable(boolean isShow) {
        // INVISIBLE keeps the space reserved, so the layout does not shift when the buttons are
        // shown or hidden.
        btn_ll.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        tv_language.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    private void showChooseAddressWindow() {
        pop = new IPAddressChoosePopupWindow(this, getWindow().getDecorView());
        pop.showPopupWindow();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    	MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    protected void onResume() {


        if (handler == null) {
            handler = new MyHander();
        }
        // Any non-empty cached user info counts as signed in (what 1), and an empty or missing
        // file means what 2. The message is delayed by 1000 ms, so the splash shows for at least a
        // second, and each resume posts a fresh message.
        String userInfo = FileCache.readFileData("qy_userInfo", this);
        Message msg = new Message();
        if (!TextUtils.isEmpty(userInfo)) {
            msg.what = 1;
            msg.obj = userInfo;
        } else {
            msg.what = 2;
        }
        handler.sendMessageDelayed(msg, 1000);
        
      //统计
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("SplashScreen");
        
        // 测试模式下，打印设备的的device_id, umengTestMode
        if(!Constant.SystemContext.bReal){
        	MobclickAgent.setDebugMode( true );
            String s = LoadingActivity.getDeviceInfo(this);
            Log.i("--->", s);
        }
        

        
        super.onResume();
    }

    /**
     * Builds a JSON object with the Wi-Fi MAC address and a device id, which falls back from the
     * telephony device id to the MAC and then to ANDROID_ID whenever the earlier value is empty.
     * Any exception is printed and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    public void getAllContact(Context context) {
		// Requests contactList with the current token, the account and "1"; dismissing the dialog
		// and opening MainActivity are posted to the UI thread through runOnUiThread.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance()
				.getRequestParams(
						"contactList",
						app.getToken(), app.getUserInfo().getAccount(),
						"1"),
				RE_UserInfo.class,
				new BelnoviaCallBack<RE_UserInfo>() {
					@Override
					public void onSuccess(RE_UserInfo re_contact) {
						// When the response carries no contact list, nothing is saved, and
						// MainActivity opens all the same.
						if(re_contact.getNewContactList()!=null){
							// 保存好友列表
							ContactListManager.getInstance().saveLocalUserList(
							re_contact.getNewContactList());
						}
						// 获取联系人列表后跳转  MainActivity
						runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								LoadingActivity.this.dismissLoadingDlg();
								LoadingActivity.this.startActivity(new Intent(LoadingActivity.this,MainActivity.class));
							}
						});					
					}
      }, this);
  }

    class MyHander extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            try {
                // Exceptions thrown while handling either message are printed and swallowed.
                switch (msg.what) {
                    case 1:
                    	
                       // 本地有用户信息  -> 自动登录
                        LogUtils.logw(LoadingActivity.class, "GO_HOMEPAGE");
                        isAutoLogin = true;
                        // The buttons are hidden on the automatic sign-in path while MainActivity
                        // or the contact request starts.
                        setBtnVisiable(false);
                        UserDao dao = UserDao.getInstance(LoadingActivity.this);
						// With no contacts stored locally, the list is fetched first, and
						// MainActivity opens once the server has answered.
						if (dao.getAllContactList().isEmpty()) {
							LoadingActivity.this.displayLoadingDlg("正在加载...");
							LoadingActivity.this.getAllContact(LoadingActivity.this);
						}else{
							 startActivity(new Intent(LoadingActivity.this, MainActivity.class));
						}
                        break;
                    case 2:
                     // 无用户信息 -> 用户登录
                        LogUtils.logw(LoadingActivity.class, "DO_LOGIN");
                        isAutoLogin = false;
                        setBtnVisiable(true);
                        // Push is stopped when no user is cached.
                        JPush.stopPush(getApplicationContext());
                        break;
                    default:

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
