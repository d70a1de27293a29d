/*
 * Lists a shop's products in a paged staggered grid, searching either by term or by category,
 * depending on which factory supplied the arguments. One loader, LOADER_ID, is restarted with an
 * incremented _page each time the list asks for more; onCreateLoader reads _page, so the increment
 * must happen before the restart. Each page is appended through onFinishLoading, and tapping an
 * item opens ProductFromShopActivity for it.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapterDefault;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.in_shop.actitivies.ProductFromShopActivity;
import es.norverex.android.tasks.ProductListLoader;
import es.norverex.android.ui.bases.BaseStaggeredGridFragment;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.widgets.paging.Pageable;

import java.util.ArrayList;

public class ProductListByShopFragment extends BaseStaggeredGridFragment implements LoaderManager.LoaderCallbacks<BaseResponseArray<Product>>, Pageable, AdapterView.OnItemClickListener {

    private static final int LOADER_ID = 0;

    private static final String ARG_TERM = "term";
    private static final String ARG_SHOP_ID = "shop-id";
    private static final String ARG_CATEGORY_ID = "category-id";

    private ProductListAdapterDefault _adapter;

    private String _term;
    private int _shopId;
    private int _categoryId;

    /**
     * 1-based page number; reset to 1 in onActivityCreated.
     */
    private Integer _page;

    public static ProductListByShopFragment newInstance(int shopId, String term) {
        ProductListByShopFragment fragment = new ProductListByShopFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SHOP_ID, shopId);
        bundle.putString(ARG_TERM, term);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static ProductListByShopFragment newInstance(int shopId, int categoryId) {
        ProductListByShopFragment fragment = new ProductListByShopFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SHOP_ID, shopId);
        bundle.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);

        return fragment;
    }

    public ProductListByShopFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Defaults set before the arguments are read; Bundle.getInt returns 0 for an absent key,
        // so a term-based instance ends up with _categoryId 0, not -1.
        _term = null;
        _shopId = -1;
        _categoryId = -1;

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            _term = getArguments().getString(ARG_TERM);
            _shopId = getArguments().getInt(ARG_SHOP_ID);
            _categoryId = getArguments().getInt(ARG_CATEGORY_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _page = 1;

        _adapter = new ProductListAdapterDefault(getActivity(), new ArrayList<Product>());
        setListAdapter(_adapter);
        setLoadingText(R.string.msg_loading_with_dots);
        setEmptyText(R.string.msg_empty_list);
        setLoadingVisibility(true, false);
        showLoading();

        getListView().setHasMoreItems(true);
        getListView().setPageableListener(this);
        getListView().setOnItemClickListener(this);
        getListView().scrollTo(0, 0);

        // Destroying before init forces a fresh loader that starts at page 1, instead of
        // reconnecting to one holding an older result.
        getLoaderManager().destroyLoader(LOADER_ID);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product product = _adapter.getItem(position);

        Intent intent = ProductFromShopActivity.newIntentInstance(getActivity(), product.getId());
        startActivity(intent);
    }

    @Override
    synchronized public void onLoadMoreItems() {
        // Increments before restarting, so the new loader requests the next page; for example,
        // page 1 becomes a request for page 2.
        _page++;

        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    private boolean isSearchByTerm() {
        // The mode is chosen by whether the key is present, not by its value; term takes
        // precedence, and with neither key onCreateLoader returns null.
        return getArguments() != null && getArguments().containsKey(ARG_TERM);
    }

    private boolean isSearchByCategoryId() {
        return getArguments() != null && getArguments().containsKey(ARG_CATEGORY_ID);
    }

    private boolean hasMoreItems(BaseResponseArray<Product> baseResponseArray) {
        // Paging stops after page 25
        if (25 == _page || !baseResponseArray.isPaginationValid()) {
            return false;
        } else {
            return baseResponseArray.getPagination().getPageItems() > 0;
        }
    }

	/* LOADER CALLBACKS */

    @Override
    public Loader<BaseResponseArray<Product>> onCreateLoader(int i, Bundle bundle) {
        if (isSearchByTerm()) {
            return new ProductListLoader(getActivity(), _shopId, _term, _page);
        } else if (isSearchByCategoryId()) {
            return new ProductListLoader(getActivity(), _shopId, _categoryId, _page);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Product>> baseResponseArrayLoader, BaseResponseArray<Product> baseResponseArray) {
        // Any invalid part of the response shows the error state and ends paging with no new
        // items.
        if (baseResponseArray == null || !baseResponseArray.isSuccessValid() || !baseResponseArray.isDataValid() || !baseResponseArray.isPaginationValid()) {
            showError();
            getListView().onFinishLoading(false, null);
        } else {
            getListView().onFinishLoading(hasMoreItems(baseResponseArray), baseResponseArray.getData());

            // Checked after appending, so "empty" means no items across all pages loaded so far.
            if (_adapter.getCount() == 0) {
                showEmpty();
            } else {
                // Animates the list only when the fragment is resumed.
                if (isResumed()) {
                    showList();
                } else {
                    showListNoAnimation();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Product>> baseResponseObjectLoader) {
        // On reset, an empty list is passed to the adapter.
        _adapter.addNewItems(new ArrayList<Product>());
    }

}
