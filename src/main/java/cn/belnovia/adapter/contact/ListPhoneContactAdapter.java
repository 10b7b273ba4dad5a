/*
 * Lists address-book contacts with avatar, name and number, and picks one action per row from the
 * contact's id and state. A contact with an id shows Invite when state is "1", Add when state is
 * "2", and a state label otherwise. A contact with no id shows none of these. Add opens
 * UserInfoActivity for that id; Invite sends message 1000 with the phone number to the caller's
 * Handler.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.content.Intent;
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
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.model.contact.PhoneContact;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.List;

/**
 * @ClassName: ListPhoneContactAdapter
 * @Description: 手机通讯录适配器
 */
public class ListPhoneContactAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context = null;
    private List<PhoneContact> arrPhoneContacts = null;
    private Handler mHandler = null;

    public ListPhoneContactAdapter(Context context, List<PhoneContact> arrPhoneContacts, Handler mHandler) {
        this.context = context;
        this.arrPhoneContacts = arrPhoneContacts;
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        return arrPhoneContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return arrPhoneContacts.get(position);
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
                    R.layout.item_phone_contact, null);
        } else {
            layout = (LinearLayout) convertView;
        }

        SmartImageView ivHead = (SmartImageView) layout.findViewById(R.id.iv_head);
        TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
        TextView tvNum = (TextView) layout.findViewById(R.id.tv_num);
        TextView tvAdd = (TextView) layout.findViewById(R.id.tv_add);
        TextView tvInvite = (TextView) layout.findViewById(R.id.tv_invite);
        TextView tvState = (TextView) layout.findViewById(R.id.tv_state);
        PhoneContact phoneContact = arrPhoneContacts.get(position);
        if (phoneContact != null) {

            // Unlike the other lists, the avatar URL is loaded as given, without scaling, with
            // bg_head_b as the placeholder.
            App.imageLoader
                    .displayImage(
                            phoneContact.getHeadImage(),
                            ivHead, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
            tvName.setText(phoneContact.getName());
            tvNum.setText(phoneContact.getPhone());
            // Buttons are shown and tagged only when the contact has an id.
            if (phoneContact.getId() != null) {
                // "1".equals tolerates a null state: for example, a state of null falls through to
                // the label-only branch instead of throwing.
                if ("1".equals(phoneContact.getState())) {
                    tvInvite.setVisibility(View.VISIBLE);
                    tvAdd.setVisibility(View.GONE);
                    tvState.setVisibility(View.GONE);
                } else if ("2".equals(phoneContact.getState())) {
                    tvInvite.setVisibility(View.GONE);
                    tvAdd.setVisibility(View.VISIBLE);
                    tvState.setVisibility(View.GONE);
                } else {
                    tvInvite.setVisibility(View.GONE);
                    tvAdd.setVisibility(View.GONE);
                    tvState.setVisibility(View.VISIBLE);
                }

                // Both buttons are tagged even when hidden. The tag is what onClick checks before
                // acting.
                tvAdd.setTag(R.id.tag_data, phoneContact);
                tvAdd.setOnClickListener(this);

                tvInvite.setTag(R.id.tag_data, phoneContact);
                tvInvite.setOnClickListener(this);

            } else {
                // The tags are cleared because this view may be recycled from a contact that had
                // an id. Otherwise the hidden buttons would keep pointing at that earlier contact.
                tvInvite.setVisibility(View.GONE);
                tvAdd.setVisibility(View.GONE);
                tvState.setVisibility(View.GONE);
                tvAdd.setTag(R.id.tag_data, null);
                tvInvite.setTag(R.id.tag_data, null);
            }

        }
        return layout;
    }


    @Override
    public void onClick(View v) {
        // A null tag, set for contacts without an id, makes the click do nothing.
        PhoneContact contact = (PhoneContact) v.getTag(R.id.tag_data);
        if (contact != null) {
            // Any view id other than the two buttons falls out of the switch with no action.
            switch (v.getId()) {
                case R.id.tv_add:
                    // Add passes the contact id in the "id" extra to UserInfoActivity.
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("id", contact.getId());
                    context.startActivity(intent);
                    break;
                case R.id.tv_invite:
                    {
                        //邀请
                        Message msg = new Message();
                        // Invite sends only the phone string as obj under code 1000; sending the
                        // invitation is left to the Handler's owner.
                        msg.what = 1000;
                        msg.obj = contact.getPhone();
                        mHandler.sendMessage(msg);
                    }

                    break;
            }
        }
    }


}
