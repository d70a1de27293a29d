/*
 * Shows the shop saved in preferences (logo and name), with buttons to change shop and to scan or
 * type a barcode, and a list of the shop's categories fetched in the background. It also runs a
 * search overlay that slides up over the screen and makes predictive searches. Typing in the
 * overlay calls afterTextChanged, which tells the host and restarts a WriteTimeoutTask tied to
 * _writeTimeoutHandler. A message on that handler reaches handleMessage, which starts a
 * PredictiveTask whose results fill the list adapter. The overlay flag and query come from the
 * arguments or saved state, and onResume applies them to the views. The host must be a
 * BaseActivity and must implement OnShopSelectedFragmentInteractionListener.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;

import es.norverex.android.AnalyticReports;
import es.norverex.android.CrashReports;
import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.adapters.SearchProductListAdapter;
import es.norverex.android.barcode_scan.BarcodeManualEntryActivity;
import es.norverex.android.barcode_scan.BarcodeScanActivity;
import es.norverex.android.comparators.NameComparator;
import es.norverex.android.domain.Account;
import es.norverex.android.domain.Category;
import es.norverex.android.domain.Shop;
import es.norverex.android.modules.in_shop.actitivies.ProductByCodeActivity;
import es.norverex.android.modules.in_shop.actitivies.ProductListByShopActivity;
import es.norverex.android.modules.in_shop.actitivies.SelectShopActivity;
import es.norverex.android.modules.in_shop.actitivies.SubCategoryListActivity;
import es.norverex.android.tasks.WriteTimeoutTask;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.BarcodeUtilities;
import es.norverex.android.utilities.MovePoint;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSShops;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop interface
 */
public class ShopSelectedFragment
        extends Fragment
        implements View.OnClickListener, BaseActivity.onBaseActivityInteractionListener, Handler.Callback, TextWatcher, AdapterView.OnItemClickListener, View.OnKeyListener {
    /**
     * Duration in milliseconds of the overlay slide, used in both directions. In this class it is
     * used only by setDuration on the two AnimatorSets, not for the typing delay.
     */
    private static final int TIMEOUT = 300;

    /**
     * Callbacks to the host. hiddenSearchChanged fires from setHiddenSearchVisible each time the
     * overlay opens or closes. searchQueryChanged fires on every edit of the overlay field,
     * including the clears done by the code itself.
     */
    public interface OnShopSelectedFragmentInteractionListener {
        void hiddenSearchChanged(boolean hiddenSearchVisible);
        void searchQueryChanged(String searchQuery);
    }

    /**
     * The same keys are used for the fragment arguments and the saved-state bundle, so
     * onActivityCreated reads either source the same way.
     */
    private static final String PARAM_IS_HIDDEN_SEARCH_VISIBLE = "param-is-hidden-search-visible";
    private static final String PARAM_SEARCH_QUERY = "param-search-query";

    /**
     * Puts both values into the arguments. onActivityCreated reads them first and lets saved state
     * override them.
     */
    public static ShopSelectedFragment newInstance(boolean isHiddenSearchVisible, String searchQuery) {
        ShopSelectedFragment fragment = new ShopSelectedFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_IS_HIDDEN_SEARCH_VISIBLE, isHiddenSearchVisible);
        args.putString(PARAM_SEARCH_QUERY, searchQuery);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pixel offset the search icons slide left when the overlay opens. For example, with
     * _inputIcon.getLeft() of 100, the icons end at X = 60.
     */
    private static final int TEXT_ICON_MOVE = 40;

    /**
     * Fragments need a public no-argument constructor so the system can create them again, for
     * example after a configuration change. State travels only through the arguments bundle.
     */
    public ShopSelectedFragment() {

    }

    /**
     * Set in onAttach from the host context. It is used in setHiddenSearchVisible and
     * afterTextChanged.
     */
    private OnShopSelectedFragmentInteractionListener _listener;
    private View _searchText;
    private ViewGroup _visibleContainer;
    /**
     * Read from SharedPreferencesManager in onActivityCreated. onResume replaces it when the
     * stored shop's id differs.
     */
    private Shop _shop;
    private ImageView _chainLogo;
    private TextView _shopName;
    private ImageView _inputIcon;

    private ViewGroup _catalogContainer;
    private ViewGroup _catalogSearchLoading;
    private ViewGroup _catalogSearchItems;

    private ViewGroup _hiddenContainer;
    private TextView _hiddenSearchInfo;
    private View _hiddenSearchInputContainer;
    private EditText _hiddenSearchInputQuery;
    private ViewGroup _hiddenSearchResultsContainer;
    private ProgressBar _hiddenSearchResultsProgress;
    private ListView _hiddenSearchResultsList;
    /**
     * Holds the predictive search suggestions. Its items are cleared and refilled by
     * PredictiveTask.onPostExecute.
     */
    private SearchProductListAdapter _hiddenSearchResultsAdapter;
    private ImageView _hiddenSearchInputIcon;
    private ImageView _hiddenSearchInputIconAlt;
    /**
     * True while the overlay is open or opening. It is set at the very start of moveHiddenSearchUp
     * and moveHiddenSearchDown, before any animation runs.
     */
    private boolean _isHiddenSearchVisible;
    private String _searchQuery;
    /**
     * The latest suggestion request. It is cancelled before a new one starts, so an older reply
     * cannot overwrite newer results, because a cancelled AsyncTask skips onPostExecute.
     */
    private PredictiveTask _predictiveTask;
    /**
     * The pending typing timer. Each edit replaces it, and onPause cancels it.
     */
    private WriteTimeoutTask _writeTimeoutTask;
    private Handler _writeTimeoutHandler;
    /**
     * The overlay animation that is running, or null. Opening or closing cancels it first, so the
     * two animations never run at once. Its listeners set it back to null on end or cancel.
     */
    private Animator _hideAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for back-press and login callbacks from the host BaseActivity. The cast fails
        // if the host is another activity type. onDestroy removes the registration.
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).addBaseActivityInteractionListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the interface. Otherwise the ClassCastException is
        // thrown again with a message that names the context.
        try {
            this._listener = (OnShopSelectedFragmentInteractionListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnShopSelectedFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_shop_selected, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cleared until CategoriesTask delivers a list. _categoriesListener indexes into it.
        this._categories = null;

        this._isHiddenSearchVisible = getArguments().getBoolean(PARAM_IS_HIDDEN_SEARCH_VISIBLE, false);
        this._searchQuery = getArguments().getString(PARAM_SEARCH_QUERY, "");

        // Saved state, when present, wins over the construction arguments. A missing query becomes
        // the empty string.
        if (savedInstanceState != null) {
            this._isHiddenSearchVisible = savedInstanceState.getBoolean(PARAM_IS_HIDDEN_SEARCH_VISIBLE, false);
            this._searchQuery = savedInstanceState.getString(PARAM_SEARCH_QUERY, "");
        }

        this._searchText = getView().findViewById(R.id.search_text);
        this._shopName = (TextView) getView().findViewById(R.id.shop_name);
        this._chainLogo = (ImageView) getView().findViewById(R.id.chain_logo_header);
        this._inputIcon = (ImageView) getView().findViewById(R.id.search_text_icon);
        this._visibleContainer = (ViewGroup) getView().findViewById(R.id.visible_container);
        this._catalogContainer = (ViewGroup) getView().findViewById(R.id.catalog_container);
        this._catalogSearchLoading = (ViewGroup) getView().findViewById(R.id.catalog_search_loading);
        this._catalogSearchItems = (ViewGroup) getView().findViewById(R.id.catalog_search_items);
        this._hiddenContainer = (ViewGroup) getView().findViewById(R.id.hidden_container);
        this._hiddenSearchInfo = (TextView) getView().findViewById(R.id.hidden_search_info);
        this._hiddenSearchInputContainer = getView().findViewById(R.id.hidden_search_input_container);
        this._hiddenSearchInputQuery = (EditText) getView().findViewById(R.id.hidden_search_input_query);
        this._hiddenSearchInputIcon = (ImageView) getView().findViewById(R.id.hidden_search_input_icon);
        this._hiddenSearchInputIconAlt = (ImageView) getView().findViewById(R.id.hidden_search_input_icon_alt);
        this._hiddenSearchResultsContainer = (ViewGroup) getView().findViewById(R.id.hidden_search_results_container);
        this._hiddenSearchResultsProgress = (ProgressBar) getView().findViewById(R.id.hidden_search_results_progress);
        this._hiddenSearchResultsList = (ListView) getView().findViewById(R.id.hidden_search_results_list);

        // The fragment itself watches the overlay field. Edits go to afterTextChanged, and the
        // Enter key goes to onKey.
        this._hiddenSearchInputQuery.addTextChangedListener(this);
        this._hiddenSearchInputQuery.setOnKeyListener(this);

        // The adapter starts with no items and an empty filter. startNewPredictiveSearch later
        // sets the filter to the typed text.
        this._hiddenSearchResultsAdapter = new SearchProductListAdapter(getActivity(), new ArrayList<String>());
        this._hiddenSearchResultsAdapter.setFilter("");
        this._hiddenSearchResultsList.setAdapter(this._hiddenSearchResultsAdapter);
        this._hiddenSearchResultsList.setOnItemClickListener(this);

        // Created in onActivityCreated, on the main thread, so it uses that thread's looper and
        // handleMessage can touch views.
        this._writeTimeoutHandler = new Handler(this);

        Button changeShop = (Button) getView().findViewById(R.id.change_shop);
        changeShop.setOnClickListener(this);

        Button scanBarcode = (Button) getView().findViewById(R.id.scan_barcode);
        scanBarcode.setOnClickListener(this);
        // Decides the button label, which activity onClick launches, and whether onActivityResult
        // reads a barcode format.
        this._deviceCanScan = BarcodeScanActivity.minRequirements(getActivity());

        if (this._deviceCanScan) {
            scanBarcode.setText(R.string.btn_scan_barcode);
        } else {
            scanBarcode.setText(R.string.btn_write_barcode);
        }

        this._shop = (new SharedPreferencesManager(getActivity())).getShop();
        // getSearchByBarcode is checked for null before unboxing. A null flag hides the button
        // just as false does.
        scanBarcode.setVisibility(this._shop.getSearchByBarcode() != null && this._shop.getSearchByBarcode() ? View.VISIBLE : View.GONE);
        this._searchText.setOnClickListener(this);

        setHasOptionsMenu(true);

        // Starts with both the spinner and the suggestion list hidden.
        hideHiddenResultsList(false);
        reloadShop();

        // Categories are requested only when the shop's chain-category flag is true. A null or
        // false flag removes the whole catalog section.
        if (this._shop.getSearchByChainCategory() != null && this._shop.getSearchByChainCategory()) {
            new CategoriesTask().execute(this._shop.getShopId());
        } else {
            hideCategoriesLoadingAndList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a pending typing timer so no search is started while paused. After resuming, a
        // search waits for the next edit.
        if (this._writeTimeoutTask != null)
            this._writeTimeoutTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recreate a shop object just in case, if the selected shop has changed
        Shop updatedShop = (new SharedPreferencesManager(getActivity())).getShop();

        // Only a different shop id refreshes the header. The category list is not fetched again
        // here.
        if (this._shop.getShopId() != updatedShop.getShopId()) {
            this._shop = updatedShop;
            reloadShop();
        }

        // Shows the open overlay straight away, with no animation, in the state the opening
        // animation ends in. The main icon is invisible, and the alternate icon sits
        // TEXT_ICON_MOVE pixels left and fully opaque.
        if (this._isHiddenSearchVisible) {
            this._visibleContainer.setVisibility(View.INVISIBLE);
            this._hiddenContainer.setVisibility(View.VISIBLE);
            this._hiddenSearchInfo.setVisibility(View.VISIBLE);
            this._hiddenSearchInputIcon.setAlpha(0.0f);
            this._hiddenSearchInputIconAlt.setX(this._inputIcon.getLeft() - TEXT_ICON_MOVE);
            this._hiddenSearchInputIconAlt.setAlpha(1.0f);
            // setText fires afterTextChanged, so the restored query is reported to the host and a
            // new search is timed as if it had been typed.
            this._hiddenSearchInputQuery.setText(this._searchQuery);
        } else {
            this._visibleContainer.setVisibility(View.VISIBLE);
            this._hiddenContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // getActivity can already be null here, so the deregistration from the BaseActivity is
        // skipped then.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).removeBaseActivityInteractionListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(PARAM_IS_HIDDEN_SEARCH_VISIBLE, this._isHiddenSearchVisible);
        outState.putString(PARAM_SEARCH_QUERY, this._searchQuery);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBaseActivityLoginResult(boolean loggedIn) {
        // not used
    }

    private static final int SCAN_BARCODE_REQUEST = 100;
    private boolean _deviceCanScan;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from both the camera scanner and the manual entry screen, since both are
        // started with SCAN_BARCODE_REQUEST. Cancelled results are ignored.
        if (requestCode == SCAN_BARCODE_REQUEST && resultCode == Activity.RESULT_OK) {
            boolean fixBarcode = this._deviceCanScan;
            String resultText = data.getStringExtra("result-text");
            String formatText = null;

            // The format extra is read only when the camera scanner was used. After manual entry
            // formatText stays null.
            if (this._deviceCanScan) {
                formatText = data.getStringExtra("result-format");
            }

            BarcodeFormat barcodeFormat = null;

            // BarcodeFormat.valueOf throws for an unknown name. The error is logged and
            // barcodeFormat stays null, so fixScannedCode still gets the raw text with a null
            // format.
            if (formatText != null) {
                try {
                    barcodeFormat = BarcodeFormat.valueOf(formatText);
                } catch (Throwable e) {
                    CrashReports.logException(e);
                }
            }

            barcodeScanned(BarcodeUtilities.fixScannedCode(barcodeFormat, resultText));
        }
    }

    /**
     * Kept from onCreateOptionsMenu so updateCancelButtonVisibility can change the cancel item
     * later. It is null until then.
     */
    private Menu _menu;
    private List<Category> _categories;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this._menu = menu;
        inflater.inflate(R.menu.menu_shop_selected, this._menu);
        // Applies the current overlay flag as soon as the menu exists, so the item matches
        // restored state.
        updateCancelButtonVisibility();
        super.onCreateOptionsMenu(this._menu, inflater);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancel closes the overlay. False is returned even so, which leaves the event to other
        // handlers.
        if (item.getItemId() == R.id.action_cancel) {
            moveHiddenSearchDown();
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared, keeping the cancel item in step with the overlay
        // flag.
        menu.findItem(R.id.action_cancel).setVisible(this._isHiddenSearchVisible);
    }

    /**
     * Refreshes only the header logo and name from _shop. It is called at setup and when onResume
     * finds a different shop.
     */
    private void reloadShop() {
        ImageLoading.defaultLoad(this._shop.getChainLogoHeader(), this._chainLogo);
        this._shopName.setText(StringUtilities.getString(this._shop.getName()));
    }

    private void barcodeScanned(String barcode) {
        startActivity(ProductByCodeActivity.newIntentInstance(getActivity(), barcode));
    }

    /**
     * Each row's tag holds its index in _categories, set by showCategories. A category with
     * subcategories opens SubCategoryListActivity. Otherwise the click is logged for analytics and
     * the shop's product list opens, filtered by the category id.
     */
    private final View.OnClickListener _categoriesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer categoryIndex = null;

            try {
                // The cast fails for a tag that is not an Integer. The failure is logged and
                // categoryIndex stays null, so the click does nothing.
                categoryIndex = (Integer) v.getTag();
            } catch (Throwable e) {
                CrashReports.logException(e);
            }

            // The bounds check drops indexes that fall outside the current list.
            if (categoryIndex != null && categoryIndex >= 0 && categoryIndex < _categories.size()) {
                Category category = _categories.get(categoryIndex);

                if (category.hasSubcategories()) {
                    Intent intent = SubCategoryListActivity.newIntentInstance(getActivity(), category);
                    startActivity(intent);
                } else {
                    SharedPreferencesManager spm = new SharedPreferencesManager(getActivity());
                    // The account is passed to analytics only when a user is logged in. Otherwise
                    // null is passed.
                    Account account = !spm.isUserLoggedIn() ? null : spm.getAccount();
                    AnalyticReports.logEventOnShopWithCategory(category.getName(), null, _shop, account);
                    String titleModified = StringUtilities.getString(category.getName());
                    Intent intent = ProductListByShopActivity.newIntentInstance(getActivity(), titleModified, _shop.getShopId(), _shop.getChainName(), category.getId());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Called on every edit. It cancels the previous timer, starts a new one on
     * _writeTimeoutHandler, and shows the spinner only when newWrite is non-empty. An empty field
     * hides both the spinner and the list.
     */
    private void restartSearch(final String newWrite) {
        if (this._writeTimeoutTask != null) {
            this._writeTimeoutTask.cancel(true);
        }

        this._writeTimeoutTask = new WriteTimeoutTask(this._writeTimeoutHandler);
        this._writeTimeoutTask.execute();
        // The search itself starts only from handleMessage, and it reads the field's text at that
        // moment rather than newWrite.
        hideHiddenResultsList(!newWrite.isEmpty());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every message on _writeTimeoutHandler starts a search. The message contents are not
        // read.
        startNewPredictiveSearch();
        return true;
    }

    /**
     * An empty field starts nothing, because restartSearch has already hidden the spinner and the
     * list. Otherwise the adapter filter takes the text, the previous request is cancelled, and a
     * new PredictiveTask searches the current shop.
     */
    private void startNewPredictiveSearch() {
        String newWrite = this._hiddenSearchInputQuery.getText().toString();

        if (!newWrite.isEmpty()) {
            hideHiddenResultsList(true);
            this._hiddenSearchResultsAdapter.setFilter(newWrite);

            if (this._predictiveTask != null) {
                this._predictiveTask.cancel(true);
            }

            this._predictiveTask = new PredictiveTask();
            this._predictiveTask.execute(newWrite);
        }
    }

    /**
     * The only place the flag changes after setup, so the host is always told of the new value.
     */
    private void setHiddenSearchVisible(boolean hiddenSearchVisible) {
        this._isHiddenSearchVisible = hiddenSearchVisible;
        this._listener.hiddenSearchChanged(this._isHiddenSearchVisible);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The suggestion text is used twice: wrapped in double quotes as the title (milk becomes
        // "milk") and unchanged as the search value.
        String category = this._hiddenSearchResultsAdapter.getItem(position);
        String categoryModified = "\"" + StringUtilities.getString(category) + "\"";
        Intent intent = ProductListByShopActivity.newIntentInstance(getActivity(), categoryModified, this._shop.getShopId(), this._shop.getChainName(), category);
        startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter acts, so a single press opens the list once. The typed text
        // is used the same way as a tapped suggestion.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            String category = this._hiddenSearchInputQuery.getText().toString();
            String categoryModified = "\"" + StringUtilities.getString(category) + "\"";
            Intent intent = ProductListByShopActivity.newIntentInstance(getActivity(), categoryModified, this._shop.getShopId(), this._shop.getChainName(), category);
            startActivity(intent);
            // Returning true consumes the Enter key so the field does not handle it too.
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Also fires for the setText calls in onResume, moveHiddenSearchUp and
        // moveHiddenSearchDown. Those report the restored or cleared text to the host and restart
        // the timer as well.
        this._listener.searchQueryChanged(s.toString());
        restartSearch(s.toString());
    }

    /**
     * Hides the whole catalog section, loading view included. It is used when the shop has no
     * chain-category search.
     */
    private void hideCategoriesLoadingAndList() {
        this._catalogContainer.setVisibility(View.GONE);
    }

    /**
     * Drops old rows and shows the loading view. It runs from CategoriesTask.onPreExecute on the
     * main thread before the request.
     */
    private void showCategoriesLoading() {
        this._catalogSearchItems.setVisibility(View.GONE);
        this._catalogSearchLoading.setVisibility(View.VISIBLE);
        this._catalogSearchItems.removeAllViews();
    }

    /**
     * Rebuilds the rows from categories. An empty list gives one message row with no tag or click
     * listener. Otherwise row c gets tag c, which matches _categories because CategoriesTask
     * passes that same sorted list: the third row has tag 2 and opens _categories.get(2).
     */
    private void showCategories(List<Category> categories) {
        this._catalogSearchItems.removeAllViews();

        if (categories.isEmpty()) {
            final View categoryListItem = getCategoryListItem(getString(R.string.msg_empty_list), this._catalogSearchItems);
            this._catalogSearchItems.addView(categoryListItem);
        } else {
            for (int c = 0; c < categories.size(); c++) {
                final View categoryListItem = getCategoryListItem(categories.get(c).getName(), this._catalogSearchItems);

                // getCategoryListItem returns null once the fragment is detached, and such rows
                // are skipped.
                if (categoryListItem != null) {
                    categoryListItem.setTag(c);
                    categoryListItem.setOnClickListener(this._categoriesListener);
                    this._catalogSearchItems.addView(categoryListItem);
                }
            }
        }

        this._catalogSearchLoading.setVisibility(View.GONE);
        this._catalogSearchItems.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the rows with a single error row that has no click listener, then swaps the loading
     * view for the rows.
     */
    private void showCategoriesError() {
        this._catalogSearchItems.removeAllViews();
        final View errorListItem = getCategoryListItem(getString(R.string.msg_error_list), this._catalogSearchItems);

        if (errorListItem != null) {
            this._catalogSearchItems.addView(errorListItem);
        }

        this._catalogSearchLoading.setVisibility(View.GONE);
        this._catalogSearchItems.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one li_category row showing the name through StringUtilities.getString. It returns
     * null when there is no activity to inflate with.
     */
    private View getCategoryListItem(String categoryName, ViewGroup container) {
        if (getActivity() == null) {
            return null;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.li_category, container, false);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(StringUtilities.getString(categoryName));
        return view;
    }

    /**
     * Does nothing before the menu exists. onCreateOptionsMenu calls it again once the menu is
     * built.
     */
    private void updateCancelButtonVisibility() {
        if (this._menu != null) {
            MenuItem cancel = this._menu.findItem(R.id.action_cancel);
            cancel.setVisible(this._isHiddenSearchVisible);
            cancel.setEnabled(this._isHiddenSearchVisible);
        }
    }

    /**
     * Builds the vertical path for the overlay input, using screen coordinates. The start is the
     * search field's top minus twice its measured height, and the end is the top of
     * _hiddenSearchInfo. For example, a field at y = 500 with height 60 gives a start of 380.
     */
    private MovePoint hiddenBounds() {
        MovePoint bounds = new MovePoint();
        int[] location = new int[] { 0, 0 };
        this._searchText.getLocationOnScreen(location);
        bounds.start = location[1] - this._searchText.getMeasuredHeight() - this._searchText.getMeasuredHeight();
        this._hiddenSearchInfo.getLocationOnScreen(location);
        bounds.end = location[1];
        return bounds;
    }

    private void moveHiddenSearchUp() {
        // The flag flips and the host is told even when the fragment is detached and the animation
        // is skipped.
        setHiddenSearchVisible(true);

        if (getActivity() == null) {
            return;
        }

        // Cancelling a closing animation runs its cancel listener, which hides _hiddenContainer.
        // The next lines then show it again.
        if (this._hideAnimator != null) {
            this._hideAnimator.cancel();
        }

        MovePoint bounds = hiddenBounds();
        // Sets the starting state. The real search field is hidden, the overlay is shown without
        // its info and results, and the query is cleared, which fires afterTextChanged with an
        // empty string. The main container is fully opaque so it can fade out.
        this._searchText.setAlpha(0);
        this._hiddenContainer.setVisibility(View.VISIBLE);
        this._hiddenSearchInfo.setVisibility(View.INVISIBLE);
        this._hiddenSearchInputQuery.setText("");
        hideHiddenResultsList(false);
        this._hiddenSearchResultsContainer.setVisibility(View.INVISIBLE);
        this._visibleContainer.setVisibility(View.VISIBLE);
        this._visibleContainer.setAlpha(1);

        AnimatorSet animatorSet = new AnimatorSet();
        // Over TIMEOUT ms, linearly, five moves run together. The input slides from bounds.start
        // to bounds.end. The main icon slides TEXT_ICON_MOVE left and fades out, while the
        // alternate icon makes the same move and fades in. The main container fades out.
        animatorSet.play(ObjectAnimator.ofFloat(this._hiddenSearchInputContainer, View.Y, bounds.start, bounds.end))
                .with(ObjectAnimator.ofFloat(this._hiddenSearchInputIcon, View.X, _inputIcon.getLeft(), _inputIcon.getLeft() - TEXT_ICON_MOVE))
                .with(ObjectAnimator.ofFloat(this._hiddenSearchInputIcon, View.ALPHA, 0.0f))
                .with(ObjectAnimator.ofFloat(this._hiddenSearchInputIconAlt, View.X, _inputIcon.getLeft(), _inputIcon.getLeft() - TEXT_ICON_MOVE))
                .with(ObjectAnimator.ofFloat(this._hiddenSearchInputIconAlt, View.ALPHA, 1.0f))
                .with(ObjectAnimator.ofFloat(this._visibleContainer, View.ALPHA, 0.0f));
        animatorSet.setDuration(TIMEOUT);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Completes the opening. The underlying screen is hidden, info and results are
                // shown, and the cancel item appears only now. The field then gets focus and the
                // soft keyboard.
                if (getActivity() == null) {
                    return;
                }

                _visibleContainer.setVisibility(View.INVISIBLE);
                _hiddenSearchInfo.setVisibility(View.VISIBLE);
                _hiddenSearchResultsContainer.setVisibility(View.VISIBLE);
                _hideAnimator = null;
                updateCancelButtonVisibility();
                _hiddenSearchInputQuery.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(_hiddenSearchInputQuery, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // An interrupted opening leaves the info hidden. The results container also stays
                // invisible, since only onAnimationEnd shows it.
                if (getActivity() == null) {
                    return;
                }

                _hiddenSearchInfo.setVisibility(View.INVISIBLE);
                _hideAnimator = null;
            }
        });
        animatorSet.start();
        this._hideAnimator = animatorSet;
    }

    private void moveHiddenSearchDown() {
        // The flag is cleared and the host told before the detach check, matching
        // moveHiddenSearchUp.
        setHiddenSearchVisible(false);

        if (getActivity() == null) {
            return;
        }

        if (this._hideAnimator != null) {
            this._hideAnimator.cancel();
        }

        MovePoint bounds = hiddenBounds();
        // Hides the overlay content at once and clears the query. The main container is set to
        // alpha 0 so it can fade in. The cancel item goes away now rather than at the end, and the
        // keyboard is dismissed.
        this._hiddenSearchInfo.setVisibility(View.INVISIBLE);
        this._hiddenSearchResultsContainer.setVisibility(View.INVISIBLE);
        this._hiddenSearchInputQuery.setText("");
        this._visibleContainer.setVisibility(View.VISIBLE);
        this._visibleContainer.setAlpha(0);
        updateCancelButtonVisibility();
        this._hiddenSearchInputQuery.clearFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this._hiddenSearchInputQuery.getWindowToken(), 0);

        AnimatorSet animatorSet = new AnimatorSet();
        // Each animator is given only a target value, so it starts from the property's current
        // value. Reversing an unfinished opening therefore continues from wherever the views are.
        animatorSet.play(ObjectAnimator.ofFloat(this._hiddenSearchInputContainer, View.Y, bounds.start))
                .with(ObjectAnimator.ofFloat(this._hiddenSearchInputIcon, View.X, _inputIcon.getLeft()))
                .with(ObjectAnimator.ofFloat(this._hiddenSearchInputIcon, View.ALPHA, 1.0f))
                .with(ObjectAnimator.ofFloat(this._hiddenSearchInputIconAlt, View.X, _inputIcon.getLeft()))
                .with(ObjectAnimator.ofFloat(this._hiddenSearchInputIconAlt, View.ALPHA, 0.0f))
                .with(ObjectAnimator.ofFloat(this._visibleContainer, View.ALPHA, 1.0f));
        animatorSet.setDuration(TIMEOUT);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() == null) {
                    return;
                }

                // Restores the real search field and removes the overlay from layout with GONE.
                _visibleContainer.setVisibility(View.VISIBLE);
                _searchText.setAlpha(1);
                _hiddenContainer.setVisibility(View.GONE);
                _hideAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (getActivity() == null) {
                    return;
                }

                // A closing animation cut short by a new opening still resets the field and hides
                // the overlay. moveHiddenSearchUp then shows it again.
                _searchText.setAlpha(1);
                _hiddenContainer.setVisibility(View.GONE);
                _hideAnimator = null;
            }
        });
        animatorSet.start();
        this._hideAnimator = animatorSet;
    }

    /**
     * Swaps the spinner for the suggestion list. It is called when a suggestion request finishes,
     * even with no results.
     */
    private void showHiddenResultsList() {
        this._hiddenSearchResultsProgress.setVisibility(View.GONE);
        this._hiddenSearchResultsList.setVisibility(View.VISIBLE);
    }

    /**
     * Always hides the list. The spinner shows only when a search is pending.
     */
    private void hideHiddenResultsList(boolean showLoading) {
        this._hiddenSearchResultsProgress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        this._hiddenSearchResultsList.setVisibility(View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // All three buttons and the search field share this listener and are told apart by view
        // id.
        switch (v.getId()) {
            case R.id.search_text: {
                // Tapping the visible search field opens the overlay.
                moveHiddenSearchUp();
                break;
            }
            case R.id.change_shop: {
                startActivity(new Intent(getActivity(), SelectShopActivity.class));
                break;
            }
            case R.id.scan_barcode: {
                // Both screens share SCAN_BARCODE_REQUEST, and onActivityResult treats them alike
                // apart from the format extra.
                Intent scanIntent = this._deviceCanScan
                        ? new Intent(getActivity(), BarcodeScanActivity.class)
                        : new Intent(getActivity(), BarcodeManualEntryActivity.class);
                startActivityForResult(scanIntent, SCAN_BARCODE_REQUEST);
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBaseActivityBackPressed() {
        // Back closes an open overlay and consumes the press. Otherwise false lets the activity
        // handle it.
        if (this._isHiddenSearchVisible) {
            moveHiddenSearchDown();
            return true;
        }

        return false;
    }

    /**
     * Inner class that reads _shop when it runs. It returns an error-type response when no term is
     * given or the call throws, so onPostExecute always gets a response to check.
     */
    class PredictiveTask extends AsyncTask<String, String, BaseResponseArray<String>> {
        @Override
        protected BaseResponseArray<String> doInBackground(String... params) {
            BaseResponseArray<String> response = new BaseResponseArrayErrorString<>();

            if (params != null && params.length >= 1) {
                try {
                    String searchTerm = params[0];
                    response = WSShops.predictiveSearch(_shop.getShopId(), searchTerm);
                } catch (Throwable e) {
                    CrashReports.logException(e);
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(BaseResponseArray<String> response) {
            // Skips all view work if the fragment has lost its activity while the request ran.
            if (getActivity() == null) {
                return;
            }

            _hiddenSearchResultsAdapter.clear();

            // Only a reply that passes both checks fills the adapter. Any other reply leaves it
            // empty, and the list is still shown.
            if (response != null && response.isSuccessValid() && response.isDataValid()) {
                _hiddenSearchResultsAdapter.addNewItems(response.getData());
                _hiddenSearchResultsAdapter.notifyDataSetChanged();
            } else {
                _hiddenSearchResultsAdapter.addNewItems(new ArrayList<String>());
            }

            showHiddenResultsList();
        }
    }

    /**
     * Loads the shop's categories. onPreExecute shows the loading view on the main thread before
     * the request runs.
     */
    class CategoriesTask extends AsyncTask<Integer, String, BaseResponseArray<Category>> {
        @Override
        protected void onPreExecute() {
            showCategoriesLoading();
        }

        @Override
        protected BaseResponseArray<Category> doInBackground(Integer... params) {
            // Kept as the returned value when the shop id is missing or the request throws.
            // onPostExecute then shows the error row.
            BaseResponseArray<Category> response = new BaseResponseArrayErrorString<>();

            if (params != null && params.length >= 1) {
                Integer shopId = params[0];

                try {
                    response = WSShops.getCategories(shopId);
                } catch (Throwable e) {
                    CrashReports.logException(e);
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(BaseResponseArray<Category> response) {
            // A detached fragment ignores the result.
            if (getActivity() == null) {
                return;
            }

            if (response != null && response.isSuccessValid() && response.isDataValid()) {
                // The list is sorted in place before it is stored and shown, so row tags built
                // from positions index the sorted list.
                _categories = response.getData();
                NameComparator.sort(_categories);
                showCategories(_categories);
            } else {
                showCategoriesError();
            }
        }
    }
}
