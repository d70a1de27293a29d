/*
 * Shows product search results in a paged staggered grid, using one loader whose callbacks decide
 * from the fragment's state which request to send. The first load sends the term, location, range,
 * sector and claim type. The search token in the response is then reused to fetch later pages and
 * to rerun the search after filtering. A FilterParams built from that token is pushed to the
 * application under the SEARCH_PRODUCTS group so the filter screen can edit it. A "did you mean"
 * header taken from the first response restarts the search with the suggested phrase when tapped.
 * The host activity must implement OnSearchFinishedListener.
 */
package es.norverex.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.AnalyticReports;
import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapterSearchable;
import es.norverex.android.comparators.SuggestValueComparator;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Searchable;
import es.norverex.android.domain.SearchableSearch;
import es.norverex.android.domain.Suggest;
import es.norverex.android.domain.SuggestValue;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.FilterParamsFactory;
import es.norverex.android.modules.filters.filters.ChainsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.ui.FilterActivity;
import es.norverex.android.tasks.SearchableListLoader;
import es.norverex.android.ui.activities.ProductDetailActivity;
import es.norverex.android.ui.activities.shops.SearchableShopListActivity;
import es.norverex.android.ui.bases.BaseStaggeredGridFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.widgets.paging.Pageable;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

import java.util.ArrayList;

public class SearchableListFragment extends BaseStaggeredGridFragment implements LoaderManager.LoaderCallbacks<BaseResponseObject<SearchableSearch>>, Pageable, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The host activity gets the term of each new search in onSearchStarted, and the total item
     * count from a valid response's pagination in onSearchFinished.
     */
    public interface OnSearchFinishedListener {
        void onSearchStarted(String newTerm);
        void onSearchFinished(Integer items);
    }

    /**
     * Request code for starting the filter screen from both the menu item and the floating button,
     * and matched again in onActivityResult.
     */
    private static final int FILTER_REQUEST = 101;
    private static final OnairConstants.FilterGroup FILTER_GROUP = OnairConstants.FilterGroup.SEARCH_PRODUCTS;

    /**
     * Key into the response's suggestion map; the top value after sorting becomes the did-you-mean
     * text.
     */
    private static final String SUGGEST_KEY = "simple_phrase";

    /**
     * Every kind of request reuses this one loader id through restartLoader.
     */
    private static final int LOADER_ID = 0;

    private static final String ARG_TERM = "search-term";
    private static final String ARG_TOWN_NAME = "town-name";
    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";
    private static final String ARG_RANGE = "range";
    private static final String ARG_SECTOR = "sector";
    private static final String ARG_CLAIM_TYPE = "claim-type";

    /**
     * Packs the search parameters into arguments that onCreate reads back. putFloat and putInt
     * unbox, so latitude, longitude and range must be non-null. The claim type is written only
     * when present, so onCreate can tell absence by the missing key.
     */
    public static SearchableListFragment newInstance(String term, String townName, Float latitude, Float longitude, Integer range, Product.Sector sector, WebServiceConstants.ClaimType claimType) {
        SearchableListFragment fragment = new SearchableListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TERM, term);
        args.putString(ARG_TOWN_NAME, townName);
        args.putFloat(ARG_LATITUDE, latitude);
        args.putFloat(ARG_LONGITUDE, longitude);
        args.putInt(ARG_RANGE, range);

        EnumUtilities
                .serialize(sector)
                .to(ARG_SECTOR, args);

        if (claimType != null)
            EnumUtilities
                    .serialize(claimType)
                    .to(ARG_CLAIM_TYPE, args);


        fragment.setArguments(args);
        return fragment;
    }

    private String _term;
    private String _townName;
    private Float _latitude;
    private Float _longitude;
    /**
     * Current page, starting at 1; reset to 1 by a new search or a filter update, and incremented
     * by onLoadMoreItems.
     */
    private Integer _page;
    private Integer _range;
    private Product.Sector _sector;

    /**
     * Server token for the current search. It stays null until a valid response arrives, and while
     * it is null paging, item clicks and the floating buttons stay off.
     */
    private Integer _searchToken;

    private Menu _menu;

    /**
     * Set when the filter screen returns RESULT_OK, so that the next onCreateLoader reruns the
     * search by token with the current filters; that method clears it once it has been used.
     */
    private boolean _updateSearch;

    private ProductListAdapterSearchable _adapter;

    private FilterParams _filterParams;

    private OnSearchFinishedListener _onSearchFinishedListener;

    private WebServiceConstants.ClaimType _claimType;

    private Button _seeShopsButton;
    private Button _filterButton;

    private String _deviceId;

    /**
     * True until the first response of a search has been handled; it controls adding and removing
     * the did-you-mean header and the menu update.
     */
    private boolean _isFirstSearch;

    /**
     * Header view reused for did-you-mean; its tag holds the suggested phrase that onItemClick
     * passes to newSearch.
     */
    private View _listHeader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here at attach time rather than on
            // the first callback.
            _onSearchFinishedListener = (OnSearchFinishedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchFinishedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchable_list, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         if (getArguments() != null) {

            _term = getArguments().getString(ARG_TERM);
            _townName = getArguments().getString(ARG_TOWN_NAME);
            _latitude = getArguments().getFloat(ARG_LATITUDE);
            _longitude = getArguments().getFloat(ARG_LONGITUDE);
            _range = getArguments().getInt(ARG_RANGE);

            _sector = EnumUtilities
                    .deserialize(Product.Sector.class)
                    .from(ARG_SECTOR, getArguments());

            // Reset first, so that a missing key leaves the claim type null for the first-page
            // request.
            _claimType = null;
            if (getArguments().containsKey(ARG_CLAIM_TYPE))
                _claimType = EnumUtilities
                        .deserialize(WebServiceConstants.ClaimType.class)
                        .from(ARG_CLAIM_TYPE,getArguments());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All search state is reset each time the activity is created, so a recreated fragment
        // starts again at page 1 with no token or filters.
        _page = 1;
        _searchToken = null;
        _menu = null;
        _filterParams = null;

        _updateSearch = false;
        _isFirstSearch = true;

        _deviceId = (new SharedPreferencesManager(getActivity())).getDeviceId();

        /*** LIST HEADER INFO ***/
        _listHeader = getActivity().getLayoutInflater().inflate(R.layout.li_suggestion_box, null);

        /*** TOP NOTIFICATIONS ***/
        LinearLayout nl = (LinearLayout) getActivity().findViewById(R.id.top_notification);
        // The notification bar is found in the activity's layout and shows the range and town
        // given in the arguments.
        TextView nlFirst = (TextView) nl.findViewById(R.id.first_line);
        TextView nlSecond = (TextView) nl.findViewById(R.id.second_line);
        nlFirst.setText(getString(R.string.products_nofitication_show_products_from, _range, _townName));
        nlSecond.setText(R.string.products_nofitication_change_range);
        nl.setVisibility(View.VISIBLE);

        _seeShopsButton = (Button) getActivity().findViewById(R.id.see_shops);
        _filterButton = (Button) getActivity().findViewById(R.id.filter);

        _seeShopsButton.setOnClickListener(this);
        _filterButton.setOnClickListener(this);

        _adapter = new ProductListAdapterSearchable(getActivity(), new ArrayList<>());
        setListAdapter(_adapter);

        setLoadingText(R.string.msg_loading_with_dots);
        setEmptyText(R.string.msg_empty_list);

        SharedPreferencesManager spm = new SharedPreferencesManager(getContext());
        // -1 means no tab-specific message: tabs 0, 1 and 2 replace the generic empty text set
        // just above, and any other value keeps it.
        int tabMessage = -1;
        switch(spm.getActiveTab()){
            case 1:
                tabMessage = R.string.searchresultsnothingfoundrebejas;
                break;
            case 2:
                tabMessage = R.string.searchresultsnothingfoundnovedades;
                break;
            case 0:
                tabMessage = R.string.searchresultsnothingfoundtodos;
                break;
        }

        if (tabMessage > -1)
            setEmptyText(getString(tabMessage));

        setLoadingVisibility(true, false);

        showLoading();

        // Reports more items up front so the pageable list can call onLoadMoreItems; after each
        // response hasMoreItems supplies the real value.
        getListView().setHasMoreItems(true);
        getListView().setPageableListener(this);

        getListView().setOnItemClickListener(this);

        setHasOptionsMenu(true);
        // The menu item and buttons start hidden because no filter params exist yet;
        // enableMenuFilter returns early while _menu is still null.
        enableMenuFilter(false);
        enableFloatingButtons(false);

        getListView().scrollTo(0, 0);
        // Destroying before init forces a fresh loader, because initLoader would otherwise reuse
        // an existing one with its old result, so the first search runs against the state reset
        // above.
        getLoaderManager().destroyLoader(LOADER_ID);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {
        (((OnAirApplication) getActivity().getApplication())).popFilter(FILTER_GROUP);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_searchable_list, menu);
        // Keeps the menu so enableMenuFilter can reach the filter item.
        _menu = menu;
        enableMenuFilter(false);
        enableFloatingButtons(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_filter) {
            Intent myIntent = FilterActivity
                    .newIntentInstance(getActivity(),
                            getString(R.string.ab_title_filter_products),
                            FILTER_GROUP);

            // Started on the activity, unlike the floating button's fragment-level
            // startActivityForResult, so the result comes back through the activity's
            // onActivityResult.
            if(getActivity()!=null)
                getActivity().startActivityForResult(myIntent, FILTER_REQUEST);

            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILTER_REQUEST) {

            // The filter event is logged whatever the result code; only RESULT_OK reloads the
            // list.
            AnalyticReports.logEventFilterSearchWithStrCity(_townName,_filterParams);
            if (resultCode == Activity.RESULT_OK) {
                // Tells onCreateLoader to rebuild from the token and current filters. Ending
                // loading with no more items stops the list from asking for a page while it
                // reloads.
                _updateSearch = true;

                showLoading();
                getListView().setHasMoreItems(false);
                getListView().onFinishLoading(false, null);
                 getLoaderManager().restartLoader(LOADER_ID, null, this);
            }

        }
    }

    /**
     * Example: with _page 3 and valid pagination reporting 20 page items, the result is true; 0
     * page items, invalid pagination or _page 25 ends paging.
     */
    private boolean hasMoreItems(BaseResponseObject<SearchableSearch> response) {
        // no more pages once page 25 has been loaded
        return 25 != _page
                && response.isPaginationValid()
                && response.getPagination().getPageItems() > 0;
    }

    /**
     * Clears the token, page, adapter and filters, both locally and in the application, so the
     * restarted loader sends a first-page request for the new term and its response can set up the
     * header again.
     */
    private void newSearch(String term) {
        _term = term;
        _searchToken = null;
        _isFirstSearch = true;
        _updateSearch = false;
        _onSearchFinishedListener.onSearchStarted(_term);
        _page = 1;
        _adapter.clear();
        _filterParams = null;

        if(getActivity()!=null)
            ((OnAirApplication)getActivity().getApplication()).clearFilter(FILTER_GROUP);

         getLoaderManager().restartLoader(LOADER_ID, null, this);

    }

    /**
     * While no filter params exist the item is hidden and disabled whatever the argument;
     * otherwise it follows the argument.
     */
    private void enableMenuFilter(boolean enabled) {
        if (_menu == null)
            return;

        MenuItem item = _menu.findItem(R.id.action_filter);

        if (_filterParams == null) {
            item.setEnabled(false);
            item.setVisible(false);
        } else {
            item.setEnabled(enabled);
            item.setVisible(enabled);
        }
    }

    /**
     * The filter button follows the same rule as the menu item, while the see-shops button follows
     * only the argument. INVISIBLE keeps both buttons' layout space.
     */
    private void enableFloatingButtons(boolean enabled) {
        if (_filterParams == null) {
            _filterButton.setEnabled(false);
            _filterButton.setVisibility(View.INVISIBLE);
        } else {
            _filterButton.setEnabled(enabled);
            _filterButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }

        _seeShopsButton.setEnabled(enabled);
        _seeShopsButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the did-you-mean prompt with the phrase highlighted, stores the phrase in the header's
     * tag for onItemClick, and adds the header to the list. onCreateLoader removes it again when a
     * new search starts.
     */
    private void enableDidYouMean(String text) {
        TextView text_view = (TextView)_listHeader.findViewById(R.id.text);
        SpannableStringBuilderExtended ssb = new SpannableStringBuilderExtended(getString(R.string.msg_did_you_mean_box));
        ssb.append(" ");
        ssb.append(text);
        ssb.paint(getResources().getColor(R.color.text_highlight), text);
        text_view.setText(ssb);
        _listHeader.setTag(text);
        getListView().addHeaderView(_listHeader);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filter:
                startActivityForResult(FilterActivity
                        .newIntentInstance(getActivity(),
                                getString(R.string.ab_title_filter_products),
                                FILTER_GROUP), FILTER_REQUEST);
                break;
            case R.id.see_shops:
                ChainsFilter chainFilter = null;
                // If a chain filter is set, the chain it selects narrows the shop list; otherwise
                // null is passed.
                Filter currentFilter = _filterParams
                        .find(Filter.Type.CHAIN);

                if(currentFilter!=null) {
                    try {
                        chainFilter = (ChainsFilter)currentFilter;
                    } catch (Throwable th) {
                        th.printStackTrace();
                        chainFilter = null;
                    }
                }

                Chain chain = chainFilter!=null ? chainFilter.getSelectedValue().getChain() : null;

                startActivity(SearchableShopListActivity
                        .newIntentInstance(getActivity(), _searchToken, chain));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views first, so when the did-you-mean header is shown,
        // position 0 is the header and the adapter index is the position minus one.
        int headers = getListView().getHeaderViewsCount();
        if(headers>0 && position < headers) {
            // header is clicked
            newSearch((String) _listHeader.getTag());
            return;
        }

        Searchable searchable = _adapter.getItem(position - headers);

        // Product detail opens only once a token is known; the token and the item's adapter colour
        // go with it.
        if (_searchToken != null) {
            startActivity(ProductDetailActivity
                    .newIntentInstance(getActivity(), searchable.toProduct(),
                            _searchToken, searchable.getTitle(), _adapter.getColor(position - headers)));
        }
    }

    /**
     * Called by the pageable list; it acts only after a first page has set a token, because later
     * pages are fetched by token and page number.
     */
    @Override
    public synchronized void onLoadMoreItems() {
        if (_searchToken != null) {
            _page++;
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    /*** LOADER METHODS ***/

    @Override
    public Loader<BaseResponseObject<SearchableSearch>> onCreateLoader(int id, Bundle args) {
        // The buttons and menu item are enabled only once a token exists, so they stay hidden
        // during the first request.
        enableFloatingButtons(_searchToken!=null);
        enableMenuFilter(_searchToken!=null);

        // Drops the previous search's suggestion before a new first response; when loading later
        // pages the header stays.
        if (_isFirstSearch)
            getListView().removeHeaderView(_listHeader);

        // When an app reboot for an update is required, an idle loader is returned and no request
        // is made. The error state is shown instead.
        if (OtherUtilities.showRebootAppForUpdate(getActivity(), _deviceId)) {
            showError();
            getListView().onFinishLoading(false, null);
            return new Loader<>(getActivity());
        } else if (_updateSearch) {
            // A filter update goes back to page 1 with an emptied adapter. Clearing the flag means
            // the next page load uses the token-and-page branch.
            _updateSearch = false;
            _page = 1;
            _adapter.clear();
            enableFloatingButtons(false);
            return new SearchableListLoader(getActivity(), _searchToken, _latitude, _longitude, _range, _filterParams);
        } else if (_page == 1) {
            return new SearchableListLoader(getActivity(), _deviceId, _term, _latitude, _longitude, _range, _sector, _claimType, _filterParams);
        } else {
            return new SearchableListLoader(getActivity(), _searchToken, _page);
        }
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<SearchableSearch>> loader, BaseResponseObject<SearchableSearch> response) {
        // All three checks must pass before the data or pagination is read; if any fails, the
        // error state is shown and paging ends.
        if (response.isDataValid() && response.isSuccessValid() && response.isPaginationValid()) {
            _onSearchFinishedListener.onSearchFinished(response.getPagination().getTotalItems());

            _searchToken = response.getData().getSearchToken();

            // Filter params are built once per search from its first token, and newSearch nulls
            // them for a new term. The application's group is cleared before the push so that it
            // holds only the current params.
            if (_filterParams == null && _searchToken != null) {
                _filterParams = FilterParamsFactory.buildSearchProducts(_searchToken, OnairConstants.FilterGroup.SEARCH_PRODUCTS, _sector);

                if (getActivity()!=null) {
                    OnAirApplication app = ((OnAirApplication) getActivity().getApplication());
                    app.clearFilter(FILTER_GROUP);
                    app.pushFilter(FILTER_GROUP, _filterParams);
                }
            }

            if (_isFirstSearch && response.getData().getSuggests() != null) {
                Suggest suggest = response.getData().getSuggests().get(SUGGEST_KEY);

                // Suggestion values are sorted with SuggestValueComparator and only the first is
                // offered.
                if (suggest != null && suggest.getValues().size() > 0) {
                    SuggestValueComparator.sort(suggest);
                    SuggestValue value = suggest.getValues().get(0);
                    enableDidYouMean(value.getText());
                }
            }

            SearchableSearch searchableSearch = response.getData();

            // A null item list is treated as an error, while an empty list shows the empty text.
            if (searchableSearch.getSearcheables() == null) {
                enableMenuFilter(false);
                enableFloatingButtons(false);
                showError();
                getListView().onFinishLoading(false, null);
            } else {
                // The page's items go to the list along with whether more pages exist; the adapter
                // count read afterwards already includes them.
                getListView().onFinishLoading(hasMoreItems(response), searchableSearch.getSearcheables());
                if (_isFirstSearch)
                    enableMenuFilter(_adapter.getCount() > 0);
                enableFloatingButtons(_adapter.getCount() > 0);
                if (_adapter.getCount() == 0) {
                    showEmpty();
                } else {
                    if (isResumed())
                        showList();
                    else
                        showListNoAnimation();
                }
            }

        } else {
            enableMenuFilter(false);
            enableFloatingButtons(false);
            showError();
            getListView().onFinishLoading(false, null);
        }

        // Cleared after every response, whether it succeeded or not, so the first-search steps run
        // once per search.
        _isFirstSearch = false;
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<SearchableSearch>> loader) {
        // On reset an empty list is added to the adapter, which does not clear the rows already
        // shown.
        _adapter.addNewItems(new ArrayList<Searchable>());
    }
}
