/*
 * Lists the products one shop has for a given search and opens the detail screen for a tapped
 * product. Arguments from newInstance are read in onCreate. onActivityCreated sets up a one-column
 * staggered grid with a shop-name header and starts a loader for the search token and shop id. The
 * loaded products are handed to the list, which then shows an empty, animated or non-animated
 * state. Because the header takes position 0, click positions are shifted down by one before the
 * adapter is read.
 */
package es.norverex.android.ui.fragments.shops;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapterStringPrice;
import es.norverex.android.domain.Product;
import es.norverex.android.tasks.shops.SearchableShopProductListLoader;
import es.norverex.android.ui.activities.shops.SearchableShopProductDetailActivity;
import es.norverex.android.ui.bases.BaseStaggeredGridFragment;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;

public class SearchableShopProductListFragment extends
		BaseStaggeredGridFragment implements
		LoaderManager.LoaderCallbacks<BaseResponseArray<Product>>, AdapterView.OnItemClickListener {

	/**
	 * Public keys for the arguments Bundle.
	 */
	public static final String ARG_SEARCH_TOKEN = "search-token";
	public static final String ARG_SHOP_ID = "shop-id";
	public static final String ARG_SHOP_NAME = "shop-name";
	public static final String ARG_CHAIN_NAME = "chain-name";

	private static final int LOADER_ID = 0;

	private ProductListAdapterStringPrice _adapter;

	private int _searchToken;
	private int _shopId;
	private String _shopName;
	private String _chainName;

	public static SearchableShopProductListFragment newInstance(
			int searchToken, int shopId, String chainName, String shopName) {
		SearchableShopProductListFragment fragment = new SearchableShopProductListFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_SEARCH_TOKEN, searchToken);
		args.putInt(ARG_SHOP_ID, shopId);
		args.putString(ARG_SHOP_NAME, shopName);
		args.putString(ARG_CHAIN_NAME, chainName);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults of -1 apply when the fragment has no arguments; _chainName then stays null.
		_searchToken = -1;
		_shopId = -1;
		_shopName = null;

		if (getArguments() != null) {
			_searchToken = getArguments().getInt(ARG_SEARCH_TOKEN);
			_shopId = getArguments().getInt(ARG_SHOP_ID);
			_shopName = getArguments().getString(ARG_SHOP_NAME);
			_chainName = getArguments().getString(ARG_CHAIN_NAME);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_adapter = new ProductListAdapterStringPrice(getActivity(),
				new ArrayList<Product>());
		setListAdapter(_adapter);
		setLoadingText(R.string.msg_loading_with_dots);
		setEmptyText(R.string.msg_empty_list);
		setLoadingVisibility(true, false);
		showLoading();

		// All results arrive in one load, so the list never asks for more pages.
		getListView().setHasMoreItems(false);
		getListView().setOnItemClickListener(this);
		getListView().setColumnCount(1);

		View header = getActivity().getLayoutInflater().inflate(
				R.layout.li_searchable_shop_products_list_header, null);

		TextView nameShop = (TextView) header.findViewById(R.id.shop_name);
		nameShop.setText(StringUtilities.getString(_shopName));
		getListView().addHeaderView(header);

		getListView().scrollTo(0, 0);

		// Destroying first discards any earlier loader and its cached result, so each activity
		// creation triggers a fresh load.
		getLoaderManager().destroyLoader(LOADER_ID);
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<BaseResponseArray<Product>> onCreateLoader(int id, Bundle args) {
		return new SearchableShopProductListLoader(getActivity(),
				_searchToken, _shopId);
	}

	@Override
	public void onLoadFinished(
			Loader<BaseResponseArray<Product>> loader,
			BaseResponseArray<Product> response) {

		// A null response, an unsuccessful one or invalid data all lead to the error state.
		if (response == null || !response.isSuccessValid()
				|| !response.isDataValid()) {
			showError();
			return;
		}

		// Hand the loaded data to the list
		getListView().onFinishLoading(false, response.getData());

		// Update the view
		if (_adapter.getCount() == 0) {
			// The empty check runs after the data has been handed to the list. A resumed fragment
			// animates the list in; otherwise it appears without animation.
			showEmpty();
		} else if (isResumed()) {
			showList();
		} else {
			showListNoAnimation();
		}
	}

	@Override
	public void onLoaderReset(Loader<BaseResponseArray<Product>> loader) {
		// Clears the list by giving the adapter an empty set.
		_adapter.addNewItems(new ArrayList<Product>());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Skip the header view
		position = position - 1;
		// A tap on the header yields -1 and is ignored. For example, list position 3 maps to
		// adapter item 2.
		if (position < 0) {
			return;
		}
		Product product = _adapter.getItem(position);

		// Set the color
		int colorToUse = 0;

		// A product with a low-resolution image URL gets colour 0; otherwise the adapter's colour
		// for that row is passed on.
		if (!StringUtilities.isBlank(product.getLowImgUrl())) {
			colorToUse = 0;
		} else {
			colorToUse = _adapter.getColor(position);
		}

		Intent i = SearchableShopProductDetailActivity.newIntentInstance(
				getActivity(), _searchToken, _shopId, _chainName, _shopName,
				product, colorToUse);
		startActivity(i);
	}
}
