package cn.belnovia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A sheet of choices at the bottom of the screen. items[0] is the title line, the last item is the
 * cancel row, and the rows between are the choices, reported in order as the first to fourth item.
 * The view is built in code.
 */
public class ListDialog extends Dialog {

	public interface OnItemClickListener {
		void onFirstItemClick();

		void onSecondItemClick();

		void onThirdItemClick();

		void onFourthItemClick();

		void onCancelClick();
	}

	private OnItemClickListener listener;
	/** The rows in order; the last one cancels when hasCancelRow. */
	private String[] rows;
	private boolean hasCancelRow;

	public ListDialog(Context context, String[] items, OnItemClickListener listener) {
		this(context, items[0], Arrays.copyOfRange(items, 1, items.length), true);
		this.listener = listener;
	}

	/**
	 * A sheet with an optional title (null or "" for none) over the rows; when hasCancelRow the
	 * last row is the cancel row.
	 */
	protected ListDialog(Context context, String title, String[] rows, boolean hasCancelRow) {
		super(context);
		this.rows = rows;
		this.hasCancelRow = hasCancelRow;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildView(context, title));
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Tells the listener which row was clicked: index counts the rows from 0.
	 */
	protected void onRowClick(int index) {
		if (listener == null) {
			return;
		}
		if (isCancelRow(index)) {
			listener.onCancelClick();
			return;
		}
		switch (index) {
		case 0:
			listener.onFirstItemClick();
			break;
		case 1:
			listener.onSecondItemClick();
			break;
		case 2:
			listener.onThirdItemClick();
			break;
		case 3:
			listener.onFourthItemClick();
			break;
		default:
			break;
		}
	}

	protected boolean isCancelRow(int index) {
		return hasCancelRow && index == rows.length - 1;
	}

	private View buildView(Context context, String title) {
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (14 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = row(context, title, padding);
			titleView.setTextColor(Color.GRAY);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			layout.addView(titleView);
		}
		for (int i = 0; i < rows.length; i++) {
			if (layout.getChildCount() > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(Color.LTGRAY);
				layout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						Math.max(1, (int) (density / 2))));
			}
			TextView rowView = row(context, rows[i], padding);
			rowView.setTextColor(isCancelRow(i) ? Color.GRAY : Color.BLACK);
			final int index = i;
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRowClick(index);
				}
			});
			layout.addView(rowView);
		}
		return layout;
	}

	private static TextView row(Context context, String text, int padding) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(padding, padding, padding, padding);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
}
