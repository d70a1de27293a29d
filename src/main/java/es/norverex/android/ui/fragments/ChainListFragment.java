/*
 * Lists chains fetched by a loader, sorted by name, and opens the shop list for the chain the user
 * taps. onActivityCreated sets up an empty adapter, shows the loading state and starts the loader.
 * onLoadFinished then fills the adapter and chooses between the error, empty and list displays.
 * The adapter links loading and click handling, because a tap looks up its item there by position.
 */
package es.norverex.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.comparators.NameComparator;
import es.norverex.android.domain.Chain;
import es.norverex.android.modules.filters.adapters.ChainListAdapter;
import es.norverex.android.tasks.ChainListLoader;
import es.norverex.android.ui.activities.ShopListActivity;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;

public class ChainListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<BaseResponseArray<Chain>>,
                                                                   AdapterView.OnItemClickListener {

    /**
     * This is the only loader here. initLoader with this id reuses an existing loader across
     * configuration changes instead of starting a new one.
     */
    private static final int LOADER_ID = 0;

    private ChainListAdapter _adapter;

    public static ChainListFragment newInstance() {
        return new ChainListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chain_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _adapter = new ChainListAdapter(getActivity (), new ArrayList<Chain>(), false, null);
        getListView().setOnItemClickListener(this);
        setListAdapter(_adapter);

        showLoading();
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<BaseResponseArray<Chain>> onCreateLoader(int id, Bundle args) {
        return new ChainListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Chain>> loader, BaseResponseArray<Chain> response) {
        // A null response, a failed status or invalid data all count as an error, and an empty
        // list is added before the error is shown.
        if ((response == null) || !response.isSuccessValid() || !response.isDataValid()) {
            _adapter.addNewItems(new ArrayList<Chain>());
            getListView().onFinishLoading(false, null);
            showError();
        } else {
            getListView().onFinishLoading(false, null);
            // Existing items are cleared first, so reloaded results replace the list instead of
            // extending it.
            _adapter.removeAllItems();
            NameComparator.sort(response.getData());
            _adapter.addNewItems(response.getData());

            if (_adapter.getCount() == 0) {
                showEmpty();
            } else {
                // isResumed chooses an animated reveal when the fragment is resumed and a plain
                // one when it is not.
                if (isResumed()) {
                    showList();
                } else {
                    showListNoAnimation();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Chain>> loader) {
        _adapter.addNewItems(new ArrayList<Chain>());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the adapter index. The chain's id and name are passed
        // on to the shop list screen.
        Chain chain = _adapter.getItem(position);
        startActivity(ShopListActivity.newIntentInstance(getActivity(), chain.getId(), chain.getName()));
    }

}
