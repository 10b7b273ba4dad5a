/*
 * Shows an accept or reject dialog for a pushed friend request. The request comes from the static
 * model field, which is read here but never set, and the "action" extra must be "friendRequest"
 * for the dialog to appear. Each button sends an "acceptFriend" request through BelnoviaManager,
 * with type "2" for accept and "3" for reject, and shows a toast on success. onDestroy clears the
 * static model, so a later launch without a new model shows nothing.
 */
package cn.belnovia.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.push.PushModel;

/**
 * 推送消息
 * 
 */
public class PushAlertActivity extends BaseActivity {

    public static PushModel model = null;

    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, action is null, the equals check fails and the activity opens
        // with no dialog.
        action = getIntent().getStringExtra("action");
        if (model != null) {
            if ("friendRequest".equals(action)) {
                friendRequest(this, model);
            }
        }
    }

    private void friendRequest(Context context, PushModel model) {
        new AlertDialog.Builder(context)
                .setMessage(
                        context.getString(R.string.friend_request,
                                model.getName()))
                .setNegativeButton(R.string.reject,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                acceptOrReject("3", "");
                            }
                        })
                .setPositiveButton(R.string.accepted,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                acceptOrReject("2", "");
                            }
                        }).show();

    }

    /**
     * Both callers pass an empty msg. The parameters go in this order: method name, token,
     * account, the requester's id from the model, type and message.
     */
    private void acceptOrReject(final String type, String msg) {
        if (model != null) {
            BelnoviaCallBack<CommonResponse> belnoviaCallBack = new BelnoviaCallBack<CommonResponse>() {
                @Override
                public void onSuccess(CommonResponse result) {

                    // Any type other than "2" is reported as a rejection.
                    if ("2".equals(type)) {
                        App.showToast(R.string.state_accept);
                    } else {
                        App.showToast(R.string.state_reject);
                    }
                }
            };
            BelnoviaManager.getInstance().handleMethod(
                    Constant.SystemContext.sUrl,
                    BelnoviaManager.getInstance().getRequestParams(
                            "acceptFriend", app.getToken(), app.getAccount(),
                            model.getId(), type + "", msg),
                    CommonResponse.class, belnoviaCallBack, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field releases the model, so no later instance can reuse the
        // previous request.
        if (model != null) {
            model = null;
        }
    }

}
