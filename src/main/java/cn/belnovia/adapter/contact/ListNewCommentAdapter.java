/*
 * Shows comments as rows with avatar, name, time and text, and marks the first row with a tag
 * icon. Tapping the avatar opens MyCircle for that commenter. Tapping a row written by the current
 * user opens a confirm dialog. Its OK button posts a deleteNews request and, on success, sends
 * message 1004 to the caller's Handler with the position and item. The adapter never removes the
 * item itself; that is left to whoever handles the message.
 */
package cn.belnovia.adapter.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.contact.MyCircle;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.contact.CommentItem;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.List;

/**
 * @ClassName: ListNewCommentAdapter
 * @Description: 新的评论适配器
 */
public class ListNewCommentAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context = null;
    /**
     * The App is taken from the application context so the row click handler can read the current
     * account, token and user info when the tap happens.
     */
    private App app;
    private List<CommentItem> arrCommentItems = null;
    /**
     * This stays null when the two-argument constructor is used. A delete then still reaches the
     * server, but onSuccess sends no message.
     */
    private Handler mHandler = null;

    public ListNewCommentAdapter(Context context, List<CommentItem> arrCommentItems, Handler mHandler) {
        this.context = context;
        this.arrCommentItems = arrCommentItems;
        this.mHandler = mHandler;
        this.app = (App) context.getApplicationContext();
    }

    public ListNewCommentAdapter(Context context, List<CommentItem> arrCommentItems) {
        this.context = context;
        this.arrCommentItems = arrCommentItems;
        this.app = (App) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return arrCommentItems.size();
    }

    @Override
    public Object getItem(int position) {
        return arrCommentItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            layout = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.item_new_comment, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        final LinearLayout ll1 = (LinearLayout) layout.findViewById(R.id.ll1);
        SmartImageView ivHead = (SmartImageView) layout.findViewById(R.id.iv_head);
        TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
        TextView tvComment = (TextView) layout.findViewById(R.id.tv_comment);
        TextView tvTime = (TextView) layout.findViewById(R.id.tv_time);
        ImageView imv_tag = (ImageView) layout.findViewById(R.id.imv_tag);
        View splitLine = layout.findViewById(R.id.splitLine);
        CommentItem commentItem = arrCommentItems.get(position);
        // Rows are only rebound for a non-null item. For a null entry these views keep whatever
        // the recycled row showed before.
        if (commentItem != null) {
            // The item is stored on the avatar under tag_data so the shared onClick can recover it
            // without knowing the position.
            ivHead.setTag(R.id.tag_data, commentItem);
            ivHead.setOnClickListener(this);
            App.imageLoader.displayImage(commentItem.getHeadImage(),
                    ivHead, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
            tvName.setText(commentItem.getName());
            tvTime.setText(commentItem.getTime());
            tvComment.setText(commentItem.getComment());
            //设置顶置标志位
            if (position == 0) {
                imv_tag.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.GONE);
            } else {
                imv_tag.setVisibility(View.INVISIBLE);
                splitLine.setVisibility(View.VISIBLE);
            }
        }
        // The listener captures pos and passes it to the delete message as arg2. Because ll1 gets
        // a fresh listener on every bind, the captured value matches the row's current position.
        final int pos = position;
        ll1.setTag(R.id.tag_data, commentItem);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the view's tag, which is set on every bind, rather than
                // from the outer variable.
                CommentItem commentItem = (CommentItem) v.getTag(R.id.tag_data);
                // The dialog opens only when the author id equals the current user's IM id,
                // account, user-info id or user-info account. Taps on anyone else's comment do
                // nothing. getId must be non-null, or equals throws.
                if (commentItem != null && (commentItem.getId().equals(App.getMyImId()) || commentItem.getId().equals(app.getAccount())
                        || commentItem.getId().equals(app.getUserInfo().getId())
                        || commentItem.getId().equals(app.getUserInfo().getAccount()))) {
                    final String comnentid = commentItem.getCommentId();
                    showDlgToAlertDelete(comnentid, pos, commentItem);
                }
            }
        });
        return layout;
    }

    private void showDlgToAlertDelete(final String commentId, final int position, final CommentItem commentItem) {
        // Cancel has a null listener, so it just dismisses the dialog; only OK reaches deleteNews.
        new AlertDialog.Builder(context)
                .setMessage(R.string.is_delete)
                .setNegativeButton(R.string.cancel,
                        null)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                deleteNews(commentId, position, commentItem);
                            }

                        }).show();
    }

    private void deleteNews(final String commentId, final int position, final CommentItem commentItem) {
        // The request carries the method name deleteNews, the token, the account, the comment id
        // and "2", and the reply is parsed as CommonResponse.
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
                BelnoviaManager.getInstance().getRequestParams("deleteNews",
                        app.getToken(),
                        app.getAccount(),
                        commentId, "2"),
                CommonResponse.class,
                new BelnoviaCallBack<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Only onSuccess is handled. The message carries code 1004, the row
                        // position in arg2 and the item in obj.
                        if (commentItem != null && mHandler != null) {
                            Message msg = new Message();
                            msg.what = 1004;
                            msg.arg2 = position;
                            msg.obj = commentItem;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        CommentItem commentItem = (CommentItem) v.getTag(R.id.tag_data);
        // Only the avatar is wired to this listener in getView; the row body has its own anonymous
        // listener.
        switch (v.getId()) {
            case R.id.iv_head://头像
                if (commentItem != null) {
                    // The commenter's id goes in the "id" extra for MyCircle.
                    Intent intent = new Intent(context, MyCircle.class);
                    intent.putExtra("id", commentItem.getId());
                    context.startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

}
