package cn.belnovia.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.MultiListviewActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.view.weelview.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1-G5: the supply and demand market. */
public class MarketJobsTest extends AppTestCase {

	/** Registers a user and publishes its posts through the server (type, area, text, ...). */
	private static String poster(String... posts) throws Exception {
		String account = newAccount();
		String token = registerUser(account, "secret1").getString("token");
		for (int i = 0; i + 2 < posts.length; i += 3) {
			call("releaseSupplyDemand", "serviceName", "supplyDemand", "token", token, "account", account,
					"type", posts[i], "area", posts[i + 1], "suarea", "", "phone", account, "image", "",
					"msg", posts[i + 2], "phoneStatus", "1", "asyncFlag", "1", "longitude", "", "latitude", "");
		}
		return account;
	}

	/** A tap after the user's pause: BaseActivity.isFastDoubleClick drops taps within a second. */
	private static void tap(View v) throws Exception {
		Field last = BaseActivity.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		v.performClick();
	}

	private static void tap(Activity screen, int id) throws Exception {
		tap(screen.findViewById(id));
	}

	/** The market, from the first row of the main screen's chat list. */
	private static SupNeedMarketActivity market(MainActivity main) throws Exception {
		ListView chats = (ListView) main.findViewById(R.id.lv_chat_history);
		chats.performItemClick(chats.getChildAt(0), 0, 0);
		SupNeedMarketActivity m = follow(main, SupNeedMarketActivity.class);
		settle();
		return m;
	}

	/** Hands the result the finished screen `to` set back to `from`, which started it. */
	private static void returnTo(Activity from, Intent started, Activity to) {
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Turns the wheels of the region dialog to the given positions and closes it. */
	private static void pickRegion(final TextView shown, int province, int city) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.country)).setCurrentItem(province);
		settle();
		((WheelView) d.findViewById(R.id.city)).setCurrentItem(city);
		settle();
		final String before = shown.getText().toString();
		d.dismiss();
		waitFor("the region picked", new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(shown.getText().toString());
			}
		});
		settle();
	}

	private static String shown(Activity screen) {
		return screenText(((ListView) screen.findViewById(R.id.supNeedListView)));
	}

	@Test
	public void g1_browseAndFilterTheMarket() throws Exception {
		String tag = newAccount();
		poster("supply", "330106", "新鲜水果批发" + tag, "demand", "110101", "求购二手家电" + tag);
		SupNeedMarketActivity m = market(newUserLoggedIn("secret1"));
		assertTrue(shown(m), shown(m).contains("新鲜水果批发" + tag));
		assertTrue(shown(m).contains("求购二手家电" + tag));

		tap(m, R.id.allSupneed);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.topSupneedLL3).performClick();
		settle();
		System.out.println("SUPPLY:" + shown(m));
		assertTrue(shown(m).contains("新鲜水果批发" + tag));
		assertFalse(shown(m).contains("求购二手家电" + tag));
		tap(m, R.id.allSupneed);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.topSupneedLL1).performClick();
		settle();

		tap(m, R.id.allType);
		Intent started = shadowOf(m).peekNextStartedActivityForResult().intent;
		MultiListviewActivity types = follow(m, MultiListviewActivity.class);
		settle();
		ListView sub = (ListView) types.findViewById(R.id.subListView);
		System.out.println("TYPES:" + screenText(sub));
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		returnTo(m, started, types);
		settle();
		System.out.println("FRUIT:" + shown(m) + text(m, R.id.allTypeText));
		assertTrue(shown(m).contains("新鲜水果批发" + tag));
		assertFalse(shown(m).contains("求购二手家电" + tag));

		tap(m, R.id.allType);
		started = shadowOf(m).peekNextStartedActivityForResult().intent;
		types = follow(m, MultiListviewActivity.class);
		tap(types, R.id.allType);
		returnTo(m, started, types);
		settle();

		tap(m, R.id.allCountry);
		pickRegion((TextView) m.findViewById(R.id.tv_cityname), 1, 1);
		System.out.println("REGION:" + text(m, R.id.tv_cityname) + "\n" + shown(m));
		assertFalse(shown(m).contains("新鲜水果批发" + tag));
		assertTrue(shown(m).contains("求购二手家电" + tag));
	}
}
