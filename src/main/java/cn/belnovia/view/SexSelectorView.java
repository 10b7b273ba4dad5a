package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One choice of the sex selector on the profile screen: an icon above a label, shown dimmed until
 * it is checked, with a thin line on its right edge that separates it from the next choice.
 */
public class SexSelectorView extends LinearLayout {

	private ImageView iconImage;
	private TextView descText;
	private View line;

	public SexSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setClickable(true);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding, padding, padding, padding);
		iconImage = new ImageView(context);
		content.addView(iconImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		descText = new TextView(context);
		descText.setGravity(Gravity.CENTER);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		descText.setPadding(0, padding / 2, 0, 0);
		content.addView(descText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		line = new View(context);
		line.setBackgroundColor(0xffdddddd);
		LayoutParams lineParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
		lineParams.topMargin = padding;
		lineParams.bottomMargin = padding;
		addView(line, lineParams);
		setChecked(false);
	}

	/**
	 * @param iconRes the icon drawable
	 * @param lineVisibility the View visibility of the separating line on the right edge
	 * @param desc the label
	 */
	public void setup(int iconRes, int lineVisibility, String desc) {
		iconImage.setImageResource(iconRes);
		line.setVisibility(lineVisibility);
		descText.setText(desc);
	}

	public void setChecked(boolean checked) {
		setSelected(checked);
		iconImage.setAlpha(checked ? 1f : 0.4f);
		descText.setTextColor(checked ? 0xff333333 : 0xffaaaaaa);
	}
}
