package cn.belnovia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small waiting box: a spinner and a message. The view is built in code.
 */
public class ProgressDialog extends Dialog {

	private TextView msgView;

	public ProgressDialog(Context context, String msg, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		layout.addView(new ProgressBar(context));
		msgView = new TextView(context);
		msgView.setTextColor(Color.WHITE);
		msgView.setPadding(padding, 0, 0, 0);
		layout.addView(msgView);
		setContentView(layout);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setMsg(msg);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}

	public void setMsg(String msg) {
		msgView.setText(msg);
	}
}
