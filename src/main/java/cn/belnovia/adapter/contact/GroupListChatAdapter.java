/*
 * Renders group chat messages, choosing a left layout for incoming messages and a right layout for
 * the user's own, and shows image, audio or text content by message type. Each row has its own
 * copy-and-send bar, opened by a long press. Only one bar stays visible, because showCopySend
 * tracks the open one in a static field of GroupChatActivity. Copy puts text on the clipboard, or
 * for images keeps the bitmap and local path in this class's static fields; send opens a dialog or
 * the publish screen. Taps on images and audio bubbles go to the shared clickListener, which reads
 * the row's GroupChatInfo back from view tags.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.ImageViewActivity;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.contact.GroupChatActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.im.MsgType;
import cn.belnovia.model.contact.GroupChatInfo;
import cn.belnovia.utils.AudioRecord;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.ToastUtil;
import cn.belnovia.view.smartimage.SmartImageView;

import java.util.List;

public class GroupListChatAdapter extends BaseAdapter {

	public Context context;
	private List<GroupChatInfo> arrChats;
	/**
	 * Scratch value for the last formatted send time; each getView call overwrites it.
	 */
	private String sTime="";
	private Handler mHandler;
	/**
	 * Static, so setting it on any adapter instance replaces it for all of them.
	 */
	public static OnSendCopyImageListener onSendCopyImageListener;
	
 //复制图  
	public static Bitmap tempBitmap;
	/**
	 * Local path of the last copied image, set together with tempBitmap by the copy action.
	 */
	public static String tempImgLocalUrl;

	public GroupListChatAdapter(Context context, List<GroupChatInfo> arrChats,
			Handler mHandler) {
		this.context = context;
		this.arrChats = arrChats;
		this.mHandler = mHandler;
		// Sets a static flag on GroupChatActivity each time this adapter is built.
		GroupChatActivity.FROM_GROUPCHAT = true;
	}

	@Override
	public int getCount() {
		return arrChats.size();
	}

	@Override
	public Object getItem(int position) {
		return arrChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both fields are shared by all rows: ivHead is reassigned on each getView, and
	 * animationDrawable holds the background of the last audio icon that started playing.
	 */
	private AnimationDrawable animationDrawable;
	private SmartImageView ivHead;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupChatInfo chatInfo = arrChats.get(position);
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new view is inflated on each call and convertView is not reused. The string "true"
		// marks an incoming message, and getIsCome must not return null.
		if (chatInfo.getIsCome().equals("true")) {
			view = inflater.inflate(R.layout.chat_item_left, null);
			ivHead = (SmartImageView) view.findViewById(R.id.iv_head);
			ivHead.setImageUrl(chatInfo.getPersonImage(), R.drawable.bg_head);
		} else {
			view = inflater.inflate(R.layout.chat_item_right, null);
			ivHead = (SmartImageView) view.findViewById(R.id.iv_head);
			ivHead.setImageUrl(chatInfo.getPersonImage(), R.drawable.bg_head);
		}
		final TextView textView_copy = (TextView) view.findViewById(R.id.textView_copy);
		final TextView textView_send = (TextView) view.findViewById(R.id.textView_send);
		TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
		SmartImageView ivImage = (SmartImageView) view
				.findViewById(R.id.iv_image);
		ImageView ivSound = (ImageView) view.findViewById(R.id.iv_sound);
		RelativeLayout rlSound = (RelativeLayout) view.findViewById(R.id.rl_chat);
		TextView tvSoundLength = (TextView) view.findViewById(R.id.tv_sound_length);
		TextView tvMessage = (TextView) view.findViewById(R.id.message_chat);
		final LinearLayout linearLayout_copy_send = (LinearLayout) view.findViewById(R.id.linearLayout_copy_send);
		// Starts hidden; a long press on the bubble or the image shows it.
		linearLayout_copy_send.setVisibility(View.GONE);
		textView_copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GroupChatActivity.isCopy = true;
				if (MsgType.MT_IMG.equalsIgnoreCase(chatInfo.getMsgType())) {
					tempImgLocalUrl = chatInfo.getLocalPath();
					// The bitmap is copied as an immutable ARGB_8888 bitmap, and the clipboard is
					// set to an empty string, so the image is held only in the static fields.
					tempBitmap = chatInfo.getBtm() != null ? chatInfo.getBtm().copy(Bitmap.Config.ARGB_8888, false) : null;
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText("");
					ToastUtil.makeText("");
				}else if (MsgType.MT_AUDIO.equalsIgnoreCase(chatInfo.getMsgType())) {	
				}else {
								
					ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);			
					cm.setText(chatInfo.getMsgContent()); 
					ToastUtil.makeText("");
				}
				linearLayout_copy_send.setVisibility(View.GONE);
			}
		});

		textView_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GroupChatActivity.isCopy = false;
				if (MsgType.MT_IMG.equalsIgnoreCase(chatInfo.getMsgType())) {
					// Images go to a dialog built from the bitmap and local path, text opens
					// FCPublishActivity with the text under "content", and audio does nothing.
					GroupChatActivity.createDialog(context,chatInfo.getBtm(),chatInfo.getLocalPath()).show();
				}else if (MsgType.MT_AUDIO.equalsIgnoreCase(chatInfo.getMsgType())) {										
				}else {
					Intent intent = new Intent();
					intent.putExtra("content", chatInfo.getMsgContent());
					intent.setClass(context, FCPublishActivity.class);
					context.startActivity(intent);
				}
				linearLayout_copy_send.setVisibility(View.GONE);
			}
		});
		// Set for every row here but removed below for audio rows, and also guarded by the type
		// check, so the bar never opens from an audio bubble.
		rlSound.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (!MsgType.MT_AUDIO.equalsIgnoreCase(chatInfo.getMsgType())) {
					showCopySend(linearLayout_copy_send);
				}
				return true;
			}
		});
		ivHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid;
				// Incoming rows open the sender's profile by account, and the user's own rows open
				// the current user's id.
				if (chatInfo.getIsCome().equals("true")) {
					uid = chatInfo.getAccount();
				}else
				{
					uid=App.getUserinfo().getId();
				}
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("id", uid);
				context.startActivity(intent);
			}
		});
		// Only audio rows get a tap handler on the bubble, and that handler plays the recording.
		if (MsgType.MT_IMG.equalsIgnoreCase(chatInfo.getMsgType())) {
			ivImage.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
			ivSound.setVisibility(View.GONE);
			tvSoundLength.setVisibility(View.GONE);
			rlSound.setOnClickListener(null);
		} else if (MsgType.MT_AUDIO.equalsIgnoreCase(chatInfo.getMsgType())) {
			ivImage.setVisibility(View.GONE);
			tvMessage.setVisibility(View.GONE);
			ivSound.setVisibility(View.VISIBLE);
			tvSoundLength.setVisibility(View.VISIBLE);
			rlSound.setOnClickListener(clickListener);
			rlSound.setOnLongClickListener(null);
		} else {
			ivImage.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			ivSound.setVisibility(View.GONE);
			tvSoundLength.setVisibility(View.GONE);
			rlSound.setOnClickListener(null);
		}
		sTime = DateUtils.formatDateForChat(chatInfo.getSendTime());
		if (!TextUtils.isEmpty(sTime)) {
			tvTime.setText(sTime);
			tvTime.setVisibility(View.VISIBLE);
		} else{
			tvTime.setVisibility(View.GONE);
		}
		
		// Set on every row but visible only for audio, where the length is followed by a double
		// quote mark, as in 12".
		tvSoundLength.setText(chatInfo.getAudioLength() + "\"");
		tvMessage.setText(chatInfo.getMsgContent());
		tvMessage.setTextColor(context.getResources().getColor(
				R.color.txt_black));
		// Without a decoded bitmap the icon_load_pic placeholder is shown.
		if (chatInfo.getBtm() != null) {
			ivImage.setImageBitmap(chatInfo.getBtm());
		} else {
			ivImage.setImageResource(R.drawable.icon_load_pic);
		}
		
		ivImage.setOnClickListener(clickListener);
		ivImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showCopySend(linearLayout_copy_send);
				return true;
			}
		});
		// clickListener reads these tags: tag_data gives the message, and tag_viewholder on the
		// bubble gives the sound icon whose background animates during playback.
		ivImage.setTag(R.id.tag_data, chatInfo);
		rlSound.setTag(R.id.tag_viewholder, ivSound);
		rlSound.setTag(R.id.tag_data, chatInfo);
		return view;
	}

	public static void showCopySend(LinearLayout linearLayout_copy_send) {
		// Hides the bar opened last, in any row, before showing this one and recording it as the
		// open bar.
		if (GroupChatActivity.linearLayout_copy_send != null) {
			GroupChatActivity.linearLayout_copy_send.setVisibility(View.GONE);
		}
		linearLayout_copy_send.setVisibility(View.VISIBLE);
		GroupChatActivity.linearLayout_copy_send = linearLayout_copy_send;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GroupChatInfo chatInfo;
			Message msg;
			chatInfo = (GroupChatInfo) v.getTag(R.id.tag_data);
			if (chatInfo != null)
				switch (v.getId()) {
				// Opens the image viewer at position 0, passing the message content through a
				// static setter instead of the intent.
				case R.id.iv_image:
					Intent intent = new Intent(context,
							ImageViewActivity.class);
					ImageViewActivity.setImage(chatInfo.getMsgContent());
					intent.putExtra("position", 0);
					context.startActivity(intent);
					break;
				case R.id.rl_chat:
					// An empty local path means there is no playable file. The message with what
					// 1000 goes out only when a handler was given, while the toast shows either
					// way.
					if (TextUtils.isEmpty(chatInfo.getLocalPath())) {
						// audio file missing: report the download error to the handler
						if (mHandler != null) {
							msg = new Message();
							msg.what = 1000;
							msg.obj = chatInfo;
							mHandler.sendMessage(msg);
						}
						App.showToast(R.string.audio_error);
					} else {
						ImageView sound_tv = (ImageView) v.getTag(R.id.tag_viewholder);
						// The sound icon's background must be an AnimationDrawable for this cast
						// to succeed; AudioRecord receives it along with the full path.
						animationDrawable = (AnimationDrawable) sound_tv.getBackground();
						AudioRecord.getInstance().startPlayingByFullPath(
								chatInfo.getLocalPath(), animationDrawable);
					}
					break;
				default:
					break;
				}
		}
	};

	public interface OnSendCopyImageListener{
		void sendCopyImage();
	}
	public void setOnSendCopyImageListener(OnSendCopyImageListener onSendCopyImageListener) {
		GroupListChatAdapter.onSendCopyImageListener = onSendCopyImageListener;
	}
	
}
