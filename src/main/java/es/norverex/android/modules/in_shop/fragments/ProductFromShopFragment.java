/*
 * Shows one product from the shop stored in preferences and lets the user pick a size and colour
 * variant, share it, set an alarm, book it or save it. onActivityCreated reads the shop and
 * session, then starts LoadProductTask. Its onPostExecute builds either the detail view or an
 * error view and reports the outcome to the host activity through OnProductLoadingListener.
 * _product keeps the loaded product and _selectedProduct the chosen variant, which is what the
 * share, alarm, book, detail and save actions use. Saving runs SaveProductTask with _handler, and
 * its result comes back through handleMessage, which first hides the progress dialog.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import es.norverex.android.AnalyticReports;
import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapterColors;
import es.norverex.android.adapters.ProductListAdapterSize;
import es.norverex.android.builders.ProductDetailViewFromShop;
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
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSShops;

public class ProductFromShopFragment extends BaseLoadingFragment implements View.OnClickListener, Handler.Callback, AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * Callbacks to the host activity; onProductFound receives the title of the loaded or newly
     * selected variant, and onProductError receives the shop's chain name when loading fails.
     */
    public interface OnProductLoadingListener {

        void onProductLoading();

        void onProductFound(String title);

        void onProductError(String chainName);

    }

    private static final String PARAM_PRODUCT_ID = "product-id";

    /**
     * Built with this fragment as callback, so SaveProductTask's result messages end up in
     * handleMessage on the thread that created the fragment.
     */
    private final Handler _handler = new Handler(this);
    private OnProductLoadingListener _listener;

    /**
     * Inflater and container kept from obtainContentView so the real content can be inflated
     * later, after the product arrives.
     */
    private LayoutInflater _inflater;
    private ViewGroup _container;

    private int _productId;
    private Shop _shop;
    private String _userSessionId;
    private Product _product;
    private Product _selectedProduct;

    /**
     * Set to true once a load response arrives while the fragment is still attached.
     */
    private boolean _wsMade;
    /**
     * Created in onActivityCreated, shown only while a save runs, hidden in handleMessage and
     * dismissed in onDestroy.
     */
    private ProgressDialog _progressDialog;

    public static ProductFromShopFragment newInstance(int productId) {
        ProductFromShopFragment fragment = new ProductFromShopFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_PRODUCT_ID, productId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;
        _container = container;

        // Returns only a blank placeholder; setProductFoundView or setProductErrorView later
        // replace it through updateContentView.
        return new View(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnProductLoadingListener; otherwise the cast fails and
        // is rethrown with a message naming the activity.
        try {
            _listener = (OnProductLoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnProductLoadingListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears the product state on every activity creation, so a recreated fragment shows
        // nothing until LoadProductTask finishes again.
        _product = null;
        _selectedProduct = null;

        _wsMade = false;

        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        _shop = preferencesManager.getShop();
        _userSessionId = preferencesManager.getUserSessionId();

        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setTitle("");
        _progressDialog.setMessage(getString(R.string.msg_saving_with_dots));
        _progressDialog.setIndeterminate(true);
        _progressDialog.setCancelable(false);

        // Falls back to -1 when the argument is missing; that value is still sent to the web
        // service.
        _productId = getArguments().getInt(PARAM_PRODUCT_ID, -1);

        setHasOptionsMenu(true);

        // Loading starts at once; _shop must be non-null here, otherwise getShopId throws.
        new ProductFromShopFragment.LoadProductTask(_shop.getShopId(), _productId, _userSessionId).execute();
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
            // Before the product has loaded there is nothing to share, so a not-available message
            // is shown instead.
            if (_selectedProduct == null) {
                OtherUtilities.showFunctionalityNotAvailable(getActivity());
            } else {
                String text = _selectedProduct.getShareText(getActivity(), _shop);

                // The host may not be a BaseActivity; any failure is logged rather than crashing
                // the screen.
                try {
                    ((BaseActivity) getActivity()).shareText(text);
                } catch (Throwable th) {
                    CrashReports.logException(th);
                }
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setProductErrorView() {
        // The container is passed only for layout parameters; updateContentView is what puts the
        // view on screen.
        View inflated = _inflater.inflate(R.layout.fragment_product_from_shop_error, _container, false);

        updateContentView(inflated);

        setContentShown(true);

    }

    private void setProductFoundView() {

        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        // The builder receives both the base product and the selected variant. Because the whole
        // view is rebuilt on every variant change, all listeners below must be wired again on each
        // call.
        View inflated = new ProductDetailViewFromShop(getActivity(), _inflater, getChildFragmentManager(), preferencesManager.getFewStock(), _shop, _product, _selectedProduct, null).build();

        updateContentView(inflated);

        setContentShown(true);

        // The alarm, save, book and header views are used without null checks, so the built layout
        // must contain them; the highlighted, characteristics and grid views are optional.
        Button button = (Button) inflated.findViewById(R.id.alarm);
        button.setOnClickListener(this);

        button = (Button) inflated.findViewById(R.id.save);
        button.setOnClickListener(this);

        button = (Button) inflated.findViewById(R.id.book);
        button.setOnClickListener(this);

        ViewGroup viewGroup = (ViewGroup) inflated.findViewById(R.id.highlighted_container);
        if (viewGroup != null) {
            viewGroup.setOnClickListener(this);
        }

        viewGroup = (ViewGroup) inflated.findViewById(R.id.characteristics_container);
        if (viewGroup != null) {
            viewGroup.setOnClickListener(this);
        }

        LinearLayout linearLayout = (LinearLayout) inflated.findViewById(R.id.header_container);
        linearLayout.setOnClickListener(this);

        GridView gridView = (GridView) inflated.findViewById(R.id.horizontal_gridView);
        if (gridView != null) {
            gridView.setOnItemClickListener(this);

            ProductListAdapterSize adapter = (ProductListAdapterSize) gridView.getAdapter();
            // Restores the grid position to the size the adapter marks as selected, so the choice
            // stays visible after the rebuild.
            gridView.setSelection(adapter.getItemSelected());
        }

        GridView verticalGridView = (GridView)inflated.findViewById(R.id.grid_vertical);
        if(verticalGridView!=null){
            verticalGridView.setOnItemClickListener(this);

            ProductListAdapterColors adapter = (ProductListAdapterColors) verticalGridView.getAdapter();
            verticalGridView.setSelection(adapter.getItemSelected());

            // The root and the colour grid share onTouch, which decides whether the parent may
            // intercept the gesture.
            inflated.setOnTouchListener(this);
            verticalGridView.setOnTouchListener(this);
        }

        // The strip is hidden, and ScrollRunnable is posted to run after layout; it scrolls to the
        // selected size and only then shows the strip, so the jump is not visible.
        HorizontalScrollView scrollView = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView);

        if (scrollView != null) {
            scrollView.setVisibility(View.INVISIBLE);

            scrollView.post(new ScrollRunnable(
                            (GridView) getView().findViewById(R.id.horizontal_gridView),
                            (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView))

            );
        }

    }

    /**
     * The account is attached only for a logged-in user; the town read from preferences must be
     * non-null.
     */
    private void logAnalytics() {
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
        Account account = null;
        if (preferencesManager.isUserLoggedIn()) {
            account = preferencesManager.getAccount();
        }
        AnalyticReports.logEventWithProduct(_selectedProduct, preferencesManager.getTown().getName(), _shop.getName(), _shop.getChainName(), account);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Starts from the current variant's colour and size (or the base product's, if nothing is
        // selected) and replaces only the value whose grid was tapped.
        String color = (_selectedProduct == null ? _product : _selectedProduct).getColor();
        String size = (_selectedProduct == null ? _product : _selectedProduct).getSize();

        if( parent.getId() == R.id.horizontal_gridView ) {
            ProductListAdapterSize horizontalAdapter = (ProductListAdapterSize) parent.getAdapter();
            horizontalAdapter.setItemSelected(position);

            size = horizontalAdapter.getItem(position);
        }else if( parent.getId() == R.id.grid_vertical ){
            ProductListAdapterColors verticalAdapter = (ProductListAdapterColors) parent.getAdapter();
            verticalAdapter.setItemSelected(position);

            color = verticalAdapter.getKey(position);
        }

        // Fallback order is exact size and colour, then the first variant of that colour, then the
        // base product; for example, choosing red when no red variant exists in the current size
        // gives the first red variant.
        _selectedProduct = _product.findMpnProductBySizeAndColor(color, size);

        if (_selectedProduct == null) {
            _selectedProduct = _product.findMpnFirstProductByColor(color);
        }

        if (_selectedProduct == null) {
            _selectedProduct = _product;
        }

        // The new variant's title is reported and the whole detail view is rebuilt around it.
        _listener.onProductFound(_selectedProduct.getTitle());

        setProductFoundView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A touch on the colour grid stops its parent from intercepting, so the grid can scroll; a
        // touch anywhere else gives control back to the parent. Returning false keeps normal touch
        // handling.
        if(v.getId()==R.id.grid_vertical){
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }else{
            View inner = v.findViewById(R.id.grid_vertical);
            inner.getParent().requestDisallowInterceptTouchEvent(false);
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarm:
            {
                String price = String.valueOf(_selectedProduct.getPrice());
                // The price is passed as text, together with the variant's stock and the shop
                // details.
                Intent intent = SetAlarmActivity.newUniShopIntentInstance(getActivity(), _selectedProduct.getId(), _shop.getShopId(), price, _shop.getChainName(), _shop.getName(), _selectedProduct.getStock());
                startActivity(intent);
                break;
            }
            case R.id.book:
                // Only CAN opens the booking screen; the two NOT_ states each show their own
                // explanation dialog.
                Product.BookingState bookingState = Product.getBookingState(_selectedProduct, _shop);
                switch(bookingState) {
                    case CAN:
                        startActivity(
                                BookingOrderActivity.newIntentInstance(
                                        getActivity(),
                                        _shop.getShopId(),
                                        _selectedProduct.getId()
                                )
                        );
                        break;
                    case NOT_BY_SHOP:
                        DialogUtilities.showProductCanNotBookByShop(getActivity(), getFragmentManager());
                        break;
                    case NOT_BY_PRODUCT:
                        DialogUtilities.showProductCanNotBook(getActivity(), getFragmentManager());
                        break;
                }
                break;
            case R.id.change_shop:
            {
                Intent intent = new Intent(getActivity(), SelectShopActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.header_container:
            {
                // Opens shop product detail only when both shop and variant exist; the first
                // argument is passed as -1.
                if (_shop != null && _selectedProduct != null) {
                    Intent intent = SearchableShopProductShopDetailActivity.newIntentInstance(getActivity(), -1, _selectedProduct.getId(), _shop.getShopId(), _shop.getName());
                    startActivity(intent);
                }
                break;
            }
            case R.id.highlighted_container:
            {
                // PlainTextActivity reads its title and body from the "title" and "text-string"
                // extras.
                Intent intent = new Intent(getActivity().getApplicationContext(), PlainTextActivity.class);
                intent.putExtra("title", getString(R.string.product_detail_highlighted));
                intent.putExtra("text-string", _selectedProduct.getHighlights());
                startActivity(intent);
                break;
            }
            case R.id.characteristics_container:
            {
                Intent intent = new Intent(getActivity().getApplicationContext(), PlainTextActivity.class);
                intent.putExtra("title", getString(R.string.product_detail_characteristics));
                intent.putExtra("text-string", _selectedProduct.getCharacteristics());
                startActivity(intent);
                break;
            }
            case R.id.save:
            {
                // Save the product as a single-shop alarm
                SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getActivity());
                String userSessionId = preferencesManager.getUserSessionId();
                String pushId = preferencesManager.getPushId();
                Town town = preferencesManager.getTown();
                int range = preferencesManager.getRange();

                // A user who is not logged in is sent to login. A logged-in user missing a session
                // id, push id or town gets a generic error toast. Otherwise the dialog is shown
                // and the save starts.
                if (!preferencesManager.isUserLoggedIn()) {
                    Intent intent = new Intent(getActivity(), LoginPopupActivity.class);
                    startActivity(intent);
                } else if (userSessionId != null && pushId != null && town != null) {
                    // Show progress dialog
                    _progressDialog.show();

                    // Builds a UNI_SHOP alarm for this variant and shop, located at the town's
                    // coordinates with the range from preferences.
                    AlarmForWs alarm = new AlarmForWs(OnairConstants.AlarmType.UNI_SHOP, _selectedProduct.getId(), null, null, _shop.getShopId(), town.getLatitude().floatValue(), town.getLongitude().floatValue(), range, town.getName());
                    new SaveProductTask(_handler).execute(alarm);

                } else {
                    Toast.makeText(getActivity(), R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // hide rather than dismiss, so the same dialog can be shown again on the next save;
        // onDestroy dismisses it.
        if (_progressDialog.isShowing()) {
            _progressDialog.hide();
        }

        // The fragment may already be detached when the save returns; in that case the result is
        // dropped.
        if (getActivity() == null) {
            return true;
        }

        // what 0 means success, -1 means web-service failure with a WsError in obj, and any other
        // code returns false so the message is left unhandled.
        if (msg.what == 0) {
            SyncManager.forceSync(getActivity());
            Intent intent = new Intent(getActivity(), SetAlarmProductSavedActivity.class);
            getActivity().startActivity(intent);

            return true;
        } else if (msg.what == -1) { // WS Fail
            BaseResponse.WsError wsError = null;

            try {
                // A null obj casts to null and takes the default message; an obj of another type
                // fails the cast, which is logged, and the default message is used.
                wsError = (BaseResponse.WsError) msg.obj;
            } catch (Throwable th) {
                CrashReports.logException(th);
            }

            if (wsError == null) {
                Toast.makeText(getActivity(), BaseResponse.WsError.getDefaultErrorMessage(getActivity()), Toast.LENGTH_SHORT).show();
            } else if (BaseResponse.isErrorFromSession(wsError)) {
                ErrorUtilities.invalidUserSession(getActivity(), true);
            } else {
                Toast.makeText(getActivity(), wsError.getMessage(getActivity(), null), Toast.LENGTH_SHORT).show();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the product for the given shop, id and session off the main thread; the execute
     * parameters are ignored.
     */
    private class LoadProductTask extends AsyncTask<String, Integer, BaseResponseObject<Product>> {

        private int shopId;
        private int productId;
        private String userSessionId;

        public LoadProductTask(int shopId, int productId, String userSessionId) {
            this.shopId = shopId;
            this.productId = productId;
            this.userSessionId = userSessionId;
        }

        @Override
        protected BaseResponseObject<Product> doInBackground(String... params) {
            // Starts from an error-string response, so an exception thrown by the call still gives
            // onPostExecute an invalid response rather than nothing.
            BaseResponseObject<Product> baseResponseObject = new BaseResponseObjectErrorString<>();

            try {
                baseResponseObject = WSShops.findProductByID(shopId, productId, userSessionId);
            } catch (Throwable th) {
                CrashReports.logException(th);
            }

            return baseResponseObject;
        }

        @Override
        protected void onPostExecute(BaseResponseObject<Product> baseResponseObject) {
            Activity activity = getActivity();

            // Drops the result if the fragment was detached while the request ran.
            if (activity == null) {
                return;
            }

            _wsMade = true;

            // Success needs both the success flag and valid data; the loaded product also becomes
            // the initial selected variant.
            if (baseResponseObject.isSuccessValid() && baseResponseObject.isDataValid()) {
                _product = baseResponseObject.getData();
                _selectedProduct = _product;

                _listener.onProductFound(baseResponseObject.getData().getTitle());

                logAnalytics();

                setProductFoundView();
            } else {
                _product = null;
                _listener.onProductError(_shop.getChainName());

                setProductErrorView();
            }
        }

    }

}
