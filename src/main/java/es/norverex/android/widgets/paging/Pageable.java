/*
 * Callback a paging view invokes to request the next page.
 */
package es.norverex.android.widgets.paging;

public interface Pageable {
	void onLoadMoreItems();
}
