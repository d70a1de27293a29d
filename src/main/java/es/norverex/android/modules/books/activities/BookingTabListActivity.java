/*
 * Shows the shops for one product, split into three swipeable tabs by stock status: in stock,
 * unknown, and out of stock. onCreate copies the intent extras (search token, product id and name,
 * optional product and alarm id) into fields. The inner SectionsPagerAdapter reads those fields to
 * build one BookingShopListFragment per page. The ViewPager and the action-bar tabs are kept in
 * step both ways. Fragments can register permission handlers, and each permission result is
 * forwarded to every registered handler.
 */
package es.norverex.android.modules.books.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.animations.ZoomOutPageTransformer;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.books.fragments.BookingShopListFragment;
import es.norverex.android.ui.activities.ProductShopTabListActivity;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.StringUtilities;

import java.util.HashMap;
import java.util.Map;

public class BookingTabListActivity extends BaseActivity implements ActionBar.TabListener {


    /*
	 ***************************************
	 **	  				Constants 		  **
	 ***************************************
	 */
    public static final String PARAM_ALARM_ID = "alarm-id";
    public static final String PARAM_PRODUCT_NAME = "product-name";
    public static final String PARAM_PRODUCT_ID = "product-id";
    public static final String PARAM_SEARCH_TOKEN = "search-token";
    public static final String PARAM_PRODUCT = "product";


    private static final OnairConstants.FilterGroup FILTER_GROUP = OnairConstants.FilterGroup.SEARCH_PRODUCTS;
    private static final int FILTER_REQUEST = 101;


    /*
	 ***************************************
	 **	  			Static Factory 		  **
	 ***************************************
	 */
    public static Intent newIntentInstance(Context context, int searchToken, int productId, String productName) {
        // -1 means no alarm; the adapter checks for this value to choose the newInstance overload
        // without an alarm id.
        return newIntentInstance(context, searchToken, productId, productName, -1);
    }

    public static Intent newIntentInstance(Context context, int searchToken, int productId, String productName, int alarmId) {

        Intent intent = new Intent(context, BookingTabListActivity.class);

        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        intent.putExtra(PARAM_PRODUCT_ID, productId);
        intent.putExtra(PARAM_PRODUCT_NAME, productName);
        intent.putExtra(PARAM_ALARM_ID, alarmId);

        return intent;
    }

    /**
     * This variant sets no alarm id, so onCreate falls back to -1. The whole product is passed so
     * that its size and colour can be shown.
     */
    public static Intent newIntentInstance(Context context, int searchToken, Product product) {

        Intent intent = new Intent(context, BookingTabListActivity.class);

        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        intent.putExtra(PARAM_PRODUCT_ID, product.getId());
        intent.putExtra(PARAM_PRODUCT_NAME, product.getTitle());
        intent.putExtra(PARAM_PRODUCT, product);
        return intent;
    }

    public static Intent newIntentInstance(Context context, int searchToken, Alarm alarm, Product product) {

        Intent intent = new Intent(context, BookingTabListActivity.class);

        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        intent.putExtra(PARAM_PRODUCT_ID, product.getId());
        intent.putExtra(PARAM_PRODUCT_NAME, product.getTitle());
        intent.putExtra(PARAM_ALARM_ID, alarm.getAlarmId());
        intent.putExtra(PARAM_PRODUCT, product);
        return intent;
    }



    /*
	 * Internal properties:
	 */
    private int _searchToken;
    private int _productId;
    private String _productName;
    private Product _product;
    private int _alarmId;

    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that provides a fragment for each of the sections. It is a
     * {@link FragmentStatePagerAdapter} derivative.
     */
    SectionsPagerAdapter _sectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager _viewPager;

    /**
     * Keyed by fragment, so each fragment has at most one handler; see setPermissonHandler.
     */
    private Map<Fragment, ProductShopTabListActivity.PermissonHandler> permissonHandlers = new HashMap<Fragment, ProductShopTabListActivity.PermissonHandler>();

    /**
     * onRequestPermissionsResult implementation.
     *
     * @param requestCode  permission flag
     * @param permissions  list of permissions
     * @param grantResults list of results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each handler receives every result, whatever the request code, so it is up to the
        // handlers to filter by requestCode.
        for (ProductShopTabListActivity.PermissonHandler handler : permissonHandlers.values()) {
            handler.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /*
	 ***************************************
	 **	  			Activity life cycle 	  **
	 ***************************************
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_shop_tab_list);

        // get params:
        Intent intent = getIntent();
        // Missing int extras default to -1; _productName and _product stay null when they are
        // absent.
        _searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);
        _productId = intent.getIntExtra(PARAM_PRODUCT_ID, -1);
        _productName = intent.getStringExtra(PARAM_PRODUCT_NAME);
        _alarmId = intent.getIntExtra(PARAM_ALARM_ID, -1);
        _product = intent.getParcelableExtra(PARAM_PRODUCT);

        // draw product name:
        TextView productNameTV = (TextView) findViewById(R.id.product_name);
        String toShowName = StringUtilities.getString(_productName);
        // The size suffix is added only when a product with a non-empty size was passed. For
        // example, name "Shirt" with size "M" shows "Shirt, " followed by the moda_size_text label
        // and " M".
        if (_product != null && _product.getSize() != null && !_product.getSize().isEmpty()) {
            toShowName += ", " + getResources().getString(R.string.moda_size_text) + " " + _product.getSize();
        }
        productNameTV.setText(StringUtilities.getString(toShowName));

        ImageView size = (ImageView) findViewById(R.id.size_image);
        // size_image may be missing from the layout, hence the null check. The image stays hidden
        // unless the product has a non-empty colour; otherwise the URL from getLowImgUrl is loaded
        // into it.
        if (size != null) {
            if (_product == null || _product.getColor() == null || _product.getColor().isEmpty()) {
                size.setVisibility(View.GONE);
            } else {
                ImageLoading.defaultLoad(_product.getLowImgUrl(), size);
            }
        }

        // ActionBar:
        // Specify that the Home button should show an "Up" caret, indicating that touching the button will take the user one step up in the application's hierarchy.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // tab navigation:
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // get title name:
        setTitle(R.string.ab_title_booking_tab_list);

        // Create the adapter that will return a fragment for each of the three primary sections of the app.
        _sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        _viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter uses the support fragment manager, while the tabs belong to the framework
        // ActionBar. The two are linked only through the page-change listener and onTabSelected.
        _viewPager.setAdapter(_sectionsPagerAdapter);
        _viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // When swiping between different app sections, select the corresponding tab.
        // We can also use ActionBar.Tab#select() to do this if we have a reference to the Tab.
        _viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < _sectionsPagerAdapter.getCount(); i++) {
            // Tabs are added in page order, so tab position i matches pager page i. onTabSelected
            // relies on this to map a tab straight to a page index.
            actionBar.addTab(actionBar.newTab().setText(_sectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        _viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a new BookingShopListFragment for the page's stock status. The alarm id
         * is passed only when one was given, meaning not -1. Any position outside 0–2 returns
         * null, which the pager never asks for while getCount returns 3.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0 :
                    if (_alarmId != -1) {
                        return BookingShopListFragment.newInstance(_searchToken, WebServiceConstants.StockStatus.W_STOCK, _productId, _alarmId);
                    } else {
                        return BookingShopListFragment.newInstance(_searchToken, WebServiceConstants.StockStatus.W_STOCK, _productId);
                    }

                case 1 :
                    if (_alarmId != -1) {
                        return BookingShopListFragment.newInstance(_searchToken, WebServiceConstants.StockStatus.UNKNOWN, _productId, _alarmId);
                    } else {
                        return BookingShopListFragment.newInstance(_searchToken, WebServiceConstants.StockStatus.UNKNOWN, _productId);
                    }

                case 2 :
                    if (_alarmId != -1) {
                        return BookingShopListFragment.newInstance(_searchToken, WebServiceConstants.StockStatus.NO_STOCK, _productId, _alarmId);
                    } else {
                        return BookingShopListFragment.newInstance(_searchToken, WebServiceConstants.StockStatus.NO_STOCK, _productId);
                    }
                default :
                    return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are rebuilt through getItem instead of being reused.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        /**
         * Titles follow the same order as getItem: 0 in stock, 1 the call/unknown list, 2 out of
         * stock.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {

                case 0 :
                    return getString(R.string.product_shops_with_stock);

                case 1 :
                    return getString(R.string.product_shops_call);

                case 2 :
                    return getString(R.string.product_shops_without_stock);
            }
            return null;
        }
    }

    /**
     * The first handler registered for a fragment is kept; later calls for the same fragment are
     * ignored.
     */
    public void setPermissonHandler(Fragment fragment, ProductShopTabListActivity.PermissonHandler handler) {
        if (!permissonHandlers.containsKey(fragment))
            permissonHandlers.put(fragment, handler);
    }


}
