/*
 * Shows the details screen for one chat group: its name, member count, a grid of member avatars,
 * notification and message-block switches, renaming, clearing history, and leaving or dissolving
 * the group. onCreate binds views, resolves the group from the "groupId" extra, fills the screen,
 * then refreshes the group from the server on a background thread. That refresh fetches member
 * profiles from the app backend into App's group-info map, which GridAdapter reads to draw names
 * and avatars. Avatars off the first screen are loaded lazily: the scroll listener polls until
 * scrolling stops, then loads the cells in view. The static instance and groupMemberListId expose
 * this screen's state to other classes.
 */
package cn.belnovia.activity.contact;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.contact.GroupInfo;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.LogUtils;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.widget.StopScrollGridView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailsActivity extends BaseActivity {
	
	private static final String TAG = "GroupDetailsActivity";
	/**
	 * Set in iniData so other screens can reach the live details screen.
	 */
	public static GroupDetailsActivity instance;
	/**
	 * The member ids shown in the grid, at most maxSize of them; the adapter is backed by this
	 * list, so clearing or refilling it changes the grid directly.
	 */
	public static List<String> groupMemberListId;
	private GridAdapter adapter;
	/**
	 * The most member cells shown; iniData lowers it by one when the current account owns the
	 * group.
	 */
	private int maxSize = 9;
	
	private String groupId;
	private EMGroup group;
	private StopScrollGridView userGridview;
	private Button exitBtn;
	private Button deleteBtn;
	private ProgressDialog progressDialog;
	private ScrollView scrollView;
	private TextView textView_group_name;
	private TextView textView_member_count;
	private TextView textView_nick;
	private ImageView imageView_twoCode;
	private LinearLayout clearAllHistory;
	private PreferenceUtils preference;
	private ImageView imageView_swith;
	private ImageView imageView_swith_block_group;
	private String isGroupBlock;
	private String isNotify;

	private int referenceWidth;
	private int referenceHeight;

	//excute task when in idle to load imageview 
	private boolean isFinishBlockGroup = true;
	/**
	 * False while the scroll view is still moving; getView loads real avatars only while idle,
	 * otherwise it shows the default head image.
	 */
	private boolean isIdle = true;
	/**
	 * Positions whose real avatar has already been requested, so handleStop skips them and getView
	 * loads them again even while scrolling.
	 */
	private Map<Integer,Integer> judegIsLoadMap;
	/**
	 * Grid position to the first ImageView registered for it in getView; handleStop uses this to
	 * load images into cells that are already on screen.
	 */
	private Map<Integer,ImageView> imageViewMap;
	/**
	 * Height of one grid row in pixels, set in setGridViewHeight and used to turn a scroll offset
	 * into a row number.
	 */
	private int oneHeight;
	private int screenHeight;
	private WindowManager wm;
	/**
	 * Rows that fit on screen plus one; getView loads real avatars at once only for positions
	 * below showLine*4.
	 */
	private int showLine;
	/**
	 * The window of positions handleStop walks; it is rebuilt on every scroll stop.
	 */
	private int _start_index;
	private int _end_index;
	private LinearLayout relativeLayout_group_name;
	private LinearLayout relativeLayout_block_group_name;
	private LinearLayout relativeLayout_group_nick;
	private LinearLayout relativeLayout_group_code;
	private LinearLayout linearLayout_group_name;
	private GroupInfo groupInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		// Views must be bound before iniData writes to them, and getIntentData must resolve group
		// before iniData reads it.
		findViewsById();
		getIntentData();
		iniData();
		setOnclick();
		// Runs after iniData so the adapter exists when the server refresh ends in a grid update.
		updateGroup();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs only after the server refresh; it skips the profile request when the group has no
	 * members.
	 */
	private void taskLoadAvatar(){
		if(group.getMembers() != null && group.getMembers().size() > 0)
			taskgetGroupMemberListByUid(group.getMembers());
	}

	private void setOnclick(){
		// Opens a confirm dialog; a RESULT_OK answer under request code 3 clears the group
		// conversation in onActivityResult.
		clearAllHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(GroupDetailsActivity.this,AlertDialog_HX.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "确定删除群的聊天记录吗？");
				startActivityForResult(intent, 3);
			}
		});

		// Flips the per-group notify flag stored in preferences under the group id ("1" on, "0"
		// off), then passes the full list of muted groups to the chat options.
		imageView_swith.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				EMChatOptions options = EMChatManager.getInstance().getChatOptions();
				if(isNotify.equals("0")){
					isNotify = "1";
					imageView_swith.setImageResource(R.drawable.open_icon);
					preference.setStringValue(group.getGroupId(),"1");
				}else{
					isNotify = "0";
					imageView_swith.setImageResource(R.drawable.close_icon);
					preference.setStringValue(group.getGroupId(),"0");
				}
				// The list is rebuilt from preferences for every group, so the new value written
				// above must be stored first.
				options.setReceiveNotNoifyGroup(getAllNotNoifyGroup());
			}
		});

		// Toggles message blocking. isGroupBlock "0" means blocked and "1" means not blocked,
		// matching getMsgBlocked in iniData.
		imageView_swith_block_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				try {
					// isFinishBlockGroup is false while a block or unblock call is still running,
					// so a second tap only shows a toast.
					if(!isFinishBlockGroup){
						App.showToast(R.string.qshzcz);
					}else{
						if(isGroupBlock.equals("0")){
							// The icon is switched before the server call returns; if the call
							// fails, the icon is not switched back.
							imageView_swith_block_group.setImageResource(R.drawable.close_icon);
						}else{
							imageView_swith_block_group.setImageResource(R.drawable.open_icon);
						}

						if(isFinishBlockGroup){
							isFinishBlockGroup = false;
							// Block and unblock are blocking server calls, so they run off the UI
							// thread.
							new Thread(new Runnable(){ 
								public void run() { 
									try { 
										if(isGroupBlock.equals("0")){
											EMGroupManager.getInstance().unblockGroupMessage(groupId);
											// The new state is also stored under groupId +
											// "_block"; isGroupBlock is updated only after the
											// call succeeds.
											preference.setStringValue(groupId+"_block", "1");
											isGroupBlock = "1";
										}else{
											EMGroupManager.getInstance().blockGroupMessage(groupId);
											preference.setStringValue(groupId+"_block", "0");
											isGroupBlock = "0";
										}
									} catch (EaseMobException e) { 
										ServerLogActivity.saveCatch2File(e);
										GroupDetailsActivity.this.runOnUiThread(new Runnable() { 

											public void run() { 
												App.showToast(R.string.czsb);
											} 
										}); 
										e.printStackTrace(); 
									} finally{
										// Reset in finally so a failed call does not lock the
										// switch.
										isFinishBlockGroup = true;
									}

								}}).start(); 
						}
					}
				} catch (Exception e) {
					ServerLogActivity.saveCatch2File(e);
					App.showToast(R.string.czsb);
					e.printStackTrace();
				}

			}
		});

		relativeLayout_group_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Only the owner can rename. The dialog returns the new name under request code
				// 999.
				if(group.getOwner().equals(App.getUserinfo().getAccount())){
					Intent intent = new Intent(GroupDetailsActivity.this,AlertDialogUpdate.class);
					intent.putExtra("groupNmae", group.getGroupName());
					startActivityForResult(intent, 999);
				}else{
					App.showToast(getString(R.string.qzcnxgmc));
				}
			}
		});


		linearLayout_group_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				toGroupMembersActitviyToDelete(); 
			}
		});
	}

	/**
	 * Collects the ids of every joined group whose notify preference is "0", the list that the
	 * chat options mute.
	 */
	public List<String> getAllNotNoifyGroup(){
		List<String> list = new ArrayList<String>();
		List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
		for (int i = 0; i < groups.size(); i++) {
			EMGroup group = groups.get(i);
			if(preference.getStringValue(group.getGroupId()).equals("0")){
				list.add(group.getGroupId());
			}
		}
		return list;
	}

	/**
	 * Needs group from getIntentData; if none was found it opens MainActivity and closes this
	 * screen instead of filling it.
	 */
	private void iniData() {
		instance = this;
		// Preferences are kept in a file named per account, so notify flags are separate for each
		// logged-in user.
		preference = PreferenceUtils.getInstance(GroupDetailsActivity.this, "belnovia"+App.getInstance().getAccount(), Context.MODE_APPEND);		
		if(group == null){
			startActivity(new Intent(this,MainActivity.class));
			finish();	
		}else{
			judegIsLoadMap = new HashMap<Integer, Integer>();
			imageViewMap = new HashMap<Integer, ImageView>();
			textView_group_name.setText(group.getGroupName());
			textView_member_count.setText(group.getMembers().size()+"人");
			textView_nick.setText(App.getInstance().getUserInfo().getName());
			group.getGroupId();
			// An empty value means nothing was stored yet and counts as notify on, as in the check
			// below.
			isNotify = preference.getStringValue(group.getGroupId(),"");//0 ，否   1 ，是
			Boolean b = group.getMsgBlocked();
			if(b){
				isGroupBlock = "0";//0 ，否   1 ，是
			}else{
				isGroupBlock = "1";
			}

			// "1" or no stored value shows the switch on.
			if(isNotify.equals("1") || isNotify.equals("")){//开启
				imageView_swith.setImageResource(R.drawable.open_icon);
			}else{//关闭
				imageView_swith.setImageResource(R.drawable.close_icon);
			}

			// The owner cannot block their own group, so the block row is hidden for them.
			if(group.getOwner().equalsIgnoreCase(App.getInstance().getAccount())){
				relativeLayout_block_group_name.setVisibility(View.GONE);
			}else{
				relativeLayout_block_group_name.setVisibility(View.VISIBLE);
				if(isGroupBlock.equals("1")){//开启
					imageView_swith_block_group.setImageResource(R.drawable.close_icon);
				}else{//关闭
					imageView_swith_block_group.setImageResource(R.drawable.open_icon);
				}
			}

			textView_title.setText(group.getGroupName()+"("+group.getMembers().size()+"人)");
			textView_right_title.setVisibility(View.GONE);
			// The owner gets one cell fewer because the remove cell is shown only to the owner:
			// with 9 slots, the owner sees 8 members plus add and remove.
			if(group.getOwner().equals(app.getAccount()))
				maxSize = maxSize - 1;

			showExitOrOver();

			//群成员列表
			groupMemberListId = new ArrayList<String>();
			// The list must be filled before the adapter is built and setGridViewHeight measures
			// it.
			controlMaxShow();
			adapter = new GridAdapter(this, R.layout.grid,
					groupMemberListId);
			userGridview.setAdapter(adapter);
			setGridViewHeight();
			
			// The scroll listener needs oneHeight, screenHeight and showLine, which
			// setGridViewHeight has just set.
			scrollControl();
		}
	}
	
	/**
	 * Refills groupMemberListId in place from group.getMembers(), keeping the first maxSize ids.
	 * Example: owner (maxSize 8) with 12 members gets the first 8; with 5 members all 5.
	 */
	private void controlMaxShow() {
		groupMemberListId.clear();
		if (group.getMembers().size() > maxSize) {
			for (int i = 0; i < maxSize; i++) {
				String uid = group.getMembers().get(i);
				groupMemberListId.add(uid);
			}
		} else {
			for (String uid : group.getMembers()) {
				groupMemberListId.add(uid);
			}
		}
	}
	
	/**
	 * Detects when the scroll view stops by polling its scroll offset after the finger lifts, then
	 * loads avatars for the rows in view.
	 */
	private void scrollControl(){
		getWindowManager();

		scrollView.setOnTouchListener(new OnTouchListener() {
			private int lastY = 0;
			private int touchEventId = -9983761;
			// Each message compares the current scrollY with the last one seen; if it is unchanged
			// the scroll has stopped, otherwise it records the new offset and polls again 5 ms
			// later.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						if (lastY == scroller.getScrollY()) {
							// currentHeight is screenHeight plus the scroll offset, so the screen
							// height cancels out in handleStop, leaving the offset alone.
							int currentHeight = screenHeight + lastY;
							int i = showLine;
							int j = screenHeight;

							handleStop(scroller, currentHeight,i,j);

						} else {
							isIdle = false;
							handler.sendMessageDelayed(handler
									.obtainMessage(touchEventId, scroller), 5);
							lastY = scroller.getScrollY();
						}
					}
				}
			};

			// Starts polling only on ACTION_UP and returns false so the scroll view still handles
			// the touch.
			public boolean onTouch(View v, MotionEvent event) { 
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendMessageDelayed(handler
							.obtainMessage(touchEventId, v), 5);
				}
				return false;
			}

			// Loads real avatars for one row above the first visible row through the visible rows
			// plus one, treating four cells as one row.
			private void handleStop(Object view, int currentHeight,int showLine,int screenHeight) {
				isIdle = true;
				int oneWid = 4;
				// Equals (scrollY / oneHeight) * 4 - 4. Example: scrollY 500, oneHeight 200 gives
				// 2*4-4 = 4; near the top the result is negative and is clamped to 0.
				_start_index = ((currentHeight-screenHeight) / oneHeight) *oneWid - oneWid;
				if(_start_index < 0) 
					_start_index = 0;
				// With showLine 10 and start 4, the end is 4 + 40 + 4 = 48, so positions 4 to 47
				// are checked.
				_end_index = _start_index + (showLine*oneWid)+oneWid;
				while (_start_index < _end_index) { 
					LogUtils.logi("_start_index",_start_index + "");

					// A position is loaded only once, only if getView has registered its
					// ImageView, and only if the backend profile list has a head image for it.
					if (judegIsLoadMap.get(_start_index) == null && imageViewMap.get(_start_index) != null  

							&& groupInfo.getGroupMemberList().size() > _start_index 
							&& groupInfo.getGroupMemberList().get(_start_index) != null 
							&& groupInfo.getGroupMemberList().get(_start_index).getHeadImage() != null
							) {
						App.imageLoader.displayImage(groupInfo.getGroupMemberList().get(_start_index).getHeadImage(),imageViewMap.get(_start_index), ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
						LogUtils.logi("handleStop_loadImage", _start_index+" "+"viewId:"+imageViewMap.get(_start_index).getId());
						// Marking the position makes getView keep loading the real image for it
						// after views are rebuilt.
						judegIsLoadMap.put(_start_index,_start_index);
					}
					_start_index++;
				} 
			}
		});
	}
	
	
	/**
	 * 根据条目数计算并设置网格的高度
	 */
	private void setGridViewHeight() {
		// Measures the first cell to get the row height. With an empty member list, position 0 is
		// the add cell, which has the same layout.
		View listItem = adapter.getView(0, null, userGridview);
		listItem.measure(0, 0); // 计算子项View 的宽高
		// The added dimension is the row spacing, so oneHeight is the pitch from one row to the
		// next.
		oneHeight = listItem.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.ddiy10);; // 计算子项View 的高
		wm = getWindowManager();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Example: screen 1920 px and oneHeight 200 gives 9 + 1 = 10 lines.
		showLine = (screenHeight / oneHeight)+1;
		int itemCount = adapter.getCount();
		ViewGroup.LayoutParams params = userGridview.getLayoutParams();
		// Height is the count of 5-cell rows times oneHeight. Owner with 8 members: 8 + 2 = 10
		// cells, which is 2 rows.
		if(group.getOwner().equals(App.getInstance().getAccount())){
			if (itemCount % 5 == 0) {
				params.height = ((itemCount / 5)) * oneHeight;
			} else
				params.height = ((itemCount / 5) + 1) * oneHeight;
		}else{
			// For other users the remove cell is GONE, so it is not counted. Example: 9 members
			// give 11 cells, minus 1 is 10, which is 2 rows.
			itemCount = itemCount - 1;
			if (itemCount % 5 == 0) {
				params.height = ((itemCount / 5)) * oneHeight;
			} else
				params.height = ((itemCount / 5) + 1) * oneHeight;
		}
		userGridview.setVerticalScrollBarEnabled(false);
		userGridview.setLayoutParams(params);
	}

	@Override
	public void doLeftClick() {
		onBackPressed();
	}

	/**
	 * Resolves group from the local group store by the "groupId" extra. If the group is missing
	 * locally, the user is told they were removed, and this screen and the group list close.
	 */
	private void getIntentData() {
		groupId = getIntent().getStringExtra("groupId");
		if(!TextUtils.isEmpty(groupId)){
			group = EMGroupManager.getInstance().getGroup(groupId);
			if(group == null){
				App.showToast("你已经被群踢除");
				if(GroupsActivity.instance != null){
					GroupsActivity.instance.finish();
				}
				finish();
			}
		}
	}

	private void findViewsById() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		clearAllHistory = (LinearLayout) findViewById(R.id.clear_all_history);
		userGridview = (StopScrollGridView) findViewById(R.id.gridview);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);
		textView_group_name = (TextView) findViewById(R.id.textView_group_name);
		textView_nick = (TextView) findViewById(R.id.textView_nick);
		textView_member_count = (TextView) findViewById(R.id.textView_member_count);
		imageView_twoCode = (ImageView) findViewById(R.id.imageView_twoCode);
		imageView_swith = (ImageView)findViewById(R.id.imageView_swith);
		imageView_swith_block_group = (ImageView)findViewById(R.id.imageView_swith_block_group);
		Drawable d = getResources().getDrawable(R.drawable.smiley_add_btn);
		referenceWidth = d.getIntrinsicWidth();
		referenceHeight = d.getIntrinsicHeight();
		relativeLayout_group_name = (LinearLayout)findViewById(R.id.relativeLayout_group_name);
		relativeLayout_group_nick = (LinearLayout)findViewById(R.id.relativeLayout_group_nick);
		relativeLayout_group_code = (LinearLayout)findViewById(R.id.relativeLayout_group_code);
		relativeLayout_block_group_name = (LinearLayout)findViewById(R.id.relativeLayout_block_group_name);
		linearLayout_group_name = (LinearLayout)findViewById(R.id.linearLayout_group_name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 0 add members, 1 exit confirm, 2 dissolve confirm, 3 clear history
		// confirm, 4 members screen, 999 rename dialog.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:

				String[] newmembers = data.getStringArrayExtra("newmembers");
				break;
			case 1:
				exitGroup();
				break;
			case 2:
				deleteGrop();
				break;
			case 3:
				deleteGroupHistory();
				break;
			case 4:
				updateForActivityResult();
				break;
			case 999:
				String groupNmae = data.getStringExtra("groupNmae");
				if(!TextUtils.isEmpty(groupNmae)){
					try {
						// Renames on the server using the group's username as its id, then posts a
						// "subject" notice to the group before updating the labels.
						EMGroupManager.getInstance().changeGroupName(group.getUsername(), groupNmae);
						GroupPickContactsActivity.sendMessageDIY(null, group.getUsername(), "subject", "", groupNmae);
						textView_group_name.setText(groupNmae);
						textView_title.setText(group.getGroupName()+"("+group.getMembers().size()+"人)");
						App.showToast(R.string.czcg);
					} catch (Exception e) {
						ServerLogActivity.saveCatch2File(e);
						App.showToast(R.string.czsb);
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}else if(requestCode == 0){
			// Coming back from the member picker without RESULT_OK still rebuilds the grid from
			// the current member list.
			updateForActivityResult();
		}
	}

	/**
	 * Rebuilds the shown ids, resizes the grid, and refreshes the title and count from
	 * group.getMembers().
	 */
	private void updateForActivityResult() {
		controlMaxShow();
		setGridViewHeight();
		adapter.notifyDataSetChanged();
		textView_title.setText(group.getGroupName()+"("+group.getMembers().size()+"人)");
		textView_member_count.setText(group.getMembers().size()+"人");
	}

	/**
	 * 退出群组
	 * 
	 * @param view
	 */
	public void exitGroup(View view) {
		startActivityForResult(new Intent(this, ExitGroupDialog.class), 1);
	}

	/**
	 * 解散群组
	 * 
	 * @param view
	 */
	public void exitDeleteGroup(View view) {
		startActivityForResult((new Intent(this, ExitGroupDialog.class).putExtra("deleteToast", getString(R.string.dissolution_group_hint))), 2);
	}

	/**
	 * 清空群记录
	 */
	public void deleteGroupHistory() {
		// Clears only the local conversation for this group; the group itself stays.
		EMChatManager.getInstance().clearConversation(group.getGroupId());
		App.showToast(R.string.scjlcg);
	}


	//群管理通知
	public static void sendMessageDIY(final String[] newmembers,final String HXID,final String action,String username,String groupName){
		// Builds a notice for the group action in HXID, adds it to the local conversation so it
		// shows at once, and sends it. newmembers is read only for "invite"; an unknown action
		// sends an empty text.
		StringBuffer sb = new StringBuffer();
		if(action.equals("remove")){
			sb.append(App.getUserinfo().getName()+"踢除了:"+username);
		}else if(action.equals("subject")){
			sb.append(App.getUserinfo().getName()+"修改了此群名字为:"+groupName);
		}else if(action.equals("invite")){
			sb.append(App.getUserinfo().getName()+"邀请了:");
			// Members not in the contact list are skipped; the comma test uses the array index, so
			// it checks position in newmembers, not in the names written.
			for (int i = 0; i < newmembers.length; i++) {
				if(ContactListManager.getInstance().getContactList().get(newmembers[i]) != null){
					sb.append(ContactListManager.getInstance().getContactList().get(newmembers[i]).getNick());
					if(i != newmembers.length-1)
						sb.append(",");
				}
			}
			sb.append("进群");
		}else if(action.equals("leave")){
			sb.append(App.getUserinfo().getName()+"～离开了此群");
		}

		EMMessage messgae = EMMessage.createSendMessage(Type.TXT);
		messgae.setChatType(ChatType.GroupChat);
		TextMessageBody txtBody = new TextMessageBody(sb.toString());
		messgae.addBody(txtBody);
		messgae.setReceipt(HXID);
		messgae.setAttribute("GroupAction",action);
		// The message is added locally before sending, so it appears in this device's history even
		// if sending fails.
		EMChatManager.getInstance().getConversation(HXID).addMessage(messgae);
		EMChatManager.getInstance().sendMessage(messgae, new EMCallBack(){
			@Override
			public void onError(int arg0, String arg1) {
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onSuccess() {
				// For "leave" the group is exited only after the notice has been sent, so the
				// notice goes out while the user is still a member.
				if(action.equals("leave")){
					try {
						EMGroupManager.getInstance().exitFromGroup(HXID);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 退群
	 */
	private void exitGroup() {


		displayLoadingDlg(getString(R.string.zzsc));
		// Runs on a worker thread. A "leave" notice is sent first, and the exit happens only in
		// the send's onSuccess; if the send fails, the loading dialog closes, a toast shows, and
		// membership stays as it was.
		new Thread(new Runnable() {
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append(App.getUserinfo().getName()+"～离开了此群");
				EMMessage messgae = EMMessage.createSendMessage(Type.TXT);
				messgae.setChatType(ChatType.GroupChat);
				TextMessageBody txtBody = new TextMessageBody(sb.toString());
				messgae.addBody(txtBody);
				messgae.setReceipt(groupId);
				messgae.setAttribute("GroupAction","leave");
				EMChatManager.getInstance().getConversation(groupId).addMessage(messgae);
				EMChatManager.getInstance().sendMessage(messgae, new EMCallBack(){
					@Override
					public void onError(int arg0, String arg1) {
						runOnUiThread(new Runnable() {
							public void run() {
								dismissLoadingDlg();
								App.showToast(R.string.czsb);
							}
						});
					}

					@Override
					public void onProgress(int arg0, String arg1) {
					}

					@Override
					public void onSuccess() {
						// exitFromGroup blocks and runs in the send callback; on success this
						// screen returns RESULT_OK, and any open ChatActivity is closed too.
						try {
							EMGroupManager.getInstance().exitFromGroup(groupId);
							runOnUiThread(new Runnable(){
								public void run() {
									dismissLoadingDlg();
									setResult(RESULT_OK);
									finish();
									if(ChatActivity.activityInstance != null)
										ChatActivity.activityInstance.finish();
								}
							});
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									dismissLoadingDlg();
									Toast.makeText(getApplicationContext(), "退出群聊失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 解散群
	 */
	private void deleteGrop() {
		// Dissolving is a blocking server call, so it runs on a worker thread. On success this
		// screen and any open ChatActivity close; on failure a network toast is shown.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
							if(ChatActivity.activityInstance != null)
								ChatActivity.activityInstance.finish();
						}
					});

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "解散群聊失败，请检查网络连接设置", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}


	/**
	 * 跳转到群成员界面，进行删除 
	 */
	private void toGroupMembersActitviyToDelete() { 
		Intent intent = new Intent(this, GroupMembersActitviy.class);
		intent.putExtra("groupId", group.getGroupId());
		startActivityForResult(intent, 4);	
	}


	/**
	 * Fetches the group from the server and stores it locally, then on the UI thread updates the
	 * exit/dissolve buttons and requests member profiles. A failure is ignored, and the screen
	 * keeps the local data.
	 */
	protected void updateGroup() {
		new Thread(new Runnable() {
			public void run() {
				EMGroup returnGroup;
				try {
					returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
					// 更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);	    						

					runOnUiThread(new Runnable() {
						public void run() {
							showExitOrOver();
							taskLoadAvatar();
						}
					});

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}	
			}
		}).start();
	}

	/**
	 * Requests member profiles from the app backend and caches the result in App's group-info map
	 * under groupId, where getView reads it.
	 */
	private void taskgetGroupMemberListByUid(List<String> uidList){
		LogUtils.logi("run_taskgetGroupMemberListByUid","uidList.size"+uidList.size());
		String ids = "";
		// Joins the uids at indices 0 to maxSize with commas. Example: three members a, b, c give
		// "a,b,c".
		for (int i = 0; i < uidList.size(); i++) {
			if(i<=maxSize){
				if(uidList.size()-1 != i){
					ids = ids+uidList.get(i)+",";
				}else if(i == maxSize){
					ids = ids+uidList.get(i);
				}else{
					ids = ids+uidList.get(i);
				}
			}
		}

		displayLoadingDlg(getString(R.string.loading),6000);
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("groupMemberListByUid",
						App.getInstance().getToken(),ids),
						GroupInfo.class, new BelnoviaCallBack<GroupInfo>() {

					@Override
					public void onSuccess(GroupInfo groupResult) {
						try{
							dismissLoadingDlg();
							// The cache is written only if App's map exists; getView and the add
							// button read from this map.
							if(App.getInstance().getMapGroupInfo() != null){
								App.getInstance().getMapGroupInfo().put(groupId, groupResult);
							}
							// A null result leaves the grid as it is and shows a load-failed
							// toast.
							if (groupResult != null) {
								controlMaxShow();
								setGridViewHeight();
								adapter.notifyDataSetChanged();
								LogUtils.logi("taskgetGroupMemberListByUid_notifyDataSetChanged","adapter.count"+adapter.getCount());
							} else {
								App.showToast(getString(R.string.jzsb));
							}
						}catch(Exception e){}
					}

					@Override
					public void onFail(int type, String errorMsg) {
						dismissLoadingDlg();
						App.showToast(getString(R.string.jzsb));
					}
				});
	}

	@Override
	public void onBackPressed() {
		// In delete mode, Back only leaves delete mode; otherwise the screen closes with
		// RESULT_OK.
		if (adapter.isInDeleteMode) {
			adapter.isInDeleteMode = false;
			adapter.notifyDataSetChanged();
		} else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	/**
	 * Grid backed by groupMemberListId plus two extra cells at the end: add (count-2) and remove
	 * (count-1).
	 */
	private class GridAdapter extends ArrayAdapter<String> {
		private int res;
		public boolean isInDeleteMode;

		public GridAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			res = textViewResourceId;
			isInDeleteMode = false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogUtils.logi("getView_run_position",position+"");
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(res, null);
				holder = new ViewHolder();
				holder.imageView_avatar = (ImageView) convertView.findViewById(R.id.imageView_avatar);
				holder.owner_icon = (ImageView) convertView.findViewById(R.id.owner_icon);
				holder.textView_nick = (TextView) convertView.findViewById(R.id.textView_nick);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Views are recycled, so the owner badge is reset on every call and set again only for
			// the owner's cell.
			holder.owner_icon.setVisibility(View.GONE);

			// Remove cell: GONE for non-owners, INVISIBLE in delete mode, and also INVISIBLE when
			// only one member is listed.
			if (position == getCount() - 1) {
				holder.textView_nick.setText("");
				App.imageLoader.displayImage("drawable://" + R.drawable.smiley_minus_btn,holder.imageView_avatar, ImageUtils.getDisplayImageOptions(R.drawable.smiley_minus_btn,true, true, ImageScaleType.IN_SAMPLE_INT));
				holder.imageView_avatar.setImageResource(R.drawable.smiley_minus_btn);
				if(!group.getOwner().equals(App.getInstance().getAccount())){
					convertView.setVisibility(View.GONE);
				}else{
					if(isInDeleteMode){
						convertView.setVisibility(View.INVISIBLE);
					}else{
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					holder.imageView_avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EMLog.d(TAG, "删除按钮被点击");
							toGroupMembersActitviyToDelete(); 
						}

					});
				}
				if(groupMemberListId.size() == 1)
					convertView.setVisibility(View.INVISIBLE);
			} else if (position == getCount() - 2) {
				// Add cell when the list was cut to maxSize. Example: non-owner with 12 members
				// has 9 ids and 11 cells, so the add cell sits at position 9 == maxSize.
				if(position == maxSize && group.getMembers().size() > maxSize){
					App.imageLoader.displayImage("drawable://" + R.drawable.smiley_add_btn,holder.imageView_avatar, ImageUtils.getDisplayImageOptions(R.drawable.smiley_add_btn,true, true, ImageScaleType.IN_SAMPLE_INT));
					holder.imageView_avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EMLog.d(TAG, "添加按钮被点击");
							// The picker opens only once member profiles are cached; otherwise a
							// toast is shown and the group refresh runs again.
							if(App.getInstance().getMapGroupInfo().get(groupId) != null)
								startActivityForResult((new Intent(GroupDetailsActivity.this, GroupPickContactsActivity.class).putExtra("groupId", groupId).putExtra("isAddMember", true)), 0);
							else{
								App.showToast(getString(R.string.connect_failuer_toast));
								updateGroup();
							}
						}
					});
				}else{
					holder.textView_nick.setText("");
					App.imageLoader.displayImage("drawable://" + R.drawable.smiley_add_btn,holder.imageView_avatar, ImageUtils.getDisplayImageOptions(R.drawable.smiley_add_btn,true, true, ImageScaleType.IN_SAMPLE_INT));
					if(!group.getOwner().equals(App.getInstance().getAccount())){
						convertView.setVisibility(View.VISIBLE);
					}else{
						if(isInDeleteMode){
							convertView.setVisibility(View.INVISIBLE);
						}else{
							convertView.setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
						}
					}
					holder.imageView_avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EMLog.d(TAG, "添加按钮被点击");
							startActivityForResult((new Intent(GroupDetailsActivity.this, GroupPickContactsActivity.class).putExtra("groupId", groupId).putExtra("isAddMember", true)), 0);
						}

					});
				}
			} else {
				// Member cells. groupInfo is refreshed from App's map on each bind when the map is
				// not empty.
				convertView.setVisibility(View.VISIBLE);
				if(App.getInstance().getMapGroupInfo().size()>0)
					groupInfo = App.getInstance().getMapGroupInfo().get(groupId);

				if(groupInfo != null && groupInfo.getGroupMemberList() != null && groupInfo.getGroupMemberList().size() > 0 && groupInfo.getGroupMemberList().size() > position){

					// Only the first ImageView seen for a position is kept, so handleStop targets
					// the view that was registered first.
					if(imageViewMap.get(position) == null){
						imageViewMap.put(position, holder.imageView_avatar);
					}

					// Loads the real avatar if the grid is idle and the cell is within the first
					// showLine rows, or if handleStop already loaded it; otherwise it shows the
					// default head.
					if(isIdle && position<showLine*4 || judegIsLoadMap.get(position) != null){
						App.imageLoader.displayImage(groupInfo.getGroupMemberList().get(position).getHeadImage(),holder.imageView_avatar, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b,5));
						LogUtils.logi("getView_loadimage", position+" "+"viewId:"+imageViewMap.get(position).getId());

					}else{
						App.imageLoader.displayImage("drawable://" + R.drawable.bg_head_b,holder.imageView_avatar, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b,true, true, ImageScaleType.IN_SAMPLE_INT));//请求一张默认图片
						LogUtils.logi("getView_loadimage", position+" "+"defaultImage");
					}


					String uname = groupInfo.getGroupMemberList().get(position).getName();
					holder.textView_nick.setText(uname);
					// The crown badge is shown only on the cell whose id equals the group owner.
					if(group.getOwner().equals(getItem(position))){
						holder.owner_icon.setVisibility(View.VISIBLE);
						holder.owner_icon.setAlpha(160);
					}

					if (isInDeleteMode) {
						// 如果是删除模式下，显示减人图标
						convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					holder.imageView_avatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// In delete mode a tap removes the member, but not yourself and not
							// while offline; otherwise it opens that member's profile by backend
							// id.
							if (isInDeleteMode) {
								if(App.getInstance().getAccount().equals(getItem(position))){
									startActivity(new Intent(GroupDetailsActivity.this,AlertDialog_HX.class).putExtra("msg", "不能删除自己"));
								}else if (!NetUtils.hasNetwork(getApplicationContext())) {
									Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
								}else
									deleteMembersFromGroup(getItem(position));
							} else {
								startActivity(new Intent(GroupDetailsActivity.this,UserInfoActivity.class).putExtra("id", groupInfo.getGroupMemberList().get(position).getId()));
							}
						}

						/**
						 * 删除要进行的操作
						 * 
						 * @param username
						 */
						protected void deleteMembersFromGroup(final String username) {
							// Removing blocks on the server, so it runs on a worker thread behind
							// a modal progress dialog.
							final ProgressDialog deleteDialog = new ProgressDialog(GroupDetailsActivity.this);
							deleteDialog.setMessage("正在移除...");
							deleteDialog.setCanceledOnTouchOutside(false);
							deleteDialog.show();
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// 删除被选中的成员
										EMGroupManager.getInstance().removeUserFromGroup(groupId, username);
										isInDeleteMode = false;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												deleteDialog.dismiss();
												// The position index is removed from the profile
												// list and the username from the id list, keeping
												// both lists aligned for the next bind.
												if(groupInfo != null && groupInfo.getGroupMemberList() != null)
													groupInfo.getGroupMemberList().remove(position);
												groupMemberListId.remove(username);
												adapter.notifyDataSetChanged();
												setGridViewHeight();
												textView_title.setText(group.getGroupName()+"("+group.getMembers().size()+"人)");
												textView_member_count.setText(group.getMembers().size()+"人");
											}
										});
									} catch (final Exception e) {
										deleteDialog.dismiss();
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(), "删除失败：" + e.getMessage(), 1).show();
											}
										});

									}
								}
							}).start();
						}
					});
				}else{
					holder.imageView_avatar.setImageResource(R.drawable.bg_head_b);
				}
				holder.imageView_avatar.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Two extra cells for add and remove are always appended to the member cells.
		 */
		@Override
		public int getCount() {
			LogUtils.logi("getView_getCount",(super.getCount() + 2)+"");
			return super.getCount() + 2;
		}
	}

	/**
	 * Caches a cell's child views on its tag so recycled views skip findViewById.
	 */
	class ViewHolder {
		ImageView imageView_avatar;
		TextView textView_nick;
		ImageView owner_icon;
	}

	/**
	 * Compares the owner with the current chat user: the owner sees dissolve and others see exit.
	 * A missing group or owner closes the screen.
	 */
	private void showExitOrOver() {
		if (group != null && group.getOwner() != null) {
			String s1 = group.getOwner();
			String curUser = EMChatManager.getInstance().getCurrentUser();
			if(curUser.equals(s1)){
				exitBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.VISIBLE);
			}else {
				exitBtn.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
			}
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
