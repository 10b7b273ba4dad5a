/*
 * Shows one user's profile: it renders a locally cached contact at once and then replaces it with
 * the server's "userInfo" reply. Every render goes through initUI, which stores the user in the
 * userInfo field that the click handlers read. Server replies are first normalized by
 * updateLocalUser, which also saves friends into the contact list. Header and button clicks open
 * the chat, circle, organization, add-friend or UserSettingActivity screens. UserSettingActivity
 * is started with request 1002, and a RESULT_OK from it triggers a fresh getUserInfo.
 */
package cn.belnovia.activity.index;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.contact.MyCircle;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.adapter.contact.ShowBigImage;
import cn.belnovia.annotation.ViewID;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.Image;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.result.RE_UserInfo;
import cn.belnovia.utils.ImageUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * @Description:个人信息详情页
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "UserInfoActivity";
    /**
     * type is "1" when the viewed id is the logged-in user's id and "2" otherwise. It stays ""
     * when there is no id or no logged-in user, and it is sent as the last "userInfo" request
     * parameter. orgId and orgName stay null until a server reply arrives.
     */
    private String id, orgId, orgName, type = "";
    @ViewID(R.id.iv_head)
    private ImageView ivHead;
    @ViewID(R.id.iv_image1)
    private ImageView iv1;
    @ViewID(R.id.iv_image2)
    private ImageView iv2;
    @ViewID(R.id.iv_image3)
    private ImageView iv3;
    @ViewID(R.id.checkbox_sex)
    private CheckBox ckbSex;
    @ViewID(R.id.tv_name)
    private TextView tvName;
    @ViewID(R.id.tv_id)
    private TextView tvId;
    @ViewID(R.id.tv_area)
    private TextView tvArea;
    @ViewID(R.id.tv_signature)
    private TextView tvSignature;
    @ViewID(R.id.gxxcTv)
    private TextView gxxcTv;
    @ViewID(R.id.tv_remark)
    private TextView tvRemark;
    @ViewID(R.id.ll_content)
    private LinearLayout ll_content;
    @ViewID(R.id.ll_name)
    private LinearLayout ll_name;
    @ViewID(R.id.ll_images)
    private LinearLayout llImages;
    @ViewID(R.id.imagell)
    private LinearLayout imagell;
    @ViewID(R.id.llImageSplit)
    private View llImageSplit;
    @ViewID(R.id.btn_addfriend)
    private Button btnAddFriend;
    @ViewID(R.id.btn_sendmsg)
    private Button btnSendMsg;
    @ViewID(R.id.btn_qydetails)
    private Button btnDetails;
    @ViewID(R.id.enterIv)
    private ImageView enterIv;
    /**
     * Filled by findViews; initUI shows image i of the user's list in ivs[i].
     */
    private ImageView[] ivs = new ImageView[3];
    private UserInfo userInfo;
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_userinfo);
        // The @ViewID fields are not assigned anywhere else in this class's own code, and
        // findViews and bindViews read them, so both run after this call.
        autoViewIDAllField(this);
        app = (App) getApplicationContext();
        findViews();
        bindViews();
        init();
    }

    @Override
    public void findViews() {
        ivs[0] = iv1;
        ivs[1] = iv2;
        ivs[2] = iv3;
    }

    @Override
    public void bindViews() {
        llImages.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
        btnDetails.setOnClickListener(this);
        btnAddFriend.setOnClickListener(this);
        ivHead.setOnClickListener(this);
    }

    @Override
    public void init() {
        ll_content.setVisibility(View.GONE);
        id = getIntent().getStringExtra("id");
        // The own-profile title is used when no id was passed or the id matches the logged-in
        // account, ignoring case.
        if (TextUtils.isEmpty(id) || id.equalsIgnoreCase(App.getInstance().getAccount())) {
            textView_title.setText(R.string.w);
        } else {
            textView_title.setText(R.string.look_user_info_title);
        }
        // Removes the check mark so the sex is shown only through the background that initUI sets.
        ckbSex.setButtonDrawable(0);
        // The buttons start hidden and are only revealed once setIsMyFriend runs from initUI. The
        // right title button gets the detail icon here but stays gone until then.
        btnSendMsg.setVisibility(View.GONE);
        textView_right_title.setVisibility(View.GONE);
        textView_right_title.setBackgroundResource(R.drawable.ico_detailed);
        if (!TextUtils.isEmpty(id) && App.getUserinfo()!=null) {
            type = id.equals(App.getUserinfo().getId()) ? "1" : "2";
        }
        getUserInfo();
    }

    /**
     * Starts this screen for the given account id. With FLAG_ACTIVITY_CLEAR_TOP, an instance
     * already in the task is brought forward and the activities above it are closed.
     */
    public static void show(Context context, String belnoviaNo, String name) {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id", belnoviaNo);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * 是否是我的朋友
     */
    private void setIsMyFriend(boolean b) {
        // A friend gets send-message and the detail button, a non-friend gets add-friend, and the
        // own account gets none of them. Requires a logged-in user; an empty id counts as the own account.
        int visibility = b ? View.VISIBLE : View.GONE;
        int invisibility = b ? View.GONE : View.VISIBLE;
        btnSendMsg.setVisibility(visibility);
        textView_right_title.setVisibility(visibility);
        btnAddFriend.setVisibility(invisibility);
        Boolean isMyself = TextUtils.isEmpty(id) || id.equals(App.getUserinfo().getAccount());
        if (isMyself) {
            textView_right_title.setVisibility(View.GONE);
            btnAddFriend.setVisibility(View.GONE);
            btnSendMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void doRightClick() {
        Log.i(TAG, "UserInfoActivity-->doRightClick");
        // Works only after a profile has been rendered and while the detail button is shown, that
        // is, for a friend who is neither the user themself nor an official account. Request code
        // 1002 is matched in onActivityResult to reload the profile.
        if (userInfo != null && textView_right_title.getVisibility() == View.VISIBLE) {
            Log.i(TAG, "UserInfoActivity-->click detail info");
            Intent intent = new Intent(this, UserSettingActivity.class);
            intent.putExtra("remark", userInfo.getRemark());
            intent.putExtra("name", userInfo.getName());
            intent.putExtra("id", userInfo.getAccount());
            startActivityForResult(intent, 1002);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_head:
                Intent intent = new Intent(this, ShowBigImage.class);
                // Passes the unscaled head image path; initUI shows only a 180x180 scaled copy.
                intent.putExtra("path", userInfo.getHeadImage());
                startActivity(intent);
                break;
            case R.id.ll_images:
                if (userInfo != null) {
                    // The circle opens only for the user's own profile or a friend. Anyone else
                    // gets a toast and nothing is started.
                    if (!userInfo.isSame(App.getUserinfo()) && !userInfo.isMyFriend()) {
                        App.showToast(R.string.shake_userinfo);
                        return;
                    }
                    intent = new Intent(this, MyCircle.class);
                    intent.putExtra("id", userInfo.getAccount());
                    // The remark is preferred over the real name when one is set; the same rule is
                    // applied to the chat nickname below.
                    intent.putExtra("name", TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getName() : userInfo.getRemark());
                    startActivity(intent);
                }
                break;
            case R.id.btn_sendmsg:
                intent = new Intent(this, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The chat peer is the id from the launching intent, not the account from the
                // loaded profile.
                intent.putExtra("userId", id);
                intent.putExtra("toNickName", TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getName() : userInfo.getRemark());
                intent.putExtra("headImageUrl", userInfo.getHeadImage());
                startActivity(intent);
                break;
            case R.id.btn_qydetails:
                intent = new Intent();
                intent.setClass(this, OrgInfoActivity.class);
                // Both values come from the latest server reply, so they are null if the button is
                // pressed before it arrives.
                intent.putExtra("orgId", orgId);
                intent.putExtra("name", orgName);
                startActivity(intent);
                break;
            case R.id.btn_addfriend:
                if (userInfo != null) {
                    // If the target requires verification, the normalized user is cached as JSON
                    // in the default shared preferences under its account, and the AddFriend
                    // screen is opened. Otherwise send accepts the friendship directly with an
                    // empty message.
                    if (userInfo.isAddMeVerify()) {
                        updateLocalUser(userInfo);
                        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putString(userInfo.getAccount(), JSON.toJSONString(userInfo)).commit();
                        intent = new Intent(this, AddFriend.class);
                        intent.putExtra("id", userInfo.getAccount());
                        intent.putExtra("name", userInfo.getName());
                        startActivity(intent);
                    } else {
                        send(userInfo, "");
                    }
                }
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // A user found in the local contact list is marked as a friend and rendered at once,
        // before the network reply replaces it. A miss leaves the content layout hidden until the
        // reply comes.
        UserInfo user = ContactListManager.getInstance().getUserById(id);
        if (user != null) {
            user.setIsMyFriend("1");
            initUI(user);
        }
        // The request parameters are, in order: method "userInfo", token, own account, target id,
        // type.
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("userInfo", app.getToken(), app.getAccount(), id, type),
                RE_UserInfo.class, new BelnoviaCallBack<RE_UserInfo>() {
                    @Override
                    public void onSuccess(RE_UserInfo result) {
                        orgId = result.getUserInfo().getOrgId();
                        orgName = result.getUserInfo().getOrgName();
                        // Must run before initUI. tvId shows belnoviaNo, which updateLocalUser
                        // copies from the server id.
                        updateLocalUser(result.getUserInfo());
                        initUI(result.getUserInfo());
                    }
                }, this);
    }

    /**
     * 通过验证、添加好友
     */
    private void send(final UserInfo userInfo, String msg) {
        // Calls "acceptFriend" with the target account, "1" and the message. On success the user
        // is marked a friend, which lets updateLocalUser save it to the contact list, and the
        // screen closes.
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("acceptFriend", app.getToken(), app.getAccount(),
                        userInfo.getAccount(), "1", msg), RE_UserInfo.class, new BelnoviaCallBack<RE_UserInfo>() {

                    @Override
                    public void onSuccess(RE_UserInfo result) {
                        App.showToast(R.string.notice_add_friend_success);
                        userInfo.setIsMyFriend("1");
                        updateLocalUser(userInfo);
                        finish();
                    }

                }, this);
    }

    /**
     * 更新联系人
     */
    private void updateLocalUser(UserInfo userInfo) {
        // Order matters: belnoviaNo must copy id before id is overwritten with the account.
        // Swapping these lines would lose the server id.
        userInfo.setBelnoviaNo(userInfo.getId());
        // Account becomes the username, id and nick source. The head image is copied into both
        // image and avatar, and the name into nick, so contact-list code can read the usual
        // fields.
        userInfo.setUsername(userInfo.getAccount());
        userInfo.setId(userInfo.getAccount());
        userInfo.setImage(userInfo.getHeadImage());
        userInfo.setAvatar(userInfo.getHeadImage());
        userInfo.setNick(userInfo.getName());
        userInfo.setAccounttype(userInfo.getType());
        UserInfo.setHeadIndex(userInfo);
        // Requires a logged-in user; the own profile is never written to the contact list.
        Boolean isMyself = userInfo.getAccount().equals(App.getUserinfo().getAccount());
        // Only friends are persisted. A profile viewed for someone who is not a friend stays in
        // memory only.
        if (userInfo.isMyFriend() && !isMyself) {
            ContactListManager.getInstance().saveOrUpdateUser(userInfo);
        }
    }

    /**
     * 初始化UI
     */
    protected void initUI(UserInfo userInfo) {
        // A null user leaves the screen as it was, including a hidden content layout.
        if (userInfo == null)
            return;
        ll_content.setVisibility(View.VISIBLE);
        this.userInfo = userInfo;
        // Without a remark, the name moves to the remark line and the separate name row is made
        // INVISIBLE, so it keeps its space.
        if (TextUtils.isEmpty(userInfo.getRemark())) {
            tvRemark.setText(userInfo.getName());
            ll_name.setVisibility(View.INVISIBLE);
        } else {
            tvRemark.setText(userInfo.getRemark());
            tvName.setText(userInfo.getName());
        }
        tvId.setText(userInfo.getBelnoviaNo());
        tvArea.setText(userInfo.getArea());
        tvSignature.setText(userInfo.getSignature());
        App.imageLoader.displayImage(ImageUtils.imageUrlToScale(userInfo.getHeadImage(), ImageUtils.ScaleType.T180x180), ivHead,
                ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
        ckbSex.setBackgroundResource(userInfo.getSexResId());
        // Sets the width to the current height so the sex icon is drawn square.
        ckbSex.setWidth(ckbSex.getHeight());
        setIsMyFriend(userInfo.isMyFriend());
        // 判断是自己时  隐藏 发消息 加好友
        if (userInfo.isSame(App.getUserinfo())) {
            btnSendMsg.setVisibility(View.GONE);
            btnAddFriend.setVisibility(View.GONE);
        }

        // Each image fills the slot with the same index, and slots past the list's size are left
        // untouched. For example, two images show ivs[0] and ivs[1], and ivs[2] keeps its layout
        // state.
        List<Image> imgs = userInfo.getImages();
        if (imgs != null && imgs.size() != 0) {
            for (int i = 0; i < imgs.size(); i++) {
                ivs[i].setVisibility(View.VISIBLE);
                ImageUtils.showImageView(ivs[i], ImageUtils.imageUrlToScale(imgs.get(i).getImageUrl(), ImageUtils.ScaleType.T160x160), ImageUtils.getDisplayImageOptions(
                        R.drawable.bg_dt_photo_3, 0));
            }
            llImages.setVisibility(View.VISIBLE);
            llImageSplit.setVisibility(View.VISIBLE);
        } else {
            llImages.setVisibility(View.GONE);
            llImageSplit.setVisibility(View.GONE);
        }
        // Official accounts never get the detail button, whatever their friend state.
        if (checkIsOfficial(userInfo.getAccount())) {
            textView_right_title.setVisibility(View.GONE);
        }
        // A blacklisted id loses both the add-friend and send-message buttons, overriding the
        // friend logic above. The match is exact against the intent id.
        List<String> blacks = ContactListManager.getInstance().getBlackList();
        if (null != blacks) {
            for (String string : blacks) {
                if (string.equals(id)) {
                    btnAddFriend.setVisibility(View.GONE);
                    btnSendMsg.setVisibility(View.GONE);
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1002 with RESULT_OK reloads. UserSettingActivity returns RESULT_OK after
        // any blacklist toggle.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    getUserInfo();
                    break;
            }
        }
    }

}
