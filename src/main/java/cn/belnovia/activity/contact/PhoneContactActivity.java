/*
 * Reads the device's phone contacts, shows them, and uploads them as JSON with "uploadContact";
 * the list the server returns then replaces the local one. An app-level flag gates this. Until the
 * user taps allow, a consent panel is shown and nothing is read, and deny closes the screen. The
 * adapter is given mHandler, and a message 1000 carrying a phone number starts an invite: fetch
 * the invite text, open the SMS composer, report the invite. All list changes go through initUI,
 * which refills the one list the adapter holds.
 */
package cn.belnovia.activity.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.ListPhoneContactAdapter;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.contact.PhoneContact;
import cn.belnovia.task.Task_GetDic;
import cn.belnovia.model.result.RE_PhoneContact;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：手机联系人
 */
public class PhoneContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter is built on this list, so initUI refills it in place rather than replacing it.
     */
    private List<PhoneContact> arrPhoneContacts = new ArrayList<PhoneContact>();
    private ListView lvContacts;
    private ListPhoneContactAdapter adapter;
    private Button btnAllow;
    private Button btnNotAllow;
    private LinearLayout llIsAllow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_phone_contact);
        findViews();
        bindViews();
        init();
    }

    @Override
    public void findViews() {
        btnAllow = (Button) findViewById(R.id.btn_allow);
        btnNotAllow = (Button) findViewById(R.id.btn_not_allow);
        llIsAllow = (LinearLayout) findViewById(R.id.ll_allow);
        lvContacts = (ListView) findViewById(R.id.lv_phone_contact);
    }

    @Override
    public void bindViews() {
        btnAllow.setOnClickListener(this);
        btnNotAllow.setOnClickListener(this);
        // The adapter shares arrPhoneContacts and can post messages to mHandler.
        adapter = new ListPhoneContactAdapter(this, arrPhoneContacts, mHandler);
        lvContacts.setAdapter(adapter);
        textView_title.setText(getString(R.string.title_phone_contact));
        textView_right_title.setVisibility(View.INVISIBLE);
    }

    @Override
    public void init() {
        // If the app-level flag is already set, contacts load at once and the consent panel stays
        // hidden.
        if(app.isbToContact()){
            getData();
            llIsAllow.setVisibility(View.GONE);
        }else{
            llIsAllow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_allow:
                llIsAllow.setVisibility(View.GONE);
                // The flag is set before loading, so init skips the panel for as long as it stays
                // set.
                app.setbToContact(true);
                getData();
                break;
            case R.id.btn_not_allow:
                finish();
                break;
        }
    }

    @Override
    public void doLeftClick() {
        finish();
    }

    /**
     * 获取手机联系人列表
     */
    private List<PhoneContact> getPhoneContacts() {
        List<PhoneContact> arrPhoneInfos = new ArrayList<PhoneContact>();
        ContentResolver resolver = getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY},
                null, null, Phone.SORT_KEY_PRIMARY);

        // A null cursor gives an empty list.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                //得到手机号码
                String number = phoneCursor.getString(2);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(number))
                    continue;

                //得到联系人名称
                String name = phoneCursor.getString(1);
                //得到排序首字母
                String sortKey = getSortKey(phoneCursor.getString(3));

                PhoneContact info = new PhoneContact();
                info.setName(name);
                info.setPhone(number);
                info.setSortKey(sortKey);
                // Every local entry starts with state "1"; the server's list later replaces these
                // entries.
                info.setState("1");

                arrPhoneInfos.add(info);
            }
            phoneCursor.close();
            return arrPhoneInfos;
        }
        return arrPhoneInfos;
    }

    /**
     * Returns the upper-cased first character if it is A to Z, else "#". Example: "zhang" gives
     * "Z"; "7abc", a non-Latin first character, null or empty all give "#".
     */
    private static String getSortKey(String sortKeyString) {
        if (TextUtils.isEmpty(sortKeyString))
            return "#";
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]"))
            return key;
        return "#";
    }

    /**
     * 上传手机通讯录(JSON格式上传)
     * */
    private void getData() {
        // Local contacts are shown before the upload, so the list appears without waiting for the
        // server.
        List<PhoneContact> arrPhoneInfos = getPhoneContacts();
        initUI(arrPhoneInfos);
        String sJson = JSON.toJSONString(arrPhoneInfos, SerializerFeature.WriteDateUseDateFormat);
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager.getInstance().getRequestParams("uploadContact", app.getToken(), app.getAccount(), sJson), RE_PhoneContact.class, new BelnoviaCallBack<RE_PhoneContact>() {
            @Override
            public void onSuccess(RE_PhoneContact re_PhoneContact) {
                // The server's list replaces the local rows through initUI; a null or empty server
                // list leaves the local rows on screen.
                initUI(re_PhoneContact.getContactList());
                disInputMethod();
            }
        },this);
    }

    protected void initUI(List<PhoneContact> phoneContacts) {
        // Null or empty input leaves the current rows untouched, so an empty result never clears
        // what is already shown.
        if (phoneContacts != null && phoneContacts.size() > 0) {
            arrPhoneContacts.clear();
            arrPhoneContacts.addAll(phoneContacts);
            adapter.notifyDataSetChanged();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // msg.obj carries the phone number; Task_GetDic runs with "5", and its
                    // listener passes the returned value to invite.
                    final String sPhone = msg.obj.toString();
                    Task_GetDic taskGetDic = new Task_GetDic(PhoneContactActivity.this, "5", new Task_GetDic.OnValueGetListener() {

                        @Override
                        public void onValueGet(String sValue) {
                            invite(sPhone, sValue);
                        }
                    });
                    taskGetDic.execute();
                    break;
            }
        }
    };

    private void invite(String sPhone, String sValue) {
        String sMessage = "";
        // An empty value falls back to the built-in invite string.
        if (TextUtils.isEmpty(sValue))
            sMessage = getString(R.string.invite_contact_to_belnovia);
        else
            sMessage = sValue;
        // The address and sms_body extras with the mms-sms type open a composer with the recipient
        // and text filled in.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("address", sPhone);
        intent.putExtra("sms_body", sMessage);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
        // The server is told of the invite as soon as the composer opens, whether or not the
        // message is sent.
        postInvite(sPhone);
    }

    private void postInvite(String sPhone) {
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager.getInstance().getRequestParams("invite", app.getToken(),app.getAccount(), sPhone), CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
            // The response is ignored.
            @Override
            public void onSuccess(CommonResponse result) {
            }
        },this);
    }

}
