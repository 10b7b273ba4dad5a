/*
 * Lists incoming contact entries with avatar, name and message. Entries addressed to the user show
 * accept and reject buttons; others show a state label. Both buttons route to onClick, which sends
 * message 1000 to the caller's Handler with the UserInfo in obj. arg1 is 2 for accept and 3 for
 * reject. Handled entries show a localized state text, looked up by using getState as a string
 * resource name.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.List;

/**
 * @ClassName: ListNewContactAdapter
 * @Description: 新的联系人的适配器
 */
public class ListNewContactAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context = null;
    private List<UserInfo> arrContactInfos = null;
    private Handler mHandler = null;

    public ListNewContactAdapter(Context context, List<UserInfo> arrContactInfos, Handler mHandler) {
        this.context = context;
        this.arrContactInfos = arrContactInfos;
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        return arrContactInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return arrContactInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout layout = null;
        if (convertView == null) {
            layout = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.item_new_contact, null);
        } else {
            layout = (LinearLayout) convertView;
        }

        SmartImageView ivHead = (SmartImageView) layout.findViewById(R.id.iv_head);
        TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
        TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
        TextView ivReject = (TextView) layout.findViewById(R.id.iv_reject);
        TextView ivAccept = (TextView) layout.findViewById(R.id.iv_accept);
        LinearLayout llBtns = (LinearLayout) layout.findViewById(R.id.ll_btns);
        TextView tvState = (TextView) layout.findViewById(R.id.tv_state);
        UserInfo contactInfo = arrContactInfos.get(position);
        if (contactInfo != null) {

            // ImageUtils rewrites the avatar URL to its 80x80 scaled form before loading, with
            // bg_head_b as the placeholder.
            App.imageLoader
                    .displayImage(
                            ImageUtils.imageUrlToScale(
                                    contactInfo.getImage(),
                                    ImageUtils.ScaleType.T80x80),
                            ivHead, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
            tvName.setText(contactInfo.getName());
            tvMsg.setText(contactInfo.getMsg());

            // The UserInfo goes in the plain view tag, which onClick reads back. Both buttons
            // share this adapter as their listener.
            ivReject.setTag(contactInfo);
            ivAccept.setTag(contactInfo);
            ivReject.setOnClickListener(this);
            ivAccept.setOnClickListener(this);

            // isAddMe chooses between buttons and label. The label is blanked in the else branch
            // so a recycled row shows no stale state.
            if (contactInfo.isAddMe()) {
                llBtns.setVisibility(View.VISIBLE);
                tvState.setVisibility(View.GONE);
            } else {
                llBtns.setVisibility(View.GONE);
                tvState.setText("");
                tvState.setVisibility(View.VISIBLE);
            }
            // This check runs after the isAddMe branch, so a handled entry always ends with the
            // label and no buttons. For example, isAddMe true and isHandled true leaves the
            // buttons hidden and the label showing the state text.
            if (contactInfo.isHandled()) {
                // getState must name a string resource in this app; getStringByName resolves it at
                // run time.
                tvState.setText(getStringByName(contactInfo.getState()));
                llBtns.setVisibility(View.GONE);
                tvState.setVisibility(View.VISIBLE);
            }
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        UserInfo contactInfo = (UserInfo) v.getTag();
        if (contactInfo != null) {
            // Both buttons send code 1000 and differ only in arg1. arg1 stays 0 for any other view
            // id.
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = contactInfo;
            switch (v.getId()) {
                case R.id.iv_accept:
                    msg.arg1 = 2;
                    break;
                case R.id.iv_reject:
                    msg.arg1 = 3;
                    break;
                default:
                    break;
            }
            mHandler.sendMessage(msg);
        }

    }

    // 通过名称获得字符串id
    public int getStringId(String strName) {
        // getIdentifier searches the app's own package by name and type "string", and returns 0
        // when no such resource exists.
        int iRes = context.getResources().getIdentifier(strName, "string",
                context.getPackageName());
        return iRes;
    }

    // 通过名称获得字符串
    private String getStringByName(String strName) {
        int res = getStringId(strName);
        // getString with an id of 0 throws Resources.NotFoundException, so an unknown state name
        // fails here.
        String strTmp = context.getString(res);
        return strTmp;
    }


}
