// Stand-in for AndBase's AbTaskListListener: a task item's work that yields a list; getList()
// runs off the main thread, update(list) gets its result on the main thread.
package com.ab.task;

import java.util.List;

public abstract class AbTaskListListener extends AbTaskListener {

	public List<?> getList() {
		return null;
	}

	public void update(List<?> paramList) {
	}
}
