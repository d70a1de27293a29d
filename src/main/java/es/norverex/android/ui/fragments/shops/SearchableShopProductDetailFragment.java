/*
 * Shows one product from a shop search result and lets the user pick a size or colour variant,
 * share it, set an alarm, save it, book it or open its text details. Arguments packed by
 * newInstance are read in onActivityCreated, which starts a loader. The loader's product detail is
 * merged into the passed-in product, and the whole view is then rebuilt by
 * ProductDetailViewSearchableShopProduct. _product keeps the merged base product with its
 * variants, while _selectedProduct is the variant chosen in the grids and drives every action.
 * Saving runs SaveProductTask with a Handler whose callback is handleMessage, where what 0 means
 * saved and -1 a service error.
 */
package es.norverex.android.ui.fragments.shops;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.AnalyticReports;
import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapterColors;
import es.norverex.android.adapters.ProductListAdapterSize;
import es.norverex.android.builders.ProductDetailViewSearchableShopProduct;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Account;
import es.norverex.android.domain.AlarmForWs;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.Town;
import es.norverex.android.modules.alarms.activities.SetAlarmActivity;
import es.norverex.android.modules.alarms.activities.SetAlarmProductSavedActivity;
import es.norverex.android.modules.books.activities.BookingOrderActivity;
import es.norverex.android.modules.in_shop.fragments.ScrollRunnable;
import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.services.SyncManager;
import es.norverex.android.tasks.ProductDetailLoader;
import es.norverex.android.tasks.SaveProductTask;
import es.norverex.android.ui.activities.PlainTextActivity;
import es.norverex.android.ui.activities.shops.SearchableShopProductShopDetailActivity;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.DialogUtilities;
import es.norverex.android.utilities.ErrorUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;

public class SearchableShopProductDetailFragment extends
		BaseLoadingFragment implements
		LoaderManager.LoaderCallbacks<BaseResponseObject<Product>>, View.OnClickListener,
		Handler.Callback, AdapterView.OnItemClickListener, View.OnTouchListener {

	private static final String PARAM_SEARCH_TOKEN = "search-token";
	private static final String PARAM_PRODUCT = "product";
	private static final String PARAM_CHAIN_NAME = "chain-name";
	private static final String PARAM_SHOP_ID = "shop-id";
	private static final String PARAM_SHOP_NAME = "shop-name";
	private static final String PARAM_COLOR = "color";

	private static final int LOADER_ID = 0;

	/**
	 * Created with this fragment as its callback, so every message posted to it is delivered to
	 * handleMessage.
	 */
	private final Handler _handler = new Handler(this);

	/**
	 * Base product: starts from the argument and receives the loaded detail through merge. Variant
	 * lookups in onItemClick always search this object.
	 */
	private Product _product;
	/**
	 * Variant currently shown and acted upon. It falls back to _product when no matching variant
	 * exists.
	 */
	private Product _selectedProduct;

	/**
	 * Kept from obtainContentView because the real layout can only be inflated once the product
	 * detail has loaded.
	 */
	private LayoutInflater _inflater;

	private ViewGroup _container;

	private int _searchToken;
	private int _shopId;

	private String _chainName;
	private String _shopName;

	/**
	 * Colour chosen by the list screen, passed unchanged to the view builder on every rebuild.
	 */
	private int _color;

	private ProgressDialog _progressDialog;
	
	private int _fewStock;

	/**
	 * Values go into the arguments Bundle rather than fields, so the framework can restore them
	 * when it recreates the fragment; onActivityCreated reads them back.
	 */
	public static SearchableShopProductDetailFragment newInstance(
			int searchToken, int shopId, String chainName, String shopName,
			Product product, int color) {
		SearchableShopProductDetailFragment fragment = new SearchableShopProductDetailFragment();

		Bundle args = new Bundle();
		args.putInt(PARAM_SEARCH_TOKEN, searchToken);
		args.putInt(PARAM_SHOP_ID, shopId);
		args.putParcelable(PARAM_PRODUCT, product);
		args.putString(PARAM_CHAIN_NAME, chainName);
		args.putString(PARAM_SHOP_NAME, shopName);
		args.putInt(PARAM_COLOR, color);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View obtainContentView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		_inflater = inflater;
		_container = parent;

		// Blank placeholder shown until setProductView swaps in the built layout through
		// updateContentView.
		return new View(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_searchToken = getArguments().getInt(PARAM_SEARCH_TOKEN);
		_shopId = getArguments().getInt(PARAM_SHOP_ID);
		_chainName = getArguments().getString(PARAM_CHAIN_NAME);
		_shopName = getArguments().getString(PARAM_SHOP_NAME);
		_product = getArguments().getParcelable(PARAM_PRODUCT);
		// Both references start from the same argument product until the load finishes or the user
		// picks a variant.
		_selectedProduct = getArguments().getParcelable(PARAM_PRODUCT);
		_color = getArguments().getInt(PARAM_COLOR);

		_progressDialog = new ProgressDialog(getActivity());
		_progressDialog.setTitle("");
		_progressDialog.setMessage(getString(R.string.msg_saving_with_dots));
		_progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it while the save task runs; handleMessage
		// hides it when the result arrives.
		_progressDialog.setCancelable(false);
		_fewStock = new SharedPreferencesManager(getActivity())
				.getFewStock();

		setHasOptionsMenu(true);
		// If a loader with this id survives a configuration change, initLoader reuses it and its
		// last result; otherwise it calls onCreateLoader.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onDestroy() {
		if (_progressDialog != null) {
			// Dismissing here keeps the dialog's window from outliving the activity.
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_searchable_shop_product_detail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_share:
			// Shares the selected variant, not the base product.
			String shareText = _selectedProduct.getShareText(getActivity(),
					_chainName, _shopName);
			try {
				((BaseActivity) getActivity()).shareText(shareText);
			} catch (Throwable t) {
				// A failed cast or sharing error is logged instead of crashing the screen.
				CrashReports.logException(t);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Rebuilds the whole detail view from scratch; it runs after the load and after each size or
	 * colour tap. Listeners are attached again every time because the old views are discarded. The
	 * few-stock value is read fresh from preferences on each call.
	 */
	private void setProductView() {
		SharedPreferencesManager sp = new SharedPreferencesManager(getActivity());
		Shop shop = new Shop();
		shop.setShopId(_shopId);
		shop.setChainName(_chainName);
		shop.setName(_shopName);
		
		View v = new ProductDetailViewSearchableShopProduct(getActivity(),
				_inflater, getChildFragmentManager(), sp.getFewStock(), shop, _product,
				_selectedProduct, _color).build();

		updateContentView(v);
		setContentShown(true);

		// The action bar title follows the selected variant.
		getActivity().getActionBar().setTitle(_selectedProduct.getTitle());

		((Button) v.findViewById(R.id.alarm)).setOnClickListener(this);
		((Button) v.findViewById(R.id.save)).setOnClickListener(this);
		((Button) v.findViewById(R.id.book)).setOnClickListener(this);
		// Header, highlights and characteristics containers may be absent from the built layout,
		// hence the null checks.
		ViewGroup header = (ViewGroup) v.findViewById(R.id.header_container);
		if (header != null) {
			header.setOnClickListener(this);
		}

		ViewGroup highlights = (ViewGroup) v
				.findViewById(R.id.highlighted_container);
		if (highlights != null) {
			highlights.setOnClickListener(this);
		}

		ViewGroup characteristics = (ViewGroup) v
				.findViewById(R.id.characteristics_container);
		if (characteristics != null) {
			characteristics.setOnClickListener(this);
		}

		GridView horizontalGridView = (GridView) v
				.findViewById(R.id.horizontal_gridView);
		if (horizontalGridView != null) {
			horizontalGridView.setOnItemClickListener(this);
			// Restores the adapter's remembered selection so the rebuilt grid shows the current
			// size.
			int positionSize = ((ProductListAdapterSize) horizontalGridView
					.getAdapter()).getItemSelected();
			horizontalGridView.setSelection(positionSize);
		}

		GridView verticalGridView = (GridView) v
				.findViewById(R.id.grid_vertical);
		if (verticalGridView != null) {
			verticalGridView.setOnItemClickListener(this);
			int positionColor = ((ProductListAdapterColors) verticalGridView
					.getAdapter()).getItemSelected();
			verticalGridView.setSelection(positionColor);
			// Both the root and the colour grid report touches to onTouch, which switches parent
			// scroll interception on or off.
			v.setOnTouchListener(this);
			verticalGridView.setOnTouchListener(this);
		}

		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) getView()
				.findViewById(R.id.horizontalScrollView);
		if (horizontalScrollView != null) {
			horizontalScrollView.setVisibility(View.INVISIBLE);
			// Hidden first, then the ScrollRunnable is posted so it runs after layout, when the
			// grid and scroll view have been measured.
			horizontalScrollView.post(new ScrollRunnable(
					(GridView) getView().findViewById(R.id.horizontal_gridView),
					(HorizontalScrollView) getView().findViewById(
							R.id.horizontalScrollView)));
		}
	}

	private void logAnalytics() {
		SharedPreferencesManager sp = new SharedPreferencesManager(getActivity());
		Account user = null;
		// The account is attached only for a logged-in user; otherwise the event is logged with a
		// null user.
		if (sp.isUserLoggedIn()) {
			user = sp.getAccount();
		}

		AnalyticReports.logEventWithProduct(_selectedProduct,
				sp.getTown().getName(), _shopName, _chainName, user);
	}

	// Callback products_detail size and color
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Start from the current variant's colour and size, then replace only the one the tapped
		// grid changed.
		String color = _selectedProduct == null ? _product.getColor()
				: _selectedProduct.getColor();
		String size = _selectedProduct == null ? _product.getSize()
				: _selectedProduct.getSize();
		if (parent.getId() == R.id.horizontal_gridView) {
			ProductListAdapterSize adapter = (ProductListAdapterSize) parent
					.getAdapter();
			adapter.setItemSelected(position);
			size = adapter.getItem(position);

		} else if (parent.getId() == R.id.grid_vertical) {
			ProductListAdapterColors adapter = (ProductListAdapterColors) parent
					.getAdapter();
			adapter.setItemSelected(position);
			// The colour adapter is read by key rather than by item.
			color = adapter.getKey(position);
		}

		// Fallback chain: exact colour and size, then the first variant in that colour, then the
		// base product. For example, tapping a colour that has no variant in the current size
		// selects the first variant of that colour.
		_selectedProduct = _product.findMpnProductBySizeAndColor(color, size);
		if (_selectedProduct == null) {
			_selectedProduct = _product.findMpnFirstProductByColor(color);
		}
		if (_selectedProduct == null) {
			_selectedProduct = _product;
		}

		setProductView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a finger is on the colour grid, the parent must not steal the gesture, so the grid
		// can scroll itself. A touch anywhere else on the root allows interception again.
		// Returning false lets normal touch handling continue.
		if (v.getId() == R.id.grid_vertical) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		} else {
			v.findViewById(R.id.grid_vertical).getParent()
					.requestDisallowInterceptTouchEvent(false);
		}
		return false;
	}

	/** Loader **/

	@Override
	public Loader<BaseResponseObject<Product>> onCreateLoader(int id,
			Bundle args) {
		// Detail is requested by product id within the same search token the list used.
		return new ProductDetailLoader(getActivity(), _product.getId(),
				_searchToken);
	}

	@Override
	public void onLoadFinished(Loader<BaseResponseObject<Product>> loader,
			BaseResponseObject<Product> response) {
		// getSuccess can be null, which counts as failure. On success the loaded data is merged
		// into the base product and the selection resets to it.
		if (response != null && response.getSuccess() != null
				&& response.getSuccess()) {
			_product.merge(response.getData());
			_selectedProduct = _product;
			logAnalytics();
			setProductView();
			setContentShown(true);
		} else {
			// Any failed or missing response shows the error state instead of the product.
			setErrorVisible();
		}
	}

	@Override
	public void onLoaderReset(Loader<BaseResponseObject<Product>> loader) {
		// Do nothing
	}

	/** Click **/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm:
			if (_selectedProduct != null) {
				String price = null;
				if (_selectedProduct.getPrice() != null) {
					// The price is passed as text, or null when the product has none.
					price = String.valueOf(_selectedProduct.getPrice());
				}
				Intent i = SetAlarmActivity.newUniShopIntentInstance(
						getActivity(), _selectedProduct.getId(), _shopId,
						price, _chainName, _shopName, _selectedProduct.getStock());
				startActivity(i);
			}

			break;

		case R.id.save:
			SharedPreferencesManager sp = new SharedPreferencesManager(
					getActivity());
			String sessionToken = sp.getUserSessionId();
			String pushToken = sp.getPushId();
			Town town = sp.getTown();
			int range = sp.getRange();

			// Login is checked first; only a logged-in user reaches the checks on session, push
			// id, town and product.
			if (!sp.isUserLoggedIn()) {
				Intent intentLoginPop = new Intent(getActivity(),
						LoginPopupActivity.class);
				startActivity(intentLoginPop);
			} else if (sessionToken == null || pushToken == null
					|| town == null || _selectedProduct == null) {
				Toast.makeText(getActivity(), R.string.msg_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog stays up until handleMessage receives the task's result.
				_progressDialog.show();
				AlarmForWs data = new AlarmForWs(OnairConstants.AlarmType.UNI_SHOP,
						_selectedProduct.getId(), null, null, _shopId, town
								.getLatitude().floatValue(), town.getLongitude()
								.floatValue(), range, town.getName());
				SaveProductTask saveProductTask = new SaveProductTask(_handler);
				saveProductTask.execute(data);
			}
			break;
		case R.id.book:
			// Only the three listed booking states react; any other state does nothing.
			switch (Product.getBookingState(_selectedProduct, null)) {
			case CAN:
				startActivity(BookingOrderActivity.newIntentInstance(getActivity(), _shopId, _selectedProduct.getId()));
				break;

			case NOT_BY_PRODUCT:
				DialogUtilities.showProductCanNotBook(getActivity(), getFragmentManager());
				break;

			case NOT_BY_SHOP:
				DialogUtilities.showProductCanNotBookByShop(getActivity(), getFragmentManager());
				break;

			default:
				break;
			}
			break;
		case R.id.header_container:
		    startActivity(SearchableShopProductShopDetailActivity.newIntentInstance(getActivity(),
		            _searchToken, _selectedProduct.getId(), _shopId, _shopName));
		    break;

		case R.id.highlighted_container:
			Intent intentHighlight = new Intent(getActivity()
					.getApplicationContext(), PlainTextActivity.class);
			// Both extra keys are what PlainTextActivity receives for its title and body.
			intentHighlight.putExtra("title",
					getString(R.string.product_detail_highlighted));
			intentHighlight.putExtra("text-string",
					_selectedProduct.getHighlights());
			startActivity(intentHighlight);
			break;

		case R.id.characteristics_container:
			Intent intenCharacteristic = new Intent(getActivity()
					.getApplicationContext(), PlainTextActivity.class);
			intenCharacteristic.putExtra("title",
					getString(R.string.product_detail_characteristics));
			intenCharacteristic.putExtra("text-string",
					_selectedProduct.getCharacteristics());
			startActivity(intenCharacteristic);
			break;
		}
	}

	/** Handler **/

	@Override
	public boolean handleMessage(Message msg) {
		if (_progressDialog.isShowing()) {
			// hide rather than dismiss, so the same dialog can be shown again on the next save;
			// onDestroy dismisses it.
			_progressDialog.hide();
		}

		// 0: product saved
		if (msg.what == 0) {
			// The save may finish after the fragment has left its activity; in that case the
			// result is swallowed.
			if (getActivity() == null) {
				return true;
			}
			// Syncs before opening the confirmation screen.
			SyncManager.forceSync(getActivity());
			Intent intent = new Intent(getActivity(),
					SetAlarmProductSavedActivity.class);
			getActivity().startActivity(intent);
			return true;
		}

		// -1: service error
		if (msg.what == -1) {
			BaseResponse.WsError error = null;
			try {
				// A wrong object type is logged and treated like a missing error, so the default
				// message is shown.
				error = (BaseResponse.WsError) msg.obj;
			} catch (Throwable t) {
				CrashReports.logException(t);
			}

			if (error == null) {
				Toast.makeText(getActivity(),
						BaseResponse.WsError.getDefaultErrorMessage(getActivity()),
						Toast.LENGTH_SHORT).show();
			} else {
				// Session errors invalidate the user session instead of showing a toast.
				if (BaseResponse.isErrorFromSession(error)) {

					ErrorUtilities.invalidUserSession(getActivity(), true);
				} else {
					String errorMessage = error.getMessage(getActivity(), null);
					Toast.makeText(getActivity(), errorMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}

		// Any other message code is left unhandled.
		return false;
	}

}
