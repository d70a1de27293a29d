/*
 * Lets the user search for towns near a given location or by typed text, with paged results for
 * text searches, and reports taps and new searches to the host activity. Each text change clears
 * the list and calls restartSearch, which cancels any current WriteTimeoutTask and starts a new
 * one. The task is given a Handler bound to this fragment, and handleMessage runs startNewSearch.
 * startNewSearch returns to page 1 and restarts the single loader, and onCreateLoader picks a
 * location or text query from _queryString, _location and _page. onLoadMoreItems moves to the next
 * page and restarts the loader.
 */
package es.norverex.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.adapters.ChooseCityListAdapter;
import es.norverex.android.domain.Town;
import es.norverex.android.tasks.ChooseCityListLoader;
import es.norverex.android.tasks.ChooseCityListResult;
import es.norverex.android.tasks.WriteTimeoutTask;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.widgets.paging.Pageable;

import java.util.ArrayList;

public class CityListFragment
        extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<ChooseCityListResult>,
                   TextWatcher,
                   Pageable,
                   AdapterView.OnItemClickListener,
                   Handler.Callback {
    /**
     * newInstance writes the arguments under these keys and onCreate reads them, using an empty
     * string or false when a value is absent.
     */
    private static final String ARG_HEADER_TEXT = "header-text";
    private static final String ARG_MIDDLE_TEXT = "middle-text";
    private static final String ARG_SELECTABLE_LIST = "selectable-list";

    private static final int LOADER_ID = 0;

    /**
     * The host activity, set in onAttach and cleared in onDetach. Callers check it for null
     * because events can arrive while the fragment is detached.
     */
    private OnFragmentInteractionListener _listener;
    private String _headerText;
    private String _middleText;
    private boolean _selectableList;

    private ChooseCityListAdapter _adapter;
    /**
     * Search state read by onCreateLoader: an empty query with a location means a location search,
     * anything else a text search for _page.
     */
    private String _queryString;
    private Location _location;
    /**
     * Page number for text searches, starting at 1. startNewSearch resets it and onLoadMoreItems
     * increments it.
     */
    private int _page;

    /**
     * Only one task is kept. restartSearch and onPause cancel the previous one.
     */
    private WriteTimeoutTask _writeTimeoutTask;
    private Handler _writeTimeoutHandler;

    public static CityListFragment newInstance(String headerText, String middleText, boolean selectableList) {
        CityListFragment fragment = new CityListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HEADER_TEXT, headerText);
        args.putString(ARG_MIDDLE_TEXT, middleText);
        args.putBoolean(ARG_SELECTABLE_LIST, selectableList);
        fragment.setArguments(args);
        return fragment;
    }

    public CityListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _headerText = "";
        _middleText = "";
        _selectableList = false;

        // The Handler sends its messages to this fragment's handleMessage.
        _writeTimeoutHandler = new Handler(this);

        if (getArguments() != null) {
            _headerText = getArguments().getString(ARG_HEADER_TEXT, "");
            _middleText = getArguments().getString(ARG_MIDDLE_TEXT, "");
            _selectableList = getArguments().getBoolean(ARG_SELECTABLE_LIST, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_list, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message that names
            // the activity.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Search state resets each time the activity is created. A recreated fragment starts with
        // an empty query, page 1 and no location until setLocation is called.
        _queryString = "";
        _location = null;
        _page = 1;

        // The search field is looked up in the activity's views, not in this fragment's, so the
        // host layout must contain it.
        EditText searchTown = (EditText) getActivity().findViewById(R.id.search_town);
        searchTown.addTextChangedListener(this);
        searchTown.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search action only hides the keyboard. Searching itself is driven by text
                // changes.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        _adapter = new ChooseCityListAdapter(
                getActivity(),
                new ArrayList<Town>(),
                _selectableList,
                null);
        setListAdapter(_adapter);
        getListView().setOnItemClickListener(this);
        // Paging stays off until a text search starts.
        getListView().setHasMoreItems(false);
        getListView().setPageableListener(this);

        if (!StringUtilities.isBlank(_headerText)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.li_city_header, null);
            TextView text = (TextView) view.findViewById(R.id.info);
            text.setText(_headerText);
            // Passing false for isSelectable keeps the header from being clickable.
            getListView().addHeaderView(view, null, false);
        }

        if (!StringUtilities.isBlank(_middleText)) {
            TextView text = (TextView) getActivity().findViewById(R.id.info);
            text.setText(_middleText);
            text.setVisibility(View.VISIBLE);
        }

        // The location-loading state stays on screen until a location or a text query produces
        // results.
        showLocationListLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new search task, so the list reloads with the current query when
        // the user returns to the screen.
        restartSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_writeTimeoutTask != null) _writeTimeoutTask.cancel(true);
    }

    public Town getSelectedTown() {
        return _adapter.getSelected();
    }

    public void setLocation(Location location) {
        _location = location;
        restartSearch();
    }

    private void onTownClicked(Town town) {
        if (_listener == null) return;
        _listener.onListItemClick(town);
    }

    private void showLocationListLoading() {
        setLoadingText(R.string.msg_loading_location_user_with_dots);
        setLoadingVisibility (true, true);
        showLoading();
    }

    private void showRequestListLoading() {
        setLoadingText(R.string.msg_loading_with_dots);
        setLoadingVisibility(true, false);
        showLoading();
    }

    private void restartSearch() {
        // Cancelling before replacing means fast repeated calls, such as typing several letters,
        // cancel the earlier tasks and leave only the last one.
        if (_writeTimeoutTask != null) _writeTimeoutTask.cancel(true);
        _writeTimeoutTask = new WriteTimeoutTask(_writeTimeoutHandler);
        _writeTimeoutTask.execute();
    }

    private void startNewSearch() {
        if (_listener != null) {
            _listener.onNewSearch(_queryString);
        }

        _page = 1;
        // Page 1 starts the list again, so a repeated search does not append its towns twice.
        _adapter.removeAllItems();
        // An empty query with no location starts no loader and keeps the location-loading state.
        // With a location, it runs a nearby search without paging. A non-empty query turns paging
        // on and loads page 1.
        if (_queryString.isEmpty()) {
            showLocationListLoading();
            getListView().setHasMoreItems(false);
            if (_location != null) getLoaderManager().restartLoader(LOADER_ID, null, this);
        } else {
            showRequestListLoading();
            getListView().setHasMoreItems(true);
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        _queryString = s.toString();

        // The list and the selection are cleared and paging is turned off at once, so old results
        // disappear while the next search is pending.
        getListView().setHasMoreItems(false);
        _adapter.removeSelected();
        _adapter.removeAllItems();

        if (_queryString.isEmpty()) showLocationListLoading();
        else showRequestListLoading();

        restartSearch();
    }

    @Override
    public Loader<ChooseCityListResult> onCreateLoader(int loaderId, Bundle args) {
        // Example: an empty query with a location loads towns near it. A query of mad with _page 2
        // loads the second text page. An empty query without a location falls to the text branch.
        if (_queryString.isEmpty() && (_location != null)) {
            return new ChooseCityListLoader(getActivity(), _location);
        } else {
            return new ChooseCityListLoader(getActivity(), _queryString, _page);
        }
    }

    @Override
    public void onLoadFinished(Loader<ChooseCityListResult> loader, ChooseCityListResult result) {
        ChooseCityListResult.SEARCH search = (result != null) ? result.getSearch() : null;
        BaseResponseArray<Town> response = (result != null) ? result.getResponse() : null;

        // A null result leaves search null, so it reaches this branch.
        if ((search == null) || (result == null) || !response.isSuccessValid() || !response.isDataValid()) {
            _adapter.addNewItems(new ArrayList<Town>());
            getListView().onFinishLoading(false, null);
            showError();
        } else {
            boolean hasMoreItems = false;
            // For text searches, a non-empty page means another may follow, so paging stays on
            // until a page comes back empty. Location results never page.
            if (search == ChooseCityListResult.SEARCH.TEXT) {
                // Loading data by text. 'hasMoreItems==true' to show paging
                hasMoreItems = (!response.getData().isEmpty());
            }

            if (search == ChooseCityListResult.SEARCH.LOCATION) {
                // Loading data by current location
                _adapter.addNewItems(new ArrayList<Town>());
            }

            // The list receives the new items and the paging flag, and the empty check below reads
            // the adapter after this call.
            getListView().onFinishLoading(hasMoreItems, response.getData());

            if (_adapter.getCount() == 0) {
                showEmpty();
            } else {
                if (isResumed()) {
                    showList();
                } else {
                    showListNoAnimation();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ChooseCityListResult> loader) {
        _adapter.addNewItems(new ArrayList<Town>());
    }

    @Override
    public void onLoadMoreItems() {
        // Example: after page 1 of a text search, the paging list calls this method, _page becomes
        // 2, and the restarted loader's onCreateLoader builds a text loader for page 2.
        ++_page;
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the header view when one was added; the list maps it to the town.
        onTownClicked((Town) parent.getItemAtPosition(position));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages can arrive after the fragment is detached. Without an activity no search
        // starts, because startNewSearch uses the loader manager and the list.
        if (getActivity() != null) {
            startNewSearch();
        }
        return true;
    }

    /**
     * The host activity must implement this interface, which onAttach checks.
     */
    public interface OnFragmentInteractionListener {
        void onListItemClick(Town town);
        void onNewSearch(String queryString);
    }

}
