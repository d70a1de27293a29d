/*
 * ListView that asks a Pageable for more items when the user scrolls to its end, showing an
 * indeterminate progress footer while more pages are expected. It installs itself as its own
 * scroll listener and forwards every event to a client listener kept by the overridden
 * setOnScrollListener. onScroll sets a loading flag and calls onLoadMoreItems once per page; the
 * caller must then call onFinishLoading, which clears the flag, updates the footer and appends the
 * page to a wrapped PagingBaseAdapter. Paging starts off until setHasMoreItems(true) is called.
 */
package es.norverex.android.widgets.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

public class PagingListView extends ListView implements AbsListView.OnScrollListener {
    private Pageable _pageableListener;
    private OnScrollListener _onScrollListener;
    private View _loadingView;

	/**
	 * True from the moment a page is requested until onFinishLoading; blocks repeat requests while
	 * scroll events keep arriving at the bottom.
	 */
	private boolean _isLoading;
    private boolean _hasMoreItems;

    public PagingListView(Context context) {
        super(context);

        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Stores the client listener instead of replacing this view on the superclass, so paging keeps
     * working when a caller sets its own listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        _onScrollListener = l;
    }

    public boolean isLoading() {
    	return _isLoading;
    }

    public void setPageableListener(Pageable pageableListener) {
        _pageableListener = pageableListener;
    }

    /**
     * Also shows or hides the footer; needs _loadingView, which init creates first.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
    	_hasMoreItems = hasMoreItems;

    	if (_hasMoreItems) {
    		_loadingView.setVisibility(View.VISIBLE);
    	} else {
    		_loadingView.setVisibility(View.GONE);
    	}
    }

    public boolean hasMoreItems() {
    	return _hasMoreItems;
    }

    /**
     * Must be called after each onLoadMoreItems, otherwise _isLoading stays true and no further
     * page is requested. The flags are updated before items are appended. The cast to
     * HeaderViewListAdapter holds because the footer added in init makes ListView wrap any adapter
     * set later.
     */
    @SuppressWarnings("unchecked")
	public void onFinishLoading(boolean hasMoreItems, List<? extends Object> pageItems) {
        setHasMoreItems(hasMoreItems);
    	_isLoading = false;

    	//Add the new items
        if (pageItems != null && pageItems.size() > 0) {
        	HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)this.getAdapter();
        	ListAdapter listAdapter = headerViewListAdapter.getWrappedAdapter();
        	if (listAdapter instanceof PagingBaseAdapter) {
        		((PagingBaseAdapter)listAdapter).addMoreItems(pageItems);
        	}
        }
    }

    public void removeLoadingView() {
    	//Remove loading view
    	this.removeFooterView(_loadingView);
    }

    private void init() {
        _loadingView = getDefaultLoadingView();
        _isLoading = false;

        //Add loading view shown while more items are available
        addFooterView(_loadingView);

        setHasMoreItems(false);

        //Set ourselves as the onScrollListener
        super.setOnScrollListener(this);
    }

    private View getDefaultLoadingView() {
        //Create loading view programmatically
        LinearLayout loadingLayout = new LinearLayout(getContext());
        AbsListView.LayoutParams loadingParams =
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingLayout.setLayoutParams(loadingParams);
        loadingLayout.setGravity(Gravity.CENTER);

        // Uses the platform's default progress style; indeterminate, so it spins without a value.
        ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.addView(progressBar);

        return loadingLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (_onScrollListener != null) {
            _onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (_onScrollListener != null) {
            _onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        //what is the bottom item that is visible
        int lastInScreen = firstVisibleItem + visibleItemCount;

        //is the bottom item visible & not loading more?
        if (totalItemCount > 0) {
            // Example: firstVisibleItem 10, visibleItemCount 5, totalItemCount 15 gives
            // lastInScreen 15, so the last row is on screen and a page is requested. With no
            // Pageable set nothing happens and the flag stays false.
            if (!_isLoading && _hasMoreItems && (lastInScreen == totalItemCount)) {
                if (_pageableListener != null) {
                    _isLoading = true;
                    _pageableListener.onLoadMoreItems();
                }
            }
        }
    }
}
