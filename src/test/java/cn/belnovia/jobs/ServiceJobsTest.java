package cn.belnovia.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.CaptureActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.SearchResultActivity;
import cn.belnovia.activity.contact.AroundPeopleActivity;
import cn.belnovia.activity.service.IntegratedServicesActivity;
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

	// ---------------------------------------------------------------------------------------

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

	@SuppressWarnings("unused")
	private static Activity unused;
}
