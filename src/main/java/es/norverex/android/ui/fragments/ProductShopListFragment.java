/*
 * Lists the shops that carry one product, keeps only those whose stock status matches this tab,
 * and orders them by price or by distance from the user. onActivityCreated sets the info text and
 * starts the shop loader, while onResume either asks for the fine location permission or starts a
 * location wait. The list is shown by whichever comes last: onLoadFinished when a location or a
 * finished wait already exists, otherwise locationFound or WaitingForLocation.onPostExecute. The
 * synchronized _shopsLoaded flag stops those last two paths from filling the list a second time.
 */
package es.norverex.android.ui.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.AnalyticReports;
import es.norverex.android.CrashReports;
import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.adapters.ProductShopListAdapter;
import es.norverex.android.comparators.LocationComparator;
import es.norverex.android.comparators.StringPriceComparator;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.FilterAbs;
import es.norverex.android.modules.filters.filters.OrderForProductShopFilter;
import es.norverex.android.tasks.ProductShopListLoader;
import es.norverex.android.ui.activities.ProductShopTabListActivity;
import es.norverex.android.ui.activities.ShopProductDetailActivity;
import es.norverex.android.ui.activities.shops.SearchableShopProductShopDetailActivity;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the loader callback for the shop request, the listener for location fixes and the click
 * handler for list rows.
 */
public class ProductShopListFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks<BaseResponseArray<Shop>>, LocationListener, AdapterView.OnItemClickListener {

	///region Statics
	private static final String ARG_SEARCH_TOKEN = "search-token";
	/**
	 * Bundle keys shared by the newInstance factories and onCreate, so both sides must use the
	 * same constants.
	 */
	private static final String ARG_PRODUCT_ID = "product-id";
	private static final String ARG_STOCK_STATUS = "stock-status";
	private static final String ARG_PRODUCT = "product";
	private static final String ARG_ALARM = "alarm";

	/**
	 * Selects which filter set is read from the application object, for both the loader request
	 * and the sort order.
	 */
	private static final OnairConstants.FilterGroup FILTER_GROUP = OnairConstants.FilterGroup.SEARCH_PRODUCTS;
	/**
	 * Only one loader is used, so a fixed id is enough for initLoader to reconnect to it after a
	 * configuration change.
	 */
	private static final int LOADER_ID = 0;
	///endregion

	private static final int MY_PERMISSION_REQUEST_READ_FINE_LOCATION = 911;

	///region Properties
	private boolean _shopsLoaded;
	/**
	 * Passed unchanged to the loader and to the shop detail screen when no alarm is set.
	 */
	private int _searchToken;
	private int _productId;
	private WaitingForLocation _waitingForLocationTask;
	/**
	 * Null until the first successful load; holds only the shops matching _stockStatus, and
	 * reloadShopsList sorts this same list in place.
	 */
	private List<Shop> _filteredShops;
	/**
	 * Null until a fix arrives or the wait task falls back to the last known position; a null
	 * value skips distance sorting.
	 */
	private Location _location;
	private LocationManager _locationManager;
	private Product _product;
	private WebServiceConstants.StockStatus _stockStatus;
	private FilterParams _filterParams;
	private ProductShopListAdapter _adapter;
	private Alarm _alarm;
	private TextView _infoText;
	/**
	 * Set to false after a denial, so later onResume calls stop asking and go straight to the
	 * location wait.
	 */
	private boolean checkForPermission = true;
	///endregion

    ///region Fragment Lifecycle
	public static ProductShopListFragment newInstance(int searchToken, WebServiceConstants.StockStatus type, int productId) {
		return newInstance(searchToken, type, productId, null);
	}

	/**
	 * The alarm may be null, as the shorter overload passes; a non-null alarm switches the loader
	 * and the click target to their alarm variants.
	 */
	public static ProductShopListFragment newInstance(int searchToken, WebServiceConstants.StockStatus type, int productId, Alarm alarm) {

		ProductShopListFragment fragment = new ProductShopListFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_SEARCH_TOKEN, searchToken);
		args.putInt(ARG_PRODUCT_ID, productId);
		args.putParcelable(ARG_ALARM, alarm);

		// The enum goes in through EnumUtilities, so onCreate must read it back with the matching
		// deserialize call.
		EnumUtilities.serialize(type).to(ARG_STOCK_STATUS, args);

		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * product must not be null, because its id is read here and stored under ARG_PRODUCT_ID next
	 * to the parcelled product.
	 */
	public static ProductShopListFragment newInstance(int searchToken, WebServiceConstants.StockStatus type, Product product) {

		ProductShopListFragment fragment = new ProductShopListFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_SEARCH_TOKEN, searchToken);
		args.putInt(ARG_PRODUCT_ID, product.getId());
		args.putParcelable(ARG_PRODUCT, product);

		EnumUtilities.serialize(type).to(ARG_STOCK_STATUS, args);

		fragment.setArguments(args);

		return fragment;
	}
    ///endregion

    ///region Fragment Override Methods
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop_list_full, null);

        _infoText = (TextView) view.findViewById(R.id.info_text);

        return view;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			_searchToken = getArguments().getInt(ARG_SEARCH_TOKEN);
			_productId = getArguments().getInt(ARG_PRODUCT_ID);

			// When a product was parcelled, its own id replaces the stored product id.
			if (getArguments().getParcelable(ARG_PRODUCT) != null) {
				_product = getArguments().getParcelable(ARG_PRODUCT);
				_productId = _product.getId();
			}

			_stockStatus = EnumUtilities.deserialize(WebServiceConstants.StockStatus.class).from(ARG_STOCK_STATUS,
					getArguments());
			_alarm = getArguments().getParcelable(ARG_ALARM);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // The few-stock threshold from preferences, which the adapter uses when showing each
        // shop's stock.
        int fewStock = new SharedPreferencesManager(getActivity()).getFewStock();

		// Reset on each activity creation so a recreated view starts with no location and no shown
		// list, waiting for both paths again.
		_location = null;
		_filteredShops = null;
		setShopsLoaded(false);

		_adapter = new ProductShopListAdapter(getActivity(), fewStock, _location, new ArrayList<Shop>());

		setListAdapter(_adapter);
		getListView().removeLoadingView();
		getListView().setOnItemClickListener(this);

		showLoadingNoAnimation();

		switch (_stockStatus) {

		case W_STOCK:
			SpannableString pre = new SpannableString(getString(R.string.product_shops_with_stock_info_p1));
			SpannableString few = new SpannableString(getString(R.string.product_shops_with_stock_info_p2));
			SpannableString post = new SpannableString(getString(R.string.product_shops_with_stock_info_p3));

			// Only the middle part of the three-part message gets the few-stock colour; the outer
			// parts keep the default text colour.
			int redColor = getResources().getColor(R.color.product_few_stock);
			few.setSpan(new ForegroundColorSpan(redColor), 0, few.length(), 0);

			_infoText.setText(TextUtils.concat(pre, few, post));
			break;
		case NO_STOCK:
			_infoText.setText(R.string.product_shops_without_stock_info);
			break;
		case UNKNOWN:
			_infoText.setText(R.string.product_shops_call_info);
			break;
		}

		_locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		_filterParams = ((OnAirApplication) getActivity().getApplication()).getFilter(FILTER_GROUP);

		// onCreateLoader reads _filterParams, so this must run after the assignment above.
		getLoaderManager().initLoader(LOADER_ID, null, this);

		ProductShopTabListActivity activity = (ProductShopTabListActivity) getActivity();
		if (activity != null) {
			// Receives the result of the requestPermissions call made in onResume; a grant starts
			// the location wait, anything else (including an empty result) disables further
			// requests.
			activity.setPermissonHandler(this, new ProductShopTabListActivity.PermissonHandler() {
				@Override
				public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
					switch (requestCode) {
						case MY_PERMISSION_REQUEST_READ_FINE_LOCATION:
							if (grantResults.length > 0
									&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
								onLocationAvaivable();
							} else {
								checkForPermission = false;
							}
					}
				}
			});
		}
	}

    /**
     * Starts the 5000 ms wait before asking for updates, so the list is still shown after the
     * timeout even when no provider is enabled. Updates use zero time and distance, and
     * locationFound removes them after the first fix.
     */
    private void onLocationAvaivable(){
		_waitingForLocationTask = new WaitingForLocation();
		_waitingForLocationTask.execute(5000);
		String provider = getEnabledProvider(_locationManager);
		if (provider != null && hasLocationPermission()) {
			_locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any earlier wait is cancelled before a new one may be started below.
		if (_waitingForLocationTask != null) {
            _waitingForLocationTask.cancel(true);
        }

		// Once a location is known, returning to the screen starts neither a permission request
		// nor a new wait.
		if (_location == null) {
			if (checkForPermission
					&& ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(),
						new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
						MY_PERMISSION_REQUEST_READ_FINE_LOCATION);
			} else {
				onLocationAvaivable();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops updates even when none were requested; onResume starts a fresh wait if still
		// without a location.
		_locationManager.removeUpdates(this);

		if (_waitingForLocationTask != null) {
            _waitingForLocationTask.cancel(true);
        }
	}
	///endregion

    ///region Other Methods

	private List<Shop> filterShops(List<Shop> list) {

		Shop shop;
		// Keeps a shop only when StockCalcs maps its stock to this tab's status, so each tab shows
		// a separate subset of the same response.
		List<Shop> filteredShops = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {

			shop = list.get(i);

			if (_stockStatus == StockCalcs.stockStatusByStock(shop.getStock())) {
				filteredShops.add(shop);
			}
		}

		return filteredShops;
	}

	/**
	 * Stores the first fix, stops further updates and updates the adapter's distances.
	 */
	private void locationFound(Location location) {

		_location = location;
		_locationManager.removeUpdates(this);

		_adapter.setLocation(_location);

		// Covers the case where the load finished before the fix: the list was held back and is
		// shown now, sorted by distance.
		if (_filteredShops != null && !getShopsLoaded()) {
			setShopsLoaded(true);
			reloadShopsList(_filteredShops);
		}
	}

	// El LocationManager lanza SecurityException si no se ha concedido el permiso de localización
	private boolean hasLocationPermission() {
		// getActivity returns null once the fragment is detached, which counts as no permission
		// here.
		Context context = getActivity();
		return context != null
				&& ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The network provider is preferred over GPS when both are enabled; null means neither is
	 * enabled.
	 */
	private String getEnabledProvider(LocationManager manager) {
		boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (networkEnabled) {
			return LocationManager.NETWORK_PROVIDER;
		} else if (gpsEnabled) {
			return LocationManager.GPS_PROVIDER;
		}

		return null;
	}

	/**
	 * Clears the adapter, sorts the given list by the stored order choice, refills it and picks
	 * the empty, animated or non-animated state.
	 */
	private void reloadShopsList(List<Shop> shops) {

		_adapter.removeAllItems();

		FilterAbs filter;
		OrderForProductShopFilter myFilter = null;

		// If several filters have the ORDER_FOR_PRODUCTS_SHOP type, the last one in the list
		// decides the order.
		for (int i = 0; i < _filterParams.getFilters().size(); i++) {
			filter = _filterParams.getFilters().get(i);

			if (filter.getType() == Filter.Type.ORDER_FOR_PRODUCTS_SHOP) {
				try {
					myFilter = (OrderForProductShopFilter) filter;
				} catch (Throwable t) {
					t.printStackTrace();
					CrashReports.logException(t);
				}
			}
		}

		if (myFilter != null && myFilter.getStoredValue() != null) {

			// PRICE_ASC and PRICE_DESC sort by price; every other stored value falls back to
			// distance, like the case with no order filter.
			switch (myFilter.getStoredValue()) {

			case PRICE_ASC:
				StringPriceComparator.sort(shops);
				break;

			case PRICE_DESC:
				StringPriceComparator.sort(shops, true);
				break;

			default:
				
				// Sólo se ordena por cercanía si se han obtenido los datos de localización
				if (_location != null) {
					LocationComparator.sort(shops, _location);
				}
				
				break;
			}
		} else {
			
			// Sólo se ordena por cercanía si se han obtenido los datos de localización
			if (_location != null) {
				LocationComparator.sort(shops, _location);
			}
		}

		// Each caller passes _filteredShops as shops, so the list added here is the one just
		// sorted.
		_adapter.addNewItems(_filteredShops);

		if (_adapter.getCount() == 0) {
			showEmpty();
		} else {
			// Animates the switch only while the fragment is resumed; otherwise the list appears
			// directly.
			if (isResumed()) {
				showList();
			} else {
				showListNoAnimation();
			}
		}
	}

	/**
	 * Synchronized so the flag is read and written under the fragment's lock from every path that
	 * shows the list.
	 */
	private synchronized void setShopsLoaded(boolean shopsLoaded) {
		this._shopsLoaded = shopsLoaded;
	}

	private synchronized boolean getShopsLoaded() {
		return _shopsLoaded;
	}
	///endregion

    ///region Loaders
	@Override
	public Loader<BaseResponseArray<Shop>> onCreateLoader(int id, Bundle args) {

		// Without an alarm the loader asks for the product's shops; with one it also passes the
		// alarm id.
		if (_alarm == null) {

			return new ProductShopListLoader(getActivity(), _searchToken, _productId, _filterParams);
		} else {

			// Cargar la lista de tiendas asociada a la alarma
			return new ProductShopListLoader(getActivity(), _searchToken, _productId, _filterParams,
					_alarm.getAlarmId());
		}
	}

	@Override
	public void onLoadFinished(Loader<BaseResponseArray<Shop>> loader, BaseResponseArray<Shop> data) {

		// Both the request status and the data must be valid; otherwise the error view replaces
		// the loading view.
		if (data.isSuccessValid() && data.isDataValid()) {
			_filteredShops = filterShops(data.getData());

			// Analytics receive only the shops kept for this stock status.
			AnalyticReports.logEventWithShops(_filteredShops, "Shops List of product");

			// && binds tighter than ||, so this is true when a location is already known, or when
			// the wait task exists and has finished or been cancelled. Otherwise the list is left
			// unshown and locationFound or WaitingForLocation.onPostExecute shows it.
			boolean hasLocationData = _location != null || _waitingForLocationTask != null
					&& _waitingForLocationTask.isFinishedOrCanceled();

			// When this is false the flag stays unset so locationFound or the wait task can show
			// the list later.
			if (hasLocationData) {
				setShopsLoaded(true);
				reloadShopsList(_filteredShops);
			}
		} else {
			showError();
		}
	}

	@Override
	public void onLoaderReset(Loader<BaseResponseArray<Shop>> loader) {
		_adapter.addNewItems(new ArrayList<Shop>());
	}
	///endregion

	///region Implemented Methods
	@Override
	public void onLocationChanged(Location location) {
		locationFound(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	///endregion

	///region OnclickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// getItem may return null, so a click only opens a screen when a shop exists at that
		// position.
		Shop shop = _adapter.getItem(position);

		if (shop != null) {

			if (_alarm == null) {

                startActivity(ShopProductDetailActivity.newIntentInstance(ProductShopListFragment.this.getActivity(),
						_searchToken, _productId, shop.getShopId(), shop.getName()));
			} else {
				// Alarm clicks open the searchable detail screen with -1 in the search token
				// position and the whole shop object.
				startActivity(SearchableShopProductShopDetailActivity.newIntentInstance(ProductShopListFragment.this
						.getActivity(), -1, _productId, shop.getShopId(), shop, shop.getName(), _alarm));
			}
		}
	}
	///endregion

	///region Internal Classes
	public class WaitingForLocation extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Waits up to the given milliseconds in 100 ms steps, for example 5000 ms gives 50 sleeps,
		 * and checks for cancellation after each one, so cancel(true) ends it within about one
		 * step; missing arguments end it at once.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {

			if (params == null || params.length < 1) {
				return null;
			}

			int millis = params[0], timeAccum = 0, sleepMillis = 100;

			while (timeAccum < millis) {

				try {
					Thread.sleep(sleepMillis);
				} catch (Throwable t) {}

				if (isCancelled()) {
					return null;
				}

				timeAccum += sleepMillis;
			}

			return null;
		}

		/**
		 * Runs on the main thread once the wait ends without cancellation, so it can touch the
		 * adapter and list views.
		 */
		@Override
		protected void onPostExecute(Integer result) {

			// Si no se ha recibido la localización por el LocationManager,
			// tomar la última posición conocida
			if (_location == null && _locationManager != null && hasLocationPermission()) {

				// Falls back to the last known position of the preferred provider; this can still
				// be null, which only skips distance sorting.
				String enabledProvider = getEnabledProvider(_locationManager);

				if (enabledProvider != null) {
					_location = _locationManager.getLastKnownLocation(enabledProvider);
					_adapter.setLocation(_location);
				}
			}

			// Cuando pase el tiempo y ya se hubiera recibido la localización, habrá que ordenar
			// aquí la lista de tiendas
			boolean hasLocationData = _filteredShops != null && !getShopsLoaded();

			if (hasLocationData) {
				setShopsLoaded(true);
				reloadShopsList(_filteredShops);
			}
		}

		/**
		 * Used by onLoadFinished to tell whether the wait is over, whether by timeout or by being
		 * cancelled in onPause or onResume.
		 */
		public boolean isFinishedOrCanceled() {
			return isCancelled() || getStatus() == Status.FINISHED;
		}
	}
     ///endregion

}
