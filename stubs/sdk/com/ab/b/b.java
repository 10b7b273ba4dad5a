// Stand-in for AndBase's task item under its obfuscated name (com.ab.b.b): an AbTaskItem whose
// a(listener) sets the listener.
package com.ab.b;

import com.ab.task.AbTaskItem;

public class b extends AbTaskItem {

	public void a(c listener) {
		setListener(listener);
	}
}
