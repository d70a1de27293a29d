/*
 * Lists the sizes for one searchable id so the user can pick the size filter's value.
 * onActivityCreated reads the arguments and finds the group's SIZE filter. It then builds an "all"
 * header and an adapter that marks the current size name, and starts a loader for the id and the
 * search text. Text changes restart the loader, and the results are sorted and replace the list.
 * Tapping a row stores that size's name, or null for the header, in the filter and closes the
 * activity.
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
import es.norverex.android.comparators.SizeComparator;
import es.norverex.android.constants.OnairConstants.FilterGroup;
import es.norverex.android.domain.Size;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.adapters.SizeListAdapter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.SizeFilter;
import es.norverex.android.modules.filters.tasks.SizeListLoader;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;
import java.util.List;

public class SizeListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<BaseResponseArray<Size>>,
        TextWatcher, AdapterView.OnItemClickListener {

    private static final String ARG_SEARCHABLE_ID = "searchable-id";
    private static final String ARG_FILTER_GROUP = "filter-group";

    /**
     * The single loader id, shared by initLoader and restartLoader.
     */
    private static final int LOADER_ID = 0;

    /**
     * Null before the arguments are read. args.getInt gives 0 for a missing key.
     */
    private Integer _searchableId;
    private FilterGroup _filterGroup;

    /**
     * The search text, read by onCreateLoader each time the loader is created or restarted.
     */
    private String _queryFilter;
    /**
     * The SIZE filter from the group's FilterParams, or null when there are none. It holds the
     * selected value as a size name string.
     */
    private SizeFilter _filter;

    //UI elements
    private EditText _searchEditText;

    //List stuff
    private SizeListAdapter _adapter;

    public static SizeListFragment newInstance(int searchableId, FilterGroup filterGroup) {
        SizeListFragment fragment = new SizeListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SEARCHABLE_ID, searchableId);
        EnumUtilities.serialize(filterGroup)
                .to(ARG_FILTER_GROUP, args);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_size_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Parse the arguments
        _searchableId = null;
        _filterGroup = null;
        if (getArguments() != null) {
            Bundle args = getArguments();
            _searchableId = args.getInt(ARG_SEARCHABLE_ID);
            _filterGroup = (FilterGroup) EnumUtilities.deserialize(FilterGroup.class)
                    .from(ARG_FILTER_GROUP, args);
        }

        _queryFilter = null;
        _filter = null;
        FilterParams filterParams = ((OnAirApplication) getActivity().getApplication())
                .getFilter(_filterGroup);
        if (filterParams != null) {
            _filter = (SizeFilter) filterParams.find(Filter.Type.SIZE);
        }
        // No filter or no selected value gives null, which marks the "all" header as selected.
        String selectedSize = _filter == null ? null : _filter.getSelectedValue();

        //Create header list
        View headerView = getHeader(selectedSize);

        //Create the adapter from scratch
        _adapter = new SizeListAdapter(getActivity(), new ArrayList<>(), Boolean.FALSE,
                selectedSize);

        //Link adapter with the list
        getListView().addHeaderView(headerView);
        // The header takes position 0, so adapter rows sit one position lower in onItemClick.
        getListView().setOnItemClickListener(this);
        setListAdapter(_adapter);
        showLoading();

        //Obtain UI components and link listeners
        _searchEditText = (EditText) getView().findViewById(R.id.search);
        // Each edit of the search box restarts the loader with the new text.
        _searchEditText.addTextChangedListener(this);

        //Init the loader
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Builds the "all" row. It is highlighted with a visible tick only when selectedSize is null.
     * Otherwise it uses the plain text colour and hides the tick.
     */
    private View getHeader(String selectedSize) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.li_filter_size, null, Boolean.FALSE);
        TextView textView = (TextView) view.findViewById(R.id.name);
        ImageView ticImage = (ImageView) view.findViewById(R.id.tic);

        //Set values
        textView.setText(R.string.filter_all);

        int textColor = selectedSize == null ? getResources().getColor(R.color.text_highlight) :
                getResources().getColor(R.color.text);
        int visibility = selectedSize == null ? View.VISIBLE : View.GONE;
        textView.setTextColor(textColor);
        ticImage.setVisibility(visibility);

        return view;
    }

    @Override
    public Loader<BaseResponseArray<Size>> onCreateLoader(int id, Bundle args) {
        // Called on initLoader and each restartLoader, so every loader takes the current query.
        return new SizeListLoader(getActivity(), _searchableId, _queryFilter);
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Size>> loader,
                               BaseResponseArray<Size> response) {
        //Check response to see if everything went fine
        if (response == null || !response.isSuccessValid() || !response.isDataValid()) {
            //Empty base values to the list
            _adapter.addNewItems(new ArrayList<>());
            getListView().onFinishLoading(Boolean.FALSE, null);
            // A failed or invalid response shows the error state and disables the search box, so
            // typing starts no further loads.
            showError();

            //Disable search edit text
            _searchEditText.setEnabled(Boolean.FALSE);
        } else {
            getListView().onFinishLoading(Boolean.FALSE, null);

            //Sort the list
            List<Size> sizes = response.getData();
            // Sorts the returned list in place with SizeComparator before it is shown.
            SizeComparator.sort(sizes);

            //Add items to the adapter
            _adapter.removeAllItems();
            // The earlier rows were removed just before, so the new results replace the list
            // instead of adding to it.
            _adapter.addNewItems(sizes);

            //Set the new state
            if (_adapter.getCount() == 0) {
                // Reached when the request succeeded but returned no sizes.
                showEmpty();
            } else if (isResumed()) {
                // Animation is used only while the fragment is resumed.
                showList();
            } else {
                showListNoAnimation();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Size>> loader) {
        //Clear the data
        _adapter.addNewItems(new ArrayList<>());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String selectedValue = null;
        // Position 0 is the header and leaves the value null. Any other row maps to adapter item
        // position minus one. For example, position 3 gives the third size, and its name is
        // stored.
        if (position != 0) {
            Size selectedSize = _adapter.getItem(position - 1);
            selectedValue = selectedSize == null ? null : selectedSize.getName();
        }

        //Set the selected size
        if (_filter != null) {
            // A null value, which the header gives, clears the size filter's selection.
            _filter.setSelectedValue(selectedValue);
        }

        //Close activity
        getActivity().finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null text becomes a null query. The restart replaces the running load with one for the
        // new text.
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
