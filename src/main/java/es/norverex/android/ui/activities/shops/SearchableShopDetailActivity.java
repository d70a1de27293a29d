package es.norverex.android.ui.activities.shops;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import es.norverex.android.R;
import es.norverex.android.animations.WeightTypeEvaluator;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.tasks.shops.ShopTaskLoader;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.shops.SearchableShopDetailFragment;
import es.norverex.android.utilities.BitmapUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseObject;

import java.util.Locale;

/**
 * Muestra informacion sobre la tienda y activa el mapa para mostrar su posicion.
 */
public class SearchableShopDetailActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<BaseResponseObject<Shop>>,
        SearchableShopDetailFragment.OnShopDetailClickedListener,
        View.OnClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {

    public static final String PARAM_SEARCH_TOKEN = "search-token";
    public static final String PARAM_SHOP_ID = "shop-id";
    public static final String PARAM_SHOP_NAME = "shop-name";
    public static final String PARAM_MODELS_NUMBER = "models-number";

    private static final int LOADER_ID = 0;
    private static final String TAG = "SearchableShopDetail";

    /**
     * Token de busqueda. Se usara para la navegacion entre pantallas.
     */
    private int _searchToken;

    /**
     * Id de la tienda de la que se mostraran los detalles.
     */
    private int _shopId;

    /**
     * Nombre de la tienda de la que se mostraran los detalles.
     */
    private String _shopName;

    /**
     * Numero de modelos que tiene la tienda.
     */
    private int _modelsNumber;

    /**
     * Componente grafico que ofrece detalles de la tienda.
     */
    private SearchableShopDetailFragment _detailFragment;

    /**
     * Componente grafico que muestra el mapa de ubicacion.
     */
    private MapFragment _mapFragment;

    /**
     * Mapa.
     */
    private GoogleMap _map;

    /**
     * Boton que centra el mapa en la tienda y la localizacion del usuario.
     */
    private ImageButton _compassButton;

    /**
     * Barra de progreso adaptable.
     */
    private ProgressBar _progress;

    private RelativeLayout _mapContainer;
    private ValueAnimator _showDetailAnimator;
    private ValueAnimator _expandDetailAnimator;
    private ValueAnimator _expandAllDetailAnimator;

    private Shop _shop;
    private Marker _shopMarker;
    private int _fewStock;

    private ReloadMapTask _reloadMapTask;

    private MapState _mapState;
    private enum MapState {
        MAX, MID, MIN
    }

    /**
     * Nueva instancia de este activity.
     */
    public static Intent newIntentInstance(Context context, int searchToken, int shopId, String shopName, int modelsNumber) {
        Intent intent = new Intent(context, SearchableShopDetailActivity.class);
        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        intent.putExtra(PARAM_SHOP_ID, shopId);
        intent.putExtra(PARAM_SHOP_NAME, shopName);
        intent.putExtra(PARAM_MODELS_NUMBER, modelsNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable_shop_detail);

        // Obtener argumentos
        Intent intent = getIntent();
        _searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);
        _shopId = intent.getIntExtra(PARAM_SHOP_ID, -1);
        _shopName = intent.getStringExtra(PARAM_SHOP_NAME);
        _modelsNumber = intent.getIntExtra(PARAM_MODELS_NUMBER, 0);

        // Barra superior
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_products_shop);
        setSubtitle(StringUtilities.getString(_shopName));

        // Inicializar la vista
        _mapContainer = (RelativeLayout) findViewById(R.id.map_container);
        _mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        _mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                _map = googleMap;
                setUpMap();
                // A shop delivered before the map had no marker drawn, so its marker is loaded now.
                if (_reloadMapTask != null) {
                    _reloadMapTask.cancel(true);
                    clearMap();
                    enableMap(false);
                    showProgress();
                    _reloadMapTask = new ReloadMapTask();
                    _reloadMapTask.execute();
                }
            }
        });
        _detailFragment = (SearchableShopDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail);
        _progress = (ProgressBar) findViewById(R.id.progress);
        _compassButton = (ImageButton) findViewById(R.id.compass);
        _compassButton.setOnClickListener(this);

        // Obtener el limite de stock para saber si hay pocas unidades o no
        SharedPreferencesManager spManager = new SharedPreferencesManager(getApplicationContext());
        _fewStock = spManager.getFewStock();

        // Otra inicializacion
        _shop = null;
        _shopMarker = null;
        _reloadMapTask = null;

        // Evaluador compartido por todas las animaciones
        WeightTypeEvaluator evaluator = new WeightTypeEvaluator(_mapContainer, _detailFragment.getView(), 100f);

        // Animacion de cierre del detalle
        _showDetailAnimator = ValueAnimator.ofObject(evaluator, 100f, 50f);
        _showDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        _showDetailAnimator.setDuration(200);

        // Animacion de apertura del detalle
        _expandDetailAnimator = ValueAnimator.ofObject(evaluator, 50f, 25f);
        _expandDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        _expandDetailAnimator.setDuration(200);

        // Animacion de apertura total del detalle
        _expandAllDetailAnimator = ValueAnimator.ofObject(evaluator, 100f, 25f);
        _expandAllDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        _expandAllDetailAnimator.setDuration(200);

        // Otros ajustes
        setUpMap();
        enableMap(false);
        showProgress();
        getSupportLoaderManager().initLoader(LOADER_ID, null , this);
    }

    @Override
    public void onBackPressed() {
        enableMap(false);

        // Ocultar el infowindow del marcador
        if (_shopMarker != null) {
            _shopMarker.hideInfoWindow();
        }

        // Reducir el mapa, detalle, o cerrar la ventana
        if (_mapState == MapState.MAX) {
            shrinkMap();
        } else if (_mapState == MapState.MIN) {
            _detailFragment.setExtraInfoVisible(false);
            shrinkMap();
        } else {
            // From MID the back press leaves the screen; MAX and MIN first return to MID, so a
            // second back press is needed to close.
            super.onBackPressed();
        }
    }

    /**
     * Configura algunas propiedades no esenciales del mapa.
     */
    private void setUpMap() {
        // Configuracion de partida para el mapa
        if (_map != null) {
            _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            _map.getUiSettings().setZoomControlsEnabled(false);
            _map.getUiSettings().setIndoorLevelPickerEnabled(false);
            _map.setOnMapClickListener(this);
            _map.setOnMarkerClickListener(this);
            _map.setOnInfoWindowClickListener(this);
            _map.setMyLocationEnabled(true);
        }

        // Asignar peso inicial
        _mapContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 50f));
        _detailFragment.getView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 50f));
        _mapState = MapState.MID;
    }

    /**
     * Limpia el mapa.
     */
    private void clearMap() {
        if (_map != null) {
            _map.clear();
        }
        _shopMarker = null;
    }

    /**
     * Reduce el tamaño del mapa para que el detalle ocupe toda la pantalla.
     */
    private void minimizeMap() {
        // Solo desde el estado intermedio y sin animacion de cierre en curso
        if (_showDetailAnimator.isRunning() || _mapState != MapState.MID) {
            return;
        }

        // Reducir la animacion
        if (_mapState == MapState.MAX) {
            _expandAllDetailAnimator.start();
        } else if (_mapState == MapState.MID) {
            _expandDetailAnimator.start();
        }

        _mapState = MapState.MIN;
    }

    /**
     * Reduce el tamaño del mapa hasta la mitad.
     */
    private void shrinkMap() {
        // No hacer nada mientras la animacion de apertura esta en curso
        if (_expandDetailAnimator.isRunning()) {
            return;
        }

        // Reducir la animacion
        if (_mapState == MapState.MAX) {
            _showDetailAnimator.start();
        } else if (_mapState == MapState.MIN) {
            _expandDetailAnimator.reverse();
        }

        _mapState = MapState.MID;
    }

    /**
     * Expande el mapa para que ocupe toda la pantalla.
     */
    private void extendMap() {
        // No hacer nada si el mapa ya esta completamente expandido
        if (_mapState == MapState.MAX) {
            return;
        }

        // No hacer nada mientras la animacion de apertura esta en curso
        if (_expandDetailAnimator.isRunning()) {
            return;
        }

        // Expandir el detalle
        if (_mapState == MapState.MIN) {
            _expandAllDetailAnimator.reverse();
        }else if (_mapState == MapState.MID) {
            _showDetailAnimator.reverse();
        }

        _mapState = MapState.MAX;
    }

    /**
     * Habilita o deshabilita la interaccion con el mapa.
     *
     * @param enable Nuevo estado.
     */
    private void enableMap(boolean enable) {
        if (_map != null) {
            // Every call is skipped while the map is still null, so calls made before onMapReady
            // change nothing.
            _map.setOnMarkerClickListener(enable ? this : null);
            _map.setMyLocationEnabled(enable);
            // The marker listener is set to this again right after being cleared, so marker clicks
            // stay wired whatever enable is; onMarkerClick filters them by map state instead.
            _map.setOnMarkerClickListener(this);
            _map.getUiSettings().setCompassEnabled(enable);
            _map.getUiSettings().setAllGesturesEnabled(enable);
        }
    }

    private void hideAllSelectedMarkers() {
        if (_shopMarker != null) {
            _shopMarker.setVisible(false);
        }
    }

    /**
     * Centra el mapa y ajusta el zoom para poder ver todos los puntos.
     */
    private void centerMap() {
        if (_shop == null || _map == null) {
            return;
        }

        // El destino (el punto mas cercano) y la localizacion del usuario
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // A bad coordinate only drops the shop from the bounds; the user location can still be
        // framed on its own.
        try {
            double latitude = Double.parseDouble(_shop.getLatitude());
            double longitude = Double.parseDouble(_shop.getLongitude());
            LatLng point = new LatLng(latitude, longitude);
            builder.include(point);
        } catch (Throwable t) {
            Log.d(TAG, "Error to parse latitude and longitude", t);
        }

        // La capa MyLocation podría no estar activada
        Location location = null;
        try {
            location = _map.getMyLocation();
        } catch (Throwable t) {
            Log.d(TAG, "MyLocation layer no enabled", t);
        }
        if (location != null) {
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        // Calcular los limites
        try {
            LatLngBounds bounds = builder.build();
            // 85 is converted with the display density, so the margin around the bounds keeps the
            // same physical size on every screen.
            int padding = OtherUtilities.convertToDpi(getApplicationContext(), 85);
            _map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } catch (Throwable t) {
            Log.d(TAG, "There are no points for center", t);
        }
    }

    /**
     * Muestra la barra de progreso.
     */
    private void showProgress() {
        _progress.setVisibility(View.VISIBLE);
    }

    /**
     * Oculta la barra de progreso.
     */
    private void hideProgress() {
        _progress.setVisibility(View.GONE);
    }

    private void animateMap(LatLng latLng) {
        if (_map != null) {
            float zoom = _map.getCameraPosition().zoom;
            // The zoom is raised to at least 13 but never lowered, so a closer view the user chose
            // is kept.
            if (zoom < 13f) {
                zoom = 13f;
            }
            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    @Override
    public Loader<BaseResponseObject<Shop>> onCreateLoader(int id, Bundle args) {
        // A marker task from an earlier load would otherwise add a marker after the map has been
        // cleared for the new one.
        if (_reloadMapTask != null) {
            _reloadMapTask.cancel(true);
        }

        // Mostrar la ventana de progreso
        clearMap();
        showProgress();

        return new ShopTaskLoader(this, _shopId);
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<Shop>> loader, BaseResponseObject<Shop> data) {
        // Any missing, invalid or failed response closes the screen after the toast; no partial
        // data is shown.
        if (data == null || !data.isDataValid() || !data.isSuccessValid()) {
            // Informacion invalida
            Toast.makeText(getApplicationContext(), R.string.msg_error_download_error, Toast.LENGTH_SHORT).show();
            finish();

        } else {
            _shop = data.getData();

            // Cargar la informacion en el fragmento pero sin alcanzar la maxima extension
            _detailFragment.setModelsNumber(_modelsNumber);
            _detailFragment.setUpShop(_shop);
            _detailFragment.setContentShown(true);
            enableMap(false);
            // Returns the layout to MID, since a MAX or MIN state left from an earlier load would
            // not suit the new content.
            shrinkMap();

            showProgress();
            _reloadMapTask = new ReloadMapTask();
            _reloadMapTask.execute();

            // Analitica
            AnalyticReports.logEventWithShop(_shop, "Shop detail");

            // Analitica para usuarios
            SharedPreferencesManager spManager = new SharedPreferencesManager(getApplicationContext());
            if (spManager.isUserLoggedIn()) {
                AnalyticReports.logEventShopWithUser(_shop, spManager.getAccount());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<Shop>> loader) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Si no se muestra al maximo, no hacer nada con el click
        if (_mapState == MapState.MAX) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (_shop != null && _shop.getLatitude() != null && _shop.getLongitude() != null) {
            // Locale.ENGLISH keeps the format call from applying a locale's own digits or
            // separators to the geo URI.
            String uriBegin = String.format(Locale.ENGLISH, "geo:%s,%s", _shop.getLatitude(), _shop.getLongitude());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
            startActivity(intent);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Desactivar el mapa
        enableMap(false);

        // Reaccionar en funcion del estado actual del mapa
        switch (_mapState) {
            case MIN:
                if (_shopMarker != null) {
                    _shopMarker.hideInfoWindow();
                }
                _detailFragment.setExtraInfoVisible(false);
                shrinkMap();
                break;
            case MID:
                if (_shopMarker != null) {
                    _shopMarker.hideInfoWindow();
                }
                extendMap();
                enableMap(true);
                break;
            case MAX:
                enableMap(true);
                break;
        }
    }

    @Override
    public void onModelsButtonClicked() {
        if (_shop != null) {
            Intent intent = SearchableShopProductListActivity.newIntentInstance(
                    getApplicationContext(), _searchToken, _shop.getShopId(),
                    _shop.getChainName(), _shop.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onInfoButtonClicked(boolean currentlyShows) {
        if (currentlyShows) {
            shrinkMap();
        } else {
            minimizeMap();
        }
    }

    @Override
    public void onClick(View v) {
        // The compass only recentres in MAX, the one state where the map is enabled for use.
        if (v.getId() == R.id.compass) {
            if (_mapState == MapState.MAX) {
                centerMap();
            }
        }
    }

    /**
     * Crea el marcador de la tienda y lo coloca en el mapa.
     */
    public class ReloadMapTask extends AsyncTask<String, MarkerOptions, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            if (_map != null && _shop != null) {
                try {
                    double latitude = Double.parseDouble(_shop.getLatitude());
                    double longitude = Double.parseDouble(_shop.getLongitude());
                    LatLng point = new LatLng(latitude, longitude);

                    // MODO NORMAL
                    View normalView = getLayoutInflater().inflate(R.layout.marker_shop, null);

                    // MODO SELECCIONADO
                    View selectedView = getLayoutInflater().inflate(R.layout.marker_shop, null);

                    // Marcador de la tienda actual luego de descargar la imagen de la tienda
                    Bitmap chainImage = ImageLoading.defaultSyncLoad(_shop.getPinUrl());
                    int normalPinResource = StockCalcs.getMarkerPin(_shop.getStock(), _fewStock);
                    ((ImageView) normalView.findViewById(R.id.pin)).setImageResource(normalPinResource);
                    if (chainImage != null) {
                        ((ImageView) normalView.findViewById(R.id.chain)).setImageBitmap(chainImage);
                    }

                    MarkerOptions shopMarker = new MarkerOptions()
                            .title(StringUtilities.getString(_shop.getName()))
                            .snippet(StringUtilities.getString(_shop.getAddress()))
                            .visible(true)
                            .position(point)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtilities.createFromView(getWindowManager(), normalView)));

                    // Modo seleccionado
                    int selectedPinResource = StockCalcs.getSelectedMarkerPin(_shop.getStock(), _fewStock);
                    ((ImageView) selectedView.findViewById(R.id.pin)).setImageResource(selectedPinResource);
                    if (chainImage != null) {
                        ((ImageView) selectedView.findViewById(R.id.chain)).setImageBitmap(chainImage);
                    }

                    // publishProgress hands the options to the UI thread, where onProgressUpdate
                    // adds the marker, since the map must be changed on the UI thread.
                    publishProgress(shopMarker);

                } catch (Throwable t) {
                    Log.d(TAG, "Error to parse latitude and longitude", t);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(MarkerOptions... values) {
            if (values != null && values.length >= 1) {
                _shopMarker = _map.addMarker(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs even when no marker was added, so the progress bar is always hidden and the map
            // always re-enabled once the task ends.
            centerMap();
            hideProgress();
            enableMap(true);
        }
    }
}
