/*
 * Fetches a dictionary of the given type from the server and keeps the latest response in a file
 * cache named after that type. The constructor reads the cached response and its version, and
 * doInBackground posts that version with the user's token and account. onPostExecute caches a new
 * response when it carries a value, then hands the listener either the new value or the cached
 * one.
 */
package cn.belnovia.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.model.result.RE_UpdateDic;
import cn.belnovia.utils.FileCache;
import cn.belnovia.utils.HttpTools;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Task_GetDic extends AsyncTask<String, String, String> {
    private String sUrl = Constant.SystemContext.sUrl;
    private String value = "";
    private String type = "";

    private App app;
    private Context context;

    private String versionCode = "";
    private RE_UpdateDic re_UpdateDic;
    private OnValueGetListener onPostEndListener;

    public static final String TYPE_4 = "4";
    public static final String TYPE_5 = "5";

    public Task_GetDic(Context context, String type, OnValueGetListener onPostEndListener) {
        this.onPostEndListener = onPostEndListener;
        this.context = context;
        this.type = type;
        // The cache holds the raw server response text, so it parses back into RE_UpdateDic.
        value = FileCache.readFileData(type, context);
        try {
            re_UpdateDic = JSON.parseObject(value, RE_UpdateDic.class);
            versionCode = re_UpdateDic.getVersionCode();
        } catch (Exception e) {
            versionCode = "0";
            re_UpdateDic = new RE_UpdateDic();
        }
        app = (App) context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("sno", App.getTimeStamp()));
        parameters.add(new BasicNameValuePair("function", "updateDic"));
        parameters.add(new BasicNameValuePair("token", app.getToken()));
        parameters.add(new BasicNameValuePair("account", app.getAccount()));
        parameters.add(new BasicNameValuePair("type", type));
        // Sends the version of the cached copy, or "0" when no usable copy was read.
        parameters.add(new BasicNameValuePair("versionCode", versionCode));

        return HttpTools.post(sUrl, parameters);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        String value = "";
        try {
            RE_UpdateDic re_UpdateDic = JSON.parseObject(result, RE_UpdateDic.class);
            // A response whose result is false leaves value as the empty string, so the listener
            // gets "" rather than the cached value.
            if (re_UpdateDic.isResult()) {
                value = re_UpdateDic.getValue();
                // Only a non-empty value other than the text "null" replaces the cache. The whole
                // response is written, so its version is the one sent on the next request.
                if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                    FileCache.writeFileData(type, result, context);
                    value = re_UpdateDic.getValue();
                } else {
                    // this.re_UpdateDic is the cached copy from the constructor, shadowed here by
                    // the locally parsed response.
                    value = this.re_UpdateDic.getValue();
                }
            }
        } catch (Exception e) {
            // An unparseable response, or any other exception in this block, also falls back to
            // the cached value.
            value = this.re_UpdateDic.getValue();
        }
        if (onPostEndListener != null) {
            onPostEndListener.onValueGet(value);
        }
    }

    public interface OnValueGetListener {
        public void onValueGet(String value);
    }
}
