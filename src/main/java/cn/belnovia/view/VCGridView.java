package cn.belnovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * The grid of voice command items. A tapped item is reported to the OnItemSelectedListener by its
 * index.
 */
public class VCGridView extends GridView {

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}

	private OnItemSelectedListener onItemSelectedListener;

	public VCGridView(Context context) {
		super(context);
	}

	public VCGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(position);
			return true;
		}
		return handled;
	}
}
