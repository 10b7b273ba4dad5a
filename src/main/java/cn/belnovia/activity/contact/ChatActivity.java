package cn.belnovia.activity.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.adapter.listener.VoicePlayClickListener;
import cn.belnovia.im.SoundRecorder;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.index.IMImg;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.SmileUtils;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.view.AutoLinkTextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面（单聊与群聊）
 * <p>
 * Extras: chatType (1 单聊, 2 群聊), userId / toNickName / headImageUrl for a single chat,
 * groupId / groupName for a group chat, and forward_msg_id to forward that message here on open.
 * </p>
 */
public class ChatActivity extends BaseActivity {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private static final int REQUEST_CODE_CAMERA = 18;
	private static final int REQUEST_CODE_LOCAL = 19;
	private static final int REQUEST_CODE_AT = 23;
	private static final int REQUEST_CODE_GROUP_DETAIL = 24;
	private static final int REQUEST_CODE_RESEND = 25;

	/** 当前打开的聊天界面 */
	public static ChatActivity activityInstance;
	/** 当前聊天对象：用户名或群id */
	public static String toChatUsername;
	/** 是否正在播放语音 */
	public static boolean isPlaying;

	private int chatType;
	private String toNickName;
	private String toHeadImageUrl;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	private ListView listView;
	private EditText et_sendmessage;
	private Button btn_send;
	private Button btn_more;
	private Button btn_set_mode_voice;
	private Button btn_set_mode_keyboard;
	private TextView btn_press_to_speak;
	private ImageView iv_emoticons;
	private LinearLayout ll_more;
	private GridView gv_emoticons;
	private LinearLayout ll_btn_container;
	private View recording_container;
	private TextView recording_hint;
	private LayoutInflater inflater;

	private File cameraFile;
	private SoundRecorder voiceRecorder;
	/** 群聊中@到的人的帐号 */
	private List<String> atList = new ArrayList<String>();
	private NewMessageBroadcastReceiver msgReceiver;

	@SuppressLint("HandlerLeak")
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				recording_hint.setText("还可以说" + msg.arg1 + "秒");
				break;
			case 1001:
				// 到达最长录音时间，直接发送
				stopRecordAndSend();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		inflater = LayoutInflater.from(this);
		findViews();
		setUpView();
		if (savedInstanceState == null) {
			forwardMessage(getIntent().getStringExtra("forward_msg_id"));
		}
	}

	@Override
	public void findViews() {
		listView = (ListView) findViewById(R.id.lv_chat);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_set_mode_voice = (Button) findViewById(R.id.btn_set_mode_voice);
		btn_set_mode_keyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
		btn_press_to_speak = (TextView) findViewById(R.id.btn_press_to_speak);
		iv_emoticons = (ImageView) findViewById(R.id.iv_emoticons);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		gv_emoticons = (GridView) findViewById(R.id.gv_emoticons);
		ll_btn_container = (LinearLayout) findViewById(R.id.ll_btn_container);
		recording_container = findViewById(R.id.recording_container);
		recording_hint = (TextView) findViewById(R.id.recording_hint);
		btn_send.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_set_mode_voice.setOnClickListener(this);
		btn_set_mode_keyboard.setOnClickListener(this);
		iv_emoticons.setOnClickListener(this);
		et_sendmessage.setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
	}

	private void setUpView() {
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		toHeadImageUrl = getIntent().getStringExtra("headImageUrl");
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			toNickName = group != null ? group.getGroupName() : getIntent().getStringExtra("groupName");
			textView_right_title.setText("群资料");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			toNickName = getIntent().getStringExtra("toNickName");
			textView_right_title.setText("资料");
		}
		textView_title.setText(toNickName);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		// App's list is only read once loaded; asking earlier would wait on the UI thread
		if (Constant.Main.successReadEMConversationList) {
			App.getInstance().addEMConversationList(toChatUsername);
		}
		messages.addAll(conversation.getAllMessages());
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setSelection(listView.getCount() - 1);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				disInputMethod();
				ll_more.setVisibility(View.GONE);
				return false;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showMessageMenu(messages.get(position));
				return true;
			}
		});

		et_sendmessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					btn_more.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				} else {
					btn_more.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				}
				// 群聊中输入@时选择要@的成员
				if (chatType == CHATTYPE_GROUP && count == 1 && s.charAt(start) == '@') {
					startActivityForResult(new Intent(ChatActivity.this, GroupMembersActitviy.class)
							.putExtra("groupId", toChatUsername).putExtra("requestCode", REQUEST_CODE_AT), REQUEST_CODE_AT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		initEmoticons();

		voiceRecorder = new SoundRecorder(recordHandler);
		btn_press_to_speak.setOnTouchListener(new PressToSpeakListener());

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Above MainActivity's receiver (3): a message of this chat is shown here and counts as read.
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * 表情面板：SmileUtils 的每个表情
	 */
	private void initEmoticons() {
		final List<String> codes = SmileUtils.getCodes();
		gv_emoticons.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return codes.size();
			}

			@Override
			public Object getItem(int position) {
				return codes.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = convertView == null ? new TextView(ChatActivity.this) : (TextView) convertView;
				tv.setGravity(android.view.Gravity.CENTER);
				tv.setPadding(0, 10, 0, 10);
				tv.setText(SmileUtils.getSmiledText(ChatActivity.this, codes.get(position)), TextView.BufferType.SPANNABLE);
				return tv;
			}
		});
		gv_emoticons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				et_sendmessage.append(SmileUtils.getSmiledText(ChatActivity.this, codes.get(position)));
			}
		});
	}

	@Override
	public void doRightClick() {
		if (chatType == CHATTYPE_GROUP) {
			startActivityForResult(new Intent(this, GroupDetailsActivity.class).putExtra("groupId", toChatUsername),
					REQUEST_CODE_GROUP_DETAIL);
		} else {
			startActivity(new Intent(this, UserInfoActivity.class).putExtra("id", toChatUsername));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			if (content.trim().length() < 1) {
				App.showToast(R.string.bnfskbxx);
				return;
			}
			sendText(content);
			break;
		case R.id.btn_more:
			disInputMethod();
			gv_emoticons.setVisibility(View.GONE);
			ll_btn_container.setVisibility(View.VISIBLE);
			ll_more.setVisibility(ll_more.getVisibility() == View.VISIBLE && ll_btn_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.iv_emoticons:
			disInputMethod();
			ll_btn_container.setVisibility(View.GONE);
			gv_emoticons.setVisibility(View.VISIBLE);
			ll_more.setVisibility(View.VISIBLE);
			break;
		case R.id.et_sendmessage:
			ll_more.setVisibility(View.GONE);
			listView.setSelection(listView.getCount() - 1);
			break;
		case R.id.btn_set_mode_voice:
			disInputMethod();
			ll_more.setVisibility(View.GONE);
			btn_set_mode_voice.setVisibility(View.GONE);
			btn_set_mode_keyboard.setVisibility(View.VISIBLE);
			et_sendmessage.setVisibility(View.GONE);
			iv_emoticons.setVisibility(View.GONE);
			btn_press_to_speak.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.GONE);
			btn_more.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_set_mode_keyboard:
			btn_set_mode_keyboard.setVisibility(View.GONE);
			btn_set_mode_voice.setVisibility(View.VISIBLE);
			btn_press_to_speak.setVisibility(View.GONE);
			et_sendmessage.setVisibility(View.VISIBLE);
			iv_emoticons.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(et_sendmessage.getText())) {
				btn_more.setVisibility(View.GONE);
				btn_send.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_picture:
			ll_more.setVisibility(View.GONE);
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_LOCAL);
			break;
		case R.id.btn_take_picture:
			ll_more.setVisibility(View.GONE);
			cameraFile = new File(PathUtil.getInstance().getImagePath(), App.getInstance().getAccount() + System.currentTimeMillis() + ".jpg");
			cameraFile.getParentFile().mkdirs();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
					REQUEST_CODE_CAMERA);
			break;
		}
	}

	/**
	 * 群聊中已@的人数
	 */
	public int getAtNum() {
		return atList.size();
	}

	/**
	 * 新建一条发给当前聊天对象的消息，带上自己的昵称和头像
	 */
	private EMMessage createMessage(EMMessage.Type type) {
		EMMessage message = EMMessage.createSendMessage(type);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.setAttribute("nickName", App.getUserinfo().getName());
		message.setAttribute("headImageUrl", App.getUserinfo().getHeadImage());
		return message;
	}

	private void sendText(String content) {
		EMMessage message = createMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		if (chatType == CHATTYPE_GROUP && atList.size() > 0) {
			message.setAttribute("at", TextUtils.join(",", atList));
		}
		atList.clear();
		et_sendmessage.setText("");
		send(message);
	}

	private void sendPicture(String filePath) {
		EMMessage message = createMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(new File(filePath)));
		upload(message, filePath, Constant.SystemContext.sUrl_chat_upload_imge);
	}

	private void sendVoice(String filePath, int length) {
		EMMessage message = createMessage(EMMessage.Type.VOICE);
		message.addBody(new VoiceMessageBody(new File(filePath), length));
		upload(message, filePath, Constant.SystemContext.sUrl_chat_upload_audio);
	}

	/**
	 * 图片和语音先上传文件，得到地址后再发消息
	 */
	private void upload(final EMMessage message, final String filePath, final String serverUrl) {
		message.status = EMMessage.Status.INPROGRESS;
		EMChatManager.getInstance().saveMessage(message);
		refresh();
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				List<String> paths = new ArrayList<String>();
				paths.add(filePath);
				return UploadUtil.sendImages(paths, serverUrl);
			}

			@Override
			protected void onPostExecute(String result) {
				String url = null;
				try {
					if (!TextUtils.isEmpty(result)) {
						if (!result.startsWith("[")) {
							result = "[" + result + "]";
						}
						url = JSON.parseArray(result, UpImageUrlObj.class).get(0).getUrl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(url)) {
					message.status = EMMessage.Status.FAIL;
					refresh();
					return;
				}
				if (message.getBody() instanceof ImageMessageBody) {
					((ImageMessageBody) message.getBody()).setRemoteUrl(url);
				} else {
					((VoiceMessageBody) message.getBody()).setRemoteUrl(url);
				}
				send(message);
			}
		}.execute("");
	}

	private void send(final EMMessage message) {
		message.status = EMMessage.Status.INPROGRESS;
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUi();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				message.status = EMMessage.Status.FAIL;
				refreshOnUi();
			}
		});
		refresh();
	}

	/**
	 * 把转发的消息内容发给当前聊天对象
	 */
	private void forwardMessage(String forwardMsgId) {
		EMMessage forward = EMChatManager.getInstance().getMessage(forwardMsgId);
		if (forward == null)
			return;
		switch (forward.getType()) {
		case TXT:
			sendText(((TextMessageBody) forward.getBody()).getMessage());
			break;
		case IMAGE:
			ImageMessageBody image = (ImageMessageBody) forward.getBody();
			EMMessage message = createMessage(EMMessage.Type.IMAGE);
			ImageMessageBody body = new ImageMessageBody(image.getLocalUrl() == null ? null : new File(image.getLocalUrl()));
			body.setRemoteUrl(image.getRemoteUrl());
			message.addBody(body);
			send(message);
			break;
		default:
			break;
		}
	}

	private void refreshOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	private void refresh() {
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * 长按消息：复制、转发、删除
	 */
	private void showMessageMenu(final EMMessage message) {
		final List<String> items = new ArrayList<String>();
		if (message.getType() == EMMessage.Type.TXT) {
			items.add("复制");
		}
		if (message.getType() != EMMessage.Type.VOICE) {
			items.add("转发给好友");
			items.add("转发到群");
		}
		items.add("删除");
		new AlertDialog.Builder(this).setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item = items.get(which);
				if ("复制".equals(item)) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(((TextMessageBody) message.getBody()).getMessage());
				} else if ("转发给好友".equals(item)) {
					startActivity(new Intent(ChatActivity.this, GroupPickContactsActivity.class)
							.putExtra(GroupPickContactsActivity.PAGE_TYPE, 3).putExtra("forward_msg_id", message.getMsgId()));
				} else if ("转发到群".equals(item)) {
					startActivity(new Intent(ChatActivity.this, SelectGroupChatActitviy.class)
							.putExtra("forward_msg_id", message.getMsgId()));
				} else {
					conversation.removeMessage(message.getMsgId());
					refresh();
				}
			}
		}).show();
	}

	/**
	 * 全屏查看本会话的所有图片，从点中的那张开始
	 */
	private void showImages(EMMessage current) {
		ArrayList<IMImg> imgs = new ArrayList<IMImg>();
		int selected = 0;
		for (EMMessage m : messages) {
			if (m.getType() != EMMessage.Type.IMAGE)
				continue;
			if (m == current)
				selected = imgs.size();
			ImageMessageBody body = (ImageMessageBody) m.getBody();
			imgs.add(new IMImg(m.getMsgId(), body.getLocalUrl(), body.getRemoteUrl(), m.direct == EMMessage.Direct.RECEIVE, m == current));
		}
		startActivity(new Intent(this, IMImagesGalleryActivity.class).putParcelableArrayListExtra("imImgs", imgs).putExtra("selected", selected));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
			// 群资料里可能改了群名或清空了记录
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null) {
				textView_title.setText(group.getGroupName());
			}
			refresh();
			return;
		}
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			if (cameraFile != null && cameraFile.exists()) {
				sendPicture(cameraFile.getAbsolutePath());
			}
			break;
		case REQUEST_CODE_LOCAL:
			if (data != null && data.getData() != null) {
				sendPicByUri(data.getData());
			}
			break;
		case REQUEST_CODE_AT:
			if (data != null) {
				String userId = data.getStringExtra("userId");
				if (!atList.contains(userId)) {
					atList.add(userId);
				}
				et_sendmessage.append(data.getStringExtra("userName") + " ");
			}
			break;
		case REQUEST_CODE_RESEND:
			int position = data.getIntExtra("position", -1);
			if (position >= 0) {
				EMMessage message = messages.get(position);
				if (message.getType() == EMMessage.Type.IMAGE) {
					upload(message, ((ImageMessageBody) message.getBody()).getLocalUrl(), Constant.SystemContext.sUrl_chat_upload_imge);
				} else if (message.getType() == EMMessage.Type.VOICE) {
					upload(message, ((VoiceMessageBody) message.getBody()).getLocalUrl(), Constant.SystemContext.sUrl_chat_upload_audio);
				} else {
					send(message);
				}
			}
			break;
		}
	}

	private void sendPicByUri(Uri selectedImage) {
		String picturePath = null;
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		} else {
			picturePath = selectedImage.getPath();
		}
		if (picturePath == null || !new File(picturePath).exists()) {
			App.showToast("找不到图片");
			return;
		}
		sendPicture(picturePath);
	}

	private void stopRecordAndSend() {
		recording_container.setVisibility(View.GONE);
		btn_press_to_speak.setText("按住 说话");
		String path = voiceFilePath;
		int length = voiceRecorder.stopRecoding();
		voiceFilePath = null;
		if (path == null)
			return;
		if (length > 0) {
			sendVoice(path, length);
		} else {
			new File(path).delete();
			App.showToast("录音时间太短");
		}
	}

	private String voiceFilePath;

	/**
	 * 按住说话：按下开始录音，松开发送，上滑到按钮外松开取消
	 */
	class PressToSpeakListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isPlaying) {
					VoicePlayClickListener.currentPlayListener.finish();
				}
				voiceFilePath = voiceRecorder.startRecording(null, toChatUsername, getApplicationContext());
				if (voiceFilePath == null) {
					App.showToast("录音失败，请重试");
					return true;
				}
				v.setPressed(true);
				btn_press_to_speak.setText("松开 结束");
				recording_hint.setText("手指上滑，取消发送");
				recording_container.setVisibility(View.VISIBLE);
				return true;
			case MotionEvent.ACTION_MOVE:
				recording_hint.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				if (voiceFilePath == null)
					return true;
				if (event.getY() < 0) {
					voiceRecorder.discardRecording();
					voiceFilePath = null;
					recording_container.setVisibility(View.GONE);
					btn_press_to_speak.setText("按住 说话");
				} else {
					stopRecordAndSend();
				}
				return true;
			default:
				if (voiceFilePath != null) {
					voiceRecorder.discardRecording();
					voiceFilePath = null;
				}
				recording_container.setVisibility(View.GONE);
				btn_press_to_speak.setText("按住 说话");
				return false;
			}
		}
	}

	/**
	 * 收到当前会话的新消息时直接显示，并不再往下传（不计入未读）
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message == null)
				return;
			String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			if (!toChatUsername.equals(from))
				return;
			conversation.resetUnreadMsgCount();
			refresh();
			abortBroadcast();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 同一个聊天对象时留在当前页，否则换成新的聊天
		String username = intent.getIntExtra("chatType", CHATTYPE_SINGLE) == CHATTYPE_GROUP ? intent.getStringExtra("groupId")
				: intent.getStringExtra("userId");
		if (toChatUsername != null && toChatUsername.equals(username)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityInstance = this;
		if (conversation != null) {
			conversation.resetUnreadMsgCount();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			VoicePlayClickListener.currentPlayListener.finish();
		}
		if (voiceFilePath != null) {
			voiceRecorder.discardRecording();
		}
		voiceRecorder.cancel();
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		if (activityInstance == this) {
			activityInstance = null;
			toChatUsername = null;
		}
	}

	/**
	 * 消息列表：文字、图片、语音，各分收发两种
	 */
	private class MessageAdapter extends BaseAdapter {

		private static final int TYPE_RECV_TXT = 0;
		private static final int TYPE_SENT_TXT = 1;
		private static final int TYPE_RECV_IMAGE = 2;
		private static final int TYPE_SENT_IMAGE = 3;
		private static final int TYPE_RECV_VOICE = 4;
		private static final int TYPE_SENT_VOICE = 5;

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = messages.get(position);
			int base = message.getType() == EMMessage.Type.IMAGE ? TYPE_RECV_IMAGE
					: message.getType() == EMMessage.Type.VOICE ? TYPE_RECV_VOICE : TYPE_RECV_TXT;
			return message.direct == EMMessage.Direct.SEND ? base + 1 : base;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final EMMessage message = messages.get(position);
			int type = getItemViewType(position);
			final ViewHolder holder;
			if (convertView == null) {
				int[] layouts = { R.layout.row_received_message, R.layout.row_sent_message, R.layout.row_received_picture,
						R.layout.row_sent_picture, R.layout.row_received_voice, R.layout.row_sent_voice };
				convertView = inflater.inflate(layouts[type], null);
				holder = new ViewHolder();
				holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.pb = (ProgressBar) convertView.findViewById(type == TYPE_SENT_IMAGE ? R.id.progressBar : R.id.pb_sending);
				holder.tv = (AutoLinkTextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
				holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
				holder.playBtn = (ImageView) convertView.findViewById(R.id.iv_voice);
				holder.timeLength = (TextView) convertView.findViewById(R.id.tv_length);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 两条消息时间相隔较长时显示时间
			if (position == 0 || !DateUtils.isCloseEnough(message.getMsgTime(), messages.get(position - 1).getMsgTime())) {
				holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				holder.timestamp.setVisibility(View.VISIBLE);
			} else {
				holder.timestamp.setVisibility(View.GONE);
			}

			String headImage;
			if (message.direct == EMMessage.Direct.SEND) {
				headImage = App.getUserinfo().getHeadImage();
			} else {
				headImage = message.getStringAttribute("headImageUrl", null);
				UserInfo user = ContactListManager.getInstance().getUserById(message.getFrom());
				if (TextUtils.isEmpty(headImage) && user != null) {
					headImage = user.getHeadImage();
				}
				if (TextUtils.isEmpty(headImage) && chatType == CHATTYPE_SINGLE) {
					headImage = toHeadImageUrl;
				}
				if (holder.tv_userId != null) {
					holder.tv_userId.setText(message.getStringAttribute("nickName", message.getFrom()));
					holder.tv_userId.setVisibility(chatType == CHATTYPE_GROUP ? View.VISIBLE : View.GONE);
				}
				holder.head_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ChatActivity.this, UserInfoActivity.class).putExtra("id", message.getFrom()));
					}
				});
			}
			App.imageLoader.displayImage(headImage, holder.head_iv,
					ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, true, true, ImageScaleType.IN_SAMPLE_INT));

			switch (message.getType()) {
			case IMAGE:
				ImageMessageBody image = (ImageMessageBody) message.getBody();
				String path = image.getLocalUrl() != null && new File(image.getLocalUrl()).exists() ? "file://" + image.getLocalUrl()
						: image.getRemoteUrl();
				App.imageLoader.displayImage(path, holder.iv,
						ImageUtils.getDisplayImageOptions(R.drawable.default_image, true, true, ImageScaleType.IN_SAMPLE_INT));
				holder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImages(message);
					}
				});
				holder.iv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showMessageMenu(message);
						return true;
					}
				});
				break;
			case VOICE:
				VoiceMessageBody voice = (VoiceMessageBody) message.getBody();
				holder.timeLength.setText(voice.getLength() + "\"");
				holder.playBtn.setSelected(message.getMsgId().equals(VoicePlayClickListener.playMsgId));
				convertView.findViewById(R.id.ll_voice).setOnClickListener(new VoicePlayClickListener(message, this));
				break;
			default:
				holder.tv.setText(SmileUtils.getSmiledText(ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage()),
						TextView.BufferType.SPANNABLE);
				holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showMessageMenu(message);
						return true;
					}
				});
				break;
			}

			if (message.direct == EMMessage.Direct.SEND) {
				if (holder.pb != null) {
					holder.pb.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
				}
				if (holder.tv_ack != null) {
					holder.tv_ack.setVisibility(View.GONE);
				}
				if (holder.staus_iv != null) {
					holder.staus_iv.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
					holder.staus_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivityForResult(new Intent(ChatActivity.this, AlertDialog_HX.class).putExtra("titleIsCancel", true)
									.putExtra("msg", getString(R.string.qrcxfs)).putExtra("position", position).putExtra("cancel", true),
									REQUEST_CODE_RESEND);
						}
					});
				}
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView timestamp;
		ImageView head_iv;
		TextView tv_userId;
		ImageView staus_iv;
		ProgressBar pb;
		AutoLinkTextView tv;
		ImageView iv;
		TextView tv_ack;
		ImageView playBtn;
		TextView timeLength;
	}
}
