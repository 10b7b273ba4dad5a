package cn.belnovia.jobs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.NewContact;
import cn.belnovia.activity.index.RobotPublishMessageActivity;
import cn.belnovia.activity.index.SelectCityActivity;
import cn.belnovia.activity.index.SelecteActivity;
import cn.belnovia.model.push.PushModel;
import cn.belnovia.push.PushAlertActivity;
import cn.belnovia.service.SaveRequireAndUserService;
import cn.belnovia.service.UpLoadGPS;
import cn.belnovia.service.UpdateMarketSupplyDemandService;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.model.market.SupplyNeed;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area messages, push, background work. */
public class AreaPushJobsTest extends AppTestCase {

	@Test
	public void publishALocationTaggedMessage() throws Exception {
		placePhoneAt(39.928, 116.416);
		newUserLoggedIn("pw1234");
		// opened directly: nothing in the app starts it
		final RobotPublishMessageActivity publish = open(RobotPublishMessageActivity.class);
		waitFor("the city of the position", () -> text(publish, R.id.textView_receive).length() > 0);
		assertEquals("北京市", text(publish, R.id.textView_receive));

		type(publish, R.id.editText_content, "abc");
		click(publish, R.id.relativeLayout_right);
		assertEquals(publish.getString(R.string.qsrzssgzf), lastToast());

		type(publish, R.id.editText_content, "附近有修自行车的吗");
		click(publish, R.id.relativeLayout_right);
		runService(SaveRequireAndUserService.class);
		waitFor("the success toast", () -> publish.isFinishing());
		assertTrue(lastToast(), lastToast().startsWith("发布信息成功"));
		JSONObject sent = call("robotSendMsg", "token", App.getInstance().getToken(), "account",
				App.getInstance().getAccount(), "page", "1", "pageSize", "10");
		assertTrue(sent.toJSONString(), sent.toJSONString().contains("附近有修自行车的吗"));
	}

	@Test
	public void pickARegionOrACityFromTheAreaDatabases() throws Exception {
		SelecteActivity region = open(SelecteActivity.class);
		ListView list = (ListView) region.findViewById(R.id.selec_lv);
		assertTrue(list.getCount() > 1);
		for (int level = 0; level < 3; level++) {
			list.performItemClick(list.getChildAt(0), 0, 0);
		}
		Intent picked = shadowOf(region).getResultIntent();
		assertEquals(3, picked.getStringExtra("address").split("-").length);
		assertTrue(picked.getStringExtra("addressId").length() == 6);

		// opened directly: nothing in the app starts it
		SelectCityActivity city = open(SelectCityActivity.class);
		list = (ListView) city.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		picked = shadowOf(city).getResultIntent();
		assertTrue(picked.getStringExtra("cityName").length() > 0);
		assertTrue(picked.getDoubleExtra("lat", 0) > 18);
	}

	@Test
	public void pushedFriendRequestOpensNewContactsAndAsksInADialog() throws Exception {
		String other = newAccount();
		JSONObject otherLogin = registerUser(other, "pw1234");
		MainActivity main = newUserLoggedIn("pw1234");
		String them = accountOf(otherLogin);
		NewContact requests = open(NewContact.class);
		settle();
		call("acceptFriend", "token", otherLogin.getString("token"), "account", them, "id",
				App.getInstance().getAccount(), "type", "1", "msg", "你好");

		// received: the contacts tab is marked and the open list reloads
		String extra = "{\"action\":\"friendRequest\",\"id\":\"" + them + "\",\"name\":\"老王\"}";
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).setPackage("cn.belnovia"));
		settle();
		assertTrue(main.ivContact.getTvNum().isShown());
		assertTrue(screenText(requests).contains("你好"));

		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).setPackage("cn.belnovia");
		app.sendBroadcast(opened);
		settle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NewContact.class.getName(), next.getComponent().getClassName());

		PushAlertActivity.model = new PushModel();
		PushAlertActivity.model.setId(them);
		PushAlertActivity.model.setName("老王");
		// opened directly: nothing in the app starts it
		open(PushAlertActivity.class, new Intent().putExtra("action", "friendRequest"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("老王"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the accept answer", toastIs(app.getString(R.string.state_accept)));
		JSONObject friends = call("contactList", "token", otherLogin.getString("token"),
				"account", them, "type", "1");
		assertTrue(friends.toJSONString().contains(App.getInstance().getAccount()));
	}

	@Test
	public void mainScreenStartsTheGpsUploadAndTheMarketSync() throws Exception {
		placePhoneAt(39.928, 116.416);
		String account = newAccount();
		JSONObject login = registerUser(account, "pw1234");
		call("releaseSupplyDemand", "serviceName", "supplyDemand", "token", login.getString("token"),
				"account", accountOf(login), "type", "supply",
				"area", "110101", "suarea", "北京市 东城区", "phone", account, "image", "",
				"msg", "出售二手自行车", "phoneStatus", "0", "asyncFlag", "0",
				"longitude", "116.416", "latitude", "39.928");
		MainActivity main = loginAs(account, "pw1234");
		runService(UpdateMarketSupplyDemandService.class);
		waitFor("my post stored on the phone", () -> {
			for (SupplyNeed post : MarketSupplyNeedDao.getInstance(App.getInstance()).getAll()) {
				if ("出售二手自行车".equals(post.getMsg())) {
					return true;
				}
			}
			return false;
		});

		assertEquals(UpLoadGPS.ACTION_START, runService(UpLoadGPS.class).getAction());
		final String me = App.getInstance().getAccount();
		final JSONObject other = registerUser(newAccount(), "pw1234");
		final String them = accountOf(other);
		waitFor("the position known to the server", () -> call("searchNearby", "token", other.getString("token"),
				"account", them, "longitude", "116.416", "latitude", "39.928", "type", "A", "orgType", "1",
				"page", "1", "pageSize", "20").toJSONString().contains(me));
		UpLoadGPS.bStart = false;
		main.finish();
	}
}
