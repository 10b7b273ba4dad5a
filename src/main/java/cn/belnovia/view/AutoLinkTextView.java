/*
 * Turns web addresses, email addresses and phone numbers in the view's text into tappable spans
 * with its own click handling. setSpans lets Linkify mark the links, then swaps each URLSpan for a
 * MySpan over the same range. onTouchEvent records press and release times, which MySpan.onClick
 * reads to ignore long presses.
 */
package cn.belnovia.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.belnovia.activity.WebActivity;

/**
 * 可自动点击Email、网址、电话的TextView
 */
public class AutoLinkTextView extends TextView {
    private Context context;
    /**
     * Both are set in onTouchEvent before the event reaches TextView, so they are current when a
     * span's onClick runs on release.
     */
    private long downMillisecond = 0;
    private long upMillisecond = 0;

    public AutoLinkTextView(Context context) {
        super(context);
        this.context = context;
        setSpans();
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setSpans();
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setSpans();
    }

    /**
     * Converts only the text present at the call; text set later has no links until setSpans runs
     * again.
     */
    public void setSpans() {
        //自动识别Email、网址、电话的所有URI
        Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        //获取文本
        CharSequence content = getText();
        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(content);
        //获取所有是URI的文本对象
        URLSpan[] spans = builder.getSpans(0, content.length(), URLSpan.class);

        if (spans != null && spans.length > 0) {
            for (URLSpan urlSpan : spans) {
                //切断URI和被点击对象的链接，使其不起作用
                MySpan mySpan = new MySpan(urlSpan.getURL().toString());

                int spanStart = builder.getSpanStart(urlSpan);
                int spanEnd = builder.getSpanEnd(urlSpan);
                // Removing the URLSpan leaves MySpan as the only link on that range.
                builder.removeSpan(urlSpan);
                //然后设置自己定义的类
                builder.setSpan(mySpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        //取消默认的点击效果
        setAutoLinkMask(0);
        // With the mask at 0, setText keeps the MySpan spans instead of linkifying again.
        setText(builder);
    }

    class MySpan extends ClickableSpan {
        private String mUrl;

        public MySpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // A press held over 500 ms does nothing: down at 1000 ms and up at 1700 ms gives 700 >
            // 500, so the tap is ignored.
            if (upMillisecond - downMillisecond > 500) {
                return;
            }

            if (!TextUtils.isEmpty(mUrl)) {
                // The scheme is matched anywhere in the URL, not only at its start; the dialer
                // opens with the number filled in rather than calling.
                if (mUrl.indexOf("tel:") >= 0) {
                    //打电话
                    Uri uri = Uri.parse(mUrl);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    context.startActivity(intent);
                    return;
                } else if (mUrl.indexOf("mailto:") >= 0) {
                    //写邮件
                    Uri uri = Uri.parse(mUrl);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    context.startActivity(it);
                    return;
                } else {
                    //在内置网页中打开
                    Intent intent = new Intent(context, WebActivity.class);
                    // Any other link opens in WebActivity, which receives it under the extra key
                    // "url".
                    intent.putExtra("url", mUrl);
                    context.startActivity(intent);
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downMillisecond = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                upMillisecond = System.currentTimeMillis();
                break;
        }
        return super.onTouchEvent(event);
    }

}
