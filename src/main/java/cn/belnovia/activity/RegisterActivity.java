/*
 * Collects a phone number for registration (type "1") or password recovery (type "2") and sends
 * the user on to CompleteInformation. When the button is tapped, a captcha is requested only if
 * the number differs from the one last used successfully. A successful request records that number
 * and the captcha, then forwards both with the country code and the remaining button lockout time.
 * CompleteInformation hands the lockout remainder and the captcha back through onActivityResult,
 * so coming back with the same number skips a new request. The static instance lets ResetPassWord
 * close this screen at the end of the flow.
 */
package cn.belnovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.manager.MethodInvocation;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.Captcha;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently created instance, assigned in onCreate; ResetPassWord calls finish
     * on it once a reset succeeds.
     */
    public static RegisterActivity instance;
    public static String PHONENUM = "phoneNum";
    private EditText countryno, telephone;
    private TextView country, html;
    private Button findcountry, bt_regist;
    /**
     * type is the flow selector read from the intent: "1" for registration, "2" for forgotten
     * password. checkCode is the captcha last returned either by the server or by
     * CompleteInformation.
     */
    private String type, checkCode;
    private AsyncHttpClient client;
    private static int COMPLETEINFORMATION_CODE = 1001;
    /**
     * Remaining lockout time handed back by CompleteInformation. Zero means no countdown is
     * running, which tells gotoCompleteInformation to stamp a new start time.
     */
    private long millisUntilFinished;
    /**
     * Number used for the last successful captcha request. It starts empty, so any non-empty entry
     * triggers a first request.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        instance = this;
        initView();
    }

    private void initView() {
        findcountry = (Button) findViewById(R.id.findcountry);
        country = (TextView) findViewById(R.id.country);
        countryno = (EditText) findViewById(R.id.countryno);
        telephone = (EditText) findViewById(R.id.telephone);
        bt_regist = (Button) findViewById(R.id.bt_regist);
        html = (TextView) findViewById(R.id.html);

        telephone.requestFocus();
        // The starting intent must carry a "type" extra. For "2" the right title and the terms
        // text are hidden, and the button reads as a next step.
        type = getIntent().getStringExtra("type");
        if (type.equals("1")) {
            textView_right_title.setText("登录");
            textView_title.setText("注册");
        } else if (type.equals("2")) {
            textView_right_title.setVisibility(android.view.View.GONE);
            textView_title.setText("忘记密码");
            bt_regist.setText("下一步");
            html.setVisibility(android.view.View.GONE);
        }
        addIntentLink(html, html.getText().toString());
        client = new AsyncHttpClient();
        findcountry.setOnClickListener(this);
        bt_regist.setOnClickListener(this);
    }

    @Override
    public void doLeftClick() {
        this.finish();
    }

    @Override
    public void doRightClick() {
        if ("1".equals(type)) {
            Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Makes the characters from index 14 to the end of plainText clickable, opening WebActivity
     * with the terms URL and title. The text must be at least 14 characters long or setSpan
     * throws. LinkMovementMethod is what lets the TextView pass taps to the span.
     */
    public void addIntentLink(TextView html, String plainText) {
        SpannableString sp = new SpannableString(plainText);
        final Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, WebActivity.class);
        intent.putExtra("url", "http://api.app.example/contentInfo/inf?type=3");
        intent.putExtra("title", getString(R.string.permitservice));
        sp.setSpan(new IntentSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        }), 14, plainText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        html.setText(sp);
        html.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button on return, since a captcha request disables it in before and only
        // a failure re-enables it there.
        bt_regist.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_regist:
                // Empty numbers are rejected first, and the 11-digit check applies only when a new
                // captcha is needed. Example: after a captcha for 13800000000 is fetched, tapping
                // again with the same number sends no request and reuses checkCode. Changing one
                // digit sends a new request.
                if (!TextUtils.isEmpty(telephone.getText().toString())) {
                    // 是否获取验证码
                    if (isGetCheckCode()) {
                        if (telephone.getText().toString().length() == 11) {
                            getCheckCode();
                        } else {
                            App.showToast(getString(R.string.phone11wei));
                        }
                    } else {
                        gotoCompleteInformation();
                    }
                } else {
                    App.showToast(getString(R.string.phonenotnull));
                }
                break;
        }
    }

    /** 获取验证码 */
    private void getCheckCode() {
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager.getInstance().getRequestParams("getCaptcha", telephone.getText().toString().trim(), type), Captcha.class,
                new BelnoviaCallBack<Captcha>() {
                    @Override
                    public void onSuccess(Captcha result) {
                        // 记录获取验证码时的手机号
                        phoneNumber = telephone.getText().toString();
                        checkCode = result.getCaptcha();
                        gotoCompleteInformation();
                    }

                    @Override
                    public void onFail(int type, String errorMsg) {
                        super.onFail(type, errorMsg);
                        // before disabled the button, so a failure must re-enable it here for the
                        // user to try again.
                        bt_regist.setEnabled(true);
                    }
                }, new MethodInvocation() {
                    @Override
                    public boolean before(RequestParams params) {
                        displayTitleBarProgress();
                        // Logs the outgoing parameters and the response through ServerLogActivity
                        // around the request.
                        ServerLogActivity.saveRequest2File(params, Constant.SystemContext.sUrl);
                        // 将button灰化，不可点击
                        bt_regist.setEnabled(false);
                        return true;
                    }

                    @Override
                    public void after(String result) {
                        ServerLogActivity.saveResponse2File(result);
                        dismissTitleBarProgress();
                    }
                });
    }

    /** 跳转至完善信息页面 */
    private void gotoCompleteInformation() {
        // 记录button灰化，不可点击的时间
        if (millisUntilFinished == 0) {
            app.currentTime = System.currentTimeMillis();
        }
        Intent intent = new Intent(RegisterActivity.this, CompleteInformation.class);
        intent.putExtra("type", type);
        intent.putExtra("checkCode", checkCode);
        intent.putExtra("telephone", telephone.getText().toString());
        intent.putExtra("countryno", countryno.getText().toString());
        // 将剩余的灰化时间 传给CompleteInformation
        intent.putExtra("millisUntilFinished", millisUntilFinished);
        // The request code lets onActivityResult pick out this screen's result.
        startActivityForResult(intent, COMPLETEINFORMATION_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from CompleteInformation updates the lockout remainder and the
        // captcha. A missing remainder extra reads as 0.
        if (requestCode == COMPLETEINFORMATION_CODE && resultCode == Activity.RESULT_OK) {
            // 接收到完善信息页面传回来的数据，灰化时间 及 当前验证码
            millisUntilFinished = data.getLongExtra("millisUntilFinished", 0);
            checkCode = data.getStringExtra("checkCode");
        }
    }

    /**
     * 是否获取验证码：手机号码已经改变时需要获取
     * 
     * @return true 获取验证码；false 不获取验证码
     */
    private boolean isGetCheckCode() {
        // 记录的手机号 不同于 当前输入的手机号
        return !phoneNumber.equals(telephone.getText().toString());
    }

    /**
     * ClickableSpan that forwards taps to an ordinary click listener, so addIntentLink can supply
     * the action as an anonymous listener.
     */
    class IntentSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public IntentSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }
}
