/*
 * Shows toasts from the application Context or from a given one. makeText and makeTextCenter share
 * one static Toast and only change its text once it exists, so quick repeated calls replace the
 * shown message instead of queueing new ones. The makeToast variants create a fresh long toast
 * every time.
 */
package cn.belnovia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.belnovia.App;

public class ToastUtil {


    /**
     * toast
     */
    private static Toast toast = null;

    /**
     * 显示Toast（复用同一个Toast）
     * @param msg 显示的消息
     */
    public static void makeText(String msg) {

        Context context = App.getInstance().getApplicationContext();
        makeText(msg, context);

    }

    /**
     * 长时间显示Toast
     * @param msg 显示的消息
     */
    public static void makeToast(String msg) {

        Context context = App.getInstance().getApplicationContext();
        makeToast(msg,context);
    }



    /**
     * 需要传入Contxet
     *
     * @param msg 显示的消息
     * @param context
     */
    public static void makeText(String msg, Context context) {

        //处理连续显示Toast
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 需要传入Contxet
     *
     * @param msg 显示的消息
     * @param context
     */
    public static void makeToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

    }


    public static void makeToast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();

    }

    /**
     * Centre gravity and the short duration apply only if this call creates the shared toast. If
     * makeText created it first, this shows a long, uncentred toast, and the reverse holds too.
     */
    public static void makeTextCenter(String msg, Context context) {
        //处理连续显示Toast
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }


}
