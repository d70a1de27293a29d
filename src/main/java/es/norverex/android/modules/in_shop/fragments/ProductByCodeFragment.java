/*
 * Shows the result of looking up a scanned code in the shop stored in shared preferences, with
 * separate screens for found, not found and no network. newInstance stores the code in the
 * arguments, onActivityCreated reads it along with the shop and session, and onResume calls
 * reload. reload either starts LoadProductTask, whose onPostExecute fills _product and
 * _selectedProduct and picks the found or not-found view, or shows the no-network view. Size and
 * colour taps pick a variant and rebuild the found view. The save button runs SaveProductTask,
 * which reports back through _handler to handleMessage, and the host activity must implement
 * OnProductLoadingListener.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.norverex.android.AnalyticReports;
import es.norverex.android.CrashReports;
import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapterColors;
import es.norverex.android.adapters.ProductListAdapterSize;
import es.norverex.android.builders.ProductDetailViewScannedCodeBuilder;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Account;
import es.norverex.android.domain.AlarmForWs;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.Town;
import es.norverex.android.modules.alarms.activities.SetAlarmActivity;
import es.norverex.android.modules.alarms.activities.SetAlarmProductSavedActivity;
import es.norverex.android.modules.books.activities.BookingOrderActivity;
import es.norverex.android.modules.in_shop.actitivies.SelectShopActivity;
import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.services.SyncManager;
import es.norverex.android.tasks.SaveProductTask;
import es.norverex.android.ui.activities.PlainTextActivity;
import es.norverex.android.ui.activities.shops.SearchableShopProductShopDetailActivity;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.DialogUtilities;
import es.norverex.android.utilities.ErrorUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSShops;

import java.util.List;

public class ProductByCodeFragment extends BaseLoadingFragment implements View.OnClickListener, Handler.Callback,
        View.OnTouchListener, AdapterView.OnItemClickListener {
    /**
     * Key under which newInstance stores the scanned code and onActivityCreated reads it back.
     */
    private static final String PARAM_CODE = "code";

    /**
     * Set in onActivityCreated and replaced in onResume by the shop stored in preferences, so it
     * follows whatever the shop selection screen saved.
     */
    private Shop _shop;
    private String _code;
    private Product _product;
    /**
     * Variant the user has picked by size and colour; it equals _product right after a successful
     * load and is null after a failed one, and the share, alarm, book, save and detail actions all
     * read it.
     */
    private Product _selectedProduct;
    private LoadProductTask _loadProductTask;
    private String _userSessionId;
    /**
     * True once a lookup has completed while the fragment was attached; reload starts no new
     * request while it is set, and only a shop change in onResume clears it.
     */
    private boolean _wsMade;
    /**
     * Built in onActivityCreated, shown when a save starts, hidden in handleMessage and dismissed
     * in onDestroy.
     */
    private ProgressDialog _progressDialog;

    private Menu _menu;

    /**
     * The current content view, rebuilt by each of the three set...View methods and searched for
     * buttons and grids afterwards.
     */
    private View _viewInflate;
    /**
     * Inflater and container are kept from obtainContentView so views can be inflated later, once
     * the lookup result is known.
     */
    private LayoutInflater _inflater;
    private ViewGroup _container;

    private OnProductLoadingListener _listener;
    /**
     * Created with this fragment as its callback, so messages that SaveProductTask sends to it
     * arrive in handleMessage on the thread that created the fragment.
     */
    private final Handler _handler = new Handler(this);

    /**
     * The code travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, rather than in a field.
     */
    public static ProductByCodeFragment newInstance(final String code) {
        ProductByCodeFragment fragment = new ProductByCodeFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns an empty placeholder; the real content is swapped in later through updateContentView
     * once reload has decided which screen to show.
     */
    @Override
    public View obtainContentView(final LayoutInflater inflater, final ViewGroup container,
                                  final Bundle savedInstanceState) {
        _inflater = inflater;
        _container = container;

        return new View(getActivity());
    }

    /**
     * Fails fast if the host does not implement the listener, so every later use of _listener can
     * assume it is non-null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            _listener = (OnProductLoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnProductLoadingListener");
        }
    }

    /**
     * Resetting the product state and _wsMade here makes the first onResume start a lookup. _shop
     * must be set before onResume runs, because onResume reads its id without a null check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _loadProductTask = null;
        _product = null;
        _selectedProduct = null;
        _wsMade = false;

        // Shop and user loading
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        _shop = preferencesManager.getShop();
        _userSessionId = preferencesManager.getUserSessionId();

        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setTitle("");
        _progressDialog.setMessage(getString(R.string.msg_saving_with_dots));
        _progressDialog.setIndeterminate(true);
        _progressDialog.setCancelable(false);

        setHasOptionsMenu(true);
        _code = getArguments().getString(PARAM_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean shopChanged = false;
        Shop profileShop = new SharedPreferencesManager(getActivity()).getShop();

        // Example: the fragment loaded shop 5 and the user then chose shop 7 on the selection
        // screen; the ids differ, shopChanged becomes true, _wsMade is cleared and a new lookup
        // for shop 7 starts.
        if (_shop.getShopId() != profileShop.getShopId()) {
            shopChanged = true;
        }
        // Gives priority to the shop selection menu selected shop
        _shop = profileShop;

        // Setting a new product
        reload(shopChanged);
    }

    @Override
    public void onDestroy() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Sharing stays hidden until a product is found; setShareMenuVisibility turns it on or off
     * later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        _menu = menu;
        inflater.inflate(R.menu.menu_product_detail, menu);
        _menu.findItem(R.id.action_share).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares the selected variant, not the base product; casting to BaseActivity fails for
        // other hosts, and that failure is only logged.
        if (item.getItemId() == R.id.action_share) {
            if (_selectedProduct == null)
                OtherUtilities.showFunctionalityNotAvailable(getActivity());
            else {
                String shareText = _selectedProduct.getShareText(getActivity(), _shop);
                try {
                    BaseActivity activity = (BaseActivity) getActivity();
                    activity.shareText(shareText);
                } catch (Throwable t) {
                    CrashReports.logException(t);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu may not exist yet when a result arrives, so a missing menu or item is simply
     * skipped.
     */
    private void setShareMenuVisibility(boolean visible) {
        if (_menu != null && _menu.findItem(R.id.action_share) != null)
            _menu.findItem(R.id.action_share).setVisible(visible);
    }

    /**
     * Shows shop, chain and scanned code with a button to change shop; no product data is
     * involved, so it works without a lookup.
     */
    private void setNoInternetView() {
        // Loading view
        _viewInflate = _inflater.inflate(R.layout.fragment_product_by_code_no_internet, _container, false);
        updateContentView(_viewInflate);
        setContentShown(true);

        // Shop info and scanned code
        TextView shop = (TextView) _viewInflate.findViewById(R.id.shop_name);
        shop.setText(StringUtilities.getString(_shop.getName()));

        TextView chainName = (TextView) _viewInflate.findViewById(R.id.chain_name);
        chainName.setText(StringUtilities.getString(_shop.getChainName()));

        TextView code = (TextView) _viewInflate.findViewById(R.id.scanned_code);
        code.setText(_code);

        // Change shop button
        ((Button) _viewInflate.findViewById(R.id.change_shop)).setOnClickListener(this);

        // Hide share button
        setShareMenuVisibility(false);

        // Logs the scan with whatever variant is currently selected, which can still be one from
        // an earlier lookup when the shop changed.
        if (_shop != null)
            AnalyticReports.logEventProductScanned(_shop, _selectedProduct, _code);
    }

    /**
     * Same layout idea as the no-network view, with the chain logo and help text added for a code
     * the service did not match.
     */
    private void setProductNotFoundView() {
        // Loading view
        _viewInflate = _inflater.inflate(R.layout.fragment_product_by_code_not_found, _container, false);
        updateContentView(_viewInflate);
        setContentShown(true);

        // Shop info and scanned code
        ImageView shopLogo = (ImageView) _viewInflate.findViewById(R.id.chain_logo_header);
        ImageLoading.defaultLoad(_shop.getChainLogoHeader(), shopLogo);

        TextView shop = (TextView) _viewInflate.findViewById(R.id.shop_name);
        shop.setText(StringUtilities.getString(_shop.getName()));
        shop.setTextColor(getResources().getColor(R.color.red));

        TextView code = (TextView) _viewInflate.findViewById(R.id.scanned_code);
        code.setText(_code);

        TextView tips = (TextView) _viewInflate.findViewById(R.id.scan_help);
        tips.setText(Html.fromHtml(getString(R.string.in_shop_help_invalid_scanned_code)));

        // Change shop button
        ((Button) _viewInflate.findViewById(R.id.change_shop)).setOnClickListener(this);

        // Hide share button
        setShareMenuVisibility(false);

        if (_shop != null)
            AnalyticReports.logEventProductScanned(_shop, _selectedProduct, _code);
    }

    /**
     * The builder renders the product and the selected variant, using the few-stock threshold from
     * preferences. Because onItemClick calls this again after each selection, every listener below
     * is attached again to the fresh view.
     */
    private void setProductFoundView() {
        // Loading the built view with listeners
        final SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        final int fewStock = preferencesManager.getFewStock();
        _viewInflate = new ProductDetailViewScannedCodeBuilder(getActivity(), _inflater, getChildFragmentManager(),
                fewStock, _shop, _product, _selectedProduct, null).build();
        updateContentView(_viewInflate);

        // Loading UI
        setContentShown(true);

        // Listeners
        ((Button) _viewInflate.findViewById(R.id.alarm)).setOnClickListener(this);
        ((Button) _viewInflate.findViewById(R.id.save)).setOnClickListener(this);
        ((Button) _viewInflate.findViewById(R.id.book)).setOnClickListener(this);

        // These containers are optional in the built view, so each is null-checked before wiring
        // its click.
        ViewGroup viewGroup = (ViewGroup) _viewInflate.findViewById(R.id.highlighted_container);
        if (viewGroup != null)
            viewGroup.setOnClickListener(this);

        viewGroup = (ViewGroup) _viewInflate.findViewById(R.id.characteristics_container);
        if (viewGroup != null)
            viewGroup.setOnClickListener(this);

        // Original shop
        viewGroup = (ViewGroup) _viewInflate.findViewById(R.id.header_container);
        if (viewGroup != null) {
            viewGroup.setOnClickListener(this);
        }

        // Sharing
        setShareMenuVisibility(true);

        // GridViews
        GridView gridView = (GridView) _viewInflate.findViewById(R.id.horizontal_gridView);
        // Restores the highlighted size in the rebuilt grid from the adapter's stored selection.
        if (gridView != null) {
            gridView.setOnItemClickListener(this);

            // Selecting the size for this product
            ProductListAdapterSize productListAdapter = (ProductListAdapterSize) gridView.getAdapter();
            if (productListAdapter != null)
                gridView.setSelection(productListAdapter.getItemSelected());
        }

        gridView = (GridView) _viewInflate.findViewById(R.id.grid_vertical);
        if (gridView != null) {
            gridView.setOnItemClickListener(this);

            // Selecting the color for this product
            ProductListAdapterColors productListAdapter = (ProductListAdapterColors) gridView.getAdapter();
            if (productListAdapter != null)
                gridView.setSelection(productListAdapter.getItemSelected());

            // The root view and the colour grid share onTouch, which decides whether the parent
            // may steal vertical scroll gestures.
            _viewInflate.setOnTouchListener(this);
            gridView.setOnTouchListener(this);
        }

        // Looked up through getView() rather than _viewInflate. The scroll view is hidden, and a
        // ScrollRunnable receiving the size grid and the scroll view is posted so it runs after
        // the current layout pass.
        HorizontalScrollView horizontalScrollView =
                (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView);
        if (horizontalScrollView != null) {
            horizontalScrollView.setVisibility(View.INVISIBLE);
            horizontalScrollView.post(new ScrollRunnable(
                    (GridView) getView().findViewById(R.id.horizontal_gridView),
                    (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView)));
        }
    }

    /**
     * Clears _wsMade only when asked, so a shop change forces a new request even if a lookup
     * already completed.
     */
    private void reload(boolean hasToBeReloaded) {
        if (hasToBeReloaded)
            _wsMade = false;

        reload();
    }

    /**
     * Three outcomes: no result yet with network starts a lookup, no result yet without network
     * shows the offline view, and a completed lookup leaves the current view untouched, which
     * keeps the chosen variant when returning from another screen.
     */
    private void reload() {
        boolean networkAvailable = _listener.isNetworkAvailable();
        if (!_wsMade && networkAvailable) {
            // Loading view
            setContentShown(false);

            // Talking to activity
            _listener.onProductLoading();

            // Loading product data and showing loading ui
            if (_loadProductTask != null)
                _loadProductTask.cancel(true);

            // Shop id, code and session are copied into the task now, so later changes to the
            // fields do not affect this request.
            _loadProductTask = new LoadProductTask(_shop.getShopId(), _code, _userSessionId);
            _loadProductTask.execute();
        } else if (!_wsMade && !networkAvailable) {
            // Loading view
            setContentShown(false);

            // Processing not found
            _listener.onNoInternetConnectionFound(_shop.getChainName());
            setNoInternetView();
        }
    }

    /**
     * Starts from the current variant's colour and size and replaces only the one the tapped grid
     * controls. Example: the variant is red and M and the user taps L; if no red L exists, the
     * first red variant is used, and if none exists, the base product.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String color = _selectedProduct == null ? _product.getColor() : _selectedProduct.getColor();
        String size = _selectedProduct == null ? _product.getSize() : _selectedProduct.getSize();

        if (parent.getId() == R.id.horizontal_gridView) {
            ProductListAdapterSize adapter = ((ProductListAdapterSize) parent.getAdapter());
            adapter.setItemSelected(position);
            size = adapter.getItem(position);

        } else if (parent.getId() == R.id.grid_vertical) {
            ProductListAdapterColors adapter = ((ProductListAdapterColors) parent.getAdapter());
            adapter.setItemSelected(position);
            color = adapter.getKey(position);
        }

        _selectedProduct = _product.findMpnProductBySizeAndColor(color, size);
        if (_selectedProduct == null)
            _selectedProduct = _product.findMpnFirstProductByColor(color);

        if (_selectedProduct == null)
            _selectedProduct = _product;

        setProductFoundView();
    }

    @Override
    public void onClick(View v) {
        // Handles the buttons of all three screens; change_shop only occurs on the not-found and
        // no-network views, the others only on the found view.
        switch (v.getId()) {
            case R.id.alarm: {
                // The alarm screen receives the price as text, together with the current stock of
                // the selected variant.
                String price = String.valueOf(_selectedProduct.getPrice());
                Intent intent = SetAlarmActivity.newUniShopIntentInstance(getActivity(), _selectedProduct.getId(),
                        _shop.getShopId(), price, _shop.getChainName(), _shop.getName(),
                        _selectedProduct.getStock());
                startActivity(intent);
                break;
            }
            case R.id.book: {
                // Only CAN opens the booking form; the other states explain whether the shop or
                // the product prevents booking.
                switch (Product.getBookingState(_selectedProduct, _shop)) {
                    case CAN:
                        Intent intent = BookingOrderActivity.newIntentInstance(getActivity(), _shop.getShopId(),
                                _selectedProduct.getId());
                        startActivity(intent);
                        break;
                    case NOT_BY_SHOP:
                        DialogUtilities.showProductCanNotBookByShop(getActivity(), getFragmentManager());
                        break;
                    case NOT_BY_PRODUCT:
                        DialogUtilities.showProductCanNotBook(getActivity(), getFragmentManager());
                        break;
                    default:
                        break;
                }
                break;
            }
            case R.id.change_shop:
                startActivity(new Intent(getActivity(), SelectShopActivity.class));
                break;

            case R.id.characteristics_container: {
                Intent intent = new Intent(getActivity().getApplicationContext(), PlainTextActivity.class);
                intent.putExtra("title", getString(R.string.product_detail_characteristics));
                intent.putExtra("text-string", _selectedProduct.getCharacteristics());
                startActivity(intent);
                break;
            }

            // Guarded because the header might be tapped before a variant exists.
            case R.id.header_container: {
                if (_shop != null && _selectedProduct != null) {
                    Intent shopsIntent =
                            SearchableShopProductShopDetailActivity.newIntentInstance(getActivity(), -1,
                                    _selectedProduct.getId(), _shop.getShopId(), _shop.getName());
                    startActivity(shopsIntent);
                }
                break;
            }

            case R.id.highlighted_container: {
                Intent intent = new Intent(getActivity().getApplicationContext(), PlainTextActivity.class);
                intent.putExtra("title", getString(R.string.product_detail_highlighted));
                intent.putExtra("text-string", _selectedProduct.getHighlights());
                startActivity(intent);
                break;
            }
            // Saving requires a logged-in user, then a session id, push id and stored town; a
            // missing value shows a generic error instead of sending a request.
            case R.id.save: {
                SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());

                String sessionId = preferencesManager.getUserSessionId();
                String pushId = preferencesManager.getPushId();
                Town town = preferencesManager.getTown();
                int range = preferencesManager.getRange();

                if (!preferencesManager.isUserLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginPopupActivity.class));

                } else if (sessionId == null || pushId == null || town == null) {
                    Toast.makeText(getActivity(), R.string.msg_error, Toast.LENGTH_SHORT).show();

                } else {
                    _progressDialog.show();
                    // Builds a single-shop alarm from the selected variant, the current shop and
                    // the stored town's coordinates and range; the result returns through
                    // _handler.
                    final AlarmForWs item = new AlarmForWs(OnairConstants.AlarmType.UNI_SHOP,
                            _selectedProduct.getId(), null, null, _shop.getShopId(),
                            town.getLatitude().floatValue(), town.getLongitude().floatValue(), range,
                            town.getName());
                    new SaveProductTask(_handler).execute(item);
                }
                break;
            }
        }
    }

    /**
     * what 0 means the save succeeded and -1 means it failed; any other value is left unhandled by
     * returning false. hide rather than dismiss keeps the dialog reusable for the next save.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        if (_progressDialog.isShowing())
            _progressDialog.hide();

        // When detached there is no UI to update, but 0 and -1 are still reported as handled.
        if (getActivity() == null)
            return msg.what == 0 || msg.what == -1;

        if (msg.what == 0) {
            // Forcing sync
            SyncManager.forceSync(getActivity());

            Intent intent = new Intent(getActivity(), SetAlarmProductSavedActivity.class);
            getActivity().startActivity(intent);
            return true;
        } else if (msg.what == -1) {
            // A payload of the wrong type is logged and treated as missing, which falls back to
            // the default error text.
            BaseResponse.WsError errorMessage = null;
            try {
                errorMessage = (BaseResponse.WsError) msg.obj;
            } catch (Throwable t) {
                CrashReports.logException(t);
            }
            if (errorMessage == null) {
                Toast.makeText(getActivity(), BaseResponse.WsError.getDefaultErrorMessage(getActivity()),
                        Toast.LENGTH_SHORT).show();
            } else {
                // A session error invalidates the stored session; any other error shows its own
                // message.
                if (BaseResponse.isErrorFromSession(errorMessage))
                    ErrorUtilities.invalidUserSession(getActivity(), true);
                else
                    Toast.makeText(getActivity(), errorMessage.getMessage(getActivity(), null), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Returning false lets normal touch handling and scrolling continue after adjusting
     * interception.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.grid_vertical) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            // The only other view registered is the root content view, so this finds the colour
            // grid inside it and lets the grid's parent intercept touches again.
            v.findViewById(R.id.grid_vertical).getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    /*
     * Sizes the gridview so that all the given sizes fit in a single row
     * with a fixed column width.
     */
    private void gridViewSetting(GridView gridView, List<String> sizes) {
        // Each size gets 70 density-independent pixels; the row width is that times the number of
        // sizes.
        int sizesLenght = sizes.size();
        int itemWidth = 70;

        DisplayMetrics metrics = new DisplayMetrics();
        Context context = getActivity().getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;

        // Example: 4 sizes at density 2.0 give 4 * 70 * 2 = 560 pixels for the grid and 140 pixels
        // per column.
        int gridSizeLaoutParams = (int) (sizesLenght * itemWidth * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridSizeLaoutParams,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (itemWidth * density));
        gridView.setHorizontalSpacing(2);
        gridView.setStretchMode(GridView.STRETCH_SPACING);
        // One column per size keeps every size on a single row.
        gridView.setNumColumns(sizesLenght);

    }

    /**
     * The second event is sent only when a town is stored, and requires a non-null _shop. The
     * account is sent only when the user is logged in.
     */
    private void logAnalytics() {
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());

        Account account = null;
        if (preferencesManager.isUserLoggedIn())
            account = preferencesManager.getAccount();

        if (_shop != null)
            AnalyticReports.logEventProductScanned(_shop, _selectedProduct, _code);

        Town town = preferencesManager.getTown();
        if (town != null)
            AnalyticReports.logEventWithProduct(_selectedProduct, town.getName(),
                    _shop.getName(), _shop.getChainName(), account);
    }

    /**
     * Runs the product lookup off the main thread and writes its result into the fragment's fields
     * on the main thread.
     */
    private class LoadProductTask extends AsyncTask<String, Integer, BaseResponseObject<Product>> {

        private int shopId;
        private String code;
        private String userSessionId;

        public LoadProductTask(int shopId, String code, String userSessionId) {
            this.shopId = shopId;
            this.code = code;
            this.userSessionId = userSessionId;
        }

        /**
         * reload also calls onProductLoading just before execute, so the listener receives it
         * twice per lookup and must tolerate repeated calls.
         */
        @Override
        protected void onPreExecute() {
            _listener.onProductLoading();
        }

        @Override
        protected BaseResponseObject<Product> doInBackground(String... urls) {
            // Starts from an empty error response, so a lookup that throws still returns a
            // response object instead of failing the task.
            BaseResponseObject<Product> response = new BaseResponseObjectErrorString<Product>();
            try {
                response = WSShops.findProductByEAN(shopId, code, userSessionId);
            } catch (Throwable t) {
                CrashReports.logException(t);
            }
            return response;
        }

        @Override
        protected void onPostExecute(BaseResponseObject<Product> result) {
            // When detached, nothing is stored and _wsMade stays false, so the next reload repeats
            // the request.
            if (getActivity() == null)
                return;

            _wsMade = true;
            // Both the success flag and the data must be valid; anything else, including a request
            // that threw, goes to the not-found branch.
            if (result.isSuccessValid() && result.isDataValid()) {
                // Product has been found
                _product = result.getData();
                // The base product starts out as the selected variant until the user taps a size
                // or colour.
                _selectedProduct = _product;
                _listener.onProductFound(result.getData().getTitle());
                logAnalytics();

                setProductFoundView();
            } else {
                // Product has not been found
                _product = null;
                _selectedProduct = _product;
                _listener.onProductNotFound(_shop.getChainName());
                setProductNotFoundView();
            }
        }
    }

    /**
     * Implemented by the host activity, checked in onAttach, and used to query the network and
     * report loading, found, not-found and offline states.
     */
    public interface OnProductLoadingListener {
        public boolean isNetworkAvailable();

        public void onProductLoading();

        public void onProductFound(String productTitle);

        public void onProductNotFound(String shopName);

        public void onNoInternetConnectionFound(String shopName);
    }

}
