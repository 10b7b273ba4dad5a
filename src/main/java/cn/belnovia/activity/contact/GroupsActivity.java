/*
 * Shows the user's chat groups in a list ordered by latest message time and opens a group chat
 * when a row is tapped. updateAndSortGroupList refills the shared grouplist from EMGroupManager
 * and sorts it. onCreate, onResume, the broadcast receiver and the background refresh each call it
 * before notifying GroupAdapter, which reads grouplist for every row. onResume also starts a
 * thread that fetches each group from the server, stores it locally, then re-sorts on the UI
 * thread. The static instance and the receiver are set up in initdata and released in onDestroy.
 */
package cn.belnovia.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.ChatHistoryAdapter;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.utils.SmileUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupsActivity extends BaseActivity {
    
	/**
	 * Points at the live activity; assigned in initdata and set back to null in onDestroy.
	 */
	public static GroupsActivity instance;
	
	/**
	 * Any broadcast with this action makes the receiver rebuild grouplist and refresh the title
	 * count and the rows.
	 */
	public static String ACTION_GROUPSACTIVITY_MESSAGE_SEND="ACTION_GROUPSACTIVITY_MESSAGE_SEND";
    
    private PreferenceUtils preference = null;
    private ListView groupListView;
    private BroadcastReceiver receiver;
    /**
     * Shared by the adapter, the click listener and the title; its contents are cleared and
     * refilled in place, so the adapter keeps reading the same list object.
     */
    protected List<EMGroup> grouplist;
    private GroupAdapter groupAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_groups);

        findviewsById();
        // Views must be found first, because initdata sets the adapter on groupListView.
        initdata();
    }

    private void initdata() {
    	instance=this;
        // The list is filled before the adapter and the title read grouplist.size().
        updateAndSortGroupList();

        groupAdapter = new GroupAdapter();
        groupListView.setAdapter(groupAdapter);
        textView_right_title.setText(R.string.cjq);
        // The group count is formatted into the title string and rendered as HTML.
        textView_title.setText(Html.fromHtml(getString(R.string.ql_title_bar, grouplist.size())));
        
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateAndSortGroupList();
                textView_title.setText(Html.fromHtml(getString(R.string.ql_title_bar, grouplist.size())));
                groupAdapter.notifyDataSetChanged();
            }
        };
        // Runs after receiver is assigned, because registerBroadcast registers that field.
        registerBroadcast();
        
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
            	// 2 = group chat
            	intent.putExtra("chatType", 2);
            	// position indexes grouplist directly, which holds because getCount returns
            	// grouplist.size() and rows are drawn in list order.
            	intent.putExtra("groupId", grouplist.get(position).getGroupId());

            	intent.putExtra("headImageUrl", App.getUserinfo().getHeadImage());
            	intent.putExtra("groupName", grouplist.get(position).getGroupName());

            	startActivity(intent);
            }
        });
        
    }

    private void findviewsById() {
        groupListView = (ListView)findViewById(R.id.list);
        
    }

    private void updateAndSortGroupList() {
    	// The list is created lazily and then cleared, so repeated calls replace the groups
    	// instead of appending duplicates.
    	if(grouplist==null){
    		grouplist = new ArrayList<EMGroup>();
    	}
    	grouplist.clear();
    	
    	// Copies every group the manager holds into grouplist, then orders them by last message
    	// time.
    	for(int i=0;i<EMGroupManager.getInstance().getAllGroups().size();i++){
    		EMGroup emgroup=EMGroupManager.getInstance().getAllGroups().get(i);
    		grouplist.add(emgroup);
    	}
    	
    	sortUserByLastChatTime(grouplist);
    } 

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onResume(){
    	super.onResume();
    	// The Android lifecycle also calls onResume right after onCreate, so on first start the
    	// list is built twice before the server refresh begins.
    	updateAndSortGroupList();
        textView_title.setText(Html.fromHtml(getString(R.string.ql_title_bar, grouplist.size())));
        groupAdapter.notifyDataSetChanged();
        taskupdateGroups();
    }
    
    private void taskupdateGroups(){
    	new Thread(new Runnable() {
			public void run() {
				try {
					// For each group, fetches it from the server and writes the result back to the
					// local store. An exception on any group skips the remaining groups and the UI
					// update.
					for(int i=0;i<EMGroupManager.getInstance().getAllGroups().size();i++){
						EMGroup emgroup=EMGroupManager.getInstance().getAllGroups().get(i);
						
						EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(emgroup.getGroupId());
					    // 加入到内存
					    EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
					}
					// The list and the adapter are changed only on the UI thread, after all server
					// updates finish.
					runOnUiThread(new Runnable() {
						public void run() {
							updateAndSortGroupList();
			                groupAdapter.notifyDataSetChanged();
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
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null only if initdata never reached its assignment.
        if(receiver!=null)
        this.unregisterReceiver(receiver);
        instance=null;
    }
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    
    @Override
    public void doRightClick() {
        super.doRightClick();
		// Opens group creation with request code 0; onActivityResult only defers to the
		// superclass.
		startActivityForResult(new Intent(this, NewGroupActivity_HX.class), 0);
    }
    
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GROUPSACTIVITY_MESSAGE_SEND);
		this.registerReceiver(receiver, filter);
	}

    /**
     * Stored in each row's tag, so findViewById runs only when a row is first inflated.
     * GridAdapter fills only imageView_avatar.
     */
    class ViewHolder {
        ImageView imageView_avatar;
        TextView textView_name;
        TextView textView_person_count;
        TextView textView_message;
        ImageView imageView_group_status;
    }
    
    class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return grouplist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflating with a null parent leaves the row's layout params to the ListView.
                convertView = LayoutInflater.from(GroupsActivity.this).inflate(R.layout.chat_group, null);
                viewHolder = new ViewHolder();
                
                viewHolder.imageView_avatar = (ImageView) convertView.findViewById(R.id.imageView_avatar);
                viewHolder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
                viewHolder.textView_person_count = (TextView)convertView.findViewById(R.id.textView_person_count);
                viewHolder.textView_message = (TextView)convertView.findViewById(R.id.textView_message);
                
                // Clears the text on freshly inflated rows before the position's data is bound.
                viewHolder.textView_name.setText("");
                viewHolder.textView_person_count.setText("");
                viewHolder.textView_message.setText("");
                
                viewHolder.imageView_group_status=(ImageView)convertView.findViewById(R.id.imageView_group_status);
                
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            
            // The preference store is named after the current account, so mute flags are kept per
            // user and are read again for every row.
            preference = PreferenceUtils.getInstance(GroupsActivity.this, "belnovia"+App.getInstance().getAccount(), Context.MODE_APPEND);
            // blocked groups show the no-message icon, a stored "0" shows the no-voice icon
            if(grouplist.get(position).getMsgBlocked()){
            	viewHolder.imageView_group_status.setVisibility(View.VISIBLE);
            	viewHolder.imageView_group_status.setImageResource(R.drawable.icon_no_message_black);
            }else if(preference.getStringValue(grouplist.get(position).getGroupId(), "").equals("0")){
            	viewHolder.imageView_group_status.setVisibility(View.VISIBLE);
            	viewHolder.imageView_group_status.setImageResource(R.drawable.icon_no_voice_black);
            }else{
            	viewHolder.imageView_group_status.setVisibility(View.GONE);
            }
            
            viewHolder.textView_name.setText(grouplist.get(position).getGroupName());
            if(grouplist.get(position).getMembers()!=null){
            	// A group with 5 members shows "  (5人)" after its name.
            	viewHolder.textView_person_count.setText("  ("+grouplist.get(position).getMembers().size()+"人)");
            }
            
            // The last message comes from the conversation that has the group id as its key.
            EMConversation conversation = EMChatManager.getInstance().getConversation(grouplist.get(position).getGroupId());
    		
    		EMMessage lastMessage = conversation.getLastMessage();
    		if(lastMessage!=null){
    			String messageDigest=ChatHistoryAdapter.getMessageDigest(lastMessage, GroupsActivity.this);
	    		// A digest that contains an image file extension is shown as the picture label
	    		// string. Any other digest is rendered with smiley spans.
	    		if (messageDigest.contains(".png") || messageDigest.contains(".jpg") || messageDigest.contains(".jpeg")) {
	    			viewHolder.textView_message.setText(getString(R.string.tp));
	    		} else {
	    			viewHolder.textView_message.setText(SmileUtils.getSmiledText(GroupsActivity.this,
	    					ChatHistoryAdapter.getMessageDigest(lastMessage, GroupsActivity.this)), TextView.BufferType.SPANNABLE);
	    		}
    		}else{
    			// Cleared so that a recycled row does not show the previous group's message.
    			viewHolder.textView_message.setText("");
    		}
            
            return convertView;
        }
        
       
    }
    
    /**
     * Builds avatar cells from a list of image URLs and shows at most nine of them. Rows reuse the
     * shared ViewHolder type.
     */
    public class GridAdapter extends BaseAdapter
	{
		List<String> mAvatarList;

		public GridAdapter(List<String> avatarList)
		{
			mAvatarList = avatarList;
		}

		@Override
		public int getCount()
		{
			// Caps the count at nine: 12 avatars give 9, 9 give 9, and 8 give 8.
			return mAvatarList.size() > 8 ? 9 : mAvatarList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;

			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GroupsActivity.this).inflate(R.layout.avatar, null);

				viewHolder.imageView_avatar = (ImageView) convertView.findViewById(R.id.imageView_avatar);

				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each cell shows the URL at its position, with display options built around the
			// bg_head_b drawable.
			App.imageLoader.displayImage(mAvatarList.get(position), viewHolder.imageView_avatar,
					ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b));

			return convertView;
		}
	}
    
		/**
		 * Sorts newest-first by the time of each group's last message. Groups with no conversation
		 * or no last message get time 0, so they sink to the end.
		 */
		private void sortUserByLastChatTime(List<EMGroup> chatList)
		{
		 Collections.sort(chatList, new Comparator<EMGroup>()
		 {
		
		  @Override
		  public int compare(EMGroup chatRow1, EMGroup chatRow2)
		  {
		   // -1 stays when the first row's message is newer. For example, times 500 and 300 give
		   // -1, so the 500 group comes first. 300 against 500 gives 1, and equal times give 0.
		   int flag = -1;
		   
		   // Conversations are looked up in the App-held map by group id, not through
		   // EMChatManager as getView does.
		   EMConversation conversation1=App.getInstance().geteEMConversationList().get(chatRow1.getGroupId());
		   EMConversation conversation2=App.getInstance().geteEMConversationList().get(chatRow2.getGroupId());
			   long msgTime1=1;
			   long msgTime2=1;
			   if(conversation1==null||conversation1.getLastMessage()==null){
				   msgTime1=0;
			   }else{
				   msgTime1=conversation1.getLastMessage().getMsgTime();
			   }
			   if(conversation2==null||conversation2.getLastMessage()==null){
				   msgTime2=0;
			   }else{
				   msgTime2=conversation2.getLastMessage().getMsgTime();
			   }
			   if (msgTime1 == msgTime2) {
				    flag = 0;
				   }
				   else if (msgTime2 > msgTime1)
				   {
				    flag = 1;
				   }
		   return flag;
		  }
		 });
		
		 }
		
}
