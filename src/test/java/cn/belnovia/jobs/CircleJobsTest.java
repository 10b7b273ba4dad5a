package cn.belnovia.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.DeletebitmapActivity;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.contact.FriendCircleActivity;
import cn.belnovia.activity.contact.FriendNewsDetailActivity;
import cn.belnovia.activity.contact.MyCircle;
import cn.belnovia.adapter.contact.FriendCircleAdapter_new;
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

	@Test
	public void e3_likeCommentDeleteCopyCollect() throws Exception {
		final String[] a = user(), b = user();
		befriend(a, b);
		final String newsId = call("sendNews", "token", a[1], "account", a[0], "content", "look at this",
				"image", "").getString("newsId");
		final FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		final FriendCircle post = FriendCircleActivity.arrFriendCircles.get(0);
		tap(row(feed, "look at this").findViewById(R.id.tv_comment));
		tap(FriendCircleAdapter_new.friend_popwindow.getContentView().findViewById(R.id.praise));
		waitFor("the like", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "true".equals(post.getGoodPointed()) && text(row(feed, "look at this"),
						R.id.tv_goodpointname).equals(App.getUserinfo().getName());
			}
		});
		tap(row(feed, "look at this").findViewById(R.id.tv_comment));
		tap(FriendCircleAdapter_new.friend_popwindow.getContentView().findViewById(R.id.comment));
		settle();
		View input = feed.findViewById(R.id.view_input);
		((TextView) input.findViewById(R.id.et_content)).setText("nice one");
		tap(input.findViewById(R.id.btn_send));
		waitFor("the comment", new Callable<Boolean>() {
			public Boolean call() {
				return post.getCommentList().size() == 1
						&& !post.getCommentList().get(0).getCommentId().isEmpty();
			}
		});
		JSONObject stored = detailOf(b, newsId);
		assertEquals("nice one", stored.getJSONArray("commentList").getJSONObject(0).getString("comment"));
		assertEquals("true", stored.getString("isGoodPoint"));
		ListView comments = (ListView) row(feed, "look at this").findViewById(R.id.lv_comments);
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		confirm();
		waitFor("the comment deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return post.getCommentList().isEmpty() && detailOf(b, newsId).getJSONArray("commentList").isEmpty();
			}
		});
		row(feed, "look at this").findViewById(R.id.tv_content).performLongClick();
		tap(FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.getContentView().findViewById(R.id.tv_copy));
		ClipboardManager clip = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("look at this", clip.getText().toString());
		row(feed, "look at this").findViewById(R.id.tv_content).performLongClick();
		tap(FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.getContentView().findViewById(R.id.tv_shoucang));
		waitFor("collected", new Callable<Boolean>() {
			public Boolean call() {
				return "添加收藏成功".equals(lastToast());
			}
		});
		assertEquals(newsId, call("myFavourite", "token", b[1], "account", b[0], "page", "1", "pageSize", "10")
				.getJSONArray("list").getJSONObject(0).getString("msgId"));

		final FriendCircleActivity own = openCircle(switchTo(a));
		tap(row(own, "look at this").findViewById(R.id.tv_delete));
		settle();
		confirm();
		waitFor("the post deleted", new Callable<Boolean>() {
			public Boolean call() {
				return FriendCircleActivity.arrFriendCircles.get(0).isNull();
			}
		});
		assertEquals("", detailOf(a, newsId).getString("news"));
	}

	@Test
	public void e4_postDetailLikeCommentDelete() throws Exception {
		final String[] a = user(), b = user();
		befriend(a, b);
		final String newsId = call("sendNews", "token", a[1], "account", a[0], "content", "detail me",
				"image", "").getString("newsId");
		FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		String author = text(row(feed, "detail me"), R.id.tv_name);
		tap(row(feed, "detail me").findViewById(R.id.tv_name));
		final FriendNewsDetailActivity detail = openDetail(awaitNext(feed, MyCircle.class), "detail me");
		assertEquals(author, text(detail, R.id.tv_name));
		assertFalse(detail.findViewById(R.id.tv_delete).isShown());
		tap(detail.findViewById(R.id.tv_comment));
		tap(popup(R.id.praise));
		waitFor("the like", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return detail.findViewById(R.id.ll_goodpoint).isShown() && "true".equals(detailOf(b, newsId).getString("isGoodPoint"));
			}
		});
		tap(detail.findViewById(R.id.tv_comment));
		tap(popup(R.id.comment));
		type(detail, R.id.et_content, "well said");
		tap(detail.findViewById(R.id.view_input).findViewById(R.id.btn_send));
		final ListView comments = (ListView) detail.findViewById(R.id.lv_comments);
		waitFor("the comment", new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter().getCount() == 1 && comments.getChildCount() == 1;
			}
		});
		assertEquals("well said", text(comments.getChildAt(0), R.id.tv_comment));
		tap(comments.getChildAt(0).findViewById(R.id.ll1));
		confirm();
		waitFor("the comment deleted", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return comments.getAdapter().getCount() == 0 && detailOf(b, newsId).getJSONArray("commentList").isEmpty();
			}
		});

		FriendCircleActivity own = openCircle(switchTo(a));
		tap(((ListView) own.findViewById(R.id.company_lv)).getChildAt(0).findViewById(R.id.iv_head));
		final FriendNewsDetailActivity mine = openDetail(awaitNext(own, MyCircle.class), "detail me");
		tap(mine.findViewById(R.id.tv_delete));
		confirm();
		waitFor("the post deleted", new Callable<Boolean>() {
			public Boolean call() {
				return mine.isFinishing();
			}
		});
		assertEquals("", detailOf(a, newsId).getString("news"));
	}

	@Test
	public void e5_oneUsersCircle() throws Exception {
		String[] a = user(), b = user();
		befriend(a, b);
		call("sendNews", "token", a[1], "account", a[0], "content", "first", "image", "");
		call("sendNews", "token", a[1], "account", a[0], "content", "second", "image", "");
		FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		String author = text(row(feed, "first"), R.id.tv_name);
		tap(row(feed, "first").findViewById(R.id.iv_head));
		MyCircle theirs = awaitCircle(awaitNext(feed, MyCircle.class), 2);
		assertEquals(author, text(theirs, R.id.textView_title));
		String shown = screenText(theirs.findViewById(R.id.company_lv));
		assertTrue(shown, shown.contains("first") && shown.contains("second"));

		tap(((ListView) feed.findViewById(R.id.company_lv)).getChildAt(0).findViewById(R.id.iv_head));
		awaitCircle(awaitNext(feed, MyCircle.class), 1);
		assertTrue(MyCircle.arrMyCircleModels.get(0).isPublish());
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

	/** The post as the server answers it to this user. */
	private static JSONObject detailOf(String[] u, String newsId) throws Exception {
		return AppTestCase.call("newsDetail", "token", u[1], "account", u[0], "newsId", newsId);
	}

	/** The feed row that shows this text. */
	private static View row(Activity feed, String content) {
		ListView list = (ListView) feed.findViewById(R.id.company_lv);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
			if (t != null && content.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + content);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Answers the open "delete?" dialog with OK. */
	private static void confirm() throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for one user's circle to list this many rows (the own circle's publish row included). */
	private static MyCircle awaitCircle(final MyCircle circle, final int rows) throws Exception {
		waitFor("the circle", new Callable<Boolean>() {
			public Boolean call() {
				return MyCircle.arrMyCircleModels.size() == rows;
			}
		});
		settle();
		return circle;
	}

	/** Taps the row of one user's circle that shows this text and waits for the post's detail. */
	private static FriendNewsDetailActivity openDetail(MyCircle circle, String content) throws Exception {
		waitFor("the circle", new Callable<Boolean>() {
			public Boolean call() {
				return !MyCircle.arrMyCircleModels.isEmpty();
			}
		});
		settle();
		View v = shownText(circle.findViewById(R.id.company_lv), content);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		tap(v);
		final FriendNewsDetailActivity detail = awaitNext(circle, FriendNewsDetailActivity.class);
		waitFor("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.ll_content).isShown();
			}
		});
		assertEquals(content, text(detail, R.id.tv_content));
		return detail;
	}

	/** The shown TextView under root with this text. */
	private static TextView shownText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = shownText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** A view of the popup window shown last. */
	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id);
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
