package cn.belnovia.jobs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ab.view.pullview.AbPullToRefreshView;
import com.zenmerel.barcode.BarCode;
import com.zenmerel.barcode.MyResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import cn.belnovia.AppTestCase;
import cn.belnovia.NoNativeBarCode;
import cn.belnovia.R;
import cn.belnovia.activity.CaptureActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.AroundPeopleActivity;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.contact.MyCircle;
import cn.belnovia.activity.contact.NewContact;
import cn.belnovia.activity.contact.PhoneContactActivity;
import cn.belnovia.activity.contact.SearchBelnoviaActivity;
import cn.belnovia.activity.contact.SearchFriendActivity;
import cn.belnovia.activity.contact.SearchFriendAndMpActivity;
import cn.belnovia.activity.index.AddFriend;
import cn.belnovia.activity.index.ChangeRemark;
import cn.belnovia.activity.index.ReportSb;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.activity.index.UserSettingActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.widget.Sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts and friends. A tall screen, so that every contact row is laid out. */
@Config(qualifiers = "h900dp")
public class ContactJobsTest extends AppTestCase {

	private static final String PW = "pw1234";
	/** An organisation's chat account and its organisation in the server's seed data. */
	private static final String ORG_ACCOUNT = "5a00000000000000000000a1", ORG_ID = "5a0000000000000000000001";

	/** A new user with this nickname; answers {phone, account, token}. */
	private static String[] user(String name) throws Exception {
		String phone = newAccount();
		JSONObject login = registerUser(phone, PW);
		String[] u = { phone, accountOf(login), login.getString("token") };
		as(u, "changeUserInfo", "code", "2", "value", name);
		return u;
	}

	/** One server call as user u. */
	private static JSONObject as(String[] u, String function, String... namesAndValues) throws Exception {
		String[] all = new String[namesAndValues.length + 4];
		all[0] = "token";
		all[1] = u[2];
		all[2] = "account";
		all[3] = u[1];
		System.arraycopy(namesAndValues, 0, all, 4, namesAndValues.length);
		return call(function, all);
	}

	/** Mia (answered first) and a new friend of hers for each name. */
	private static String[][] miaWithFriends(String... names) throws Exception {
		String[][] users = new String[names.length + 1][];
		users[0] = user("Mia");
		for (int i = 0; i < names.length; i++) {
			users[i + 1] = user(names[i]);
			befriend(users[0][2], users[0][1], users[i + 1][2], users[i + 1][1]);
		}
		return users;
	}

	private static String friendsOf(String[] u) throws Exception {
		return as(u, "contactList", "type", "1").getJSONArray("newContactList").toJSONString();
	}

	/** Logs in and opens the contacts tab; answers its list (5 system entries, then the contacts). */
	private static ListView contactTab(MainActivity main) throws Exception {
		click(main, R.id.iv_contact);
		settle();
		return (ListView) main.findViewById(R.id.list);
	}

	/** Logs in as `me` and opens the profile in row `row` of the contacts tab. */
	private static UserInfoActivity profileOf(String[] me, int row) throws Exception {
		MainActivity main = loginAs(me[0], PW);
		contactTab(main).performItemClick(null, row, 0);
		UserInfoActivity info = follow(main, UserInfoActivity.class);
		settle();
		return info;
	}

	/** The "more" screen of a contact's profile. */
	private static UserSettingActivity settingsOf(String[] me, int row) throws Exception {
		UserInfoActivity info = profileOf(me, row);
		click(info, R.id.relativeLayout_right);
		return follow(info, UserSettingActivity.class);
	}

	/** Logs in, opens the contacts tab and its "add friends" screen. */
	private static SearchFriendActivity addFriends(String[] me) throws Exception {
		MainActivity main = loginAs(me[0], PW);
		contactTab(main);
		click(main, R.id.textView_right_title);
		return follow(main, SearchFriendActivity.class);
	}

	/** Gives u a number (the handle others find them by) and answers it. */
	private static String numberOf(String[] u) throws Exception {
		String number = "n" + u[0].substring(3);
		as(u, "changeUserInfo", "code", "8", "value", number);
		return number;
	}

	/** Searches by number on the search screen; answers its result list. */
	private static ListView search(SearchBelnoviaActivity screen, String number) throws Exception {
		type(screen, R.id.query, number);
		click(screen, R.id.searchBtn);
		settle();
		return (ListView) screen.findViewById(R.id.lv_friends);
	}

	private static String username(ListView list, int position) {
		return ((UserInfo) list.getAdapter().getItem(position)).getUsername();
	}

	private static String rowText(ListView list, int position) {
		return screenText(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void contactListWithSideBarRefreshAndEntries() throws Exception {
		String[][] u = miaWithFriends("Bob", "Zoe");
		String[] me = u[0], bob = u[1], zoe = u[2];
		MainActivity main = loginAs(me[0], PW);
		final ListView list = contactTab(main);
		assertEquals("XLXR", username(list, 0));
		assertEquals("FWQY", username(list, 4));
		assertEquals(bob[1], username(list, 5));
		assertEquals(zoe[1], username(list, 6));
		assertTrue(screenText(list).contains("2位联系人"));
		list.performItemClick(null, 0, 0);
		follow(main, NewContact.class);

		// (the refresh takes over a second, so the next tap is no double tap)
		String[] cal = user("Cal");
		befriend(me[2], me[1], cal[2], cal[1]);
		((AbPullToRefreshView) main.findViewById(R.id.abPullToRefreshView)).headerRefreshing();
		waitFor("the refreshed list", () -> list.getAdapter().getCount() == 5 + 3 + 1);
		assertEquals(cal[1], username(list, 6));
		assertTrue(screenText(list).contains("3位联系人"));

		Sidebar bar = (Sidebar) main.findViewById(R.id.sidebar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		assertEquals(7, list.getSelectedItemPosition());

		list.performItemClick(null, 7, 0);
		UserInfoActivity info = follow(main, UserInfoActivity.class);
		settle();
		assertEquals("Zoe", text(info, R.id.tv_remark));
	}

	@Test
	public void deleteContactFromContextMenu() throws Exception {
		String[][] u = miaWithFriends("Bob", "Zoe");
		String[] me = u[0], bob = u[1], zoe = u[2];
		MainActivity main = loginAs(me[0], PW);
		ListView list = contactTab(main);
		assertTrue(list.showContextMenuForChild(list.getChildAt(5)));
		ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("删除联系人", menu.getAdapter().getItem(0).toString());
		menu.performItemClick(null, 0, 0);
		settle();
		assertEquals(zoe[1], username(list, 5));
		assertTrue(screenText(list).contains("1位联系人"));
		assertFalse(friendsOf(me).contains(bob[1]));
		assertTrue(friendsOf(me).contains(zoe[1]));
	}

	@Test
	public void friendRequestsAcceptRejectClear() throws Exception {
		String[] me = user("Mia");
		String[] bob = user("Bob"), cal = user("Cal");
		as(bob, "acceptFriend", "id", me[1], "type", "1", "msg", "hi from bob");
		as(cal, "acceptFriend", "id", me[1], "type", "1", "msg", "hi from cal");
		MainActivity main = loginAs(me[0], PW);
		contactTab(main).performItemClick(null, 0, 0);
		NewContact requests = follow(main, NewContact.class);
		settle();
		ListView list = (ListView) requests.findViewById(R.id.lv_new_contact);
		assertEquals("Cal\nhi from cal\n拒绝\n接受\n", rowText(list, 1));
		assertEquals("Bob\nhi from bob\n拒绝\n接受\n", rowText(list, 2));

		// (one answer at a time: android-async-http 1.4.4 can lose one of two parallel answers)
		list.getChildAt(2).findViewById(R.id.iv_accept).performClick();
		settle();
		list.getChildAt(1).findViewById(R.id.iv_reject).performClick();
		settle();
		assertEquals("Cal\nhi from cal\n已拒绝\n", rowText(list, 1));
		assertEquals("Bob\nhi from bob\n已接受\n", rowText(list, 2));
		assertNotNull(ContactListManager.getInstance().getUserById(bob[1]));
		assertTrue(friendsOf(me).contains(bob[1]));
		assertFalse(friendsOf(me).contains(cal[1]));

		click(requests, R.id.relativeLayout_right);
		settle();
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		NewContact again = open(NewContact.class);
		settle();
		assertFalse(screenText(again).contains("Bob"));
		assertTrue(screenText(again).contains("暂无新的联系人"));
	}

	@Test
	@Config(shadows = NoNativeBarCode.class, instrumentedPackages = "com.zenmerel.barcode")
	public void findPersonByNumberOrByCode() throws Exception {
		String[] me = user("Mia");
		String[] bob = user("Bob");
		String number = numberOf(bob);
		SearchFriendActivity hub = addFriends(me);
		click(hub, R.id.btn_search_belnovia);
		SearchBelnoviaActivity search = follow(hub, SearchBelnoviaActivity.class);
		search(search, "x" + number);
		assertEquals("暂无数据", lastToast());
		ListView found = search(search, number);
		assertEquals("Bob\n" + number + "\n", screenText(found));
		found.performItemClick(null, 0, 0);
		UserInfoActivity info = follow(search, UserInfoActivity.class);
		settle();
		assertEquals(number, text(info, R.id.tv_id));

		// the scanner hands a decoded frame to handleDecode: a user's code names the app and account
		click(hub, R.id.btn_search_qrcode);
		CaptureActivity scanner = follow(hub, CaptureActivity.class);
		MyResult frame = new MyResult();
		frame.bc = new BarCode();
		frame.bc.result = ("{\"userInfo\":{\"app\":\"belnovia\",\"account\":\"" + bob[1] + "\"}}\0").getBytes("UTF-8");
		scanner.handleDecode(frame, null);
		UserInfoActivity scanned = awaitNext(scanner, UserInfoActivity.class);
		settle();
		assertEquals(number, text(scanned, R.id.tv_id));
		assertEquals("Bob", text(scanned, R.id.tv_remark));
	}

	@Test
	public void peopleNearbyWithFilter() throws Exception {
		String[] me = user("Mia");
		String[] ann = user("Ann"), cal = user("Cal"), dan = user("Dan");
		as(ann, "changeUserInfo", "code", "7", "value", "2");
		as(cal, "changeUserInfo", "code", "7", "value", "1");
		as(ann, "uploadGps", "longitude", "170.01", "latitude", "-45.01");
		as(cal, "uploadGps", "longitude", "170.02", "latitude", "-45.0");
		as(dan, "uploadGps", "longitude", "10.0", "latitude", "45.0");
		placePhoneAt(-45.0, 170.0);
		SearchFriendActivity hub = addFriends(me);
		click(hub, R.id.btn_search_nearby);
		AroundPeopleActivity nearby = follow(hub, AroundPeopleActivity.class);
		settle();
		ListView list = (ListView) nearby.findViewById(R.id.lv_around_people);
		assertEquals("Ann\n1.4km\nCal\n1.6km\n", screenText(list));

		click(nearby, R.id.relativeLayout_right);
		clickText(lastDialog(), "只看女生");
		settle();
		assertEquals("Ann\n1.4km\n", screenText(list));
		list.performItemClick(null, 0, 0);
		assertEquals(ann[1], follow(nearby, UserInfoActivity.class).getIntent().getStringExtra("id"));
	}

	/** The phone book: one row per number, as the contacts provider answers Phone.CONTENT_URI. */
	public static class PhoneBook extends ContentProvider {
		static String[][] rows;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void matchPhoneBookAndInviteBySms() throws Exception {
		String[] me = user("Mia");
		String[] bob = user("Bob"), cal = user("Cal");
		befriend(me[2], me[1], cal[2], cal[1]);
		PhoneBook.rows = new String[][] { { "1", "Bob", bob[0], "bob" }, { "2", "Cal", cal[0], "cal" },
				{ "3", "Zed", "13800000001", "zed" } };
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		SearchFriendActivity hub = addFriends(me);
		click(hub, R.id.btn_search_contact);
		PhoneContactActivity book = follow(hub, PhoneContactActivity.class);
		click(book, R.id.btn_allow);
		settle();
		ListView list = (ListView) book.findViewById(R.id.lv_phone_contact);
		assertEquals("Bob\n" + bob[0] + "\n添加\n", rowText(list, 0));
		assertEquals("Cal\n" + cal[0] + "\n已添加\n", rowText(list, 1));
		assertEquals("Zed\n13800000001\n邀请\n", rowText(list, 2));

		list.getChildAt(2).findViewById(R.id.tv_invite).performClick();
		settle();
		Intent sms = shadowOf(book).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("13800000001", sms.getStringExtra("address"));
		assertFalse(sms.getStringExtra("sms_body").isEmpty());
		list.getChildAt(0).findViewById(R.id.tv_add).performClick();
		assertEquals(bob[1], follow(book, UserInfoActivity.class).getIntent().getStringExtra("id"));
	}

	/** The hub is started only by QYCircleActivity, which nothing starts: opened directly. */
	@Test
	public void inviteThroughSocialApps() throws Exception {
		loginAs(user("Mia")[0], PW);
		SearchFriendAndMpActivity hub = open(SearchFriendAndMpActivity.class);
		View page = hub.getWindow().getDecorView();
		clickText(page, "微信邀请");
		clickText(lastDialog(), string(R.string.str_thirdshared_content_weixin_circle));
		settle();
		assertEquals("请先安装微信客户端", lastToast());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = SearchFriendAndMpActivity.wechatPackage;
		shadowOf(hub.getPackageManager()).installPackage(wechat);
		clickText(page, "微信邀请");
		clickText(lastDialog(), string(R.string.str_thirdshared_content_weixin_circle));
		settle();
		assertEquals("已分享", lastToast());
	}

	@Test
	public void profileWithChatCircleAndOrganisationLinks() throws Exception {
		String[][] u = miaWithFriends("Bob");
		String[] me = u[0], bob = u[1];
		as(bob, "sendNews", "content", "hello", "image", "[\"" + backend() + "/files/seed/org_citizen.png\"]");
		UserInfoActivity info = profileOf(me, 5);
		assertEquals("Bob", text(info, R.id.tv_remark));
		click(info, R.id.ll_images);
		MyCircle circle = follow(info, MyCircle.class);
		settle();
		assertTrue(screenText(circle).contains("hello"));
		click(info, R.id.btn_sendmsg);
		assertEquals(bob[1], follow(info, ChatActivity.class).getIntent().getStringExtra("userId"));

		// an organisation's chat account, as a chat's title button opens it
		UserInfoActivity account = open(UserInfoActivity.class, new Intent().putExtra("id", ORG_ACCOUNT));
		settle();
		click(account, R.id.btn_qydetails);
		OrgInfoActivity org = follow(account, OrgInfoActivity.class);
		settle();
		assertEquals(ORG_ID, org.getIntent().getStringExtra("orgId"));
		assertTrue(screenText(org).contains("010-12345"));
	}

	@Test
	public void friendRequestWithMessage() throws Exception {
		String[] me = user("Mia");
		String[] bob = user("Bob");
		SearchFriendActivity hub = addFriends(me);
		click(hub, R.id.btn_search_belnovia);
		SearchBelnoviaActivity search = follow(hub, SearchBelnoviaActivity.class);
		search(search, numberOf(bob)).performItemClick(null, 0, 0);
		UserInfoActivity info = follow(search, UserInfoActivity.class);
		settle();
		click(info, R.id.btn_addfriend);
		AddFriend add = follow(info, AddFriend.class);
		type(add, R.id.et_msg, "I am Mia");
		click(add, R.id.relativeLayout_right);
		settle();
		assertEquals("好友请求已发送", lastToast());
		assertTrue(add.isFinishing());

		MainActivity bobsMain = loginAs(bob[0], PW);
		contactTab(bobsMain).performItemClick(null, 0, 0);
		NewContact requests = follow(bobsMain, NewContact.class);
		settle();
		assertEquals("Mia\nI am Mia\n拒绝\n接受\n", rowText((ListView) requests.findViewById(R.id.lv_new_contact), 1));
	}

	@Test
	public void userWithoutVerificationIsAddedAtOnce() throws Exception {
		String[] me = user("Mia");
		String[] bob = user("Bob");
		as(bob, "setting", "type", "1", "value", "false");
		loginAs(me[0], PW);
		UserInfoActivity info = open(UserInfoActivity.class, new Intent().putExtra("id", bob[1]));
		settle();
		click(info, R.id.btn_addfriend);
		settle();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertEquals("添加好友成功", lastToast());
		assertNotNull(ContactListManager.getInstance().getUserById(bob[1]));
		assertTrue(friendsOf(me).contains(bob[1]));
	}

	@Test
	public void eachAcceptedRequestAddsItsFriend() throws Exception {
		String[] me = user("Mia");
		String[][] others = { user("Bob"), user("Zoe") };
		loginAs(me[0], PW);
		for (String[] u : others) {
			UserInfoActivity info = open(UserInfoActivity.class, new Intent().putExtra("id", u[1]));
			settle();
			click(info, R.id.btn_addfriend);
			follow(info, AddFriend.class);
		}
		for (String[] u : others) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_RECEIVED)
					.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA,
							"{\"action\":\"friendRequestSucc\",\"userId\":\"" + u[1] + "\"}")
					.setPackage("cn.belnovia"));
			settle();
			runService(cn.belnovia.service.SaveUserService.class);
			waitFor("friend saved", () -> ContactListManager.getInstance().getUserById(u[1]) != null);
		}
	}

	@Test
	public void remarkName() throws Exception {
		String[][] u = miaWithFriends("Bob");
		String[] me = u[0], bob = u[1];
		UserSettingActivity settings = settingsOf(me, 5);
		click(settings, R.id.setDescName);
		ChangeRemark remark = follow(settings, ChangeRemark.class);
		assertEquals("Bob", text(remark, R.id.et_remark));
		type(remark, R.id.et_remark, "一二三四五六七八九十一二三四五六七八九");
		click(remark, R.id.relativeLayout_right);
		assertEquals("备注名长度不应大于18个汉字或36个字符", lastToast());
		assertNull(shadowOf(remark).getNextStartedActivity());

		type(remark, R.id.et_remark, "Bobby");
		click(remark, R.id.relativeLayout_right);
		settle();
		assertEquals("备注已修改", lastToast());
		UserInfoActivity back = follow(remark, UserInfoActivity.class);
		settle();
		assertEquals("Bobby", text(back, R.id.tv_remark));
		assertEquals("Bob", text(back, R.id.tv_name));
		assertEquals("Bobby", ContactListManager.getInstance().getUserById(bob[1]).getShowName());
		assertTrue(friendsOf(me).contains("\"remark\":\"Bobby\""));
	}

	@Test
	public void blacklistUnblacklistAndDeleteFriend() throws Exception {
		String[][] u = miaWithFriends("Bob");
		String[] me = u[0], bob = u[1];
		UserSettingActivity settings = settingsOf(me, 5);
		click(settings, R.id.blackCheck);
		settle();
		assertEquals("操作成功", lastToast());
		assertFalse(ContactListManager.getInstance().getContactList().containsKey(bob[1]));
		click(settings, R.id.setDescName);
		assertEquals(string(R.string.blacktip), lastToast());

		click(settings, R.id.blackCheck);
		settle();
		assertEquals("已移出黑名单", lastToast());
		assertTrue(ContactListManager.getInstance().getContactList().containsKey(bob[1]));

		click(settings, R.id.deleteFriend);
		confirm(settings);
		assertEquals("已删除好友", lastToast());
		assertFalse(ContactListManager.getInstance().getContactList().containsKey(bob[1]));
		assertEquals("[]", friendsOf(me));
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reportUser() throws Exception {
		UserSettingActivity settings = settingsOf(miaWithFriends("Bob")[0], 5);
		click(settings, R.id.reportLine);
		ReportSb report = follow(settings, ReportSb.class);
		click(report, R.id.relativeLayout_right);
		assertEquals("请填写举报内容", lastToast());
		assertFalse(report.isFinishing());
		((ListView) report.findViewById(R.id.lv_report)).performItemClick(null, 2, 0);
		click(report, R.id.relativeLayout_right);
		settle();
		assertEquals("已成功举报", lastToast());
		assertTrue(report.isFinishing());
	}

	@Test
	public void searchContacts() throws Exception {
		String[][] u = miaWithFriends("Bob", "Zoe");
		MainActivity main = loginAs(u[0][0], PW);
		ListView list = contactTab(main);
		type(main, R.id.query, "zo");
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(u[2][1], username(list, 0));
		assertEquals(View.GONE, main.findViewById(R.id.sidebar).getVisibility());
		type(main, R.id.query, "");
		settle();
		assertEquals(5 + 2 + 1, list.getAdapter().getCount());
	}
}
