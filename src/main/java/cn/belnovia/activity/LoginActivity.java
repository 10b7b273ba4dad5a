/*
 * Drives the sign-in screen in one of two modes. If the launching intent carries both a username
 * and a password, it shows a registration-success message and logs in at once as a first-time
 * login. Otherwise it shows a form prefilled from the saved account history. A confirmed login
 * posts a "login" request through BelnoviaManager. On success the result is written to a file
 * cache and loaded into App, the history entry and avatar are saved on a background thread, new
 * contacts are stored, and MainActivity opens. App.accsList holds the saved accounts: onCreate
 * loads it, saveLoginHistory appends to it, and onActivityResult removes entries after the delete
 * dialog returns.
 */
package cn.belnovia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.db.LoginedAccountDao;
import cn.belnovia.dialog.DeleteLoginedAccountDialog;
import cn.belnovia.manager.MethodInvocation;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.LoginedAccount;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.index.AtMsgMap;
import cn.belnovia.popupWindow.LoginedAccountPopupWindow;
import cn.belnovia.utils.FileCache;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.security.Base64;
import cn.belnovia.view.LoginNameView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/**
 * 登录主界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button forget_btn;
	private Button confirm_btn;
	/** 账号控件 支持下拉登陆历史账号 */
	private LoginNameView count_ll;
	private EditText pswd_et;

	/**
	 * Request code for the delete-account dialog; onActivityResult matches it to know that the
	 * result concerns a history entry.
	 */
	private  final int REQUEST_DEL = 0xff;
	private App app;
	/**
	 * Plain password of the latest login attempt; login overwrites it so that onSuccess hands
	 * saveUserData the password actually sent.
	 */
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = App.getInstance();
		String userName = getIntent().getStringExtra("username");
		pwd = getIntent().getStringExtra("password");
		// Both extras present means the caller has just registered, so initViews and initListeners
		// never run here and the form fields stay null in this mode.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
			setContentView(R.layout.activity_complete);
			((Button) findViewById(R.id.login_btn)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.userName_tv)).setVisibility(View.GONE);
			// relativeLayout_top_title comes from BaseActivity; hiding it leaves only the success
			// message on screen while the login runs.
			relativeLayout_top_title.setVisibility(View.GONE);
			((TextView) findViewById(R.id.content_tv)).setText("恭喜您已注册成功!");
			login(userName, pwd, true);
		}
		else {
			setContentView(R.layout.activity_login);
            // The history is read into the shared App list so that the prefill below,
            // saveLoginHistory and onActivityResult all work on the same entries.
            app.accsList = LoginedAccountDao.getInstance(this).query();
			initViews();
			initListeners();
            // Checked before the history, so any non-null name extra (even an empty one) wins over
            // the last saved account.
            if (userName!=null) {//用于注册完成直接跳转到登陆页面填入用户名
                count_ll.setText(userName);
                pswd_et.setText("");
            }else if (app.accsList!=null&&!app.accsList.isEmpty()) {//加载最近登陆历史 仅在获取登陆数据不为空情况下
                // The first entry the DAO returns becomes the prefilled name.
                LoginedAccount la = app.accsList.get(0);
                count_ll.setText(la.getName());
                count_ll.setArrowVisiable(false, true);
            }else {
                count_ll.setArrowVisiable(false, false);
            }
            
		}
	}

	private void initViews() {
		forget_btn = (Button) findViewById(R.id.forget_btn);
		confirm_btn = (Button) findViewById(R.id.confim_btn);
		count_ll = (LoginNameView) findViewById(R.id.count_ll);
		pswd_et = (EditText) findViewById(R.id.pswd_et);
		
		textView_right_title.setText(getString(R.string.regist));
        textView_title.setText(getString(R.string.login));
	}

	private void initListeners() {
		// The Done key on either field goes through the same path as tapping the confirm button,
		// including its validation.
		TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					confirm_btn.performClick();
					flag = true;
				}
				return flag;
			}
		};
		
		LoginedAccountPopupWindow.DeleteLoginedAccountListener deleteListener = new LoginedAccountPopupWindow.DeleteLoginedAccountListener() {
            
            @Override
            public void delete(int position) {
                // The position travels through the dialog and comes back in the result intent,
                // where onActivityResult uses it to pick the entry to remove.
                startActivityForResult(new Intent(LoginActivity.this, DeleteLoginedAccountDialog.class)
                    .putExtra("position", position), REQUEST_DEL);
            }
        };

		confirm_btn.setOnClickListener(this);
		forget_btn.setOnClickListener(this);
		count_ll.setEditorListener(editorListener);
		count_ll.setDeleteListener(deleteListener);
		pswd_et.setOnEditorActionListener(editorListener);

	}

	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void doRightClick() {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		// The "type" extra tells RegisterActivity which flow to run: "1" here for registering, "2"
		// for the forgot-password button in onClick.
		intent.putExtra("type", "1");
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.forget_btn:// 忘记密码
				intent.setClass(this, RegisterActivity.class);
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
			case R.id.confim_btn:// 登录
				String userName = count_ll.getText().toString().trim();
				String pwd = pswd_et.getText().toString().trim();
				if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
				    if (App.checkNetwork()) {
	                    // An account not found in the history is flagged as a first-time login,
	                    // which reaches the server as "true" in the last request parameter.
	                    login(userName, pwd, !count_ll.isLogined());//未登陆过的账号视为首次登陆
                    }else {
                        App.showToast("网络连接错误，请检查网络。");
                    }
					
				}
				else if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(pwd)) {
					App.showToast("账号和密码不能为空");
				}
				else if (TextUtils.isEmpty(userName)) {
					App.showToast("账号不能为空");
				}
				else if (TextUtils.isEmpty(pwd)) {
					App.showToast("密码不能为空");
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Checked shows the password as plain text; unchecked adds the password variation so
			// the characters are masked.
			pswd_et.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		else {
			pswd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	public void getAllContact(final Context context, LoginResult result) {

		// A null list leaves the locally saved contacts unchanged.
		if (result.getNewContactList() != null) {//保存服务器返回的新联系人列表
			ContactListManager.getInstance().saveLocalUserList(result.getNewContactList());
		}
	}
    private void gotoMainActivity(Context context){
              Intent intent = new Intent();
              intent.setClass(context, MainActivity.class);
              // The activity finishes right after starting MainActivity, so Back does not return
              // to the login screen.
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              context.startActivity(intent);
              finish();
    }
	private void login(String username, String password, final boolean isFirstTimeLogin) {
		// The dialog stays up until onSuccess or onFail dismisses it; 20000 is passed as the
		// helper's limit.
		displayLoadingDlg("正在登录", 20000);
		pwd = password;
		// Positional arguments: method name, username, password, timestamp, device number and the
		// first-time flag as "true" or "false".
		RequestParams params = BelnoviaManager.getInstance().getRequestParams("login", username, password,
				App.getTimeStamp(), app.getDeviceNo(), String.valueOf(isFirstTimeLogin));
		params.put("mobileType", android.os.Build.MODEL);// 手机型号
    	params.put("os", android.os.Build.VERSION.RELEASE);
    	params.put("clientType", "1");//客户端类型
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, params, LoginResult.class,
				new BelnoviaCallBack<LoginResult>() {

					@Override
					public void onSuccess(LoginResult result) {
						dismissLoadingDlg();
						
						                    // App gets the account before saveUserData and the
						                    // contact save run. gotoMainActivity comes last
						                    // because it finishes this activity.
						                    app.setAccount(result.getUserInfo().getAccount());
						                    saveUserData(pwd, result);
						                    
						                    getAllContact(LoginActivity.this, result);
						                    gotoMainActivity(LoginActivity.this);
					}
					
					@Override
					public void onFail(int type, String errorMsg) {
						App.showToast(errorMsg);
						dismissLoadingDlg();
					}
				}, new MethodInvocation() {

					@Override
					public boolean before(RequestParams params) {
						// Returning true lets the request proceed; after has nothing to do for
						// login.
						return true;
					}

					@Override
					public void after(String result) {

					}
					
				});
	}

	/** 登陆服务端IM */
	public void loginIMServer(final String username, final String password) {

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			// With an empty name or password nothing is sent, and any loading dialog is left
			// showing.
			EMChatManager.getInstance().login(username, password, new EMCallBack() {//回调
				@Override
				public void onSuccess() {
					try {
						// If fetching groups throws, the catch swallows it, so neither the dialog
						// dismissal nor the navigation runs.
						EMGroupManager.getInstance().getGroupsFromServer();
						dismissLoadingDlg();
						// 跳转
						gotoMainActivity(LoginActivity.this);

					}
					catch (EaseMobException e) {
					}
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, final String message) {
					// Only the error path hops onto the UI thread before showing the toast and
					// closing the dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							App.showToast(message);
							dismissLoadingDlg();
						}
					});
				}
			});
		}
	}

	/**
	 * 功能：登录成功保存用户数据
	 */
	private void saveUserData(String password ,final LoginResult result) {
		// The password is replaced by its digest before serializing, so the cached JSON never
		// holds the plain password.
		result.setPassword(LoginResult.passwordDigest(password));
		String str = JSON.toJSONString(result, SerializerFeature.WriteDateUseDateFormat);
		FileCache.writeFileData("qy_userInfo", str, this);
		app.initUserInfoData(result);
        // Loading the avatar bitmap and writing the history row run off the UI thread.
        new Thread(){//解析并保存历史登陆账号头像信息
            @Override
            public void run() {
                UserInfo userInfo = result.getUserInfo();
                String account = userInfo.getAccount();
                // The display name is the user id, falling back to the mobile number; if both are
                // empty, saveLoginHistory skips the save.
                String name = userInfo.getId();
                if (TextUtils.isEmpty(name)) {
                    name = userInfo.getMobile();
                }
                Bitmap bm = ImageUtils.getLocalOrNetBitmap(app.getUserInfo().getHeadImage());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = sdf.format(new Date());
                // The password is null and isRemember is "0" on this path, so the Base64 password
                // branches in saveLoginHistory do not run.
                saveLoginHistory(account, name, ImageUtils.bmpToByteArray(bm),
                    null, "0", time);
            }
        }.start();
	}

    /**
     * Looks up the account in App.accsList. If it is found, that entry is updated in memory and
     * its row is updated by _id. Otherwise a new entry is appended to the list and inserted. For
     * example, a second login as account "a1" updates the existing "a1" row instead of adding a
     * duplicate.
     */
    private void saveLoginHistory(String account,String name,byte[] avatar, String password, String isRemember, String time) {
        if (TextUtils.isEmpty(account)||TextUtils.isEmpty(name)) {
            return;
        }
        LoginedAccount logined = null;
        if (app.accsList!=null&&!app.accsList.isEmpty()) {
            for (LoginedAccount la : app.accsList) {
                if (la.getAccount()!=null&&la.getAccount().equals(account)) {
                    logined= la;
                    break;
                }
            }
        }
        if (logined!=null) {
            logined.setRememberPsw(isRemember);
            if ("1".equals(isRemember)) {
                logined.setPassword(Base64.encode(password.getBytes()));
            }
            // The stored avatar is replaced only when new bytes exist and differ from the current
            // ones.
            if (avatar != null&&!Arrays.equals(avatar, logined.getAvatar())) {
                logined.setAvatar(avatar);
            }
            logined.setLastTime(time);
            LoginedAccountDao.getInstance(this).update(logined,"_id",logined.getId());
        }else {
            logined = new LoginedAccount();
            logined.setAccount(account);
            logined.setName(name);
            if (avatar!=null&&avatar.length>0) {
                logined.setAvatar(avatar);
            }
            logined.setRememberPsw(isRemember);
            logined.setLastTime(time);
            if ("1".equals(isRemember)) {
                logined.setPassword(Base64.encode(password.getBytes()));
            }
            // Appending keeps the in-memory list and the DAO in step, so positions shown in the
            // dropdown still index this list.
            app.accsList.add(logined);
            LoginedAccountDao.getInstance(LoginActivity.this).save(logined);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DEL:
                if (resultCode==RESULT_OK) {
                    // Defaults to true, so a result without the extra also deletes the account's
                    // local message data.
                    boolean status = data.getBooleanExtra("status", true);
                    int position = data.getIntExtra("position", -1);
                    try {
                        // A missing position arrives as -1; get then throws, the empty catch
                        // swallows it, and nothing is removed.
                        LoginedAccount la = app.accsList.get(position);
                        if (la!=null) {
                            // If the field shows the account being deleted, the field is reset so
                            // it no longer names a removed entry.
                            if (la.getName().equals(count_ll.getText())) {
                                count_ll.reset();
                            }
                            LoginedAccountDao.getInstance(this).delete("_id", la.getId());
                            // The entry is removed by index only after its row is deleted and its
                            // fields have been read.
                            app.accsList.remove(position);
                            if (status) {//删除本地保存消息
                                AtMsgMap.removeAll();
                                        // Each account has its own database files named from its
                                        // account plus "_emmsg.db" and "_huanxin.db".
                                        File emmsgFile = getDatabasePath(la.getAccount() + "_emmsg.db");
                                        File hxFile = getDatabasePath(la.getAccount() + "_huanxin.db");
                                        if (emmsgFile.exists()) {
                                            emmsgFile.delete();
                                        }
                                        if (hxFile.exists()) {
                                            hxFile.delete();
                                        }
                            }
                            count_ll.refresh();
                        }
                    } catch (Exception e) {
                    }
                }
                break;

            default:
                break;
        }
    }
}
