package cn.belnovia.utils;

import cn.belnovia.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a named request go to the server at most once in a while: canRequest answers true for the
 * first call with a name and then again only after INTERVAL has passed since the last allowed one.
 */
public class RequestLimiter {

	/** 10 minutes. */
	public static final long INTERVAL = 10 * 60 * 1000;

	private static RequestLimiter instance;
	/** The application run the times belong to: a new run starts with none. */
	private final App app;
	private Map<String, Long> lastTimes = new HashMap<String, Long>();

	private RequestLimiter(App app) {
		this.app = app;
	}

	public static synchronized RequestLimiter getInstance() {
		if (instance == null || instance.app != App.getInstance()) {
			instance = new RequestLimiter(App.getInstance());
		}
		return instance;
	}

	public synchronized boolean canRequest(String name) {
		long now = System.currentTimeMillis();
		Long last = lastTimes.get(name);
		if (last != null && now - last < INTERVAL) {
			return false;
		}
		lastTimes.put(name, now);
		return true;
	}
}
