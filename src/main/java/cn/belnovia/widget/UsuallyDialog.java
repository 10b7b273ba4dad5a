package cn.belnovia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * A dialog with the given theme whose window takes the given shares of the screen's width and
 * height (0.9F, 0.9F: nine tenths of each).
 */
public class UsuallyDialog extends Dialog {

	private final float widthScale;
	private final float heightScale;

	public UsuallyDialog(Context context, int theme, float widthScale, float heightScale) {
		super(context, theme);
		this.widthScale = widthScale;
		this.heightScale = heightScale;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		Window window = getWindow();
		window.setLayout((int) (dm.widthPixels * widthScale), (int) (dm.heightPixels * heightScale));
	}
}
