/*
 * Hosts the app's main sections behind a navigation drawer and swaps a fragment into the container
 * for the chosen one: positions 0 to 4 are Home, My Shop, My Products, Invite and More. The
 * starting position comes from the launch intent or from saved state. Drawer taps, onNewIntent and
 * onResume all route through displayView, which builds the fragment and hands it to openFragment
 * to commit it and update the title, subtitle and highlight. My Products needs a login: without
 * one, a login popup is started and onResume later either opens the section or falls back to the
 * previous one. Search state reported by the My Shop fragment is kept here, saved across
 * recreation and passed back when that section is rebuilt.
 */
package es.norverex.android.ui.navdrawers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import es.norverex.android.AnalyticReports;
import es.norverex.android.R;
import es.norverex.android.modules.in_shop.fragments.NonShopSelectedFragment;
import es.norverex.android.modules.in_shop.fragments.ShopSelectedFragment;
import es.norverex.android.modules.login.ui.activities.CompleteFieldsPopupActivity;
import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.modules.my_products.fragments.MyProductsFragment;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.InviteFragment;
import es.norverex.android.ui.fragments.MoreFragment;
import es.norverex.android.ui.fragments.SearchProductListFragment;
import es.norverex.android.utilities.SharedPreferencesManager;

import java.util.ArrayList;

public class NavDrawerActivity extends BaseActivity implements
        ShopSelectedFragment.OnShopSelectedFragmentInteractionListener {

    // Constants
    private static final String STATE_SELECTED_POSITION = "selected-nav-drawer-position";
    /**
     * Bundle key for the My Shop search text; the key below stores whether its hidden search is
     * open.
     */
    private static final String SEARCH_QUERY_STATE = "search-query-state";
    private static final String HIDDEN_SEARCH_VISIBLE_STATE = "is-hidden-search-visible";
    private static final String TAG = "NavDrawerActivity";
    /**
     * Intent extra holding a product to open directly in My Products; -1 means none.
     */
    private static final String PARAM_MY_PRODUCT_ID = "my-product-id";

    //Parameteres instance
    private static final String PARAM_SELECTED = "selected-id";

    // Singleton context
    private static Context context;

    // Attributes
    private DrawerLayout _drawerLayout;
    private ListView _drawerList;
    private ActionBarDrawerToggle _drawerToggle;

    private CharSequence _title;
    private CharSequence _drawerTitle;

    private CharSequence _subtitle;
    private ArrayList<NavDrawerItem> _navDrawerItems;
    private NavDrawerListAdapter _adapter;
    /**
     * Section currently shown, or the one awaiting login while the login popup is up.
     */
    private int _currentSelectedPosition;
    /**
     * Section to return to if the user comes back from the login popup without logging in.
     */
    private int _previousCurrentSelectedPosition;

    // Info stores
    private boolean _isHiddenSearchVisible;
    /**
     * Search text from the My Shop fragment; cleared whenever another section is displayed.
     */
    private String _searchQuery;

    // Preferences
    private SharedPreferencesManager _sharedPrefs;

    private int previousPosition;

    /**
     * Fragment last built by displayView; a position with no case leaves it unchanged.
     */
    private Fragment _fragment = null;

    /**
     * Counter value at which checkFrequentlyUsed resets the counter and prompts for login or
     * account completion.
     */
    private static final int MAX_FREQUENTLY_USED = 5;

    /**
     * Product id taken from the intent when My Products opens; -1 means open the plain list.
     */
    private int _my_product_id = -1;

    /**
     * Call this method to get NavDrawerActivity instance
     *
     * @param context The View context
     * @return Intent to be used as an argument in start activity method
     */
    public static Intent NavDrawerActivityNewInstance(Context context, int selected_id) {
        // Stored statically and used by getSubtitleCityActualTab for string lookups; onCreate
        // replaces it with the application context.
        NavDrawerActivity.context = context;
        Intent i = new Intent(context, NavDrawerActivity.class);
        i.putExtra(PARAM_SELECTED, selected_id);
        return i;
    }

    public static Intent NavDrawerActivityNewInstance(Context context, int selected_id, int product_id) {
        NavDrawerActivity.context = context;
        Intent i = new Intent(context, NavDrawerActivity.class);
        // NEW_TASK lets this intent be started from a context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(PARAM_SELECTED, selected_id);
        i.putExtra(PARAM_MY_PRODUCT_ID, product_id);
        return i;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent first, so displayView's My Products case reads the product id
        // from this intent rather than the launch one; a missing selection means Home.
        setIntent(intent);
        super.onNewIntent(intent);
        int selected = intent.getIntExtra(PARAM_SELECTED, 0);
        displayView(selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_drawer);
        context = getApplicationContext();

        _sharedPrefs = new SharedPreferencesManager(getApplicationContext());

        _drawerTitle = getTitle();
        _title = getTitle();

        _subtitle = getSubtitle();

        _currentSelectedPosition = 0;
        previousPosition = -1;

        Intent intent = getIntent();
        // The launch selection, replaced below by saved state when the activity is recreated.
        _currentSelectedPosition = intent.getIntExtra(PARAM_SELECTED, 0);
        _my_product_id = intent.getIntExtra(PARAM_MY_PRODUCT_ID, -1);

        /** Load slide menu items */
        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_menu_title);
        String[] actionBarMenuTitles = getResources().getStringArray(R.array.nav_drawer_action_bar_title);

        /** Nav drawer icons from resources */
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        TypedArray navMenuSelectedIcons = getResources().obtainTypedArray(R.array.nav_drawer_selected_icons);

        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerList = (ListView) findViewById(R.id.left_drawer);

        /* Add Drawer Item to Array */
        _drawerList.setOnItemClickListener(new SlideMenuClickListener());

        _navDrawerItems = new ArrayList<NavDrawerItem>();

        // The titles and both icon arrays are read by the same index, so each must have at least
        // as many entries as nav_drawer_menu_title; a missing icon gives -1.
        for (int pos = 0; pos < navMenuTitles.length; ++pos) {
            _navDrawerItems.add(new NavDrawerItem(navMenuTitles[pos], actionBarMenuTitles[pos], navMenuIcons.getResourceId(pos, -1), navMenuSelectedIcons.getResourceId(pos, -1)));
        }

        _adapter = new NavDrawerListAdapter(getApplicationContext(), _navDrawerItems);

        _drawerList.setAdapter(_adapter);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        if (_subtitle != null) {
            String textSubtitle = getSubtitleCityActualTab(_subtitle.toString());
            getActionBar().setSubtitle(textSubtitle);
        }

        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.drawable.ic_drawer, R.string.nav_drawer_open, R.string.nav_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setTitle(_title);

                // Restores the subtitle that opening the drawer hid, or the one set by a section
                // chosen while it was open.
                getActionBar().setSubtitle(_subtitle);

                // Rebuilding the menu makes onPrepareOptionsMenu show the action items again;
                // onDrawerOpened does the same to hide them.
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(_drawerTitle);
                // Remembers the current subtitle before hiding it, so onDrawerClosed can put it
                // back.
                _subtitle = getActionBar().getSubtitle();
                getActionBar().setSubtitle(null);

                invalidateOptionsMenu();
            }

        };

        _drawerLayout.setDrawerListener(_drawerToggle);

        _isHiddenSearchVisible = false;
        _searchQuery = "";

        // Saved state wins over the intent extras, so recreation keeps the section and the My Shop
        // search the user had.
        if (savedInstanceState != null) {
            _currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            _isHiddenSearchVisible = savedInstanceState.getBoolean(HIDDEN_SEARCH_VISIBLE_STATE, false);
            _searchQuery = savedInstanceState.getString(SEARCH_QUERY_STATE, "");
        }

        // When not logged in and started at My Products, this opens the login popup instead of the
        // section.
        displayView(_currentSelectedPosition);

        // Runs after the first section is shown, so any prompt it starts appears above that
        // section.
        checkFrequentlyUsed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes the home button press to open or close the drawer.
        if (_drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the drawer is open every action item is hidden.
        boolean drawerOpen = _drawerLayout.isDrawerOpen(_drawerList);
        for (int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setVisible(!drawerOpen);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning to Home, the subtitle is rebuilt, because the town or active tab may have
        // changed while away. Nothing is set when no town is stored.
        if (_currentSelectedPosition == 0) {
            setSubtitleCityActualTab();
        }

        // My Shop is rebuilt on every resume from the stored shop and search state, so a shop
        // chosen elsewhere is picked up.
        if (_currentSelectedPosition == 1) {
            displayView(1);
        }
        if (_currentSelectedPosition == 2) {
            SharedPreferencesManager prefs = new SharedPreferencesManager(this);
            // Returning from the login popup: a successful login opens My Products now.
            if (prefs.isUserLoggedIn()) {
                openFragment(2);
            } else {
                _currentSelectedPosition = _previousCurrentSelectedPosition;
                // Launched at My Products, the first resume keeps it for a login from the popup; a
                // later one without login falls back to Home, which is opened if nothing is shown.
                _previousCurrentSelectedPosition = 0;
                if (_currentSelectedPosition == 0 && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                    displayView(0);
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also kept in _title so onDrawerClosed can restore it.
        _title = title;
        getActionBar().setTitle(_title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        // Null is ignored, leaving the current subtitle; any other text is shown in town-and-tab
        // form.
        if (subtitle != null) {
            String textSubtitle = getSubtitleCityActualTab(subtitle.toString());
            getActionBar().setSubtitle(textSubtitle);
        }
    }

    private class SlideMenuClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            displayView(position);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer indicator to the drawer's restored open or closed state.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saved so onCreate can restore the section and the My Shop search after recreation.
        state.putBoolean(HIDDEN_SEARCH_VISIBLE_STATE, _isHiddenSearchVisible);
        state.putString(SEARCH_QUERY_STATE, _searchQuery);

        state.putInt(STATE_SELECTED_POSITION, _currentSelectedPosition);
    }

    private void displayView(int position) {
        // update the main content by replacing fragments
        boolean isLogin = false;

        SharedPreferencesManager prefs = new SharedPreferencesManager(this);

        // Search state belongs to My Shop, so it is discarded when going anywhere else.
        if (position != 1) {
            _isHiddenSearchVisible = false;
            _searchQuery = "";
        }

        if (previousPosition != position) {
            previousPosition = position;
        }

        // After the assignment above, previousPosition always equals position, so this shortcut
        // applies when Home is requested while the search list is already the current fragment:
        // the list is kept and only the drawer is updated.
        if (previousPosition == position && position == 0 && _fragment != null && _fragment instanceof SearchProductListFragment) {
            _currentSelectedPosition = position;
            // update selected item, then close the drawer
            _drawerList.setItemChecked(position, true);
            _drawerLayout.closeDrawer(_drawerList);
            return;
        }

        switch (position) {
            case 0: // Home
                _fragment = SearchProductListFragment.newInstance();
                break;
            case 1: // My Shop
                // Without a stored shop a placeholder is shown; with one, the search state is
                // handed to the new fragment and the tap is logged with that shop.
                if (prefs.getShop() == null) {
                    _fragment = NonShopSelectedFragment.newInstance();
                } else {
                    _fragment = ShopSelectedFragment.newInstance(_isHiddenSearchVisible, _searchQuery);
                    AnalyticReports.logEventTapOnShopWithShop(prefs.getShop());
                }

                break;
            case 2: // My Products
                isLogin = true;
                Intent intent = getIntent();
                _my_product_id = intent.getIntExtra(PARAM_MY_PRODUCT_ID, -1);

                // The product id is used once: writing -1 back into the intent means that after a
                // launch with product 42, a later visit opens the plain list instead of product 42
                // again.
                if (_my_product_id != -1) {
                    _fragment = MyProductsFragment.newInstance(_my_product_id);
                    _my_product_id = -1;
                    intent.putExtra(PARAM_MY_PRODUCT_ID, _my_product_id);
                } else {
                    _fragment = MyProductsFragment.newInstance();
                }
                break;
            case 3: // Invite Friends
                _fragment = InviteFragment.newInstance();
                break;
            case 4: // More Fragment
                _fragment = MoreFragment.newInstance();
                break;
            // Unknown positions leave _fragment as it was.
            default:
                break;
        }

        if (_fragment != null) {
            if (isLogin) {
                SharedPreferencesManager sh = new SharedPreferencesManager(this);
                if (!sh.isUserLoggedIn()) {
                    // The fragment is not committed here. The position is marked as current and
                    // the prior one is kept, so onResume can open it after login or return to the
                    // prior section.
                    startActivity(new Intent(this, LoginPopupActivity.class));
                    _previousCurrentSelectedPosition = _currentSelectedPosition;
                    _currentSelectedPosition = position;

                } else openFragment(position);
            }
            else openFragment(position);

        } else {
            // error in creating fragment
            Log.d("MainActivity", "Error in creating fragment");
        }
    }

    private void openFragment(int position) {
        // setting the nav drawer list item
        getSupportFragmentManager().beginTransaction().replace(R.id.container, _fragment).commit();

        _currentSelectedPosition = position;

        // update selected item and title, then close the drawer
        _drawerList.setItemChecked(position, true);
        _drawerList.setSelection(position);

        // set selected option highlighted
        _adapter.setSelection(position);

        // The title is the item's action-bar title, taken from the array parallel to the menu
        // titles.
        setTitle(_navDrawerItems.get(position).getActionBarTitle());
        CharSequence subtitle = null;

        // Home shows the stored town; with no town the subtitle stays null, and setSubtitle then
        // leaves the earlier subtitle in place.
        if (_currentSelectedPosition == 0 && _sharedPrefs.getTown() != null) {
            subtitle = _sharedPrefs.getTown().getName();
            String textSubtitle = getSubtitleCityActualTab(subtitle.toString());
            getActionBar().setSubtitle(textSubtitle);
        }
        // The My Shop and My Products subtitles also pass through setSubtitle, so they are
        // formatted with the town-and-tab template too, e.g. the chain name fills the town slot.
        if (_currentSelectedPosition == 1 && _sharedPrefs.getShop() != null) {
            subtitle = _sharedPrefs.getShop().getChainName();
        }
        if (_currentSelectedPosition == 2 && _sharedPrefs.isUserLoggedIn()) {
            subtitle = getString(R.string.alarms_subtitle_default);
        }

        setSubtitle(subtitle);
        // Keeps the shown subtitle so the drawer toggle restores it on close.
        _subtitle = getActionBar().getSubtitle();

        _drawerLayout.closeDrawer(_drawerList);
    }

    /**
     * Callbacks from the My Shop fragment; the values are saved across recreation and passed back
     * when My Shop is rebuilt.
     */
    @Override
    public void hiddenSearchChanged(boolean isHiddenSearchVisible) {
        _isHiddenSearchVisible = isHiddenSearchVisible;
    }

    @Override
    public void searchQueryChanged(String searchQuery) {
        _searchQuery = searchQuery;
    }

    public void checkFrequentlyUsed() {
        // E.g. a stored count of 5 resets to 0, then prompts login when logged out, or account
        // completion when logged in with an incomplete account; a complete account only gets the
        // reset.
        if (_sharedPrefs.getFrequentlyUsed() >= MAX_FREQUENTLY_USED) {
            _sharedPrefs.setFrequentlyUsed(0);

            if (!_sharedPrefs.isUserLoggedIn()) {
                startActivity(new Intent(this, LoginPopupActivity.class));
            } else if (!_sharedPrefs.getAccountCompleted()) {
                startActivity(new Intent(this, CompleteFieldsPopupActivity.class));
            }
        }

    }

    public String getSubtitleCityActualTab(String town) {

        String actualTabString = "";
        // Active tabs 0, 1 and 2 map to all, sales and news; any other value leaves the tab text
        // empty.
        switch (_sharedPrefs.getActiveTab()) {
            case 0:
                // Uses the static context, which onCreate sets to the application context.
                actualTabString = context.getString(R.string.btn_all);
                break;
            case 1:
                actualTabString = context.getString(R.string.btn_sales);
                break;
            case 2:
                actualTabString = context.getString(R.string.btn_news);
                break;
        }
        // headertemplate takes the town first and the tab label second.
        String textCityActualTab = String.format(context.getString(R.string.headertemplate), town, actualTabString);

        return textCityActualTab;
    }

    public void setSubtitleCityActualTab() {
        // With no stored town the subtitle is left unchanged.
        if (_sharedPrefs.getTown() != null) {
            String textSubtitle = getSubtitleCityActualTab(_sharedPrefs.getTown().getName());
            getActionBar().setSubtitle(textSubtitle);
        }
    }

}
