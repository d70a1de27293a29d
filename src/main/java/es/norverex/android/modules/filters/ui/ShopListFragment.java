/*
 * Lists the shops of one chain so the user can pick the shop for the chain filter.
 * onActivityCreated reads the arguments and finds the group's chain filter. It then builds an
 * "all" header and an adapter that marks the current shop, and starts a loader for the ids and the
 * search text. Each text change stores the query and restarts the loader. Results are sorted by
 * name and replace the list. Tapping a row stores that shop, or no shop for the header, in the
 * filter and closes the activity.
 */
package es.norverex.android.modules.filters.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.comparators.NameComparator;
import es.norverex.android.constants.OnairConstants.FilterGroup;
import es.norverex.android.domain.Shop;
import es.norverex.android.modules.filters.ChainValue;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.adapters.ShopListAdapter;
import es.norverex.android.modules.filters.filters.ChainsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.tasks.ShopListLoader;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;
import java.util.List;

public class ShopListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<BaseResponseArray<Shop>>,
        TextWatcher, AdapterView.OnItemClickListener {

    private static final String ARG_SEARCHABLE_ID = "searchable-id";
    private static final String ARG_CHAIN_ID = "chain-id";
    private static final String ARG_FILTER_GROUP = "filter-group";

    /**
     * Only one loader id is used, so restartLoader with it in onTextChanged replaces the loader
     * for the previous query.
     */
    private static final int LOADER_ID = 0;

    /**
     * Null before the arguments are read. args.getInt returns 0 for a missing key, so these hold a
     * number whenever arguments exist.
     */
    private Integer _searchableId;
    private Integer _chainId;
    private FilterGroup _filterGroup;

    /**
     * The current search text, null until the user types. onCreateLoader reads it, so it is set
     * before each restartLoader.
     */
    private String _queryFilter;
    /**
     * The CHAIN filter from the group's FilterParams, or null when the application has no params
     * for the group. onItemClick writes the picked shop into it.
     */
    private ChainsFilter _filter;

    //UI elements
    private EditText _searchEditText;

    //List stuff
    private ShopListAdapter _adapter;

    public static ShopListFragment newInstance(int searchableId, int chainId,
                                               FilterGroup filterGroup) {

        ShopListFragment fragment = new ShopListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SEARCHABLE_ID, searchableId);
        args.putInt(ARG_CHAIN_ID, chainId);
        EnumUtilities.serialize(filterGroup)
                .to(ARG_FILTER_GROUP, args);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_shop_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Parse the arguments
        _searchableId = null;
        _chainId = null;
        _filterGroup = null;
        if (getArguments() != null) {
            Bundle args = getArguments();
            _searchableId = args.getInt(ARG_SEARCHABLE_ID);
            _chainId = args.getInt(ARG_CHAIN_ID);
            _filterGroup = (FilterGroup) EnumUtilities.deserialize(FilterGroup.class)
                    .from(ARG_FILTER_GROUP, args);
        }

        _queryFilter = null;
        _filter = null;
        FilterParams filterParams = ((OnAirApplication) getActivity().getApplication())
                .getFilter(_filterGroup);
        if (filterParams != null) {
            _filter = (ChainsFilter) filterParams.find(Filter.Type.CHAIN);
        }
        // A null filter, no selected chain value, or a value without a shop all give a null shop,
        // which marks the header as selected.
        ChainValue selectedChain = _filter == null ? null : _filter.getSelectedValue();
        Shop selectedShop = selectedChain == null ? null : selectedChain.getShop();

        //Create header list
        View headerView = getHeader(selectedShop);

        //Create the adapter from scratch
        _adapter = new ShopListAdapter(getActivity(), new ArrayList<>(), Boolean.FALSE,
                selectedShop);

        //Link adapter with the list
        getListView().addHeaderView(headerView);
        // The header added above takes list position 0, so onItemClick reads adapter items at
        // position minus one.
        getListView().setOnItemClickListener(this);
        setListAdapter(_adapter);
        // The loading state stays until onLoadFinished switches to error, empty or list.
        showLoading();

        //Obtain UI components and link listeners
        _searchEditText = (EditText) getView().findViewById(R.id.search);
        // From here on, each edit of the search box restarts the loader.
        _searchEditText.addTextChangedListener(this);

        //Init the loader
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Builds the "all" row. A null selectedShop gives the text_highlight colour and a visible
     * tick. Any shop gives the plain text colour and hides the tick, since that shop is marked in
     * the adapter instead.
     */
    private View getHeader(Shop selectedShop) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.li_filter_shop, null, Boolean.FALSE);
        TextView textView = (TextView) view.findViewById(R.id.name);
        ImageView ticImage = (ImageView) view.findViewById(R.id.tic);

        //Set values
        textView.setText(R.string.filter_all);

        int textColor = selectedShop == null ? getResources().getColor(R.color.text_highlight) :
                getResources().getColor(R.color.text);
        int visibility = selectedShop == null ? View.VISIBLE : View.GONE;
        textView.setTextColor(textColor);
        ticImage.setVisibility(visibility);

        return view;
    }

    @Override
    public Loader<BaseResponseArray<Shop>> onCreateLoader(int id, Bundle args) {
        // Runs on initLoader and on every restartLoader, so each loader takes the query as it
        // stands. After the user types "ab", the loader is built with "ab".
        return new ShopListLoader(getActivity(), _searchableId, _chainId, _queryFilter);
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Shop>> loader,
                               BaseResponseArray<Shop> response) {
        //Check response to see if everything went fine
        if (response == null || !response.isSuccessValid() || !response.isDataValid()) {
            //Empty values to the list
            _adapter.addNewItems(new ArrayList<>());
            // On a failed load the list is emptied and the error state is shown. The search box is
            // then disabled, so no more restarts come from typing.
            getListView().onFinishLoading(Boolean.FALSE, null);
            showError();

            //Disable name search edit view
            _searchEditText.setEnabled(Boolean.FALSE);
        } else {
            getListView().onFinishLoading(Boolean.FALSE, null);
            // Old rows are removed first, so each new query replaces the list instead of adding to
            // it.
            _adapter.removeAllItems();

            //Sort the list
            List<Shop> shops = response.getData();
            // Sorts the list returned by getData in place before it reaches the adapter.
            NameComparator.sort(shops);

            //Add items to the adapter
            _adapter.addNewItems(shops);

            //Set the new state
            if (_adapter.getCount() == 0) {
                // Reached when the request succeeded but no shop matched, such as a query that
                // fits no name.
                showEmpty();
            } else if (isResumed()) {
                // The list appears with animation only when the fragment is resumed. Otherwise it
                // appears without animation.
                showList();
            } else {
                showListNoAnimation();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Shop>> loader) {
        //Clear the data
        _adapter.addNewItems(new ArrayList<>());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //Position 0 is the "all" header, which clears the selected shop
        Shop selectedShop = position > 0 ? _adapter.getItem(position - 1) : null;

        //Set the selected shop
        if (_filter != null) {
            // A null shop, which the header row gives, clears the selection in the chain filter.
            _filter.setSelectedShopValue(selectedShop);
        }

        //Close activity
        getActivity().finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null text becomes a null query. The restart drops the running load and starts a new
        // one for the new text.
        _queryFilter = s == null ? null : s.toString();
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
