/*
 * Offers more actions for one contact: changing the remark, reporting, toggling the blacklist and
 * deleting the friend. The contact is identified by the "id", "remark" and "name" extras read in
 * init. Blacklist changes go through the chat SDK on a background thread. Only after success do
 * they update isInBlack, the checkbox drawable and the blacklist saved in shared preferences, all
 * on the UI thread. Any toggle sets isShuaXin, so leaving by the back key or the left title button
 * returns RESULT_OK and the caller reloads. Deletion is confirmed in a dialog first; its RESULT_OK
 * leads to friendOption("1"), which calls the server and then clears local data for the contact.
 */
package cn.belnovia.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.db.InviteMessgeDao;
import cn.belnovia.db.MyDatabaseHelper;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.result.RE_UserInfo;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:个人信息页更多
 * @ClassName: UserSettingActivity
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {
    private Button deleteFriend;
    private CheckBox blackCheck;
    /**
     * Chooses the direction of the next toggle and the checkbox background; the checkbox's own
     * checked state is not consulted.
     */
    private boolean isInBlack;
    private String id, remark, name;
    private MyDatabaseHelper helper;
    private LinearLayout setDescName;
    /**
     * Saved as the blacklist preference value when the last entry is removed.
     */
    public static String CALLED = "none";
    private LinearLayout reportLine;
    /**
     * Request code for the delete confirmation dialog, matched in onActivityResult.
     */
    private int REQUEST_DEL_USER_FROM_USERSETTING = 0x2625;
    /**
     * Becomes true after any toggle attempt, including one that fails or is refused for lack of a
     * connection.
     */
    private boolean isShuaXin = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (App) getApplicationContext();
        setContentView(R.layout.ac_userinfo_setting);
        textView_right_title.setVisibility(View.GONE);
        textView_right_title.setText("");
        textView_title.setText(getString(R.string.title_user_setting));
        findViews();
        bindViews();
        init();
    }

    @Override
    public void findViews() {
        deleteFriend = (Button) findViewById(R.id.deleteFriend);
        blackCheck = (CheckBox) findViewById(R.id.blackCheck);
        setDescName = (LinearLayout) findViewById(R.id.setDescName);
        reportLine = (LinearLayout) findViewById(R.id.reportLine);
    }

    @Override
    public void bindViews() {
        deleteFriend.setOnClickListener(this);
        setDescName.setOnClickListener(this);
        reportLine.setOnClickListener(this);
        blackCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "UserSettingActivity-->onCheckedChanged");
                // Because isInBlack changes only after the background call succeeds, a second tap
                // before that repeats the same direction.
                if (!isInBlack) {
                    moveToBlacklist(id);
                } else {
                    removeOutBlacklist(id);
                }
                isShuaXin = true;
            }
        });
    }

    @Override
    public void doLeftClick() {
        // RESULT_OK tells UserInfoActivity to reload the profile, since the blacklist may have
        // changed.
        if(isShuaXin) {
            setResult(RESULT_OK);
        }
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key uses the same result rule as the left title button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(isShuaXin) {
                setResult(RESULT_OK);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void init() {
        id = getIntent().getStringExtra("id");
        remark = getIntent().getStringExtra("remark");
        name = getIntent().getStringExtra("name");
        helper = new MyDatabaseHelper(this);
        // Official accounts cannot be deleted, so the delete button is hidden for them.
        if (checkIsOfficial(id)) {
            deleteFriend.setVisibility(View.GONE);
        }
        // If there is no blacklist, isInBlack stays false and the checkbox keeps its layout
        // background.
        List<String> blacks = ContactListManager.getInstance().getBlackList();
        if (null != blacks) {
            if (blacks.contains(id)) {
                blackCheck.setBackgroundResource(R.drawable.open_icon);
                isInBlack = true;
            } else {
                blackCheck.setBackgroundResource(R.drawable.close_icon);
                isInBlack = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.setDescName:
            Intent intent = new Intent(this, ChangeRemark.class);
            // Changing the remark is refused while the contact is blacklisted.
            if (isInBlack) {
                App.showToast(getString(R.string.blacktip));
            } else {
                intent.putExtra("id", id);
                intent.putExtra("remark", remark);
                intent.putExtra("name", name);
                startActivity(intent);
            }
            break;
        case R.id.reportLine:
            intent = new Intent(this, ReportSb.class);
            intent.putExtra("id", id);
            intent.putExtra("remark", remark);
            intent.putExtra("name", name);
            startActivity(intent);
            break;
        case R.id.deleteFriend:
            // The confirmation dialog shows a cancel option. Only its RESULT_OK goes on to delete
            // the friend, through onActivityResult.
            startActivityForResult(new Intent(this, AlertDialog_HX.class)
            .putExtra("titleIsCancel", true)
            .putExtra("msg", getString(R.string.qdsclxr))
            .putExtra("cancel", true), 
            REQUEST_DEL_USER_FROM_USERSETTING);
            
            break;
        }
    }

    /**
     * 删除好友 type 1 删好友
     */
    private void friendOption(final String type) {
        // Calls "deleteFriend" with token, own account, the contact id and type. Only type "1"
        // acts on success: it clears the unread count, the contact entry, the SDK conversation and
        // the invite messages whose username is the id, then opens MainActivity.
        final Intent intent = new Intent(this,MainActivity.class);
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("deleteFriend", app.getToken(), app.getAccount(), id, type),
                RE_UserInfo.class, new BelnoviaCallBack<RE_UserInfo>() {

                    @Override
                    public void onSuccess(RE_UserInfo result) {
                        if ("1".equals(type)) {
                            App.showToast(R.string.notice_delete_friend);
                            helper.deleteMsgNum(id);
                            ContactListManager.getInstance().deleteUser(id);
                            EMChatManager.getInstance().deleteConversation(id);
                            InviteMessgeDao.getInstance(UserSettingActivity.this).delete("username", id);
                            startActivity(intent);
                        }
                    }

                }, this);
    }

    void removeOutBlacklist(final String tobeRemoveUser) {
        // The SDK call runs off the UI thread and needs a live chat connection. On failure, isInBlack and
        // the drawable are unchanged.
        if (EMChatManager.getInstance().isConnected()) {
            new Thread(new Runnable() {
                public void run() {
            try {
                EMContactManager.getInstance().deleteUserFromBlackList(tobeRemoveUser);
                runOnUiThread(new Runnable() {
                    public void run() {
                blackCheck.setBackgroundResource(R.drawable.close_icon);
                isInBlack = false;
                // The in-memory list is changed first, then saved. If entries remain they are
                // stored as JSON, otherwise CALLED is stored. For example, removing "a" from
                // ["a","b"] stores ["b"], and removing it from ["a"] stores CALLED.
                ContactListManager.getInstance().getBlackList().remove(tobeRemoveUser);
                if (ContactListManager.getInstance().getBlackList().size() > 0) {
                    App.getInstance().setSharedPrefBlackList(JSON.toJSONString(ContactListManager.getInstance().getBlackList()));
                } else {
                    App.getInstance().setSharedPrefBlackList(CALLED);
                }
                App.showToast(R.string.notice_pull_white);
                    }
                });
            } catch (final EaseMobException e) {
                // On failure isInBlack and the drawable are unchanged, and only a toast reports
                // it.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.showToast(R.string.czsb);
                    }
                });
            }
                }
            }).start();
        } else {
            // Without a chat connection nothing is attempted beyond the toast.
            App.showToast(R.string.dqtxfwqfm);
        }
    }

    /**
     * 添加好友到黑名单
     */
    private void moveToBlacklist(final String username) {
        // The loading dialog is dismissed on the UI thread in both the success and the failure
        // branch.
        displayLoadingDlg(R.string.zzyrhmd);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk加入到黑名单方法
                    EMContactManager.getInstance().addUserToBlackList(username, true);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissLoadingDlg();
                            App.getInstance().showToastAsyn(R.string.czcg);
                            blackCheck.setBackgroundResource(R.drawable.open_icon);
                            isInBlack = true;
                            // A null blacklist is replaced by a new list. The loop keeps the username from being
                            // added twice.
                            List<String> blacksString = ContactListManager.getInstance().getBlackList();
                            // A missing list is replaced by a new one here, and that list is saved
                            // only to shared preferences.
                            if (blacksString == null) {
                                blacksString = new ArrayList<String>();
                            }
                            boolean isIN = false;
                            for (String string : blacksString) {
                                if (username.equals(string)) {
                                    isIN = true;
                                    break;
                                }
                            }
                            if (!isIN) {
                                blacksString.add(username);
                            }
                            App.getInstance().setSharedPrefBlackList(JSON.toJSONString(blacksString));
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    // The exception is also written to a log file before the failure toast.
                    ServerLogActivity.saveCatch2File(e);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissLoadingDlg();
                            App.getInstance().showToastAsyn(R.string.czsb);
                        }
                    });
                }
            }
        }).start();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // Deletion runs only after the user confirms in the dialog.
            if (requestCode == REQUEST_DEL_USER_FROM_USERSETTING) {
                friendOption("1");
            }
        }
    }

    /**
     * Returns true only for an exact, case-sensitive match in the contact manager's blacklist; a
     * null blacklist gives false.
     */
    public static boolean isInBlackList(String id) {
        if (ContactListManager.getInstance().getBlackList() != null) {
            for (String username : ContactListManager.getInstance().getBlackList()) {
                if (username.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
