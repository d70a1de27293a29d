/*
 * Shows one shop's details for a product next to a map that the user can expand and collapse.
 * onCreate reads the ids, subtitle and optional Shop and Alarm from the intent, wires the map and
 * detail fragment, and starts a loader. When loading succeeds, the shop is stored or merged and
 * two things happen: reloadMap parses the coordinates and requests the pin image, whose listener
 * callbacks draw the marker through setMarker, and reloadShop fills the fragment. A map tap starts
 * the expand animation; a marker tap or back reverses it. The animator callbacks disable map
 * interaction while moving and re-enable it only when extended, and the compass button fits the
 * camera to the shop and user location.
 */
package es.norverex.android.ui.activities.shops;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import es.norverex.android.AnalyticReports;
import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.animations.WeightTypeEvaluator;
import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.tasks.ShopDetailWithProductLoader;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.shops.SearchableShopProductShopDetailFragment;
import es.norverex.android.utilities.BitmapUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseObject;

/**
 * Detalle de un establecimiento para un producto, con su ubicación en el mapa.
 */
public class SearchableShopProductShopDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<BaseResponseObject<Shop>>,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, Animator.AnimatorListener, ImageLoadingListener,
        SearchableShopProductShopDetailFragment.OnInfoClickedListener, View.OnClickListener {

    /**
     * Range of the map animator, from the start value to the end value; setUpMap also resets the
     * map container's layout weight to the start value, so the two must stay consistent.
     */
    private static final float MAP_END_WEIGHT = 100f;
    private static final float MAP_START_WEIGHT = 25f;

    /**
     * Intent extra keys written by the newIntentInstance overloads and read back in onCreate; the
     * int extras fall back to -1 when absent.
     */
    public static final String PARAM_SEARCH_TOKEN = "search-token";
    public static final String PARAM_PRODUCT = "product";
    public static final String PARAM_PRODUCT_ID = "product-id";
    public static final String PARAM_SHOP = "shop";
    public static final String PARAM_SHOP_ID = "shop-id";
    public static final String PARAM_SUBTITLE = "subtitle";
    public static final String PARAM_ALARM = "alarm";

    private RelativeLayout _mapContainer;
    private MapFragment _mapFragment;

    private ValueAnimator _animation;
    /**
     * Set before the animator is started or reversed, so onAnimationEnd reads the target state
     * rather than the state the animation left from.
     */
    private boolean _isMapExtended;

    private GoogleMap _map;
    /**
     * Stays null until the shop coordinates parse; enableMap and setMarker skip camera moves and
     * marker creation while it is null.
     */
    private LatLng _markerLatLng;

    private int _searchToken, _productId, _shopId;
    private SearchableShopProductShopDetailFragment _detailFragment;

    private ImageButton _compassButton;

    /**
     * May arrive in the intent before loading, in which case loaded data is merged into it instead
     * of replacing it.
     */
    private Shop _shop;
    private String _subtitle;
    private Alarm _alarm;
    private static final int LOADER_ID = 0;
    private static final String TAG = "SearchShopProdShopDet";

    /**
     * Permite obtener una nueva intención a partir de los datos necesarios.
     *
     * @param context Contexto de la aplicación.
     * @param searchToken Token de búsqueda.
     * @param productId Identificador de producto.
     * @param shopId Identificador de tienda.
     * @param subtitle Subtítulo.
     */
    public static Intent newIntentInstance(Context context, int searchToken, int productId, int shopId, String subtitle) {
        Intent intent = new Intent(context, SearchableShopProductShopDetailActivity.class);
        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        intent.putExtra(PARAM_PRODUCT_ID, productId);
        intent.putExtra(PARAM_SHOP_ID, shopId);
        intent.putExtra(PARAM_SUBTITLE, subtitle);
        return intent;
    }

    /**
     * Permite obtener una nueva intención a partir de los datos necesarios.
     *
     * @param context Contexto de la aplicación.
     * @param searchToken Token de búsqueda.
     * @param productId Identificador de producto.
     * @param shopId Identificador de tienda.
     * @param subtitle Subtítulo.
     * @param shopAlarm Alarma de la tienda.
     */
    public static Intent newIntentInstance(Context context, int searchToken, int productId, int shopId, String subtitle, Alarm shopAlarm) {
        Intent intent = new Intent(context, SearchableShopProductShopDetailActivity.class);
        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        intent.putExtra(PARAM_PRODUCT_ID, productId);
        intent.putExtra(PARAM_SHOP_ID, shopId);
        intent.putExtra(PARAM_SUBTITLE, subtitle);
        intent.putExtra(PARAM_ALARM, shopAlarm);
        return intent;
    }

    /**
     * Permite obtener una nueva intención a partir de los datos necesarios.
     *
     * @param context Contexto de la aplicación.
     * @param searchToken Token de búsqueda.
     * @param productId Identificador de producto.
     * @param shopId Identificador de tienda.
     * @param shop Objeto tienda.
     * @param subtitle Subtítulo.
     * @param shopAlarm Alarma de la tienda.
     */
    public static Intent newIntentInstance(Context context, int searchToken, int productId, int shopId, Shop shop, String subtitle, Alarm shopAlarm) {
        // Only this overload passes a Shop; the other two leave _shop null until the loader
        // delivers one, and the first also leaves the alarm null.
        Intent intent = new Intent(context, SearchableShopProductShopDetailActivity.class);
        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        intent.putExtra(PARAM_PRODUCT_ID, productId);
        intent.putExtra(PARAM_SHOP_ID, shopId);
        intent.putExtra(PARAM_SHOP, shop);
        intent.putExtra(PARAM_SUBTITLE, subtitle);
        intent.putExtra(PARAM_ALARM, shopAlarm);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchable_shop_product_shop_detail);

        Intent intent = getIntent();
        _subtitle = intent.getStringExtra(PARAM_SUBTITLE);
        _searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);
        _productId = intent.getIntExtra(PARAM_PRODUCT_ID, -1);
        _shopId = intent.getIntExtra(PARAM_SHOP_ID, -1);
        // Both parcelables are optional and come back null when the overload that was used did not
        // put them.
        _alarm = (Alarm) intent.getExtras().getParcelable(PARAM_ALARM);
        _shop = (Shop) intent.getExtras().getParcelable(PARAM_SHOP);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_product_shop);
        setSubtitle(_subtitle);

        _mapContainer = (RelativeLayout) findViewById(R.id.map_container);
        _mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        _detailFragment = (SearchableShopProductShopDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail);

        // Starts with no marker position, so enableMap cannot move the camera before any shop
        // coordinates have been parsed.
        _markerLatLng = null;

        // The map arrives asynchronously, so _map is still null when setUpMap() runs just below
        // and it runs again once the map is ready; every map access in this class checks for null
        // first.
        _mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                _map = googleMap;
                setUpMap();
            }
        });
        
        // The map starts collapsed; setUpMap below sets the same state and the matching layout
        // weight.
        _isMapExtended = false;

        _compassButton = (ImageButton) findViewById(R.id.compass);
        _compassButton.setOnClickListener(this);

        // The animator runs from the start weight to the end weight; shrinkMap plays it in
        // reverse, and this activity is registered as its listener so interaction is toggled at
        // each start and end.
        _animation = ValueAnimator.ofObject(new WeightTypeEvaluator(_mapContainer, _detailFragment.getView(), MAP_END_WEIGHT), MAP_START_WEIGHT, MAP_END_WEIGHT);
        _animation.setInterpolator(new AccelerateDecelerateInterpolator());
        _animation.setDuration(200);
        _animation.addListener(this);

        // At this point _map is normally still null, so this call only disables the compass button
        // and applies the collapsed layout.
        setUpMap();
        // Uses LoaderManager, so an existing loader with this id is reused rather than restarted
        // when the activity is recreated.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an extended map and only leaves the screen when the map is already
        // collapsed.
        if(_isMapExtended)
            shrinkMap();
        else
            super.onBackPressed();
    }

    @Override
    public Loader<BaseResponseObject<Shop>> onCreateLoader(int loaderId, Bundle args) {
        return new ShopDetailWithProductLoader(this, _searchToken, _productId, _shopId);
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<Shop>> loader) { }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<Shop>> loader, BaseResponseObject<Shop> data) {
        // Both checks must pass; otherwise the fragment shows its error content and the map gets
        // no marker.
        if(data.isSuccessValid() && data.isDataValid()) {
            if (_shop == null) {
                _shop = data.getData();
            } else {
                _shop.merge(data.getData());
            }

            // reloadMap only starts an asynchronous image load, so the marker usually appears
            // after reloadShop has already filled the fragment.
            reloadMap();
            reloadShop();

            // Analytics run only when a shop is present; the logged-in user event is logged in
            // addition to the plain shop event.
            if(_shop != null) {
                AnalyticReports.logEventWithShop(_shop, "Shop detail");

                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getApplicationContext());
                if(sharedPreferencesManager.isUserLoggedIn())
                    AnalyticReports.logEventShopWithUser(_shop, sharedPreferencesManager.getAccount());
            }
        } else {
            _detailFragment.showErrorContent();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps only expand; while extended, map taps are ignored and collapsing happens through
        // the marker or back.
        if(!_isMapExtended)
            extendMap();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if(_isMapExtended)
            shrinkMap();
        // Returning true consumes the event, so the Maps default marker behaviour (info window and
        // camera move) does not happen.
        return true;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Interaction is turned off for the whole animation in both directions.
        enableMap(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // After expanding this enables gestures, my-location and the compass button; after
        // collapsing they stay disabled.
        enableMap(_isMapExtended);
    }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }

    /**
     * Permite recargar el mapa con las coordenadas y el pin especificados.
     *
     * @param latitude Latitud de la tienda.
     * @param longitude Longitud de la tienda.
     * @param pinUrl Pin de la tienda.
     */
    private void reloadMap(double latitude, double longitude, String pinUrl) {
        // Stored before the image request so that setMarker can place the marker when the load
        // callback arrives.
        _markerLatLng = new LatLng(latitude, longitude);
        // This activity is the listener, and both the success and failure callbacks call
        // setMarker, so a marker is drawn even when the pin image fails.
        ImageLoading.defaultLoad(pinUrl, this);
    }

    /**
     * Permite recargar el mapa.
     */
    private void reloadMap() {
        try {
            // A null shop or non-numeric coordinate, for example "abc", throws here and is only
            // logged; no image is requested and _markerLatLng keeps its previous value.
            double latitude = Double.parseDouble(_shop.getLatitude());
            double longitude = Double.parseDouble(_shop.getLongitude());
            reloadMap(latitude, longitude, _shop.getPinUrl());
        } catch(Throwable e) {
            Log.d(TAG, "Error to parse latitude and longitude", e);
        }
    }

    /**
     * Permite recargar la tienda.
     */
    private void reloadShop() {
        // Marks the content as shown, then passes the product id, shop and alarm, which may be
        // null, to the fragment.
        _detailFragment.setContentShown(true);
        _detailFragment.setProductId(_productId);
        _detailFragment.setUpShop(_shop);
        _detailFragment.setBookingInfo(_alarm);
    }

    /**
     * Permite habilitar el mapa.
     *
     * @param enabled <code>true</code> si se quiere habilitar el mapa,
     * y <code>false</code> en caso contrario.
     */
    private void enableMap(boolean enabled) {
        // Every toggle, including at animation start, re-centres on the marker when one is known.
        if(_map != null) {
            if(_markerLatLng != null) {
                animateMap(_markerLatLng);
            }

            // My-location follows the enabled flag, so the layer is on only while the map is
            // extended, which is also when the compass button can call centerMap.
            _map.setMyLocationEnabled(enabled);
            _map.getUiSettings().setCompassEnabled(enabled);
            _map.getUiSettings().setMyLocationButtonEnabled(enabled);
            _map.getUiSettings().setAllGesturesEnabled(enabled);
        }

        // The compass button is disabled even when the map is not ready yet.
        _compassButton.setEnabled(enabled);
    }

    /**
     * Establece la configuración inicial del mapa.
     */
    private void setUpMap() {
        if(_map != null) {
            _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            _map.getUiSettings().setZoomControlsEnabled(false);
            _map.getUiSettings().setIndoorLevelPickerEnabled(false);
            _map.setOnMapClickListener(this);
            _map.setOnMarkerClickListener(this);
            _map.setMyLocationEnabled(true);
        }

        enableMap(false);
        // Height 0 with a weight lets the weight decide the container's size; if the map becomes
        // ready after the user expanded it, this snaps back to the collapsed size without
        // animating.
        _mapContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, MAP_START_WEIGHT));
        _isMapExtended = false;
    }

    /**
     * Permite encoger el mapa.
     */
    private void shrinkMap() {
        // The flag is cleared before reversing so the end callback leaves the map disabled.
        _isMapExtended = false;
        _animation.reverse();
    }

    /**
     * Permite expandir el mapa.
     */
    private void extendMap() {
        _isMapExtended = true;
        _animation.start();
    }

    /**
     * Permite animar el mapa hacia las coordenadas especificadas.
     *
     * @param latLng Coordenadas hacia donde se quiere hacer la animación.
     */
    private void animateMap(LatLng latLng) {
        if(_map != null) {
            // Enforces a minimum zoom of 13 and keeps a closer one; a camera at zoom 5 animates to
            // 13, while one at 16 stays at 16.
            float zoom = _map.getCameraPosition().zoom;
            if(zoom < 13) {
                zoom = 13;
            }

            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * Permite centrar el mapa.
     */
    private void centerMap() {
        if(_shop != null && _map != null) {
            LatLng shopLatLng;
            // If the coordinates fail to parse, the builder holds only the user location or
            // nothing at all.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            try {
                double latitude = Double.parseDouble(_shop.getLatitude());
                double longitude = Double.parseDouble(_shop.getLongitude());
                shopLatLng = new LatLng(latitude, longitude);
                builder = new LatLngBounds.Builder();
                builder.include(shopLatLng);
            } catch(Throwable e) {
                Log.d(TAG, "Error to parse latitude and longitude", e);
            }

            Location lastLocation = null;
            try {
                // The code treats a throw here as the my-location layer being off; it is logged
                // and the user location is left out of the bounds.
                lastLocation = _map.getMyLocation();
            }catch (Throwable e){
                Log.d(TAG, "MyLocation layer no enabled", e);
            }

            if(lastLocation != null) {
                LatLng myLocLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                builder.include(myLocLatLng);
            }

            try {
                // LatLngBounds.Builder.build throws when no point was included; that case is
                // logged and the camera does not move.
                LatLngBounds mapBounds = builder.build();
                // An 85 padding passed through convertToDpi keeps the included points away from
                // the map edges.
                int padding = OtherUtilities.convertToDpi(getApplicationContext(), 85);
                _map.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, padding));
            } catch(Throwable e) {
                Log.d(TAG, "There are no points for center", e);
            }
        }
    }

    /**
     * Permite establecer el marcador con el bitmap especificado.
     *
     * @param bitmapChain Bitmap que contiene la cadena de la tienda.
     */
    private void setMarker(Bitmap bitmapChain) {
        // The few-stock threshold from preferences, together with the shop stock, chooses which
        // pin resource StockCalcs returns.
        int fewStockValue = new SharedPreferencesManager(getApplicationContext()).getFewStock();

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the view is only rendered into a bitmap for the marker
        // icon.
        View markerView = inflater.inflate(R.layout.marker_shop, null);

        int pinResource = StockCalcs.getMarkerPin(_shop.getStock(), fewStockValue);

        ImageView pin = (ImageView) markerView.findViewById(R.id.pin);
        pin.setImageResource(pinResource);

        // The chain image is set only when one was loaded; on a failed load, the pin is drawn
        // alone.
        if(bitmapChain != null) {
            ImageView chain = (ImageView) markerView.findViewById(R.id.chain);
            chain.setImageBitmap(bitmapChain);
        }

        MarkerOptions markerOptions = null;
        // Without parsed coordinates no marker options are built, but the map below is still
        // cleared.
        if(_markerLatLng != null) {
            animateMap(_markerLatLng);
            markerOptions = new MarkerOptions()
                    .position(_markerLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtilities.createFromView(getWindowManager(), markerView)));
        }

        if(_map != null) {
            // Clearing first means repeated loads leave a single marker instead of stacking them.
            _map.clear();

            if(markerOptions != null) {
                _map.addMarker(markerOptions);
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) { }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failed pin download still produces a marker, just without the chain image.
        setMarker(null);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        setMarker(loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) { }

    @Override
    public void OnInfoClicked(boolean show) { }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the compass button is handled; clicks from any other view are ignored.
        switch(id) {
            case R.id.compass:
                centerMap();
                break;
        }
    }
}
