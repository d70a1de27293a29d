/*
 * Shows on a map the shops that stock one product for a search, with a detail panel for the shop
 * whose marker is tapped. A loader fetches the shop list using the filter parameters.
 * ReloadMapTask turns that list into two markers per shop: a visible normal one and a hidden
 * selected twin. Tapping a marker reveals its twin, moves the camera and starts SetUpShopTask to
 * load that shop into the detail fragment. Three value animators move the map between three sizes.
 * The filter parameters are pushed under FILTER_GROUP in onCreate and popped in onDestroy, and a
 * RESULT_OK from FilterActivity restarts the loader.
 */
package es.norverex.android.ui.activities;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.norverex.android.AnalyticReports;
import es.norverex.android.ImageLoading;
import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.animations.WeightTypeEvaluator;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Location;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.FilterParamsFactory;
import es.norverex.android.modules.filters.ui.FilterActivity;
import es.norverex.android.tasks.ProductShopListLoader;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.ShopProductDetailFragment;
import es.norverex.android.utilities.BitmapUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSShops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the loader callback, the map and marker click listener, the compass click
 * listener and the detail fragment's info listener, so all of these share the shop list, the two
 * marker maps and the map state below.
 */
public class ShopsProductDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResponseArray<Shop>>, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, View.OnClickListener, ShopProductDetailFragment.OnInfoClickedListener {

    private static final String TAG = "ShopsProductDetAct";

    /**
     * Intent extra keys; an integer extra missing from the intent reads as -1 in onCreate.
     */
    public static final String PARAM_SEARCH_TOKEN = "search-token";
    public static final String PARAM_PRODUCT_ID = "product-id";
    public static final String PARAM_SUBTITLE = "subtitle";
    /**
     * An alarm id other than -1 makes both the shop list loader and the single-shop request use
     * their alarm variants.
     */
    public static final String PARAM_ALARM_ID = "alarm-id";

    private static final OnairConstants.FilterGroup FILTER_GROUP = OnairConstants.FilterGroup.SEARCH_PRODUCTS;

    /**
     * onActivityResult restarts the loader with the literal 0, which equals this id.
     */
    private static final int LOADER_ID = 0;
    private static final int FILTER_REQUEST = 101;
    /**
     * MAX, MID and MIN match the animator values 100, 50 and 25 set up in onCreate; setUpMap gives
     * the map container weight 100 and state MAX.
     */
    private enum MapState {
        MAX, MID, MIN;
    }

    private String _subtitle;
    private int _searchToken;
    private int _productId;
    private int _alarmId;
    private FilterParams _filterParams;

    private GoogleMap _map;
    private MapFragment _mapFragment;
    private ShopProductDetailFragment _detailFragment;
    private RelativeLayout _mapContainer;
    private ProgressBar _progress;

    private ImageButton _compassButton;

    private ReloadMapTask _reloadMapTask;
    private SetUpShopTask _setUpShopTask;

    /**
     * Written only by setUpMap and the three resize methods; back presses and marker taps read it
     * to choose which animator to run.
     */
    private MapState _mapState;

    /**
     * showDetail runs between 100 and 50, expandDetail between 50 and 25, and expandAllDetail
     * between 100 and 25; each is started forward to shrink the map and reversed to grow it back.
     */
    private ValueAnimator _showDetailAnimator;
    private ValueAnimator _expandDetailAnimator;
    private ValueAnimator _expandAllDetailAnimator;

    /**
     * Replaced as a whole by each successful loader result; marker positions index into it.
     */
    private List<Shop> _shops;
    /**
     * Keyed by the id of a shop's normal marker and giving that shop's index in _shops; selected
     * twins are never keys, so a tap on one finds nothing here.
     */
    private Map<String, Integer> _shopPosByMarkerId;
    /**
     * Also keyed by the normal marker's id, giving its hidden selected twin at the same position.
     */
    private Map<String, Marker> _selectedMarkerByMarkerId;
    /**
     * Id of the shop whose detail was last requested; null until the first marker tap, and it
     * stops a repeat tap from fetching the same shop again.
     */
    private Integer _currentDetailShopId;

    /**
     * Without an alarm extra, _alarmId reads as -1 and the activity uses the plain search
     * requests.
     */
    public static Intent newIntentInstance(Context context, int searchToken, int productId, String subtitle) {
        Intent i = new Intent(context, ShopsProductDetailActivity.class);
        i.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        i.putExtra(PARAM_PRODUCT_ID, productId);
        i.putExtra(PARAM_SUBTITLE, subtitle);
        return i;
    }

    public static Intent newIntentInstance(Context context, int searchToken, int productId, String subtitle, int alarm) {
        Intent i = new Intent(context, ShopsProductDetailActivity.class);
        i.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        i.putExtra(PARAM_PRODUCT_ID, productId);
        i.putExtra(PARAM_SUBTITLE, subtitle);
        i.putExtra(PARAM_ALARM_ID, alarm);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_product_detail);

        Intent intent = getIntent();
        _subtitle = intent.getStringExtra(PARAM_SUBTITLE);
        // -1 marks a missing extra, but only _alarmId is later compared against it.
        _searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);
        _productId = intent.getIntExtra(PARAM_PRODUCT_ID, -1);
        _alarmId = intent.getIntExtra(PARAM_ALARM_ID, -1);

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_product_shops);
        setSubtitle(_subtitle);

        _mapContainer = (RelativeLayout) findViewById(R.id.map_container);
        // The map fragment comes from the framework fragment manager, and the detail fragment from
        // the support one.
        _mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        _detailFragment = (ShopProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail);

        _progress = (ProgressBar) findViewById(R.id.progress);

        _compassButton = (ImageButton) findViewById(R.id.compass);
        _compassButton.setOnClickListener(this);

        _shops = new ArrayList<Shop>();
        _shopPosByMarkerId = new HashMap<String, Integer>();
        _selectedMarkerByMarkerId = new HashMap<String, Marker>();
        _currentDetailShopId = null;
        _reloadMapTask = null;
        _setUpShopTask = null;

        // The map arrives asynchronously: setUpMap and enableMap run later in onCreate with _map
        // possibly still null, so the map settings are applied again once it is ready; marker
        // loading in ReloadMapTask returns without drawing while there is no map, so it is run
        // again once the map is ready.
        _mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                _map = map;
                // Besides the map settings, setUpMap resets the container weight to 100 and the
                // state to MAX.
                setUpMap();
                // With no task yet, the shop list has not arrived, and onLoadFinished will start
                // the task with the map already set.
                if (_reloadMapTask != null) {
                    _reloadMapTask.cancel(true);
                    clearMap();
                    // Markers stay unclickable and gestures off until the new task's onPostExecute
                    // enables them.
                    enableMap(false);
                    showProgress();
                    _reloadMapTask = new ReloadMapTask();
                    _reloadMapTask.execute();
                }
            }
        });

        // Animadores

        Context appContext = getApplicationContext();
        SharedPreferencesManager prefs = new SharedPreferencesManager(appContext);

        // Stock threshold read once; StockCalcs uses it with each shop's stock to pick the pin
        // images.
        _fewStock = prefs.getFewStock();

        // A single evaluator, holding both the map container and the detail view, is shared by all
        // three animators, which feed it Float values between their endpoints.
        WeightTypeEvaluator evaluator = new WeightTypeEvaluator(_mapContainer, _detailFragment.getView(), 100f);

        Float maxValue = 100f;
        Float midValue = 50f;
        Float minValue = 25f;

        _showDetailAnimator = ValueAnimator.ofObject(evaluator, maxValue, midValue);
        _showDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        _showDetailAnimator.setDuration(200);

        _expandDetailAnimator = ValueAnimator.ofObject(evaluator, midValue, minValue);
        _expandDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        _expandDetailAnimator.setDuration(200);

        _expandAllDetailAnimator = ValueAnimator.ofObject(evaluator, maxValue, minValue);
        _expandAllDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        _expandAllDetailAnimator.setDuration(200);

        // Filtros

        OnAirApplication myApp = (OnAirApplication) getApplication();

        // This same object is passed to every ProductShopListLoader, so filter changes show up on
        // the next loader restart.
        _filterParams = FilterParamsFactory.buildSearchProductsShopsMap(_searchToken, FILTER_GROUP);
        myApp.pushFilter(FILTER_GROUP, _filterParams);

        // Here _map is normally still null, so this call only sets the container weight and the
        // MAX state; onMapReady repeats it with the map.
        setUpMap();
        enableMap(false);
        showProgress();

        // initLoader calls onCreateLoader, which clears markers and shows the progress bar before
        // the request.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {

        OnAirApplication myApp = (OnAirApplication) getApplication();
        // Matches the pushFilter in onCreate so the group does not outlive this screen.
        myApp.popFilter(FILTER_GROUP);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_shop_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            Intent intent = FilterActivity.newIntentInstance(this, getString(R.string.ab_title_filter_shops), FILTER_GROUP);
            startActivityForResult(intent, FILTER_REQUEST);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first returns the map to full size from MID or MIN; only in MAX does it leave the
        // activity.
        if (_mapState != MapState.MAX) {
            extendMap();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILTER_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Restarting runs onCreateLoader again: the drawing task is cancelled, markers are
                // cleared, the map goes back to full size, and the shops are loaded with
                // _filterParams.
                getSupportLoaderManager().restartLoader(0, null, this);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map itself, away from markers, hides the detail panel by returning to MAX.
        extendMap();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Both lookups use the tapped marker's id; a selected twin or an unknown id misses, and
        // returning false leaves the tap to the map's default marker handling.
        Integer position = _shopPosByMarkerId.get(marker.getId());
        Marker selectedMarker = _selectedMarkerByMarkerId.get(marker.getId());
        if (position != null && selectedMarker != null) {

            // Visualización de marker y mapa
            hideAllSelectedMarkers();
            // After hiding every twin, only the tapped shop's selected marker is shown.
            selectedMarker.setVisible(true);
            animateMap(marker.getPosition());

            // Obtenemos datos del shop
            Shop shop = _shops.get(position);

            AnalyticReports.logEventWithShop(shop, "Shop selectect from map");

            // Actualizamos vista de detalle
            if (_mapState != MapState.MID) {
                _detailFragment.setExtraInfoVisible(false);
                shrinkMap();
            }

            // For example, tapping shop 7 twice requests it once; tapping shop 9 next cancels any
            // running request and asks for 9.
            if (_currentDetailShopId == null || _currentDetailShopId.intValue() != shop.getShopId()) {

                if (_setUpShopTask != null) {
                    // A task cancelled with cancel(true) does not run onPostExecute, so an older
                    // shop's detail cannot overwrite the newer one.
                    _setUpShopTask.cancel(true);
                }

                _currentDetailShopId = shop.getShopId();
                _setUpShopTask = new SetUpShopTask();
                _setUpShopTask.execute(shop.getShopId());
            }

            return true;
        }
        return false;
    }

    /**
     * **********************************************************
     * Configuración estática del mapa
     * **********************************************************
     */

    private void setUpMap() {
        if (_map != null) {
            _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            _map.getUiSettings().setZoomControlsEnabled(false);
            _map.getUiSettings().setIndoorLevelPickerEnabled(false);
            _map.setOnMapClickListener(this);
            _map.setOnMarkerClickListener(this);
            _map.setMyLocationEnabled(true);
        }

        // Height 0 with weight 100 lets the layout weight alone set the map's share of the
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 100);
        _mapContainer.setLayoutParams(params);
        _mapState = MapState.MAX;
    }

    private void clearMap() {
        if (_map != null) {
            _map.clear();
        }
        // New maps drop the entries for markers that map.clear() has just removed.
        _shopPosByMarkerId = new HashMap<String, Integer>();
        _selectedMarkerByMarkerId = new HashMap<String, Marker>();
    }

    private void minimizeMap() {
        if (_showDetailAnimator.isRunning()) {
            return;
        }

        // Acts only in MID, running the expand animator forward from 50 to 25 and setting MIN; in
        // other states nothing changes.
        if (_mapState == MapState.MID) {
            if (_mapState == MapState.MAX) {
                _expandAllDetailAnimator.start();
            } else if (_mapState == MapState.MID) {
                _expandDetailAnimator.start();
            }

            _mapState = MapState.MIN;
        }
    }

    private void shrinkMap() {

        // Ignored while the expand animator runs. From MAX the show animator goes 100 to 50; from
        // MIN the expand animator is reversed, 25 to 50; the state becomes MID either way.
        if (_expandDetailAnimator.isRunning()) {
            return;
        }

        if (_mapState == MapState.MAX) {
            _showDetailAnimator.start();
        } else if (_mapState == MapState.MIN) {
            _expandDetailAnimator.reverse();
        }
        _mapState = MapState.MID;

    }

    private void extendMap() {

        // From MIN the full animator is reversed, 25 to 100; from MID the show animator is
        // reversed, 50 to 100.
        if (_mapState == MapState.MAX) {
            return;
        }

        if (_expandDetailAnimator.isRunning()) {
            return;
        }

        if (_mapState == MapState.MIN) {
            _expandAllDetailAnimator.reverse();
        } else if (_mapState == MapState.MID) {
            _showDetailAnimator.reverse();
        }
        _mapState = MapState.MAX;
    }

    private void enableMap(boolean enabled) {
        if (_map != null) {
            // While loading, marker taps, gestures, the compass and the location layer are off;
            // passing true turns them back on.
            _map.setOnMarkerClickListener(enabled ? this : null);
            _map.setMyLocationEnabled(enabled);
            _map.getUiSettings().setCompassEnabled(enabled);
            _map.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    private void hideAllSelectedMarkers() {
        for (String key : _selectedMarkerByMarkerId.keySet()) {
            Marker marker = _selectedMarkerByMarkerId.get(key);
            marker.setVisible(false);
        }
    }

    /**
     * Fits the camera to every shop whose coordinates parse, plus the user's location when known;
     * unparsable shops are skipped, and with no point at all build() throws and only a log is
     * written.
     */
    private void centerMap() {
        if (_shops != null && _map != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Shop shop : _shops) {
                try {
                    Location loc = shop.getLocation();
                    double latitude = Double.parseDouble(loc.getLatitude());
                    double longitude = Double.parseDouble(loc.getLongitude());
                    LatLng pos = new LatLng(latitude, longitude);
                    builder.include(pos);
                } catch (Throwable tr) {
                    Log.d(TAG, "Error to parse latitude and longitude", tr);
                }
            }

            android.location.Location myPos = null;
            try {
                myPos = _map.getMyLocation();
            } catch (Throwable tr) {
                Log.d(TAG, "MyLocation layer no enabled", tr);
            }
            if (myPos != null) {
                builder.include(new LatLng(myPos.getLatitude(), myPos.getLongitude()));
            }

            try {
                LatLngBounds bounds = builder.build();
                // Padding of 85 converted by convertToDpi and kept around the fitted bounds.
                int padding = OtherUtilities.convertToDpi(getApplicationContext(), 85);
                _map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            } catch (Throwable tr) {
                Log.d(TAG, "There are no points for center", tr);
            }
        }
    }

    private void showProgress() {
        _progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        _progress.setVisibility(View.GONE);
    }


    private void animateMap(LatLng latLng) {
        if (_map != null) {

            // Keeps the current zoom but never below 13: zoom 10 becomes 13, while 15 stays 15.
            float zoom = _map.getCameraPosition().zoom;

            if (zoom < 13) {
                zoom = 13;
            }

            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * **********************************************************
     * Carga dinámica del mapa
     * **********************************************************
     */

    private int _fewStock;

    /**
     * Called by initLoader and restartLoader; a marker drawing task still running would belong to
     * the old list, so it is stopped first.
     */
    @Override
    public Loader<BaseResponseArray<Shop>> onCreateLoader(int i, Bundle bundle) {
        // Cancelamos la recarga del mapa para evitar dibujar marcas que no tiene sentido hasta hacer una nueva petición
        if (_reloadMapTask != null) {
            _reloadMapTask.cancel(true);
        }

        clearMap();
        extendMap();
        showProgress();

        // The alarm variant adds _alarmId to the request.
        if (_alarmId == -1) {
            return new ProductShopListLoader(getApplicationContext(), _searchToken, _productId, _filterParams);
        } else {
            return new ProductShopListLoader(getApplicationContext(), _searchToken, _productId, _filterParams, _alarmId);
        }
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Shop>> loader, BaseResponseArray<Shop> result) {
        // On success the marker maps are reset and the new list is drawn; on failure the progress
        // is hidden and the detail fragment shows its error content.
        if (result.isSuccessValid() && result.isDataValid()) {
            _shopPosByMarkerId = new HashMap<String, Integer>();
            _selectedMarkerByMarkerId = new HashMap<String, Marker>();
            _shops = result.getData();
            showProgress();
            // If _map is still null this task returns at once, and onMapReady cancels it and runs
            // a new one.
            _reloadMapTask = new ReloadMapTask();
            _reloadMapTask.execute();
        } else {
            hideProgress();
            _detailFragment.showErrorContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Shop>> loader) {
        // no use
    }

    /**
     * Builds each shop's two marker icons off the main thread and hands them over in pairs through
     * publishProgress, so markers are added to the map and recorded on the main thread while the
     * rest are still being made.
     */
    public class ReloadMapTask extends AsyncTask<String, Pair<Integer, MarkerOptions>, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            // Returning here still runs onPostExecute, where centerMap and enableMap do nothing
            // without a map and only the progress is hidden.
            if (_map == null) {
                return null;
            }

            // Cargamos la lista de markers
            for (int i = 0; i < _shops.size(); i++) {
                Shop actualShop = _shops.get(i);
                // Any failure for one shop, such as unparsable coordinates or a failed image load,
                // skips only that shop's markers.
                try {
                    Location loc = actualShop.getLocation();
                    double latitude = Double.parseDouble(loc.getLatitude());
                    double longitude = Double.parseDouble(loc.getLongitude());
                    LatLng pos = new LatLng(latitude, longitude);

                    // Carga de marker standard
                    View view = getLayoutInflater().inflate(R.layout.marker_shop, null);

                    // Carga de marker seleccionado
                    View selectedView = getLayoutInflater().inflate(R.layout.marker_shop, null);

                    // Carga de datos
                    Bitmap image = ImageLoading.defaultSyncLoad(actualShop.getPinUrl());
                    int pin = StockCalcs.getMarkerPin(actualShop.getStock(), _fewStock);

                    ImageView pinView = (ImageView) view.findViewById(R.id.pin);
                    pinView.setImageResource(pin);

                    if (image != null) {
                        ImageView chain = (ImageView) view.findViewById(R.id.chain);
                        chain.setImageBitmap(image);
                    }

                    // The normal marker starts visible, while its selected twin below starts
                    // hidden at the same position.
                    MarkerOptions newMarkerOptions = new MarkerOptions().visible(true).position(pos);
                    newMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtilities.createFromView(getWindowManager(), view)));

                    // Carga de datos seleccionados
                    pin = StockCalcs.getSelectedMarkerPin(actualShop.getStock(), _fewStock);

                    pinView = (ImageView) selectedView.findViewById(R.id.pin);
                    pinView.setImageResource(pin);

                    if (image != null) {
                        ImageView chain = (ImageView) selectedView.findViewById(R.id.chain);
                        chain.setImageBitmap(image);
                    }

                    MarkerOptions newSelectedMarkerOptions = new MarkerOptions().visible(false).position(pos);
                    newSelectedMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtilities.createFromView(getWindowManager(), selectedView)));

                    // Both options go in one call, so onProgressUpdate receives them together as
                    // values[0] and values[1], and index i ties them to _shops.
                    publishProgress(
                            Pair.create(i, newMarkerOptions),
                            Pair.create(i, newSelectedMarkerOptions));
                } catch (Throwable tr) {
                    Log.d(TAG, "Error to parse latitude and longitude", tr);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Integer, MarkerOptions>... values) {
            if (values != null && values.length >= 2) {
                Pair<Integer, MarkerOptions> posNormal = values[0];
                Pair<Integer, MarkerOptions> poSelected = values[1];

                Marker marker = _map.addMarker(posNormal.second);
                Marker selectedMarker = _map.addMarker(poSelected.second);
                // Both maps use the normal marker's id as key, which is what onMarkerClick looks
                // up.
                _shopPosByMarkerId.put(marker.getId(), posNormal.first);
                _selectedMarkerByMarkerId.put(marker.getId(), selectedMarker);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs after every marker is added, so the bounds cover the whole list; the map is
            // then enabled for taps and gestures.
            centerMap();
            hideProgress();
            enableMap(true);
        }
    }

    /**
     * **********************************************************
     * Carga de información de detalle
     * **********************************************************
     */

    public class SetUpShopTask extends AsyncTask<Integer, String, Shop> {

        @Override
        protected void onPreExecute() {
            // The fragment's content stays hidden until a shop is set; if the request fails it
            // stays hidden.
            _detailFragment.setContentShown(false);
        }

        @Override
        protected Shop doInBackground(Integer... params) {
            Shop result = null;
            if (params != null && params.length >= 1 && params[0] != null) {
                int shopId = (Integer) params[0];

                // resp starts as a non-null object, so the validity check below runs even when the
                // web service call throws.
                BaseResponseObject<Shop> resp = new BaseResponseObjectErrorString<>();

                try {
                    // Without an alarm, the request is scoped by search token and product; with
                    // one, only the shop id is sent.
                    if (_alarmId == -1) {
                        resp = WSShops.get(_searchToken, _productId, shopId);
                    } else {
                        resp = WSShops.get(shopId);
                    }
                } catch (Throwable tr) {
                    Log.d(TAG, "WebService error: ", tr);
                }

                if (resp.isSuccessValid() && resp.isDataValid()) {
                    result = resp.getData();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Shop shop) {
            if (shop == null) {
                return;
            }

            // Product and alarm ids are passed with the shop so the fragment has the same context
            // as this activity.
            _detailFragment.setUpShop(shop);
            _detailFragment.setProductId(_productId);
            _detailFragment.setAlarmId(_alarmId);
            _detailFragment.setContentShown(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The compass button fits the camera to all shops again.
        if (v.getId() == R.id.compass) {
            centerMap();
        }
    }

    /**
     * **********************************************************
     * Control de interacción de la lista de tiendas
     * **********************************************************
     */

    @Override
    public void OnInfoClicked(boolean isExtraInfoVisible) {
        // Showing extra info moves the panel to MID, while hiding it moves to MIN, which
        // minimizeMap reaches only from MID.
        if (isExtraInfoVisible) {
            shrinkMap();
        } else {
            minimizeMap();
        }
    }

}
