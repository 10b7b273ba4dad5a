package cn.belnovia.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;

/**
 * Shows the version passed in the "ver" extra on the welcome page and hides the action view.
 */
public class WelComePageActivity extends BaseActivity {
    private String version;
    private TextView verView;

    private void showVersion() {
        textView_title.setText(getString(R.string.welcome));
        relativeLayout_right.setVisibility(View.GONE);
        version = getIntent().getStringExtra("ver");
        // A missing or empty extra leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(version)) {
            verView.setText("Nimbus Ver " + version);
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        verView = (TextView) findViewById(R.id.qy_ver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomepage);
        // Must follow setContentView and come before showVersion, because verView is only looked
        // up here.
        findViews();
        showVersion();
    }
}
