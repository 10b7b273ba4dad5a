package cn.belnovia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.belnovia.activity.LoadingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: App and the manifest's launcher screen in Robolectric, against the backend
 * (-Dbackend=http://127.0.0.1:PORT, else a server of its own); prints the screen it reaches.
 */
public class StartTest extends AppTestCase {

	@Test
	public void launcherPassesTheGuideToTheLoadingScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		Class<? extends Activity> first = Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class);
		Activity guide = Robolectric.buildActivity(first, main).setup().get();
		assertEquals(4, ((android.view.ViewGroup) guide.findViewById(R.id.ll)).getChildCount());
		click(guide, R.id.skipLL);
		Activity loading = follow(guide, LoadingActivity.class);
		settle();
		assertTrue(loading.findViewById(R.id.login_btn).isShown());
		assertTrue(loading.findViewById(R.id.register_btn).isShown());
		System.out.println("== " + loading.getClass().getSimpleName() + " ==\n"
				+ screenText(loading.getWindow().getDecorView()));
	}
}
