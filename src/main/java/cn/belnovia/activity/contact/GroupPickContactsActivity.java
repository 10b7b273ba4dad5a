/*
 * Android screen for choosing contacts, run in one of three modes read from the PAGE_TYPE extra:
 * multi-select with checkboxes (1), returning one tapped contact as the result (2), or picking a
 * contact to forward a message to after a confirmation dialog (3). onCreate builds the candidate
 * list from the contact manager, dropping fixed system accounts, temporary users and anyone
 * already in the target group, sorts it and hands it to PickContactAdapter. In mode 1 the
 * adapter's checkbox listeners fill the shared selected list, which doRightClick later turns into
 * either an add-members or a create-group call on a background thread. Results go back to the UI
 * thread via runOnUiThread, and sendMessageDIY posts a group notice describing the action.
 */
package cn.belnovia.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.ContactAdapter;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.GroupInfo;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.view.DynamicDataSearchBar;
import cn.belnovia.widget.Sidebar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组选人页面
 */
public class GroupPickContactsActivity extends BaseActivity implements OnClickListener {
    /**
     * Intent extra key for the mode: 1 (the default) shows checkboxes, 2 returns the tapped row as
     * the result, 3 asks to confirm forwarding to the tapped row.
     */
    public static String PAGE_TYPE = "pageType"; // 启动页面的目的
    private ListView listView;
    private PickContactAdapter contactAdapter;
    /**
     * Usernames already in the group; stays an empty list when a new group is being created so
     * later size and contains calls never see null.
     */
    private List<String> exitingMembers;
    private DynamicDataSearchBar searchBar;
    protected boolean isCreatingNewGroup;
    private EMGroup group;
    /**
     * Usernames ticked in mode 1, kept free of duplicates by the checkbox listener and turned into
     * an array by getToBeAddMembers.
     */
    private List<String> selected = new ArrayList<String>();
    private String groupName;
    private String groupId;
    private EMGroup newEmGroup;
    private int pageType;
    private boolean isSignleChecked; // 是否单选
    /**
     * Set by a mode 3 row tap and read when the confirmation dialog returns.
     */
    private UserInfo selectUser; // 选择的人
    private String forward_msg_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_pick_contacts);
        pageType = getIntent().getIntExtra(PAGE_TYPE, 1);
        forward_msg_id = getIntent().getStringExtra("forward_msg_id");
        textView_title.setText(R.string.select_contacts);
        textView_right_title.setText(R.string.save);
        // Modes 2 and 3 act on a row tap, so the save button is hidden for them.
        if(pageType == 2 || pageType == 3){
        	textView_right_title.setVisibility(View.GONE);
        }
        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        // A missing groupId means a new group is being built; otherwise the current members come
        // from the SDK's group object.
        if (groupId == null) { // 创建群聊
            isCreatingNewGroup = true;
        } else { // 添加群成员
            // 获取已有群成员
            group = EMGroupManager.getInstance().getGroup(groupId);
            exitingMembers = group.getMembers();
        }

        // 获取好友列表
        if (exitingMembers == null) {
            exitingMembers = new ArrayList<String>();
        }
        List<UserInfo> alluserList = new ArrayList<UserInfo>();
        boolean isAdd;
        for (UserInfo user : ContactListManager.getInstance().getContactList().values()) {
            isAdd = true;
            // Fixed system usernames and temporary users are never offered as candidates.
            if(user.getUsername().equals("QL") || user.getUsername().equals("XLXR")
                    || user.getUsername().equals("PYQ") || user.getUsername().equals("GFJG") || user.getUsername().equals("FWQY") || user.getUsername().equals("DYH")
                    || user.getUsername().equals(Constant.SystemContext.QYTD_ID) || user.getUsername().equals(Constant.SystemContext.JWY_ID)
                    || user.getTempuser() != null)
                continue;
            // Contacts whose username matches an existing member, ignoring case, are left out; for
            // example member "Alice" hides contact "alice".
            if(exitingMembers.size() > 0){
            	for(String groupMember : exitingMembers){
                    if (groupMember.equalsIgnoreCase(user.getUsername())) {
                        isAdd = false;
                    }
            	}
            }
            if(isAdd){
            	 alluserList.add(user);
            }
        }
		// Sorting before the adapter is built keeps rows with the same header next to each other,
		// which the header logic in getView relies on.
		CommonUtils.CollectionsSort(alluserList);
        listView = (ListView) findViewById(R.id.list);
        contactAdapter = new PickContactAdapter(this, R.layout.row_contact, alluserList);
        // 设置adapter
        ((Sidebar) findViewById(R.id.sidebar)).setListView(listView);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // In mode 1 a tap anywhere on the row toggles the checkbox, which fires its change
                // listener and so updates selected.
                if(pageType == 1){
            		CheckBox checkBox = ((CheckBox) view.findViewById(R.id.checkbox));
                    checkBox.toggle();
                }else if(pageType == 3){
                	// Mode 3 remembers the target and asks for confirmation in a dialog activity
                	// with request code 1; the answer arrives in onActivityResult.
                	selectUser = contactAdapter.getItem(position);
                	Intent intent = new Intent(GroupPickContactsActivity.this, AlertDialog_HX.class);
                	intent.putExtra("cancel", true);
	                intent.putExtra("titleIsCancel", true);
	                intent.putExtra("msg", getString(R.string.confirm_forward_to, selectUser.getNick()));
					startActivityForResult(intent, 1);
                }
            }

        });
		listView.setOnScrollListener(getPauseOnScrollListener());

        searchBar = (DynamicDataSearchBar) findViewById(R.id.searchBar);
        searchBar.setAdapter(contactAdapter);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is treated as a confirmed forward. An already open ChatActivity is closed
		// first, and any exception from that is ignored.
		if(resultCode == Activity.RESULT_OK) { // 确认转发
			try {
				ChatActivity.activityInstance.finish();
			} catch (Exception e) {
			}
			
			Intent intent = new Intent(GroupPickContactsActivity.this, ChatActivity.class);
			// Without a chosen contact the method returns here, before starting the chat.
			if(selectUser == null) return;
			intent.putExtra("userId", selectUser.getUsername());
			intent.putExtra("forward_msg_id", forward_msg_id);
			intent.putExtra("toNickName", selectUser.getNick());
			intent.putExtra("headImageUrl", App.getInstance().getUserInfo().getHeadImage());
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    protected void onDestroy() {
        // The search bar is released before the base class tears down the activity.
        searchBar.destroy();
        super.onDestroy();
    }

    @Override
    public void doRightClick() {
    	// Only mode 1 can have a selection; in the other modes isHaveCheck stays false.
    	boolean isHaveCheck = false;
    	if(pageType == 1){
    		if(selected.isEmpty()){
    			isHaveCheck = false;
    		}else{
    			isHaveCheck = true;
    		}
    	}
        if (isHaveCheck) {
            // The isAddMember extra decides between adding to the existing group and creating a
            // new one from the same selection.
            if (getIntent().getBooleanExtra("isAddMember", false)) {
                addMembersToGroup(getToBeAddMembers());
            } else {
                createGroup();
            }
        } else if(pageType != 2 && pageType != 3) {
            App.showToast(R.string.qxzzsywlxr);
        }
    }

    /**
     * 添加群成员的具体实现方法
     *
     * @param newmembers
     */
    private void addMembersToGroup(final String[] newmembers) {
        // Disabled so the request cannot be sent twice; it is re-enabled only on failure, since
        // success closes the page.
        relativeLayout_right.setEnabled(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 创建者调用add方法
                    if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
                        EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers);
                    } else {
                        // 一般成员调用invite方法
                        EMGroupManager.getInstance().inviteUser(groupId, newmembers, null);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        	// After the server call succeeds, the notice is posted and each new
                        	// member's UserInfo is appended to the cached group info for groupId
                        	// before closing.
                        	sendMessageDIY(newmembers, groupId,"invite", "", "");
    						for(int i=0;i<newmembers.length;i++){
								UserInfo  user =ContactListManager.getInstance().getUserById(newmembers[i]);
								App.getInstance().getMapGroupInfo().get(groupId).getGroupMemberList().add(user);
								}
                            finish();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            relativeLayout_right.setEnabled(true);
                            // A duration of 1 is Toast.LENGTH_LONG.
                            Toast.makeText(getApplicationContext(), "添加群成员失败: " + e.getMessage(), 1).show();
                        }
                    });
                }
            }
        }).start();
    }
	// 发送群组操作管理员消息
	public static void sendMessageDIY(String[] newmembers, final String HXID,final String action,
			String  username,String groupName) {
		// Builds the notice text from the action: "remove" uses username, "subject" uses
		// groupName, "invite" lists newmembers' nicknames; any other action sends an empty text.
		// The action is also stored in the GroupAction attribute.
		final EMMessage messgae = EMMessage
				.createSendMessage(EMMessage.Type.TXT);
		messgae.setChatType(ChatType.GroupChat);
		StringBuffer sb = new StringBuffer();
		if(action.equals("remove")){
			sb.append(App.getUserinfo().getName() + "踢除了:" + username);
			messgae.setAttribute("GroupAction","remove" );
		}else if(action.equals("subject")){
			sb.append(App.getUserinfo().getName() + "修改了此群名字为:" + groupName);
			messgae.setAttribute("GroupAction", "subject");
		}else if(action.equals("invite")){
			sb.append(App.getUserinfo().getName() + "邀请了:");
			messgae.setAttribute("GroupAction", "invite");  
			// Only members found in the contact list contribute a nickname; a comma follows each
			// one except at the last index, e.g. ["a","b"] with nicks A and B gives "A,B" before
			// "进群".
			for(int i=0;i<newmembers.length;i++){
				if (ContactListManager.getInstance().getContactList()
						.get(newmembers[i]) != null){
					sb.append(ContactListManager.getInstance().getContactList().get(newmembers[i])
							.getNick());
					if(i !=newmembers.length -1)
					sb.append(",");
				}
			}
			sb.append("进群");
		}

		TextMessageBody txtBody = new TextMessageBody(sb.toString());
		messgae.addBody(txtBody);
		// 接收者还是群组的id
		messgae.setReceipt(HXID);
		// Adding to the local conversation first makes the notice part of the group's stored
		// history regardless of when sending completes.
		EMChatManager.getInstance()	.getConversation(HXID).addMessage(messgae);
		EMChatManager.getInstance().sendMessage(messgae, new EMCallBack() {

			@Override
			public void onSuccess() {
				// For "leave", the group is exited only after the notice has been sent
				// successfully, so the notice goes out while the sender is still a member.
				if(action.equals("leave")){
					try {
						EMGroupManager.getInstance().exitFromGroup(HXID);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}


    /**
     * 创建群组
     */
    private void createGroup() {
        // Creation is attempted only while the chat connection is up; otherwise a toast explains
        // why nothing happens.
        if (EMChatManager.getInstance().isConnected()) {

            //创建群组
            relativeLayout_right.setEnabled(false);
            displayLoadingDlg(getString(R.string.zzcl));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Creates the private group from groupName, an empty description, the
                        // selected usernames and 999 as the size argument, then registers its
                        // conversation and posts an invite notice, all off the UI thread.
                        newEmGroup = EMGroupManager.getInstance().createPrivateGroup(groupName, "", getToBeAddMembers(), true, 999);
                        App.getInstance().addEMConversationList(newEmGroup.getGroupId());
                        sendMessageDIY(getToBeAddMembers(), newEmGroup.getGroupId(), "invite", "", "");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the new group chat opens with chatType 2, and both
                                // the group-setup screen and this picker are closed.
                                dismissLoadingDlg();
                                Intent intent = new Intent();
                                intent.setClass(GroupPickContactsActivity.this, ChatActivity.class);
                                intent.putExtra("chatType", 2);
                                intent.putExtra("groupId", newEmGroup.getGroupId());
                                intent.putExtra("groupName", groupName);
                                intent.putExtra("headImageUrl", App.getUserinfo().getHeadImage());
                                startActivity(intent);
                                App.showToast(getString(R.string.cqcg));
                                NewGroupActivity_HX.instance.finish();
                                finish();

                            }
                        });
                    } catch (final Exception e) {
                        // Any failure is shown as a network-unavailable message and re-enables the
                        // save button.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                relativeLayout_right.setEnabled(true);
                                dismissLoadingDlg();
                                Toast.makeText(GroupPickContactsActivity.this, getString(R.string.network_unavailable), 1).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            App.showToast(R.string.dqtxfwqfm);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Snapshot of selected as an array; createGroup calls it twice, and both calls see the same
     * list as long as nothing is ticked meanwhile.
     */
    private String[] getToBeAddMembers() {
        return selected.toArray(new String[] {});
    }

    /**
     * Contact adapter that adds section headers and, depending on pageType, checkboxes (mode 1) or
     * a return-on-tap row (mode 2).
     */
    private class PickContactAdapter extends ContactAdapter {

        public PickContactAdapter(Context context, int resource, List<UserInfo> users) {
            super(context, resource, users, null);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
           final String username = getItem(position).getUsername();
           String header = getItem(position).getHeader();
           TextView tv_header = (TextView) view.findViewById(R.id.header);
            // A header shows only on the first row of its letter group; headers A, A, B show at
            // rows 0 and 2. An empty header string is hidden.
            if (position == 0 || (header != null && !header.equals(getItem(position - 1).getHeader()))) {
                if ("".equals(header)) {
                    tv_header.setVisibility(View.GONE);
                } else {
                	tv_header.setVisibility(View.VISIBLE);
                	tv_header.setText(header);
                }
            } else {
            	tv_header.setVisibility(View.GONE);
            }
            final CheckBox checkBox = ((CheckBox) view.findViewById(R.id.checkbox));
            if(pageType == 1){
            	checkBox.setVisibility(View.VISIBLE);
            	// In mode 1 the avatar's left margin is removed to make room for the checkbox.
            	ImageView avater = (ImageView) view.findViewById(R.id.avatar);
            	 // 去掉头像的左边距
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avater.getLayoutParams();
                params.leftMargin = 0;
                avater.setLayoutParams(params);
                
                if (exitingMembers != null && isContainsGroupMemberId(username)) {
                    checkBox.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
                } else {
                    checkBox.setButtonDrawable(R.drawable.checkbox_bg_selector);
                }
                if(checkBox != null){
                	// A fresh listener replaces the one left by a recycled view before setChecked
                	// below, so the state restored here updates selected for this row's username
                	// and not the previous one.
                	checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        	//判断该用户在群成员的列表中，是否被选中
                            if (isContainsGroupMemberId(username)) {
                                isChecked = true;
                                checkBox.setChecked(true);
                            }
                            
                            // In single-choice mode any previous pick is dropped before the new
                            // state is recorded.
                            if(isSignleChecked){
                            	selected.clear();
                            }
                            
                            if (isChecked) {
                                if (!selected.contains(username)) {
                                    selected.add(username);
                                }
                            } else {
                                if (selected.contains(username)) {
                                    selected.remove(username);
                                }
                            }

                            if (isSignleChecked && isChecked) {
                            	//刷新反选的check box
                            	contactAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // 刷新checkbox状态
                    if (exitingMembers.contains(username)) {
                        checkBox.setChecked(true);
                        selected.add(username);
                    } else {
                        checkBox.setChecked(selected.contains(username));
                    }
                }
            }else if(pageType == 2){
            	// Mode 2 wraps the tapped contact's id, avatar, nickname and account type in a new
            	// UserInfo and returns it as a one-element "newmembers" list with RESULT_OK.
            	ViewHolder viewHolder = new ViewHolder();
            	viewHolder.contactRL = (RelativeLayout) view.findViewById(R.id.contactRL);
            	viewHolder.contactRL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						List<UserInfo> groupMembers = new ArrayList<UserInfo>();
						String id = contactAdapter.getItem(position).getUsername();
						String headImage = contactAdapter.getItem(position).getAvatar();
						String username = contactAdapter.getItem(position).getNick();
						String type1 =  contactAdapter.getItem(position).getAccounttype();
						UserInfo groupMember = new UserInfo();
						groupMember.setHeadImage(headImage);
						groupMember.setId(id);
						groupMember.setName(username);
						groupMember.setType(type1);
						groupMembers.add(groupMember);
						Intent intent = new Intent();
						// The cast works because groupMembers is an ArrayList and UserInfo is
						// passed as Parcelable.
						intent.putParcelableArrayListExtra("newmembers",(ArrayList<? extends Parcelable>) groupMembers);
						setResult(RESULT_OK,intent);
						finish();
					}
				});
            }
            return view;
        }
    }

    /**
     * 判断该用户在群成员的列表中，是否被选中
     *
     * @param username
     * @return
     */
    private boolean isContainsGroupMemberId(String username) {
        // Linear scan ignoring case, unlike the case-sensitive exitingMembers.contains used when
        // restoring checkbox state.
        for (int i = 0; i < exitingMembers.size(); i++) {
            if (exitingMembers.get(i).equalsIgnoreCase(username)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the row layout only long enough to attach the mode 2 click listener.
     */
    class ViewHolder {
        private RelativeLayout contactRL;
    }
}
