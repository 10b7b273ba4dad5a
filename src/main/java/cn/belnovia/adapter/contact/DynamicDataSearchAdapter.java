/*
 * Backs a list view with two lists: sourcesList holds the full set and showList holds what is
 * displayed, and both start as the same list object. The mutators change showList and also
 * sourcesList, adding to sourcesList only when it is a different object, so nothing is added
 * twice. getFilter hands out one lazily created ArrayFilter, which rebuilds showList as a
 * case-insensitive substring match on each item's toString, minus noFilterList. clearResult points
 * showList back at sourcesList. Subclasses supply getView, and the mutators finish with
 * notifyDataSetChanged, which setNotifyOnChange can silence.
 */
package cn.belnovia.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import cn.belnovia.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class DynamicDataSearchAdapter<T> extends BaseAdapter
		implements Filterable {

	protected List<T> sourcesList;
	protected List<T> showList;
	/**
	 * Items taken out of every non-empty filter result, whatever their text; null or an empty list
	 * means nothing extra is removed.
	 */
	protected List<T> noFilterList;
	protected Context context;
	protected int mResource;
	protected LayoutInflater inflater;
	/**
	 * When false, notifyDataSetChanged does nothing, so a batch of changes can run without a
	 * redraw after each one.
	 */
	private boolean mNotifyOnChange = true;
	protected ArrayFilter mFilter;

	public DynamicDataSearchAdapter(Context context, int textViewResourceId) {
		init(context, textViewResourceId, 0, new ArrayList<T>());
	}

	public DynamicDataSearchAdapter(Context context, int resource,
			int textViewResourceId) {
		init(context, resource, textViewResourceId, new ArrayList<T>());
	}

	public DynamicDataSearchAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		init(context, resource, textViewResourceId, objects);
	}

	public DynamicDataSearchAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		// Arrays.asList gives a fixed-size list backed by the array, so add, insert and remove
		// throw UnsupportedOperationException on an adapter built this way.
		init(context, resource, textViewResourceId, Arrays.asList(objects));
	}

	public DynamicDataSearchAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		init(context, textViewResourceId, 0, objects);
	}

	public DynamicDataSearchAdapter(Context context, int textViewResourceId,
			T[] objects) {
		init(context, textViewResourceId, 0, Arrays.asList(objects));
	}

	/**
	 * Only resource is stored and textViewResourceId is not kept. Both lists are set to the same
	 * object, so until a filter runs, a change to one is a change to the other.
	 */
	private void init(Context context, int resource, int textViewResourceId,
			List<T> objects) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		mResource = resource;
		this.sourcesList = objects;
		this.showList = objects;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return showList.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public T getItem(int position) {
		// Returns null instead of throwing when position is past the end of the shown list.
		return showList.size() > position ? showList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public int getPosition(T item) {
		return showList.indexOf(item);
	}

	public void sort(Comparator<? super T> comparator) {
		if (showList != null) {
			Collections.sort(showList, comparator);
		}
		notifyDataSetChanged();
	}

	public void add(T object) {
		if (showList != null) {
			showList.add(object);
		}
		// Reference check: when both fields hold the same list, the item was already added once
		// above, and adding it again would duplicate it.
		if (showList != sourcesList)
			sourcesList.add(object);
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> collection) {
		if (showList != null) {
			showList.addAll(collection);
		}
		if (showList != sourcesList)
			sourcesList.addAll(collection);
		notifyDataSetChanged();
	}

	public void addAll(T... items) {
		if (showList != null) {
			Collections.addAll(showList, items);
		}
		if (showList != sourcesList)
			Collections.addAll(sourcesList, items);
		notifyDataSetChanged();
	}

	public void insert(T object, int index) {
		if (showList != null) {
			showList.add(index, object);
		}
		if (showList != sourcesList)
			sourcesList.add(object);
		notifyDataSetChanged();
	}

	public void remove(T object) {
		// A null object, such as getItem returns past the end, makes this a no-op with no
		// notification.
		if (object != null) {
			if (showList != null) {
				showList.remove(object);
			}
			sourcesList.remove(object);
			notifyDataSetChanged();
		}
	}

	public void remove(int position) {
		// Goes through getItem, so an out-of-range position removes nothing; removal is by equals
		// and takes the first matching element.
		remove(getItem(position));
	}

	public void removeAll() {
		if (showList != null)
			showList.clear();
		sourcesList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Copies newList's elements into the existing lists instead of keeping newList itself. When
	 * both fields share one list, clearing sourcesList empties the copy just made, and the second
	 * addAll refills it, so each element appears once.
	 */
	public void replaceAll(List<T> newList) {
		if (showList != null) {
			showList.clear();
			showList.addAll(newList);
		}
		sourcesList.clear();
		sourcesList.addAll(newList);
		notifyDataSetChanged();
	}

	public void clearResult() {
		// Drops any filter result so the full list is shown again, and later mutations reach
		// sourcesList through showList.
		showList = sourcesList;
		notifyDataSetChanged();
	}

	public void setNoFilterList(List<T> noFilterList) {
		this.noFilterList = noFilterList;
	}

	public void notifyDataSetChanged() {
		if (mNotifyOnChange) {
			super.notifyDataSetChanged();
		}
	}

	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}

	/**
	 * Returns the context associated with this adapter.
	 * 
	 * @return The Context associated with this adapter.
	 */
	protected Context getContext() {
		return context;
	}

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(final CharSequence prefix) {
			final FilterResults results = new FilterResults();

			((BaseActivity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (showList) {

						// An empty or null prefix shows the full list itself, not a copy.
						if (prefix == null || prefix.length() == 0) {
							showList = sourcesList;
							results.values = showList;
							results.count = showList.size();
						} else {
							// Copy first, so removing non-matches never touches sourcesList. For
							// example prefix "An" keeps an item whose toString is "Banana",
							// because the lowercased text may match anywhere, not only at the
							// start.
							showList = new ArrayList<T>(sourcesList);
							String prefixString = prefix.toString()
									.toLowerCase();

							Iterator<T> iter = showList.iterator();
							while (iter.hasNext()) {
								T value = iter.next();
								String valueText = value.toString()
										.toLowerCase();

								if (valueText.indexOf(prefixString) == -1) {
									iter.remove();
								}
							}
							// Applied after matching, so listed items stay hidden even when their
							// text matches.
							if (noFilterList != null && noFilterList.size() > 0)
								showList.removeAll(noFilterList);
							results.values = showList;
							results.count = showList.size();
						}
					}
				}
			});
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			synchronized (showList) {
				showList = (List<T>) results.values;
				// An empty result invalidates the data set instead of only reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}
}
