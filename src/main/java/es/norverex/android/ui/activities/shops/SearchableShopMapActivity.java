/*
 * Shows the shops found by a search as pins on a Google map, with a detail pane under the map, and
 * opens a shop's model list on request. A loader fetches the shops for the search token and the
 * current filter. When it finishes, ReloadMapTask builds two marker options per shop, a visible
 * regular pin and a hidden selected pin, and publishes them in pairs; they are added to the map
 * and indexed by the regular marker's id. Tapping a marker shows its selected twin, shrinks the
 * map so the detail pane gets room, and starts SetUpShopTask to fetch the full shop. The map pane
 * moves between three sizes (MAX, MID, MIN) by animating a weight value, and _mapState records the
 * size that the last transition aimed for.
 */
package es.norverex.android.ui.activities.shops;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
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
import es.norverex.android.domain.ShopWithModels;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.tasks.SearchableShopListLoader;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.shops.SearchableShopDetailFragment;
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
 * SearchableShopMapActivity
 * @brief Show the map for a set of shops, managing the operations with the map and the shops
 */
public class SearchableShopMapActivity extends BaseActivity
              implements LoaderManager.LoaderCallbacks<BaseResponseArray<ShopWithModels>>,
                         GoogleMap.OnMapClickListener,
                         GoogleMap.OnMarkerClickListener,
                         View.OnClickListener,
                         SearchableShopDetailFragment.OnShopDetailClickedListener{
  /** TAG. */
  private static final String TAG = "SearchShopMapAct";
  
  /** Extras. */
  public static final String PARAM_SEARCH_TOKEN = "search-token";
  
  /** Loader’s id. */
  private static final int LOADER_ID = 0;
  
  /**
   * Filter group whose parameters are read from the application in onCreate and passed to the shop
   * loader.
   */
  private static final OnairConstants.FilterGroup FILTER_GROUP = OnairConstants.FilterGroup.SEARCH_SHOPS;
  
  /** MapState. */
  private enum MapState {
    /** MapState MAX. */
    MAX,
    /** MapState MID. */
    MID,
    /** MapState MIN. */
    MIN
  }
  
  /** Int to search all models. */
  private int _searchToken;
  
  /** The resource container of the map. */
  private RelativeLayout _mapContainer;
  
  /** The fragment of the map. */
  private MapFragment _mapFragment;
  
  /** The instance of the map. */
  private GoogleMap _map;
  
  /** The fragment of the info detail. */
  private SearchableShopDetailFragment _detailFragment;
  
  /** The loading progress of markers. */
  private ProgressBar _progress;
  
  /**  The button associated with the center map action. */
  private ImageButton _compassButton;

  /** The stock value considered few. */
  private int _fewStock;
  
  /** MapState. */
  private MapState _mapState;
  
  /** Filter params. */
  private FilterParams _filterParams;
  
  /** Animator to show detail fragment. */
  private ValueAnimator _showDetailAnimator;
  
  /** Animator to expand/minimize detail fragment. */
  private ValueAnimator _expandDetailAnimator;
  
  /** Animator to expand all detail fragment. */
  private ValueAnimator _expandAllDetailAnimator;
  
  /** Task to reload pins on the map. */
  private ReloadMapTask _reloadMapTask;
  
  /** List of search shops and models. */
  private List<ShopWithModels> _shops;
  
  /** Task to bring a full shop’s info to the detail. */
  private SetUpShopTask _setUpShopTask;
  
  /** Map markerId with position on List<ShopWithModels>. */
  private Map<String, Integer> _shopPosByMarkerId;
  
  /** Map markerId with selectedMarker. */
  private Map<String, Marker> _selectedMarkerByMarkerId;
  
  /** Current Shop. */
  private Shop _currentDetailShop;
  
  // ///////////
  // New intent
  // ///////////
  
  /**
   * newIntentInstance
   * @param context
   *          The context
   * @param searchToken
   *          The key to the searching
   * @return The intent to this activity
   */
  public static Intent newIntentInstance(Context context,
                                         int searchToken) {
    Intent intent = new Intent(context,
                               SearchableShopMapActivity.class);
    // onCreate reads this extra back with -1 as the default, so an intent built without this
    // method gives a token of -1, which still reaches the loader unchanged.
    intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
    
    return intent;
  }
  
  // //////////////////////
  // Activity lifecycle’s
  // //////////////////////
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_searchable_shops_detail);
    
    Intent intent = getIntent();
    _searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);

    getActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(R.string.ab_title_products_shops);
    
    _mapContainer = (RelativeLayout) findViewById(R.id.map_container);
    // The two fragments come from different managers: the map fragment from the platform fragment
    // manager and the detail fragment from the support one.
    _mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    _detailFragment = (SearchableShopDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail);
    _progress = (ProgressBar) findViewById(R.id.progress);
    _compassButton = (ImageButton) findViewById(R.id.compass);
    _compassButton.setOnClickListener(this);
    
    // These start empty so that map and marker callbacks can run before any shop has loaded.
    _shops = new ArrayList<ShopWithModels>();
    _shopPosByMarkerId = new HashMap<String, Integer>();
    _selectedMarkerByMarkerId = new HashMap<String, Marker>();
    _currentDetailShop = null;
    _reloadMapTask = null;
    _setUpShopTask = null;
    
    // The map arrives later, through this callback, which applies the map setup. Until then
    // every method that touches _map checks for null and skips its map work.
    _mapFragment.getMapAsync(new OnMapReadyCallback() {

      @Override
      public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;
        setUpMap();
        // Shops delivered before the map had no markers drawn, so their markers are loaded now.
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
    
    Context context = getApplicationContext();
    // Stock threshold passed to StockCalcs, which uses it to choose the pin image for every
    // regular and selected marker.
    _fewStock = (new SharedPreferencesManager(context).getFewStock());
    
    // All three animators share one evaluator and a total weight of 100. Show moves the value from
    // 100 to 50 (MAX to MID), expand moves it from 50 to 25 (MID to MIN), and expand-all moves it
    // from 100 to 25 (MAX to MIN). Calling reverse() runs the same move backwards; for example,
    // _showDetailAnimator.reverse() goes from 50 back to 100. Each move takes 200 ms with an
    // ease-in-out curve.
    float weightSum = 100f,
          weightSelected = 50f,
          weightUnselected = 25f;
    
    // ValuesAnimator
    WeightTypeEvaluator weightTypeEvaluator = new WeightTypeEvaluator(_mapContainer,
                                                                      _detailFragment.getView(),
                                                                      weightSum);
    _showDetailAnimator = ValueAnimator.ofObject(weightTypeEvaluator,
                                                 weightSum,
                                                 weightSelected);
    _showDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    _showDetailAnimator.setDuration(200);
    
    _expandDetailAnimator = ValueAnimator.ofObject(weightTypeEvaluator,
                                                    weightSelected,
                                                    weightUnselected);
    _expandDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    _expandDetailAnimator.setDuration(200);
    
    _expandAllDetailAnimator = ValueAnimator.ofObject(weightTypeEvaluator,
                                                      weightSum,
                                                      weightUnselected);
    _expandAllDetailAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    _expandAllDetailAnimator.setDuration(200);
    
    _filterParams = ((OnAirApplication) getApplication()).getFilter(FILTER_GROUP);
    
    // The map may not exist yet, so this call may only apply the layout part of setUpMap (weight
    // 100, state MAX). onMapReady calls setUpMap again to apply the map settings.
    setUpMap();
    // Gestures and marker clicks stay off, with the spinner shown, until a ReloadMapTask finishes
    // and its onPostExecute turns them back on.
    enableMap(false);
    showProgress();
    
    // On first creation initLoader calls onCreateLoader, which clears the map and shows progress,
    // and the result later arrives in onLoadFinished.
    getSupportLoaderManager().initLoader(LOADER_ID,
                                         null,
                                         this);
  }
  
  @Override
  public void onBackPressed() {
    // While the detail pane is open at MID or MIN, back first restores the full map; only when the
    // map is already at MAX does back leave the activity.
    if (_mapState != MapState.MAX) {
      extendMap();
    } else {
      super.onBackPressed();
    }
  }
  
  // //////////////////
  // Click’s listener
  // //////////////////
  
  @Override
  public void onMapClick(LatLng latLng) {
    // Any tap on the map that misses a marker sends the pane back to full map size.
    extendMap();
  }
  
  @Override
  public boolean onMarkerClick(Marker marker) {
    // Both lookups use the regular marker's id. A selected marker is never a key, so clicking one
    // returns false and the map applies its default marker handling.
    Integer shopPos = _shopPosByMarkerId.get(marker.getId());
    Marker selectedMarker = _selectedMarkerByMarkerId.get(marker.getId());
    
    if (shopPos != null && selectedMarker != null) {
      // Only one selected pin shows at a time: every selected pin is hidden, then this shop's pin
      // is shown over its regular one.
      hideAllSelectedMarkers();
      selectedMarker.setVisible(true);
      animateMap(marker.getPosition());

      ShopWithModels shopWithModels = _shops.get(shopPos);
      AnalyticReports.logEventWithShop(shopWithModels, "Shop selectect from map");
      // From MAX or MIN the pane goes to MID with the extra info collapsed; at MID it is left as
      // it is.
      if (_mapState != MapState.MID) {
        _detailFragment.setExtraInfoVisible(false);
        shrinkMap();
      }
      
      // A new fetch starts only when no shop is current or the shop id differs, so tapping the
      // shop already shown does not fetch it again. A cancelled task never reaches onPostExecute,
      // so a slower earlier reply cannot overwrite the new one.
      if (_currentDetailShop == null || _currentDetailShop.getShopId() != shopWithModels.getShopId()) {
        if (_setUpShopTask != null) _setUpShopTask.cancel(true);
        
        // The execute() call below runs onPreExecute at once, which sets this back to null. It
        // stays null until the fetch succeeds, so a second tap on the same shop while it loads
        // starts another fetch.
        _currentDetailShop = shopWithModels;
        
        // The list entry's product count is passed on and later shown as the models number in the
        // detail.
        _setUpShopTask = new SetUpShopTask(shopWithModels.getShopId(),
                                           shopWithModels.getNumberOfProducts());
        _setUpShopTask.execute();
      }
      
      return true;
    }
    return false;
  }
  
  // /////////
  // Private
  // /////////
  
  /**
   * Set up the map and give its container the full weight.
   */
  private void setUpMap() {
    // Map settings apply only once the map exists. The layout part below runs in every case, so
    // each call resets the pane to full size and the state to MAX.
    if (_map != null) {
      _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      
      _map.getUiSettings().setZoomControlsEnabled(false);
      _map.getUiSettings().setIndoorLevelPickerEnabled(false);
      
      _map.setOnMapClickListener(this);
      _map.setOnMarkerClickListener(this);
      _map.setMyLocationEnabled(true);
    }
    
    // A height of 0 with weight 100 gives the map container the whole weight sum of 100 that the
    // animators work against.
    android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                  0,
                                                                                                  100f);
    
    _mapContainer.setLayoutParams(param);
    _mapState = MapState.MAX;
  }

  /**
   * Clear map and models.
   */
  private void clearMap() {
    if (_map != null) _map.clear();

    // The marker indexes are replaced with empty maps to match the markers that were just removed
    // from the map.
    _shopPosByMarkerId = new HashMap<String, Integer>();
    _selectedMarkerByMarkerId = new HashMap<String, Marker>();
  }

  /**
   * Minimize map and show details about a shop.
   */
  private void minimizeMap() {
    // Moves the pane from MID to MIN (50 to 25) and only when the show animation is not still
    // running. In any other case the call changes nothing.
    if (!_showDetailAnimator.isRunning() && _mapState == MapState.MID) {
      if (_mapState == MapState.MAX) {
        _expandAllDetailAnimator.start();
      } else if (_mapState == MapState.MID) {
        _expandDetailAnimator.start();
      }
      _mapState = MapState.MIN;
    }
  }
  
  /**
   * Show details about a shop when (shrinked || minimized) map.
   */
  private void shrinkMap() {
    if (_expandDetailAnimator.isRunning()) return; // Force to Wait
    
    // From MAX the value animates from 100 to 50; from MIN the expand move is reversed from 25
    // back to 50. At MID no animator starts and the state stays MID.
    if (_mapState == MapState.MAX) {
      _showDetailAnimator.start();
    } else if (_mapState == MapState.MIN) {
      _expandDetailAnimator.reverse();
    }
    _mapState = MapState.MID;
  }
  
  /**
   * Extend map and hide details about a shop when (shrinked || minimized) map.
   */
  private void extendMap() {
    if (_mapState != MapState.MAX) {
      if (_expandDetailAnimator.isRunning()) return; // Force to Wait
      
      // From MIN the expand-all move is reversed (25 to 100), and from MID the show move is
      // reversed (50 to 100). The state becomes MAX at once, before the animation ends.
      if (_mapState == MapState.MIN) {
        _expandAllDetailAnimator.reverse();
      } else if (_mapState == MapState.MID) {
        _showDetailAnimator.reverse();
      }
      _mapState = MapState.MAX;
    }
  }
  
  /**
   * Enable map.
   * @param enabled Status
   */
  private void enableMap(boolean enabled) {
    if (_map != null) {
      // Disabling also drops the marker click listener, so taps on pins do nothing while markers
      // reload; enableMap(true) puts this activity back as the listener.
      _map.setOnMarkerClickListener(enabled ? this : null);
      _map.setMyLocationEnabled(enabled);
      _map.getUiSettings().setCompassEnabled(enabled);
      _map.getUiSettings().setAllGesturesEnabled(enabled);
    }
  }

  /**
   * Hide all selectedMarkers.
   */
  private void hideAllSelectedMarkers() {
    for (String markerId : _selectedMarkerByMarkerId.keySet()) {
      // Every selected pin is hidden, but the regular pins stay visible.
      _selectedMarkerByMarkerId.get(markerId).setVisible(false);
    }
  }

  /**
   * Center the map from shops positions and current position.
   */
  private void centerMap() {
    // Bounds take in every shop whose coordinates parse, plus the device position when one is
    // known. A shop with a missing location or non-numeric coordinates is logged and skipped.
    if (_shops != null && _map != null) {
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      
      for (Shop shop : _shops) {
        try {
          Location location = shop.getLocation();

          double latitude = Double.parseDouble(location.getLatitude());
          double longitude = Double.parseDouble(location.getLongitude());

          builder.include(new LatLng(latitude, longitude));
        } catch (Throwable e) {
          Log.d(TAG, "Error to parse latitude and longitude", e);
        }
      }
      
      android.location.Location myLocation = null;
      try {
        // When no position fix exists this gives null and the bounds use the shops alone.
        myLocation = _map.getMyLocation();
      } catch (Throwable e) {
        Log.d(TAG, "MyLocation layer no enabled", e);
      }
      
      if (myLocation != null) {
        builder.include(new LatLng(myLocation.getLatitude(),
                                   myLocation.getLongitude()));
      }
      
      // LatLngBounds.Builder.build throws when nothing was included, for example with no shops and
      // no device position; that case is logged and the camera does not move.
      try {
        LatLngBounds bounds = builder.build();
        // Padding of 85 is converted through OtherUtilities before use, so the fitted bounds keep
        // a margin from the map edges.
        int padding = OtherUtilities.convertToDpi(getApplicationContext(),
                                                  85);
        
        _map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                                               padding));
      } catch (Throwable e) {
        Log.d(TAG, "There are no points for center", e);
      }
    }
  }

  /**
   * Show progress.
   */
  private void showProgress() {
    _progress.setVisibility(View.VISIBLE);
  }
  
  /**
   * Hide progress.
   */
  private void hideProgress() {
    _progress.setVisibility(View.GONE);
  }
  
  /**
   * AnimationMap.
   * @param latLng coordinates for a marker
   */
  private void animateMap(LatLng latLng) {
    if (_map != null) {
      // The zoom is raised to at least 13 but a closer zoom is kept. At zoom 10 the camera moves
      // to 13 and at 16 it stays at 16, centred on the tapped marker.
      float minZoom = 13.0f;
      float zoom = _map.getCameraPosition().zoom;
      zoom = (zoom < minZoom) ? minZoom : zoom;
      _map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }
  }
  
  /**
   * ReloadMapTask.
   */
  public class ReloadMapTask extends AsyncTask<String,
                                               Pair<Integer, MarkerOptions>,
                                               Integer> {
    
    // //////////
    // Override
    // //////////
    
    @Override
    protected Integer doInBackground(String... params) {
      // With no map yet, nothing is published; onMapReady later sees this task and starts a new
      // one.
      if (_map == null) return null;
      
      // Each shop gives a pair of options at one position, both tagged with the shop's index in
      // _shops. An error for one shop skips only that shop.
      for (int i = 0; i < _shops.size(); i++) {
        Shop shop = _shops.get(i);
        
        try {
          Location location = shop.getLocation();

          double latitude = Double.parseDouble(location.getLatitude());
          double longitude = Double.parseDouble(location.getLongitude());
          LatLng latLng = new LatLng(latitude, longitude);
          
          View view = getLayoutInflater().inflate(R.layout.marker_shop, null);
          View selectedView = getLayoutInflater().inflate(R.layout.marker_shop, null);
          
          // The chain image loads synchronously on this background thread. When it returns null,
          // the chain view in both pins keeps whatever the marker layout sets.
          Bitmap shopPin = ImageLoading.defaultSyncLoad(shop.getPinUrl());
          // The regular and selected pin resources are both chosen from the shop's stock against
          // the few-stock threshold.
          int shopPinType = StockCalcs.getMarkerPin(shop.getStock(), _fewStock);
          
          ((ImageView) view.findViewById(R.id.pin)).setImageResource(shopPinType);
          
          if (shopPin != null) {
            ((ImageView) view.findViewById(R.id.chain)).setImageBitmap(shopPin);
          }
          
          MarkerOptions options = new MarkerOptions().visible(true)
                                                     .position(latLng)
                                                     .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtilities.createFromView(getWindowManager(),
                                                                                                                              view)));

          int selectedShopPinType = StockCalcs.getSelectedMarkerPin(shop.getStock(), _fewStock);
          
          ((ImageView) selectedView.findViewById(R.id.pin)).setImageResource(selectedShopPinType);
          
          if (shopPin != null) {
            ((ImageView) selectedView.findViewById(R.id.chain)).setImageBitmap(shopPin);
          }
          
          MarkerOptions selectedOptions = new MarkerOptions().visible(false)
                                                             .position(latLng)
                                                             .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtilities.createFromView(getWindowManager(),
                                                                                                                                     selectedView)));          
          
          // Both options go in one publishProgress call, so onProgressUpdate receives them
          // together as values[0] and values[1].
          publishProgress(Pair.create(i, options),
                          Pair.create(i, selectedOptions));
        } catch (Throwable e) {
          Log.d(TAG, "Error to parse latitude and longitude", e);
        }
      }
      
      return null;
    }
    
    @Override
    protected void onProgressUpdate(Pair<Integer, MarkerOptions>... values) {
      // Both entries are needed. The regular marker's id becomes the key both for the shop index
      // and for its selected twin, which is what onMarkerClick looks up.
      if (values != null && values.length >= 2) {
        Pair<Integer, MarkerOptions> regularShopPin = values[0];
        Pair<Integer, MarkerOptions> selectedShopPin = values[1];
        Marker marker = _map.addMarker(regularShopPin.second);
        Marker selectedMarker = _map.addMarker(selectedShopPin.second);
        _shopPosByMarkerId.put(marker.getId(), regularShopPin.first);
        _selectedMarkerByMarkerId.put(marker.getId(), selectedMarker);
      }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
      // Runs only after every shop has been processed, and not for a cancelled task, so a
      // cancelled reload leaves the map disabled until its replacement finishes.
      centerMap();
      hideProgress();
      enableMap(true);
    }
  }
  
  /**
   * SetUpShopTask.
   */
  public class SetUpShopTask extends AsyncTask<Integer,
                                               String,
                                               Shop> {
    /**
     * The shop id to fetch and the model count to show are both fixed when the task is built; the
     * execute parameters are not read.
     */
    private final Integer nModels, shopId;
    
    public SetUpShopTask(Integer shopId, Integer nModels) {
      this.shopId = shopId;
      this.nModels = nModels;
    }
    
    @Override
    protected void onPreExecute() {
      // Runs on the main thread inside execute(). It clears the current shop and hides the detail
      // content before the fetch.
      _currentDetailShop = null;
      _detailFragment.setContentShown(false);
    }

    @Override
    protected Shop doInBackground(Integer... params) {
      if (shopId == null) return null;
      
      // Starting from an error response keeps webResponseShop non-null when the web service call
      // throws, so the check below still runs.
      BaseResponseObject<Shop> webResponseShop = new BaseResponseObjectErrorString<Shop>();
      
      try {
        webResponseShop = WSShops.get(shopId.intValue());
      } catch (Throwable e) {
        Log.d(TAG, "WebService error: ", e);
      }
      
      // Null means the call threw, failed, or returned no valid data.
      return (webResponseShop.isSuccessValid() && webResponseShop.isDataValid()) ? webResponseShop
                                                                                     .getData()
                                                                                 : null;      
    }
    
    @Override
    protected void onPostExecute(Shop result) {
      // When the fetch fails, the detail content stays hidden and _currentDetailShop stays null,
      // so the models button does nothing.
      if (result == null) return;
      _currentDetailShop = result;
      
      _detailFragment.setModelsNumber(nModels);
      
      _detailFragment.setUpShop(result);
      _detailFragment.setContentShown(true);
    }
  }
  
  // /////////////
  // LoaderManager
  // /////////////
  
  @Override
  public Loader<BaseResponseArray<ShopWithModels>> onCreateLoader(int loaderId,
                                                                  Bundle arg1) {

    // Reload all state
    if (_reloadMapTask != null) _reloadMapTask.cancel(true);
    // Any running marker task is cancelled and its markers cleared, so pins from an earlier result
    // never mix with the new one. The pane returns to full map size while loading.
    clearMap();
    extendMap();
    showProgress();
    
    return new SearchableShopListLoader(this,
                                        _searchToken,
                                        _filterParams);
  }

  @Override
  public void onLoadFinished(Loader<BaseResponseArray<ShopWithModels>> loader,
                             BaseResponseArray<ShopWithModels> response) {
    // On success the marker indexes are reset and _shops is replaced before the new ReloadMapTask
    // reads it by index.
    if (response.isSuccessValid() && response.isDataValid()) {
      // Initialice state
      _shopPosByMarkerId = new HashMap<String, Integer>();
      _selectedMarkerByMarkerId = new HashMap<String, Marker>();
      _shops = response.getData();
      
      showProgress();
      // If the map is not ready, this task returns at once and onMapReady runs a fresh one. A
      // non-null _reloadMapTask is what tells onMapReady to do so.
      _reloadMapTask = new ReloadMapTask();
      _reloadMapTask.execute();
      
    } else {
      // On failure no markers are built, and the detail fragment shows its error content.
      hideProgress();
      _detailFragment.showErrorContent();
    }
  }

  @Override
  public void onLoaderReset(Loader<BaseResponseArray<ShopWithModels>> loader) {
    // Nothing
  }
  
  // ///////////
  // On Click’s
  // ///////////

  @Override
  public void onClick(View v) {
    // The compass button fits the camera to all shops plus the device position, the same as after
    // loading.
    if (v.getId() == R.id.compass) {
      centerMap();
    }
  }

  @Override
  public void onInfoButtonClicked(boolean shrink) {
    // The detail fragment's info button switches the pane between MID (shrink) and MIN.
    if (shrink) {
      shrinkMap();
    } else {
      minimizeMap();
    }
  }

  @Override
  public void onModelsButtonClicked() {
    // The model list opens only once the full shop has been fetched, and it uses that fetched
    // shop's id, chain name and name.
    if (_currentDetailShop != null) {
      Context context = getApplicationContext();
      
      startActivity(SearchableShopProductListActivity.newIntentInstance(context,
                                                                        _searchToken,
                                                                        _currentDetailShop.getShopId(),
                                                                        _currentDetailShop.getChainName(),
                                                                        _currentDetailShop.getName()));
    }
  } 
}
