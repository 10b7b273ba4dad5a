/*
 * A screen of four launcher panels, each handing off to another activity; it keeps no state and
 * reads no intent data. Views are found first, then bound to this activity as click listener, then
 * the title is set. Binding relies on the views already having been found.
 */
package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;

import cn.belnovia.activity.CaptureActivity;

/**
 * 添加好友
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout btnSearchBelnovia;
    private LinearLayout btnSearchNearby;
    private LinearLayout btnSearchContact;
    private LinearLayout btnSearchQrcode;

    /**
     * This screen offers four ways to find people: by Belnovia account, nearby, from phone
     * contacts, or by QR code. Each one starts its own screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search_friend);
        findViews();
        bindViews();
        init();
    }

    @Override
    public void findViews() {
        btnSearchBelnovia = (LinearLayout) findViewById(R.id.btn_search_belnovia);
        btnSearchNearby =(LinearLayout)findViewById(R.id.btn_search_nearby);
        btnSearchContact = (LinearLayout)findViewById(R.id.btn_search_contact);
        btnSearchQrcode =(LinearLayout)findViewById(R.id.btn_search_qrcode);
    }

    @Override
    public void bindViews() {
        btnSearchBelnovia.setOnClickListener(this);
        btnSearchNearby.setOnClickListener(this);
        btnSearchContact.setOnClickListener(this);
        btnSearchQrcode.setOnClickListener(this);
    }

    @Override
    public void init() {
        textView_title.setText(R.string.title_search_friend);
        // INVISIBLE hides the right title but keeps its space in the layout, unlike GONE.
        textView_right_title.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first. Each panel then starts its screen without
        // extras and without finishing this one, so back returns here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search_belnovia:
                Intent intent = new Intent(SearchFriendActivity.this,SearchBelnoviaActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_search_nearby:
                Intent intent2 = new Intent(SearchFriendActivity.this,AroundPeopleActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_search_contact:
                Intent intent3 = new Intent(SearchFriendActivity.this,PhoneContactActivity.class);
                startActivity(intent3);
                break;
            case R.id.btn_search_qrcode:
                Intent intent4 = new Intent(SearchFriendActivity.this,CaptureActivity.class);
                startActivity(intent4);
                break;
        }
    }
}
