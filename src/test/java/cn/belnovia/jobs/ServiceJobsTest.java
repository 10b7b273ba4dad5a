package cn.belnovia.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.CaptureActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.SearchResultActivity;
import cn.belnovia.activity.contact.AroundPeopleActivity;
import cn.belnovia.activity.WebActivity;
import cn.belnovia.activity.contact.ChatActivity;
import cn.belnovia.activity.service.IntegratedServicesActivity;
import cn.belnovia.activity.service.ServiceDetailActivity;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.activity.service.ShakeActivity;
import cn.belnovia.activity.service.TuanActivity;
import cn.belnovia.view.DynamicDataSearchBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs F1-F12: services, organisations and public accounts. */
public class ServiceJobsTest extends AppTestCase {

	@Test
	public void f1_servicesTabTiles() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		click(main, R.id.iv_service);
		settle();
		int[] tiles = { R.id.textView_xzfw, R.id.ll_service, R.id.textView_near, R.id.text_tuan, R.id.text_sys,
				R.id.textView_yyy };
		Class<?>[] screens = { SearchResultActivity.class, IntegratedServicesActivity.class,
				AroundPeopleActivity.class, TuanActivity.class, CaptureActivity.class, ShakeActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void f2_findServiceByTextWithHotWordsAndHistory() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		click(main, R.id.iv_service);
		settle();
		click(main, R.id.textView_xzfw);
		final SearchResultActivity search = follow(main, SearchResultActivity.class);
		final View hot = search.findViewById(R.id.mSearchHot_tv);
		waitFor("hot words", new Callable<Boolean>() {
			public Boolean call() {
				return screenText(hot).contains("家政");
			}
		});
		assertEquals("发现服务", text(search, R.id.textView_title));
		// a hot word searches at once
		clickText(hot, "家政");
		final ListView results = (ListView) search.findViewById(R.id.sr_service_lv);
		waitFor("results", new Callable<Boolean>() {
			public Boolean call() {
				return rows(results).contains("便民家政服务公司");
			}
		});
		// typed text through the search bar
		DynamicDataSearchBar<?> bar = (DynamicDataSearchBar<?>) search.findViewById(R.id.searchBar);
		bar.setQueryText("维修");
		search.findViewById(R.id.searchBtn).performClick();
		waitFor("typed results", new Callable<Boolean>() {
			public Boolean call() {
				return rows(results).contains("快修家电维修");
			}
		});
		assertTrue(!rows(results).contains("便民家政服务公司"));
		ListView history = (ListView) search.findViewById(R.id.mSHistory_listview);
		assertEquals("维修\n家政\n", rows(history));
		// a result opens the organisation
		results.performItemClick(null, 0, 0);
		OrgInfoActivity org = follow(search, OrgInfoActivity.class);
		assertEquals("快修家电维修", text(org, R.id.textView_title));
		// a history entry searches again
		history.performItemClick(null, 1, 1);
		waitFor("history results", new Callable<Boolean>() {
			public Boolean call() {
				return rows(results).contains("便民家政服务公司");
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
	public void f3_oneStopServicesNearMeBySubcategory() throws Exception {
		MainActivity main = newUserLoggedIn("secret1");
		click(main, R.id.iv_service);
		settle();
		click(main, R.id.ll_service);
		IntegratedServicesActivity services = follow(main, IntegratedServicesActivity.class);
		settle();
		// no position known yet
		tapService(services, 0, "家政服务");
		assertEquals("定位中", lastToast());
		assertEquals(null, shadowOf(services).getNextStartedActivity());

		placeDeviceAt(31.23, 121.47);
		click(main, R.id.ll_service);
		services = follow(main, IntegratedServicesActivity.class);
		settle();
		assertTrue(screenText(services.getWindow().getDecorView()).contains("公共服务"));
		tapService(services, 0, "家政服务");
		ServiceDetailActivity homeHelp = follow(services, ServiceDetailActivity.class);
		final ListView orgs = (ListView) homeHelp.findViewById(R.id.listview);
		waitFor("home-help organisations", new Callable<Boolean>() {
			public Boolean call() {
				return rows(orgs).contains("便民家政服务公司");
			}
		});
		assertEquals("家政服务", text(homeHelp, R.id.textView_title));
		assertTrue(rows(orgs).contains("黄浦区|"));
		assertTrue(!rows(orgs).contains("快修家电维修"));
		orgs.getAdapter().getView(0, null, orgs).findViewById(R.id.tv_phone).performClick();
		Intent dial = shadowOf(homeHelp).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		orgs.performItemClick(null, 0, 0);
		OrgInfoActivity org = follow(homeHelp, OrgInfoActivity.class);
		assertEquals("便民家政服务公司", text(org, R.id.textView_title));

		tapService(services, 0, "家电服务");
		ServiceDetailActivity repairs = follow(services, ServiceDetailActivity.class);
		final ListView repairOrgs = (ListView) repairs.findViewById(R.id.listview);
		waitFor("repair organisations", new Callable<Boolean>() {
			public Boolean call() {
				return rows(repairOrgs).contains("快修家电维修");
			}
		});
		assertTrue(!rows(repairOrgs).contains("便民家政服务公司"));
	}

	@Test
	public void f4_organisationProfileFollowMessagesCallWebChat() throws Exception {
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

	// ---------------------------------------------------------------------------------------

	/** The services tab's search: a hot word, then the organisation among the results. */
	private static OrgInfoActivity orgFromServiceSearch(MainActivity main, String word, final String name)
			throws Exception {
		click(main, R.id.iv_service);
		settle();
		click(main, R.id.textView_xzfw);
		SearchResultActivity search = follow(main, SearchResultActivity.class);
		final View hot = search.findViewById(R.id.mSearchHot_tv);
		waitFor("hot words", new Callable<Boolean>() {
			public Boolean call() {
				return screenText(hot).length() > 0;
			}
		});
		clickText(hot, word);
		final ListView results = (ListView) search.findViewById(R.id.sr_service_lv);
		waitFor(name, new Callable<Boolean>() {
			public Boolean call() {
				return rows(results).startsWith(name);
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

	/** The texts of every row of a list, as its adapter draws them. */
	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			sb.append(screenText(a.getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Clicks the first view under root that shows exactly this text. */
	private static void clickText(View root, String text) {
		View v = findText(root, text);
		assertTrue("no view shows " + text, v != null);
		v.performClick();
	}

	private static View findText(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Where Android's LocationManager says the device is (the Baidu stand-in reports it). */
	private static void placeDeviceAt(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}
}
