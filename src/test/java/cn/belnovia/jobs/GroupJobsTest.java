package cn.belnovia.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.AlertDialogUpdate;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.contact.ExitGroupDialog;
import cn.belnovia.activity.contact.GroupChatActivity;
import cn.belnovia.activity.contact.GroupDetailsActivity;
import cn.belnovia.activity.contact.GroupListActivity;
import cn.belnovia.activity.contact.GroupMembers;
import cn.belnovia.activity.contact.GroupMembersActitviy;
import cn.belnovia.activity.contact.GroupPickContactsActivity;
import cn.belnovia.activity.contact.GroupsActivity;
import cn.belnovia.activity.contact.GroupsMembersAvatars;
import cn.belnovia.activity.contact.NewGroupActivity_HX;
import cn.belnovia.activity.contact.TwoCodeActivity;
import cn.belnovia.im.MsgType;
import cn.belnovia.model.contact.GroupChatInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups. */
public class GroupJobsTest extends AppTestCase {

	/** Seeded server-side groups of the older group chat. */
	private static final String SERVER_GROUP = "5d0000000000000000000001", SERVER_GROUP2 = "5d0000000000000000000002";

	@Test
	public void listGroupsOpenChatCreateGroup() throws Exception {
		String[] acc = friends(3);
		GroupsActivity groups = groups(loginAs(acc[0], "secret1"));
		click(groups, R.id.relativeLayout_right);
		NewGroupActivity_HX name = follow(groups, NewGroupActivity_HX.class);
		type(name, R.id.et_group_name, "周末爬山");
		click(name, R.id.relativeLayout_right);
		GroupPickContactsActivity pick = follow(name, GroupPickContactsActivity.class);
		clickRow(pick, R.id.list, "用户");
		clickRow(pick, R.id.list, "用户");
		click(pick, R.id.relativeLayout_right);
		ChatActivity chat = awaitNext(pick, ChatActivity.class);
		assertEquals("周末爬山", text(chat, R.id.textView_title));
		assertEquals("创建群聊成功", lastToast());
		assertTrue(name.isFinishing());

		InstrumentationRegistry.getInstrumentation().callActivityOnResume(groups);
		settle();
		String rows = rowsText(groups.findViewById(R.id.list));
		assertTrue(rows, rows.contains("周末爬山") && rows.contains("(3人)") && rows.contains("邀请了"));
		clickRow(groups, R.id.list, "周末爬山");
		chat = follow(groups, ChatActivity.class);
		assertEquals("周末爬山", text(chat, R.id.textView_title));
	}

	@Test
	public void addMembersByPickingContacts() throws Exception {
		String[] acc = friends(4);
		EMGroup g = group(acc[0], "同学", acc[1]);
		GroupDetailsActivity details = details(loginAs(acc[0], "secret1"), "同学");
		GridView grid = (GridView) details.findViewById(R.id.gridview);
		// the tile before the last: add members
		grid.getChildAt(grid.getAdapter().getCount() - 2).findViewById(R.id.imageView_avatar).performClick();
		GroupPickContactsActivity pick = follow(details, GroupPickContactsActivity.class);
		String offered = rowsText(pick.findViewById(R.id.list));
		assertEquals(offered, 2, offered.split("用户").length - 1); // not the member already in
		clickRow(pick, R.id.list, "用户");
		clickRow(pick, R.id.list, "用户");
		click(pick, R.id.relativeLayout_right);
		waitFor("members added", () -> pick.isFinishing());
		returnResult(pick, details);
		settle();
		assertEquals(4, g.getMembers().size());
		assertEquals("4人", text(details, R.id.textView_member_count));
	}

	@Test
	public void ownerRenamesMutesClearsRemovesDissolves() throws Exception {
		String[] acc = friends(3);
		EMGroup g = group(acc[0], "读书会", acc[1], acc[2]);
		GroupDetailsActivity details = details(loginAs(acc[0], "secret1"), "读书会");

		click(details, R.id.relativeLayout_group_name);
		AlertDialogUpdate rename = follow(details, AlertDialogUpdate.class);
		type(rename, R.id.editText_groupName, "读书分享会");
		clickText(rename.getWindow().getDecorView(), "确定");
		returnResult(rename, details);
		settle();
		assertEquals("读书分享会", g.getGroupName());
		assertEquals("读书分享会", text(details, R.id.textView_group_name));

		click(details, R.id.imageView_swith);
		assertTrue(EMChatManager.getInstance().getChatOptions().getReceiveNotNoifyGroup().contains(g.getGroupId()));

		click(details, R.id.clear_all_history);
		confirm(details);
		assertEquals(0, EMChatManager.getInstance().getConversation(g.getGroupId()).getAllMessages().size());
		assertEquals("已清空聊天记录", lastToast());

		// the last tile: remove members, in the member list
		GridView grid = (GridView) details.findViewById(R.id.gridview);
		grid.getChildAt(grid.getAdapter().getCount() - 1).findViewById(R.id.imageView_avatar).performClick();
		GroupMembersActitviy members = follow(details, GroupMembersActitviy.class);
		settle();
		removeRow(members, 2);
		members.onBackPressed();
		returnResult(members, details);
		settle();
		assertEquals(2, g.getMembers().size());
		assertEquals("2人", text(details, R.id.textView_member_count));

		click(details, R.id.btn_exitdel_grp);
		ExitGroupDialog dissolve = follow(details, ExitGroupDialog.class);
		click(dissolve, R.id.btn_exit);
		returnResult(dissolve, details);
		settle();
		waitFor("dissolved", () -> details.isFinishing());
		assertTrue(EMGroupManager.getInstance().getAllGroups().isEmpty());
	}

	@Test
	public void memberBlocksAndLeaves() throws Exception {
		String[] acc = friends(3);
		EMGroup g = group(acc[0], "羽毛球", acc[1], acc[2]);
		GroupDetailsActivity details = details(loginAs(acc[1], "secret1"), "羽毛球");
		assertEquals(View.GONE, details.findViewById(R.id.btn_exitdel_grp).getVisibility());
		click(details, R.id.relativeLayout_group_name);
		assertEquals("只有群主才能修改群名称", lastToast());

		click(details, R.id.imageView_swith_block_group);
		waitFor("blocked", () -> g.getMsgBlocked());

		click(details, R.id.btn_exit_grp);
		ExitGroupDialog exit = follow(details, ExitGroupDialog.class);
		click(exit, R.id.btn_exit);
		returnResult(exit, details);
		settle();
		waitFor("left", () -> details.isFinishing());
		assertNull(EMGroupManager.getInstance().getGroup(g.getGroupId()));
		assertFalse(g.getMembers().contains(acc[1]));
		assertEquals(2, g.getMembers().size());
	}

	@Test
	public void memberListSearchAndAvatars() throws Exception {
		String[] acc = friends(4);
		group(acc[0], "邻居", acc[3], acc[1], acc[2]);
		GroupDetailsActivity details = details(loginAs(acc[0], "secret1"), "邻居");
		click(details, R.id.linearLayout_group_name);
		GroupMembersActitviy members = follow(details, GroupMembersActitviy.class);
		settle();
		ListView list = (ListView) members.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		// the owner first, then by name (the server answers in the order asked)
		String owner = name(acc[0]);
		String all = rowsText(members.findViewById(R.id.list));
		assertTrue(all, all.startsWith("群主\n" + owner + "\n"));
		assertTrue(all, all.indexOf(name(acc[1])) < all.indexOf(name(acc[2]))
				&& all.indexOf(name(acc[2])) < all.indexOf(name(acc[3])));

		type(members, R.id.query, name(acc[2]).substring(2));
		settle();
		assertEquals(1, list.getAdapter().getCount());
		type(members, R.id.query, "yonghu");
		settle();
		assertEquals(4, list.getAdapter().getCount());
		type(members, R.id.query, "");
		settle();

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("群主不能删除自己", lastToast());

		// opened directly: nothing in the app starts it
		GroupsMembersAvatars avatars = open(GroupsMembersAvatars.class,
				new Intent().putExtra("groupId", EMGroupManager.getInstance().getAllGroups().get(0).getGroupId()));
		settle();
		String grid = rowsText(avatars.findViewById(R.id.mGridView));
		assertTrue(grid, grid.contains(owner) && grid.contains(name(acc[3])));
	}

	@Test
	public void memberListLoadsByPages() throws Exception {
		String[] acc = friends(1);
		String[] others = new String[120];
		for (int i = 0; i < others.length; i++) {
			others[i] = String.format("m%03d", i);
		}
		group(acc[0], "大群", others);
		GroupDetailsActivity details = details(loginAs(acc[0], "secret1"), "大群");
		click(details, R.id.linearLayout_group_name);
		GroupMembersActitviy members = follow(details, GroupMembersActitviy.class);
		final ListView list = (ListView) members.findViewById(R.id.list);
		waitFor("page 1", () -> list.getAdapter() != null);
		assertEquals(99, list.getAdapter().getCount()); // the owner and 98 others
		((AbPullToRefreshView) members.findViewById(R.id.abPullToRefreshView)).footerLoading();
		waitFor("page 2", () -> list.getAdapter().getCount() == 121);
	}

	@Test
	public void serverGroupChatListChatMembersLeave() throws Exception {
		String[] acc = friends(1);
		loginAs(acc[0], "secret1");
		call("groupTwoCodeScan", "token", App.getInstance().getToken(), "groupId", SERVER_GROUP);
		// opened directly: nothing in the app starts the older group chat
		GroupListActivity groups = open(GroupListActivity.class);
		final GridView grid = (GridView) groups.findViewById(R.id.groud_gv);
		waitFor("groups", () -> grid.getAdapter().getCount() == 1);
		settle();
		assertTrue(rowsText(groups.findViewById(R.id.groud_gv)).contains("社区邻里群"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		GroupChatActivity chat = follow(groups, GroupChatActivity.class);

		click(chat, R.id.btn_send);
		assertEquals("发送内容不能为空", lastToast());
		type(chat, R.id.et_msg, "大家好");
		click(chat, R.id.btn_send);
		waitFor("sent", () -> rowsText(chat.findViewById(R.id.lv_chats)).contains("大家好"));
		// resumed once more, the screen lists a message that arrives once
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
		GroupChatInfo arrived = new GroupChatInfo();
		arrived.setGroupId(SERVER_GROUP);
		arrived.setMsgType(MsgType.MT_TEXT);
		arrived.setMsgContent("欢迎");
		arrived.setIsCome("true");
		chat.sendBroadcast(new Intent("action_groupmsg_recieve").putExtra("chat_info", arrived));
		settle();
		String rows = rowsText(chat.findViewById(R.id.lv_chats));
		assertEquals(rows, 2, rows.split("欢迎", -1).length);

		click(chat, R.id.btn_right);
		GroupMembers members = follow(chat, GroupMembers.class);
		final String me = name(acc[0]);
		waitFor("members", () -> rowsText(members.findViewById(R.id.members_gv)).contains(me));
		assertTrue(rowsText(members.findViewById(R.id.members_gv)).contains("市民服务中心")); // the owner
		assertEquals("退出群聊", text(members, R.id.btn_right));
		click(members, R.id.btn_right);
		confirmAlert();
		waitFor("left", () -> "已退出当前群聊".equals(lastToast()));
		assertEquals(MainActivity.class.getName(),
				shadowOf(members).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, call("groupList", "token", App.getInstance().getToken()).getJSONArray("groupList").size());
	}

	@Test
	public void joinByGroupCode() throws Exception {
		String[] acc = friends(1);
		loginAs(acc[0], "secret1");
		// opened directly: nothing in the app starts it
		open(TwoCodeActivity.class, new Intent().putExtra("groupId", "no-such-group"));
		waitFor("refused", () -> "该群组不存在".equals(lastToast()));
		ShadowToast.reset();
		open(TwoCodeActivity.class, new Intent().putExtra("groupId", SERVER_GROUP2));
		settle();
		assertNull(lastToast());
		String groups = call("groupList", "token", App.getInstance().getToken()).toJSONString();
		assertTrue(groups, groups.contains(SERVER_GROUP2) && groups.contains(acc[0]));
	}

	@Test
	public void mistakesOfNameAndPickAreCaught() throws Exception {
		String[] acc = friends(2);
		EMGroup g = group(acc[0], "球友", acc[1]);
		GroupsActivity groups = groups(loginAs(acc[0], "secret1"));
		click(groups, R.id.relativeLayout_right);
		NewGroupActivity_HX name = follow(groups, NewGroupActivity_HX.class);
		type(name, R.id.et_group_name, "  ");
		click(name, R.id.relativeLayout_right);
		assertEquals("请输入群名称", lastToast());
		assertNull(shadowOf(name).getNextStartedActivity());

		type(name, R.id.et_group_name, "球友二群");
		click(name, R.id.relativeLayout_right);
		GroupPickContactsActivity pick = follow(name, GroupPickContactsActivity.class);
		click(pick, R.id.relativeLayout_right);
		assertEquals("请选择至少一位联系人", lastToast());
		assertEquals(1, EMGroupManager.getInstance().getAllGroups().size());

		clickRow(groups, R.id.list, "球友");
		ChatActivity chat = follow(groups, ChatActivity.class);
		click(chat, R.id.relativeLayout_right);
		GroupDetailsActivity details = follow(chat, GroupDetailsActivity.class);
		for (String bad : new String[] { " ", "球&友" }) {
			click(details, R.id.relativeLayout_group_name);
			AlertDialogUpdate rename = follow(details, AlertDialogUpdate.class);
			type(rename, R.id.editText_groupName, bad);
			clickText(rename.getWindow().getDecorView(), "确定");
			AlertDialog_HX refused = follow(rename, AlertDialog_HX.class);
			assertEquals("群名称不能为空，且不能包含&", text(refused, R.id.alert_message));
			assertFalse(rename.isFinishing());
		}
		assertEquals("球友", g.getGroupName());
	}

	private static final EMCallBack NO_CALLBACK = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	/** A group the owner made in the chat service before this user opens the app. */
	private static EMGroup group(String owner, String name, String... members) throws Exception {
		EMChatManager.getInstance().login(owner, "", NO_CALLBACK);
		EMGroup g = EMGroupManager.getInstance().createPrivateGroup(name, "", members, true, 999);
		EMChatManager.getInstance().logout();
		return g;
	}

	/** From the main screen: the contacts tab, the group chats row. */
	private static GroupsActivity groups(MainActivity main) throws Exception {
		click(main, R.id.iv_contact);
		settle();
		clickRow(main, R.id.list, "群聊");
		return follow(main, GroupsActivity.class);
	}

	/** From the main screen to a group's chat, then its details, its members loaded. */
	private static GroupDetailsActivity details(MainActivity main, String group) throws Exception {
		GroupsActivity groups = groups(main);
		clickRow(groups, R.id.list, group);
		ChatActivity chat = follow(groups, ChatActivity.class);
		click(chat, R.id.relativeLayout_right);
		GroupDetailsActivity details = follow(chat, GroupDetailsActivity.class);
		settle();
		return details;
	}

	/** Long-presses a member row and picks the dialog's "remove" item. */
	private static void removeRow(GroupMembersActitviy members, int position) throws Exception {
		ListView list = (ListView) members.findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		settle();
	}

	/** A user's name as the server keeps it. */
	private static String name(String account) throws Exception {
		return call("groupMemberListByUid", "token", App.getInstance().getToken(), "ids", account)
				.getJSONArray("groupMemberList").getJSONObject(0).getString("name");
	}

	/** n new users, the others all friends of the first; answers their accounts. */
	private static String[] friends(int n) throws Exception {
		String[] acc = new String[n];
		JSONObject[] login = new JSONObject[n];
		for (int i = 0; i < n; i++) {
			login[i] = registerUser(newAccount(), "secret1");
			acc[i] = accountOf(login[i]);
			if (i > 0) {
				befriend(login[0], login[i]);
			}
		}
		return acc;
	}
}
