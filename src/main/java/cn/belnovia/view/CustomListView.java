package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the black list and of the member delete screen. Those screens read the swipe
 * gestures themselves through an OnTouchListener, so the list itself is a plain ListView.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
