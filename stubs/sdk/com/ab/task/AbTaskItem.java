// Stand-in for AndBase's AbTaskItem: one unit of work for AbTask, given by its listener.
package com.ab.task;

public class AbTaskItem {

	private AbTaskListener listener;

	public AbTaskListener getListener() {
		return listener;
	}

	public void setListener(AbTaskListener listener) {
		this.listener = listener;
	}
}
