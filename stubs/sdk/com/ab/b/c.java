// Stand-in for AndBase's list task listener under its obfuscated name (com.ab.b.c): an
// AbTaskListListener whose a() is getList() and a(list) is update(list).
package com.ab.b;

import com.ab.task.AbTaskListListener;

import java.util.List;

public abstract class c extends AbTaskListListener {

	public abstract List<?> a();

	public abstract void a(List<?> paramList);

	@Override
	public List<?> getList() {
		return a();
	}

	@Override
	public void update(List<?> paramList) {
		a(paramList);
	}
}
