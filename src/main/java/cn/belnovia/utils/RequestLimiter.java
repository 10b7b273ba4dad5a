package cn.belnovia.utils;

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
	private Map<String, Long> lastTimes = new HashMap<String, Long>();

	private RequestLimiter() {
	}

	public static synchronized RequestLimiter getInstance() {
		if (instance == null) {
			instance = new RequestLimiter();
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
