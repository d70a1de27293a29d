/*
 * Shows one product's stock at one shop, with a map of the shop above a detail fragment. A caller
 * builds the launch Intent with newIntentInstance. onCreate reads the extras, fills the fragment,
 * requests the map asynchronously, builds the map-resize animator and starts a loader. The
 * loader's result parses the shop coordinates into _markerLatLng and loads the pin image, and the
 * image callbacks draw the marker. Tapping the map animates it to full weight and only then
 * enables interaction; back or a marker tap reverses this. _map, _shop and _markerLatLng stay null
 * until the map or the loader arrives, in either order.
 */
package es.norverex.android.ui.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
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
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.tasks.ShopDetailWithProductLoader;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.ShopProductDetailFragment;
import es.norverex.android.utilities.BitmapUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseObject;

public class ShopProductDetailActivity extends BaseActivity
		implements LoaderManager.LoaderCallbacks<BaseResponseObject<Shop>>,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener,
		Animator.AnimatorListener,
		ImageLoadingListener,
		ShopProductDetailFragment.OnInfoClickedListener,
		View.OnClickListener {
	private static final String TAG = "ShopProductDetAct";
	public static final String PARAM_SEARCH_TOKEN = "search-token";
	public static final String PARAM_PRODUCT_ID = "product-id";
	public static final String PARAM_SHOP_ID = "shop-id";
	public static final String PARAM_SUBTITLE = "subtitle";
	public static final String PARAM_PRODUCT = "product";

	private Shop _shop;
	private Product _product;
	private int _shopId;
	private String _subtitle;
	private int _searchToken;
	private int _productId;
	private MapFragment _mapFragment;
	private GoogleMap _map;
	private ShopProductDetailFragment _detailFragment;
	private RelativeLayout _mapContainer;
	/**
	 * Holds the target state rather than the current one: it is set before the animator starts, so
	 * onAnimationEnd knows whether to enable the map.
	 */
	private boolean _isMapExtended;
	/**
	 * One animator serves both directions: start() extends the map and reverse() shrinks it.
	 */
	private ValueAnimator _animation;
	private static final int LOADER_ID = 0;
	/**
	 * Stays null until the shop coordinates parse; while null, camera moves and marker creation
	 * are skipped.
	 */
	private LatLng _markerLatLng;
	private ImageButton _compassButton;
	/**
	 * Layout weight of the map container at rest; setUpMap applies it with a height of 0 so the
	 * LinearLayout sizes the container by weight.
	 */
	private static final float MAP_START_WEIGHT = 50.00f;
	private static final float MAP_END_WEIGHT = 100.00f;

	/**
	 * Without a Product extra, onCreate leaves _product null and the fragment is set up from the
	 * search token instead.
	 */
	public static Intent newIntentInstance(Context context, int token, int productId, int shopId, String subtitle) {
		Intent intent = new Intent(context, ShopProductDetailActivity.class);
		intent.putExtra(PARAM_SEARCH_TOKEN, token);
		intent.putExtra(PARAM_PRODUCT_ID, productId);
		intent.putExtra(PARAM_SHOP_ID, shopId);
		intent.putExtra(PARAM_SUBTITLE, subtitle);

		return intent;
	}

	/**
	 * product must be non-null because its id is read here; it is also parcelled whole so the
	 * fragment can show it before the loader returns.
	 */
	public static Intent newIntentInstance(Context context, int token, Product product, int shopId, String subtitle) {
		Intent intent = new Intent(context, ShopProductDetailActivity.class);
		intent.putExtra(PARAM_SEARCH_TOKEN, token);
		intent.putExtra(PARAM_PRODUCT_ID, product.getId());
		intent.putExtra(PARAM_SHOP_ID, shopId);
		intent.putExtra(PARAM_SUBTITLE, subtitle);
		intent.putExtra(PARAM_PRODUCT, product);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_product_detail);

		Intent intent = getIntent();
		_subtitle = intent.getStringExtra(PARAM_SUBTITLE);
		// Missing int extras default to -1 and are passed to the loader unchanged.
		_searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);
		_productId = intent.getIntExtra(PARAM_PRODUCT_ID, -1);
		_shopId = intent.getIntExtra(PARAM_SHOP_ID, -1);
		_product = intent.getParcelableExtra(PARAM_PRODUCT);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.ab_title_product_shop);
		setSubtitle(_subtitle);

		_mapContainer = (RelativeLayout) findViewById(R.id.map_container);
		_mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
		_detailFragment = ((ShopProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail));

		// A parcelled product takes precedence; otherwise the fragment only gets the token.
		if (_product != null) {
			_detailFragment.setUpProduct(_product);
		} else {
			_detailFragment.setUpToken(_searchToken);
		}

		_shop = null;
		_markerLatLng = null;
		// The map arrives asynchronously, so setUpMap below usually still sees a null _map and
		// skips the listener and map-type setup, which runs again once the map is ready; every map
		// call in this class checks for null for the same reason.
		_mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				_map = googleMap;
				setUpMap();
			}
		});
		_isMapExtended = false;
		_compassButton = (ImageButton) findViewById(R.id.compass);
		_compassButton.setOnClickListener(this);

		// The evaluator is given both the map container and the fragment's view and receives each
		// value from 50 to 100 over 200 ms; with this activity as listener, start and end toggle
		// map interaction.
		_animation = ValueAnimator.ofObject(new WeightTypeEvaluator(_mapContainer, _detailFragment.getView(), MAP_END_WEIGHT), MAP_START_WEIGHT, MAP_END_WEIGHT);
		_animation.setInterpolator(new AccelerateDecelerateInterpolator());
		_animation.setDuration(200);
		_animation.addListener(this);

		// Applies the starting weight and disables the map controls and the compass button before
		// any data arrives.
		setUpMap();

		// initLoader reuses a loader that already exists under this id, so a recreated activity
		// gets the cached result instead of a new request.
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an extended map; only an unextended map lets the activity finish.
		if (_isMapExtended) {
			shrinkMap();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public Loader<BaseResponseObject<Shop>> onCreateLoader(int id, Bundle args) {
		return new ShopDetailWithProductLoader(this, _searchToken, _productId, _shopId);
	}

	@Override
	public void onLoadFinished(Loader<BaseResponseObject<Shop>> loader, BaseResponseObject<Shop> result) {
		// Both checks must pass; otherwise nothing is drawn and the fragment switches to its error
		// content.
		if (result.isSuccessValid() && result.isDataValid()) {
			_shop = result.getData();
			reloadMap();
			reloadShop();

			if (_shop != null) {
				AnalyticReports.logEventWithShop(_shop, "Shop detail");
			}

			SharedPreferencesManager spm = new SharedPreferencesManager(getApplicationContext());
			if (spm.isUserLoggedIn()) {
				AnalyticReports.logEventShopWithUser(_shop, spm.getAccount());
			}
		} else {
			// The map keeps no marker in this case, because _markerLatLng is never set.
			_detailFragment.showErrorContent();
		}
	}

	@Override
	public void onLoaderReset(Loader<BaseResponseObject<Shop>> loader) {
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (!_isMapExtended) {
			extendMap();
		}
	}

	/**
	 * Returning true consumes the tap, so the map's default marker handling (info window, camera
	 * move) does not run.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (_isMapExtended) {
			shrinkMap();
		}
		return true;
	}

	@Override
	public void onAnimationStart(Animator animator) {
		// The map and compass are disabled for the whole animation, whichever direction it runs.
		enableMap(false);
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// The end state follows the flag: gestures and location controls come back after extending
		// and stay off after shrinking.
		enableMap(_isMapExtended);
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void OnInfoClicked(boolean visible) {
	}

	/**
	 * The position is stored before the image request, so whichever image callback later calls
	 * setMarker finds it set.
	 */
	private void reloadMap(double lat, double lng, String pinUrl) {
		_markerLatLng = new LatLng(lat, lng);
		ImageLoading.defaultLoad(pinUrl, this);
	}

	/**
	 * A null shop field or unparseable text such as "abc" is only logged; then no pin image is
	 * requested and _markerLatLng keeps its previous value.
	 */
	private void reloadMap() {
		try {
			double latitude = Double.parseDouble(_shop.getLatitude());
			double longitude = Double.parseDouble(_shop.getLongitude());
			reloadMap(latitude, longitude, _shop.getPinUrl());
		} catch (Throwable tr) {
			Log.d(TAG, "Error to parse latitude and longitude", tr);
		}
	}

	private void reloadShop() {
		_detailFragment.setContentShown(true);
		_detailFragment.setProductId(_productId);
		_detailFragment.setUpShop(_shop);
	}

	/**
	 * Before the controls are toggled, the camera is moved back to the marker whenever a position
	 * is known.
	 */
	private void enableMap(boolean enable) {
		if (_map != null) {
			if (_markerLatLng != null) {
				animateMap(_markerLatLng);
			}
			_map.setMyLocationEnabled(enable);
			_map.getUiSettings().setCompassEnabled(enable);
			_map.getUiSettings().setMyLocationButtonEnabled(enable);
			_map.getUiSettings().setAllGesturesEnabled(enable);
		}
		
		_compassButton.setEnabled(enable);
	}

	/**
	 * Runs twice: once from onCreate, usually with _map still null, and again from onMapReady.
	 * Only the map settings differ between the runs; the layout reset and disabling are repeated.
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

		enableMap(false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0,
				MAP_START_WEIGHT
				);

		_mapContainer.setLayoutParams(params);
		_isMapExtended = false;
	}

	/**
	 * The flag changes before the animator runs so that onAnimationEnd reads the new state.
	 */
	private void shrinkMap() {
		_isMapExtended = false;
		_animation.reverse();
	}

	private void extendMap() {
		_isMapExtended = true;
		_animation.start();
	}

	private void animateMap(LatLng latLng) {
		if (_map != null) {
			CameraPosition currentCameraPosition = _map.getCameraPosition();
			// Zoom has a floor of 13: a camera at zoom 10 animates to 13, while one at 15 keeps
			// 15.
			float mapZoom = currentCameraPosition.zoom < 13 ? 13 : currentCameraPosition.zoom;
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoom));
		}
	}

	/**
	 * Fits the camera to the shop and, when known, the user's location; padding is 85 converted
	 * through OtherUtilities.
	 */
	private void centerMap() {
		if (_shop != null && _map != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			try {
				double latitude = Double.parseDouble(_shop.getLatitude());
				double longitude = Double.parseDouble(_shop.getLongitude());
				LatLng shopLatLng = new LatLng(latitude, longitude);
				builder = new LatLngBounds.Builder();
				builder.include(shopLatLng);
			} catch (Throwable tr) {
				Log.d(TAG, "Error to parse latitude and longitude", tr);
			}

			Location location = null;

			// getMyLocation is wrapped because it can fail when the location layer is off; the
			// shop point alone then sets the bounds.
			try {
				location = _map.getMyLocation();
			} catch (Throwable tr) {
				Log.d(TAG, "MyLocation layer no enabled", tr);
			}

			if (location != null) {
				builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
			}

			// With neither point included, build() throws and the failure is only logged, so the
			// camera stays put.
			try {
				LatLngBounds bounds = builder.build();
				int padding = OtherUtilities.convertToDpi(getApplicationContext(), 85);
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
				_map.animateCamera(cu);
			} catch (Throwable tr) {
				Log.d(TAG, "There are no points for center", tr);
			}
		}
	}

	/**
	 * chainBmp is null when the pin image failed; the marker is then drawn with the stock pin
	 * alone.
	 */
	private void setMarker(Bitmap chainBmp) {
		// Creating marker.
		int fewStock = new SharedPreferencesManager(getApplicationContext()).getFewStock();
		LayoutInflater inflater = getLayoutInflater();
		View markerDesign = inflater.inflate(R.layout.marker_shop, null);

		// The pin drawable depends on the shop's stock compared with the fewStock threshold stored
		// in preferences.
		int pinDrawable = StockCalcs.getMarkerPin(_shop.getStock(), fewStock);
		ImageView pin = (ImageView) markerDesign.findViewById(R.id.pin);
		pin.setImageResource(pinDrawable);

		if (chainBmp != null) {
			ImageView chain = (ImageView) markerDesign.findViewById(R.id.chain);
			chain.setImageBitmap(chainBmp);
		}

		MarkerOptions markerOptions = null;
		if (_markerLatLng != null) {
			animateMap(_markerLatLng);
			// The inflated layout is rendered to a bitmap because a marker icon takes a bitmap,
			// not a view.
			markerOptions = new MarkerOptions()
					.position(_markerLatLng)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtilities.createFromView(getWindowManager(), markerDesign)));
		}

		if (_map != null) {
			// clear() removes any earlier marker, so a repeated load leaves only the newest one.
			_map.clear();
			if (markerOptions != null) {
				_map.addMarker(markerOptions);
			}
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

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
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onClick(View view) {
		// Only the compass button is handled, and it recentres the map instead of toggling its
		// size.
		if (view.getId() == R.id.compass) {
			centerMap();
		}
	}
}
