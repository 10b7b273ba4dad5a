/*
 * Searches the contacts last copied into the static arrContactInfos by setArrContactInfos. The
 * first query comes from the "key" intent extra, and every edit of the search box reruns the
 * search. Each search rebuilds arrContactInfosSearch, the list the adapter shows. Tapping a result
 * opens the user info screen with that contact's id and name.
 */
package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.adapter.contact.GridContactAdapter;
import cn.belnovia.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录搜索
 */
public class SearchContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so it is shared by every instance; setArrContactInfos copies into it rather than
     * swapping the reference.
     */
    public static List<UserInfo> arrContactInfos = new ArrayList<UserInfo>();

    private Button back_btn;
    private TextView tv_title;
    private ListView gridView;
    private GridContactAdapter adapter;
    private List<UserInfo> arrContactInfosSearch = new ArrayList<UserInfo>();
    private EditText et_search;
    private String key = "";

    public static void setArrContactInfos(List<UserInfo> arrContactInfos) {
        // A null argument keeps the previous contents.
        if (arrContactInfos != null) {
            SearchContactActivity.arrContactInfos.clear();
            SearchContactActivity.arrContactInfos.addAll(arrContactInfos);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_mission);
        findView();
        bindView();
        init();
    }

    private void findView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_search = (EditText) findViewById(R.id.et_search);
        gridView = (ListView) findViewById(R.id.list);
    }

    private void bindView() {
        back_btn.setOnClickListener(this);
        gridView.setOnItemClickListener(this);

        adapter = new GridContactAdapter(this, arrContactInfosSearch);
        gridView.setAdapter(adapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is trimmed, and each edit rescans the whole static list.
                searchContact(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void init() {
        // The intent's key runs once as the first search, before any typing.
        key = getIntent().getStringExtra("key");
        tv_title.setText(R.string.contacter);
        adapter.notifyDataSetChanged();
        searchContact(key);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception while opening the user screen is printed and the tap is ignored.
        try {
            UserInfo contactInfo = adapter.getItem(position);
            if (contactInfo != null) {
                Intent intent = new Intent();
                intent.setClass(SearchContactActivity.this, UserInfoActivity.class);
                intent.putExtra("id", contactInfo.getId());
                intent.putExtra("name", contactInfo.getName());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * A contact matches when its id, name or full letter contains the key; the match is
     * case-sensitive and null entries are skipped. Example: key "li" matches id "li01" but not
     * name "Lily".
     */
    private void searchContact(String key) {
        arrContactInfosSearch.clear();
        for (UserInfo contactInfo : arrContactInfos) {
            if (contactInfo != null) {
                if (contactInfo.getId().contains(key) || contactInfo.getName().contains(key) || contactInfo.getFullLetter().contains(key))
                    arrContactInfosSearch.add(contactInfo);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
