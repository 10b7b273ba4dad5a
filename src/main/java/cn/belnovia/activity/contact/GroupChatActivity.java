/*
 * Shows one group's chat: it loads the stored messages from the local database, lists them ten at
 * a time, takes in new group messages by broadcast, and sends text, image and audio messages. An
 * image or audio message is first uploaded by SendFile. sendGroupMsg then posts the message to the
 * server, and only after the server answers "true" does sendMsg add the row to the list and the
 * database. Static fields (id, arrChatInfos, adapter, sCurrent) hold the open chat's state, which
 * the static createDialog also uses. Rows with no local file are downloaded by MyTask, and the new
 * path is written back to the database.
 */
package cn.belnovia.activity.contact;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.ChoosePicActivity;
import cn.belnovia.adapter.contact.GroupListChatAdapter;
import cn.belnovia.db.MyDatabaseHelper;
import cn.belnovia.im.MsgType;
import cn.belnovia.model.contact.GroupChatInfo;
import cn.belnovia.model.contact.GroupObj;
import cn.belnovia.model.result.RE_UploadFile;
import cn.belnovia.utils.AudioRecord;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.utils.DownLoad;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.view.ChatListView;
import cn.belnovia.widget.UsuallyDialog;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 聊天界面
 * 
 */
public class GroupChatActivity extends ChoosePicActivity implements
		View.OnClickListener, View.OnTouchListener {

	// buttons
	private Button btnBack;
	public static LinearLayout linearLayout_copy_send;
	
	/**
	 * 确认图片时是否直接发送到群聊，若是，设为true；若否为false，跳转到发说说的界面
	 */
	public static boolean isCopy = false;
	public static boolean FROM_GROUPCHAT = false;

	/** 当前显示的群聊界面 */
	private static GroupChatActivity sCurrent;

	/** 加载更多的布局 */
	private LinearLayout heahView;

	// information
	private TextView tvTitle;
	/**
	 * Built twice, in bindViews and again in initData, and both times it wraps the static
	 * arrChatInfos, so the list and the adapter share one backing list.
	 */
	public static GroupListChatAdapter adapter;
	public static ChatListView lvChats;
	private TextView btnSound, btnImage, btnSend;
	private Button btnRight;
	/**
	 * 群白Id
	 */
	public static String id;
	/**
	 * 群白名字
	 */
	public static String name;
	/**
	 * 群主Id
	 */
	public static String groupOwnerId;
	
	public static String duifangID;
	
	private EditText etMsg;
	private Button btn_msg;
	private AsyncHttpClient client;
	public static MyDatabaseHelper helper;

	private LinearLayout llVoice;
	private ImageView ivVoice;

	/**
	 * The rows on screen, oldest first. The list is static, so it outlives an activity instance;
	 * getChatInfoFromDb clears it whenever a chat opens.
	 */
	public static List<GroupChatInfo> arrChatInfos = new ArrayList<GroupChatInfo>();
	/**
	 * Messages read from the database but not yet shown; each LoadMore moves the newest ten from
	 * its end to the front of arrChatInfos.
	 */
	private List<GroupChatInfo> arrChatInfosAll = new ArrayList<GroupChatInfo>();
	/**
	 * Staging list that LoadMore fills on its background thread and empties in onPostExecute after
	 * the rows are moved.
	 */
	private List<GroupChatInfo> arrChatInfosTemp = new ArrayList<GroupChatInfo>();
	// datas
	private boolean isRecordShow; // 是否显示语音区域
	/**
	 * Guards the recording: a touch-down starts one only when none is running, and the
	 * stop-and-send code in onTouch and in mHandler case 1001 runs only while this is true, so
	 * only one of them sends a given recording.
	 */
	private boolean isRecord; // 是否在录音
	private String sAudioName = "";
	private LoadMore loadMore;
	/** 头布局高度 */
	private int headviewHight = (int) (200 * App.fDensity);

	/**
	 * 隐藏加载更多布局并颁布在屏幕外
	 */
	private void dissmissHeadView() {
		// A negative top padding equal to the full height moves the header entirely above its
		// slot.
		heahView.setPadding(0, -1 * headviewHight, 0, 0);
		heahView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载更多布局
	 */
	private void showHeadView() {
		heahView.setPadding(0, 0, 0, 0);
		heahView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the views are built so the static createDialog can reach this instance
		// through sCurrent.
		sCurrent = this;
		setContentView(R.layout.ac_main_chats);

		findViews();
		bindViews();
		initData();
	}

	/**
	 * Returns null when either argument is null. CLEAR_TOP brings an existing chat activity to the
	 * top instead of stacking another. GROUPOWNERID is not put here, so initData reads null for
	 * groupOwnerId when started with this intent.
	 */
	public static Intent getGroupChatIntent(Context context,
			GroupChatInfo groupChatInfo) {
		Intent intent = null;
		if (context == null || groupChatInfo == null) {
			return intent;
		}

		intent = new Intent();
		intent.setClass(context, GroupChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra(GroupListActivity.GROUPNAME, groupChatInfo.getGroupName()); // 群名称
		intent.putExtra("duifangaccount", groupChatInfo.getAccount());
		intent.putExtra(GroupListActivity.GROUPID, groupChatInfo.getGroupId()); // 群id
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on the first resume only: onDestroy unregisters it once.
		if (filter == null) {
			filter = new IntentFilter();
			filter.addAction("action_groupmsg_recieve");
			registerReceiver(receiver, filter);
		}

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The broadcast must carry a GroupChatInfo under "chat_info" that has a group id,
			// since both are dereferenced without checks. Messages for other groups are ignored by
			// comparing against the static id.
			GroupChatInfo chatInfo = (GroupChatInfo) arg1.getExtras()
					.getSerializable("chat_info");
			if (chatInfo.getGroupId().equals(id)) {
				arrChatInfos.add(chatInfo);
				initUI();
				// 如果是图片和语音，则需要去下载
				if (!chatInfo.getMsgType().equals(MsgType.MT_TEXT)) {
					// 接到图片或者语音时去下载
					downImageOrAudio(chatInfo);
				}
				// 把消息数量清零
				helper.reSetNum(id);

			}
		}

	};

	private IntentFilter filter;

	/**
	 * The header is inflated without a parent, and the code here only changes its padding and
	 * visibility.
	 */
	@Override
	public void findViews() {
		// 初始化加载更多
		heahView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.chat_head, null);
		btnRight = (Button) findViewById(R.id.btn_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvChats = (ChatListView) findViewById(R.id.lv_chats);
		btnSound = (TextView) findViewById(R.id.btn_sound);
		btnImage = (TextView) findViewById(R.id.btn_image);
		btnSend = (TextView) findViewById(R.id.btn_send);

		btnBack = (Button) findViewById(R.id.btn_back);
		etMsg = (EditText) findViewById(R.id.et_msg);
		btn_msg = (Button) findViewById(R.id.btn_msg);

		llVoice = (LinearLayout) findViewById(R.id.ll_voice);
		ivVoice = (ImageView) findViewById(R.id.iv_voice);
	}

	@Override
	public void bindViews() {

		// 隐藏头布局
		dissmissHeadView();

		btnBack.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnImage.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		adapter = new GroupListChatAdapter(GroupChatActivity.this,
				arrChatInfos, mHandler);
		// 设置适配期器
		lvChats.setAdapter(adapter);
		// 点击输入发送的的监听
		btn_msg.setOnTouchListener(this);

		// Pulling down calls onRefresh, which loads the next ten older messages; automatic fetch
		// at the bottom is turned off.
		lvChats.enableAutoFetchMore(false);
		lvChats.enableAutoPullRefresh(true);
		lvChats.setOnRefreshListener(moreListener);

	}

	/**
	 * 上拉加载，下拉刷新的监听
	 */
	private ChatListView.OnRefreshLoadingMoreListener moreListener = new ChatListView.OnRefreshLoadingMoreListener() {

		@Override
		public void onRefresh() {
			addTenItem();
			// Runs right after LoadMore starts, before its rows arrive; the header is hidden
			// later, in LoadMore.onPostExecute.
			lvChats.onRefreshComplete();
		}

		@Override
		public void onLoadMore() {

		}

		@Override
		public void closeKeyBoard() {
			etMsg.clearFocus();
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
		}

	};

	/**
	 * helper must be created before reSetNum and getChatInfoFromDb, which both use it. The group
	 * id and name are stored statically for the receiver, sendGroupMsg and createDialog.
	 */
	private void initData() {
		AudioRecord.getInstance().setOnRecordTime(onRecordTime);
		name = getIntent().getStringExtra(GroupListActivity.GROUPNAME); // 群昵称
		id = getIntent().getStringExtra(GroupListActivity.GROUPID); // 群id
		groupOwnerId = getIntent().getStringExtra(GroupListActivity.GROUPOWNERID); // 群主id
		
		tvTitle.setText(name);

		
		btnRight.setBackgroundResource(R.drawable.button_top_white_selector);
		btnRight.setText(getString(R.string.title_group_member));
		btnRight.setVisibility(View.VISIBLE);
		llVoice.setVisibility(View.GONE);

		helper = new MyDatabaseHelper(this);
		client = new AsyncHttpClient();

		// 实例化适配器
		adapter = new GroupListChatAdapter(GroupChatActivity.this,
				arrChatInfos, mHandler);
		lvChats.setAdapter(adapter);
		helper.reSetNum(id);// 把消息数量清零
		getChatInfoFromDb(id, app.getUserInfo().getId());

	}

	/**
	 * 获取聊天记录
	 * 
	 * @param id
	 * @param myId
	 */
	private void getChatInfoFromDb(String id, String myId) {
		// Reloads the full history for this group and user, then empties the shown list so
		// LoadMore can show the last ten. The initUI call here runs before LoadMore has finished.
		arrChatInfosAll.clear();
		arrChatInfosAll.addAll(helper.getGroupChatInfo(id, myId));
		arrChatInfos.clear();
		addTenItem();
		initUI();
	}

	/**
	 * 如果接受到的是图片或者声音，则需要重新下载
	 * 
	 * @param chatInfo
	 */
	public void downImageOrAudio(GroupChatInfo chatInfo) {
		MyTask mTask = new MyTask(chatInfo);
		mTask.execute();
	}

	/**
	 * mhandler消息处理
	 */
	private Handler mHandler = new Handler() {
		// Case 1000 retries a download for the GroupChatInfo in msg.obj. Case 1001 comes from the
		// recording timer and repeats the stop-and-send steps of a touch-up.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 重新下载失败的语音或图片
			case 1000:
				try {
					GroupChatInfo chatInfo = (GroupChatInfo) msg.obj;
					downImageOrAudio(chatInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1001:
				llVoice.setVisibility(View.GONE);
				if (isRecord) {
					AudioRecord.getInstance().stopRecording();
					isRecord = false;
					// Recordings with length 1 or less are dropped with a toast: a length of 1
					// gives the toast, a length of 3 is uploaded.
					if (AudioRecord.audioLength > 1) {
						SendFile mTask = new SendFile(MsgType.MT_AUDIO,
								sAudioName, null);
						mTask.execute();
					} else {
						App.showToast(R.string.notice_audio_little);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/** 录音回调 */
	private AudioRecord.OnRecordTime onRecordTime = new AudioRecord.OnRecordTime() {

		@Override
		public void onRecordTime() {
			// Posted to mHandler so the stop-and-send work runs on the thread that created the
			// handler, which is the one building this activity.
			mHandler.sendEmptyMessage(1001);
		}
	};

	private void initUI() {
		// 刷新适配器
		adapter.notifyDataSetChanged();
		// 选中最后一行，自动上滑
		lvChats.setSelection((arrChatInfos.size() - 1));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_msg:
			disInputMethod(); // 隐藏输入法
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!isRecord) {
					isRecord = true;
					llVoice.setVisibility(View.VISIBLE);
					sAudioName = getAudioName();
					AudioRecord.getInstance().startRecording(sAudioName);
				}
				return true;
			case MotionEvent.ACTION_UP:
				llVoice.setVisibility(View.GONE);
				if (isRecord) {
					AudioRecord.getInstance().stopRecording();
					isRecord = false;
					if (AudioRecord.audioLength > 1) {
						SendFile mTask = new SendFile(MsgType.MT_AUDIO,
								sAudioName, null);
						mTask.execute();
					} else {
						App.showToast(R.string.notice_audio_little);
					}
				}
				return true;
			}
			return true;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(GroupChatActivity.this, GroupMembers.class);
			startActivity(intent);
			break;
		case R.id.btn_sound: // 点击语音按钮
			// Switches between the keyboard text box and the hold-to-talk button, swapping the
			// sound button's icon each time.
			if (isRecordShow) {
				isRecordShow = false;
				btnSound.setBackgroundResource(R.drawable.btn_chat_sound_selector);
				btn_msg.setVisibility(View.GONE);
				etMsg.setVisibility(View.VISIBLE);
				etMsg.requestFocus(); // 获取焦点
			} else {
				isRecordShow = true;
				btnSound.setBackgroundResource(R.drawable.button_lt_kb_selector);
				btn_msg.setVisibility(View.VISIBLE);
				etMsg.setVisibility(View.GONE);
				disInputMethod(); // 隐藏输入法
			}
			break;
		case R.id.btn_image:
			doSelectImage();
			break;
		case R.id.btn_send:
			// The text is trimmed, so "  hi " is sent as "hi" and whitespace alone is refused. The
			// box is cleared right away, before the server confirms.
			if (!TextUtils.isEmpty(etMsg.getText().toString().trim())) {
				sendGroupMsg(MsgType.MT_TEXT,
						etMsg.getText().toString().trim(), "", "");
				etMsg.setText("");
			} else {
				App.showToast("发送内容不能为空");
			}
			break;
		}
	}

	@Override
	protected void onImageSelect(String sImagePath) {
		super.onImageSelect(sImagePath);
		// The file name is empty because the full image path is given; SendFile only derives a
		// path from a name when sPath is empty.
		SendFile mTask = new SendFile(MsgType.MT_IMG, "", sImagePath);
		mTask.execute();
	}

	/**
	 * 加载最近的十条记录
	 */
	private void addTenItem() {
		// AsyncTask instances run only once, so a fresh LoadMore is made; cancel(true) first asks
		// a still-running one to stop before the next one writes arrChatInfosTemp.
		if (loadMore == null) {
			loadMore = new LoadMore();
		} else if (!loadMore.isCancelled()) {
			loadMore.cancel(true);
			loadMore = new LoadMore();
		}
		loadMore.execute();
	}

	/**
	 * 下载图片等
	 */
	private List<GroupChatInfo> loadBitmap(List<GroupChatInfo> arrChatInfos) {
		if (arrChatInfos == null || arrChatInfos.size() <= 0) {
			return arrChatInfos;
		}
		for (int i = 0; i < arrChatInfos.size(); i++) {
			// 如果是图片
			if (MsgType.MT_IMG.equals(arrChatInfos.get(i).getMsgType())) {
				if (!TextUtils.isEmpty(arrChatInfos.get(i).getLocalPath())) {

					Bitmap bm = ImageUtils.getSmallBitmap(arrChatInfos.get(i)
							.getLocalPath(), (int) (100 * App.fDensity));
					arrChatInfos.get(i).setBtm(bm);
				} else {
					MyTask mTask = new MyTask(arrChatInfos.get(i));
					mTask.execute();
				}

			}
			// 如果是语音
			else if (MsgType.MT_AUDIO.equals(arrChatInfos.get(i).getMsgType())) {
				// 判断是否音频已经下载
				if (TextUtils.isEmpty(arrChatInfos.get(i).getLocalPath())) {
					String result = DownLoad.downLoadAudio(arrChatInfos.get(i)
							.getMsgContent(), MsgType.MT_AUDIO);

					arrChatInfos.get(i).setLocalPath(result);
					helper.updateGroupDb(arrChatInfos.get(i));
				}
			}
		}
		return arrChatInfos;
	}

	

	private class LoadMore extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showHeadView();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The count before any rows move is what gets returned.
			int size = arrChatInfosAll.size();

			arrChatInfosTemp.clear();
			// Takes the last ten: with 25 stored this copies indices 15 to 24. Once these are
			// removed, the next pull takes indices 5 to 14.
			if (size >= 10) {
				arrChatInfosTemp.addAll(arrChatInfosAll.subList(
						size - 10, size));
				arrChatInfosTemp = loadBitmap(arrChatInfosTemp);
			}else {
				arrChatInfosTemp.addAll(arrChatInfosAll);
				arrChatInfosTemp = loadBitmap(arrChatInfosTemp);
			}
			// 返回聊列表数量
			return size;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Older rows go in front of the shown ones; removeAll then drops them from the pending
			// list by equals.
			arrChatInfos.addAll(0, arrChatInfosTemp);
			arrChatInfosAll.removeAll(arrChatInfosTemp);
			adapter.notifyDataSetChanged();
			dissmissHeadView();
			int size = arrChatInfosTemp.size();
			arrChatInfosTemp.clear();
			adapter.notifyDataSetChanged();
			int chatCount = arrChatInfos.size();
			
			if (chatCount==0) {
				--size;
			}
			// Selecting the index equal to the number of new rows keeps the previously first row
			// at the top. For example, 10 added gives selection 10; with an empty list, size is 0
			// and becomes -1.
			lvChats.setSelectionFromTop(size, 0);
		}
	}

	// 附件上传。。。。
	public class SendFile extends AsyncTask<String, String, String> {
		private String type = null;
		private String sFileName = "";
		private String sPath;

		public SendFile(String type, String sFileName, String sPath) {
			this.type = type;
			this.sFileName = sFileName;
			this.sPath = sPath;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String sResult = "";
			if (!MsgType.MT_TEXT.equals(type)) {
				if (TextUtils.isEmpty(sPath)) {
					// Audio is given by file name only, so its path is derived from the recording
					// name.
					sPath = AudioRecord.getFilePath(sFileName);
				}
				if (MsgType.MT_IMG.equals(type)) {
					sResult = UploadUtil.sendImage(sPath,
							CommonUtils.getUrlByType(MsgType.MT_IMG));
				} else if (MsgType.MT_AUDIO.equals(type)) {
					sResult = UploadUtil.sendFile(sPath, MsgType.MT_AUDIO);
				}
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				RE_UploadFile uploadFile = JSON.parseObject(result,
						RE_UploadFile.class);
				if (uploadFile != null && uploadFile.isSuccess()) {

					if (MsgType.MT_AUDIO.equals(type)) {
						sendGroupMsg(type, uploadFile.getUrl(), ""
								+ AudioRecord.audioLength,
								sPath);
					} else if (MsgType.MT_IMG.equals(type)) {
						// Images also pass the current AudioRecord.audioLength as the length
						// field.
						sendGroupMsg(type, uploadFile.getUrl(), ""
								+ AudioRecord.audioLength,
								sPath);
					}
				}
			} catch (Exception e) {
				// A parse failure only hides the progress bar; the upload is not retried.
				dismissTitleBarProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Downloads the file for one row in the background; the row's message type goes to DownLoad,
	 * so images and audio both use it. On the main thread, onPostExecute stores the path and a
	 * thumbnail, refreshes the list and updates the database.
	 */
	private class MyTask extends AsyncTask<String, String, String> {
		private GroupChatInfo chatInfo;

		public MyTask(GroupChatInfo chatInfo) {
			this.chatInfo = chatInfo;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = DownLoad.downLoadAudio(chatInfo.getMsgContent(),
					chatInfo.getMsgType());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result means the download failed, and the row is left as it was.
			if (!TextUtils.isEmpty(result)) {
				// 如果是图片
				if (chatInfo.getMsgType().equals(MsgType.MT_IMG)) {
					Bitmap bm = ImageUtils.getSmallBitmap(result,
							(int) (100 * App.fDensity));
					chatInfo.setBtm(bm);
					// 数据库中的图片地址
					chatInfo.setLocalPath(result);
					initUI();
				} else if (chatInfo.getMsgType().equals(MsgType.MT_AUDIO)) {
					// 数据库中的语音地址
					chatInfo.setLocalPath(result);
					// 刷新界面
					initUI();
				}
				// 改变数据库中的本地文件地址
				helper.updateGroupDb(chatInfo);
			}

		}
	}

	/**
	 * 往界面添加数据
	 */
	private void sendMsg(String type, String content, String localPath) {

		// Called only after the server confirms a send. It builds the local row, appends it, then
		// saves the message and the message-area entry and clears the unread count for this group.
		GroupChatInfo chatInfo = new GroupChatInfo();
		if (MsgType.MT_TEXT.equals(type)) {// text
			etMsg.setText("");
			chatInfo.setMsgContent(content);
			chatInfo.setMsgType(MsgType.MT_TEXT);
		} else if (MsgType.MT_IMG.equals(type)) {// img
			Bitmap bm = ImageUtils.getSmallBitmap(localPath,
					(int) (100 * App.fDensity));
			chatInfo.setBtm(bm);
			chatInfo.setMsgContent(content);
			chatInfo.setLocalPath(localPath);
			chatInfo.setMsgType(MsgType.MT_IMG);
		} else if (MsgType.MT_AUDIO.equals(type)) {// audio
			chatInfo.setMsgContent(content);
			chatInfo.setLocalPath(localPath);
			// For audio the file name field holds the full local path.
			chatInfo.setsFileName(localPath);
			chatInfo.setMsgType(MsgType.MT_AUDIO);
		}

		arrChatInfos.add(chatInfo);
		initUI();

		// 保存聊天记录到数据库
		helper.saveGroupChatToDb(chatInfo);
		// 保存到消息区
		helper.saveChatNumToDb(chatInfo);
		// 未读信息数量清零
		helper.reSetNum(id);
	

	}

	/**
	 * Posts the message as form fields to Constant.SystemContext.sUrl with function
	 * sendMsgToGroup. The reply is JSON read as a GroupObj whose result is "true" or "false".
	 */
	private void sendGroupMsg(final String type, final String sContent,
			String audioLength, final String localPath) {
		if (type.equals(MsgType.pType(MsgType.MT_TEXT))) {

			displayTitleBarProgress();
		}
		RequestParams params = new RequestParams();
		params.put("function", "sendMsgToGroup");
		params.put("groupId", id);
		// The type is converted with MsgType.pType before it is sent.
		params.put("type",MsgType.pType(type));
		Log.e("type", type);
		params.put("audioLength", audioLength);
		params.put("content", sContent);
		Log.e("content", sContent);

		if (client == null) {
			client = new AsyncHttpClient();
		}
		client.post(Constant.SystemContext.sUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						try {
							dismissTitleBarProgress();
							// The body is decoded as UTF-8; any exception here, including a
							// missing result field, is caught and printed.
							String content = new String(arg2, "UTF-8");

							if (!TextUtils.isEmpty(content)) {
								GroupObj result = JSON.parseObject(
										content, GroupObj.class);
								if (result != null) {
									// "false" shows the server's reason; any other value but
									// "true" does nothing.
									if (result.getResult().equals("false")) {// 错误信息
										App.showToast(result.getReason());
									} else if (result.getResult().equals(
											"true")) {
										// 发送成功

										if (MsgType.MT_TEXT.equals(type)) {// 向界面添加数据
											sendMsg(MsgType.MT_TEXT, sContent, "");
										} else if (MsgType.MT_IMG.equals(type)) {
											sendMsg(type, sContent,localPath);
										} else if (MsgType.MT_AUDIO.equals(type)) {
											sendMsg(type, sContent,localPath);
										}

									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						// On failure the message is not added to the list or the database.
						dismissTitleBarProgress();
						App.showToast(getString(R.string.send_fail));
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		AudioRecord.getInstance().stopPlaying();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(receiver);
		recycleChatInfoList();
		// Cleared only if it still points here, because a newer chat instance may already have
		// replaced it.
		if (sCurrent == this) {
			sCurrent = null;
		}
	}

	/**
	 * 回收
	 */
	private void recycleChatInfoList() {
		try {
			// The shown list is static and may belong to a newer chat instance, so its bitmaps are
			// recycled only while this instance is still current; onDestroy calls this before
			// clearing sCurrent.
			if (sCurrent == this && arrChatInfos != null && arrChatInfos.size() > 0) {
				for (GroupChatInfo chatInfo : arrChatInfos) {
					if (chatInfo != null && chatInfo.getBtm() != null) {
						chatInfo.getBtm().recycle();
					}
				}
			}

			if (arrChatInfosAll != null && arrChatInfosAll.size() > 0) {
				for (GroupChatInfo chatInfo : arrChatInfosAll) {
					if (chatInfo != null && chatInfo.getBtm() != null) {
						chatInfo.getBtm().recycle();
					}
				}
			}
			if (arrChatInfosTemp != null && arrChatInfosTemp.size() > 0) {
				for (GroupChatInfo chatInfo : arrChatInfosTemp) {
					if (chatInfo != null && chatInfo.getBtm() != null) {
						chatInfo.getBtm().recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Previews a chosen image. Confirming with isCopy true uploads it into the open group chat;
	 * with isCopy false it opens FCPublishActivity with the image path.
	 */
	public static Dialog createDialog(final Context context,
			Bitmap bitmap,final String imageLocalPath) {
		final UsuallyDialog dialog = new UsuallyDialog(context,
				R.style.myDialog, 0.9F, 0.9F);
		
		/**
		 * 加载布局
		 */
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_send_picture, null);
		/**
		 * 使用自定义的布局及大小
		 */
		dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		ImageView imageView_send = (ImageView) view.findViewById(R.id.imageView_send);
		TextView textView_cancel = (TextView) view.findViewById(R.id.textView_cancel);
		TextView textView_sure = (TextView) view.findViewById(R.id.textView_sure);
		imageView_send.setImageBitmap(bitmap);
		textView_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		textView_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (isCopy) {
					if (sCurrent != null) {
						// SendFile is an inner class and needs an enclosing chat instance; when no
						// chat screen is open, nothing is sent.
						SendFile mSendFile = sCurrent.new SendFile(MsgType.MT_IMG, "", imageLocalPath);
						mSendFile.execute();
					}
				}else {
					Intent intent = new Intent();
					intent.putExtra("imageLocalPath", imageLocalPath);
					intent.setClass(context, FCPublishActivity.class);
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
