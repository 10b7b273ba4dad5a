/*
 * Posts a map of string parameters to the server in the background and passes the raw response
 * text to an optional listener on the main thread. A valid URL given as the first argument to
 * execute replaces the default endpoint.
 */
package cn.belnovia.task;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.utils.HttpTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Task_Post extends AsyncTask<String, String, String> {
    private String sUrl = Constant.SystemContext.sUrl;
    private HashMap<String, String> map;

    private OnPostEndListener onPostEndListener;

    public Task_Post(HashMap<String, String> map, OnPostEndListener onPostEndListener) {
        this.onPostEndListener = onPostEndListener;
        this.map = map;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first argument is considered, and only if URLUtil.isValidUrl accepts it;
        // otherwise the Constant.SystemContext URL is used.
        if (params != null && params.length > 0 && URLUtil.isValidUrl(params[0])) {
            sUrl = params[0];
        }
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // A timestamp "sno" is always sent first. Map entries follow in HashMap iteration order,
        // which is unspecified.
        parameters.add(new BasicNameValuePair("sno", App.getTimeStamp()));
        // The map must be non-null, because it is iterated without a check.
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            entry.getKey();
            entry.getValue();
            // Concatenating with "" turns a null key or value into the text "null".
            parameters.add(new BasicNameValuePair("" + entry.getKey(), "" + entry.getValue()));
        }
        return HttpTools.post(sUrl, parameters);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (onPostEndListener != null) {
            // The raw response text, unparsed, goes to the listener on the main thread.
            onPostEndListener.onPostEnd(result);
        }
    }

    public interface OnPostEndListener {
        public void onPostEnd(String result);
    }
}
