/*
 * Lets the user set a new password at the end of the forgotten-password flow. The two fields are
 * checked in order: both filled, identical after trimming, at least six characters, and network
 * available. The request sends resetPsw with the account and captcha taken from the intent extras.
 * On success it opens CompleteActivity with type "2", then finishes CompleteInformation,
 * RegisterActivity and itself through their instances.
 */
package cn.belnovia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 重置密码界面
 * 
 */
public class ResetPassWord extends BaseActivity implements View.OnClickListener {
    private EditText new_pswd1, new_pswd2;
    private Button next_btn;
    /**
     * Account and captcha come from the "account" and "captcha" extras and are sent unchanged with
     * the new password.
     */
    private String accounter, captcha;
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word);
        initViews();
    }

    private void initViews() {
        textView_right_title.setVisibility(View.GONE);
        textView_title.setText(getString(R.string.resetpw));
        next_btn = (Button) findViewById(R.id.next_btn);
        new_pswd1 = (EditText) findViewById(R.id.new_pswd1);
        new_pswd2 = (EditText) findViewById(R.id.new_pswd2);
        accounter = getIntent().getStringExtra("account");
        captcha = getIntent().getStringExtra("captcha");
        client = new AsyncHttpClient();
        next_btn.setOnClickListener(this);
    }

    @Override
    public void doLeftClick() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.next_btn:
                // Both fields are compared after trimming, so " abc123" and "abc123 " count as
                // equal.
                if (TextUtils.isEmpty(new_pswd1.getText().toString().trim()) == false && TextUtils.isEmpty(new_pswd2.getText().toString().trim()) == false) {
                    if (new_pswd1.getText().toString().trim().equals(new_pswd2.getText().toString().trim())) {
                        // 要求密码长度至少6位
                        if (new_pswd1.getText().toString().trim().length() > 5) {
                            if (App.checkNetwork()) {
                                RestPswd();
                            } else {
                                App.showToast("网络连接错误，请检查网络。");
                            }
                        } else {
                            App.showToast(getString(R.string.reg_invalid_psw));
                        }
                    } else {
                        App.showToast("两次输入密码不一样");
                    }
                } else {
                    // When a field is blank, the first field is checked first, so two blank fields
                    // show the new-password message.
                    if (TextUtils.isEmpty(new_pswd1.getText().toString().trim())) {
                        App.showToast("新密码不能为空");
                    } else {
                        App.showToast("请再次输入密码");
                    }

                }
                break;
        }
    }

    private void RestPswd() {
        App.getTimeStamp();
        String password = new_pswd1.getText().toString().trim();
        // resetPsw is sent with the account, an empty string, the trimmed password and the
        // captcha, in that order. The activity itself is passed as the last argument.
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager.getInstance().getRequestParams("resetPsw", accounter, "", password, captcha), CommonResponse.class,
                new BelnoviaCallBack<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // 跳转完成页面
                        Intent intent = new Intent(ResetPassWord.this, CompleteActivity.class);
                        intent.putExtra("type", "2");// 修改密码
                        startActivity(intent);
                        // Closes the earlier screens through their static instance fields, so this
                        // screen must have been reached via RegisterActivity and
                        // CompleteInformation for both to be set. The completion screen is started
                        // before these calls.
                        CompleteInformation.instance.finish();
                        RegisterActivity.instance.finish();
                        ResetPassWord.this.finish();
                    }
                }, ResetPassWord.this);
    }
}
