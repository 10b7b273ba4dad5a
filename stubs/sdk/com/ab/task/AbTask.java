// Stand-in for AndBase's AbTask: runs each item's work on a worker thread, then its update on the
// main thread (a Handler on the main looper).
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbTask {

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void execute(AbTaskItem... items) {
		for (final AbTaskItem item : items) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final AbTaskListener listener = item.getListener();
					if (listener == null) {
						return;
					}
					if (listener instanceof AbTaskListListener) {
						final List<?> result = ((AbTaskListListener) listener).getList();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								((AbTaskListListener) listener).update(result);
							}
						});
					} else {
						listener.get();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.update();
							}
						});
					}
				}
			});
		}
	}
}
