package cn.belnovia.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.model.MenuVcgData;

/**
 * One item of the voice search menu: its icon above its name.
 */
public class MenuVcgView extends LinearLayout {

	private ImageView imageView;
	private TextView descText;

	public MenuVcgView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setClickable(true);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		descText = new TextView(context);
		descText.setGravity(Gravity.CENTER);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		descText.setTextColor(0xff666666);
		descText.setPadding(0, (int) (4 * getResources().getDisplayMetrics().density), 0, 0);
		addView(descText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void bind(MenuVcgData data) {
		imageView.setImageResource(data.getImageResId());
		descText.setText(data.getDesc());
	}
}
