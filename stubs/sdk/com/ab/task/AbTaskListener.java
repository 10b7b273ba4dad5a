// Stand-in for AndBase's AbTaskListener: the work of a task item; get() runs off the main thread,
// update() on it afterwards.
package com.ab.task;

public abstract class AbTaskListener {

	public void get() {
	}

	public void update() {
	}
}
