/*
 * Lists the shops where a product can be booked, keeping only those whose stock status equals the
 * status passed in and that allow booking, and opens a booking order for the tapped shop. A loader
 * fetches the shops while, in parallel, a location request and a five-second waiting task run. The
 * list is built once, after the shops have arrived and either a location fix has come in or the
 * wait has ended, whichever happens first. The synchronized shops-loaded flag stops the remaining
 * path from rebuilding it. When a fix is known, the shops are ordered by it. Location permission
 * is asked for on resume, and the answer comes back through a handler registered with the hosting
 * activity.
 */
package es.norverex.android.modules.books.fragments;

import android.Manifest;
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

import es.norverex.android.CrashReports;
import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.adapters.ProductShopListAdapter;
import es.norverex.android.comparators.LocationComparator;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.modules.books.activities.BookingOrderActivity;
import es.norverex.android.modules.books.activities.BookingTabListActivity;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.FilterAbs;
import es.norverex.android.modules.filters.filters.OrderForProductShopFilter;
import es.norverex.android.tasks.ProductShopListLoader;
import es.norverex.android.ui.activities.ProductShopTabListActivity;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;
import java.util.List;

public class BookingShopListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<BaseResponseArray<Shop>>,
                                                                         LocationListener,
                                                                         AdapterView.OnItemClickListener {

    public static BookingShopListFragment newInstance(int searchToken, WebServiceConstants.StockStatus stockStatus, int productId){
        // Passes -1 as the alarm id, which onCreateLoader treats as "no alarm" and answers with
        // the loader constructor that takes no alarm id.
        return newInstance(searchToken, stockStatus, productId, -1);
    }

    public static BookingShopListFragment newInstance(int searchToken, WebServiceConstants.StockStatus stockStatus, int productId, int alarmId){
        BookingShopListFragment f = new BookingShopListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SEARCH_TOKEN, searchToken);
        args.putInt(ARG_PRODUCT_ID, productId);
        args.putInt(ARG_ALARM_ID, alarmId);
        // The enum is written with EnumUtilities under its own key and read back with the matching
        // deserialize call in onCreate.
        EnumUtilities.serialize(stockStatus).to(ARG_STOCK_STATUS, args);
        f.setArguments(args);
        return f;
    }

    private static final String ARG_SEARCH_TOKEN = "search-token";
    private static final String ARG_PRODUCT_ID = "product-id";
    private static final String ARG_STOCK_STATUS = "stock-status";
    private static final String ARG_ALARM_ID = "alarm-id";

    private static final int LOADER_ID = 0;
    /**
     * Request code sent with the permission request and matched again in the handler registered in
     * onActivityCreated.
     */
    private static final int MY_PERMISSION_REQUEST_READ_FINE_LOCATION = 911;

    //VIEWS
    private ProductShopListAdapter _adapter;
    private TextView _emptyTextView;
    private TextView _infoText;

    //VARIABLES
    private int _searchToken;
    private int _productId;
    private int _alarmId;
    private WebServiceConstants.StockStatus _stockStatus;
    private Location _location;
    private LocationManager _locationManager;
    private WaitingForLocation _waitingForLocationTask;
    /**
     * Shops left after filterShopsBooking; null until the loader delivers a valid response, which
     * is how the timer and location paths tell whether there is anything to show yet.
     */
    private List<Shop> _filteredShops;
    private FilterParams _filterParams;
    /**
     * Becomes true once the list has been built, so whichever of the loader, timer or location
     * path comes later does not rebuild it; read and written only through the synchronized
     * accessors.
     */
    private boolean _shopsLoaded;
    private static final OnairConstants.FilterGroup FILTER_GROUP = OnairConstants.FilterGroup.SEARCH_PRODUCTS;


    /**
     * Cleared when the user denies the permission, so later onResume calls stop asking and go
     * straight to onLocationAvaivable, where the permission check then lets only the timer run.
     */
    private boolean checkForPermission = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_list_full, null);
        _infoText = (TextView) view.findViewById(R.id.info_text);
        _emptyTextView = (TextView) view.findViewById(R.id.empty_TV);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            _searchToken = getArguments().getInt(ARG_SEARCH_TOKEN);
            _productId = getArguments().getInt(ARG_PRODUCT_ID);
            _stockStatus = EnumUtilities.deserialize(WebServiceConstants.StockStatus.class).from(ARG_STOCK_STATUS, getArguments());
            _alarmId = getArguments().getInt(ARG_ALARM_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int fewStock = new SharedPreferencesManager(getActivity()).getFewStock();

        // Location, shops and the loaded flag are reset so this activity's load decides when the
        // list is first shown.
        _location = null;
        _filteredShops = null;
        this.setShopsLoaded(false);

        // The adapter starts with no location; locationFound hands it one later through
        // setLocation.
        _adapter = new ProductShopListAdapter(getActivity(), fewStock, _location, new ArrayList<Shop>());
        setListAdapter(_adapter);

        getListView().removeLoadingView();
        getListView().setOnItemClickListener(this);
        showLoadingNoAnimation();

        _emptyTextView.setText(getString(R.string.msg_empty_list_booking_shops));

        // The info text depends on the requested stock status: W_STOCK joins three strings with
        // the middle one in the few-stock colour, while the other two statuses use a single
        // string.
        switch (_stockStatus) {
            case W_STOCK:

                SpannableString part1 = new SpannableString(getString(R.string.product_shops_with_stock_info_p1));
                SpannableString part2 = new SpannableString(getString(R.string.product_shops_with_stock_info_p2));
                SpannableString part3 = new SpannableString(getString(R.string.product_shops_with_stock_info_p3));

                int color = getResources().getColor(R.color.product_few_stock);
                part2.setSpan(new ForegroundColorSpan(color), 0, part2.length(), 0);
                CharSequence text = TextUtils.concat(part1, part2, part3);
                _infoText.setText(text);
                break;

            case NO_STOCK:
                _infoText.setText(R.string.product_shops_without_stock_info);
                break;

            case UNKNOWN:
                _infoText.setText(R.string.product_shops_call_info);
                break;

            default: break;
        }

        _locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        _filterParams = ((OnAirApplication) getActivity().getApplication()).getFilter(FILTER_GROUP);

        // If a loader with this id already exists it is reused, so a recreated fragment can get
        // its results again without starting a new request.
        getLoaderManager().initLoader(LOADER_ID, null, this);


        BookingTabListActivity parent = (BookingTabListActivity) getActivity();
        if (parent != null) {
            // Permission results are forwarded here by the activity: a grant starts the location
            // search at once, and a denial turns off further prompts.
            parent.setPermissonHandler(this, new ProductShopTabListActivity.PermissonHandler() {
                @Override
                public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    switch (requestCode) {
                        case MY_PERMISSION_REQUEST_READ_FINE_LOCATION: {
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                onLocationAvaivable();
                            } else {
                                checkForPermission = false;
                            }
                            break;
                        }
                    }
                }
            });
        }



    }

    /**
     * Starts the 5000 ms wait first, so the list is still shown after the wait even if no provider
     * answers. It then asks the enabled provider for updates with zero minimum time and distance;
     * the first fix stops them in locationFound.
     */
    private void onLocationAvaivable(){

        _waitingForLocationTask = new WaitingForLocation();
        _waitingForLocationTask.execute(5000);

        String provider = getEnabledProvider(_locationManager);
        // Without the location permission only the waiting timer runs
        if(provider != null && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            _locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any earlier wait is cancelled before a new one may be started below; if a fix is already
        // known, no new wait is started.
        if (_waitingForLocationTask != null) {
            _waitingForLocationTask.cancel(true);
        }

        if(_location == null){
            // Asks for the permission only while prompting is still allowed and it is not yet
            // granted; otherwise the search starts directly.
            if (checkForPermission && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSION_REQUEST_READ_FINE_LOCATION);
            } else {
                onLocationAvaivable();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates and the wait stop while the fragment is paused; onResume starts them again if
        // there is still no fix.
        _locationManager.removeUpdates(this);

        if (_waitingForLocationTask != null) {
            _waitingForLocationTask.cancel(true);
        }
    }

    /**
     * Waits in the background for a timeout given in milliseconds, sleeping in 100 ms steps and
     * checking for cancellation after each one; for 5000 that is 50 steps. It returns null in
     * every case. onPostExecute runs only if the task was not cancelled.
     */
    public class WaitingForLocation extends AsyncTask<Integer, Integer, Integer> {

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Integer doInBackground(Integer... params) {

            if(params != null && params.length >= 1) {

                int timeout = params[0];
                int syncTime = 100;
                int total = 0;

                while (total < timeout) {

                    try {
                        Thread.sleep(syncTime);
                    } catch (Throwable ignored) {}

                    total += syncTime;

                    if (this.isCancelled()) {
                        return null;
                    }
                }
            }
            return null;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Integer result) {

            // Reached when the wait ran out without a fix: if shops are waiting and have not been
            // shown, they are shown unordered.
            boolean reload = _filteredShops != null && !getShopsLoaded();

            if (reload) {
                setShopsLoaded(true);
                reloadShopsList(_filteredShops);
            }
        }

        /**
         * Tests if this task is finished or has been cancelled.
         *
         * @return boolean
         */
        public boolean isFinishedOrCanceled() {
            // A cancelled task counts as finished, so shops that arrive after onResume or onPause
            // cancelled the wait are shown at once instead of waiting for a timer that will not
            // fire.
            return (this.isCancelled() || this.getStatus() == Status.FINISHED);
        }

    }

    private List<Shop> filterShopsBooking(List<Shop> shops)
    {
        List<Shop> filtered = new ArrayList<>();
        for (Shop shop : shops)
        {
            // A shop is kept only if the status computed from its stock equals the requested one
            // and it can be booked; an empty input gives an empty list.
            if (_stockStatus == StockCalcs.stockStatusByStock(shop.getStock()) && shop.getCanBook())
            {
                filtered.add(shop);
            }
        }
        return filtered;
    }

    /**
     * Keeps the first fix, stops further updates and gives the fix to the adapter, then builds the
     * list if shops are waiting and not yet shown.
     */
    private void locationFound(Location location){
        _location = location;
        _locationManager.removeUpdates(this);
        _adapter.setLocation(_location);

        if (_filteredShops != null && !getShopsLoaded()) {
            setShopsLoaded(true);
            reloadShopsList(_filteredShops);
        }
    }

    /**
     * The network provider is preferred over GPS; null when neither is enabled, and then only the
     * waiting timer runs.
     */
    private String getEnabledProvider(LocationManager locationManager) {

        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (networkEnabled){
            return LocationManager.NETWORK_PROVIDER;
        } else if (gpsEnabled) {
            return LocationManager.GPS_PROVIDER;
        }

        return null;
    }

    private void reloadShopsList(List<Shop> shops) {

        _adapter.removeAllItems();

        if (_filterParams != null) {
            for (FilterAbs filterAbs : _filterParams.getFilters()) {

                if (filterAbs.getType() == Filter.Type.ORDER_FOR_PRODUCTS_SHOP) {
                    try {
                        OrderForProductShopFilter orderForProductShopFilter = (OrderForProductShopFilter) filterAbs;
                    } catch (Throwable t) {
                        t.printStackTrace();
                        CrashReports.logException(t);
                    }
                }
            }
        }

        // Orders the shops by the fix when one is known; without it they stay in loader order.
        if (_location != null){
            LocationComparator.sort(shops, _location);
        }

        // Every caller passes _filteredShops, so the list ordered above is the one added here.
        _adapter.addNewItems(_filteredShops);

        // An empty result shows the empty view with the booking message set in onActivityCreated;
        // otherwise the list appears with animation only while the fragment is resumed.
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

    private synchronized void setShopsLoaded (boolean value){
        _shopsLoaded= value;
    }

    private synchronized boolean getShopsLoaded (){
        return _shopsLoaded;
    }

    @Override
    public Loader<BaseResponseArray<Shop>> onCreateLoader(int id, Bundle args) {
        // -1 is the no-alarm value from the three-argument newInstance.
        if(_alarmId == -1)
            return new ProductShopListLoader(getActivity(), _searchToken, _productId, _filterParams);
        else
            return new ProductShopListLoader(getActivity(), _searchToken, _productId, _filterParams, _alarmId);
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Shop>> loader, BaseResponseArray<Shop> data) {

        // A valid response is filtered and shown at once if a fix is known or the wait has ended
        // or been cancelled. Otherwise the list stays pending until locationFound or the timer's
        // onPostExecute shows it.
        if(data.isSuccessValid() && data.isDataValid()){

            List<Shop> shops = data.getData();
            _filteredShops = filterShopsBooking(shops);

            boolean isWaitedTimeFinished = false;
            if (_location == null) {
                // If the wait has not been started yet, the task is null and the list stays
                // pending until onResume starts the location search.
                isWaitedTimeFinished = _waitingForLocationTask != null && _waitingForLocationTask.isFinishedOrCanceled();
            } else {
                isWaitedTimeFinished = true;
            }

            if (isWaitedTimeFinished) {
                setShopsLoaded(true);
                reloadShopsList(_filteredShops);
            }
        } else {
            showError();
        }

    }

    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Shop>> loader) {
        // On reset the adapter is given an empty list.
        _adapter.addNewItems(new ArrayList<Shop>());
    }


    @Override
    public void onLocationChanged(Location location) {
        locationFound(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Shop shop = (Shop) _adapter.getItem(position);

        // The tapped shop and the fragment's product id open the booking order screen.
        if(shop != null)
            startActivity(BookingOrderActivity.newIntentInstance(getActivity(), shop.getShopId(), _productId ));
    }
}
