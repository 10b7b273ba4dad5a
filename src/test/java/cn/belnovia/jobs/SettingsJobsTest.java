package cn.belnovia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.umeng.update.UmengUpdateAgent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.CompleteInformation;
import cn.belnovia.activity.LanguageActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.index.SelecteActivity;
import cn.belnovia.activity.index.UserSettingActivity;
import cn.belnovia.activity.settings.AboutQyActivity;
import cn.belnovia.activity.settings.AboutWebActivity;
import cn.belnovia.activity.settings.AccountSettings;
import cn.belnovia.activity.settings.BelnoviaAuthActivity;
import cn.belnovia.activity.settings.BlackListActivity;
import cn.belnovia.activity.settings.ChangePhoneNumber;
import cn.belnovia.activity.settings.ChangedUserinfo;
import cn.belnovia.activity.settings.FeedbackActivity;
import cn.belnovia.activity.settings.HistoryReply;
import cn.belnovia.activity.settings.InformationAuth;
import cn.belnovia.activity.settings.MessageDetail;
import cn.belnovia.activity.settings.Mycollection;
import cn.belnovia.activity.settings.InformationAuth1;
import cn.belnovia.activity.settings.NoticeSettingActivity;
import cn.belnovia.activity.settings.OtherSetActivity;
import cn.belnovia.activity.settings.OthersetAuthActivity;
import cn.belnovia.activity.settings.PrivacySettings;
import cn.belnovia.activity.settings.QrCodeActivity;
import cn.belnovia.activity.settings.ReceivedMessages;
import cn.belnovia.activity.settings.SearchScoreList;
import cn.belnovia.activity.settings.WelComePageActivity;
import cn.belnovia.activity.settings.XiaoxiDetailActivity;
import cn.belnovia.model.UserInfo;
import cn.belnovia.activity.settings.SetSexActivity;

import cn.belnovia.utils.FileCache;
import cn.belnovia.view.DynamicDataSearchBar;

import stubserver.Server;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me and settings. */
public class SettingsJobsTest extends AppTestCase {

	@Test
	public void meTab() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		click(main, R.id.iv_setting);
		settle();
		assertEquals(App.getInstance().getUserInfo().getName(), text(main, R.id.user_name));
		assertEquals(main.getString(R.string.auth_not), text(main, R.id.tv_auth));
		click(main, R.id.my_info_rl);
		AccountSettings settings = follow(main, AccountSettings.class);
		assertEquals(App.getInstance().getUserInfo().getName(), text(settings, R.id.nick_name));
	}

	@Test
	public void editMyProfile() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		AccountSettings settings = accountSettings(main);
		// nickname
		editField(settings, R.id.change_nickname, R.id.nickname, "小明");
		// sex
		click(settings, R.id.change_sex);
		SetSexActivity sex = follow(settings, SetSexActivity.class);
		click(sex, R.id.rb_woman);
		click(sex, R.id.relativeLayout_right);
		waitFor("sex saved", finished(sex));
		// region: province, city, district
		click(settings, R.id.change_region);
		SelecteActivity region = follow(settings, SelecteActivity.class);
		clickRow(region, R.id.selec_lv, "上海市");
		settle();
		clickRow(region, R.id.selec_lv, "上海市");
		settle();
		clickRow(region, R.id.selec_lv, "徐汇区");
		settle();
		returnResult(region, settings);
		waitFor("region saved", shows(settings, R.id.region, "上海市 上海市 徐汇区"));
		// avatar: from the gallery, cropped, uploaded
		click(settings, R.id.change_usericon);
		clickText(lastDialog(), "从手机中选择");
		choosePhoto(settings);
		waitFor("avatar saved", () -> App.getInstance().getUserInfo().getHeadImage().contains("/files/"));
		JSONObject me = profile();
		assertEquals("上海市 徐汇区", me.getString("area"));
		assertEquals(App.getInstance().getUserInfo().getHeadImage(), me.getString("headImage"));
		assertEquals("小明", me.getString("name"));
		assertEquals("2", me.getString("sex"));
		settings = open(AccountSettings.class);
		settle();
		assertEquals("小明", text(settings, R.id.nick_name));
		assertEquals(settings.getString(R.string.woman), text(settings, R.id.tv_setsex));
	}


	@Test
	public void myQrCardShownAndSaved() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		click(main, R.id.iv_setting);
		settle();
		click(main, R.id.bt_qr);
		QrCodeActivity qr = follow(main, QrCodeActivity.class);
		assertEquals(App.getInstance().getUserInfo().getName(), text(qr, R.id.tv_name));
		waitFor("QR image loaded", () -> qr.findViewById(R.id.save_btn).hasOnClickListeners());
		click(qr, R.id.save_btn);
		assertEquals(qr.getString(R.string.bccg), lastToast());
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertTrue(new File(scan.getData().getPath()).length() > 0);
	}

	@Test
	public void verifyMyIdentity() throws Exception {
		AccountSettings settings = accountSettings(newUserLoggedIn("secret1"));
		assertEquals(settings.getString(R.string.auth_status_0), text(settings, R.id.auth));
		click(settings, R.id.change_auth);
		BelnoviaAuthActivity intro = follow(settings, BelnoviaAuthActivity.class);
		click(intro, R.id.bt_next);
		InformationAuth step1 = follow(intro, InformationAuth.class);
		type(step1, R.id.et_userid, "11010519491231002X");
		type(step1, R.id.et_username, "张三");
		click(step1, R.id.bt_type);
		clickText(lastDialog(), "军官证");
		click(step1, R.id.bt_next);
		InformationAuth1 step2 = follow(step1, InformationAuth1.class);
		click(step2, R.id.bt_commit);
		clickText(lastDialog(), "从手机中选择");
		choosePhoto(step2);
		assertEquals(View.VISIBLE, step2.findViewById(R.id.bt_reset).getVisibility());
		click(step2, R.id.bt_commit);
		awaitNext(step2, AccountSettings.class);
		assertEquals("认证申请已提交，请等待审核", lastToast());
		settings = open(AccountSettings.class);
		settle();
		assertEquals(settings.getString(R.string.auth_status_1), text(settings, R.id.auth));
		assertEquals("1", profile().getString("auditStatus"));
		assertEquals("军官证", Server.certificationsOf(App.getInstance().getAccount()).get(0).getString("credentialType"));
	}

	@Test
	public void accountSecurityAndPhoneNumber() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		OtherSetActivity menu = otherSet(main);
		click(menu, R.id.bt_zhanghaorenzheng);
		OthersetAuthActivity security = follow(menu, OthersetAuthActivity.class);
		// my number, once
		String number = "n" + System.nanoTime() % 100000000;
		editField(security, R.id.bt_qiuyinghao, R.id.qiuyinghao, number);
		// email
		security = open(OthersetAuthActivity.class);
		assertEquals(number, text(security, R.id.tv_qiuyinghao));
		editField(security, R.id.bt_mailbangding, R.id.email, "me@example.com");
		// phone: new number, captcha, bind
		security = open(OthersetAuthActivity.class);
		assertEquals("me@example.com", text(security, R.id.tv_mailbangding));
		click(security, R.id.bt_phoneno);
		ChangePhoneNumber phone = follow(security, ChangePhoneNumber.class);
		String newPhone = newAccount();
		type(phone, R.id.et_telephone, newPhone);
		click(phone, R.id.bt_next);
		CompleteInformation captcha = awaitNext(phone, CompleteInformation.class);
		type(captcha, R.id.et_auth, Server.captchaFor(newPhone));
		click(captcha, R.id.bt_commit);
		awaitNext(captcha, OtherSetActivity.class);
		assertEquals(newPhone, App.getInstance().getUserInfo().getMobile());
		JSONObject me = profile();
		assertEquals(newPhone, me.getString("mobile"));
		assertEquals(number, me.getString("id"));
		assertEquals("me@example.com", me.getString("email"));
	}

	@Test
	public void changeMyPassword() throws Exception {
		String account = newAccount();
		registerUser(account, "secret1");
		MainActivity main = loginAs(account, "secret1");
		OtherSetActivity menu = otherSet(main);
		click(menu, R.id.bt_qiuyingmima);
		ChangedUserinfo edit = follow(menu, ChangedUserinfo.class);
		type(edit, R.id.origin_pw, "secret1");
		type(edit, R.id.new_pw, "secret2");
		type(edit, R.id.new_pw_twince, "secret2");
		click(edit, R.id.relativeLayout_right);
		waitFor("password changed", finished(edit));
		// the cached login holds neither the old password nor the new one
		String cached = FileCache.readFileData("qy_userInfo", edit);
		assertTrue(cached, cached.contains("token") && !cached.contains("secret"));
		assertTrue(call("login", "account", account, "password", "secret2").getBooleanValue("result"));
		assertEquals("密码错误", call("login", "account", account, "password", "secret1").getString("reason"));
	}

	@Test
	public void privacyOptionsClearChatsAndCache() throws Exception {
		String me = newAccount();
		String friend = friendOf(me);
		OtherSetActivity menu = otherSet(loginAs(me, "secret1"));
		EMChatManager.getInstance().deliverIncomingMessage(textFrom(friend, "你好"));
		assertEquals(1, EMChatManager.getInstance().getConversation(friend).getMsgCount());
		click(menu, R.id.bt_yinsi);
		PrivacySettings privacy = follow(menu, PrivacySettings.class);
		// friend requests need no verification; broadcasts off
		click(privacy, R.id.verify);
		click(privacy, R.id.notice);
		waitFor("broadcasts off", shows(privacy, R.id.state, privacy.getString(R.string.priv_setting_close)));
		JSONObject profile = profile();
		assertEquals(false, profile.getBooleanValue("addMeVerify"));
		assertEquals(false, profile.getBooleanValue("acceptBroadcast"));
		assertEquals(false, ((CompoundButton) privacy.findViewById(R.id.verify)).isChecked());
		// clear the chats
		click(privacy, R.id.clean_records);
		confirmAlert();
		waitFor("chats cleared", toastIs(privacy.getString(R.string.tip_clean_chats_success)));
		assertEquals(0, EMChatManager.getInstance().getConversation(friend).getMsgCount());
		// clear the cache
		File cached = new File(picture("image"));
		click(privacy, R.id.cleancache);
		confirmAlert();
		waitFor("cache cleared", toastIs(privacy.getString(R.string.tip_clean_cache)));
		assertFalse(cached.exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myBlacklist() throws Exception {
		String me = newAccount();
		final String[] friends = { friendOf(me), friendOf(me) };
		MainActivity main = loginAs(me, "secret1");
		// put both friends on the blacklist as the profile's settings do
		for (final String friend : friends) {
			click(open(UserSettingActivity.class, new Intent().putExtra("id", friend)), R.id.blackCheck);
			waitFor("blacklisted", () -> UserSettingActivity.isInBlackList(friend));
		}
		OtherSetActivity menu = otherSet(main);
		click(menu, R.id.bt_blacklist);
		BlackListActivity blacklist = follow(menu, BlackListActivity.class);
		ListView list = (ListView) blacklist.findViewById(R.id.black_list);
		assertEquals(2, list.getAdapter().getCount());
		// search one, open its profile
		UserInfo found = (UserInfo) list.getItemAtPosition(1);
		((DynamicDataSearchBar) blacklist.findViewById(R.id.searchBar)).setQueryText(found.toString());
		settle();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(found.getUsername(), shadowOf(blacklist).getNextStartedActivity().getStringExtra("id"));
		// long-press it, confirm the restore: the search ends on the other, whose messages stay out
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(found == list.getItemAtPosition(0));
		for (String friend : friends) {
			EMChatManager.getInstance().deliverIncomingMessage(textFrom(friend, "你好"));
			assertEquals(friend.equals(found.getUsername()) ? 1 : 0,
					EMChatManager.getInstance().getConversation(friend).getMsgCount());
		}
		// clearing the search while nothing has focus
		DynamicDataSearchBar bar = (DynamicDataSearchBar) blacklist.findViewById(R.id.searchBar);
		bar.setQueryText("x");
		bar.clearSearchFocus();
		blacklist.findViewById(R.id.search_clear).performClick();
		settle();
		assertEquals("", bar.getQueryText());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void notificationSettings() throws Exception {
		String account = newAccount();
		registerUser(account, "secret1");
		OtherSetActivity menu = otherSet(loginAs(account, "secret1"));
		click(menu, R.id.bt_notice_setting);
		NoticeSettingActivity notice = follow(menu, NoticeSettingActivity.class);
		final EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		click(notice, R.id.rb_sound);
		click(notice, R.id.rb_notice);
		assertEquals(View.GONE, notice.findViewById(R.id.ll_sound).getVisibility());
		assertFalse(options.getNotifyBySoundAndVibrate());
		assertFalse(options.getNoticedBySound());
		// a new chat session starts with the service's defaults; the app applies the switches
		options.setNotifyBySoundAndVibrate(true);
		options.setNoticeBySound(true);
		loginAs(account, "secret1");
		waitFor("switches applied", () -> !options.getNotifyBySoundAndVibrate());
		assertFalse(options.getNoticedBySound());
		assertTrue(options.getNoticedByVibrate());
	}

	@Test
	public void sendFeedback() throws Exception {
		OtherSetActivity menu = otherSet(newUserLoggedIn("secret1"));
		click(menu, R.id.bt_feedback);
		FeedbackActivity feedback = follow(menu, FeedbackActivity.class);
		type(feedback, R.id.content_et, "希望增加夜间模式");
		click(feedback, R.id.relativeLayout_right);
		waitFor("feedback sent", finished(feedback));
		assertEquals("反馈成功", lastToast());
	}

	@Test
	public void aboutVersionCheckAndPages() throws Exception {
		String me = newAccount();
		registerUser(me, "secret1");
		Constant.SystemContext.hasNewVersion = true;
		OtherSetActivity menu = otherSet(loginAs(me, "secret1"));
		// the main screen asked the update service: no release is newer
		assertFalse(Constant.SystemContext.hasNewVersion);
		click(menu, R.id.bt_about);
		AboutQyActivity about = follow(menu, AboutQyActivity.class);
		assertEquals("BelnoVia Ver 1.0", text(about, R.id.qy_ver));
		assertEquals(about.getString(R.string.none_new_version), text(about, R.id.version_name));
		click(about, R.id.jcgx_ll);
		int[] rows = { R.id.yszc_ll, R.id.gnjs_ll, R.id.xtxx_ll };
		String[] titles = { "隐私政策", "功能介绍", "系统消息" };
		String[] pages = { "/privacyPolicy/publish", "/funcIntro/publish", "/sysnotice/publish" };
		for (int i = 0; i < rows.length; i++) {
			click(about, rows[i]);
			AboutWebActivity page = follow(about, AboutWebActivity.class);
			assertEquals(titles[i], text(page, R.id.textView_title));
			WebView web = (WebView) page.findViewById(R.id.webView);
			assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(pages[i]));
		}
		// opened directly: nothing in the app starts it
		WelComePageActivity welcome = open(WelComePageActivity.class,
				new Intent().putExtra("ver", AboutQyActivity.ver));
		assertEquals("Nimbus Ver 1.0", text(welcome, R.id.qy_ver));
		// a newer release published: the next start offers it, the about page names it
		UmengUpdateAgent.publish(2, "1.1");
		menu = otherSet(switchUser(me, "secret1"));
		assertTrue(screenText(lastDialog()).contains("最新版本：1.1"));
		ShadowDialog.getLatestDialog().dismiss();
		click(menu, R.id.bt_about);
		about = follow(menu, AboutQyActivity.class);
		assertEquals("发现新版本：1.1", text(about, R.id.version_name));
		click(about, R.id.jcgx_ll);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void otherSettingsMenu() throws Exception {
		OtherSetActivity menu = otherSet(newUserLoggedIn("secret1"));
		int[] rows = { R.id.bt_duoyuyan, R.id.bt_zhanghaorenzheng, R.id.bt_qiuyingmima, R.id.bt_blacklist,
				R.id.bt_notice_setting, R.id.bt_yinsi, R.id.bt_feedback, R.id.bt_about };
		Class<?>[] screens = { LanguageActivity.class, OthersetAuthActivity.class, ChangedUserinfo.class,
				BlackListActivity.class, NoticeSettingActivity.class, PrivacySettings.class,
				FeedbackActivity.class, AboutQyActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(menu, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}


	@Test
	public void myFavourites() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		for (int i = 1; i <= 12; i++) {
			collect("1", String.format("5b00000000000000000000%02d", i));
		}
		click(main, R.id.iv_setting);
		settle();
		click(main, R.id.bt_wodeshoucang);
		Mycollection favourites = follow(main, Mycollection.class);
		final ListView list = (ListView) favourites.findViewById(R.id.lv_xiaoxi);
		waitFor("first page", rows(list, 10));
		((AbPullToRefreshView) favourites.findViewById(R.id.abPullToRefreshView)).footerLoading();
		waitFor("second page", rows(list, 12));
		// open the newest, an organisation's article
		list.performItemClick(null, 0, 0);
		Intent article = shadowOf(favourites).getNextStartedActivity();
		assertEquals(XiaoxiDetailActivity.class.getName(), article.getComponent().getClassName());
		assertTrue(article.getStringExtra("contentUrl").endsWith("/pages/article-12.html"));
		// long-press it, delete it
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		popup(R.id.tv1).performClick();
		waitFor("deleted", rows(list, 11));
		waitFor("deleted on the server", () -> call("myFavourite", "token", App.getInstance().getToken(), "account",
				App.getInstance().getAccount()).getJSONArray("list").size() == 11);
	}


	@Test
	public void myPointsAndHistory() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		call("sendNews", "token", App.getInstance().getToken(), "account", App.getInstance().getAccount(),
				"content", "第一条动态");
		click(main, R.id.iv_setting);
		settle();
		click(main, R.id.bt_wodejifen);
		SearchScoreList points = follow(main, SearchScoreList.class);
		final ListView list = (ListView) points.findViewById(R.id.score_list);
		waitFor("history", () -> rowsText(list).contains("注册奖励"));
		assertEquals("23", text(points, R.id.avail_score));
		assertEquals("0", text(points, R.id.cost_score));
		String history = rowsText(list);
		assertTrue(history, history.indexOf("发布动态") < history.indexOf("每日登录")
				&& history.indexOf("每日登录") < history.indexOf("注册奖励"));
	}


	@Test
	public void messagesToMe() throws Exception {
		String me = newAccount();
		JSONObject mine = registerUser(me, "secret1");
		call("changeUserInfo", "token", mine.getString("token"), "account", me, "code", "5", "value", "110105");
		String sender = newAccount();
		JSONObject theirs = registerUser(sender, "secret1");
		String senderName = theirs.getJSONObject("userInfo").getString("name");
		String content = "东城区停水通知 " + sender;
		call("sendMsg", "token", theirs.getString("token"), "account", sender, "content", content,
				"area", "110101");
		loginAs(me, "secret1");
		// the push of a message to me, opened
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"action\":\"messageToMe\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReceivedMessages.class.getName(), next.getComponent().getClassName());
		ReceivedMessages received = open(ReceivedMessages.class, next);
		final ListView all = (ListView) received.findViewById(R.id.message_list);
		waitFor("my messages", () -> rowsText(all).contains(content));
		// search by the sender's name, open the hit
		type(received, R.id.et_search, senderName);
		ListView hits = (ListView) received.findViewById(R.id.search_list);
		assertEquals(1, hits.getAdapter().getCount());
		hits.performItemClick(null, 0, 0);
		MessageDetail detail = follow(received, MessageDetail.class);
		waitFor("the message", shows(detail, R.id.tv_msg_content, content));
		assertEquals(senderName, text(detail, R.id.tv_name));
		// reply twice, collect it
		for (String reply : new String[] { "收到", "谢谢提醒" }) {
			type(detail, R.id.et_content, reply);
			click(detail, R.id.btn_send);
			waitFor("replied", shows(detail, R.id.et_content, ""));
		}
		click(detail, R.id.ck_collect);
		waitFor("collected", toastIs(detail.getString(R.string.message_collect_success)));
		assertEquals("2", call("myFavourite", "token", App.getInstance().getToken(), "account", App
				.getInstance().getAccount()).getJSONArray("list").getJSONObject(0).getString("type"));
		// my replies
		click(detail, R.id.btn_right);
		HistoryReply history = follow(detail, HistoryReply.class);
		final ListView replies = (ListView) history.findViewById(R.id.lv_history_reply);
		waitFor("reply history", rows(replies, 2));
		String text = rowsText(replies);
		assertTrue(text, text.indexOf("谢谢提醒") < text.indexOf("收到"));
	}


	// --- the checks these jobs rest on ----------------------------------------------------------

	@Test
	public void profileEditorRefusesBadInput() throws Exception {
		newUserLoggedIn("secret1");
		String name = App.getInstance().getUserInfo().getName();
		assertEquals("昵称不能为空", saveRefused(2, R.id.nickname, "  "));
		assertEquals("请填写正确的邮箱", saveRefused(6, R.id.email, "me.example.com"));
		assertEquals("请输入4-20位 英文或数字组合！", saveRefused(8, R.id.qiuyinghao, "ab1"));
		assertEquals("原密码错误", savePassword("wrong1", "secret2", "secret2"));
		assertEquals("密码须为6到16位字母或数字", savePassword("secret1", "abc", "abc"));
		assertEquals("两次输入的密码不一致", savePassword("secret1", "secret2", "secret3"));
		JSONObject me = profile();
		assertEquals(name, me.getString("name"));
		assertEquals("", me.getString("email"));
		assertEquals("", me.getString("id"));
		// my number can be set once only
		editField(open(OthersetAuthActivity.class), R.id.bt_qiuyinghao, R.id.qiuyinghao, "n" + System.nanoTime() % 1000000);
		click(open(AccountSettings.class), R.id.change_qiuyingno);
		assertEquals("账号只能修改一次", lastToast());
	}

	@Test
	public void verificationAndPhoneChangeRefuseBadInput() throws Exception {
		newUserLoggedIn("secret1");
		InformationAuth step1 = open(InformationAuth.class);
		assertEquals("身份证不能为空", tapped(step1, R.id.et_username, "张三", R.id.bt_next));
		assertEquals("请输入15或18位身份证", tapped(step1, R.id.et_userid, "1101051949123100", R.id.bt_next));
		// an officer's card has no length rule
		click(step1, R.id.bt_type);
		clickText(lastDialog(), "军官证");
		click(step1, R.id.bt_next);
		assertEquals("军官证", follow(step1, InformationAuth1.class).getIntent().getStringExtra("typeName"));

		ChangePhoneNumber phone = open(ChangePhoneNumber.class);
		assertEquals("请输入11位手机号码", tapped(phone, R.id.et_telephone, "1391234", R.id.bt_next));
		String taken = newAccount();
		registerUser(taken, "secret1");
		type(phone, R.id.et_telephone, taken);
		click(phone, R.id.bt_next);
		waitFor("taken number refused", toastIs("该手机号已被绑定"));
		type(phone, R.id.et_telephone, newAccount());
		click(phone, R.id.bt_next);
		CompleteInformation captcha = awaitNext(phone, CompleteInformation.class);
		assertEquals("验证码错误", tapped(captcha, R.id.et_auth, "000000x", R.id.bt_commit));
	}

	@Test
	public void feedbackAndReplyNeedText() throws Exception {
		newUserLoggedIn("secret1");
		FeedbackActivity feedback = open(FeedbackActivity.class);
		assertEquals("反馈内容不能为空", tapped(feedback, R.id.content_et, "   ", R.id.relativeLayout_right));
		assertFalse(feedback.isFinishing());
		MessageDetail detail = open(MessageDetail.class, new Intent().putExtra("msgId", "none"));
		click(detail, R.id.btn_send);
		assertEquals(detail.getString(R.string.hint_reply), lastToast());
	}

	// --- helpers -------------------------------------------------------------------------------

	private static AccountSettings accountSettings(MainActivity main) throws Exception {
		click(main, R.id.iv_setting);
		settle();
		click(main, R.id.my_info_rl);
		AccountSettings settings = follow(main, AccountSettings.class);
		settle();
		return settings;
	}

	private static OtherSetActivity otherSet(MainActivity main) throws Exception {
		click(main, R.id.iv_setting);
		settle();
		click(main, R.id.bt_otherset);
		return follow(main, OtherSetActivity.class);
	}

	/** Taps the row, types the value into the editor it opens and saves it. */
	private static void editField(Activity screen, int row, int field, String value) throws Exception {
		click(screen, row);
		ChangedUserinfo edit = follow(screen, ChangedUserinfo.class);
		type(edit, field, value);
		click(edit, R.id.relativeLayout_right);
		waitFor("saved " + value, finished(edit));
	}

	/**
	 * A new user (password secret1) who made friends with the user of the phone number, made
	 * through the server's own functions: the other asks, this one accepts. Answers the other's
	 * account.
	 */
	private static String friendOf(String phone) throws Exception {
		JSONObject mine = registerUser(phone, "secret1"), theirs = registerUser(newAccount(), "secret1");
		befriend(theirs, mine);
		return accountOf(theirs);
	}

	/** A text message from that user, as the chat service delivers it. */
	private static EMMessage textFrom(String from, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new TextMessageBody(text));
		return m;
	}

	/** Collects the item of that type as the signed-in user, through the server's own function. */
	private static void collect(String type, String msgId) throws Exception {
		JSONObject r = call("messageFavourite", "token", App.getInstance().getToken(), "account",
				App.getInstance().getAccount(), "type", type, "msgId", msgId, "option", "1");
		assertTrue(r.getString("reason"), r.getBooleanValue("result"));
	}

	private static Callable<Boolean> rows(final ListView list, final int n) {
		return () -> list.getAdapter().getCount() == n;
	}

	/** Types the value into the field, taps the button; answers the toast. */
	private static String tapped(Activity screen, int field, String value, int button) {
		type(screen, field, value);
		click(screen, button);
		return lastToast();
	}

	/** Saves the value in the profile editor opened for that code; answers the toast. */
	private static String saveRefused(int code, int field, String value) throws Exception {
		ChangedUserinfo edit = open(ChangedUserinfo.class, new Intent().putExtra("code", code).putExtra("text", ""));
		type(edit, field, value);
		return refused(edit);
	}

	private static String savePassword(String old, String password, String again) throws Exception {
		ChangedUserinfo edit = open(ChangedUserinfo.class, new Intent().putExtra("code", 0));
		type(edit, R.id.origin_pw, old);
		type(edit, R.id.new_pw, password);
		type(edit, R.id.new_pw_twince, again);
		return refused(edit);
	}

	private static String refused(ChangedUserinfo edit) throws Exception {
		click(edit, R.id.relativeLayout_right);
		settle();
		assertFalse(edit.isFinishing());
		return lastToast();
	}

	/** My profile as the server keeps it. */
	private static JSONObject profile() throws Exception {
		return call("userInfo", "token", App.getInstance().getToken(), "account",
				App.getInstance().getAccount(), "type", "1", "id", "").getJSONObject("userInfo");
	}

	private static Callable<Boolean> shows(final Activity screen, final int id, final String value) {
		return () -> value.equals(text(screen, id));
	}

	private static Callable<Boolean> finished(final Activity a) {
		return () -> a.isFinishing();
	}
}
