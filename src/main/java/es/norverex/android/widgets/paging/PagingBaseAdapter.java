/*
 * Array adapter backed by a caller-supplied list that it edits in place to replace, append or
 * clear pages, notifying observers after each change.
 */
package es.norverex.android.widgets.paging;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class PagingBaseAdapter<T> extends ArrayAdapter<T> {
	protected List<T> _items;

	public PagingBaseAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);

		// Shares the list given to ArrayAdapter; every change below edits that one list in place.
		_items = objects;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public T getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id names a slot, not a particular item.
		return position;
	}

	public List<T> getItems() {
		return _items;
	}

	public void addNewItems(List<T> items) {
		_items.clear();
		_items.addAll(items);
		notifyDataSetChanged();
	}

	public void addMoreItems(List<T> items) {
    	_items.addAll(items);
    	notifyDataSetChanged();
	}

	public void removeAllItems() {
		_items.clear();
		notifyDataSetChanged();
	}
}
