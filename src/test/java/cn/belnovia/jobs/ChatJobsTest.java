package cn.belnovia.jobs;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.contact.GroupDetailsActivity;
import cn.belnovia.activity.contact.GroupMembersActitviy;
import cn.belnovia.activity.contact.GroupPickContactsActivity;
import cn.belnovia.activity.contact.IMImagesGalleryActivity;
import cn.belnovia.activity.contact.IMImagesGridViewActivity;
import cn.belnovia.activity.contact.SearchFriendActivity;
import cn.belnovia.activity.contact.SelectGroupChatActitviy;
import cn.belnovia.activity.index.DYHActivity;
import cn.belnovia.activity.settings.NoticeSettingActivity;
import cn.belnovia.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen and chat. */
public class ChatJobsTest extends AppTestCase {

	/** Users made on the server, the first a friend of each other one; answers their logins. */
	private static JSONObject[] friends(int n) throws Exception {
		JSONObject[] users = new JSONObject[n];
		for (int i = 0; i < n; i++) {
			String mobile = newAccount();
			users[i] = registerUser(mobile, "secret1");
			users[i].put("mobile", mobile);
			if (i > 0) {
				befriend(users[0], users[i]);
			}
		}
		return users;
	}

	private static JSONObject[] friends() throws Exception {
		return friends(2);
	}

	/** A text message from someone else, with the sender's name as ChatActivity attaches it. */
	private static EMMessage incoming(String from, String to, String text, boolean group) {
		return deliver(message(from, to, text, group));
	}

	private static EMMessage message(String from, String to, String text, boolean group) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		if (group) {
			m.setChatType(EMMessage.ChatType.GroupChat);
		}
		m.setFrom(from);
		m.setTo(to);
		m.setAttribute("nickName", "Bee");
		m.setAttribute("headImageUrl", "");
		m.addBody(new TextMessageBody(text));
		return m;
	}

	private static EMMessage deliver(EMMessage m) {
		EMChatManager.getInstance().deliverIncomingMessage(m);
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	private static ListView chatList(MainActivity main) {
		return (ListView) main.findViewById(R.id.lv_chat_history);
	}

	/** Opens the newest chat from the recent chats (row 0 is the market). */
	private static ChatActivity openNewestChat(MainActivity main) {
		chatList(main).performItemClick(null, 1, 1);
		return follow(main, ChatActivity.class);
	}

	private static String row(ListView lv, int position) {
		return screenText(lv.getAdapter().getView(position, null, lv));
	}

	private static String body(EMMessage m) {
		return ((TextMessageBody) m.getBody()).getMessage();
	}

	/** Goes back from a screen, which Android then destroys. */
	private static void leave(android.app.Activity screen) {
		screen.finish();
		destroy(screen);
		screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
	}

	private static void menuItem(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void mainScreenTabsAndUnreadBadge() throws Exception {
		JSONObject[] f = friends();
		MainActivity main = loginAs(f[0].getString("mobile"), "secret1");
		assertEquals("首页", text(main, R.id.textView_title));
		click(main, R.id.iv_contact);
		settle();
		assertEquals("联系人", text(main, R.id.textView_title));
		click(main, R.id.iv_service);
		click(main, R.id.iv_setting);
		settle();
		assertEquals("我", text(main, R.id.textView_title));
		assertTrue(main.ivSetting.isChecked());
		assertFalse(main.ivIndex.getTvNum().isShown());
		incoming(accountOf(f[1]), accountOf(f[0]), "hello A", false);
		settle();
		assertEquals(View.VISIBLE, main.ivIndex.getTvNum().getVisibility());
		click(main, R.id.iv_index);
		settle();
		assertTrue(row(chatList(main), 1).contains("hello A"));
		// the chats tab's "+" offers a group chat, adding a friend and scanning
		click(main, R.id.textView_right_title);
		menuItem("添加朋友");
		follow(main, SearchFriendActivity.class);
		// pushes re-broadcast as the push receiver sends them: a circle update, a message to me
		main.sendBroadcast(new Intent("friendCircle"));
		main.sendBroadcast(new Intent("messageToMe"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.ivContact.getTvNum().isShown());
		assertTrue(main.ivSetting.getTvNum().isShown());
		click(main, R.id.iv_setting);
		assertFalse(main.ivSetting.getTvNum().isShown());
	}

	@Test
	public void recentChatsOpenAndDelete() throws Exception {
		JSONObject[] f = friends();
		MainActivity main = loginAs(f[0].getString("mobile"), "secret1");
		String b = accountOf(f[1]);
		incoming(b, accountOf(f[0]), "first", false);
		incoming(b, accountOf(f[0]), "second", false);
		settle();
		ListView lv = chatList(main);
		assertEquals(2, lv.getAdapter().getCount());
		String r = row(lv, 1);
		assertTrue(r, r.contains("second") && r.contains("2"));
		ChatActivity chat = openNewestChat(main);
		assertEquals(2, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount());
		chat.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, EMChatManager.getInstance().getConversation(b).getUnreadMsgCount());
		assertFalse(main.ivIndex.getTvNum().isShown());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		menuItem("删除该聊天");
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void chatWithOnePerson() throws Exception {
		JSONObject[] f = friends();
		MainActivity main = loginAs(f[0].getString("mobile"), "secret1");
		String b = accountOf(f[1]);
		incoming(b, accountOf(f[0]), "hi", false);
		ChatActivity chat = openNewestChat(main);
		EMConversation conversation = EMChatManager.getInstance().getConversation(b);
		// an empty text is not sent
		click(chat, R.id.btn_send);
		assertEquals(1, conversation.getMsgCount());
		type(chat, R.id.et_sendmessage, "hello B");
		click(chat, R.id.btn_send);
		// an emoji from the panel
		click(chat, R.id.iv_emoticons);
		GridView emoji = (GridView) chat.findViewById(R.id.gv_emoticons);
		assertTrue(emoji.getAdapter().getCount() > 10);
		emoji.performItemClick(null, 0, 0);
		click(chat, R.id.btn_send);
		List<EMMessage> sent = conversation.getAllMessages();
		assertEquals(3, sent.size());
		assertEquals("hello B", body(sent.get(1)));
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		TextView smiley = (TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_chatcontent);
		assertEquals(1, ((Spanned) smiley.getText()).getSpans(0, smiley.length(), ImageSpan.class).length);
		// a picture from the gallery goes up to the server, then out
		click(chat, R.id.btn_more);
		click(chat, R.id.btn_picture);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("p")))));
		waitFor("picture sent", () -> conversation.getMsgCount() == 4
				&& ((ImageMessageBody) conversation.getLastMessage().getBody()).getRemoteUrl() != null);
		assertEquals(EMMessage.Status.SUCCESS, conversation.getLastMessage().status);
		// a voice note: hold the button a second, let go; then play it
		click(chat, R.id.btn_set_mode_voice);
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1100);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor("voice sent", () -> conversation.getMsgCount() == 5
				&& ((VoiceMessageBody) conversation.getLastMessage().getBody()).getRemoteUrl() != null);
		VoiceMessageBody voice = (VoiceMessageBody) conversation.getLastMessage().getBody();
		assertTrue(voice.getLength() >= 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getLocalUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		lv.getAdapter().getView(4, null, lv).findViewById(R.id.ll_voice).performClick();
		assertTrue(ChatActivity.isPlaying);
		lv.getAdapter().getView(4, null, lv).findViewById(R.id.ll_voice).performClick();
		assertFalse(ChatActivity.isPlaying);
		// copy, then delete a message
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		menuItem("复制");
		assertEquals("hello B", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		menuItem("删除");
		assertEquals(4, conversation.getMsgCount());
		assertEquals(4, lv.getAdapter().getCount());
		// A leaves the chat and logs out; B logs in, finds A's four messages unread and answers
		leave(chat);
		main = switchUser(f[1].getString("mobile"), "secret1");
		EMConversation withA = EMChatManager.getInstance().getConversation(accountOf(f[0]));
		assertTrue(row(chatList(main), 1).startsWith("4\n"));
		chat = openNewestChat(main);
		type(chat, R.id.et_sendmessage, "hi A");
		click(chat, R.id.btn_send);
		assertEquals("hello B", body(withA.getAllMessages().get(0)));
		assertEquals("hi A", body(withA.getLastMessage()));
	}

	@Test
	public void groupChatWithMentions() throws Exception {
		JSONObject[] f = friends();
		MainActivity main = loginAs(f[0].getString("mobile"), "secret1");
		String a = accountOf(f[0]), b = accountOf(f[1]);
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("Team", "", new String[] { b }, true, 999);
		EMMessage mention = message(b, group.getGroupId(), "look @me", true);
		mention.setAttribute("at", a);
		deliver(mention);
		settle();
		ListView lv = chatList(main);
		String r = row(lv, 1);
		assertTrue(r, r.contains("Team") && r.contains("[有人@我]"));
		ChatActivity chat = openNewestChat(main);
		// typing "@" picks whom to mention from the group's members
		type(chat, R.id.et_sendmessage, "@");
		GroupMembersActitviy members = follow(chat, GroupMembersActitviy.class);
		ListView memberList = (ListView) members.findViewById(R.id.list);
		waitFor("members", () -> memberList.getAdapter() != null && memberList.getAdapter().getCount() == 2);
		int pick = ((UserInfo) memberList.getAdapter().getItem(0)).getUsername().equals(b) ? 0 : 1;
		memberList.performItemClick(null, pick, pick);
		returnResult(members, chat);
		assertEquals("@" + f[1].getJSONObject("userInfo").getString("name") + " ", text(chat, R.id.et_sendmessage));
		click(chat, R.id.btn_send);
		EMMessage sent = EMChatManager.getInstance().getConversation(group.getGroupId()).getLastMessage();
		assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
		assertEquals(b, sent.getStringAttribute("at", ""));
		// it lands in B's group conversation, unread, with the mention
		leave(chat);
		main = switchUser(f[1].getString("mobile"), "secret1");
		r = row(chatList(main), 1);
		assertTrue(r, r.startsWith("1\nTeam") && r.contains("[有人@我]" + f[0].getJSONObject("userInfo").getString("name")));
	}

	private static Notification lastNotification() {
		NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private static void clearNotifications() {
		App.cancelNotification();
		shadowOf((Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).reset();
	}

	private static boolean vibrated() {
		return shadowOf((Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void newMessageAlerts() throws Exception {
		JSONObject[] f = friends();
		loginAs(f[0].getString("mobile"), "secret1");
		incoming(accountOf(f[1]), accountOf(f[0]), "hello", false);
		Notification n = lastNotification();
		assertEquals("你的好友Bee发来了一条消息哦", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(vibrated());
		incoming("DYH", accountOf(f[0]), "news", false);
		n = lastNotification();
		assertEquals("你关注的企业发布了新的动态", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(DYHActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void groupMuteAndNoticeSwitchesHold() throws Exception {
		JSONObject[] f = friends();
		MainActivity main = loginAs(f[0].getString("mobile"), "secret1");
		String a = accountOf(f[0]), b = accountOf(f[1]);
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("Team", "", new String[] { b }, true, 999);
		incoming(b, group.getGroupId(), "welcome", true);
		ChatActivity chat = openNewestChat(main);
		click(chat, R.id.relativeLayout_right);
		GroupDetailsActivity details = follow(chat, GroupDetailsActivity.class);
		click(details, R.id.imageView_swith);
		clearNotifications();
		incoming(b, group.getGroupId(), "in the muted group", true);
		assertEquals(null, lastNotification());
		// vibrate off: alerts still come, without vibrating
		NoticeSettingActivity notice = open(NoticeSettingActivity.class);
		click(notice, R.id.rb_vibrate);
		incoming(b, a, "one", false);
		assertTrue(lastNotification() != null);
		assertFalse(vibrated());
		// new messages off, then on again: the muted group stays muted
		click(notice, R.id.rb_notice);
		clearNotifications();
		incoming(b, a, "two", false);
		assertEquals(null, lastNotification());
		click(notice, R.id.rb_notice);
		incoming(b, group.getGroupId(), "still muted", true);
		assertEquals(null, lastNotification());
	}

	private static EMMessage incomingPicture(String from, String to, File file) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
		m.setFrom(from);
		m.setTo(to);
		m.setAttribute("nickName", "Bee");
		m.setAttribute("headImageUrl", "");
		m.addBody(new ImageMessageBody(file));
		return deliver(m);
	}

	private static void galleryMenu(IMImagesGalleryActivity gallery, int item) {
		AdapterView<?> g = (AdapterView<?>) gallery.findViewById(R.id.mygallery);
		g.getOnItemLongClickListener().onItemLongClick(g, g.getSelectedView(), g.getSelectedItemPosition(), 0);
		popup(item).performClick();
	}

	@Test
	public void chatImagesFullScreenAndGrid() throws Exception {
		JSONObject[] f = friends();
		MainActivity main = loginAs(f[0].getString("mobile"), "secret1");
		String a = accountOf(f[0]), b = accountOf(f[1]);
		File red = new File(picture("red")), blue = new File(picture("blue"));
		EMMessage first = incomingPicture(b, a, red);
		incomingPicture(b, a, blue);
		ChatActivity chat = openNewestChat(main);
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_sendPicture).performClick();
		IMImagesGalleryActivity gallery = follow(chat, IMImagesGalleryActivity.class);
		AdapterView<?> g = (AdapterView<?>) gallery.findViewById(R.id.mygallery);
		assertEquals(2, g.getAdapter().getCount());
		assertEquals(0, g.getSelectedItemPosition());
		waitFor("picture shown", () -> g.getSelectedView() != null
				&& ((ImageView) g.getSelectedView().findViewById(R.id.image)).getDrawable() != null);
		galleryMenu(gallery, R.id.tv_save);
		assertEquals("已保存到相册", lastToast());
		galleryMenu(gallery, R.id.tv_fxpyq);
		assertEquals(red.getAbsolutePath(), shadowOf(gallery).getNextStartedActivity().getStringExtra("imageLocalPath"));
		galleryMenu(gallery, R.id.tv_sendToFriend);
		Intent forward = shadowOf(gallery).getNextStartedActivity();
		assertEquals(first.getMsgId(), forward.getStringExtra("forward_msg_id"));
		assertEquals(3, forward.getIntExtra(GroupPickContactsActivity.PAGE_TYPE, 0));
		// the index bar opens the grid; a thumbnail opens the gallery at that picture
		click(gallery, R.id.tablelayout);
		IMImagesGridViewActivity grid = follow(gallery, IMImagesGridViewActivity.class);
		GridView thumbs = (GridView) grid.findViewById(R.id.gridView);
		assertEquals(2, thumbs.getAdapter().getCount());
		thumbs.performItemClick(null, 1, 1);
		IMImagesGalleryActivity second = follow(grid, IMImagesGalleryActivity.class);
		assertEquals(1, ((AdapterView<?>) second.findViewById(R.id.mygallery)).getSelectedItemPosition());
	}

	private static String lastText(String conversation) {
		return body(EMChatManager.getInstance().getConversation(conversation).getLastMessage());
	}

	@Test
	public void forwardToContactOrGroup() throws Exception {
		JSONObject[] f = friends(3);
		MainActivity main = loginAs(f[0].getString("mobile"), "secret1");
		String a = accountOf(f[0]), b = accountOf(f[1]), c = accountOf(f[2]);
		EMGroupManager.getInstance().createPrivateGroup("Club", "", new String[] { c }, true, 999);
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("Team", "", new String[] { b }, true, 999);
		incoming(b, a, "pass it on", false);
		ChatActivity chat = openNewestChat(main);
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		menuItem("转发给好友");
		GroupPickContactsActivity pick = follow(chat, GroupPickContactsActivity.class);
		ListView contacts = (ListView) pick.findViewById(R.id.list);
		int row = 0;
		while (!c.equals(((UserInfo) contacts.getAdapter().getItem(row)).getUsername())) {
			row++;
		}
		contacts.performItemClick(null, row, row);
		confirm(pick);
		// the forward closes this chat and opens the one with the contact, where it was sent
		assertTrue(chat.isFinishing());
		// recreated, as a turned phone does, the chat with the contact sends it only once
		ChatActivity withC = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(pick).getNextStartedActivity()).setup().recreate().get();
		assertEquals("pass it on", lastText(c));
		assertEquals(1, EMChatManager.getInstance().getConversation(c).getMsgCount());
		lv = (ListView) withC.findViewById(R.id.lv_chat);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		menuItem("转发到群");
		SelectGroupChatActitviy groups = follow(withC, SelectGroupChatActitviy.class);
		ListView groupList = (ListView) groups.findViewById(R.id.lv_group_chat);
		assertEquals(2, groupList.getAdapter().getCount());
		int team = "Team".equals(((EMGroup) groupList.getAdapter().getItem(0)).getGroupName()) ? 0 : 1;
		groupList.performItemClick(null, team, team);
		confirm(groups);
		follow(groups, ChatActivity.class);
		assertEquals("pass it on", lastText(group.getGroupId()));
	}
}
