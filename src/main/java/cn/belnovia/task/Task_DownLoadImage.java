/*
 * Saves one image off the main thread and reports a success flag to an optional listener. The URL
 * comes from the constructor; any values passed to execute are not read.
 */
package cn.belnovia.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.belnovia.utils.ImageUtils;

public class Task_DownLoadImage extends AsyncTask<String, String, Boolean> {
    private String sUrl;
    private OnImageLoadedListener onImageLoadedListener;

    public void setOnImageLoadedListener(OnImageLoadedListener onImageLoadedListener) {
        this.onImageLoadedListener = onImageLoadedListener;
    }

    public Task_DownLoadImage(Context context, String sUrl, OnImageLoadedListener onImageLoadedListener) {
        this.sUrl = sUrl;
        this.onImageLoadedListener = onImageLoadedListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // ImageUtils.saveImage does the work on the background thread, and its boolean becomes the
        // result handed to onPostExecute.
        boolean bSave = ImageUtils.saveImage(sUrl);
        return bSave;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The listener, which the setter may replace before completion, is called on the main
        // thread; if none is set, the result is dropped.
        if (onImageLoadedListener != null) {
            onImageLoadedListener.onImageLoaded(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface OnImageLoadedListener {
        public void onImageLoaded(Boolean bSuccess);
    }
}
