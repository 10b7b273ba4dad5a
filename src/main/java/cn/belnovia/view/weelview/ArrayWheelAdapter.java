package cn.belnovia.view.weelview;

import android.content.Context;

import java.util.List;

/**
 * The items of a WheelView, each shown by its toString().
 */
public class ArrayWheelAdapter<T> {

	private final List<T> items;

	public ArrayWheelAdapter(Context context, List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.size();
	}

	public CharSequence getItemText(int index) {
		T item = items.get(index);
		return item == null ? "" : item.toString();
	}
}
