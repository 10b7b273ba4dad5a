package cn.belnovia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.belnovia.model.UserInfo;

/**
 * The letter bar beside a contact list. Touching or sliding over a letter moves the list to the
 * first contact whose header (UserInfo.getHeader(), "A" to "Z" or "#") is that letter; a letter
 * without contacts leaves the list where it is.
 */
public class Sidebar extends View {

	private static final String[] SECTIONS = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"#" };

	private ListView listView;
	private ListAdapter adapter;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(0xff666666);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				getResources().getDisplayMetrics()));
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** The list and the adapter of its contacts (read from the list when not given). */
	public void setListView(ListView listView, ListAdapter adapter) {
		this.listView = listView;
		this.adapter = adapter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float sectionHeight = getHeight() / (float) SECTIONS.length;
		float centerX = getWidth() / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		for (int i = 0; i < SECTIONS.length; i++) {
			canvas.drawText(SECTIONS[i], centerX, sectionHeight * i + sectionHeight / 2 + baseline, paint);
		}
	}

	private int sectionForPoint(float y) {
		int index = (int) (y / (getHeight() / (float) SECTIONS.length));
		return Math.max(0, Math.min(index, SECTIONS.length - 1));
	}

	/** Moves the list to the first contact under the letter at height y. */
	private void scrollToSection(float y) {
		if (listView == null) {
			return;
		}
		String section = SECTIONS[sectionForPoint(y)];
		ListAdapter contacts = adapter;
		if (contacts == null) {
			contacts = listView.getAdapter();
			if (contacts instanceof HeaderViewListAdapter) {
				contacts = ((HeaderViewListAdapter) contacts).getWrappedAdapter();
			}
		}
		if (contacts == null) {
			return;
		}
		for (int i = 0; i < contacts.getCount(); i++) {
			Object item = contacts.getItem(i);
			if (item instanceof UserInfo && section.equals(((UserInfo) item).getHeader())) {
				listView.setSelection(i + listView.getHeaderViewsCount());
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(0x33000000);
			scrollToSection(event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollToSection(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
