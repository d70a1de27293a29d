/*
 * Lists the shops of one chain sorted by name, and opens a shop's detail screen when one is
 * tapped. The chain id and name come from newInstance's arguments. The id feeds a single
 * ShopListLoader, and onLoadFinished replaces the adapter contents and switches between the list,
 * empty and error states.
 */
package es.norverex.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.adapters.ShopListAdapter;
import es.norverex.android.comparators.NameComparator;
import es.norverex.android.domain.Shop;
import es.norverex.android.tasks.ShopListLoader;
import es.norverex.android.ui.activities.ShopDetailActivity;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;

public class ShopListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<BaseResponseArray<Shop>>, AdapterView.OnItemClickListener {

    private static final int LOADER_ID = 0;

    private static final String ARG_CHAIN_ID = "chain-id";
    private static final String ARG_CHAIN_NAME = "chain-name";

    public static ShopListFragment newInstance(int chainId, String chainName) {
        ShopListFragment fragment = new ShopListFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_CHAIN_ID, chainId);
        args.putString(ARG_CHAIN_NAME, chainName);

        fragment.setArguments(args);
        return fragment;
    }

    private int _chainId;
    private String _chainName;

    private ShopListAdapter _adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _adapter = new ShopListAdapter(getActivity(), new ArrayList<Shop>());

        getListView().setOnItemClickListener(this);
        setListAdapter(_adapter);

        showLoading();


        // -1 is the default when arguments or the key are missing; the loader still receives it.
        _chainId = -1;
        _chainName = null;

        if (getArguments() != null) {

            _chainId = getArguments().getInt(ARG_CHAIN_ID, -1);
            _chainName = getArguments().getString(ARG_CHAIN_NAME);
        }

        ((TextView) getView().findViewById(R.id.chain_name)).setText(StringUtilities.getString(_chainName));

        // initLoader reuses an existing loader with this id, so a recreated fragment gets the
        // cached result instead of sending a new request.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }


    @Override
    public Loader<BaseResponseArray<Shop>> onCreateLoader(int id, Bundle args) {
        return new ShopListLoader(getActivity(), _chainId);
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Shop>> loader, BaseResponseArray<Shop> response) {
        // A null response is handled like a failed one.
        if(response != null && response.isSuccessValid() &&  response.isDataValid()){
            // One request with no paging, so loading ends with no more items.
            getListView().onFinishLoading(false, null);
            // Old rows are removed before the sorted list is added, so a repeated result does not
            // duplicate them.
            _adapter.removeAllItems();
            NameComparator.sort(response.getData());
            _adapter.addNewItems(response.getData());

            if (_adapter.getCount() == 0) {
                showEmpty();
            } else {
                if (isResumed())
                    showList();
                else
                    showListNoAnimation();
            }
        } else {
            // On failure nothing is added, any existing rows stay, and the error state is shown.
            _adapter.addNewItems(new ArrayList<Shop>());
            getListView().onFinishLoading(false, null);
            showError();
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Shop>> loader) {
        _adapter.addNewItems(new ArrayList<Shop>());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There are no header views, so the position maps directly to the adapter index.
        Shop shop = _adapter.getItem(position);
        startActivity(ShopDetailActivity
                .newIntentInstance(getActivity(), shop.getShopId(), shop.getName()));
    }
}
