package cn.belnovia.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.alibaba.fastjson.JSONObject;
import com.ab.view.pullview.AbPullToRefreshView;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.MultiListviewActivity;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.market.MarketChatActivity;
import cn.belnovia.activity.market.MarketDetailActivity;
import cn.belnovia.activity.market.MarketMyActivity;
import cn.belnovia.activity.market.MarketPublishActivity;
import cn.belnovia.activity.market.SupNeedMarketActivity;
import cn.belnovia.fragment.market.MySupNeedFragment;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.service.UpdateMarketSupplyDemandService;
import cn.belnovia.view.weelview.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The supply and demand market. */
public class MarketJobsTest extends AppTestCase {

	/** The server's account id and a token of each phone number registered here. */
	private static final Map<String, String> ids = new HashMap<String, String>(), tokens = new HashMap<String, String>();

	/** Registers a user (answers its phone) and publishes its posts through the server: type, area, text, ... */
	private static String user(String... posts) throws Exception {
		String phone = newAccount();
		JSONObject login = registerUser(phone, "secret1");
		ids.put(phone, accountOf(login));
		tokens.put(phone, login.getString("token"));
		for (int i = 0; i + 2 < posts.length; i += 3) {
			call("releaseSupplyDemand", "serviceName", "supplyDemand", "token", login.getString("token"), "account",
					ids.get(phone), "type", posts[i], "area", posts[i + 1], "suarea", "", "phone", phone, "image", "",
					"msg", posts[i + 2], "phoneStatus", "1", "asyncFlag", "1", "longitude", "", "latitude", "");
		}
		return phone;
	}

	/**
	 * Logs out whoever is logged in, as the app does, logs the account in and runs the market service
	 * it starts, until its three lists are in (at least three more broadcasts: other parts of the app
	 * send the same one). The service asks for the three at once, and android-async-http 1.4.4 runs
	 * parallel requests on one shared HttpContext and holds each callback weakly, so now and then one
	 * list fails or its answer is lost: the service then runs again, as its next start would.
	 */
	private static MainActivity as(String account) throws Exception {
		MainActivity main = switchUser(account, "secret1");
		Intent started = null;
		for (int run = 0; run < 3; run++) {
			settle();
			int before = answers();
			if (started == null) {
				started = runService(UpdateMarketSupplyDemandService.class);
			} else {
				Robolectric.buildService(UpdateMarketSupplyDemandService.class, started).create().startCommand(0, 1);
			}
			settle();
			if (answers() >= before + 3) {
				return main;
			}
		}
		throw new AssertionError("the market service's lists did not come in three runs (last toast: " + lastToast() + ")");
	}

	/** How many lists the market service has received: it broadcasts refreshMarketActivity on each. */
	private static int answers() {
		int answered = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			answered += "refreshMarketActivity".equals(sent.getAction()) ? 1 : 0;
		}
		return answered;
	}

	/** The name the server gives a new user. */
	private static String name(String account) {
		return "用户" + account.substring(account.length() - 4);
	}

	/** Taps a row of a list of the screen and opens the screen that starts. */
	private static <T extends Activity> T row(Activity screen, int list, int position, Class<T> next) throws Exception {
		ListView rows = (ListView) screen.findViewById(list);
		rows.performItemClick(rows.getChildAt(position), position, position);
		T opened = follow(screen, next);
		settle();
		return opened;
	}

	/** The market, from the first row of the main screen's chat list. */
	private static SupNeedMarketActivity market(MainActivity main) throws Exception {
		return row(main, R.id.lv_chat_history, 0, SupNeedMarketActivity.class);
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
		waitFor("the region picked", () -> !before.equals(shown.getText().toString()));
		settle();
	}

	/** Picks a line of the market's supply/demand popup: all, demand or supply. */
	private static void pickType(SupNeedMarketActivity m, int line) throws Exception {
		tap(m, R.id.allSupneed);
		popup(line).performClick();
		settle();
	}

	/** The texts the market list shows. */
	private static String shown(Activity screen) {
		return screenText(((ListView) screen.findViewById(R.id.supNeedListView)));
	}

	@Test
	public void browseAndFilterTheMarket() throws Exception {
		String tag = newAccount();
		user("supply", "330106", "新鲜水果批发" + tag, "demand", "110101", "求购二手家电" + tag);
		SupNeedMarketActivity m = market(as(user()));
		assertTrue(shown(m), shown(m).contains("新鲜水果批发" + tag));
		assertTrue(shown(m).contains("求购二手家电" + tag));

		pickType(m, R.id.topSupneedLL3);
		assertTrue(shown(m).contains("新鲜水果批发" + tag));
		assertFalse(shown(m).contains("求购二手家电" + tag));
		pickType(m, R.id.topSupneedLL1);

		tap(m, R.id.allType);
		MultiListviewActivity types = follow(m, MultiListviewActivity.class);
		settle();
		ListView sub = (ListView) types.findViewById(R.id.subListView);
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		returnResult(types, m);
		settle();
		assertEquals("水果", text(m, R.id.allTypeText));
		assertTrue(shown(m).contains("新鲜水果批发" + tag));
		assertFalse(shown(m).contains("求购二手家电" + tag));

		tap(m, R.id.allType);
		types = follow(m, MultiListviewActivity.class);
		tap(types, R.id.allType);
		returnResult(types, m);
		settle();

		tap(m, R.id.allCountry);
		pickRegion((TextView) m.findViewById(R.id.tv_cityname), 1, 1);
		assertEquals("北京市", text(m, R.id.tv_cityname));
		assertFalse(shown(m).contains("新鲜水果批发" + tag));
		assertTrue(shown(m).contains("求购二手家电" + tag));
	}

	@Test
	public void theMarketPagesByTenWithoutRepeats() throws Exception {
		String[] posts = new String[36];
		for (int i = 0; i < 12; i++) {
			posts[3 * i] = "supply";
			posts[3 * i + 1] = "440305";
			posts[3 * i + 2] = "深圳货源" + i;
		}
		user(posts);
		SupNeedMarketActivity m = market(as(user()));
		tap(m, R.id.allCountry);
		pickRegion((TextView) m.findViewById(R.id.tv_cityname), 4, 1);
		assertEquals("深圳市", text(m, R.id.tv_cityname));
		final ListView list = (ListView) m.findViewById(R.id.supNeedListView);
		assertEquals(10, list.getCount());
		AbPullToRefreshView pull = (AbPullToRefreshView) m.findViewById(R.id.abPullToRefreshView);
		pull.footerLoading();
		waitFor("the second page", () -> list.getCount() > 10);
		settle();
		assertEquals(12, list.getCount());
		for (int i = 0; i < 12; i++) {
			assertEquals("深圳货源" + (11 - i), ((SupplyNeed) list.getItemAtPosition(i)).getMsg());
		}
		pull.headerRefreshing();
		waitFor("the first page again", () -> list.getCount() == 10);
	}

	@Test
	public void publishAPostWithPicturesRegionAndPhone() throws Exception {
		SupNeedMarketActivity m = market(as(user()));
		tap(m, R.id.publishBtn);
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
		pictures.add(picture("veg1"));
		pictures.add(picture("veg2"));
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
		waitFor("published", () -> "发布成功".equals(lastToast()));
		returnResult(pub, m);
		settle();
		assertEquals("杭州市", text(m, R.id.tv_cityname));
		assertTrue(shown(m).contains(text));

		SupNeedMarketActivity other = market(as(user()));
		SupplyNeed post = (SupplyNeed) ((ListView) other.findViewById(R.id.supNeedListView))
				.getItemAtPosition(position(other, text));
		assertEquals("浙江省 杭州市", post.getAreaName());
		assertEquals(2, post.getImgs().length);
		assertTrue(post.getImgs()[0], post.getImgs()[0].startsWith("http://127.0.0.1"));
		assertEquals(0, post.getPhoneStatus());
		assertEquals("", post.getPhone());
	}

	/** The row of the market list that shows the text. */
	private static int position(SupNeedMarketActivity m, String text) {
		ListView list = (ListView) m.findViewById(R.id.supNeedListView);
		for (int i = 0; i < list.getCount(); i++) {
			if (((SupplyNeed) list.getItemAtPosition(i)).getMsg().equals(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + shown(m));
	}

	/** Opens the post of the market list that shows the text. */
	private static MarketDetailActivity open(SupNeedMarketActivity m, String text) throws Exception {
		return row(m, R.id.supNeedListView, position(m, text), MarketDetailActivity.class);
	}

	/** Opens the first conversation the detail screen lists. */
	private static MarketChatActivity conversation(MarketDetailActivity d) throws Exception {
		return row(d, R.id.listView, 1, MarketChatActivity.class);
	}

	@Test
	public void aPostsDetailWithResponsesAndRecommendations() throws Exception {
		String tag = newAccount();
		String poster = user("demand", "440106", "求购水果" + tag);
		String seller = user("supply", "440100", "新鲜水果批发" + tag);

		String responder = user();
		MarketDetailActivity d = open(market(as(responder)), "求购水果" + tag);
		assertTrue(screenText(d).contains("求购水果" + tag));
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
		String detail = screenText(d);
		assertTrue(detail, detail.contains("1个回应\n1个推荐"));
		assertTrue(detail, detail.contains(name(responder)));
		tap(d, R.id.linearLayout_4_2);
		settle();
		assertTrue(screenText(d).contains(name(seller)));

		tap(d, R.id.relativeLayout_right);
		FCPublishActivity share = follow(d, FCPublishActivity.class);
		assertTrue(screenText(share).contains("求购水果" + tag));
		tap(d, R.id.textView_juebao);
		confirm(d);
		assertEquals("删除成功", lastToast());
		assertTrue(d.isFinishing());
		assertFalse(call("getMySupplyDemands", "serviceName", "supplyDemand", "id", ids.get(poster), "page", "1",
				"pageSize", "20", "sdTag", "myself").toString().contains(tag));
	}

	@Test
	public void aPostDeletedMeanwhileSendsBackToTheMarket() throws Exception {
		String text = "求购钢材" + newAccount();
		String poster = user("demand", "110105", text);
		MarketDetailActivity d = open(market(as(user())), text);
		call("deleteSupplyDemand", "serviceName", "supplyDemand", "token", tokens.get(poster), "account",
				ids.get(poster), "sdid", d.supplyNeed.getId());
		tap(d, R.id.textView_juebao);
		confirm(d);
		assertEquals("该供需已被删除", lastToast());
		Intent back = shadowOf(d).getNextStartedActivity();
		assertEquals(SupNeedMarketActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts the rows of a chat screen show. */
	private static String messages(Activity chat) {
		return screenText(chat.findViewById(R.id.listView));
	}

	@Test
	public void chatAboutAPost() throws Exception {
		String text = "求购大米" + newAccount();
		String poster = user("demand", "110101", text);
		String buyer = user();
		MarketDetailActivity d = open(market(as(buyer)), text);
		// what NewMsgBroadcastReceiver.notifyMarketUpdate sends while a post's detail is on top
		d.sendBroadcast(new Intent("refreshMarketDetail"));
		settle();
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

		d = open(market(as(poster)), text);
		String detail = screenText(d);
		assertTrue(detail, detail.contains("1个回应\n0个推荐\n1\n"));
		assertTrue(detail, detail.contains(name(buyer) + "\n还有货吗"));
		chat = conversation(d);
		assertTrue(messages(chat).contains("还有货吗"));
		type(chat, R.id.et_sendmessage, "有货");
		tap(chat, R.id.buttonSend);
		settle();

		MainActivity main = switchUser(buyer, "secret1");
		// the buyer finds the answer unread
		assertEquals("1\n供需市场\n有新的回复\n", screenText(((ListView) main.findViewById(R.id.lv_chat_history)).getChildAt(0)));
		d = open(market(main), text);
		tap(d, R.id.linearLayout_3);
		chat = follow(d, MarketChatActivity.class);
		assertTrue(messages(chat), messages(chat).endsWith("还有货吗\n有货\n"));
	}

	/** The text of the first message a chat list holds. */
	private static String first(ListView chat) {
		return ((TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.tv_chatcontent)).getText()
				.toString();
	}

	@Test
	public void olderMessagesComeInPagesOfTwenty() throws Exception {
		String text = "求购木材" + newAccount();
		String poster = user("demand", "110102", text);
		String buyer = user(), sdid = sdid(poster);
		MainActivity main = as(poster);
		for (int i = 1; i <= 45; i++) {
			chatFrom(buyer, poster, sdid, "消息" + i);
		}
		ListView list = (ListView) conversation(open(market(main), text)).findViewById(R.id.listView);
		assertEquals(20, list.getCount());
		assertEquals("消息26", first(list));
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		for (int count : new int[] { 40, 45 }) {
			list.setSelection(0);
			settle();
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertEquals(count, list.getCount());
			assertEquals("消息" + (46 - count), first(list));
		}
	}

	/** The id of the user's latest post, from the server. */
	private static String sdid(String phone) throws Exception {
		return call("getMySupplyDemands", "serviceName", "supplyDemand", "id", ids.get(phone), "page", "1", "pageSize",
				"1", "sdTag", "myself").getJSONArray("supplyDemandList").getJSONObject(0).getString("id");
	}

	/** The posts a tab lists, by the text before the tag, sorted. */
	private static String posts(MySupNeedFragment tab, String tag) {
		List<String> texts = new ArrayList<String>();
		for (SupplyNeed post : tab.supplyNeedList_all) {
			texts.add(post.getMsg().replace(tag, ""));
		}
		Collections.sort(texts);
		return texts.toString();
	}

	@Test
	public void myPostsInFourTabs() throws Exception {
		String tag = newAccount();
		String me = user("supply", "310101", "出售水果" + tag);
		String buyer = user("demand", "310100", "求购水果" + tag);
		String other = user("demand", "110101", "招聘家政" + tag);
		call("addSupplyDemandResponse", "serviceName", "supplyDemand", "token", tokens.get(other), "account",
				ids.get(other), "sdid", sdid(other), "userId", ids.get(me));
		SupNeedMarketActivity m = market(as(me));
		chatFrom(buyer, me, sdid(me), "能便宜点吗");
		settle();
		tap(m, R.id.relativeLayout_right);
		MarketMyActivity my = follow(m, MarketMyActivity.class);
		settle();
		assertEquals("[出售水果, 招聘家政, 求购水果]", posts(my.mySupNeedFragmentAll, tag));
		assertEquals("[出售水果]", posts(my.mySupNeedFragmentPublish, tag));
		assertEquals("[招聘家政]", posts(my.mySupNeedFragmentReply, tag));
		assertEquals("[求购水果]", posts(my.mySupNeedFragmentRecommend, tag));
		tap(my, R.id.textView_publish);
		settle();
		View mine = ((ListView) my.mySupNeedFragmentPublish.fragmentView.findViewById(R.id.listView_market)).getChildAt(0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.imageView_red2).getVisibility());

		// opened again, the screen shows the first tab; a delete there acts on that tab
		my.finish();
		settle();
		tap(m, R.id.relativeLayout_right);
		my = follow(m, MarketMyActivity.class);
		settle();
		ListView all = (ListView) my.mySupNeedFragmentAll.fragmentView.findViewById(R.id.listView_market);
		int own = my.mySupNeedFragmentAll.supplyNeedList_all.indexOf(my.mySupNeedFragmentPublish.supplyNeedList_all.get(0));
		tap(all.getChildAt(own).findViewById(R.id.imageView_del));
		confirm(my);
		assertEquals("[招聘家政, 求购水果]", posts(my.mySupNeedFragmentAll, tag));
	}
}
