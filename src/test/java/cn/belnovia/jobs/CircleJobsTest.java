package cn.belnovia.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.DeletebitmapActivity;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.contact.FriendCircleActivity;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.widget.moreChoicePhoto.Bimp;
import cn.belnovia.widget.moreChoicePhoto.TestPicActivity;
import cn.belnovia.model.UserInfo;

import com.ab.view.pullview.AbPullToRefreshView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E9: the friend circle. */
public class CircleJobsTest extends AppTestCase {

	@Test
	public void e1_browseFriendsPostsRefreshAndLoadMore() throws Exception {
		String[] a = user(), b = user(), stranger = user();
		befriend(a, b);
		for (int i = 1; i <= 11; i++) {
			call("sendNews", "token", a[1], "account", a[0], "content", "post " + i, "image", "");
		}
		call("sendNews", "token", stranger[1], "account", stranger[0], "content", "not a friend", "image", "");
		final FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		String shown = screenText(feed.findViewById(R.id.company_lv));
		assertTrue(shown, shown.contains("post 11"));
		assertFalse(shown.contains("not a friend"));
		assertEquals(10, FriendCircleActivity.arrFriendCircles.size());
		AbPullToRefreshView pull = (AbPullToRefreshView) feed.findViewById(R.id.abPullToRefreshView);
		pull.footerLoading();
		waitFor("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return FriendCircleActivity.arrFriendCircles.size() == 11;
			}
		});
		assertEquals("post 1", FriendCircleActivity.arrFriendCircles.get(10).getNews());
		call("sendNews", "token", a[1], "account", a[0], "content", "post 12", "image", "");
		pull.headerRefreshing();
		waitFor("refresh", new Callable<Boolean>() {
			public Boolean call() {
				return "post 12".equals(FriendCircleActivity.arrFriendCircles.get(0).getNews());
			}
		});
		assertEquals(10, FriendCircleActivity.arrFriendCircles.size());
	}

	@Test
	public void e2_publishPostWithPictures() throws Exception {
		String[] a = user(), b = user();
		befriend(a, b);
		final FriendCircleActivity feed = openCircle(loginAs(a[2], "secret1"));
		tap(feed.findViewById(R.id.relativeLayout_right));
		final FCPublishActivity pub = follow(feed, FCPublishActivity.class);
		type(pub, R.id.pub_et, "a day at the sea");
		pickPictures(pub, picture("p1"), picture("p2"), picture("p3"));
		GridView grid = (GridView) pub.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		DeletebitmapActivity preview = follow(pub, DeletebitmapActivity.class);
		tap(preview.findViewById(R.id.relativeLayout_right));
		returnTo(preview, pub);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(2, Bimp.drr.size());
		tap(pub.findViewById(R.id.relativeLayout_right));
		waitFor("published", new Callable<Boolean>() {
			public Boolean call() {
				return pub.isFinishing();
			}
		});
		assertEquals("发布成功", lastToast());
		returnTo(pub, feed);
		assertEquals("a day at the sea", FriendCircleActivity.arrFriendCircles.get(0).getNews());

		openCircle(switchTo(b));
		FriendCircle seen = FriendCircleActivity.arrFriendCircles.get(0);
		assertEquals("a day at the sea", seen.getNews());
		assertEquals(a[0], seen.getId());
		assertEquals(2, seen.getNewsImages().size());
		assertTrue(seen.getNewsImages().get(0).getImageUrl().startsWith(backend()));
	}

	/** A new user: {account, token, phone}; password "secret1". */
	private static String[] user() throws Exception {
		String phone = newAccount();
		JSONObject login = registerUser(phone, "secret1");
		return new String[] { login.getJSONObject("userInfo").getString("account"),
				login.getString("token"), phone };
	}

	/** a asks b to be friends, b accepts: through the server's own functions. */
	private static void befriend(String[] a, String[] b) throws Exception {
		call("acceptFriend", "token", a[1], "account", a[0], "id", b[0], "type", "1", "msg", "hi");
		call("acceptFriend", "token", b[1], "account", b[0], "id", a[0], "type", "2");
	}

	/** Taps the friend circle row of the contacts tab and waits for the feed's first page. */
	private static FriendCircleActivity openCircle(MainActivity main) throws Exception {
		tap(main.findViewById(R.id.iv_contact));
		settle();
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof UserInfo && "PYQ".equals(((UserInfo) row).getUsername())) {
				unblockClicks();
				list.performItemClick(list, i, i);
			}
		}
		final FriendCircleActivity feed = follow(main, FriendCircleActivity.class);
		waitFor("the feed", new Callable<Boolean>() {
			public Boolean call() {
				return feed.findViewById(R.id.company_lv) != null
						&& !FriendCircleActivity.arrFriendCircles.isEmpty();
			}
		});
		settle();
		return feed;
	}

	/** Logs in as another user, from a fresh login screen. */
	private static MainActivity switchTo(String[] u) throws Exception {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens the last user left open stay behind
		}
		return loginAs(u[2], "secret1");
	}

	/** A small real picture in the app's cache folder. */
	private static String picture(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** Taps the add tile, picks "from the album" and hands the paths back as the album does. */
	private static void pickPictures(Activity screen, String... paths) throws Exception {
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		AlertDialog source = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		source.getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(TestPicActivity.class.getName(), album.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("selectImageList", new ArrayList<String>(Arrays.asList(paths))));
	}

	/** Hands the result `from` finished with back to the screen that started it. */
	private static void returnTo(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	/** A tap as the user makes it, a second or more after the last one. */
	private static void tap(View v) throws Exception {
		unblockClicks();
		v.performClick();
	}

	private static void unblockClicks() throws Exception {
		Field last = BaseActivity.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
	}
}
