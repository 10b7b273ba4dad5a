package cn.belnovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.LoginActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.view.LoginNameView;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as Robolectric starts it from the manifest (App and the real
 * screens), pointed at the backend replacement in stubs/server the way
 * IPAddressChoosePopupWindow.initUrl() points it at a server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static int accounts;
	/** The main screen loginAs opened last; the services the app started and no test ran yet. */
	private static MainActivity lastMain;
	private static final List<Intent> startedServices = new ArrayList<Intent>();

	/** The backend the app talks to: -Dbackend=http://host:port, else a server of this JVM. */
	public static String backend() throws Exception {
		String url = System.getProperty("backend");
		if (url != null && !url.isEmpty()) {
			return url;
		}
		Server server = Server.current();
		return (server != null ? server : Server.start(0)).getBaseUrl();
	}

	@Before
	public void pointAppAtBackend() throws Exception {
		String url = backend();
		Constant.SystemContext.sUrl = url + "/qy";
		Constant.SystemContext.sUrl_upload_image = url + "/adoss";
		Constant.SystemContext.sUrl_chat_upload_imge = url + "/adoss?dir=image";
		Constant.SystemContext.sUrl_chat_upload_audio = url + "/adoss?dir=audio";
	}

	/**
	 * The app's singletons outlive a test of its class: each test ends as a user ends a session
	 * (the work under way finishing, logging out), and the preferences singleton (it keeps the
	 * first context it got), the chat switches and the published release start the next test as a
	 * new process has them.
	 */
	@After
	public void endSession() throws Exception {
		settle();
		if (App.getInstance().getAccount() != null) {
			BaseActivity.logout();
		}
		EMChatManager.getInstance().logout();
		Field preferences = PreferenceUtils.class.getDeclaredField("mPreferenceUtils");
		preferences.setAccessible(true);
		preferences.set(null, null);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotifyBySoundAndVibrate(true);
		options.setNoticeBySound(true);
		options.setNoticedByVibrate(true);
		options.setReceiveNotNoifyGroup(null);
		UmengUpdateAgent.publish(0, null);
		KeptResponseHandlers.kept.clear();
		lastMain = null;
		startedServices.clear();
	}

	/** Runs the main looper (where the HTTP callbacks land) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (last toast: " + lastToast() + ")");
			}
			pause(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Waits ms of real time while the main looper takes what other threads post at once, as a
	 * phone's does: android-async-http 1.4.4 holds each callback weakly, so one whose answer
	 * waits long may be collected, and the answer lost.
	 */
	private static void pause(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Lets pending work finish: the main looper's next 2 seconds, and the app's work on other
	 * threads (HTTP requests, tasks, lookups) however long it takes; the looper's clock keeps pace
	 * with that work as a phone's would.
	 */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		for (int i = 0; i < 20 || workUnderWay() && System.currentTimeMillis() < end; i++) {
			pause(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 20 ? 100 : 20));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Whether another thread runs the app's code, its stand-ins' or an HTTP client's. */
	private static boolean workUnderWay() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) {
				continue;
			}
			StackTraceElement[] stack = t.getValue();
			if (stack.length > 1 && stack[0].getMethodName().equals("sleep")
					&& stack[1].getMethodName().equals("run")) {
				continue; // waits between the rounds of its loop (a service's timer, a watchdog)
			}
			for (StackTraceElement frame : stack) {
				String name = frame.getClassName();
				if (name.startsWith("cn.belnovia.") || name.startsWith("com.ab.") || name.startsWith("com.baidu.")
						|| name.startsWith("com.loopj.android.http.AsyncHttpRequest")
						|| name.startsWith("org.apache.http.impl.client.")) {
					return true;
				}
			}
		}
		return false;
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that `from` started last, with the Intent it started it with. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Waits until `from` starts a screen, then opens it. */
	public static <T extends Activity> T awaitNext(final Activity from, Class<T> expected)
			throws Exception {
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, expected);
	}

	public static void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
	}

	/** A tap as the user makes it, a second or more after the last (BaseActivity drops double taps). */
	public static void tap(View v) throws Exception {
		unblockClicks();
		v.performClick();
	}

	public static void tap(Activity screen, int id) throws Exception {
		tap(screen.findViewById(id));
	}

	/** Lets the next tap through BaseActivity.isFastDoubleClick. */
	public static void unblockClicks() throws Exception {
		Field last = BaseActivity.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
	}

	/** The first view under root that shows exactly this text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view under root that shows this text (or its clickable parent). */
	public static void clickText(View root, String text) {
		View v = withText(root, text);
		assertNotNull("no " + text + " in " + screenText(root), v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The view tree of the dialog shown last. */
	public static View lastDialog() {
		assertNotNull("no dialog", ShadowDialog.getLatestDialog());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Presses the positive button of the alert dialog shown last. */
	public static void confirmAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Confirms the AlertDialog_HX the screen started and hands its answer back. */
	public static void confirm(Activity screen) throws Exception {
		AlertDialog_HX dialog = follow(screen, AlertDialog_HX.class);
		click(dialog, R.id.btn_ok);
		returnResult(dialog, screen);
		settle();
	}

	/** Hands the result the finished screen `done` set back to `opener`, which started it. */
	public static void returnResult(Activity done, Activity opener) {
		assertTrue(done.getClass().getSimpleName() + " finished", done.isFinishing());
		shadowOf(opener).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	/** A view of the popup window shown last. */
	public static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id);
	}

	/** Clicks the first row of the list or grid that shows the text and has no ticked box. */
	public static void clickRow(Activity screen, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (row == null) {
				row = list.getAdapter().getView(i, null, list);
			}
			CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
			if (screenText(row).contains(text) && (box == null || !box.isChecked())) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + screenText(list));
	}

	/** The texts of every row of a list or grid, as its adapter draws them. */
	public static String rowsText(View list) {
		AdapterView<?> rows = (AdapterView<?>) list;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			sb.append(screenText(rows.getAdapter().getView(i, null, rows)));
		}
		return sb.toString();
	}

	public static Callable<Boolean> toastIs(final String text) {
		return () -> text.equals(lastToast());
	}

	/**
	 * Runs the service of that class the app started last, once it has (Robolectric runs no
	 * service); answers the Intent it was started with.
	 */
	public static Intent runService(final Class<? extends Service> service) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(service.getSimpleName() + " started", () -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				startedServices.add(i);
			}
			for (Intent i : startedServices) {
				found[0] = service.getName().equals(i.getComponent().getClassName()) ? i : found[0];
			}
			return found[0] != null;
		});
		for (Iterator<Intent> i = startedServices.iterator(); i.hasNext();) {
			if (service.getName().equals(i.next().getComponent().getClassName())) {
				i.remove();
			}
		}
		Robolectric.buildService(service, found[0]).create().startCommand(0, 1);
		return found[0];
	}

	/** Puts the phone at the given place, as the location service would know it. */
	public static void placePhoneAt(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, here);
		}
	}

	/** A small JPEG picture in the app's cache folder; answers its path. */
	public static String picture(String name) throws Exception {
		return jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg")).getAbsolutePath();
	}

	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * Answers the album pick the screen started with a picture, and the crop that follows with
	 * the cut picture where it asks for it, as the system screens do.
	 */
	public static void choosePhoto(Activity screen) throws Exception {
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(picture("album")))));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text the view tree shows, one per line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	public static String screenText(Activity screen) {
		return screenText(screen.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** A phone number no earlier test of this JVM used. */
	public static synchronized String newAccount() {
		accounts++;
		return String.format("139%04d%04d", (int) (System.nanoTime() / 1000 % 10000), accounts);
	}

	/** One call of a server function, as the app posts it; answers the JSON. */
	public static JSONObject call(String function, String... namesAndValues) throws Exception {
		StringBuilder body = new StringBuilder("function=").append(function);
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			body.append('&').append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(backend() + "/qy").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return JSON.parseObject(bytes.toString("UTF-8"));
	}

	/**
	 * Logs in through the login screen as the app does (the cached login, the chat service) and
	 * opens the main screen it goes to.
	 */
	public static MainActivity loginAs(String account, String password) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		((LoginNameView) login.findViewById(R.id.count_ll)).setText(account);
		type(login, R.id.pswd_et, password);
		click(login, R.id.confim_btn);
		MainActivity main = awaitNext(login, MainActivity.class);
		settle();
		return lastMain = main;
	}

	/**
	 * Logs the user out as the app does and another in from a fresh login screen. The last main
	 * screen is destroyed as Android destroys finished screens (its receivers go with it); the
	 * screens started meanwhile are passed over.
	 */
	public static MainActivity switchUser(String account, String password) throws Exception {
		if (App.getInstance().getAccount() != null) {
			BaseActivity.logout();
		}
		if (lastMain != null) {
			destroy(lastMain);
		}
		settle();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens the last user left open stay behind
		}
		return loginAs(account, password);
	}

	/** Destroys a screen as Android destroys a finished one. */
	public static void destroy(Activity screen) {
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		android.callActivityOnPause(screen);
		android.callActivityOnStop(screen);
		android.callActivityOnDestroy(screen);
	}

	/** A new user made through the server's own register function, logged in through the app. */
	public static MainActivity newUserLoggedIn(String password) throws Exception {
		String account = newAccount();
		registerUser(account, password);
		return loginAs(account, password);
	}

	/** The server's account id in a login JSON. */
	public static String accountOf(JSONObject login) {
		return login.getJSONObject("userInfo").getString("account");
	}

	/** Makes two users friends through the server's own function: the first asks, the second accepts. */
	public static void befriend(String askerToken, String asker, String accepterToken, String accepter)
			throws Exception {
		call("acceptFriend", "token", askerToken, "account", asker, "id", accepter, "type", "1", "msg", "hi");
		call("acceptFriend", "token", accepterToken, "account", accepter, "id", asker, "type", "2");
	}

	/** The same for two logins as registerUser answers them. */
	public static void befriend(JSONObject asker, JSONObject accepter) throws Exception {
		befriend(asker.getString("token"), accountOf(asker), accepter.getString("token"), accountOf(accepter));
	}

	/** A user made through the server's own register function; answers its login JSON. */
	public static JSONObject registerUser(String account, String password) throws Exception {
		call("getCaptcha", "account", account, "type", "1");
		call("register", "account", account, "password", password, "captcha",
				Server.captchaFor(account));
		return call("login", "account", account, "password", password);
	}
}
