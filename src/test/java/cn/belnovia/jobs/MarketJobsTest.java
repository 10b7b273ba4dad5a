package cn.belnovia.jobs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.MultiListviewActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.market.MarketChatActivity;
import cn.belnovia.activity.market.MarketDetailActivity;
import cn.belnovia.activity.market.MarketPublishActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.view.weelview.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1-G5: the supply and demand market. */
public class MarketJobsTest extends AppTestCase {

	/** The server's account id of each phone number registered here. */
	private static final Map<String, String> ids = new HashMap<String, String>();

	/** Registers a user (answers its phone) and publishes its posts through the server: type, area, text, ... */
	private static String user(String... posts) throws Exception {
		String phone = newAccount();
		JSONObject login = registerUser(phone, "secret1");
		ids.put(phone, login.getJSONObject("userInfo").getString("account"));
		for (int i = 0; i + 2 < posts.length; i += 3) {
			call("releaseSupplyDemand", "serviceName", "supplyDemand", "token", login.getString("token"), "account",
					ids.get(phone), "type", posts[i], "area", posts[i + 1], "suarea", "", "phone", phone, "image", "",
					"msg", posts[i + 2], "phoneStatus", "1", "asyncFlag", "1", "longitude", "", "latitude", "");
		}
		return phone;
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

	private MainActivity main;

	/**
	 * Logs out whoever is logged in, as the app does, and logs the account in. The main screen of
	 * the last login is destroyed as Android destroys finished screens (its receivers go with it).
	 */
	private MainActivity as(String account) throws Exception {
		if (main != null) {
			BaseActivity.logout();
			Instrumentation android = InstrumentationRegistry.getInstrumentation();
			android.callActivityOnPause(main);
			android.callActivityOnStop(main);
			android.callActivityOnDestroy(main);
			settle();
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
		}
		return main = loginAs(account, "secret1");
	}

	/** The name the server gives a new user. */
	private static String name(String account) {
		return "用户" + account.substring(account.length() - 4);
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
		user("supply", "330106", "新鲜水果批发" + tag, "demand", "110101", "求购二手家电" + tag);
		SupNeedMarketActivity m = market(as(user()));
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

	/** A picture on the device, as the gallery picker hands it on. */
	private static String picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(f));
		return f.getAbsolutePath();
	}

	@Test
	public void g2_publishAPostWithPicturesRegionAndPhone() throws Exception {
		SupNeedMarketActivity m = market(as(user()));
		tap(m, R.id.publishBtn);
		Intent started = shadowOf(m).peekNextStartedActivityForResult().intent;
		MarketPublishActivity pub = follow(m, MarketPublishActivity.class);
		tap(pub, R.id.relativeLayout_right);
		assertEquals("请输入内容", lastToast());

		pub.radioGroupButton1.setChecked(true);
		String text = "出售有机蔬菜" + newAccount();
		type(pub, R.id.edittext_publish, text);
		GridView grid = (GridView) pub.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent picker = shadowOf(pub).getNextStartedActivity();
		ArrayList<String> pictures = new ArrayList<String>();
		pictures.add(picture("veg1.png"));
		pictures.add(picture("veg2.png"));
		shadowOf(pub).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectImageList", pictures));
		assertEquals(3, grid.getAdapter().getCount());
		tap(pub, R.id.textview_address);
		pickRegion((TextView) pub.findViewById(R.id.textview_address), 3, 3);
		assertEquals("浙江省 杭州市", text(pub, R.id.textview_address));

		type(pub, R.id.edittext_contectnumber, "12345");
		tap(pub, R.id.relativeLayout_right);
		assertTrue(lastToast(), lastToast().startsWith("请输入11位手机号码"));
		type(pub, R.id.edittext_contectnumber, "13800138000");
		((CheckBox) pub.findViewById(R.id.checkbox)).setChecked(true);
		tap(pub, R.id.relativeLayout_right);
		waitFor("published", new Callable<Boolean>() {
			public Boolean call() {
				return "发布成功".equals(lastToast());
			}
		});
		returnTo(m, started, pub);
		settle();
		System.out.println("MINE:" + text(m, R.id.tv_cityname) + "\n" + shown(m));
		assertTrue(shown(m).contains(text));

		SupNeedMarketActivity other = market(as(user()));
		System.out.println("OTHER:" + shown(other));
		SupplyNeed post = (SupplyNeed) ((ListView) other.findViewById(R.id.supNeedListView)).getItemAtPosition(0);
		assertEquals(text, post.getMsg());
		assertEquals("浙江省 杭州市", post.getAreaName());
		assertEquals(2, post.getImgs().length);
		assertTrue(post.getImgs()[0], post.getImgs()[0].startsWith("http://127.0.0.1"));
		assertEquals(0, post.getPhoneStatus());
		assertEquals("", post.getPhone());
	}

	/** Opens the row of the market list that shows the text. */
	private static MarketDetailActivity open(SupNeedMarketActivity m, String text) throws Exception {
		ListView list = (ListView) m.findViewById(R.id.supNeedListView);
		for (int i = 0; i < list.getCount(); i++) {
			if (((SupplyNeed) list.getItemAtPosition(i)).getMsg().equals(text)) {
				list.performItemClick(list.getChildAt(i), i, i);
				MarketDetailActivity d = follow(m, MarketDetailActivity.class);
				settle();
				return d;
			}
		}
		throw new AssertionError(text + " not in " + shown(m));
	}

	/** Confirms the AlertDialog_HX the screen started and hands its result back. */
	private static void confirm(Activity screen) throws Exception {
		Intent started = shadowOf(screen).peekNextStartedActivityForResult().intent;
		AlertDialog_HX alert = follow(screen, AlertDialog_HX.class);
		alert.findViewById(R.id.btn_ok).performClick();
		returnTo(screen, started, alert);
		settle();
	}

	@Test
	public void g3_aPostsDetailWithResponsesAndRecommendations() throws Exception {
		String tag = newAccount();
		String poster = user("demand", "330106", "求购水果" + tag);
		String seller = user("supply", "330100", "新鲜水果批发" + tag);

		String responder = user();
		MarketDetailActivity d = open(market(as(responder)), "求购水果" + tag);
		assertTrue(screenText(d.getWindow().getDecorView()).contains("求购水果" + tag));
		tap(d, R.id.textView_tel);
		assertEquals("tel:" + poster, shadowOf(d).getNextStartedActivity().getData().toString());
		tap(d, R.id.textView_reply);
		MarketChatActivity chat = follow(d, MarketChatActivity.class);
		type(chat, R.id.et_sendmessage, "还有货吗");
		tap(chat, R.id.buttonSend);
		settle();
		tap(d, R.id.textView_juebao);
		confirm(d);
		assertEquals("举报成功", lastToast());

		d = open(market(as(poster)), "求购水果" + tag);
		String detail = screenText(d.getWindow().getDecorView());
		assertTrue(detail, detail.contains("1个回应\n1个推荐"));
		assertTrue(detail, detail.contains(name(responder)));
		tap(d, R.id.linearLayout_4_2);
		settle();
		assertTrue(screenText(d.getWindow().getDecorView()).contains(name(seller)));

		tap(d, R.id.relativeLayout_right);
		FCPublishActivity share = follow(d, FCPublishActivity.class);
		assertTrue(screenText(share.getWindow().getDecorView()).contains("求购水果" + tag));
		tap(d, R.id.textView_juebao);
		confirm(d);
		assertEquals("删除成功", lastToast());
		assertTrue(d.isFinishing());
		assertFalse(call("getMySupplyDemands", "serviceName", "supplyDemand", "id", ids.get(poster), "page", "1",
				"pageSize", "20", "sdTag", "myself").toString().contains(tag));
	}

	/** A market chat message from one user to another about a post, as MarketChatActivity.sendCmd forms it. */
	private static void chatFrom(String from, String to, String sdid, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		m.setFrom(ids.get(from));
		m.addBody(new CmdMessageBody("marketChat"));
		String[] attributes = { "action", "marketChat", "msg", text, "type", "text", "topic_id", sdid, "from_img", "",
				"to_img", "", "from_name", name(from), "to_name", name(to), "from_uid", ids.get(from), "to_uid", ids.get(to),
				"msgtime", String.valueOf(System.currentTimeMillis()), "orgId", "", "memberType", "1" };
		for (int i = 0; i < attributes.length; i += 2) {
			m.setAttribute(attributes[i], attributes[i + 1]);
		}
		EMChatManager.getInstance().deliverIncomingMessage(m);
	}

	/** The texts the rows of a chat screen show. */
	private static String messages(Activity chat) {
		return screenText(chat.findViewById(R.id.listView));
	}

	@Test
	public void g4_chatAboutAPost() throws Exception {
		String text = "求购大米" + newAccount();
		String poster = user("demand", "110101", text);
		String buyer = user();
		MarketDetailActivity d = open(market(as(buyer)), text);
		String sdid = d.supplyNeed.getId();
		tap(d, R.id.linearLayout_3);
		MarketChatActivity chat = follow(d, MarketChatActivity.class);
		type(chat, R.id.et_sendmessage, "  ");
		tap(chat, R.id.buttonSend);
		settle();
		assertEquals("不能发送空白消息", lastToast());
		type(chat, R.id.et_sendmessage, "还有货吗");
		tap(chat, R.id.buttonSend);
		settle();
		assertTrue(messages(chat).contains("还有货吗"));
		assertEquals(View.GONE, ((ListView) chat.findViewById(R.id.listView)).getChildAt(0)
				.findViewById(R.id.pb_sending).getVisibility());

		MainActivity main = as(poster);
		chatFrom(buyer, poster, sdid, "还有货吗");
		settle();
		d = open(market(main), text);
		String detail = screenText(d.getWindow().getDecorView());
		assertTrue(detail, detail.contains("1个回应\n0个推荐\n1\n"));
		assertTrue(detail, detail.contains(name(buyer) + "\n还有货吗"));
		ListView replies = (ListView) d.findViewById(R.id.listView);
		replies.performItemClick(replies.getChildAt(1), 1, 1);
		chat = follow(d, MarketChatActivity.class);
		settle();
		assertTrue(messages(chat).contains("还有货吗"));
		type(chat, R.id.et_sendmessage, "有货");
		tap(chat, R.id.buttonSend);
		settle();

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = chat.getComponentName();
		shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		chatFrom(buyer, poster, sdid, "多少钱一斤");
		settle();
		assertTrue(messages(chat), messages(chat).endsWith("还有货吗\n有货\n多少钱一斤\n"));
	}
}
