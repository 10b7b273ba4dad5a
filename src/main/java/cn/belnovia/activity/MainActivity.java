/*
 * Hosts the four bottom tabs of the app's main screen and routes incoming chat and push events to
 * badges, local storage and whichever screen is on top. onCreate builds the tab fragments, starts
 * push and GPS upload, and logs into the chat server, retrying on failure. A successful login or
 * an existing session runs prepareForIM, which registers NewMessageBroadcastReceiver and
 * MyGroupChangeListener. Ordinary chat messages raise the home badge and refresh the conversation
 * list. Command messages are dispatched by their "action" attribute to the supply/demand handlers,
 * which update MarketManager's shared map, the DAOs and preferences before broadcasting refresh
 * intents.
 */
package cn.belnovia.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.contact.GroupDetailsActivity;
import cn.belnovia.activity.contact.GroupPickContactsActivity;
import cn.belnovia.activity.contact.GroupsActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.activity.market.MarketChatActivity;
import cn.belnovia.activity.market.MarketDetailActivity;
import cn.belnovia.activity.market.MarketMyActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.adapter.listener.VoicePlayClickListener;
import cn.belnovia.db.InviteMessgeDao;
import cn.belnovia.db.MarketChatDao;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.fragment.ChatHistoryFragment;
import cn.belnovia.fragment.ContactlistFragment;
import cn.belnovia.fragment.ServiceFragment;
import cn.belnovia.fragment.SettingFragment;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.InviteMessage;
import cn.belnovia.model.contact.OrderCompany;
import cn.belnovia.model.index.AtMsg;
import cn.belnovia.model.index.AtMsgMap;
import cn.belnovia.model.market.ChatMsgRecord;
import cn.belnovia.model.market.CommendResp;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.push.JPush;
import cn.belnovia.service.SaveOrderCompanyService;
import cn.belnovia.service.UpLoadGPS;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.utils.DateUtils;
import cn.belnovia.utils.LogUtils;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.version.CheckVersion;
import cn.belnovia.view.ViewBottomItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Support fragment manager obtained in init; every tab switch in switchFragment commits its
	 * hide/show/add transactions through it.
	 */
	private FragmentManager manager;
	/**
	 * Bottom tab items; updateUI keeps exactly one of them checked, and several handlers read
	 * isChecked() to decide whether the visible fragment should refresh.
	 */
	public ViewBottomItem ivIndex, ivContact, ivService, ivSetting;

	private ChatHistoryFragment chatHistoryFragment;
	private ContactlistFragment contactFragment;
	private SettingFragment settingFragment;
	private ServiceFragment serviceFragment;

	/**
	 * Key into fragmentsMap of the fragment now shown; null until the first switchFragment call,
	 * which is how that method tells a first add apart from later ones.
	 */
	public String cur_tag;// 当前frg的tag
	/**
	 * Maps the tab keys "index", "contact", "service" and "setting" to their fragments; filled
	 * once by initFragments.
	 */
	private Map<String, Fragment> fragmentsMap = new HashMap<String, Fragment>();

	private IntentFilter filter;  //接收jpush广播意图的过滤器
	/**
	 * Retry budget for chat-server login; onError retries while the value before decrement is at
	 * least 0, so starting from 3 the login is retried at values 3, 2, 1 and 0, four times in all,
	 * before the failure toast.
	 */
	public int loginTimes = 3;//环信的重复次数

	public static final String notReaded = "false";
	public static final String readed = "true";
	/**
	 * Overwritten with the newest instance in each onCreate.
	 */
	public static MainActivity instance = null;
	public static final String TAG = "MainActivity";
//接收jpush广播的接收者
	private UIBroadcastReceiver uiReceiver;
	//接收环信的广播的接收者
	private NewMessageBroadcastReceiver msgReceiver;
	
	
	/**
	 * Order matters: findViews must bind the tab items before init uses them, and the badge
	 * refresh and receiver setup rely on those same views.
	 */
	@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.ac_main);
				instance = this;

				findViews();
				
				init();  //初始化控件信息
				JPush.startPush(getApplicationContext(), app.getAccount()); // 启动JPush服务      
				judgeLoginIm();// 判断环信是否登录
				updateApp();  //检查程序是否需要更新
				addFilterForPush();  //接受jpush的广播
				UpLoadGPS.startAction(getApplicationContext());// 上传GPS定位信息
				refreshUnreadMsgBottomBar();  //刷新底部未读消息的提示
				MarketManager.getInstance().updateSupplyNeedList(); //供求信息中的刷新消息数据列表
			}

			/**
			 * Builds ten SupplyNeed records with fixed field values and saves each through
			 * MarketSupplyNeedDao. It then saves chat records: fifty alternating between two fixed
			 * user ids for the first topic, and one record for each of the other nine topics.
			 */
			private void insertData(){
				List<SupplyNeed> supplyNeeds = new ArrayList<SupplyNeed>();
				for (int c = 0; c < 10; c++) {
					SupplyNeed supplyNeed = new SupplyNeed();
					supplyNeed.setAreaName("江西省 新余市");
				    supplyNeed.setId(""+c);
				    supplyNeed.setUserId(App.getInstance().getAccount());
				    supplyNeed.setTime("2014-12-11 12:11:50");
	                supplyNeed.setName("擦擦"+c);			
				    supplyNeed.setHeadImg("http://img.example/image/20141114/5465a75c712e259bdb6e82b6.jpg");
				    // Even indexes get type "demand" and odd ones "need", so the ten records split
				    // five and five.
				    if (c%2==0) {
					supplyNeed.setType("demand");
				    }else {
				    	supplyNeed.setType("need");
					}
				    
				    supplyNeed.setPhone("13000000000");
				    supplyNeed.setPhoneStatus(0);
				    supplyNeed.setMsg("我有很多自行车可以转让");
				    String [] imglist = {"http://img.example/image/20141114/5465a75c712e259bdb6e82b6.jpg",
		    				"http://img.example/image/20141114/5465a75c712e259bdb6e82b6.jpg",
		    				"http://img.example/image/20141114/5465a75c712e259bdb6e82b6.jpg",
		    				"http://img.example/image/20141114/5465a75c712e259bdb6e82b6.jpg"
		    				};
				    supplyNeed.setImgs(imglist);
				    supplyNeed.setMemberType("1");
				    supplyNeed.setRepCount(3);
				    supplyNeed.setSysRecommendCount(4);//求应推荐
				    List<ChatMsgRecord> chatMsgRecordlist = new ArrayList<ChatMsgRecord>();
				    supplyNeeds.add(supplyNeed);
					MarketSupplyNeedDao.getInstance(MainActivity.this).save(supplyNeed);
				}
				
				
				// The outer loop runs once per saved topic; only i == 0 takes the 50-message
				// branch, and every other index gets a single record tied to supplyNeeds.get(i).
				List<ChatMsgRecord> chatMsgRecords = new ArrayList<ChatMsgRecord>();
				for (int i = 0; i < 10; i++) {
					if (i==0) {
						for (int c = 0; c < 50; c++) {
							ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
						    chatMsgRecord.setSdid(supplyNeeds.get(0).getId());
						    chatMsgRecord.setTime(System.currentTimeMillis()+"");
						    if (c%2==0) {
							   chatMsgRecord.setFromUserId("53ec5d23a3104a0b5aa6bb76");
						       chatMsgRecord.setFromHeadImg("http://img.example/image/20140819/53f2b50b712ef644d49224ab.jpg");
						       chatMsgRecord.setToUserId("53ec5c9ba310221b619d07e4");
							 }else {
								 chatMsgRecord.setFromUserId("53ec5c9ba310221b619d07e4");
							 chatMsgRecord.setToHeadImg("http://img.example/image/20140819/53f2b4eb712ef644d49224a6.jpg");
							 chatMsgRecord.setToUserId("53ec5d23a3104a0b5aa6bb76");
							}
						    chatMsgRecord.setType("text");
						    chatMsgRecord.setFromName("tester66");
						    chatMsgRecord.setFromHeadImg("http://img.example/image/20140819/53f2b50b712ef644d49224ab.jpg");
						    chatMsgRecord.setToHeadImg("http://img.example/image/20140819/53f2b4eb712ef644d49224a6.jpg");
						    chatMsgRecord.setToName("demo77");
						    chatMsgRecord.setReaded("1");
						    chatMsgRecord.setIsSendSuccess("0");
						    chatMsgRecord.setMsg("我有"+c+"自行车可以转让33");
			                chatMsgRecords.add(chatMsgRecord);
						    MarketChatDao.getInstance(MainActivity.this).save(chatMsgRecord);
						}
					}else {
						ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
					    chatMsgRecord.setSdid(supplyNeeds.get(i).getId());
					    chatMsgRecord.setTime(System.currentTimeMillis()+"");
					    chatMsgRecord.setFromUserId("53ec5d23a3104a0b5aa6bb76");
					    chatMsgRecord.setToUserId("53ec5c9ba310221b619d07e4");
					    chatMsgRecord.setType("text");
					    chatMsgRecord.setFromHeadImg("http://img.example/image/20140819/53f2b50b712ef644d49224ab.jpg");
					    chatMsgRecord.setToHeadImg("http://img.example/image/20140819/53f2b4eb712ef644d49224a6.jpg");
					    chatMsgRecord.setFromName("tester"+i);
					    chatMsgRecord.setToName("demo"+i);
					    chatMsgRecord.setReaded("1");
					    chatMsgRecord.setIsSendSuccess("0");
					    chatMsgRecord.setMsg("我有"+i+"自行车可以转让33");
		                chatMsgRecords.add(chatMsgRecord);
					    MarketChatDao.getInstance(MainActivity.this).save(chatMsgRecord);
					}
					
				}
				
				
			}
			
			/**
			 * 延迟一秒后检查是否有新版本发布
			 */
			private void updateApp(){
				// The Handler is created on the main thread, so the delayed Runnable runs there
				// after 1000 ms.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The worker thread only posts straight back to the UI thread, so
						// CheckVersion is built and checkingUmeng runs on the main thread, roughly
						// one second after onCreate.
						new Thread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CheckVersion checkVersion = new CheckVersion(MainActivity.this);
										checkVersion.checkingUmeng();
									}
								});
							}
						}).start();
					}
				}, 1000);
			}

			/**
			 * Only logs; the incoming intent is not stored or acted on, so tab state and fragments
			 * carry over unchanged.
			 */
			@Override
			protected void onNewIntent(Intent intent) {
				super.onNewIntent(intent);
				LogUtils.logi("MainActivity_onNewIntent", "onNewIntent");
			}
			
			/**
			 * 判断是否登录环信, 否则登录
			 */
			private void judgeLoginIm() {
				// Without an existing chat session, login runs on a background thread.
				// loginIMServer itself moves UI work back with runOnUiThread.
				if (!App.isLoginedHuanXin()) {// 没有登录环信
					LogUtils.logi("judgeLoginIm", "登录");
					new Thread() {
						@Override
						public void run() {
							// Without user info there are no credentials to log in with, so the
							// case is written to the server log file and the user is logged out
							// instead.
							if (App.getUserinfo() != null) {
								loginIMServer(App.getUserinfo().getAccount(), App.getUserinfo().getHxPwd());
							} else {
								ServerLogActivity.saveSpecialString2File("judgeLoginIm()环信上一个帐号退出未成功，新的帐号又登录失败", "");// 记录log
								logout();
							}
						}

					}.start();
				} else {
					// With an existing session, login is skipped, but the conversation list is
					// still reloaded and the receivers and listeners are registered through
					// prepareForIM.
					LogUtils.logi("judgeLoginIm", "免登录");
					App.getInstance().updateEMConversationList();// 更新会话列表
					prepareForIM();// 初始化环信
				}
				
			}
	
	/**
	 * Returns true when the chat manager's conversation for this uid holds at least one unread
	 * message; the conversation is looked up by uid, so a group id works as well as a user id.
	 */
	public static boolean IsNoReadMsgUser(String uid) {
		EMConversation ems = EMChatManager.getInstance().getConversation(uid);
		return ems.getUnreadMsgCount() > 0;
	}
	
	/**
	 * Binds the four tab items and hides the inherited left title-bar area, which this screen does
	 * not use.
	 */
	@Override
	public void findViews() {
		ivIndex = (ViewBottomItem) findViewById(R.id.iv_index);
		ivContact = (ViewBottomItem) findViewById(R.id.iv_contact);
		ivService = (ViewBottomItem) findViewById(R.id.iv_service);
		ivSetting = (ViewBottomItem) findViewById(R.id.iv_setting);
		relativeLayout_left.setVisibility(View.GONE);
	}

	/**
	 * Resets cur_tag so the first switchFragment call adds its fragment instead of showing it.
	 */
	@Override
	public void init() {
		cur_tag = null;
		manager = getSupportFragmentManager();
		
		// Cleared here; the chat-history refresh paths below check this flag before calling
		// chatHistoryFragment.refresh().
		Constant.Main.isDoChatHistoryFragment = false;
		initFragments();
		ivIndex.setRes(R.drawable.icon_visited_qy, R.drawable.icon_hover_qy, getString(R.string.title_main));
		ivContact.setRes(R.drawable.icon_visited_contact, R.drawable.icon_hover_contact, getString(R.string.title_contact));
		ivService.setRes(R.drawable.icon_visited_service, R.drawable.icon_hover_service, getString(R.string.title_service));
		ivSetting.setRes(R.drawable.icon_visited_set, R.drawable.icon_hover_set, getString(R.string.title_setting));
		// Must follow initFragments, which installs this activity as the click listener; the
		// simulated click runs onClick and opens the "index" tab at startup.
		ivIndex.performClick();
	}

	/**
	 * Creates one instance per tab up front. Fragments are later hidden and shown rather than
	 * replaced, so each keeps its state across tab switches.
	 */
	private void initFragments() {
		chatHistoryFragment = new ChatHistoryFragment();
		contactFragment = new ContactlistFragment();
		serviceFragment = new ServiceFragment();
		settingFragment = new SettingFragment();
		
		fragmentsMap.put("index", chatHistoryFragment);
		fragmentsMap.put("contact", contactFragment);
		fragmentsMap.put("service", serviceFragment);
		fragmentsMap.put("setting", settingFragment);
		
		ivIndex.setOnClickListener(this);
		ivContact.setOnClickListener(this);
		ivService.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
	}

	/**
	 * Unchecks all four tabs, then sets the title text and right-hand title button for the chosen
	 * index (0 to 3) and checks only its tab; any other index leaves every tab unchecked.
	 */
	private void updateUI(int index) {
		ivIndex.setChecked(false);
		ivContact.setChecked(false);
		ivService.setChecked(false);
		ivSetting.setChecked(false);
		// Width and height are set on this shared layout-params object in cases 0 and 1 only;
		// cases 2 and 3 hide the view instead.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView_right_title.getLayoutParams();
		// In cases 0 and 1 the visible fragment itself becomes the right button's click listener,
		// so the same button adds a conversation or adds a contact depending on the tab.
		switch (index) {
		case 0:
			textView_right_title.setVisibility(View.VISIBLE);
			textView_title.setText(getString(R.string.title_main));
			layoutParams.width = (int) getResources().getDimension(R.dimen.ddiy30);
			layoutParams.height = (int) getResources().getDimension(R.dimen.ddiy30);
			textView_right_title.setBackgroundResource(R.drawable.add);
			textView_right_title.setOnClickListener(chatHistoryFragment);
			ivIndex.setChecked(true);
			break;
		case 1:
			textView_right_title.setVisibility(View.VISIBLE);
			textView_title.setText(getString(R.string.title_contact));
			layoutParams.width = (int) getResources().getDimension(R.dimen.ddiy30);
			layoutParams.height = (int) getResources().getDimension(R.dimen.ddiy30);
			textView_right_title.setBackgroundResource(R.drawable.addcontacts);
			textView_right_title.setOnClickListener(contactFragment);
			ivContact.setChecked(true);
			break;
		case 2:
			textView_right_title.setVisibility(View.GONE);
			textView_title.setText(getString(R.string.title_service));
			ivService.setChecked(true);
			break;
		case 3:
			textView_right_title.setVisibility(View.GONE);
			textView_title.setText(getString(R.string.title_setting));
			ivSetting.setChecked(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the current fragment, then shows the target if it is already added, or else adds it
	 * into R.id.ll_content. Example: index → contact → index adds "index", hides it and adds
	 * "contact", then hides "contact" and shows the already-added "index".
	 */
	private void switchFragment(String showTag) {
		Fragment curFragment = fragmentsMap.get(cur_tag);
		Fragment showFragment = fragmentsMap.get(showTag);
		// isVisible() guards against hiding a fragment that is already hidden or not attached yet.
		if (curFragment != null && curFragment.isVisible()) { // 隐藏当前的fragment
			manager.beginTransaction().hide(curFragment).commit();
		}
		if (showFragment != null) {
			if (showFragment.isAdded()) { // 显示要显示的fragment
				manager.beginTransaction().show(showFragment).commit();
			} else {
				// The first call after init always adds, since there is no current tag to compare
				// against.
				if (cur_tag == null) { // 首次添加fragment
					manager.beginTransaction().add(R.id.ll_content, showFragment).commit();
				} else {
					// An add is skipped when the requested tag is already current and its fragment
					// is not yet added, so the same fragment is never queued for adding twice.
					if (!cur_tag.equals(showTag)) { // 与添加到界面的tag不一样时才添加fragment
						manager.beginTransaction().add(R.id.ll_content, showFragment).commit();
					}
				}

			}
			// Updated only when the tag maps to a fragment; an unknown tag leaves cur_tag and the
			// display as they were.
			cur_tag = showTag; // 标记当前显示的tag
		}
	}

	/**
	 * updateUI runs before switchFragment, so title and check state change first; the service and
	 * setting tabs also clear their own badge text when opened.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_index:
			updateUI(0);
			switchFragment("index");
			break;
		case R.id.iv_contact:
			updateUI(1);
			switchFragment("contact");
			break;
		case R.id.iv_service:
			updateUI(2);
			switchFragment("service");
			ViewBottomItem.setBottomTextNumber(ivService.getTvNum(), "", false);
			break;
		case R.id.iv_setting:
			updateUI(3);
			switchFragment("setting");
			ViewBottomItem.setBottomTextNumber(ivSetting.getTvNum(), "", false);
			break;
		}
	}
	/**
	 * Builds a command-type message with action "action1", one attribute and a fixed receipt id,
	 * and sends it through the chat manager; all three callback methods are empty, so the outcome
	 * is not observed.
	 */
	private void ceshiTouchuang(){
		// 生成透传消息并发送
		String action = "action1";
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
	    cmdMsg.setChatType(EMMessage.ChatType.Chat);
	    CmdMessageBody cmdBody = new CmdMessageBody(action);
	    String toUsername = "53ec5c9ba310221b619d07e4";// 发送给某个人
	    // setReceipt sets the receiving user for a one-to-one chat message.
	    cmdMsg.setReceipt(toUsername);
	    cmdMsg.setAttribute("a", "a");
	    cmdMsg.addBody(cmdBody);
	    EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
	    	 
	                @Override
	                public void onSuccess() {
	                }
	 
	                @Override
	                public void onProgress(int progress, String status) {
	                }
	 
	                @Override
	                public void onError(int code, String message) {
	                }
	            });
	    
	}
	/**
	 * Both lifecycle overrides only call super; no receiver is registered or unregistered here, so
	 * broadcasts are handled even while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Registers UIBroadcastReceiver once from onCreate for the push and in-app action strings it
	 * dispatches on; onDestroy unregisters it.
	 */
	private void addFilterForPush() {
		uiReceiver = new UIBroadcastReceiver();
		filter = new IntentFilter();
		filter.addAction("action_message_recieve");
		filter.addAction("action_groupmsg_recieve");
		filter.addAction("messageReply");
		filter.addAction("friendCircle");
		filter.addAction("newContact");
		filter.addAction("friendRequestSucc");
		filter.addAction("newContact");
		filter.addAction("friendRequest");
		filter.addAction("friendComment");
		filter.addAction("messageToMe");
		filter.addAction("systemMessage");
		filter.addAction("subscribeToNo");
		filter.addAction("saveGroup");
		filter.addAction("refreshSubscribeToNo");
		filter.addAction("friendType");
		filter.addAction("readGroupSuccess");
		filter.addAction("marketHaveUpdate");
		// Registered with the activity context, so the receiver lives exactly as long as this
		// activity instance.
		registerReceiver(uiReceiver, filter);
	}

	/**
	 * Intercepts only the back key; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // -----按下返回按钮事件
			// Moves the whole task to the background instead of finishing, so the activity, its
			// fragments and both receivers stay alive.
			this.moveTaskToBack(true);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		LogUtils.logi("judgeAdapterUpdate", "mainActivityOndestroy");
		super.onDestroy();
		// 注销广播
		if (uiReceiver != null) {
			// msgReceiver exists only after prepareForIM has run, so each receiver is unregistered
			// only if it was actually created.
			unregisterReceiver(uiReceiver);
		}
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}
	
	/**
	 * 显示未读的提示
	 * 
	 * @param flag：unread_xlxr 或 unread_pyq
	 */
	public void pushToContact(String publicId, String flag, boolean needRefreshContact) {
		// Adds one to the contact tab badge, then one to the unread count of the pseudo-user found
		// under publicId ("XLXR" or "PYQ" from UIBroadcastReceiver); that user must already exist
		// in ContactListManager. The new count is stored under the account plus flag, e.g. account
		// "u1" with flag "unread_xlxr" gives the key "u1unread_xlxr".
		ivContact.setNewNum(ivContact.getUnreadCount() + 1); // 底部“联系人”发生变化
		UserInfo user = ContactListManager.getInstance().getUserById(publicId);// 要更新保存到UserInfo的对象

		int unreadCount = user.getUnreadMsgCount();
		unreadCount++;
		user.setUnreadMsgCount(unreadCount);

		// The same preference file and keys are read back by refreshUnreadMsgBottomBar, which sums
		// the two per-account counters.
		PreferenceUtils spf = PreferenceUtils.getInstance(MainActivity.this, "belnovia", Context.MODE_PRIVATE);
		spf.setIntValue(App.getUserinfo().getAccount() + flag, unreadCount);

		// 未读数目变化时
		if (ivContact.isChecked() && contactFragment != null) {
			// refreshContact is called only for the new-contact event; friend-circle events only
			// refresh the displayed counts.
			if (needRefreshContact) {
				contactFragment.refreshContact();
			}
			contactFragment.refresh();// “联系人”中，消息显示有变化
		}
	}
	

	/**
	 * Total unread messages over all chat conversations, as counted by the chat manager.
	 */
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 刷新底部未读消息的提示
	 */
	public void refreshUnreadMsgBottomBar() {
		
		// Re-applies the badge count the index tab already holds.
		ivIndex.setNewNum(ivIndex.getUnreadCount());  //会话面板
		
		// The contact badge is rebuilt from the two stored counters; e.g. unread_xlxr = 2 and
		// unread_pyq = 3 show 5.
		PreferenceUtils spf = PreferenceUtils.getInstance(MainActivity.this, "belnovia", Context.MODE_APPEND);
		// Without logged-in user info there is no account prefix to build the keys from, so the
		// contact badge is left unchanged.
		if (spf != null && App.getUserinfo() != null && App.getUserinfo().getAccount() != null) {
			if(ivContact != null){
			    int unreadXLXR =spf.getIntValue(App.getUserinfo().getAccount() + "unread_xlxr");
			    int unreadPYQ =spf.getIntValue(App.getUserinfo().getAccount() + "unread_pyq");
			    ivContact.setNewNum(unreadXLXR + unreadPYQ); //通普(联系人、朋友圈)  这是联系人的个数
				}
		}
	}
	
	
	/**
	 * 显示通知栏
	 */
	private void showNotification(String content) {
		// Posts a status-bar notification with the app name as title, the given content text, the
		// default sound and vibration, and auto-cancel on tap.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		Notification notification = new Notification(R.drawable.icon_app, "新消息", System.currentTimeMillis());

		Intent mIntent = new Intent(App.getInstance().getApplicationContext(), MainActivity.class);
		// Tapping opens MainActivity. Request code 0 with FLAG_ONE_SHOT means the intent can be
		// sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(App.getInstance().getApplicationContext(), 0, mIntent, PendingIntent.FLAG_ONE_SHOT);

		notification.setLatestEventInfo(this, getString(R.string.app_name), content, contentIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE; // 使用默认的声音和震动
		// 把Notification传递给NotificationManager
		mNotificationManager.notify(R.layout.ac_main, notification);
	}
	
	
	
	/**
	 * 根据sdid删除供求信息，并刷新相关页面
	 */
	private void deleteSupplyDeamnd(Context context, EMMessage message) {
		// Handles the "supplyDemandDelete" command. It removes the topic named by the message's
		// "sdid" attribute from the database and the shared map, then closes or refreshes
		// whichever market screen is on top. A missing attribute throws EaseMobException, which is
		// caught and printed before any deletion.
		try {
			ServerLogActivity.saveBroadcast2File(JSONObject.toJSONString("---deleteSupplyDeamnd---:"+message));
			String sdid = message.getStringAttribute("sdid");
			// Deletes rows whose topic_id column equals sdid.
			MarketSupplyNeedDao.getInstance(MainActivity.this).delete("topic_id", sdid);
			// The toast appears only when the topic was loaded into the shared map; its name is
			// read before the entry is removed.
			if (MarketManager.getSupplyListMap().get(sdid) != null) {
				App.showToast(MarketManager.getSupplyListMap().get(sdid).getName()+getString(R.string.dztyjsc));
				MarketManager.getSupplyListMap().remove(sdid);//从map中删除话题
			}
			// When the chat screen for this very topic is open, it is finished along with any open
			// detail screen, and three MarketManager flags make the remaining market screens
			// reload when they resume.
			if (CommonUtils.getTopActivity(this).equals(MarketChatActivity.class.getName())) {
				if (MarketManager.supplyNeed.getId().equals(sdid)) {
					MarketChatActivity.instance.finish();
					if (MarketDetailActivity.instance != null) {
						MarketDetailActivity.instance.finish();
					}
				    MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
					MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = true;
					MarketManager.isNeedRefresh_MarketDetailActivity = true;
				}
			}else if(CommonUtils.getTopActivity(this).equals(MarketDetailActivity.class.getName())){
				if (MarketManager.supplyNeed.getId().equals(sdid)) {
					MarketDetailActivity.instance.finish();
					Intent intent1 = new Intent("refreshMarketMainActivity");
					intent1.putExtra("sdid", sdid);
					App.getInstance().getApplicationContext().sendOrderedBroadcast(intent1, null);
					MarketManager.isNeedRefresh_MySupNeedFragmentOnResume = true;
					MarketManager.isNeedRefresh_DeleteTopicNeedRefresh = true;
					MarketManager.isNeedRefresh_MarketDetailActivity = true;
				}
			}else if(CommonUtils.getTopActivity(this).equals(MarketMyActivity.class.getName())){
				Intent intent2 = new Intent("refreshMarketActivity");
				App.getInstance().getApplicationContext().sendOrderedBroadcast(intent2, null);;
		    }else if(CommonUtils.getTopActivity(this).equals(SupNeedMarketActivity.class.getName())){
		    	// On the market main screen, the list is told which sdid to refresh.
		    	Intent intent1 = new Intent("refreshMarketMainActivity");
				intent1.putExtra("sdid", sdid);
				App.getInstance().getApplicationContext().sendOrderedBroadcast(intent1, null);//刷新“主题列表”
			}
			
			
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 存储订阅号
	 */
	private synchronized void saveDYH(Context context, EMMessage message) throws EaseMobException {

		// Each attribute read throws EaseMobException when absent, which propagates to the
		// receiver's catch, so no service is started for an incomplete message.
		String msgpubId = message.getStringAttribute("msgpubId");
		String orgId = message.getStringAttribute("orgId");
		String msg = message.getStringAttribute("msg");
		String time = message.getStringAttribute("time");
		String orgName = message.getStringAttribute("orgName");
		String logo = message.getStringAttribute("logo");
		OrderCompany orderCompany = new OrderCompany();
		orderCompany.setOrgId(orgId);
		orderCompany.setMsgpubId(msgpubId);
		orderCompany.setMsg(msg);
		orderCompany.setTime(time);
		orderCompany.setOrgName(orgName);
		orderCompany.setLogo(logo);
		// The OrderCompany is serialized to JSON and handed to SaveOrderCompanyService under the
		// "extra" key, so the saving work happens in that service rather than in this receiver.
		String extra = JSON.toJSONString(orderCompany);

		Intent service = new Intent(context, SaveOrderCompanyService.class);
		Bundle b = new Bundle();
		b.putString("extra", extra);
		service.putExtras(b);
		context.startService(service);
		ServerLogActivity.saveResponse2File(extra);
	}
	
	/**
	 * Runs the same steps as saveTopicRecommend but on fixed JSON strings instead of message
	 * attributes, including the current account as the recommend's userId.
	 */
	public void testSaveTopicRecommend(){
		// 用固定数据测试存储接收到的推荐
		String supplyDemandString ="{'area':'新疆 乌鲁木齐市 天山区','id':'56664b4c99c712eeace6b419383','time':'2015-01-15 02:15:32','userId':'53ec5c9b11a310221b619d07e4','name':'98765432198','headImg':'http://img.example/image/20140819/53f2b4eb712ef644d49224a6.jpg','userType':'','costStauts':'','type':'','phone':'13000000001','phoneStatus':1,'msg':'Xxxxxxxx','voice':'','imgs':['http://img.example/image/20150113/54b4c99c712eeace6b419381.jpg','http://img.example/image/20150113/54b4c99c712eeace6b419382.jpg'],'status':'ENABLED','removeMsg':'','repCount':3,'sysRecommendCount':1}";
	    SupplyNeed supplyDemand = JSON.parseObject(supplyDemandString, SupplyNeed.class);
	    String sysRecommends = "[{'id':'','sdid':'56664b4c99c712eeace6b419383','orgId':'54ac2c82712ee08ca40a7260','userId':'"+App.getUserinfo().getAccount()+"','name':'店铺','headImg':'','type':'2','costStatus':'REJECT','areaName':'江西省新余市市辖区','time':'2015-01-15 02:15:32','readed':''}]";
	    List<CommendResp> commendList = JSON.parseArray(sysRecommends, CommendResp.class);
	    String  reps ="[{'id':'54b62f72712ef42e42e435ca','sdid':'56664b4c99c712eeace6b419383','orgId':'','userId':'54aba0ae712eddce6249b9ce','name':'kk','headImg':'','type':'','costStatus':'','areaName':'hhh','time':'2015-01-14 16:57:00','readed':'true'},{'id':'56664b4c99c712eeace6b419383','sdid':'54b4c99c712eeace6b419383','orgId':'','userId':'54aba0ae712eddce6249b9ce','name':'eee','headImg':'','type':'','costStatus':'','areaName':'aa','time':'2015-01-14 14:41:00','readed':'true'},{'id':'54b60364712ef42e42e431d5','sdid':'56664b4c99c712eeace6b419383','orgId':'','userId':'54aba0ae712eddce6249b9ce','name':'vvv','headImg':'','type':'','costStatus':'','areaName':'mm','time':'2015-01-14 13:49:00','readed':'true'}]";
        List<CommendResp> repsList = JSON.parseArray(reps, CommendResp.class);
		Map<String, List<ChatMsgRecord>> chatMsgRecordByIdMapList = new HashMap<String, List<ChatMsgRecord>>();
		// One opening chat record is built per reply, sent from the replying user to the topic
		// owner with an empty message and readed "0".
		for (int i = 0; i < repsList.size(); i++) {
			ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
			chatMsgRecord.setFromName(repsList.get(i).getName());
			chatMsgRecord.setFromHeadImg(repsList.get(i).getHeadImg());
			chatMsgRecord.setFromUserId(repsList.get(i).getUserId());
			chatMsgRecord.setToHeadImg(supplyDemand.getHeadImg());
			chatMsgRecord.setToName(supplyDemand.getName());
			chatMsgRecord.setToUserId(supplyDemand.getUserId());
			chatMsgRecord.setType("text");
			chatMsgRecord.setReaded("0");	
			chatMsgRecord.setIsSendSuccess("0");
			chatMsgRecord.setSdid(repsList.get(i).getSdid());
			chatMsgRecord.setTime(DateUtils.converToTimeLong(repsList.get(i).getTime())+"");
			chatMsgRecord.setMsg("");
			List <ChatMsgRecord> chatMsgRecordlist = new ArrayList<ChatMsgRecord>();
			chatMsgRecordlist.add(chatMsgRecord);
			// Keyed by the replier's user id with a one-element list; a later reply from the same
			// user replaces the earlier entry.
			chatMsgRecordByIdMapList.put(repsList.get(i).getUserId(),chatMsgRecordlist );
			supplyDemand.setChatMsgRecordByIdMapList(chatMsgRecordByIdMapList);
			MarketChatDao.getInstance(App.getInstance().getApplicationContext()).save(chatMsgRecord);
		}
		supplyDemand.setIsSendSuccess("0");
		supplyDemand.setRecommendList(commendList);//系统推荐数据
		// The recommend list is saved to preferences under the topic id before the topic is put
		// into the shared map and the database.
		MarketManager.saveRecommendSharePreerence(supplyDemand.getRecommendList(),supplyDemand.getId());
		MarketManager.getSupplyListMap().put(supplyDemand.getId(), supplyDemand);
		MarketSupplyNeedDao.getInstance(App.getInstance().getApplicationContext()).save(supplyDemand);
		if (CommonUtils.getTopActivity(App.getInstance().getApplicationContext()).equals(MarketMyActivity.class.getName())) {
			//刷新供求话题列表
			Intent intentr = new Intent("refreshMarketActivity");
			App.getInstance().getApplicationContext().sendOrderedBroadcast(intentr, null);
		}
	}
	/**
	 * Runs the same steps as saveMarketRecommend on a fixed two-entry JSON array.
	 */
	public void testSaveSysRecommend(){
	 	//供求详情接收到系统推荐数据
	    String gg = "[{'id':'','sdid':'54b4c99c712eeace6b419383','orgId':'54915372712ec3c8749d234f','userId':'54914cde712eca741154cc33','name':'示例餐厅','headImg':'','type':'2','costStatus':'REJECT','areaName':'江西省景德镇市昌江区','time':'2015-01-14 05:08:56','readed':''},{'id':'','sdid':'54b4c99c712eeace6b419383','orgId':'54913332ec3c8749d234f','userId':'54114cde712eca741154cc33','name':'fff馆','headImg':'','type':'2','costStatus':'REJECT','areaName':'广东省景德镇市昌江区','time':'2015-01-14 05:08:56','readed':''}]";
		List<CommendResp> commendList = JSON.parseArray(gg, CommendResp.class);
		// Both entries are prepended under the first entry's sdid, and that topic must already be
		// in the shared map.
		MarketManager.getSupplyListMap().get(commendList.get(0).getSdid()).getRecommendList().addAll(0,commendList);
		MarketManager.saveRecommendSharePreerence(MarketManager.getSupplyListMap().get(commendList.get(0).getSdid()).getRecommendList(), commendList.get(0).getSdid());
		MarketManager.saveHaveUpdateSharePreerence(commendList.get(0).getSdid(), true);//更新标识
		MarketManager.getSupplyListMap().get(commendList.get(0).getSdid()).setHaveUpdateRecommend(true);

		//发送广播通知有消息
		if (CommonUtils.getTopActivity(App.getInstance().getApplicationContext()).equals(MarketDetailActivity.class.getName())) {
			Intent intent = new Intent("refreshMarketDetailRecommend");
			App.getInstance().getApplicationContext().sendBroadcast(intent);
		}else if(CommonUtils.getTopActivity(App.getInstance().getApplicationContext()).equals(MarketMyActivity.class.getName())){
			Intent intent1 = new Intent("refreshMarketActivity");
			App.getInstance().getApplicationContext().sendOrderedBroadcast(intent1, null);;
	    }
	}
	
	/**
	 * 存储推荐
	 */
	private void saveTopicRecommend(Context context, EMMessage message) throws EaseMobException {
			// Replaces the local topic with the one carried in the "supplyDemand" attribute. The
			// "sysRecommends" array becomes its recommend list, and each entry of "reps" becomes
			// an opening chat record. Any missing attribute throws before anything is saved.
			String supplyDemandString = message.getStringAttribute("supplyDemand");
		    SupplyNeed supplyDemand = JSON.parseObject(supplyDemandString, SupplyNeed.class);
		    String sysRecommends = message.getStringAttribute("sysRecommends");
		    List<CommendResp> commendList = JSON.parseArray(sysRecommends, CommendResp.class);
		    String  reps =message.getStringAttribute("reps");
	        List<CommendResp> repsList = JSON.parseArray(reps, CommendResp.class);
	        Map<String, List<ChatMsgRecord>> chatMsgRecordByIdMapList = new HashMap<String, List<ChatMsgRecord>>();
			// For each reply, a record from the replier to the topic owner is saved to
			// MarketChatDao; the time comes from converting the reply's time string with
			// DateUtils.converToTimeLong.
			for (int i = 0; i < repsList.size(); i++) {
				ChatMsgRecord chatMsgRecord = new ChatMsgRecord();
				chatMsgRecord.setFromName(repsList.get(i).getName());
				chatMsgRecord.setFromHeadImg(repsList.get(i).getHeadImg());
				chatMsgRecord.setFromUserId(repsList.get(i).getUserId());
				chatMsgRecord.setToHeadImg(supplyDemand.getHeadImg());
				chatMsgRecord.setToName(supplyDemand.getName());
				chatMsgRecord.setToUserId(supplyDemand.getUserId());
				chatMsgRecord.setType("text");
				chatMsgRecord.setReaded("0");	
				chatMsgRecord.setIsSendSuccess("0");
				chatMsgRecord.setSdid(repsList.get(i).getSdid());
				chatMsgRecord.setTime(DateUtils.converToTimeLong(repsList.get(i).getTime())+"");
				chatMsgRecord.setMsg("");
				List <ChatMsgRecord> chatMsgRecordlist = new ArrayList<ChatMsgRecord>();
				chatMsgRecordlist.add(chatMsgRecord);
				// Keyed by the replier's id, so two replies from one user leave only the later
				// record in the map, although both are saved to the database.
				chatMsgRecordByIdMapList.put(repsList.get(i).getUserId(),chatMsgRecordlist );
				supplyDemand.setChatMsgRecordByIdMapList(chatMsgRecordByIdMapList);
				MarketChatDao.getInstance(App.getInstance().getApplicationContext()).save(chatMsgRecord);
			}
			supplyDemand.setIsSendSuccess("0");
			supplyDemand.setRecommendList(commendList);//系统推荐数据
			
			// Order: recommends go to preferences, then the topic goes into the shared map
			// (replacing any older entry with the same id), then into the database.
			MarketManager.saveRecommendSharePreerence(supplyDemand.getRecommendList(),supplyDemand.getId());
	        
			MarketManager.getSupplyListMap().put(supplyDemand.getId(), supplyDemand);
			MarketSupplyNeedDao.getInstance(App.getInstance().getApplicationContext()).save(supplyDemand);
			
		// Only the user's own market list is refreshed from here; other market screens are not
		// notified.
		if (CommonUtils.getTopActivity(App.getInstance().getApplicationContext()).equals(MarketMyActivity.class.getName())) {
			//刷新供求话题列表
			Intent intentr = new Intent("refreshMarketActivity");
			App.getInstance().getApplicationContext().sendOrderedBroadcast(intentr, null);
		}
	}

	/**
	 * 更新供求信息：合并推荐列表，补充对话列表，刷新相关页面
	 */
	private void updateSupplyDeamnd(Context context, EMMessage message) throws EaseMobException {
			//解析供求基本信息、推荐信息、回复信息.
			String supplyDemandString = message.getStringAttribute("supplyDemand");
		    // Handles "supplyDemandUpdate", which carries a topic plus its system recommends and
		    // replies. It merges these into the local copy in MarketManager's map, persists them
		    // and notifies the UI. An exception from any attribute read ends the method at that
		    // point.
		    SupplyNeed supplyDemand = JSON.parseObject(supplyDemandString, SupplyNeed.class);
		    String sysRecommends = message.getStringAttribute("sysRecommends");
		    List<CommendResp> commendList = JSON.parseArray(sysRecommends, CommendResp.class);
		    String  reps =message.getStringAttribute("reps");
	        List<CommendResp> repsList = JSON.parseArray(reps, CommendResp.class);
	        
	        // The three raw payloads are appended to the broadcast log file before any processing.
	        ServerLogActivity.saveBroadcast2File(JSONObject.toJSONString("---supplyDemand---:"+supplyDemandString+"---sysRecommends---: "+sysRecommends+"----reps-----"+reps));
	        
	        
		//供求信息处理部分
		if (MarketManager.getSupplyListMap().get(supplyDemand.getId())==null) {// 供求信息不存在
			    // An unknown topic is first filled with its chat records from the global list,
			    // then added to the map and saved to the database. It is flagged as updated only
			    // when someone other than the current user owns it.
			    MarketManager.setMarketTopicData(MarketManager.getChatMsgRecordList(),supplyDemand);
				MarketManager.getSupplyListMap().put(supplyDemand.getId(), supplyDemand);
				supplyDemand.setIsSendSuccess("0");
				MarketSupplyNeedDao.getInstance(App.getInstance().getApplicationContext()).save(supplyDemand);
				if (!supplyDemand.getUserId().equals(App.getUserinfo().getAccount())) {
					MarketManager.saveHaveUpdateSharePreerence(supplyDemand.getId(),true);//更新标识
					MarketManager.getSupplyListMap().get(supplyDemand.getId()).setHaveUpdateRecommend(true);
				}
		}
		// local_supplyNeed is the same object as the map entry, so the changes below act on the
		// shared copy that later map lookups return.
		SupplyNeed local_supplyNeed = MarketManager.getSupplyListMap().get(supplyDemand.getId());
		//供求信息被封，操作需要更新
		if (supplyDemand.getStatus().equals("LOCKED")) {
			// A locked topic closes the detail screen if that exact topic is open, stores the
			// status and removal message locally and in the database, and broadcasts the topic id
			// to the market list.
			if (CommonUtils.getTopActivity(this).equals(MarketDetailActivity.class.getName())) {
				if (MarketManager.supplyNeed.getId().equals(supplyDemand.getId())) {
					MarketDetailActivity.instance.finish();
				}
			}
			local_supplyNeed.setStatus("LOCKED");
			local_supplyNeed.setRemoveMsg(supplyDemand.getRemoveMsg());
			MarketSupplyNeedDao.getInstance(App.getInstance().getApplicationContext()).update(local_supplyNeed, "topic_id", local_supplyNeed.getId());
			Intent intent1 = new Intent("refreshMarketMainActivity");
			intent1.putExtra("sdid", supplyDemand.getId());
			App.getInstance().getApplicationContext().sendOrderedBroadcast(intent1, null);
		}
		//合并系统推荐与求应推荐的内容
		boolean haveUpdate = false;
		// A recommend is appended only when no local recommend has the same userId. Example: local
		// users A and B, incoming A and C → only C is appended, with readed set to "1", and
		// haveUpdate becomes true.
		for (int i = 0; i < commendList.size(); i++) {
			boolean needadd=true;
			// Nested scan, so the cost grows with incoming times local recommends; duplicate
			// userIds within the incoming list itself are not checked against each other.
			for (int j = 0; j < local_supplyNeed.getRecommendList().size(); j++) {
				if (commendList.get(i).getUserId().equals(local_supplyNeed.getRecommendList().get(j).getUserId())) {
					needadd=false;
			     }
		    }
				if (needadd) {
					haveUpdate = true;
					commendList.get(i).setReaded("1");
					local_supplyNeed.getRecommendList().add(commendList.get(i));
				}
		}
		if (haveUpdate) {
			// The update flag is set here only for the current user's own topic; for others'
			// topics it was already set when the topic was first added.
			if (supplyDemand.getUserId().equals(App.getUserinfo().getAccount())) {
				MarketManager.saveHaveUpdateSharePreerence(supplyDemand.getId(),true);
				MarketManager.getSupplyListMap().get(supplyDemand.getId()).setHaveUpdateRecommend(true);
			}
			// Sorting runs only when something was appended, so an unchanged list keeps its order.
			MarketManager.CollectionsSortForRecommend(MarketManager.getSupplyListMap().get(supplyDemand.getId()).getRecommendList());//排序
			
		}
		// The merged list is written back to preferences on every update, whether or not anything
		// was appended.
		MarketManager.saveRecommendSharePreerence(MarketManager.getSupplyListMap().get(supplyDemand.getId()).getRecommendList(),supplyDemand.getId());
		
		for (int i = 0; i < repsList.size(); i++) {
		    //本地不存在对应的对话列表时，存储系统回复内容
			if (!repsList.get(i).getUserId().equals(App.getUserinfo().getAccount())) {
			    // For another user's reply, a record is stored only if no conversation is keyed by
			    // that user yet, so repeated updates do not duplicate opening records.
			    if (local_supplyNeed.getChatMsgRecordByIdMapList().get(repsList.get(i).getUserId())==null) {
			    	MarketManager.saveNewRecordMsgForSupplyDemand(supplyDemand, repsList.get(i),local_supplyNeed);//存储系统回复内容
				}
			}else {
			    // For the current user's own reply, the conversation is keyed by the topic owner's
			    // userId instead.
			    if (local_supplyNeed.getChatMsgRecordByIdMapList().get(local_supplyNeed.getUserId())==null) {
			    	MarketManager.saveNewRecordMsgForSupplyDemand(supplyDemand, repsList.get(i),local_supplyNeed);
			   }
			}
			
			
		}
		
		
		// Passing null sends the market refresh broadcasts without a chat record attached.
		refreshMarketAboutUI(null);//供求信息中的刷新消息UI
		
		// A notification appears only while the app is in the background; its text depends on
		// whether the topic belongs to the current user.
		if (App.isApplicationBroughtToBackground(App.getInstance().getApplicationContext())) {
			if (supplyDemand.getUserId().equals(App.getUserinfo().getAccount())) {
				showNotification("您的需求有新的推荐");
			}else {
			showNotification("求应机器人给您推荐了需求信息");
		    }
		}
		
		
	}
	
	/**
	 * 存储接收到的系统推荐，插入到推荐列表最前面
	 */
	private void saveMarketRecommend(Context context, EMMessage message) throws EaseMobException {
		// Parses the "sysRecommends" attribute and prepends the whole array to the recommend list
		// of the first entry's topic, then saves the list and sets the update flag. That topic
		// must already be in the shared map, and an empty array throws at get(0).
		List<CommendResp> commendList = JSON.parseArray(message.getStringAttribute("sysRecommends"), CommendResp.class);
		MarketManager.getSupplyListMap().get(commendList.get(0).getSdid()).getRecommendList().addAll(0,commendList);
		MarketManager.saveRecommendSharePreerence(MarketManager.getSupplyListMap().get(commendList.get(0).getSdid()).getRecommendList(), commendList.get(0).getSdid());
		MarketManager.saveHaveUpdateSharePreerence(commendList.get(0).getSdid(), true);//更新标识
		MarketManager.getSupplyListMap().get(commendList.get(0).getSdid()).setHaveUpdateRecommend(true);
        //发送广播通知有消息
		if (CommonUtils.getTopActivity(App.getInstance().getApplicationContext()).equals(MarketDetailActivity.class.getName())) {
			Intent intent = new Intent("refreshMarketDetailRecommend");
			App.getInstance().getApplicationContext().sendBroadcast(intent);
		}else if(CommonUtils.getTopActivity(App.getInstance().getApplicationContext()).equals(MarketMyActivity.class.getName())){
			Intent intent1 = new Intent("refreshMarketActivity");
			App.getInstance().getApplicationContext().sendOrderedBroadcast(intent1, null);;
	    }
	}
	/**
	 * 存储供求聊天消息，并刷新相关页面
	 */
	private void saveMarketChat(Context context, EMMessage message) throws EaseMobException {
		// Every attribute read can throw EaseMobException, which reaches the receiver's catch
		// before any record is stored.
		String msg = message.getStringAttribute("msg");
		String type = message.getStringAttribute("type");
		String topicId = message.getStringAttribute("topic_id");//话题ID
		String fromImg = message.getStringAttribute("from_img");//调用app方头像
		String toImg = message.getStringAttribute("to_img");//被调用app方头像
		String fromName = message.getStringAttribute("from_name");//调用app方名称
		String toName = message.getStringAttribute("to_name");//被调用app方名称
		String fromID = message.getStringAttribute("from_uid");//调用app方ID
		String toID = message.getStringAttribute("to_uid");//被调用app方ID
		String msgTime = message.getStringAttribute("msgtime");//消息时间
		String memberType = message.getStringAttribute("memberType");
		String orgId = message.getStringAttribute("orgId");
		
		// Each attribute maps to one ChatMsgRecord field, so the stored record mirrors the command
		// payload field for field.
		ChatMsgRecord chatMsgRecord =new ChatMsgRecord();
		chatMsgRecord.setMsg(msg);
		chatMsgRecord.setType(type);
		chatMsgRecord.setSdid(topicId);
		chatMsgRecord.setFromHeadImg(fromImg);
		chatMsgRecord.setToHeadImg(toImg);
		chatMsgRecord.setFromName(fromName);
		chatMsgRecord.setToName(toName);
		chatMsgRecord.setFromUserId(fromID);
		chatMsgRecord.setToUserId(toID);
		chatMsgRecord.setTime(msgTime);
		chatMsgRecord.setMemberType(memberType);
		chatMsgRecord.setOrgId(orgId);
		ServerLogActivity.saveBroadcast2File(JSONObject.toJSONString("---chatMsgRecord---:"+chatMsgRecord));
		
		// readed becomes "0" only when the market chat screen is on top, shows this topic, and its
		// uid matches the sender; every other path stores "1", which the code's own comment treats
		// as unread.
		if (CommonUtils.getTopActivity(this).equals(MarketChatActivity.class.getName())) {//正在聊天中，不显示未读。
		    if (MarketManager.supplyNeed!=null) {
		    	if (MarketManager.supplyNeed.getId().equals(chatMsgRecord.getSdid())) {
			    	if (MarketChatActivity.uid!=null) {
			    		if (MarketChatActivity.uid.equals(chatMsgRecord.getFromUserId())) {
			    			chatMsgRecord.setReaded("0");
			    		}else {
			    			chatMsgRecord.setReaded("1");
			    		}
					}else {
						chatMsgRecord.setReaded("1");
					}
				}else {
					chatMsgRecord.setReaded("1");
				}
			}else {
				chatMsgRecord.setReaded("1");
			}
			
		}else {//否则消息未读
			chatMsgRecord.setReaded("1");
		}
		// Order: append to MarketManager's global list, save to MarketChatDao, then attach to the
		// topic's per-sender list if the topic is in the shared map.
		chatMsgRecord.setIsSendSuccess("0");
		MarketManager.getChatMsgRecordList().add(chatMsgRecord);//添加数据到数据总集合中
		MarketChatDao.getInstance(this).save(chatMsgRecord);    //存入数据库
		if (MarketManager.getSupplyListMap().get(chatMsgRecord.getSdid())!=null) {
			// Grouped by sender id: an existing list gets the record appended, otherwise a new
			// one-element list is created. A topic missing from the map only gets the global list
			// and database entries.
			List <ChatMsgRecord> chatMsgRecordlist = MarketManager.getSupplyListMap().get(chatMsgRecord.getSdid()).getChatMsgRecordByIdMapList().get(chatMsgRecord.getFromUserId());
			if (chatMsgRecordlist!=null) {
				chatMsgRecordlist.add(chatMsgRecord);
			}else {
				List <ChatMsgRecord> myChatMsgRecordlist = new ArrayList<ChatMsgRecord>();
				myChatMsgRecordlist.add(chatMsgRecord);
				MarketManager.getSupplyListMap().get(chatMsgRecord.getSdid()).getChatMsgRecordByIdMapList().put(chatMsgRecord.getFromUserId(), myChatMsgRecordlist );
			}
		}
		
		refreshMarketAboutUI(chatMsgRecord);
		if (App.isApplicationBroughtToBackground(App.getInstance().getApplicationContext())) {
			showNotification("您的供需有新的回复");
		}
	}
	
	/**刷新供求信息相关页面
	 */
	private void refreshMarketAboutUI(ChatMsgRecord chatMsgRecord ){
		// Only the market screen now on top gets a targeted broadcast, with the record attached
		// when one is given; other screens are left to reload on their own.
		if (CommonUtils.getTopActivity(this).equals(MarketChatActivity.class.getName())) {
			Intent intent = new Intent("refreshMarketChat");
			if (chatMsgRecord!=null) {
				intent.putExtra("chatMsgRecord", chatMsgRecord);
			}
			App.getInstance().getApplicationContext().sendBroadcast(intent);
		}else if(CommonUtils.getTopActivity(this).equals(MarketDetailActivity.class.getName())){
			Intent intent = new Intent("refreshMarketDetail");
			if (chatMsgRecord!=null) {
				intent.putExtra("chatMsgRecord", chatMsgRecord);
			}
			App.getInstance().getApplicationContext().sendBroadcast(intent);//发送广播更新详情页
		}else if(CommonUtils.getTopActivity(this).equals(MarketMyActivity.class.getName())){
			Intent intent = new Intent("refreshMarketActivity");
			App.getInstance().getApplicationContext().sendBroadcast(intent);//发送广播更新我的供求页
	    }
		// Runs on every call: sets MarketManager.needForWhile and sends "marketHaveUpdate", which
		// this activity's UIBroadcastReceiver turns into a red-dot refresh of the chat-history
		// tab.
		MarketManager.needForWhile = true;
		App.getInstance().getApplicationContext().sendBroadcast(new Intent("marketHaveUpdate"));
	}
	
	/**判断是否需要添加会话列表
	 */
	private void judgeIsNeedAddEM(EMMessage message){
		// The conversation key is the group id for group messages and the sender for one-to-one
		// messages; any other chat type leaves it as the empty string.
		String uid = "";
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {// GROUP
			uid = message.getTo();
		}else if(message.getChatType() == EMMessage.ChatType.Chat){
			uid = message.getFrom();
		}
		if (App.getInstance().geteEMConversationList().get(uid) == null) {
			// The sender is checked against contacts, and the message's target id against known
			// groups, so messages from strangers outside known groups add no conversation.
			if (ContactListManager.getInstance().getContactList().get(message.getFrom()) != null || App.getInstance().getGroupInfoById(message.getTo())) {
				App.getInstance().addEMConversationList(uid);
			}
		}
	}
	
	/**刷新主页面未读消息列表
	 */
	private void refreshPageAboutNews(){
		// Also called from TaskgetGroupMembersInfo's worker thread after group details load.
		if (ivIndex.isChecked() && chatHistoryFragment != null && Constant.Main.isDoChatHistoryFragment) {
				chatHistoryFragment.refresh();
		}
		// The groups screen is told by broadcast rather than by a direct call.
		if(CommonUtils.getTopActivity(this).equals(GroupsActivity.class.getName())){
			Intent intent = new Intent();
			intent.setAction(GroupsActivity.ACTION_GROUPSACTIVITY_MESSAGE_SEND);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * 保存提示新消息
	 * 
	 * @param msg
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		// Stores the invitation and raises the unread count of the "XLXR" pseudo-user before the
		// sound or vibration notice and the badge update.
		saveInviteMsg(msg);
		// 提示有新消息
		EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
		
		// The index badge counts invitations too, so it rises by one here even though the contact
		// fragment shows the message.
		ivIndex.setNewNum(ivIndex.getUnreadCount() +1); // 底部“首页”消息个数发生变化
		
		// 未读的数目增加
		if(ivContact.isChecked()){
			contactFragment.refresh();
		}
	}

	/**
	 * 保存邀请等msg
	 * 
	 * @param msg
	 */
	private void saveInviteMsg(InviteMessage msg) {
		// 保存msg
		InviteMessgeDao dao = InviteMessgeDao.getInstance(this);
		dao.save(msg);
		// 未读消息count+1
		UserInfo user = ContactListManager.getInstance().getUserById("XLXR");
		// The pseudo-user "XLXR" must already be in ContactListManager; only its in-memory count
		// changes here, with no preference write.
		user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
	}
	
	/**更新群组相关的
	 */
	private void updateAboutGroup(String groupId){
			// Runs after the user leaves or loses a group: refreshes the conversation list,
			// reloads an open groups screen, and closes screens tied to that group.
			if(ivIndex.isChecked() && Constant.Main.isDoChatHistoryFragment){
			    chatHistoryFragment.refresh();
			}
		if (CommonUtils.getTopActivity(this).equals(GroupsActivity.class.getName())) {
			GroupsActivity.instance.onResume();
		}
		// Screens are closed only when the group is the chat target ChatActivity last held.
		if (groupId.equals(ChatActivity.toChatUsername)) {
			
			if (CommonUtils.getTopActivity(this).equals(ChatActivity.class.getName())) {
				ChatActivity.activityInstance.finish();
			}else if(CommonUtils.getTopActivity(this).equals(GroupDetailsActivity.class.getName())){
				Intent	intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			}else if(CommonUtils.getTopActivity(this).equals(GroupPickContactsActivity.class.getName())){
				Intent intent2 = new Intent();
				intent2.setClass(this, MainActivity.class);
				startActivity(intent2);
			}
			// The details screen is finished whenever an instance exists, even when another
			// activity is on top.
			if(GroupDetailsActivity.instance != null){
				GroupDetailsActivity.instance.finish();
			}
		}
	}

	/**
	 * 时机：登录环信成功后，初始化聊天相关
	 */
	private void prepareForIM(){
		//注册接收消息广播
		msgReceiver = new NewMessageBroadcastReceiver();
		// Registers the message receiver for new-message and command-message broadcasts and the
		// group listener, then marks the app as initialized so the chat SDK starts delivering.
		IntentFilter intentFilter = new IntentFilter();
		
		// Priority 3 lets this receiver run before lower-priority receivers of the same ordered
		// broadcast; its abortBroadcast then stops the message from reaching them.
		intentFilter.setPriority(3);
		
		intentFilter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.addAction(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		registerReceiver(msgReceiver, intentFilter);
		//注册群聊相关的listener
		EMGroupManager.getInstance().addGroupChangeListener(new MyGroupChangeListener());
		// Called after receiver and listener registration, so no message delivered after
		// initialization misses a handler.
		EMChat.getInstance().setAppInited();
		// Follows the other steps so repeat-login detection starts only once the session is
		// usable.
		App.getInstance().registerHXRepeatLogin();//环信重复登录的广播
	}
	
	/**
	 * 从服务器加载群组的详细信息，并刷新会话列表
	 */
	private void TaskgetGroupMembersInfo() {
		// Network calls run on a worker thread. Each group is fetched from the server and written
		// to the local store; a failure for one group is printed and the loop moves on to the
		// next.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<EMGroup> groups = null;
				groups = EMGroupManager.getInstance().getAllGroups();
				if (groups != null && !groups.isEmpty()) {
					for (int i = 0; i < groups.size(); i++) {// 获取群组的详细信息
						try {
							EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groups.get(i).getGroupId());
							EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}

			    // Runs after every group has been tried, so the conversation list is rebuilt with
			    // the updated group details.
			    App.getInstance().updateEMConversationList();//更新会话列表

			    refreshPageAboutNews(); //刷新主页面未读消息列表
			  
			}
		}).start();
	}

	/**
	 * 登录环信服务器，失败时重试
	 */
	public void loginIMServer(final String username, final String password) {
		// The progress indicator is shown on the UI thread because this method is also entered
		// from the background thread in judgeLoginIm.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayTitleBarProgress();
			}
		});
		// With an empty username or password, no login is attempted and none of the callbacks
		// below run.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			// The callbacks arrive on the chat SDK's thread, which is why view changes inside them
			// go through runOnUiThread.
			EMChatManager.getInstance().login(username, password, new EMCallBack() {

				@Override
				public void onSuccess() {
					try {
						ServerLogActivity.saveSpecialString2File("loginIMServer", "loginIMServerSuccess");
						// Setup runs and credentials are stored only while an account is still
						// set. Any exception in this block is logged.
						if (App.getInstance().getAccount() != null) {
							LogUtils.logi("App", "——————环信成功登录——————");
							// Setup order: reload conversations, register receivers, load groups
							// from the server, fetch their details on a separate thread, hide the
							// progress indicator, then store the credentials.
							App.getInstance().updateEMConversationList();
							ServerLogActivity.saveHuXin(username, true, "");
							// Registers the receivers before groups load, so messages arriving
							// during the load are already handled.
							prepareForIM();// 初始化环信
							EMGroupManager.getInstance().getGroupsFromServer();
							TaskgetGroupMembersInfo();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissTitleBarProgress();
								}
							});
							// Credentials are stored only after the setup steps above have run
							// without throwing.
							App.getInstance().setSharedPrefUserName(username);
							App.getInstance().setSharedPrefPassword(password);
						}
					} catch (Exception e1) {
						Log.e(TAG, "post-login setup failed", e1);
					}
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					// On failure, a retry happens only while an account is still set, so a user
					// who has logged out is not logged back in.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (App.getInstance().getAccount() != null) {
								LogUtils.logi("App", "-----环信重复登录ING-----");
								try {
									// Waits 500 ms before retrying; the sleep runs inside
									// runOnUiThread, so it is on the main thread.
									Thread.sleep(500);
									// Each retry uses the stored user info instead of the original
									// arguments. See loginTimes for the retry count.
									if (loginTimes-- >= 0) {// 还有重试次数时重新登录
										loginIMServer(App.getUserinfo().getAccount(), App.getUserinfo().getHxPwd());
									} else {
										App.showToast("登录通讯服务器失败！");
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 群组的状态改变监听
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		/**
		 * Callbacks may arrive off the main thread, so badge and fragment changes are posted with
		 * runOnUiThread while the conversation-list update runs on the caller's thread.
		 */
		@Override
		public void onInvitationReceived(final String groupId, String groupName, String inviter, String reason) {
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					 // 底部“首页”消息个数发生变化
					ivIndex.setNewNum(ivIndex.getUnreadCount() +1);
					if(ivIndex.isChecked() && Constant.Main.isDoChatHistoryFragment){
						chatHistoryFragment.refresh();
					}
					if (CommonUtils.getTopActivity(MainActivity.this).equals(GroupsActivity.class.getName())) {
						GroupsActivity.instance.onResume();
					}
				}
			});
			// Adds the group's conversation so the invitation appears in the chat list.
			App.getInstance().addEMConversationList(groupId);
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter, String reason) {
			//暂无

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {
			//暂无
		}

		@Override
		public void onUserRemoved(final String groupId, final String groupName) {
			LogUtils.logi("onUserRemoved", "群名:"+groupName);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Any exception during cleanup is logged rather than thrown, so the
					// conversation removal at the end is skipped when an earlier step fails.
					try {
						App.showToast("你已经被群" + groupName + "踢除");
						
						// Stops voice playback first, so audio from the group does not keep
						// playing after its screens close.
						if (ChatActivity.isPlaying){
							VoicePlayClickListener.currentPlayListener.finish();
						}
						
						LogUtils.logi("runOnUiThread", "runOnUiThread");
						// Screen cleanup runs before the conversation is removed, so an open chat
						// screen is finished while its entry still exists.
						updateAboutGroup(groupId);
						App.getInstance().removeEMConversationList(groupId);
					} catch (Exception e) {
						Log.e("###", "refresh exception " + e.getMessage());
					}
				}
			});
		}

		@Override
		public void onGroupDestroy(final String groupId, final String groupName) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					App.showToast("群"+groupName + "已被解散");

	                //更新群组相关一系列操作
	                if (ChatActivity.isPlaying) {
						VoicePlayClickListener.currentPlayListener.finish();
					}
					// Unlike removal, dissolution also raises the index badge by one, and this
					// block has no exception handler.
					ivIndex.setNewNum(ivIndex.getUnreadCount() + 1);
					updateAboutGroup(groupId);
					App.getInstance().removeEMConversationList(groupId);
				}
			});
		}

		/*
		 * 以下是3个关于群聊的申请及同意或者拒绝
		 */
		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
			// 客户申请加入群聊
			InviteMessage msg = new InviteMessage();
			// The applicant becomes the message's sender, with the current time;
			// notifyNewIviteMessage stores it and raises the badges.
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			Log.d(TAG, applyer + " 申请加入群聊：" + groupName);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			// Creates a local incoming text message in the group, sent by the accepter, so the
			// acceptance shows up in that group's chat history.
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			// A random UUID gives the message its own id, since it was made locally rather than
			// delivered by the server.
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + "同意了你的群聊申请"));
			// 保存同意消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();

			// Badge and refresh changes run on the UI thread, after the message is saved and the
			// notice has played.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ivIndex.setNewNum(ivIndex.getUnreadCount() +1);
					if(ivIndex.isChecked() && Constant.Main.isDoChatHistoryFragment){
						chatHistoryFragment.refresh();
					}
					if (CommonUtils.getTopActivity(MainActivity.this).equals(GroupsActivity.class.getName())) {
						GroupsActivity.instance.onResume();
					}
				}
			});
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
		}
	}

	/**
	 * 自定义接收环信消息的广播接收器
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// New-message broadcasts are handled here; every other action reaching this receiver
			// (the command-message action) is treated as a command message.
			if(intent.getAction().equalsIgnoreCase(EMChatManager.getInstance().getNewMessageBroadcastAction())){
				// 消息id
				String msgId = intent.getStringExtra("msgid");
				
				// The message is looked up by the "msgid" extra; if it is not found, nothing
				// happens and the broadcast is not aborted.
				if(EMChatManager.getInstance() != null && EMChatManager.getInstance().getMessage(msgId) != null){
					
					// 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage对象
					EMMessage message = EMChatManager.getInstance().getMessage(msgId);
					
					// 不存在当前消息的发送者时，保存为临时用户
					if (ContactListManager.getInstance().getUserById(message.getFrom()) == null && (!message.getFrom().equals("DYH"))) {
						
						// An unknown sender, other than the "DYH" id, is saved as a temporary user
						// with the nick and avatar attributes. If reading either attribute throws,
						// the user is saved with only the fields set before the failure.
						UserInfo user = new UserInfo();
						try {
							//临时用户
							user.setTempuser("1"); 
							user.setUsername(message.getFrom());
							user.setNick(message.getStringAttribute("nickName"));
							user.setAvatar(message.getStringAttribute("headImageUrl"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						ContactListManager.getInstance().saveOrUpdateUser(user);
					}
					
					//判断群组是否被@了
					if (message.getChatType() == EMMessage.ChatType.GroupChat && message.getType() == EMMessage.Type.TXT) {
						// "at" defaults to empty, so group texts without mentions skip the check.
						String atToUsers = message.getStringAttribute("at", "");
						if (!TextUtils.isEmpty(atToUsers)) {
							// A plain substring test on the "at" text: "u1,u2" contains account
							// "u1". The mention is stored in AtMsgMap under the group id, and a
							// later mention in the same group replaces it.
							if (atToUsers.contains(App.getInstance().getAccount())) {
								String fromId = message.getTo();
								String fromName = message.getStringAttribute("nickName", "");
								String fromHead = message.getStringAttribute("headImageUrl", "");
								String msg = ((TextMessageBody)message.getBody()).getMessage();
								//保存
								AtMsgMap.put(fromId, new AtMsg(fromId, fromName, fromHead, message.getMsgId(), msg));
							}
						}
					}
					// Order: make sure a conversation exists, raise the index badge, then refresh
					// the list.
					judgeIsNeedAddEM(message);  //判断是否需要添加会话列表
					ivIndex.setNewNum(ivIndex.getUnreadCount() +1);// 底部“首页”消息个数发生变化
					refreshPageAboutNews(); //刷新主页面未读消息列表
				    // Stops this ordered broadcast from reaching lower-priority receivers once the
				    // message is handled here.
				    abortBroadcast();
				}
				
			}else{//透传消息
				// The command message arrives as a parcelable extra and is logged in full before
				// dispatch.
				EMMessage message = intent.getParcelableExtra("message");
				//根据action处理广播逻辑
				ServerLogActivity.saveBroadcast2File(JSONObject.toJSONString(message));
				try {
					// Dispatches on the "action" attribute; unknown actions are ignored, and an
					// exception from any handler is printed and stops only that handler's
					// remaining steps.
					if (message.getStringAttribute("action").equals("subscribeToNo")) {//订阅号
				    	saveDYH(context, message);
				    }else if(message.getStringAttribute("action").equals("marketChat")){//供求聊天
				    	saveMarketChat(context, message);
				    }else if(message.getStringAttribute("action").equals("supplyDemandUpdate")){
				    	updateSupplyDeamnd(context, message);//更新供求信息与求应推荐关系
				    }else if(message.getStringAttribute("action").equals("supplyDemandDelete")){//删除供求信息
				    	deleteSupplyDeamnd(context, message);
				    }
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 接收推送广播的接收器
	 */
	private class UIBroadcastReceiver extends BroadcastReceiver 
	{
		/**
		 * Reacts to the actions registered in addFilterForPush by updating badges or refreshing
		 * the visible fragment; actions with no branch here are received but ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Reply, single-chat and group-chat pushes all raise the index badge by one.
			if ("messageReply".equals(action) || ("action_message_recieve".equals(action)) || ("action_groupmsg_recieve".equals(action))) {
				ivIndex.setNewNum(ivIndex.getUnreadCount() +1);// 底部“首页”消息个数发生变化
			}else if("newContact".equals(action)){
				// New-contact events count under the "XLXR" pseudo-user and also reload the
				// contact list.
				pushToContact("XLXR", "unread_xlxr", true);// 底部“联系人”发生变化
			}else if("friendCircle".equals(action) || "friendComment".equals(action)){
				// Friend-circle posts and comments count under "PYQ" without reloading the contact
				// list.
				pushToContact("PYQ", "unread_pyq", false);// 底部“联系人”发生变化
			}else if("messageToMe".equals(action) || "systemMessage".equals(action)){//"@我"和"系统消息"
				// Mentions and system messages set the setting tab's badge from the text "0" with
				// the third argument true.
				ViewBottomItem.setBottomTextNumber(ivSetting.getTvNum(), "0",true);
			}else if("refreshSubscribeToNo".equals(action)){
				
				// The badge is set whatever tab is checked; the list refresh and the stop to
				// propagation happen only while the index tab is checked.
				ViewBottomItem.setBottomTextNumber(ivIndex.getTvNum(), "0", true);//比如底部处于其他状态
				if (ivIndex.isChecked() ) {
					if (chatHistoryFragment != null && Constant.Main.isDoChatHistoryFragment) {
						chatHistoryFragment.refresh();// 收到“聊天列表”未读数目归零的通知
					}
					// abortBroadcast takes effect only for ordered broadcasts; for others it does
					// nothing.
					abortBroadcast();//不继续往下一层传递了
				}
			}else if("saveGroup".equals(action)){
				
				// Refreshes whatever tab is checked, without testing isDoChatHistoryFragment.
				if (chatHistoryFragment != null) {
					chatHistoryFragment.refresh();//更新聊天列表	
				}
				
			}else if("friendType".equals(action)){
				// At most one fragment is refreshed: chat history if its tab is checked, otherwise
				// contacts if that tab is.
				if (chatHistoryFragment != null && ivIndex.isChecked()) {
					chatHistoryFragment.refresh();//更新聊天列表
				}else if(contactFragment != null && ivContact.isChecked()){
					contactFragment.refresh();//更新好友列表或者好友的商铺类型
				}
			}else if("readGroupSuccess".equals(action)){
				
				// Refreshes only while the chat history tab is checked and its flag is set.
				if (chatHistoryFragment != null && ivIndex.isChecked() && Constant.Main.isDoChatHistoryFragment) {
					chatHistoryFragment.refresh();// 更新聊天列表	
				}
			}else if("marketHaveUpdate".equals(action)){
				
				// Sent by refreshMarketAboutUI; only the market update marker is refreshed, not
				// the whole conversation list.
				if (chatHistoryFragment != null && ivIndex.isChecked() && Constant.Main.isDoChatHistoryFragment) {
					chatHistoryFragment.refreshRedUpdate();// 更新供求板块是否有更新
				}
			}
			
		}

	}

}
