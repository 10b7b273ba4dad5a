/*
 * Shows a one-to-one chat between the current user and one peer about a single supply or demand
 * topic, taken from MarketManager when the screen opens. History comes from the topic's per-peer
 * record list. The newest page shows first, and twenty older rows are added above each time the
 * list comes to rest at the top. A new text or picture is saved to MarketChatDao and added to the
 * lists with send status "1". The adapter's getView sees that status and starts the send: pictures
 * are uploaded first, then a CMD message carrying the record's fields goes to the peer. Send
 * callbacks write status "0" or "2" to memory and the database, and records from the peer arrive
 * through a "refreshMarketChat" broadcast.
 */
package cn.belnovia.activity.market;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.adapter.contact.ShowBigImage;
import cn.belnovia.db.MarketChatDao;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.market.ChatMsgRecord;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.LogUtils;
import cn.belnovia.utils.SmileUtils;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.view.AutoLinkTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives mostly in instance fields, except for the two public static fields instance
 * and uid, which hold one value shared by every instance.
 */
public class MarketChatActivity extends BaseActivity {

	/**
	 * Static reference to the open chat screen, assigned in initView.
	 */
	public static MarketChatActivity instance = null;

	private ListView listView;
	private LinearLayout linearLayout_more;
	private LinearLayout linearLayout_main;
	private Button moreBtn;
	private Button buttonSend;
	private EditText et_sendmessage;
	private InputMethodManager manager;
	private ImageView btn_take_picture;
	private ImageView btn_picture;
	private ImageView btn_tel;
	private LayoutInflater inflater;
	private int viewType = 0;
	/**
	 * Row view types returned by getItemViewType2; they run from 1 to 4, so all fit under the
	 * count of 5 that getViewTypeCount reports.
	 */
	private final int receiveTxtType = 1;
	private final int sendTxtType = 2;
	private final int receiveImageType = 3;
	private final int sendImageType = 4;

	private ClipboardManager clipboard;
	private MessageBroadcastReceiver msgReceiver;
	/**
	 * Rows the adapter shows: the loaded pages of history, plus anything sent or received since
	 * the screen opened.
	 */
	private List<ChatMsgRecord> chatMsgRecordList;
	/**
	 * Full snapshot of this peer's history taken at open; paging copies older rows from here into
	 * chatMsgRecordList, and later sends and broadcasts do not add to it.
	 */
	private List<ChatMsgRecord> chatMsgRecordListClone;
	private ChatMsgRecord chatMsgRecordIntent;
	/**
	 * Account id of the peer, the side of the opening record that is not the current account.
	 */
	public static String uid;
	private SupplyNeed supplyNeed;
	/**
	 * Ids of records whose send getView has already started, so rebinding a row with status "1"
	 * does not send it twice; a resend removes the id again.
	 */
	private Map<String, String> mapSended;

	boolean isloading;
	/**
	 * haveMoreData turns false once the oldest row of the snapshot has been copied into the shown
	 * list, which stops paging.
	 */
	boolean haveMoreData = true;
	private ProgressBar pb_load_more;
	/**
	 * Number of pages of pageSize rows currently shown; it starts at one page and grows by one per
	 * load.
	 */
	private int page = 1;

	/**
	 * Output file handed to the camera, kept so that onActivityResult under request code 18 can
	 * find the photo.
	 */
	private File cameraFile;
	private int pageSize = 20;
	private MarketChatActivityAdapter marketChatActivityAdapter;
	private View headView2;
	private ImageView imageView_up_click;
	private ImageView imageView_down_click;
	private TextView textView_location;
	private TextView textView_count_image;
	private TextView textView_content;
	private ImageView imageView_type_icon;
	private ImageView imageView_cover;
	private RelativeLayout imgListRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_chat);
		// Without a current topic in MarketManager there is nothing to show, so the screen closes
		// right after its layout is set; every later setup step reads supplyNeed.
		if (MarketManager.supplyNeed == null) {
			finish();
		} else {
			getIntentData();
			findViews();
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both picture buttons disable themselves on click to block a second launch while the
		// picker or camera is open; coming back re-enables them.
		btn_picture.setEnabled(true);
		btn_take_picture.setEnabled(true);
	}

	private void getIntentData() {
		// Prefers the topic object cached in MarketManager's map, so the record lists read and
		// changed here are the same lists other screens hold; the bare current topic is used only
		// when the cache has no entry.
		if (MarketManager.getSupplyListMap().get(MarketManager.supplyNeed.getId()) == null) {
			supplyNeed = MarketManager.supplyNeed;
		} else {
			supplyNeed = MarketManager.getSupplyListMap().get(MarketManager.supplyNeed.getId());
		}

		// The opening record is required: it fixes the peer, the title and the recipient of every
		// new message.
		chatMsgRecordIntent = (ChatMsgRecord) getIntent().getSerializableExtra("chatMsgRecord");
		if (!chatMsgRecordIntent.getFromUserId().equals(App.getInstance().getAccount())) {
			uid = chatMsgRecordIntent.getFromUserId();
		} else {
			uid = chatMsgRecordIntent.getToUserId();
		}

		// History is loaded unless it is missing or is a single record with an empty message, the
		// placeholder that sendMessageAndRefresh removes on the first send.
		if (supplyNeed.getChatMsgRecordByIdMapList().get(uid) != null && !(supplyNeed.getChatMsgRecordByIdMapList().get(uid).size() == 1 && supplyNeed.getChatMsgRecordByIdMapList().get(uid).get(0).getMsg().equals(""))) {
			// Both copies are shallow clones: records stay shared with the cached topic, while
			// adding to or clearing these lists leaves the topic's list alone.
			chatMsgRecordList = (List<ChatMsgRecord>) ((ArrayList<ChatMsgRecord>) supplyNeed.getChatMsgRecordByIdMapList().get(uid)).clone();
			chatMsgRecordListClone = (List<ChatMsgRecord>) ((ArrayList<ChatMsgRecord>) supplyNeed.getChatMsgRecordByIdMapList().get(uid)).clone();
			chatMsgRecordList.clear();
			// Example with 45 records on page 1: 45 > 20, so indexes 25 to 44, the newest 20, are
			// copied in order and more data remains. With 12 records, the else branch copies
			// indexes 0 to 11 and marks the history complete. An empty list matches neither
			// branch.
			if (chatMsgRecordListClone.size() > page * pageSize) {
				for (int i = chatMsgRecordListClone.size() - page * pageSize; i < chatMsgRecordListClone.size() - (page - 1) * pageSize; i++) {
					chatMsgRecordList.add(chatMsgRecordListClone.get(i));
				}
				haveMoreData = true;
			} else if (chatMsgRecordListClone.size() > (page - 1) * pageSize) {
				for (int i = 0; i < chatMsgRecordListClone.size() - (page - 1) * pageSize; i++) {
					chatMsgRecordList.add(chatMsgRecordListClone.get(i));
				}
				haveMoreData = false;
			}
		} else {
			chatMsgRecordList = new ArrayList<ChatMsgRecord>();
			chatMsgRecordListClone = new ArrayList<ChatMsgRecord>();

		}
	}

	private int progress = 0;
	private int max = 100;
	/**
	 * Request code for the resend dialog opened from a failed row's status icon.
	 */
	private int requestCodeToSendAgain = 99;
	/**
	 * Cleared after the first successful send, so the reply request to the server is made once per
	 * screen instance.
	 */
	private boolean needSendTaskAddReply = true;

	/**
	 * Delivers one record to the peer as a CMD message whose body holds only the action name.
	 * Every field the receiver needs, such as topic id, send time, both ids, names and head
	 * images, travels as a string attribute; to_name, orgId and memberType fall back to empty
	 * strings when null.
	 */
	private void sendCmd(final ChatMsgRecord chatMsgRecord) {
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		String action = "marketChat"; // action可以自定义
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		// 设置接收方usename
		cmdMsg.setReceipt(chatMsgRecord.getToUserId());
		// 增加自己特定的属性
		cmdMsg.setAttribute("action", action);
		cmdMsg.setAttribute("msg", chatMsgRecord.getMsg());
		cmdMsg.setAttribute("type", chatMsgRecord.getType());
		// 话题id
		cmdMsg.setAttribute("topic_id", chatMsgRecord.getSdid());
		// 双方头像
		cmdMsg.setAttribute("from_img", chatMsgRecord.getFromHeadImg());
		cmdMsg.setAttribute("to_img", chatMsgRecord.getToHeadImg());
		// 双方名字
		cmdMsg.setAttribute("from_name", chatMsgRecord.getFromName());
		cmdMsg.setAttribute("to_name", chatMsgRecord.getToName() == null ? "" : chatMsgRecord.getToName());
		// 双方id
		cmdMsg.setAttribute("from_uid", chatMsgRecord.getFromUserId());
		cmdMsg.setAttribute("to_uid", chatMsgRecord.getToUserId());
		// 消息时间
		cmdMsg.setAttribute("msgtime", chatMsgRecord.getTime());
		cmdMsg.setAttribute("orgId", chatMsgRecord.getOrgId() == null ? "" : chatMsgRecord.getOrgId());
		cmdMsg.setAttribute("memberType", chatMsgRecord.getMemberType() == null ? "" : chatMsgRecord.getMemberType());
		// 保存action到消息体中
		cmdMsg.addBody(cmdBody);

		// Each callback does its work on a new thread and posts adapter refreshes through
		// runOnUiThread, since notifyDataSetChanged has to run on the UI thread.
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (needSendTaskAddReply) {
							// The reply request always names the non-owner side: the peer when the
							// current user owns the topic, otherwise the current user.
							if (supplyNeed.getUserId().equals(App.getUserinfo().getAccount()))// 如果自己是供需主
							{
								TaskAddReply(uid);// uid代表对方用户id
							} else// 如果对方是供需主
							{
								TaskAddReply(App.getUserinfo().getAccount());// getAccount代表自己用户id
							}
							needSendTaskAddReply = false;
						}
						runOnUiThread(new Runnable() {
							public void run() {
								// Status "0" marks a delivered message. The row is updated by its
								// _id so the state survives reopening, and the rebind hides the
								// progress bar.
								chatMsgRecord.setIsSendSuccess("0");
								MarketChatDao.getInstance(MarketChatActivity.this).update(chatMsgRecord, "_id", chatMsgRecord.getId());
								chatMsgRecord.setIsSendSuccess("0");
								marketChatActivityAdapter.notifyDataSetChanged();
							}
						});
					}
				}).start();

			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Status "2" marks a failure; the rebind in getView shows the status icon
						// that offers a resend.
						chatMsgRecord.setIsSendSuccess("2");
						MarketChatDao.getInstance(MarketChatActivity.this).update(chatMsgRecord, "_id", chatMsgRecord.getId());

						MarketChatActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								chatMsgRecord.setIsSendSuccess("2");
								marketChatActivityAdapter.notifyDataSetChanged();
							}
						});
					}
				}).start();

			}
		});
	}

	/**
	 * Stores a new outgoing record and adds it to every list that shows it; the sending itself
	 * starts later, when getView binds the row with status "1".
	 */
	private void sendMessageAndRefresh(final ChatMsgRecord chatMsgRecord) {

		// Drops the empty-message placeholder at the head of this peer's list before the first
		// real message joins it.
		if (supplyNeed.getChatMsgRecordByIdMapList() != null && supplyNeed.getChatMsgRecordByIdMapList().get(uid) != null && supplyNeed.getChatMsgRecordByIdMapList().get(uid).get(0).getMsg().equals("")) {
			supplyNeed.getChatMsgRecordByIdMapList().get(uid).remove(0);
		}
		// A topic first chatted about here is put into MarketManager's map and saved, so later
		// opens find it in the cache.
		if (MarketManager.getSupplyListMap().get(supplyNeed.getId()) == null) {
			MarketManager.getSupplyListMap().put(supplyNeed.getId(), supplyNeed);
			MarketSupplyNeedDao.getInstance(this).save(supplyNeed);
		}
		MarketChatDao.getInstance(this).save(chatMsgRecord);

		// The generated _id is read back as the highest _id in marketChat, which relies on the
		// save above being the latest insert into that table.
		ChatMsgRecord chatMsgRecordTemp = MarketChatDao.getInstance(this)
				.queryUnique("select  * from marketChat order by _id desc  limit 0,1");
		// The id has to be set before the row binds: mapSended and every later status update key
		// on it.
		chatMsgRecord.setId(chatMsgRecordTemp.getId());

		if (supplyNeed.getChatMsgRecordByIdMapList().get(uid) == null) {
			List<ChatMsgRecord> chatMsgRecordlist2 = new ArrayList<ChatMsgRecord>();
			supplyNeed.getChatMsgRecordByIdMapList().put(uid, chatMsgRecordlist2);
		}
		// The record joins three lists: the topic's per-peer list, MarketManager's global list and
		// the adapter's list. The paging snapshot is left unchanged.
		supplyNeed.getChatMsgRecordByIdMapList().get(uid).add(chatMsgRecord);
		MarketManager.getChatMsgRecordList().add(chatMsgRecord);
		chatMsgRecordList.add(chatMsgRecord);

		// These flags make the topic list and detail screens reload on their next resume.
		MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
		MarketManager.isNeedRefresh_MarketDetailActivity = true;

		marketChatActivityAdapter.notifyDataSetChanged();
		// Returns the input bar to its idle state: send button hidden, more button shown, text
		// cleared.
		buttonSend.setVisibility(View.GONE);
		moreBtn.setVisibility(View.VISIBLE);
		et_sendmessage.setText("");
	}

	@Override
	public void findViews() {
		// Looks up the chat list, input bar, more panel and topic header, and routes clicks on
		// each clickable view to onClick.
		listView = (ListView) findViewById(R.id.listView);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.setOnClickListener(this);
		moreBtn = (Button) findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(this);
		buttonSend = (Button) findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);
		btn_picture = (ImageView) findViewById(R.id.btn_picture);
		btn_picture.setOnClickListener(this);
		btn_take_picture = (ImageView) findViewById(R.id.btn_take_picture);
		btn_take_picture.setOnClickListener(this);
		btn_tel = (ImageView) findViewById(R.id.btn_tel);
		btn_tel.setOnClickListener(this);
		linearLayout_more = (LinearLayout) findViewById(R.id.linearLayout_more);
		pb_load_more = (ProgressBar) findViewById(R.id.pb_load_more);
		linearLayout_main = (LinearLayout) findViewById(R.id.linearLayout_main);
		textView_location = (TextView) findViewById(R.id.textView_location);
		textView_count_image = (TextView) findViewById(R.id.textView_count_image);
		textView_content = (TextView) findViewById(R.id.textView_content);
		imageView_type_icon = (ImageView) findViewById(R.id.imageView_type_icon);
		imageView_cover = (ImageView) findViewById(R.id.imageView_cover);
		imgListRL = (RelativeLayout) findViewById(R.id.imgListRL);
		imageView_up_click = (ImageView) findViewById(R.id.imageView_up_click);
		imageView_up_click.setOnClickListener(this);
		imageView_down_click = (ImageView) findViewById(R.id.imageView_down_click);
		imageView_down_click.setOnClickListener(this);
		linearLayout_main.setOnClickListener(this);
	}

	private void initView() {

		// Sets up the title, topic header, adapter, input listeners and broadcast receiver; it
		// expects getIntentData to have filled supplyNeed, uid and both record lists.
		mapSended = new HashMap<String, String>();
		instance = this;
		// The right title button opens the peer's details through doRightClick.
		relativeLayout_right.setVisibility(View.VISIBLE);
		textView_right_title.setText(R.string.details);

		// The title shows the peer's name, taken from whichever side of the opening record is not
		// the current account.
		if (!chatMsgRecordIntent.getFromUserId().equals(App.getInstance().getAccount())) {
			textView_title.setText(chatMsgRecordIntent.getFromName());
		} else {
			textView_title.setText(chatMsgRecordIntent.getToName());
		}

		textView_location.setText(supplyNeed.getAreaName());
		// The image strip shows only when the topic has at least one image and the first is not
		// null; its text gives the total count. Without images, the content is held to one line.
		if (supplyNeed.getImgs() != null && supplyNeed.getImgs().length > 0 && supplyNeed.getImgs()[0] != null) {
			imgListRL.setVisibility(View.VISIBLE);
			textView_count_image.setText("共" + supplyNeed.getImgs().length + "张");
			App.imageLoader.displayImage(supplyNeed.getImgs()[0], imageView_cover, ImageUtils.getDisplayImageOptions(R.drawable.default_image, true, true, ImageScaleType.IN_SAMPLE_INT));
		} else {
			imgListRL.setVisibility(View.GONE);
			textView_content.setSingleLine(true);
		}
		textView_content.setText(supplyNeed.getMsg());
		if (supplyNeed.getType().equals("supply")) {
			App.imageLoader.displayImage("drawable://" + R.drawable.icon_type_gong, imageView_type_icon,
					ImageUtils.getDisplayImageOptions(R.drawable.icon_type_gong, true, true, ImageScaleType.IN_SAMPLE_INT));
		} else if (supplyNeed.getType().equals("demand")) {
			App.imageLoader.displayImage("drawable://" + R.drawable.icon_type_xu, imageView_type_icon,
					ImageUtils.getDisplayImageOptions(R.drawable.icon_type_xu, true, true, ImageScaleType.IN_SAMPLE_INT));
		}

		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard starts hidden so the history is visible on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		marketChatActivityAdapter = new MarketChatActivityAdapter();
		listView.setAdapter(marketChatActivityAdapter);
		// Starts scrolled to the newest row.
		listView.setSelection(chatMsgRecordList.size() - 1);
		// Image loading pauses while the list is dragged but not while it flings; the same
		// listener loads older pages.
		listView.setOnScrollListener(new ListScrollListener(App.imageLoader, true, false));
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list closes the keyboard and the more panel; returning false
				// lets the list still handle the touch and scroll.
				hideKeyboard();
				linearLayout_more.setVisibility(View.GONE);
				return false;
			}
		});

		et_sendmessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text swaps the more button for the send button, and empty text swaps
				// them back.
				if (!TextUtils.isEmpty(s)) {
					moreBtn.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
				} else {
					buttonSend.setVisibility(View.GONE);
					moreBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Created only here, which is why onDestroy unregisters it only when present: a screen
		// that finishes in onCreate never reaches initView.
		msgReceiver = new MessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refreshMarketChat");
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	public void doRightClick() {
		// When the opening record carries an org id, opens that organization's page with the
		// peer's name; otherwise, or with no opening record, opens the peer's user page by uid.
		if (chatMsgRecordIntent != null) {
			if (!TextUtils.isEmpty(chatMsgRecordIntent.getOrgId())) {
				Intent intent = new Intent();
				intent.setClass(this, OrgInfoActivity.class);
				intent.putExtra("orgId", chatMsgRecordIntent.getOrgId());
				if (!chatMsgRecordIntent.getFromUserId().equals(App.getInstance().getAccount())) {
					intent.putExtra("name", chatMsgRecordIntent.getFromName());
				} else {
					intent.putExtra("name", chatMsgRecordIntent.getToName());
				}
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("id", uid);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("id", uid);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the send button builds a record in this method, so the type is always text here;
		// pictures arrive through onActivityResult.
		String type = "text";
		switch (v.getId()) {
		case R.id.et_sendmessage:
			editClick(v);
			break;
		case R.id.moreBtn:
			more(v);
			break;
		case R.id.btn_take_picture:
			// Each picture button stays disabled until onResume, so a double tap cannot open two
			// pickers.
			btn_take_picture.setEnabled(false);
			selectPicFromCamera();
			break;
		case R.id.btn_picture:
			btn_picture.setEnabled(false);
			selectPicFromLocal();
			break;
		case R.id.linearLayout_main:
			// Tapping the topic header finishes any open detail screen and this chat, then starts
			// a fresh detail screen with CLEAR_TOP.
			if (MarketDetailActivity.instance != null) {
				MarketDetailActivity.instance.finish();
			}
			finish();
			Intent intent = new Intent(this, MarketDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.imageView_up_click:
			// The up and down arrows collapse and expand the topic header, each revealing the
			// other arrow.
			linearLayout_main.setVisibility(View.GONE);
			imageView_up_click.setVisibility(View.GONE);
			imageView_down_click.setVisibility(View.VISIBLE);
			break;
		case R.id.imageView_down_click:
			linearLayout_main.setVisibility(View.VISIBLE);
			imageView_up_click.setVisibility(View.VISIBLE);
			imageView_down_click.setVisibility(View.GONE);
			break;
		case R.id.buttonSend:
			String content = et_sendmessage.getText().toString();
			// Input that is empty after trimming is refused with a toast; otherwise the untrimmed
			// content is sent.
			if (content.trim().length() < 1) {
				App.getInstance().showToastAsyn(R.string.bnfskbxx);
				return;
			}
			sendMessageAndRefresh(setAndGetChatMsgRecord(type, content));
			break;
		}
	}

	private ChatMsgRecord setAndGetChatMsgRecord(String type, String content) {
		// Builds an outgoing record for the current topic. Time is epoch milliseconds as a string,
		// readed is "0" and send status is "1", which makes getView start the send. For pictures,
		// the local path is stored as both msg and localFile until the upload replaces msg with
		// the server URL.
		ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
		chatMsgRecord.setMsg(content);
		chatMsgRecord.setType(type);
		chatMsgRecord.setSdid(supplyNeed.getId());
		chatMsgRecord.setTime(System.currentTimeMillis() + "");
		chatMsgRecord.setFromHeadImg(App.getInstance().getUserInfo().getHeadImage());
		chatMsgRecord.setFromName(App.getInstance().getUserInfo().getName());
		chatMsgRecord.setFromUserId(App.getInstance().getUserInfo().getAccount());
		chatMsgRecord.setReaded("0");
		chatMsgRecord.setIsSendSuccess("1");
		chatMsgRecord.setOrgId(App.getUserinfo().getOrgId());
		chatMsgRecord.setMemberType(App.getUserinfo().getMemberType());
		if (type.equals("image")) {
			chatMsgRecord.setLocalFile(content);
		}

		// The recipient is copied from whichever side of the opening record is not the current
		// user, so replies reach the same peer however the chat was opened.
		if (chatMsgRecordIntent.getFromUserId().equals(App.getInstance().getUserInfo().getAccount())) {
			chatMsgRecord.setToHeadImg(chatMsgRecordIntent.getToHeadImg());
			chatMsgRecord.setToName(chatMsgRecordIntent.getToName());
			chatMsgRecord.setToUserId(chatMsgRecordIntent.getToUserId());
		} else {
			chatMsgRecord.setToHeadImg(chatMsgRecordIntent.getFromHeadImg());
			chatMsgRecord.setToName(chatMsgRecordIntent.getFromName());
			chatMsgRecord.setToUserId(chatMsgRecordIntent.getFromUserId());
		}
		return chatMsgRecord;
	}

	public void more(View view) {
		// Closes the keyboard and toggles the panel holding the camera and gallery buttons.
		hideKeyboard();
		if (linearLayout_more.getVisibility() == View.GONE) {
			linearLayout_more.setVisibility(View.VISIBLE);
		} else {
			linearLayout_more.setVisibility(View.GONE);
		}

	}

	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// A focused view is needed for its window token; with no focus, nothing is hidden.
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void editClick(View v) {
		// Tapping the input scrolls to the last row and closes the more panel so the newest
		// message stays in view.
		listView.setSelection(listView.getCount() - 1);
		if (linearLayout_more.getVisibility() == View.VISIBLE) {
			linearLayout_more.setVisibility(View.GONE);
		}

	}

	/**
	 * according to message to create the view
	 * 
	 * @param chatMsgRecord
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View createViewByMessage(ChatMsgRecord chatMsgRecord) {
		View view = null;
		// Picks the row layout for the record's direction and kind; a type of -1 matches no branch
		// and leaves the view null.
		int itemType = getItemViewType2(chatMsgRecord);
		if (itemType == receiveTxtType) {
			view = inflater.inflate(R.layout.row_received_message, null);
		} else if (itemType == sendTxtType) {
			view = inflater.inflate(R.layout.row_sent_message, null);
		} else if (itemType == sendImageType) {
			view = inflater.inflate(R.layout.row_sent_picture, null);
		} else if (itemType == receiveImageType) {
			view = inflater.inflate(R.layout.row_received_picture, null);
		}

		return view;
	}

	/**
	 * Adds paging on top of PauseOnScrollListener; both scroll methods call super so image pausing
	 * keeps working.
	 */
	private class ListScrollListener extends PauseOnScrollListener implements AbsListView.OnScrollListener {

		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 滑到顶部时加载更早的一页消息
				if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {

					// The load runs synchronously here, so isloading is only checked. Older rows
					// are copied from the snapshot and inserted at index 0, walking backwards so
					// they keep their order.
					pb_load_more.setVisibility(View.VISIBLE);
					page = page + 1;

					// Example with 45 records moving to page 2: 45 > 40, so indexes 24 down to 5
					// are inserted. On page 3, 45 is not above 60 but is above 40, so indexes 4
					// down to 0 are inserted and paging stops.
					if (chatMsgRecordListClone.size() > page * pageSize) {
						for (int i = chatMsgRecordListClone.size() - (page - 1) * pageSize - 1; i >= chatMsgRecordListClone.size() - page * pageSize; i--) {
							chatMsgRecordList.add(0, chatMsgRecordListClone.get(i));
						}
						haveMoreData = true;
					} else if (chatMsgRecordListClone.size() > (page - 1) * pageSize) {
						for (int i = chatMsgRecordListClone.size() - (page - 1) * pageSize - 1; i >= 0; i--) {
							chatMsgRecordList.add(0, chatMsgRecordListClone.get(i));
						}
						haveMoreData = false;
					}
					marketChatActivityAdapter.notifyDataSetChanged();

					isloading = false;
					pb_load_more.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

	}

	/**
	 * Binds chatMsgRecordList rows. Its constructor also sets the activity's inflater, which
	 * createViewByMessage uses, so the adapter must exist before any row is built.
	 */
	public class MarketChatActivityAdapter extends BaseAdapter {
		public MarketChatActivityAdapter() {
			inflater = LayoutInflater.from(MarketChatActivity.this);
		}

		@Override
		public int getItemViewType(int position) {
			LogUtils.loge("itemType", getItemViewType2(chatMsgRecordList.get(position)) + "");
			return getItemViewType2(chatMsgRecordList.get(position));
		}

		@Override
		public int getViewTypeCount() {
			// Must exceed the largest type value, 4, because the ListView treats view types as
			// indexes from 0 up to the count minus one.
			return 5;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ChatMsgRecord chatMsgRecord = chatMsgRecordList.get(position);

			final ViewHolder holder;
			// A new row gets its holder filled from its layout: image rows fill iv, tv_ack and a
			// hidden percentage text, while text rows leave iv and tv_ack null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = createViewByMessage(chatMsgRecord);
				if (chatMsgRecord.getType().equals("text")) {
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (AutoLinkTextView) convertView.findViewById(R.id.tv_chatcontent);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.textView_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				} else if (chatMsgRecord.getType().equals("image")) {
					holder.iv = ((ImageView) convertView.findViewById(R.id.iv_sendPicture));
					holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
					holder.tv = (AutoLinkTextView) convertView.findViewById(R.id.percentage);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.tv.setVisibility(View.GONE);
					holder.textView_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first row always shows its time; later rows show it only when
			// DateUtils.isCloseEnough says the gap from the previous row is large. Times are epoch
			// milliseconds kept as strings.
			if (position == 0) {
				holder.textView_timestamp.setText(DateUtils.getTimestampString(new Date(Long.parseLong(chatMsgRecord.getTime()))));
				holder.textView_timestamp.setVisibility(View.VISIBLE);
			} else {
				// 两条消息时间离得如果稍长，显示时间
				ChatMsgRecord lastChatMsgRecord = chatMsgRecordList.get(position - 1);
				if (DateUtils.isCloseEnough(Long.parseLong(chatMsgRecord.getTime()), Long.parseLong(lastChatMsgRecord.getTime()))) {
					holder.textView_timestamp.setVisibility(View.GONE);
				} else {
					holder.textView_timestamp.setText(DateUtils.getTimestampString(new Date(Long.parseLong(chatMsgRecord.getTime()))));
					holder.textView_timestamp.setVisibility(View.VISIBLE);
				}
			}

			// Own messages show the current profile image rather than the one stored on the
			// record.
			if (chatMsgRecord.getFromUserId().equals(App.getInstance().getAccount())) {
				App.imageLoader.displayImage(App.getUserinfo().getHeadImage(), holder.head_iv,
						ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, true, true, ImageScaleType.IN_SAMPLE_INT));
			} else {
				App.imageLoader.displayImage(chatMsgRecord.getFromHeadImg(), holder.head_iv,
						ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, true, true, ImageScaleType.IN_SAMPLE_INT));
			}

			if (chatMsgRecord.getType().equals("text")) {
				handleMsgTypeText(position, convertView, chatMsgRecord, holder);
			} else if (chatMsgRecord.getType().equals("image")) {
				handleMsgTypeImage(position, convertView, chatMsgRecord, holder);
				final String bigImagePath;
				if (!TextUtils.isEmpty(chatMsgRecord.getLocalFile())) {
					File file = new File(chatMsgRecord.getLocalFile());
					if (file != null && file.exists()) {
						bigImagePath = "file://" + chatMsgRecord.getLocalFile();
					} else {
						bigImagePath = chatMsgRecord.getMsg();
					}
				} else {
					bigImagePath = chatMsgRecord.getMsg();
				}

				holder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MarketChatActivity.this, ShowBigImage.class);
						intent.putExtra("path", bigImagePath);
						startActivity(intent);
					}
				});
			}

			// Send status drives the row. "0" hides progress and the status icon; "1" shows
			// progress and starts the send once per id; "2" shows the status icon that offers a
			// resend. Rows without a progress bar skip all three.
			if (holder.pb != null && chatMsgRecord.getIsSendSuccess().equals("0")) {
				holder.pb.setVisibility(View.GONE);
				if (holder.tv_ack != null) {
					holder.tv_ack.setVisibility(View.GONE);
				}

				if (holder.staus_iv != null) {
					holder.staus_iv.setVisibility(View.GONE);
				}
			} else if (holder.pb != null && chatMsgRecord.getIsSendSuccess().equals("1")) {
				holder.pb.setVisibility(View.VISIBLE);
				if (holder.staus_iv != null) {
					holder.staus_iv.setVisibility(View.GONE);
				}

				if (chatMsgRecord.getType().equals("text")) {
					if (mapSended.get(chatMsgRecord.getId()) == null) {
						sendCmd(chatMsgRecord);
					}
					// The id is recorded whether or not this call sent, so later rebinds of the
					// same record send nothing.
					mapSended.put(chatMsgRecord.getId(), chatMsgRecord.getId());
				} else if (chatMsgRecord.getType().equals("image")) {
					if (mapSended.get(chatMsgRecord.getId()) == null) {
						// Pictures are uploaded first; the task sends the CMD message itself once
						// it has the server URL.
						UploadImageTask asyncTask = new UploadImageTask(Constant.SystemContext.sUrl_upload_image, holder, chatMsgRecord);
						asyncTask.execute("");
					}
					mapSended.put(chatMsgRecord.getId(), chatMsgRecord.getId());
				}
			} else if (holder.pb != null && chatMsgRecord.getIsSendSuccess().equals("2")) {
				holder.pb.setVisibility(View.GONE);
				if (holder.staus_iv != null) {
					holder.staus_iv.setVisibility(View.VISIBLE);
					holder.staus_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The bound position travels to the dialog and comes back in its
							// result, where onActivityResult resets that record to status "1" so
							// the next bind sends it again.
							startActivityForResult(new Intent(MarketChatActivity.this, AlertDialog_HX.class).putExtra("titleIsCancel", true)
									.putExtra("msg", MarketChatActivity.this.getResources().getString(R.string.qrcxfs)).putExtra("position", position)
									.putExtra("cancel", true), requestCodeToSendAgain);
						}
					});
				}
			}
			return convertView;

		}

		private void handleMsgTypeText(int position, View convertView, ChatMsgRecord chatMsgRecord, ViewHolder holder) {
			// Converts smiley codes in the text to image spans before setting it, then calls
			// setSpans on the view.
			Spannable span = SmileUtils.getSmiledText(MarketChatActivity.this, chatMsgRecord.getMsg());
			holder.tv.setText(span, TextView.BufferType.SPANNABLE);
			holder.tv.setSpans();
		}

		@Override
		public int getCount() {
			return chatMsgRecordList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getView reads chatMsgRecordList by position directly instead of going through
			// getItem or item ids.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	public int getItemViewType2(ChatMsgRecord chatMsgRecord) {
		// Maps type and sender to a row type: peer text 1, own text 2, peer image 3, own image 4;
		// any other type gives -1. The sender is compared with the current account.
		return (chatMsgRecord.getType().equals("text") && !chatMsgRecord.getFromUserId().equals(App.getUserinfo().getAccount())) ? receiveTxtType
				: (chatMsgRecord.getType().equals("text") && chatMsgRecord.getFromUserId().equals(App.getUserinfo().getAccount())) ? sendTxtType
						: (chatMsgRecord.getType().equals("image") && !chatMsgRecord.getFromUserId().equals(App.getUserinfo().getAccount())) ? receiveImageType
								: (chatMsgRecord.getType().equals("image") && chatMsgRecord.getFromUserId().equals(App.getUserinfo().getAccount())) ? sendImageType
										: -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if initView ran.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}

	/**
	 * Tells the server, through method addSupplyDemandResponse, that the non-owner side has
	 * replied on this topic. uid is that side's account; token and account come from the app.
	 * Success needs no action.
	 */
	private void TaskAddReply(String uid) {
		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams("addSupplyDemandResponse", app.getToken(), app.getAccount(), supplyNeed.getId(), uid, "supplyDemand"),
						CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

							@Override
							public void onSuccess(CommonResponse resultObject) {
							};

							// Failures show the server's message. When it equals the
							// R.string.gxybsc text, the topic is removed from local storage and
							// the cache, and the user is sent back to SupNeedMarketActivity.
							public void onFail(int statusCode, final String errorMsg) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										App.showToast(errorMsg);
										if (getString(R.string.gxybsc).equals(errorMsg)) {
											if (MarketManager.getSupplyListMap().get(supplyNeed.getId()) != null) {
												MarketSupplyNeedDao.getInstance(MarketChatActivity.this).delete("topic_id", supplyNeed.getId());
												MarketManager.getSupplyListMap().remove(supplyNeed.getId());
												MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
											}
											Intent intent = new Intent(MarketChatActivity.this, SupNeedMarketActivity.class);// 回到供需首页
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);

										}
									}
								});

							};

						}, null);
	}

	public void selectPicFromLocal() {
		Intent intent;
		// Both branches build the same ACTION_PICK intent over external images; the result returns
		// under request code 19.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, 19);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 19 is the gallery, 18 the camera and requestCodeToSendAgain the resend
		// dialog; results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 19) {
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}

			} else if (requestCode == 18) {
				// The camera writes to cameraFile itself, so success is judged by the file
				// existing rather than by returned data.
				if (cameraFile != null && cameraFile.exists()) {
					sendMessageAndRefresh(setAndGetChatMsgRecord("image", cameraFile.getAbsolutePath()));
				}

			} else if (requestCode == requestCodeToSendAgain) {
				// The record's id is removed from mapSended and its status reset, so the rebind in
				// getView sends it again.
				int position = data.getIntExtra("position", -1);
				mapSended.remove(chatMsgRecordList.get(position).getId());
				chatMsgRecordList.get(position).setIsSendSuccess("1");
				marketChatActivityAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 根据图库图片uri发送图片
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {
		// Resolves a gallery URI to a file path through the DATA column, closing the cursor in
		// finally. An empty cursor, a missing column, a null or "null" path, or a file that does
		// not exist each ends with a centered toast instead of a message.
		String picturePath = null;
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				}
			} finally {
				cursor.close();
			}
			cursor = null;
		}

		if (picturePath == null || picturePath.equals("null")) {
			Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		File file = new File(picturePath);
		if (file != null && file.exists()) {
			sendMessageAndRefresh(setAndGetChatMsgRecord("image", picturePath));

		} else {
			Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	/**
	 * 处理图片消息
	 * 
	 * @param position
	 * @param convertView
	 * @param chatMsgRecord
	 * @param holder
	 */

	private void handleMsgTypeImage(int position, View convertView, ChatMsgRecord chatMsgRecord, ViewHolder holder) {
		// Shows the local file while it exists, which covers own pictures before and after upload;
		// otherwise loads msg, the server URL.
		if (!TextUtils.isEmpty(chatMsgRecord.getLocalFile())) {
			File file = new File(chatMsgRecord.getLocalFile());
			if (file != null && file.exists()) {
				App.imageLoader.displayImage("file:///" + chatMsgRecord.getLocalFile(), holder.iv,
						ImageUtils.getDisplayImageOptions(R.drawable.default_image, true, true, ImageScaleType.IN_SAMPLE_INT));
			} else {
				App.imageLoader.displayImage(chatMsgRecord.getMsg(), holder.iv, ImageUtils.getDisplayImageOptions(R.drawable.default_image, true, true, ImageScaleType.IN_SAMPLE_INT));
			}
		} else {
			App.imageLoader.displayImage(chatMsgRecord.getMsg(), holder.iv, ImageUtils.getDisplayImageOptions(R.drawable.default_image, true, true, ImageScaleType.IN_SAMPLE_INT));
		}
	}

	/**
	 * 照相获取图片
	 */
	public void selectPicFromCamera() {
		// The file name joins the account with the current milliseconds, so each shot gets its own
		// file; parent folders are made because the camera app writes there directly.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), App.getUserinfo().getAccount() + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 18);
	}

	// 上传图片到服务器
	private class UploadImageTask extends AsyncTask<String, Integer, String> {
		/**
		 * Upload endpoint, the holder of the row that started the upload, and the record being
		 * sent.
		 */
		private String serverUrl;
		private ViewHolder holder;
		private ChatMsgRecord chatMsgRecord;

		public UploadImageTask(String serverUrl, ViewHolder holder, ChatMsgRecord chatMsgRecord) {
			super();
			this.serverUrl = serverUrl;
			this.holder = holder;
			this.chatMsgRecord = chatMsgRecord;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			List<String> listString = new ArrayList<String>();
			// Uploads the local file when one is set, otherwise whatever msg holds; the response
			// text becomes the result.
			listString.add(TextUtils.isEmpty(chatMsgRecord.getLocalFile()) ? chatMsgRecord.getMsg() : chatMsgRecord.getLocalFile());
			String string = UploadUtil.sendImages(listString, serverUrl);
			return string;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			holder.tv_ack.setVisibility(View.VISIBLE);
			holder.tv_ack.setText(values[0] + "%");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				// The response may be one object or an array; wrapping a bare object in brackets
				// lets parseArray read both, and the first entry's URL becomes the message.
				if (!result.startsWith("[")) {
					result = "[" + result + "]";
				}

				List<UpImageUrlObj> list_url = JSON.parseArray(result, UpImageUrlObj.class);
				String jsonStringImgList = JSON.toJSONString(list_url, SerializerFeature.WriteDateUseDateFormat);
				holder.tv_ack.setVisibility(View.GONE);
				chatMsgRecord.setMsg(list_url.get(0).getUrl());
				// The URL is saved before sendCmd, so the stored row and the CMD message both
				// carry the server address; sendCmd then sets the final status.
				MarketChatDao.getInstance(MarketChatActivity.this).update(chatMsgRecord, "_id", chatMsgRecord.getId());

				sendCmd(chatMsgRecord);
			} else {
				// An empty response counts as a failed upload: status "2" is stored and the row
				// rebinds with the resend icon.
				chatMsgRecord.setIsSendSuccess("2");
				MarketChatDao.getInstance(MarketChatActivity.this).update(chatMsgRecord, "_id", chatMsgRecord.getId());
				marketChatActivityAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Receives records broadcast under the action "refreshMarketChat".
	 */
	private class MessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				ServerLogActivity.saveSpecialString2File("MarketChatActivity MessageBroadcastReceiver intent null", "");
			}
			// Nothing is appended unless setup has created the adapter, the list and the opening
			// record.
			if (marketChatActivityAdapter == null || chatMsgRecordList == null || chatMsgRecordIntent == null) {
				return;
			}

			if (intent.getSerializableExtra("chatMsgRecord") != null) {
				ChatMsgRecord chatMsgRecord = (ChatMsgRecord) intent.getSerializableExtra("chatMsgRecord");

				if (chatMsgRecordIntent.getSdid() == null || chatMsgRecord.getSdid() == null) {
					ServerLogActivity.saveSpecialString2File("MarketChatActivity MessageBroadcastReceiver chatMsgRecordIntent.getSdid() ||  chatMsgRecord.getSdid() null 主题内容是"+JSON.toJSONString(chatMsgRecordIntent)+"----"+JSON.toJSONString(chatMsgRecord), "");
				}
				
				// Only records for this topic sent by this peer join the shown list; every
				// broadcast still sets the refresh flags below so the other screens reload.
				if (supplyNeed.getId().equals(chatMsgRecord.getSdid()) && uid.equals(chatMsgRecord.getFromUserId())) {
					chatMsgRecordList.add(chatMsgRecord);
					marketChatActivityAdapter.notifyDataSetChanged();
				}
			}
			MarketManager.isNeedRefresh_MarketDetailActivity = true;
			MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
		}

	}

	/**
	 * Caches a row's child views; getView fills only the fields its layout needs, and the rest
	 * stay null.
	 */
	public static class ViewHolder {
		ImageView iv;
		AutoLinkTextView tv;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView head_iv;
		TextView tv_userId;
		ImageView playBtn;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		ImageView iv_read_status;
		TextView tv_ack;

		TextView textView_timestamp;
		RelativeLayout relativeLayout_card;
		ImageView imageView_card_avatar;
		TextView textView_name;
		TextView textView_sign;
	}

}
