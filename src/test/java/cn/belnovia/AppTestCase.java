package cn.belnovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.belnovia.activity.LoginActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.view.LoginNameView;
import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

	/** Runs the main looper (where the HTTP callbacks land) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Lets pending work finish: background threads, and the main looper's next 2 seconds. */
	public static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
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
		waitFor(expected.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return follow(from, expected);
	}

	public static void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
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
		return main;
	}

	/** A new user made through the server's own register function, logged in through the app. */
	public static MainActivity newUserLoggedIn(String password) throws Exception {
		String account = newAccount();
		registerUser(account, password);
		return loginAs(account, password);
	}

	/** A user made through the server's own register function; answers its login JSON. */
	public static JSONObject registerUser(String account, String password) throws Exception {
		call("getCaptcha", "account", account, "type", "1");
		call("register", "account", account, "password", password, "captcha",
				Server.captchaFor(account));
		return call("login", "account", account, "password", password);
	}
}
