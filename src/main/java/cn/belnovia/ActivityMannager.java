package cn.belnovia;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that have been started, so that all of them can be finished at once (on
 * logout and on exit).
 */
public class ActivityMannager {

	private static ActivityMannager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityMannager() {
	}

	public static ActivityMannager getInstance() {
		if (instance == null) {
			instance = new ActivityMannager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every kept activity that is not already finishing and forgets them all.
	 */
	public void clearActivity() {
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
