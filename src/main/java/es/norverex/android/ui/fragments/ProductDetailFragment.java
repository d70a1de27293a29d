/*
 * Shows one product's detail screen and its actions. After the activity is created it reads the
 * product, search token and color from the arguments and starts a loader that fetches the full
 * product. On success the result is merged into the passed product, analytics are logged and the
 * screen is built by a view builder. Taps on the size or color grid pick a variant into
 * _selectedProduct and rebuild the view, and sharing and every click act on that variant. Saving
 * runs a background task that reports back through a Handler, whose messages hide the progress
 * dialog and show the outcome.
 */
package es.norverex.android.ui.fragments;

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
import es.norverex.android.builders.ProductDetailViewSearchFromProduct;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Account;
import es.norverex.android.domain.AlarmForWs;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Town;
import es.norverex.android.modules.alarms.activities.SetAlarmActivity;
import es.norverex.android.modules.alarms.activities.SetAlarmProductSavedActivity;
import es.norverex.android.modules.books.activities.BookingTabListActivity;
import es.norverex.android.modules.in_shop.fragments.ScrollRunnable;
import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.services.SyncManager;
import es.norverex.android.tasks.ProductDetailLoader;
import es.norverex.android.tasks.SaveProductTask;
import es.norverex.android.ui.activities.PlainTextActivity;
import es.norverex.android.ui.activities.ProductShopTabListActivity;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.DialogUtilities;
import es.norverex.android.utilities.ErrorUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;

public class ProductDetailFragment extends BaseLoadingFragment implements LoaderManager.LoaderCallbacks<BaseResponseObject<Product>>, View.OnClickListener, Handler.Callback, AdapterView.OnItemClickListener, View.OnTouchListener {
	private static final int LOADER_ID = 0;

	private static final String ARG_PRODUCT = "product";
	private static final String ARG_SEARCH_TOKEN = "search_token";
	private static final String ARG_COLOR = "color";

	/**
	 * Created with this fragment as callback, so messages sent by the save task arrive in
	 * handleMessage on the Looper of the thread that constructs the fragment.
	 */
	private final Handler _handler = new Handler(this);
	
	private LayoutInflater _inflater;
	private ViewGroup _container;
	
	private ProgressDialog _progressDialog;
	
	/**
	 * Base product from the arguments; onLoadFinished merges the fetched data into this same
	 * object rather than replacing it.
	 */
	private Product _product;
	/**
	 * Variant currently shown and acted on; starts as _product and is reset to it after each load,
	 * then replaced on grid taps.
	 */
	private Product _selectedProduct;
	private int _searchToken;
	private int _color;

	private int _shopId;
	private String _shopName;
	private String _chainName;
	
	/**
	 * Values travel in the arguments Bundle so the system can rebuild the fragment with them; they
	 * are read back in onActivityCreated.
	 */
	public static ProductDetailFragment newInstance(Product product, int searchToken, int color) {
		ProductDetailFragment productDetailFragment =  new ProductDetailFragment();
		
		Bundle args = new Bundle();
		args.putParcelable(ARG_PRODUCT, product);
		args.putInt(ARG_SEARCH_TOKEN, searchToken);
		args.putInt(ARG_COLOR, color);
		
		productDetailFragment.setArguments(args);
		
		return productDetailFragment;
	}


	/**
	 * Returns an empty placeholder because the product view can only be built once the loader
	 * delivers data; setProductView later swaps it out through updateContentView.
	 */
	@Override
	public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this._inflater = inflater;
		this._container = container;

		return new View(getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments are read here, before initLoader below, because onCreateLoader needs
		// _product.getId(); reversing that order would hit a null _product.
		_product = getArguments().getParcelable(ARG_PRODUCT);
		_selectedProduct = _product;
		_searchToken = getArguments().getInt(ARG_SEARCH_TOKEN);
		_color = getArguments().getInt(ARG_COLOR);
				
		_progressDialog = new ProgressDialog(getActivity());
		_progressDialog.setTitle("");
		_progressDialog.setMessage(getString(R.string.msg_saving_with_dots));
		_progressDialog.setIndeterminate(true);
		// Not cancelable so the user cannot dismiss it while a save is running; handleMessage
		// hides it when the task reports back.
		_progressDialog.setCancelable(false);

		setHasOptionsMenu(true);
		
		setLoadingVisible(true);
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onDestroy() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_product_detail, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			
			// Shares the chosen variant's text; if nothing is selected the item is still consumed
			// and nothing is shared.
			if (_selectedProduct != null) {
				String shareText = _selectedProduct.getShareText(getActivity());
				
				// The cast assumes the host is a BaseActivity; any failure there or in sharing,
				// including a ClassCastException, is logged and swallowed.
				try {
					((BaseActivity) getActivity()).shareText(shareText);
				} catch (Throwable any) {
					CrashReports.logException(any);
				}
			}
			
			return true;
			
		} else {

			return super.onOptionsItemSelected(item);
			
		}
	}

	/**
	 * Rebuilds and replaces the whole content view from _product and _selectedProduct, so it runs
	 * after every load and every grid tap and wires listeners again on each fresh view. The alarm,
	 * save and book buttons are used without a null check, so the built layout must contain them;
	 * the other targets are optional.
	 */
	private void setProductView() {
		SharedPreferencesManager pref = new SharedPreferencesManager(getActivity());
		View productView = new ProductDetailViewSearchFromProduct(getActivity(), 
				_inflater, 
				getChildFragmentManager(), 
				pref.getFewStock(),
				null,
				_product,
				_selectedProduct,
				_color).build();

		updateContentView(productView);
		setContentShown(true);
		
		Button alarm = (Button) productView.findViewById(R.id.alarm);
		alarm.setOnClickListener(this);
		
		Button save = (Button) productView.findViewById(R.id.save);
		save.setOnClickListener(this);
		
		Button book = (Button) productView.findViewById(R.id.book);
		book.setOnClickListener(this);

		ViewGroup highlightedContainer = (ViewGroup) productView.findViewById(R.id.highlighted_container);
		if (highlightedContainer != null) {
			highlightedContainer.setOnClickListener(this);
		}

		ViewGroup characteristicsContainer = (ViewGroup) productView.findViewById(R.id.characteristics_container);
		if (characteristicsContainer != null) {
			characteristicsContainer.setOnClickListener(this);
		}

		ViewGroup header_container = (ViewGroup) productView.findViewById(R.id.header_container);
		if (header_container != null) {
			header_container.setOnClickListener(this);
		}
		
		Button buttonSeeShops = (Button) productView.findViewById(R.id.see_shops);

		if (buttonSeeShops != null) {
			buttonSeeShops.setOnClickListener(this);
		}
		
		GridView gridViewHorizontal = (GridView) productView.findViewById(R.id.horizontal_gridView);

		if (gridViewHorizontal != null) {
			gridViewHorizontal.setOnItemClickListener(this);
			// Moves the grid to the index its adapter reports as selected, so the rebuilt grid
			// opens at the chosen entry.
			ProductListAdapterSize mAdapter = (ProductListAdapterSize) gridViewHorizontal.getAdapter();

			if (mAdapter != null) {
				gridViewHorizontal.setSelection(mAdapter.getItemSelected());
			}

		}

		GridView gridViewVertical = (GridView) productView.findViewById(R.id.grid_vertical);

		if (gridViewVertical != null) {
			gridViewVertical.setOnItemClickListener(this);
			ProductListAdapterColors mAdapter = (ProductListAdapterColors) gridViewVertical.getAdapter();

			if (mAdapter != null) {
				gridViewVertical.setSelection(mAdapter.getItemSelected());
			}
			// Both the root and the color grid get the touch listener: touches on the grid stop
			// the parent from intercepting, touches elsewhere restore it.
			productView.setOnTouchListener(this);
			gridViewVertical.setOnTouchListener(this);
		}

		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView);

		if (horizontalScrollView != null) {
			// INVISIBLE rather than GONE keeps it laid out, and post defers the runnable to a
			// later pass of the UI message queue instead of running it now.
			horizontalScrollView.setVisibility(View.INVISIBLE);
			horizontalScrollView.post(new ScrollRunnable((GridView)getView().findViewById(R.id.horizontal_gridView),
									(HorizontalScrollView)getView().findViewById(R.id.horizontalScrollView)));
		}
	}

	/**
	 * The account is attached only for a logged-in user; the stored town is read without a null
	 * check, so one must be set.
	 */
	private void logAnalytics() {
		SharedPreferencesManager pref = new SharedPreferencesManager(getActivity());

		Account userAccount = null;

		if (pref.isUserLoggedIn()) {
			userAccount = pref.getAccount();
		}

		AnalyticReports.logEventWithProduct(_selectedProduct, pref.getTown().getName(), _shopName, _chainName, userAccount);
	}

	/**
	 * Starts from the current variant's color and size and overrides only the dimension the tapped
	 * grid controls. Example: with red in size M showing, tapping size L looks up red/L; if that
	 * variant is missing it takes the first red variant, and if none exists the base product.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View gridView, int i, long l) {
		String finalColor = "";
		String finalSize = "";

		finalColor = (_selectedProduct == null ? _product.getColor() : _selectedProduct.getColor());
		finalSize = (_selectedProduct == null ? _product.getSize() : _selectedProduct.getSize());

		if (adapterView.getId() == R.id.horizontal_gridView) {

			ProductListAdapterSize mAdapter = (ProductListAdapterSize) adapterView.getAdapter();
			mAdapter.setItemSelected(i);
			finalSize = mAdapter.getItem(i);

		} else if (adapterView.getId() == R.id.grid_vertical) {

			ProductListAdapterColors mAdapter = (ProductListAdapterColors) adapterView.getAdapter();
			mAdapter.setItemSelected(i);

			finalColor = mAdapter.getKey(i);

		}

		// Fall back to the first variant of the color, then to the base product
		_selectedProduct = _product.findMpnProductBySizeAndColor(finalColor, finalSize);

		if (_selectedProduct == null) {
			_selectedProduct = _product.findMpnFirstProductByColor(finalColor);
		}

		if (_selectedProduct == null) {
			_selectedProduct = _product;
		}
		
		setProductView();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Keep the parent from stealing touches while the color grid scrolls
		if (view.getId() == R.id.grid_vertical) {
			view.getParent().requestDisallowInterceptTouchEvent(true);
		} else {
			// For the root view the grid is found among its children and its parent may intercept
			// the gesture again.
			view.findViewById(R.id.grid_vertical).getParent().requestDisallowInterceptTouchEvent(false);
		}
		// Returning false leaves the event unconsumed, so the views' own scrolling and click
		// handling still run.
		return false;
	}

	@Override
	public Loader<BaseResponseObject<Product>> onCreateLoader(int id, Bundle args) {
		// Fetches by the base product's id, never the selected variant, together with the search
		// token from the arguments.
		return new ProductDetailLoader(getActivity(),
				_product.getId(),
				_searchToken);
	}

	@Override
	public void onLoadFinished(Loader<BaseResponseObject<Product>> loader, BaseResponseObject<Product> result) {
		// getSuccess() yields a Boolean that may be null, hence the null check before unboxing;
		// any other outcome shows the error state.
		if (result != null && result.getSuccess() != null && result.getSuccess()) {
			_product.merge(result.getData());
			_selectedProduct = _product;

			logAnalytics();

			setProductView();			
			setContentShown(true);
		} else {
			setErrorVisible();
		}
	}

	@Override
	public void onLoaderReset(Loader<BaseResponseObject<Product>> loader) {
	}

	@Override
	public void onClick(View v) {
		SharedPreferencesManager prefs = new SharedPreferencesManager(getActivity());

		Product product = _product;

		if (_selectedProduct != null) {
			product = _selectedProduct;
		}


		switch (v.getId()) {
			case R.id.save:
				String _userLogged = prefs.getUserSessionId();
				String _pushId =prefs.getPushId();
				Town town = prefs.getTown();
				int range = prefs.getRange();

				// With no login the login popup opens; a missing session id, push id, town or
				// product shows a generic error; only then is the dialog shown and the save task
				// started.
				if(!prefs.isUserLoggedIn()) {
					Intent intent = new Intent(getActivity(), LoginPopupActivity.class);
					startActivity(intent);
				} else if(_userLogged == null || _pushId == null || town == null || product == null){
					Toast.makeText(getActivity(), R.string.msg_error, Toast.LENGTH_SHORT).show();
				} else {
					_progressDialog.show();

					// The request is a multi-shop alarm for this product, centred on the stored
					// town's coordinates within the stored range; the task reports back through
					// _handler.
					AlarmForWs alarm = new AlarmForWs(OnairConstants.AlarmType.MULTI_SHOP, product.getId(), null, null, null, town.getLatitude().floatValue(), town.getLongitude().floatValue(), range, town.getName());
					new SaveProductTask(_handler).execute(alarm);
				}

			break;

			case R.id.alarm:
				startActivity(SetAlarmActivity.newMultiShopIntentInstance(getActivity(), 
									product.getId(),
									String.valueOf(product.getPrice())));
			break;
			
			case R.id.book:

				// Only the three states below are handled; any other state leaves the tap without
				// effect.
				Product.BookingState bookingState = Product.getBookingState(product, null);

				switch (bookingState) {
					case CAN:

						startActivity(BookingTabListActivity.newIntentInstance(getActivity(), _searchToken, product));

						break;

					case NOT_BY_PRODUCT:

						DialogUtilities.showProductCanNotBook(getActivity(), getFragmentManager());

						break;

					case NOT_BY_SHOP:

						DialogUtilities.showProductCanNotBookByShop(getActivity(), getFragmentManager());

						break;
				}

			break;


			case R.id.highlighted_container:
				Intent plainTextActivityHighlights = new Intent(getActivity().getApplicationContext(), PlainTextActivity.class);
				plainTextActivityHighlights.putExtra("title", getString(R.string.product_detail_highlighted));
				plainTextActivityHighlights.putExtra("text-string", product.getHighlights());

				startActivity(plainTextActivityHighlights);

				break;

			case R.id.characteristics_container:
				Intent plainTextActivityCharacteristics = new Intent(getActivity().getApplicationContext(), PlainTextActivity.class);
				plainTextActivityCharacteristics.putExtra("title", getString(R.string.product_detail_characteristics));
				plainTextActivityCharacteristics.putExtra("text-string", product.getCharacteristics());

				startActivity(plainTextActivityCharacteristics);

				break;

			case R.id.header_container:
			case R.id.see_shops:
				startActivity(ProductShopTabListActivity.newIntentInstance(getActivity(), _searchToken, product));

				break;
		}
	}

	
	/**
	 * Receives the save task's result: what 0 means success, -1 an error with the WsError in obj,
	 * and anything else returns false so the message is handled elsewhere. The dialog is hidden,
	 * not dismissed, so the same instance can be shown again for the next save.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (_progressDialog.isShowing()) {
			_progressDialog.hide();
		}
		
		if (msg.what == 0) {
			// The result can arrive after the fragment has left its activity; then the message is
			// consumed without acting.
			if (getActivity() == null) {
				return true;
			}
			SyncManager.forceSync(getActivity());
			
			Intent alarmSavedIntent = new Intent(getActivity(), SetAlarmProductSavedActivity.class);
			getActivity().startActivity(alarmSavedIntent);
			
			return true;
			
		} else if (msg.what == -1) {
			BaseResponse.WsError error = null;
			
			// A payload of another type throws on the cast; that is logged and error stays null,
			// which falls back to the default message below.
			try {
				error = (BaseResponse.WsError) msg.obj;
			} catch (Throwable any) {
				CrashReports.logException(any);
			}
			
			if (error == null) {
				Toast.makeText(getActivity(), BaseResponse.WsError.getDefaultErrorMessage(getActivity()), Toast.LENGTH_SHORT).show();
				
			} else if (BaseResponse.isErrorFromSession(error)) {
				ErrorUtilities.invalidUserSession(getActivity(), true);

			} else {
				Toast.makeText(getActivity(), error.getMessage(getActivity(), null), Toast.LENGTH_SHORT).show();
			}
			
			return true;
		} else {
			return false;
		}		
	}

}
