package cn.belnovia.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;


import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.ImageViewActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.ShareToFriendsActivity;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.activity.contact.DeletebitmapActivity;
import cn.belnovia.activity.contact.FCPublishActivity;
import cn.belnovia.activity.contact.FriendCircleActivity;
import cn.belnovia.activity.contact.FriendNewsDetailActivity;
import cn.belnovia.activity.contact.MyCircle;
import cn.belnovia.adapter.contact.FriendCircleAdapter_new;
import cn.belnovia.adapter.contact.ShowBigImage;
import cn.belnovia.activity.service.cricle.QYCircleActivity;
import cn.belnovia.activity.service.cricle.news.CricleNewsMsgListActivity;
import cn.belnovia.activity.service.cricle.news.MyHistoryNewsListActivity;
import cn.belnovia.model.contact.FriendCircle;
import cn.belnovia.service.SaveCricleNewsService;
import cn.belnovia.widget.moreChoicePhoto.Bimp;
import cn.belnovia.widget.moreChoicePhoto.TestPicActivity;
import cn.belnovia.model.UserInfo;

import com.ab.view.pullview.AbPullToRefreshView;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The friend circle. */
public class CircleJobsTest extends AppTestCase {

	/** An organisation's article of the seed data. */
	private static final String ARTICLE = "5b0000000000000000000001";

	@Test
	public void browseFriendsPostsRefreshAndLoadMore() throws Exception {
		String[] a = user(), b = user(), stranger = user();
		befriend(a[1], a[0], b[1], b[0]);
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
		waitFor("page 2", () -> FriendCircleActivity.arrFriendCircles.size() == 11);
		assertEquals("post 1", FriendCircleActivity.arrFriendCircles.get(10).getNews());
		call("sendNews", "token", a[1], "account", a[0], "content", "post 12", "image", "");
		pull.headerRefreshing();
		waitFor("refresh", () -> "post 12".equals(FriendCircleActivity.arrFriendCircles.get(0).getNews()));
		assertEquals(10, FriendCircleActivity.arrFriendCircles.size());
	}

	@Test
	public void publishPostWithPictures() throws Exception {
		String[] a = user(), b = user();
		befriend(a[1], a[0], b[1], b[0]);
		final FriendCircleActivity feed = openCircle(loginAs(a[2], "secret1"));
		placePhoneAt(31.232, 121.484);
		tap(feed, R.id.relativeLayout_right);
		final FCPublishActivity pub = follow(feed, FCPublishActivity.class);
		waitFor("the city", () -> text(pub, R.id.tv_location).startsWith("上海"));
		type(pub, R.id.pub_et, "a day at the sea");
		pickPictures(pub, picture("p1"), picture("p2"), picture("p3"));
		GridView grid = (GridView) pub.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		DeletebitmapActivity preview = follow(pub, DeletebitmapActivity.class);
		tap(preview, R.id.relativeLayout_right);
		returnResult(preview, pub);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(2, Bimp.drr.size());
		tap(pub, R.id.relativeLayout_right);
		waitFor("published", () -> pub.isFinishing());
		assertEquals("发布成功", lastToast());
		returnResult(pub, feed);
		assertEquals("a day at the sea", FriendCircleActivity.arrFriendCircles.get(0).getNews());

		openCircle(switchUser(b[2], "secret1"));
		FriendCircle seen = FriendCircleActivity.arrFriendCircles.get(0);
		assertEquals("a day at the sea", seen.getNews());
		assertEquals(a[0], seen.getId());
		assertEquals(2, seen.getNewsImages().size());
		assertTrue(seen.getNewsImages().get(0).getImageUrl().startsWith(backend()));
	}

	@Test
	public void publishNeedsTextOrPicturesAndTakesAtMostSix() throws Exception {
		FriendCircleActivity feed = openCircle(loginAs(user()[2], "secret1"));
		tap(feed, R.id.relativeLayout_right);
		FCPublishActivity pub = follow(feed, FCPublishActivity.class);
		tap(pub, R.id.relativeLayout_right);
		settle();
		assertEquals("请输入内容", lastToast());
		assertFalse(pub.isFinishing());
		pickPictures(pub, picture("q1"), picture("q2"), picture("q3"), picture("q4"), picture("q5"),
				picture("q6"), picture("q7"));
		GridView grid = (GridView) pub.findViewById(R.id.gridview);
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(6, Bimp.drr.size());
		grid.performItemClick(null, 6, 6);
		assertEquals("最多只能发布六张照片", lastToast());
	}

	@Test
	public void likeCommentDeleteCopyCollect() throws Exception {
		final String[] a = user(), b = user();
		befriend(a[1], a[0], b[1], b[0]);
		final String newsId = call("sendNews", "token", a[1], "account", a[0], "content", "look at this",
				"image", "").getString("newsId");
		final FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		final FriendCircle post = FriendCircleActivity.arrFriendCircles.get(0);
		tap(row(feed, "look at this").findViewById(R.id.tv_comment));
		tap(FriendCircleAdapter_new.friend_popwindow.getContentView().findViewById(R.id.praise));
		waitFor("the like", () -> "true".equals(post.getGoodPointed()) && text(row(feed, "look at this"),
				R.id.tv_goodpointname).equals(App.getUserinfo().getName()));
		tap(row(feed, "look at this").findViewById(R.id.tv_comment));
		tap(FriendCircleAdapter_new.friend_popwindow.getContentView().findViewById(R.id.comment));
		settle();
		View input = feed.findViewById(R.id.view_input);
		((TextView) input.findViewById(R.id.et_content)).setText("nice one");
		tap(input.findViewById(R.id.btn_send));
		waitFor("the comment", () -> post.getCommentList().size() == 1
				&& !post.getCommentList().get(0).getCommentId().isEmpty());
		JSONObject stored = detailOf(b, newsId);
		assertEquals("nice one", stored.getJSONArray("commentList").getJSONObject(0).getString("comment"));
		assertEquals("true", stored.getString("isGoodPoint"));
		ListView comments = (ListView) row(feed, "look at this").findViewById(R.id.lv_comments);
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		confirmAlert();
		waitFor("the comment deleted", () -> post.getCommentList().isEmpty() && detailOf(b, newsId).getJSONArray("commentList").isEmpty());
		row(feed, "look at this").findViewById(R.id.tv_content).performLongClick();
		tap(FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.getContentView().findViewById(R.id.tv_copy));
		ClipboardManager clip = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("look at this", clip.getText().toString());
		row(feed, "look at this").findViewById(R.id.tv_content).performLongClick();
		tap(FriendCircleAdapter_new.pop_fuzhishoucangzhuanfa.getContentView().findViewById(R.id.tv_shoucang));
		waitFor("collected", () -> "添加收藏成功".equals(lastToast()));
		assertEquals(newsId, call("myFavourite", "token", b[1], "account", b[0], "page", "1", "pageSize", "10")
				.getJSONArray("list").getJSONObject(0).getString("msgId"));

		final FriendCircleActivity own = openCircle(switchUser(a[2], "secret1"));
		tap(row(own, "look at this").findViewById(R.id.tv_delete));
		settle();
		confirmAlert();
		waitFor("the post deleted", () -> !FriendCircleActivity.arrFriendCircles.isEmpty() && FriendCircleActivity.arrFriendCircles.get(0).isNull());
		assertEquals("", detailOf(a, newsId).getString("news"));
	}

	@Test
	public void commentAndShareTextLimits() throws Exception {
		String[] a = user(), b = user();
		befriend(a[1], a[0], b[1], b[0]);
		String newsId = call("sendNews", "token", a[1], "account", a[0], "content", "say something",
				"image", "").getString("newsId");
		call("shareToFriends", "token", a[1], "account", a[0], "newsId", ARTICLE, "comment", "an article");
		FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		tap(row(feed, "say something").findViewById(R.id.tv_comment));
		tap(popup(R.id.comment));
		settle();
		View input = feed.findViewById(R.id.view_input);
		tap(input.findViewById(R.id.btn_send));
		assertEquals("请输入内容", lastToast());
		((TextView) input.findViewById(R.id.et_content)).setText(new String(new char[61]).replace('\0', 'x'));
		tap(input.findViewById(R.id.btn_send));
		assertEquals("内容不能超过60个字", lastToast());
		settle();
		assertTrue(detailOf(b, newsId).getJSONArray("commentList").isEmpty());

		row(feed, "an article").findViewById(R.id.tv_content).performLongClick();
		tap(popup(R.id.tv_zhuanfa));
		ShareToFriendsActivity share = awaitNext(feed, ShareToFriendsActivity.class);
		((EditText) share.findViewById(R.id.et_share)).setText(new String(new char[101]).replace('\0', '好'));
		tap(share, R.id.btn_share);
		assertEquals("不能超过100字", lastToast());
		assertFalse(share.isFinishing());
	}

	@Test
	public void postDetailLikeCommentDelete() throws Exception {
		final String[] a = user(), b = user();
		befriend(a[1], a[0], b[1], b[0]);
		final String newsId = call("sendNews", "token", a[1], "account", a[0], "content", "detail me",
				"image", "").getString("newsId");
		FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		String author = text(row(feed, "detail me"), R.id.tv_name);
		tap(row(feed, "detail me").findViewById(R.id.tv_name));
		final FriendNewsDetailActivity detail = openDetail(awaitNext(feed, MyCircle.class), "detail me");
		assertEquals(author, text(detail, R.id.tv_name));
		assertFalse(detail.findViewById(R.id.tv_delete).isShown());
		tap(detail, R.id.tv_comment);
		tap(popup(R.id.praise));
		waitFor("the like", () -> detail.findViewById(R.id.ll_goodpoint).isShown() && "true".equals(detailOf(b, newsId).getString("isGoodPoint")));
		assertEquals("true", FriendCircleActivity.arrFriendCircles.get(0).getGoodPointed());
		tap(detail, R.id.tv_comment);
		tap(popup(R.id.comment));
		type(detail, R.id.et_content, "well said");
		tap(detail.findViewById(R.id.view_input).findViewById(R.id.btn_send));
		final ListView comments = (ListView) detail.findViewById(R.id.lv_comments);
		waitFor("the comment", () -> comments.getAdapter().getCount() == 1 && comments.getChildCount() == 1);
		assertEquals("well said", text(comments.getChildAt(0), R.id.tv_comment));
		tap(comments.getChildAt(0).findViewById(R.id.ll1));
		confirmAlert();
		waitFor("the comment deleted", () -> comments.getAdapter().getCount() == 0 && detailOf(b, newsId).getJSONArray("commentList").isEmpty());

		FriendCircleActivity own = openCircle(switchUser(a[2], "secret1"));
		tap(((ListView) own.findViewById(R.id.company_lv)).getChildAt(0).findViewById(R.id.iv_head));
		final FriendNewsDetailActivity mine = openDetail(awaitNext(own, MyCircle.class), "detail me");
		tap(mine, R.id.tv_delete);
		confirmAlert();
		waitFor("the post deleted", () -> mine.isFinishing());
		assertEquals("", detailOf(a, newsId).getString("news"));
	}

	@Test
	public void oneUsersCircle() throws Exception {
		String[] a = user(), b = user();
		befriend(a[1], a[0], b[1], b[0]);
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

	@Test
	public void changeCoverPicture() throws Exception {
		final String[] a = user();
		FriendCircleActivity feed = openCircle(loginAs(a[2], "secret1"));
		tap(((ListView) feed.findViewById(R.id.company_lv)).getChildAt(0).findViewById(R.id.iv_coverImage));
		tap(popup(R.id.tv2));
		choosePhoto(feed);
		waitFor("the new cover", () -> call("homeFriends", "token", a[1], "account", a[0], "page", "1",
				"pageSize", "10", "curLastId", "").getString("coverImage").startsWith(backend()));
	}

	@Test
	public void shareArticleWithComment() throws Exception {
		String[] a = user(), b = user();
		befriend(a[1], a[0], b[1], b[0]);
		call("shareToFriends", "token", a[1], "account", a[0], "newsId", ARTICLE, "comment", "read this");
		final FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		String title = text(row(feed, "read this"), R.id.tv_newscontent);
		row(feed, "read this").findViewById(R.id.tv_content).performLongClick();
		tap(popup(R.id.tv_zhuanfa));
		final ShareToFriendsActivity share = awaitNext(feed, ShareToFriendsActivity.class);
		assertEquals(title, text(share, R.id.news_title));
		((EditText) share.findViewById(R.id.et_share)).append("worth it");
		tap(share, R.id.btn_share);
		waitFor("shared", () -> share.isFinishing());
		assertEquals("分享成功", lastToast());
		returnResult(share, feed);

		openCircle(switchUser(a[2], "secret1"));
		FriendCircle shared = FriendCircleActivity.arrFriendCircles.get(0);
		assertEquals(b[0], shared.getId());
		assertTrue(shared.isMsgShared());
		assertEquals(title, shared.getNews());
		assertEquals("转发：\r\rworth it", shared.getShareTips());
	}

	@Test
	public void picturesFullScreenAndSaveOne() throws Exception {
		String[] a = user(), b = user();
		befriend(a[1], a[0], b[1], b[0]);
		String images = UploadUtil.sendImages(Arrays.asList(picture("s1"), picture("s2")),
				backend() + "/adoss", 80);
		String newsId = call("sendNews", "token", a[1], "account", a[0], "content", "two shots", "image", images)
				.getString("newsId");
		call("changeUserInfo", "token", a[1], "account", a[0], "code", "1", "value", images);
		FriendCircleActivity feed = openCircle(loginAs(b[2], "secret1"));
		GridView grid = (GridView) row(feed, "two shots").findViewById(R.id.gv_images);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImageViewActivity viewer = follow(feed, ImageViewActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		final String saved = viewer.getString(R.string.bccg);
		File[] before = new File(ImageUtils.sAlbumFolderName).listFiles();
		pager.findViewById(1).performLongClick();
		tap(popup(R.id.tv1));
		waitFor("saved", () -> saved.equals(lastToast()));
		assertEquals((before == null ? 0 : before.length) + 1, new File(ImageUtils.sAlbumFolderName).listFiles().length);
		// the author's picture, enlarged from their circle
		tap(row(feed, "two shots").findViewById(R.id.iv_head));
		MyCircle theirs = awaitCircle(awaitNext(feed, MyCircle.class), 1);
		tap(((ListView) theirs.findViewById(R.id.company_lv)).getChildAt(0).findViewById(R.id.iv_head));
		ShowBigImage big = follow(theirs, ShowBigImage.class);
		assertEquals(detailOf(b, newsId).getString("headImage"), big.getIntent().getStringExtra("path"));
		assertTrue(big.getIntent().getStringExtra("path").startsWith(backend()));
		// a logout clears the app's temporary images, not the saved picture
		BaseActivity.logout();
		assertEquals((before == null ? 0 : before.length) + 1, new File(ImageUtils.sAlbumFolderName).listFiles().length);
	}

	@Test
	public void circleNewsHistoryAndEnterpriseFeed() throws Exception {
		String[] a = user(), b = user();
		befriend(a[1], a[0], b[1], b[0]);
		String newsId = call("sendNews", "token", b[1], "account", b[0], "content", "my news", "image", "")
				.getString("newsId");
		loginAs(b[2], "secret1");
		// the enterprise circle, opened directly: nothing in the app starts it
		final QYCircleActivity circle = open(QYCircleActivity.class);
		waitFor("the enterprise feed", () -> !QYCircleActivity.friendCircles.isEmpty()
				&& "my news".equals(QYCircleActivity.friendCircles.get(0).getNews()));
		call("comment", "token", a[1], "account", a[0], "newsId", newsId, "commentContent", "great",
				"atToId", "", "atToName", "");
		circleNews(a, b, newsId, "1001", "great");
		final TextView unread = (TextView) circle.findViewById(R.id.tv_cricle_new_msg);
		assertEquals("1条新消息", unread.getText().toString());
		tap(unread);
		CricleNewsMsgListActivity list = follow(circle, CricleNewsMsgListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.mycricle_msg_sw_listView);
		assertEquals("great", text(rows.getChildAt(0), R.id.tv_comment));
		tap(rows.getChildAt(0).findViewById(R.id.item_left));
		FriendNewsDetailActivity detail = awaitNext(list, FriendNewsDetailActivity.class);
		waitFor("the detail", () -> "my news".equals(text(detail, R.id.tv_content)) && detail.findViewById(R.id.ll_content).isShown());
		list.finish();
		returnResult(list, circle);
		assertFalse(unread.isShown());

		circleNews(a, b, newsId, "1002", "");
		tap(unread);
		list = follow(circle, CricleNewsMsgListActivity.class);
		rows = (ListView) list.findViewById(R.id.mycricle_msg_sw_listView);
		assertEquals(3, rows.getAdapter().getCount()); // two news and the history footer
		assertEquals("赞了你", text(rows.getChildAt(0), R.id.tv_comment));
		tap(rows.getChildAt(2));
		MyHistoryNewsListActivity history = follow(list, MyHistoryNewsListActivity.class);
		ListView read = (ListView) history.findViewById(R.id.cricle_his_msg_sw_listView);
		assertEquals(2, read.getAdapter().getCount());
	}

	/** A new user: {account, token, phone}; password "secret1". */
	private static String[] user() throws Exception {
		String phone = newAccount();
		JSONObject login = registerUser(phone, "secret1");
		return new String[] { accountOf(login), login.getString("token"), phone };
	}

	/** Taps the friend circle row of the contacts tab and waits for the feed's first page. */
	private static FriendCircleActivity openCircle(MainActivity main) throws Exception {
		tap(main, R.id.iv_contact);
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
		waitFor("the feed", () -> feed.findViewById(R.id.company_lv) != null
				&& !FriendCircleActivity.arrFriendCircles.isEmpty());
		settle();
		return feed;
	}

	/** The post as the server answers it to this user. */
	private static JSONObject detailOf(String[] u, String newsId) throws Exception {
		return AppTestCase.call("newsDetail", "token", u[1], "account", u[0], "newsId", newsId);
	}

	/** The feed row of the post with this text (or share comment), scrolled into view. */
	private static View row(Activity feed, String content) {
		ListView list = (ListView) feed.findViewById(R.id.company_lv);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof FriendCircle && (content.equals(((FriendCircle) item).getNews())
					|| content.equals(((FriendCircle) item).getShareTips()))) {
				if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
					list.setSelection(i);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row shows " + content);
	}

	/** Waits for one user's circle to list this many rows (the own circle's publish row included). */
	private static MyCircle awaitCircle(final MyCircle circle, final int rows) throws Exception {
		waitFor("the circle", () -> MyCircle.arrMyCircleModels.size() == rows);
		settle();
		return circle;
	}

	/** Taps the row of one user's circle that shows this text and waits for the post's detail. */
	private static FriendNewsDetailActivity openDetail(MyCircle circle, String content) throws Exception {
		waitFor("the circle", () -> !MyCircle.arrMyCircleModels.isEmpty());
		settle();
		View v = shownText(circle.findViewById(R.id.company_lv), content);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		tap(v);
		final FriendNewsDetailActivity detail = awaitNext(circle, FriendNewsDetailActivity.class);
		waitFor("the detail", () -> detail.findViewById(R.id.ll_content).isShown());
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

	/**
	 * The chat service hands `to` the circle news of `from`'s comment (or like, with no comment) on
	 * the post newsId, as a command message; the app saves it with its service.
	 */
	private static void circleNews(String[] from, String[] to, String newsId, String msgId, String comment)
			throws Exception {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		m.addBody(new CmdMessageBody("friendCircleNews"));
		m.setMsgId(msgId);
		m.setFrom(from[0]);
		m.setTo(to[0]);
		m.setAttribute("memberId", from[0]);
		m.setAttribute("nickName", "用户" + from[2].substring(7));
		m.setAttribute("headImg", "");
		m.setAttribute("createAt", "2024-05-01 10:00:00");
		m.setAttribute("type", comment.isEmpty() ? "1" : "2");
		m.setAttribute("comment", comment);
		m.setAttribute("friendMsg", "{\"newsId\":\"" + newsId + "\",\"id\":\"" + to[0] + "\"}");
		EMChatManager.getInstance().deliverIncomingMessage(m);
		runService(SaveCricleNewsService.class);
		settle();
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
}
