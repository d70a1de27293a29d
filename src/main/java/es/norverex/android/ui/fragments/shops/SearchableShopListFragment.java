/*
 * Lists the shops of a search, loaded by a loader from the search token and the filter parameters
 * kept in the application under the SEARCH_SHOPS group. onCreate pushes those parameters and
 * onDestroy pops them; onCreateLoader and sort read them in between. onActivityCreated builds the
 * empty adapter, asks for fine location or reads the last known one, and starts the loader. A
 * granted permission or an accepted filter screen restarts it. Each result is copied, sorted by
 * the stored shop order and shown; tapping a row opens that shop's detail, and the map item opens
 * the map for the same search.
 */
package es.norverex.android.ui.fragments.shops;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.AnalyticReports;
import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.adapters.SearchableShopListAdapter;
import es.norverex.android.comparators.ShopWithModelsComparator;
import es.norverex.android.comparators.ShopWithModelsLocationComparator;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.ShopWithModels;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.FilterParamsFactory;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.OrderForShopsFilter;
import es.norverex.android.modules.filters.ui.FilterActivity;
import es.norverex.android.tasks.SearchableShopListLoader;
import es.norverex.android.ui.activities.ProductShopTabListActivity;
import es.norverex.android.ui.activities.shops.SearchableShopDetailActivity;
import es.norverex.android.ui.activities.shops.SearchableShopListActivity;
import es.norverex.android.ui.activities.shops.SearchableShopMapActivity;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The shops that hold products of a search, ordered by the shop-order filter: by number of models
 * (most first until another order is chosen), or closest first.
 */
public class SearchableShopListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<BaseResponseArray<ShopWithModels>>, AdapterView.OnItemClickListener {

    private static final String ARG_SEARCH_TOKEN = "search-token";
    private static final String ARG_CHAIN = "chain";
    private static final OnairConstants.FilterGroup FILTER_GROUP = OnairConstants.FilterGroup.SEARCH_SHOPS;
    /**
     * One loader id, shared by initLoader and restartLoader so a restart replaces the same loader.
     */
    private static final int LOADER_ID = 0;
    /**
     * Matched in onActivityResult to reload after the filter screen.
     */
    private static final int FILTER_REQUEST = 101;
    /**
     * Matched in the permission handler registered in onActivityCreated.
     */
    private static final int LOCATION_REQUEST = 912;

    private int _searchToken;
    private SearchableShopListAdapter _adapter;
    /**
     * Last known location; null until the permission is granted and a provider has a fix, and
     * while null the closest-first order keeps the server's order.
     */
    private Location _location;

    public static SearchableShopListFragment newInstance(int searchToken, Chain selectedChain) {
        SearchableShopListFragment fragment = new SearchableShopListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SEARCH_TOKEN, searchToken);
        args.putParcelable(ARG_CHAIN, selectedChain);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        _searchToken = getArguments().getInt(ARG_SEARCH_TOKEN);
        // The filter group is pushed here, before onActivityCreated starts the loader that reads
        // it.
        Chain chain = getArguments().getParcelable(ARG_CHAIN);
        ((OnAirApplication) getActivity().getApplication()).pushFilter(FILTER_GROUP,
                FilterParamsFactory.buildShopsSearchProductsShops(_searchToken, chain, FILTER_GROUP));
    }

    @Override
    public void onDestroy() {
        // Pairs with the push in onCreate, so the group's parameters are popped when this fragment
        // is destroyed.
        super.onDestroy();
        ((OnAirApplication) getActivity().getApplication()).popFilter(FILTER_GROUP);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before updateLocation runs below, because that method hands the
        // location on to it.
        _adapter = new SearchableShopListAdapter(getActivity(), null, new ArrayList<ShopWithModels>());
        setListAdapter(_adapter);
        getListView().setOnItemClickListener(this);
        showLoading();

        ((SearchableShopListActivity) getActivity()).setPermissonHandler(this, new ProductShopTabListActivity.PermissonHandler() {
            @Override
            public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // Only a grant of this request reloads, now with a location; a refusal leaves the
                // list as loaded. The cast above needs the host to be a
                // SearchableShopListActivity.
                if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateLocation();
                    reloadList();
                }
            }
        });
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes later through the handler above, so the loader below first starts
            // without a location.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        } else {
            updateLocation();
        }
        // initLoader reuses a loader already kept under this id, so its last result is delivered
        // again instead of being fetched anew.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @SuppressWarnings("MissingPermission")
    private void updateLocation() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Network is tried before GPS and the first fix found wins, even if the GPS one is newer;
        // with neither, _location keeps its old value.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                _location = location;
                _adapter.setLocation(location);
                return;
            }
        }
    }

    private void reloadList() {
        showLoading();
        // restartLoader drops the old loader and calls onCreateLoader again, so the current filter
        // parameters are read.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_product_shop_tab_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_map) {
            startActivity(SearchableShopMapActivity.newIntentInstance(getActivity(), _searchToken));
            return true;
        }
        if (item.getItemId() == R.id.action_filter) {
            // The filter screen edits this same group's parameters, which the reload on RESULT_OK
            // then reads.
            startActivityForResult(FilterActivity.newIntentInstance(getActivity(), getString(R.string.ab_title_filter_shops), FILTER_GROUP), FILTER_REQUEST);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILTER_REQUEST && resultCode == android.app.Activity.RESULT_OK) {
            reloadList();
        }
    }

    @Override
    public Loader<BaseResponseArray<ShopWithModels>> onCreateLoader(int id, Bundle args) {
        return new SearchableShopListLoader(getActivity(), _searchToken, filters());
    }

    private FilterParams filters() {
        return ((OnAirApplication) getActivity().getApplication()).getFilter(FILTER_GROUP);
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseArray<ShopWithModels>> loader, BaseResponseArray<ShopWithModels> response) {
        // Cleared before the checks, so a failed load also leaves no stale rows.
        _adapter.removeAllItems();
        if (response == null || !response.isSuccessValid() || !response.isDataValid()) {
            getListView().onFinishLoading(false, null);
            showError();
            return;
        }
        // Copied so that sorting leaves the response's own list untouched.
        List<ShopWithModels> shops = new ArrayList<ShopWithModels>(response.getData());
        sort(shops);
        // Logged after sorting, so the event sees the shown order.
        AnalyticReports.logEventWithShopsWithModels(shops, "Searchable shop list");
        getListView().onFinishLoading(false, shops);
        // Empty data shows the empty view; otherwise the list is animated in only while the
        // fragment is resumed.
        if (shops.isEmpty()) {
            showEmpty();
        } else if (isResumed()) {
            showList();
        } else {
            showListNoAnimation();
        }
    }

    /**
     * By the order filter, or its default (most models) while none is stored: closest first (when
     * the location is known), most or fewest models.
     */
    private void sort(List<ShopWithModels> shops) {
        // No parameters, or no order filter among them, leave order null.
        OrderForShopsFilter order = filters() == null ? null : (OrderForShopsFilter) filters().find(Filter.Type.ORDER_FOR_SHOPS);
        // Nothing stored falls back to MODEL_DESC, most models first.
        OrderForShopsFilter.Value value = order == null || order.getStoredValue() == null
                ? OrderForShopsFilter.Value.MODEL_DESC : order.getStoredValue();
        if (value == OrderForShopsFilter.Value.MODEL_DESC) {
            ShopWithModelsComparator.sort(shops);
        } else if (value == OrderForShopsFilter.Value.MODEL_ASC) {
            ShopWithModelsComparator.sortReverse(shops);
        } else if (_location != null) {
            ShopWithModelsLocationComparator.sort(shops, _location);
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseArray<ShopWithModels>> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShopWithModels shop = (ShopWithModels) parent.getItemAtPosition(position);
        // Positions whose item is null are ignored.
        if (shop == null) return;
        // A missing model count is passed on as 0.
        Integer models = shop.getNumberOfProducts();
        startActivity(SearchableShopDetailActivity.newIntentInstance(getActivity(), _searchToken, shop.getShopId(), shop.getName(),
                models == null ? 0 : models));
    }
}
