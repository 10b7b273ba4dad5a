// Stand-in for AndBase's task runner under its obfuscated name (com.ab.b.a): the same as AbTask.
package com.ab.b;

import com.ab.task.AbTask;

public class a_2 extends AbTask {
}
