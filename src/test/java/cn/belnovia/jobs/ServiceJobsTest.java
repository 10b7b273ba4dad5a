package cn.belnovia.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechRecognizer;
import com.zenmerel.barcode.BarCode;
import com.zenmerel.barcode.MyResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.NoNativeBarCode;
import cn.belnovia.R;
import cn.belnovia.activity.CaptureActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.MultiListviewActivity;
import cn.belnovia.activity.SearchResultActivity;
import cn.belnovia.activity.VoiceSearchActivity;
import cn.belnovia.activity.VoiceSearchResultActivity;
import cn.belnovia.activity.WebActivity;
import cn.belnovia.activity.contact.AroundPeopleActivity;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.contact.OfficialMessageActivity;
import cn.belnovia.activity.contact.OfficialMissionActivity;
import cn.belnovia.activity.contact.SearchFriendAndMpActivity;
import cn.belnovia.activity.contact.SearchResultPageForFriAndPubActivity;
import cn.belnovia.activity.contact.ShareToFriendsActivity;
import cn.belnovia.activity.contact.ShowBitmapActivity;
import cn.belnovia.activity.contact.WebMessageActivity;
import cn.belnovia.activity.index.DYHActivity;
import cn.belnovia.activity.index.ReportSb;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.activity.service.AroundCompany1Activity;
import cn.belnovia.activity.service.IntegratedServicesActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.activity.service.ServiceDetailActivity;
import cn.belnovia.activity.service.ShakeActivity;
import cn.belnovia.activity.service.TuanActivity;
import cn.belnovia.activity.service.cricle.QYCircleActivity;
import cn.belnovia.db.HistoryDao;
import cn.belnovia.db.OrderCompanyDao;
import cn.belnovia.model.contact.OrderCompany;
import cn.belnovia.fragment.ServiceIndexFragement;
import cn.belnovia.service.SaveOrderCompanyService;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.view.DynamicDataSearchBar;
import cn.belnovia.view.PublicNumView;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Services, organisations and public accounts. */
public class ServiceJobsTest extends AppTestCase {

	@Test
	public void servicesTabTiles() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		click(main, R.id.iv_service);
		settle();
		assertTilesStart(main, main.getWindow().getDecorView(), new int[] { R.id.textView_xzfw, R.id.ll_service,
				R.id.textView_near, R.id.text_tuan, R.id.text_sys, R.id.textView_yyy }, SearchResultActivity.class,
				IntegratedServicesActivity.class, AroundPeopleActivity.class, TuanActivity.class,
				CaptureActivity.class, ShakeActivity.class);
		// the services index page, put in the tab's place directly: nothing in the app shows it
		ServiceIndexFragement index = new ServiceIndexFragement();
		main.getSupportFragmentManager().beginTransaction().add(R.id.ll_content, index).commitNow();
		assertTilesStart(main, index.getView(), new int[] { R.id.ll_service_index_serachbar,
				R.id.tv_service_index_near_service, R.id.tv_service_index_near_people, R.id.tv_service_index_my_cricle,
				R.id.ll_service_index_tuan, R.id.ll_service_index_bian, R.id.ll_service_index_game,
				R.id.ll_service_index_sys, R.id.ll_service_index_yyy }, SearchResultActivity.class,
				IntegratedServicesActivity.class, AroundPeopleActivity.class, QYCircleActivity.class,
				TuanActivity.class, WebActivity.class, WebActivity.class, CaptureActivity.class, ShakeActivity.class);
		index.getView().findViewById(R.id.ll_service_index_tuan).performClick();
		assertEquals("团购", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void findServiceByTextWithHotWordsAndHistory() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		SearchResultActivity search = serviceSearch(main);
		View hot = search.findViewById(R.id.mSearchHot_tv);
		assertEquals("发现服务", text(search, R.id.textView_title));
		// a hot word searches at once
		clickText(hot, "家政");
		final ListView results = (ListView) search.findViewById(R.id.sr_service_lv);
		waitFor("results", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(results).contains("便民家政服务公司");
			}
		});
		// typed text through the search bar
		DynamicDataSearchBar<?> bar = (DynamicDataSearchBar<?>) search.findViewById(R.id.searchBar);
		bar.setQueryText("维修");
		search.findViewById(R.id.searchBtn).performClick();
		waitFor("typed results", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(results).contains("快修家电维修");
			}
		});
		assertTrue(!rowsText(results).contains("便民家政服务公司"));
		ListView history = (ListView) search.findViewById(R.id.mSHistory_listview);
		assertEquals("维修\n家政\n", rowsText(history));
		// a result opens the organisation
		results.performItemClick(null, 0, 0);
		OrgInfoActivity org = follow(search, OrgInfoActivity.class);
		assertEquals("快修家电维修", text(org, R.id.textView_title));
		// a history entry searches again
		history.performItemClick(null, 1, 1);
		waitFor("history results", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(results).contains("便民家政服务公司");
			}
		});
		// mistakes the screen checks for
		bar.setQueryText("  ");
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals("内容不能为空格", lastToast());
		bar.setQueryText("家政!");
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals("内容不能有符号或空格", lastToast());
	}

	@Test
	public void oneStopServicesNearMeBySubcategory() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		serviceTile(main, R.id.ll_service);
		IntegratedServicesActivity services = follow(main, IntegratedServicesActivity.class);
		settle();
		// no position known yet
		tapService(services, 0, "家政服务");
		assertEquals("定位中", lastToast());
		assertEquals(null, shadowOf(services).getNextStartedActivity());

		placePhoneAt(31.23, 121.47);
		click(main, R.id.ll_service);
		services = follow(main, IntegratedServicesActivity.class);
		settle();
		assertTrue(screenText(services.getWindow().getDecorView()).contains("公共服务"));
		tapService(services, 0, "家政服务");
		ServiceDetailActivity homeHelp = follow(services, ServiceDetailActivity.class);
		final ListView orgs = (ListView) homeHelp.findViewById(R.id.listview);
		waitFor("home-help organisations", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(orgs).contains("便民家政服务公司");
			}
		});
		assertEquals("家政服务", text(homeHelp, R.id.textView_title));
		assertTrue(rowsText(orgs).contains("黄浦区|"));
		assertTrue(!rowsText(orgs).contains("快修家电维修"));
		orgs.getAdapter().getView(0, null, orgs).findViewById(R.id.tv_phone).performClick();
		Intent dial = shadowOf(homeHelp).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		orgs.performItemClick(null, 0, 0);
		OrgInfoActivity org = follow(homeHelp, OrgInfoActivity.class);
		assertEquals("便民家政服务公司", text(org, R.id.textView_title));
		// its subcategories: none moves house here, the company cleans
		waitFor("subcategory menu", () -> homeHelp.findViewById(R.id.textView_right_title).getVisibility() == View.VISIBLE);
		tap(homeHelp, R.id.relativeLayout_right);
		ListView menu = (ListView) popup(R.id.listview);
		assertEquals("保洁\n搬家\n", rowsText(menu));
		menu.performItemClick(null, 1, 0);
		waitFor("no movers", () -> rowsText(orgs).isEmpty());
		tap(homeHelp, R.id.relativeLayout_right);
		((ListView) popup(R.id.listview)).performItemClick(null, 0, 0);
		waitFor("cleaners", () -> rowsText(orgs).contains("便民家政服务公司"));

		tapService(services, 0, "家电服务");
		ServiceDetailActivity repairs = follow(services, ServiceDetailActivity.class);
		final ListView repairOrgs = (ListView) repairs.findViewById(R.id.listview);
		waitFor("repair organisations", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(repairOrgs).contains("快修家电维修");
			}
		});
		assertTrue(!rowsText(repairOrgs).contains("便民家政服务公司"));

		// the nearby-companies screen nothing starts: categories, then a category's organisations
		Intent around = new Intent().putExtra("type", "local").putExtra("moreCacheName", "more_local")
				.putExtra("longitude", "121.47").putExtra("latitude", "31.23");
		AroundCompany1Activity categories = open(AroundCompany1Activity.class, around);
		final ListView categoryList = (ListView) categories.findViewById(R.id.company_lv);
		waitFor("categories", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(categoryList).contains("生活服务");
			}
		});
		clickRow(categoryList, "生活服务");
		AroundCompany1Activity nearby = follow(categories, AroundCompany1Activity.class);
		final ListView nearbyOrgs = (ListView) nearby.findViewById(R.id.company_lv);
		waitFor("nearby organisations", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(nearbyOrgs).startsWith("便民家政服务公司");
			}
		});
		assertTrue(rowsText(nearbyOrgs).contains("快修家电维修"));
		assertTrue(!rowsText(nearbyOrgs).contains("社区医疗服务站")); // in Beijing, beyond nearbyKm
	}

	@Test
	public void organisationProfileFollowMessagesCallWebChat() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		final OrgInfoActivity org = orgFromServiceSearch(main, "社保", "市民服务中心");
		String orgId = "5a0000000000000000000001";
		waitFor("profile", new Callable<Boolean>() {
			public Boolean call() {
				return org.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("smfwzx", text(org, R.id.org_Id));
		assertEquals("010-12345", text(org, R.id.org_tel));
		// follow, then stop receiving its messages
		click(org, R.id.attention_btn);
		settle();
		assertEquals("true", orgInfo(orgId).getString("isFocus"));
		assertEquals(View.VISIBLE, org.findViewById(R.id.recive_msg).getVisibility());
		click(org, R.id.can_btn);
		settle();
		assertEquals("false", orgInfo(orgId).getString("receiveMsg"));
		// call, web, messages
		click(org, R.id.zjbd_btn);
		Intent call = shadowOf(org).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-12345", call.getDataString());
		click(org, R.id.webMenu);
		WebActivity web = follow(org, WebActivity.class);
		assertTrue(loadedUrl(web).endsWith("/pages/org-" + orgId + ".html"));
		assertEquals("机构网站", text(web, R.id.textView_title));
		click(org, R.id.check_msg);
		assertEquals(orgId, shadowOf(org).getNextStartedActivity().getStringExtra("orgId"));
		// chat from the menu, then unfollow from the menu
		org.doRightClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), org.getString(R.string.send_msg));
		Intent chat = shadowOf(org).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("5a00000000000000000000a1", chat.getStringExtra("userId"));
		org.doRightClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), org.getString(R.string.quxiaoguanzhu));
		settle();
		assertEquals("false", orgInfo(orgId).getString("isFocus"));
		assertEquals(View.VISIBLE, org.findViewById(R.id.attention_btn).getVisibility());
	}

	@Test
	public void shakeToFindWhoShakesNearby() throws Exception {
		String near1 = shakeAs(39.91, 116.40), near2 = shakeAs(39.95, 116.45), far = shakeAs(23.13, 113.26);
		MainActivity main = newUserLoggedIn("secret1");
		serviceTile(main, R.id.textView_yyy);
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeActivity shake = follow(main, ShakeActivity.class);
		settle();
		// no position known: the server can't search
		shake(sensors);
		settle();
		assertEquals("无法获取位置信息", lastToast());

		placePhoneAt(39.92, 116.41);
		click(main, R.id.textView_yyy);
		shake = follow(main, ShakeActivity.class);
		settle();
		shake(sensors);
		final ListView found = (ListView) shake.findViewById(R.id.lv_shake_result);
		waitFor("shakers", new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() > 0;
			}
		});
		String list = rowsText(found);
		assertTrue(list, list.startsWith(name(near1)) && list.contains(name(near2)) && !list.contains(name(far)));
		found.performItemClick(null, 1, 1);
		Intent profile = shadowOf(shake).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(name(near2), profile.getStringExtra("name"));
	}

	@Test
	public void groupBuyAndWebPages() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		serviceTile(main, R.id.text_tuan);
		TuanActivity tuan = follow(main, TuanActivity.class);
		assertTrue(loadedUrl(tuan).endsWith("uid=" + App.getInstance().getAccount()));
		assertEquals("关闭", text(tuan, R.id.textView_left_title));
		// an account's article opens in the web message page, which collects and shares it
		followOrg(CITIZEN);
		OfficialMessageActivity stream = stream(main, "市民服务中心", 10);
		ListView msgs = (ListView) stream.findViewById(R.id.msg_lv);
		msgs.getAdapter().getView(9, null, msgs).findViewById(R.id.t3_ll_one_bitmap_txt).performClick();
		settle();
		WebMessageActivity article = follow(stream, WebMessageActivity.class);
		assertTrue(loadedUrl(article).endsWith("/pages/article-15.html"));
		assertEquals("市民服务中心", text(article, R.id.textView_title));
		article.doRightClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("collected", new Callable<Boolean>() {
			public Boolean call() {
				return "添加收藏成功".equals(lastToast());
			}
		});
		assertTrue(favourites().contains("5b0000000000000000000015"));
		article.doRightClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent share = shadowOf(article).getNextStartedActivity();
		assertEquals(ShareToFriendsActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("5b0000000000000000000015", share.getStringExtra("msgId"));
	}

	@Test
	@Config(shadows = NoNativeBarCode.class, instrumentedPackages = "com.zenmerel.barcode")
	public void scanQrCodeThenOpenWhatItNames() throws Exception {
		JSONObject other = registerUser(newAccount(), "secret1").getJSONObject("userInfo");
		MainActivity main = newUserLoggedIn("secret1");
		serviceTile(main, R.id.text_sys);
		CaptureActivity scan = follow(main, CaptureActivity.class);
		// frames can't be decoded here (native decoder): the decoder's result is handed on
		scan.handleDecode(decoded(qrText(other.getString("qrcode"))), null);
		Intent user = awaitStarted(scan);
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(other.getString("account"), user.getStringExtra("id"));
		scan.handleDecode(decoded("{\"userInfo\":{\"app\":\"belnovia\",\"account\":\"5a00000000000000000000a1\"}}"), null);
		Intent org = awaitStarted(scan);
		assertEquals(OrgInfoActivity.class.getName(), org.getComponent().getClassName());
		assertEquals(CITIZEN, org.getStringExtra("orgId"));
		// text that names nothing: a hint, then scanning goes on
		scan.handleDecode(decoded("hello"), null);
		assertEquals(scan.getString(R.string.qrcode_tip),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// an address with Chinese characters comes through as scanned
		scan.handleDecode(decoded(backend() + "/pages/download.html?q=上海"), null);
		WebActivity web = follow(scan, WebActivity.class);
		assertEquals(backend() + "/pages/download.html?q=上海", loadedUrl(web));
	}

	@Test
	public void discoverSearchAndFollowPublicAccounts() throws Exception {
		newUserLoggedIn("secret1");
		// opened directly on its accounts tab: only the enterprise circle starts it, and nothing
		// starts that
		SearchFriendAndMpActivity find = open(SearchFriendAndMpActivity.class, new Intent().putExtra("KEY", 1));
		final ListView recommended = (ListView) firstOf(find.findViewById(R.id.viewpager_indicator_view),
				PublicNumView.class).getChildAt(1);
		waitFor("recommended accounts", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(recommended).startsWith("热门公众号\n市民服务中心");
			}
		});
		clickText(rowShowing(recommended, "城市交通信息"), "关注");
		waitFor("followed", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "true".equals(orgInfo("5a0000000000000000000002").getString("isFocus"));
			}
		});
		// search by text, follow a result, open another
		((View) withText(find.getWindow().getDecorView(), "搜索公众号").getParent()).performClick();
		SearchResultPageForFriAndPubActivity search = follow(find, SearchResultPageForFriAndPubActivity.class);
		DynamicDataSearchBar<?> bar = (DynamicDataSearchBar<?>) search.findViewById(R.id.searchBar);
		bar.setQueryText("  ");
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals("内容不能为空格", lastToast());
		bar.setQueryText("家政");
		search.findViewById(R.id.searchBtn).performClick();
		final ListView found = (ListView) search.findViewById(R.id.listview_result_container);
		waitFor("found accounts", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(found).contains("便民家政服务公司");
			}
		});
		assertEquals(1, found.getAdapter().getCount());
		rowShowing(found, "便民家政服务公司").findViewById(R.id.attention_btn).performClick();
		waitFor("followed from the results", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "true".equals(orgInfo(HOME_HELP).getString("isFocus"));
			}
		});
		rowShowing(found, "便民家政服务公司").performClick();
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(HOME_HELP, profile.getStringExtra("orgId"));
		// back from the profile, which answers nothing
		shadowOf(search).receiveResult(profile, Activity.RESULT_CANCELED, null);
		assertTrue(!search.isFinishing());
	}

	@Test
	public void followedAccountsAndSubscriptions() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		followOrg(CITIZEN);
		followOrg(HEALTH);
		followOrg(HOME_HELP);
		// the contacts tab's official accounts: the followed institutions
		OfficialMissionActivity official = officialAccounts(main, "市民服务中心", "社区医疗服务站");
		ListView accounts = (ListView) official.findViewById(R.id.listview);
		assertTrue(!rowsText(accounts).contains("便民家政服务公司"));
		clickRow(accounts, "社区医疗服务站");
		assertEquals(HEALTH, shadowOf(official).getNextStartedActivity().getStringExtra("orgId"));
		click(official, R.id.textView_right_title);
		assertEquals("查找公众号", shadowOf(official).getNextStartedActivity().getStringExtra("title"));

		// two accounts publish: the pushes land in the subscriptions, opened from the chat list
		pushSubscription(main, CITIZEN, "市民服务中心", "1");
		pushSubscription(main, HEALTH, "社区医疗服务站", "2");
		pushSubscription(main, HEALTH, "社区医疗服务站", "3");
		// at 99 unread a new message is still stored, and the count stays at 99
		OrderCompanyDao companies = OrderCompanyDao.getInstance(main);
		OrderCompany health = companies.getEntityById("orgId", HEALTH);
		health.setNotReadNum(99);
		companies.update(health, "orgId", HEALTH);
		pushSubscription(main, HEALTH, "社区医疗服务站", "4");
		health = companies.getEntityById("orgId", HEALTH);
		assertEquals("4", health.getMsgpubId());
		assertEquals(99, health.getNotReadNum());
		click(main, R.id.iv_index);
		settle();
		clickRow((ListView) main.findViewById(R.id.lv_chat_history), "企业动态");
		DYHActivity subscriptions = follow(main, DYHActivity.class);
		ListView subscribed = (ListView) subscriptions.findViewById(R.id.companies_lv);
		assertTrue(rowsText(subscribed).contains("市民服务中心"));
		assertTrue(rowsText(subscribed).contains("社区医疗服务站"));
		clickRow(subscribed, "社区医疗服务站");
		assertEquals(HEALTH, shadowOf(subscriptions).getNextStartedActivity().getStringExtra("orgId"));
		assertEquals(0, OrderCompanyDao.getInstance(subscriptions).getEntityById("orgId", HEALTH).getNotReadNum());
	}

	@Test
	public void accountMessagesCollectCopyReportSavePicture() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		followOrg(HEALTH);
		OfficialMessageActivity stream = stream(main, "社区医疗服务站", 2);
		ListView msgs = (ListView) stream.findViewById(R.id.msg_lv);
		View text = msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.t1_tv_only_content);
		assertEquals("本周六上午社区医疗服务站免费义诊。", ((TextView) text).getText().toString());
		// long press: copy, collect, report
		text.performLongClick();
		clickText(popup(), "复制");
		ClipboardManager clip = (ClipboardManager) stream.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("本周六上午社区医疗服务站免费义诊。", clip.getText().toString());
		text.performLongClick();
		clickText(popup(), "收藏");
		waitFor("collected", new Callable<Boolean>() {
			public Boolean call() {
				return "添加收藏成功".equals(lastToast());
			}
		});
		assertTrue(favourites().contains("5b0000000000000000000016"));
		text.performLongClick();
		clickText(popup(), "投诉");
		ReportSb report = follow(stream, ReportSb.class);
		report.doRightClick();
		assertEquals(report.getString(R.string.report_content), lastToast());
		ListView reasons = (ListView) report.findViewById(R.id.lv_report);
		reasons.performItemClick(null, 1, 1);
		report.doRightClick();
		waitFor("reported", new Callable<Boolean>() {
			public Boolean call() {
				return "已成功举报".equals(lastToast());
			}
		});
		// the picture: shown full screen, saved from its long-press menu
		msgs.getAdapter().getView(1, null, msgs).findViewById(R.id.t4_imv_only_image).performClick();
		ShowBitmapActivity picture = follow(stream, ShowBitmapActivity.class);
		String[] before = new File(ImageUtils.sAlbumFolderName).list();
		picture.findViewById(R.id.imv1).performLongClick();
		clickText(popup(), picture.getString(R.string.baocundaoshouji));
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				return picture.getString(R.string.bccg).equals(lastToast());
			}
		});
		assertEquals((before == null ? 0 : before.length) + 1, new File(ImageUtils.sAlbumFolderName).list().length);
	}

	/** Paging of the stream: scrolled to the top, the older page goes above; a short page is the last. */
	@Test
	public void olderMessagesLoadAboveAtTheTop() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		followOrg(CITIZEN);
		OfficialMessageActivity stream = stream(main, "市民服务中心", 10);
		final ListView msgs = (ListView) stream.findViewById(R.id.msg_lv);
		assertTrue(rowsText(msgs).endsWith("政务信息第10期\n本期内容：办事指南与服务动态。\n"));
		// the user scrolls up to the first message
		msgs.setSelection(0);
		settle();
		assertEquals(0, msgs.getFirstVisiblePosition());
		AbsListView.OnScrollListener scroll = shadowOf(msgs).getOnScrollListener();
		scroll.onScrollStateChanged(msgs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("older messages", new Callable<Boolean>() {
			public Boolean call() {
				return msgs.getAdapter().getCount() == 12;
			}
		});
		assertTrue(rowsText(msgs).contains("关于开展社区便民服务周活动的通知"));
		assertTrue(rowsText(msgs).indexOf("居住证办理指南") < rowsText(msgs).indexOf("政务信息第1期"));
		scroll.onScrollStateChanged(msgs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(12, msgs.getAdapter().getCount());
	}

	@Test
	public void voiceSearchAndItsResults() throws Exception {
		newUserLoggedIn("secret1");
		// nothing in the app starts the voice screen
		VoiceSearchActivity voice = open(VoiceSearchActivity.class);
		// words the server finds nothing in: asked to say it again, no result screen
		click(voice, R.id.vsa_speak_image);
		SpeechRecognizer.deliverResult("。", true);
		settle();
		assertEquals(voice.getString(R.string.str_analysis_failed), text(voice, R.id.speak_tv));
		assertEquals(null, shadowOf(voice).getNextStartedActivity());

		click(voice, R.id.vsa_speak_image);
		// an utterance recognised in two pieces is searched for once, whole
		SpeechRecognizer.deliverResult("我想找", false);
		settle();
		assertEquals("我想找", text(voice, R.id.speak_tv));
		SpeechRecognizer.deliverResult("家政", true);
		VoiceSearchResultActivity results = awaitNext(voice, VoiceSearchResultActivity.class);
		assertEquals("正在为您查询 “ 家政 ”", text(voice, R.id.speak_tv));
		assertEquals("家政", HistoryDao.getInstance(voice).getAll().get(0).getHotWorld());
		final ListView found = (ListView) results.findViewById(R.id.vsr_service_lv);
		waitFor("results", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(found).contains("便民家政服务公司");
			}
		});
		found.performItemClick(null, 0, 0);
		assertEquals(HOME_HELP, follow(results, OrgInfoActivity.class).getIntent().getStringExtra("orgId"));
	}

	@Test
	public void pickCategoryAndSubcategory() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		clickRow((ListView) main.findViewById(R.id.lv_chat_history), "供需市场");
		SupNeedMarketActivity market = follow(main, SupNeedMarketActivity.class);
		settle();
		click(market, R.id.allType);
		Intent pick = shadowOf(market).peekNextStartedActivity();
		MultiListviewActivity picker = follow(market, MultiListviewActivity.class);
		final ListView subs = (ListView) picker.findViewById(R.id.subListView);
		waitFor("categories", new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(subs).equals("水果\n蔬菜\n粮油\n");
			}
		});
		clickRow((ListView) picker.findViewById(R.id.listView), "日用百货");
		clickRow(subs, "服装");
		assertTrue(picker.isFinishing());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("100202", picked.getStringExtra(MultiListviewActivity.SELECT_TYPEID));
		shadowOf(market).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals("服装", text(market, R.id.allTypeText));
		// all industries: the screen takes the tap a second after the last one
		final SupNeedMarketActivity screen = market;
		waitFor("the picker again", new Callable<Boolean>() {
			public Boolean call() {
				click(screen, R.id.allType);
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		picker = follow(market, MultiListviewActivity.class);
		click(picker, R.id.allType);
		assertEquals("", shadowOf(picker).getResultIntent().getStringExtra(MultiListviewActivity.SELECT_TYPEID));
		assertEquals(picker.getString(R.string.all_type),
				shadowOf(picker).getResultIntent().getStringExtra(MultiListviewActivity.SELECT_TYPETITLE));
	}

	// ---------------------------------------------------------------------------------------

	private static final String CITIZEN = "5a0000000000000000000001", HOME_HELP = "5a0000000000000000000003",
			HEALTH = "5a0000000000000000000006";

	/** The logged-in user follows an organisation (through the server, as the app posts it). */
	private static void followOrg(String orgId) throws Exception {
		call("followOrg", "token", App.getInstance().getToken(), "account", App.getInstance().getAccount(), "orgId",
				orgId, "type", "1");
	}

	/**
	 * An account's new message as the push service delivers it ("subscribeToNo"), and the
	 * background work the receiver starts for it.
	 */
	private static void pushSubscription(Activity main, String orgId, String name, String msgpubId) throws Exception {
		JSONObject extra = new JSONObject();
		extra.put("action", "subscribeToNo");
		extra.put("orgId", orgId);
		extra.put("orgName", name);
		extra.put("msgpubId", msgpubId);
		extra.put("msg", "新消息" + msgpubId);
		extra.put("time", "2024-05-0" + msgpubId + " 09:00:00");
		main.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra.toJSONString()));
		settle();
		Intent work = shadowOf(main.getApplication()).getNextStartedService();
		while (work != null && !work.getComponent().getClassName().equals(SaveOrderCompanyService.class.getName())) {
			work = shadowOf(main.getApplication()).getNextStartedService();
		}
		Robolectric.buildService(SaveOrderCompanyService.class, work).create().startCommand(0, 1);
		settle();
	}

	/** The contacts tab's official accounts, once it lists these names. */
	private static OfficialMissionActivity officialAccounts(MainActivity main, final String... names)
			throws Exception {
		click(main, R.id.iv_contact);
		settle();
		clickRow((ListView) main.findViewById(R.id.list), "官方机构");
		OfficialMissionActivity official = follow(main, OfficialMissionActivity.class);
		final ListView accounts = (ListView) official.findViewById(R.id.listview);
		waitFor("followed institutions", new Callable<Boolean>() {
			public Boolean call() {
				for (String name : names) {
					if (!rowsText(accounts).contains(name)) {
						return false;
					}
				}
				return true;
			}
		});
		return official;
	}

	/** A followed institution's message stream, opened from the official accounts, once it shows n messages. */
	private static OfficialMessageActivity stream(MainActivity main, String name, final int n) throws Exception {
		OfficialMissionActivity official = officialAccounts(main, name);
		clickRow((ListView) official.findViewById(R.id.listview), name);
		OfficialMessageActivity stream = follow(official, OfficialMessageActivity.class);
		final ListView msgs = (ListView) stream.findViewById(R.id.msg_lv);
		waitFor("messages", new Callable<Boolean>() {
			public Boolean call() {
				return msgs.getAdapter().getCount() == n;
			}
		});
		return stream;
	}

	/** The logged-in user's favourites as the server lists them. */
	private static String favourites() throws Exception {
		return call("myFavourite", "token", App.getInstance().getToken(), "account", App.getInstance().getAccount(),
				"page", "1", "pageSize", "10").toJSONString();
	}

	/** The text the QR code image at this URL shows (the server draws its text parameter). */
	private static String qrText(String imageUrl) {
		return Uri.parse(imageUrl).getQueryParameter("text");
	}

	/** What the native decoder gives for a code with this text: its bytes and a closing 0. */
	private static MyResult decoded(String text) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		MyResult result = new MyResult();
		result.bc = new BarCode();
		result.bc.result = Arrays.copyOf(bytes, bytes.length + 1);
		result.bc.resultLength = bytes.length;
		return result;
	}

	/** The screen `from` starts next, once it does. */
	private static Intent awaitStarted(final Activity from) throws Exception {
		waitFor("a screen started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** The first view of this class under root. */
	private static <T extends View> T firstOf(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = firstOf(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a list that shows this text, as its adapter draws it. */
	private static View rowShowing(ListView list, String text) {
		return list.getAdapter().getView(rowIndex(list, text), null, list);
	}

	private static int rowIndex(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (screenText(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text + " in\n" + rowsText(list));
	}

	/** What the last popup window shows. */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Clicks the row of a list that shows this text. */
	private static void clickRow(ListView list, String text) {
		int i = rowIndex(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** Taps a tile of the services tab. */
	private static void serviceTile(MainActivity main, int tile) throws Exception {
		click(main, R.id.iv_service);
		settle();
		click(main, tile);
	}

	/** Each tile under root, tapped, starts its screen. */
	private static void assertTilesStart(Activity host, View root, int[] tiles, Class<?>... screens) {
		for (int i = 0; i < tiles.length; i++) {
			root.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** A new user who shakes now at this position (through the server, as the app posts it). */
	private static String shakeAs(double lat, double lon) throws Exception {
		String account = newAccount();
		JSONObject login = registerUser(account, "secret1");
		call("shake", "token", login.getString("token"), "account", login.getJSONObject("userInfo").getString("account"),
				"longitude", "" + lon, "latitude", "" + lat);
		return account;
	}

	/** The name the server gives a user registered without one. */
	private static String name(String phone) {
		return "用户" + phone.substring(phone.length() - 4);
	}

	/** A strong shake, as the accelerometer reports it to the registered listeners. */
	private static void shake(SensorManager sensors) {
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { 20f, 3f, 9.8f }).setTimestamp(System.nanoTime()).build());
	}

	/** The services tab's search, once it shows the hot words. */
	private static SearchResultActivity serviceSearch(MainActivity main) throws Exception {
		serviceTile(main, R.id.textView_xzfw);
		SearchResultActivity search = follow(main, SearchResultActivity.class);
		final View hot = search.findViewById(R.id.mSearchHot_tv);
		waitFor("hot words", new Callable<Boolean>() {
			public Boolean call() {
				return screenText(hot).contains("家政");
			}
		});
		return search;
	}

	/** The services tab's search: a hot word, then the organisation among the results. */
	private static OrgInfoActivity orgFromServiceSearch(MainActivity main, String word, final String name)
			throws Exception {
		SearchResultActivity search = serviceSearch(main);
		clickText(search.findViewById(R.id.mSearchHot_tv), word);
		final ListView results = (ListView) search.findViewById(R.id.sr_service_lv);
		waitFor(name, new Callable<Boolean>() {
			public Boolean call() {
				return rowsText(results).startsWith(name);
			}
		});
		results.performItemClick(null, 0, 0);
		return follow(search, OrgInfoActivity.class);
	}

	/** The organisation as the server tells the logged-in user about it. */
	private static JSONObject orgInfo(String orgId) throws Exception {
		return call("orgInfo", "token", App.getInstance().getToken(), "account", App.getInstance().getAccount(),
				"orgId", orgId).getJSONObject("orgInfo");
	}

	/** Taps the cell of a one-stop service group's grid that shows this name. */
	private static void tapService(IntegratedServicesActivity screen, int group, String name) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.elv_services);
		View child = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
		GridView grid = (GridView) child.findViewById(R.id.GridView_toolbar);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (screenText(grid.getAdapter().getView(i, null, grid)).equals(name + "\n")) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** The page a web screen loaded. */
	private static String loadedUrl(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}
}
