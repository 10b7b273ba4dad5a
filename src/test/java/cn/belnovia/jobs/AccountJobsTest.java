package cn.belnovia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;


import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.CompleteActivity;
import cn.belnovia.activity.CompleteInformation;
import cn.belnovia.activity.CompleteRegisterActivity;
import cn.belnovia.activity.LanguageActivity;
import cn.belnovia.activity.LoadingActivity;
import cn.belnovia.activity.LoginActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.RegisterActivity;
import cn.belnovia.activity.ResetPassWord;
import cn.belnovia.activity.SetPasswordActivity;
import cn.belnovia.activity.SplashActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.activity.settings.OtherSetActivity;
import cn.belnovia.db.LoginedAccountDao;
import cn.belnovia.db.UserDao;
import cn.belnovia.dialog.DeleteLoginedAccountDialog;
import cn.belnovia.model.LoginedAccount;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.FileCache;
import cn.belnovia.view.LoginNameView;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and account. */
public class AccountJobsTest extends AppTestCase {

	@Test
	public void firstRunGuide() throws Exception {
		SplashActivity guide = open(SplashActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View close = guide.findViewById(R.id.btn_close_guide);
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
		}
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.ll).getVisibility());
		close.performClick();
		follow(guide, LoadingActivity.class);
		// the guide shows once per version: the next start goes straight on
		SplashActivity again = open(SplashActivity.class);
		assertTrue(again.isFinishing());
		follow(again, LoadingActivity.class);
	}

	@Test
	public void autoLoginFetchesContactsFirst() throws Exception {
		String account = newAccount(), friend = newAccount();
		registerUser(account, "secret2");
		JSONObject other = registerUser(friend, "secret2");
		loginAs(account, "secret2");
		final App app = App.getInstance();
		assertTrue(UserDao.getInstance(app).getAllContactList().isEmpty());
		// while away, a friend request is sent and accepted
		String me = app.getAccount(), them = accountOf(other);
		befriend(other.getString("token"), them, app.getToken(), me);
		// the next start: only the cached login is left
		app.setUserInfoNull();
		app.setToken(null);
		app.setAccount(null);
		LoadingActivity loading = open(LoadingActivity.class);
		awaitNext(loading, MainActivity.class);
		assertEquals(account, app.getUserInfo().getMobile());
		assertEquals(1, UserDao.getInstance(app).getAllContactList().size());
	}

	@Test
	public void logInWithTheLoginHistory() throws Exception {
		final String first = newAccount(), second = newAccount();
		registerUser(first, "secret1");
		registerUser(second, "secret1");
		loginAs(first, "secret1");
		loginAs(second, "secret1");
		assertEquals(second, App.getInstance().getUserInfo().getMobile());
		assertNotNull(App.getInstance().getToken());
		waitFor("both in the login history", () -> {
			String names = "";
			for (LoginedAccount la : LoginedAccountDao.getInstance(RuntimeEnvironment.getApplication()).query()) {
				names += la.getName() + " ";
			}
			return names.contains(first) && names.contains(second);
		});
		LoginActivity login = open(LoginActivity.class);
		List<LoginedAccount> history = App.getInstance().accsList;
		LoginNameView name = (LoginNameView) login.findViewById(R.id.count_ll);
		assertEquals(history.get(0).getName(), name.getText());
		// pick the other one from the drop-down
		String target = name.getText().equals(first) ? second : first;
		int pos = 0;
		while (!history.get(pos).getName().equals(target)) {
			pos++;
		}
		click(login, R.id.ll_down_arrow);
		ListView list = (ListView) popup(R.id.lv);
		int entries = list.getCount();
		list.performItemClick(null, pos, pos);
		assertEquals(target, name.getText());
		// delete it (with its local chat data): the field empties and the list shrinks
		click(login, R.id.ll_down_arrow);
		list.getAdapter().getView(pos, null, list).findViewById(R.id.ll_delete).performClick();
		DeleteLoginedAccountDialog dialog = follow(login, DeleteLoginedAccountDialog.class);
		clickText(dialog.getWindow().getDecorView(), dialog.getString(android.R.string.ok));
		returnResult(dialog, login);
		assertEquals("", name.getText());
		assertEquals(entries - 1, list.getCount());
		assertEquals(entries - 1, LoginedAccountDao.getInstance(login).query().size());
		// log in as the one left
		String left = target.equals(first) ? second : first;
		name.setText(left);
		type(login, R.id.pswd_et, "secret1");
		click(login, R.id.confim_btn);
		awaitNext(login, MainActivity.class);
		assertEquals(left, App.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void registerWithPhoneNumber() throws Exception {
		RegisterActivity register = fromStartScreen(R.id.register_btn, RegisterActivity.class);
		String phone = newAccount();
		type(register, R.id.telephone, phone);
		click(register, R.id.bt_regist);
		CompleteInformation info = awaitNext(register, CompleteInformation.class);
		type(info, R.id.et_auth, Server.captchaFor(phone));
		type(info, R.id.et_password, "secret4");
		click(info, R.id.bt_commit);
		LoginActivity login = awaitNext(info, LoginActivity.class);
		awaitNext(login, MainActivity.class);
		assertEquals(phone, App.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void registrationChecksNumberCaptchaAndPassword() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("type", "1"));
		click(register, R.id.bt_regist);
		assertEquals(register.getString(R.string.phonenotnull), lastToast());
		type(register, R.id.telephone, "1390000000");
		click(register, R.id.bt_regist);
		assertEquals(register.getString(R.string.phone11wei), lastToast());
		String taken = newAccount();
		registerUser(taken, "secret4");
		type(register, R.id.telephone, taken);
		click(register, R.id.bt_regist);
		waitFor("the server's answer", toastIs("该手机号已注册"));
		String phone = newAccount();
		type(register, R.id.telephone, phone);
		click(register, R.id.bt_regist);
		CompleteInformation info = awaitNext(register, CompleteInformation.class);
		click(info, R.id.bt_commit);
		assertEquals(info.getString(R.string.authnonull), lastToast());
		type(info, R.id.et_auth, "000000".equals(Server.captchaFor(phone)) ? "111111" : "000000");
		click(info, R.id.bt_commit);
		assertEquals(info.getString(R.string.reg_invalid_code), lastToast());
		type(info, R.id.et_auth, Server.captchaFor(phone));
		type(info, R.id.et_password, "12345");
		click(info, R.id.bt_commit);
		assertEquals(info.getString(R.string.reg_invalid_psw), lastToast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void forgotPassword() throws Exception {
		String phone = newAccount();
		registerUser(phone, "oldpass");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.forget_btn);
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.telephone, phone);
		click(register, R.id.bt_regist);
		CompleteInformation info = awaitNext(register, CompleteInformation.class);
		type(info, R.id.et_auth, Server.captchaFor(phone));
		click(info, R.id.bt_commit);
		ResetPassWord reset = awaitNext(info, ResetPassWord.class);
		type(reset, R.id.new_pswd1, "newpass6");
		type(reset, R.id.new_pswd2, "newpass7");
		click(reset, R.id.next_btn);
		assertEquals("两次输入密码不一样", lastToast());
		type(reset, R.id.new_pswd1, "new6");
		type(reset, R.id.new_pswd2, "new6");
		click(reset, R.id.next_btn);
		assertEquals(reset.getString(R.string.reg_invalid_psw), lastToast());
		type(reset, R.id.new_pswd1, "newpass6");
		type(reset, R.id.new_pswd2, "newpass6");
		click(reset, R.id.next_btn);
		CompleteActivity done = awaitNext(reset, CompleteActivity.class);
		assertEquals("密码修改成功!", text(done, R.id.content_tv));
		assertTrue(info.isFinishing() && register.isFinishing() && reset.isFinishing());
		click(done, R.id.login_btn);
		assertTrue(done.isFinishing());
		loginAs(phone, "newpass6");
		assertEquals(phone, App.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void setPasswordAndCompleteTheProfile() throws Exception {
		String phone = newAccount();
		call("getCaptcha", "account", phone, "type", "1");
		placePhoneAt(31.232, 121.484);
		// nothing in the app starts this screen; it is opened with the extras it reads
		SetPasswordActivity password = open(SetPasswordActivity.class, new Intent()
				.putExtra("username", phone).putExtra("checkCode", Server.captchaFor(phone)));
		type(password, R.id.register_pswd_et, "12345");
		click(password, R.id.bt_commit_done);
		assertEquals(password.getString(R.string.reg_invalid_psw), lastToast());
		type(password, R.id.register_pswd_et, "secret5");
		click(password, R.id.bt_commit_done);
		final CompleteRegisterActivity profile = follow(password, CompleteRegisterActivity.class);
		click(profile, R.id.complete_userinfo_commit_btn);
		assertEquals(profile.getString(R.string.input_nickname), lastToast());
		type(profile, R.id.complete_info_nick_edit, "林小雨");
		click(profile, R.id.complete_userinfo_commit_btn);
		assertEquals(profile.getString(R.string.choose_image), lastToast());
		click(profile, R.id.mSexWoman);
		// the avatar: from the album, then cropped
		click(profile, R.id.complete_user_icon_image);
		clickText(lastDialog(), "从手机中选择");
		choosePhoto(profile);
		waitFor("the avatar upload", () -> profile.titleBarProgress.getVisibility() != View.VISIBLE);
		click(profile, R.id.complete_userinfo_commit_btn);
		LoginActivity login = awaitNext(profile, LoginActivity.class);
		awaitNext(login, MainActivity.class);
		UserInfo me = App.getInstance().getUserInfo();
		assertEquals("林小雨", me.getName());
		assertEquals("2", me.getSex());
		assertTrue(me.getArea(), me.getArea().contains("黄浦区"));
		assertTrue(me.getHeadImage(), me.getHeadImage().contains("/files/"));
	}

	@Test
	public void chooseTheLanguage() throws Exception {
		LanguageActivity language = fromStartScreen(R.id.tv_language, LanguageActivity.class);
		click(language, R.id.rb3);
		assertEquals("English暂时未开放", lastToast());
		click(language, R.id.rb1);
		assertEquals("中文简体", lastToast());
	}

	@Test
	public void logOut() throws Exception {
		MainActivity main = newUserLoggedIn("secret8");
		String token = App.getInstance().getToken(), account = App.getInstance().getAccount();
		click(main, R.id.iv_setting);
		settle();
		click(main, R.id.bt_otherset);
		OtherSetActivity settings = follow(main, OtherSetActivity.class);
		click(settings, R.id.bt_exit);
		LoadingActivity loading = follow(settings, LoadingActivity.class);
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertEquals("", FileCache.readFileData("qy_userInfo", loading));
		settle();
		assertTrue(loading.findViewById(R.id.login_btn).isShown());
		assertFalse(call("userInfo", "token", token, "account", account, "type", "1").getBooleanValue("result"));
	}

	@Test
	public void forcedLogoutOnAConflict() throws Exception {
		MainActivity main = newUserLoggedIn("secret8");
		EMChatManager.getInstance().fireConnectionConflict();
		LoadingActivity loading = follow(main, LoadingActivity.class);
		assertEquals(main.getString(R.string.connect_conflict), lastToast());
		assertTrue(main.isFinishing());
		assertEquals("", FileCache.readFileData("qy_userInfo", loading));
	}

	@Test
	public void requestAndCrashLogs() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		((LoginNameView) login.findViewById(R.id.count_ll)).setText(newAccount());
		type(login, R.id.pswd_et, "secret9");
		click(login, R.id.confim_btn);
		waitFor("the server's answer", toastIs("账号不存在"));
		shadowOf(login).clickMenuItem(0);
		ServerLogActivity requests = follow(login, ServerLogActivity.class);
		String log = text(requests, R.id.tv_log);
		assertTrue(log, log.contains("function=login") && log.contains("账号不存在"));
		// an uncaught exception on any thread goes to the crash log
		Thread crashing = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("a test crash");
			}
		});
		crashing.start();
		crashing.join();
		shadowOf(login).clickMenuItem(1);
		ServerLogActivity crashes = follow(login, ServerLogActivity.class);
		assertTrue(text(crashes, R.id.tv_log).contains("IllegalStateException: a test crash"));
		click(crashes, R.id.relativeLayout_right);
		assertEquals("暂无日志", text(crashes, R.id.tv_log));
	}

	/** The start screen with no cached login, and the screen one of its buttons opens. */
	private static <T extends Activity> T fromStartScreen(int button, Class<T> next) throws Exception {
		LoadingActivity loading = open(LoadingActivity.class);
		settle();
		click(loading, button);
		return follow(loading, next);
	}
}
