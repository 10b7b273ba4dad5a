// Stand-in for AndBase's AbViewUtil: scales a size given for a 320 dp wide screen to this
// screen's width.
package com.ab.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class AbViewUtil {

	private static final float DESIGN_WIDTH_DP = 320f;

	public static float resize(Context context, float size) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float widthDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
		return size * widthDp / DESIGN_WIDTH_DP;
	}
}
