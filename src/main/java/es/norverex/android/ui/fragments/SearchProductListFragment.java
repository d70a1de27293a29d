/*
 * Runs a product search screen. Two button groups pick a sector (technology, fashion, home) and a
 * claim filter (all, sales, news), and a bottom sentence describes the current search with a
 * clickable town name. Tapping the search box expands it into a text field. Each non-empty change
 * restarts the suggestion loader through queryProducts; onCreateLoader builds a
 * SearchProductListLoader from the current fields, and onLoadFinished fills the suggestion
 * adapter. The Enter key, a suggestion tap or the clickable label passes the term to
 * searchProducts, which opens SearchableListActivity. The fields _sector, _claimType, _curFilter
 * and the town, range and device id read from SharedPreferencesManager are shared by all these
 * paths, and the animation flag records whether the box is expanded.
 */
package es.norverex.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.AnalyticReports;
import es.norverex.android.R;
import es.norverex.android.adapters.SearchSuggestedProductListAdapter;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.ArrayStringWithSuggests;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Town;
import es.norverex.android.tasks.SearchProductListLoader;
import es.norverex.android.ui.activities.ChangeCityActivity;
import es.norverex.android.ui.activities.PlainTextActivity;
import es.norverex.android.ui.activities.SearchableListActivity;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;
import es.norverex.android.utilities.AnimationUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.widgets.text.ClickableURLSpan;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

/**
 * Serves four listener roles: tab and search-box clicks, loader callbacks for suggestions, back
 * presses forwarded by BaseActivity, and clicks on the town span in the bottom text.
 */
public class SearchProductListFragment extends Fragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<BaseResponseObject<ArrayStringWithSuggests>>,
        BaseActivity.onBaseActivityInteractionListener,
        ClickableURLSpan.OnClickListener {

    /**
     * Selected sector button from 1 to 3, matching setTextColors positions 1 to 3 and the sector
     * switch in changeBottomText. It starts at 1 to agree with the TECH default of _sector, and it
     * is passed to buttonSelectorAnimation as the position the selector leaves.
     */
    private int firstGroupSelectedButton = 1;	// 1->Tech 2->Fash, 3->Home
    /**
     * Selected claim button from 0 to 2. It is also the tab index written to preferences, and
     * setTextColors receives it plus 4.
     */
    private int secondGroupSelectedButton = 0;	// 0-> All, 1->Sales 2->News
    private Button btn_technology, btn_fashion, btn_home, btn_all, btn_news, btn_sales;

    private LinearLayout search_button_box;
    private RelativeLayout search_bottom_box;
    private View second_filter, hintCategories;
    private TextView search_text,  search_produts_bottom_text, centerButtonText, clickableEffect;
    private ImageView search_icon, hintCategoriesImage;
    private EditText search_query;

    /**
     * True while the search box is expanded. It is set by the search-box click and cleared by back
     * or Cancel, and onCreateOptionsMenu reads it, which is why each of those paths invalidates
     * the options menu afterwards.
     */
    private boolean animation = false;

    /**
     * One dp in pixels, cut to an int: density 2.0 gives 2 px and density 1.5 gives 1 px. It is
     * set only when the centre label background is a GradientDrawable.
     */
    private int oneDpStroke;

    private ImageView imageSelector, imageSelector2, slidingPointer;
    private View slidingPointerContainer;
    /**
     * Stays null unless the centre label background is a GradientDrawable; setColorOnSlide checks
     * for null before recolouring its stroke.
     */
    private GradientDrawable centerBackgroundDrawable;
    private Animation animMove;
    /**
     * Colour state lists loaded once in onActivityCreated; setColorOnSlide picks one of them for
     * the clickable label text.
     */
    private ColorStateList pink, blue, green;

    // shared
    private SharedPreferencesManager _prefManager;
    /**
     * When blank, no loader is created and queryProducts returns false, so typing only shows an
     * empty list.
     */
    private String _deviceId;
    /**
     * Coordinates cached from the stored town; onResume compares them with preferences to detect a
     * town change.
     */
    private float _latitude;
    private float _longitude;
    private int _range;
    /**
     * Sent to both the suggestion loader and the search activity; it follows the sector button
     * group.
     */
    private Product.Sector _sector = Product.Sector.TECH;
    /**
     * Null means no claim filter (the All tab); Sales maps to SALES and News to NOVELTIES.
     */
    private WebServiceConstants.ClaimType _claimType = null;

    // product list
    private SearchSuggestedProductListAdapter _adapter;
    private ProgressBar _progressBar;
    private ListView _listView;
    /**
     * Current typed text. It is null when the field is empty and becomes "" when the text is only
     * whitespace, for example "  ". onCreateLoader and the adapter read it.
     */
    private String _curFilter;

    // loader id
    private static final int LOADER_ID = 1;
    /**
     * Id given to the town span in setClickableCity and matched in onClick(View, int); the single
     * loader id is a separate constant with the same value.
     */
    private static final int TOWN_CLICKABLE_TEXT_ID = 1;

    /**
     * Create a new instance of SearchProductListFragment.
     */
    public static SearchProductListFragment newInstance() {

        // Takes no arguments; all state comes from preferences and user input.
        return new SearchProductListFragment();
    }

    /**
     * Returns true when it consumes the back press by collapsing the expanded search box, and
     * false so the host handles back normally.
     */
    @Override
    public boolean onBaseActivityBackPressed(){

        if (animation == true){
            // Clearing the text first fires the empty branch of the TextWatcher, which destroys
            // the loader, nulls the filter and hides the list before the box collapses.
            search_query.setText("");
            AnimationUtilities.inversedSearchBoxAnimation(search_button_box, second_filter, hintCategories, search_text,
                    search_icon, search_query, search_bottom_box, getActivity().getApplicationContext());
            animation = false;

            // Re-enables the six tabs that the expanding click disabled.
            btn_technology.setEnabled(true);
            btn_fashion.setEnabled(true);
            btn_home.setEnabled(true);
            btn_all.setEnabled(true);
            btn_news.setEnabled(true);
            btn_sales.setEnabled(true);

            // hide keyboard
            search_query.requestFocus();

            // Hides the keyboard 200 ms later; the null check covers a fragment detached in the
            // meantime.
            search_query.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (getActivity() == null) return;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_query.getWindowToken(), 0);
                }
            }, 200L);

            // Invalidating makes onCreateOptionsMenu run again; with animation now false, it
            // inflates the normal search menu in place of Cancel.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null){
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }, 800L);

            return true;

        } else {
            return false;
        }
    }

    @Override
    public void onBaseActivityLoginResult(boolean success) {
        // ignored
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Registers for back-press callbacks until onDestroy; the cast requires the host to be a
        // BaseActivity.
        super.onCreate(savedInstanceState);
        ((BaseActivity)getActivity()).addBaseActivityInteractionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflates without attaching. Views are looked up later through the activity, in
        // onActivityCreated.
        return inflater.inflate(R.layout.fragment_search_products, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Every view is found with getActivity().findViewById, so the lookups need the inflated
        // layout to be in the activity hierarchy by this point.
        super.onActivityCreated(savedInstanceState);

        // shared
        _prefManager = new SharedPreferencesManager(getActivity());
        _deviceId = new SharedPreferencesManager(getActivity()).getDeviceId();
        // A stored town is a precondition here, because its coordinates are read without a null
        // check.
        _latitude = _prefManager.getTown().getLatitude();
        _longitude = _prefManager.getTown().getLongitude();
        _range = _prefManager.getRange();

        //Get views
        hintCategoriesImage = (ImageView) getActivity().findViewById(R.id.hintCategoriesImage);

        // Each of the six tabs routes to onClick(View), which switches on the view id.
        btn_technology = (Button) getActivity().findViewById(R.id.btn_technology);
        btn_technology.setOnClickListener(this);
        btn_fashion = (Button) getActivity().findViewById(R.id.btn_fashion);
        btn_fashion.setOnClickListener(this);
        btn_home = (Button) getActivity().findViewById(R.id.btn_home);
        btn_home.setOnClickListener(this);
        btn_all = (Button) getActivity().findViewById(R.id.btn_all);
        btn_all.setOnClickListener(this);
        btn_sales = (Button) getActivity().findViewById(R.id.btn_sales);
        btn_sales.setOnClickListener(this);
        btn_news = (Button) getActivity().findViewById(R.id.btn_news);
        btn_news.setOnClickListener(this);

        imageSelector = (ImageView) getActivity().findViewById(R.id.imageSelector);
        imageSelector2 = (ImageView) getActivity().findViewById(R.id.imageSelector2);
        slidingPointer = (ImageView) getActivity().findViewById(R.id.slidingPointer);
        slidingPointerContainer = (View) getActivity().findViewById(R.id.slidingPointerContainer);

        search_button_box = (LinearLayout) getActivity().findViewById(R.id.search_produts_search_box);
        // A tap on the collapsed box runs the expand branch of onClick.
        search_button_box.setOnClickListener(this);

        second_filter = (View) getActivity().findViewById(R.id.search_produts_second_filter);
        hintCategories = (View) getActivity().findViewById(R.id.hintCategories);
        search_text = (TextView) getActivity().findViewById(R.id.search_produts_text);
        search_icon = (ImageView) getActivity().findViewById(R.id.search_produts_icon_button);

        search_query = (EditText) getActivity().findViewById(R.id.search_produts_query);
        search_query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text starts a fresh suggestion query; empty text cancels and
                // clears.
                if(search_query.getText().length() >= 1){
                    // cancel current loading
                    getLoaderManager().destroyLoader(LOADER_ID);
                    _curFilter = !StringUtilities.isBlank(s.toString()) ? s.toString() : "";
                    // show loading
                    _progressBar.setVisibility(View.VISIBLE);
                    // The list stays hidden until onLoadFinished shows it with the new data.
                    _listView.setVisibility(View.INVISIBLE);
                    // new search
                    queryProducts();
                }else{
                    // cancel current loading
                    getLoaderManager().destroyLoader(LOADER_ID);
                    // clear selection
                    _curFilter = null;
                    // clear list
                    _adapter.clear();
                    // Reassigning the cleared adapter makes the list show the empty state.
                    _listView.setAdapter(_adapter);
                    // hide loading and list
                    _progressBar.setVisibility(View.INVISIBLE);
                    _listView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search_query.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchProducts(search_query.getText().toString());
                    return true;
                }
                return false;
            }
        });

        search_bottom_box = (RelativeLayout) getActivity().findViewById(R.id.search_produts_bottom_box);
        search_produts_bottom_text = (TextView) getActivity().findViewById(R.id.search_produts_bottom_text);
        centerButtonText = (TextView) getActivity().findViewById(R.id.centerButtonText);
        clickableEffect = (TextView) getActivity().findViewById(R.id.clickableEffect);

        // The centre label border can be recoloured only when its background is a
        // GradientDrawable, so both the drawable and the stroke width are captured only in that
        // case.
        Drawable centerBackground = centerButtonText.getBackground();
        if (centerBackground instanceof GradientDrawable) {
            centerBackgroundDrawable = (GradientDrawable) centerBackground;
            float density = getResources().getDisplayMetrics().density;
            // Example: at density 3.0 the stroke width is 3 px.
            oneDpStroke = (int) (1 * density);
        }

        pink = getResources().getColorStateList(R.color.selector_pink_white_color);
        blue = getResources().getColorStateList(R.color.selector_blue_white_color);
        green = getResources().getColorStateList(R.color.selector_green_white_color);

        // The stored tab is shown and searched with, once the tabs are laid out for the pointer
        btn_all.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // The stored tab index 0, 1 or 2 picks All, Sales or News, and the click runs
                    // the same path as a tap: animation, colours, claim type, preference write and
                    // subtitle refresh. It is posted so that it runs after layout, and the stored
                    // index must lie in 0 to 2.
                    onClick(new Button[]{btn_all, btn_sales, btn_news}[_prefManager.getActiveTab()]);
                }
            }
        });

        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);

        // First text uses the defaults, technology and All; the posted tab click rebuilds it once
        // the stored tab is applied.
        changeBottomText();

        // init suggestion list adapter
        _curFilter = null;
        // The adapter starts with no data; setData fills it from loader results.
        _adapter = new SearchSuggestedProductListAdapter(getActivity(), null);
        _listView = (ListView) getActivity().findViewById(R.id.search_produts_list_view);
        _listView.setAdapter(_adapter);

        // hide source list divider
        _listView.setDivider(null);

        // search for clicked suggestion
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null items are ignored; otherwise the suggestion text becomes the search term.
                if(_adapter.getItem(position) != null){
                    searchProducts(_adapter.getItem(position).getText());
                }
            }
        });

        // start searched products loader
        if(!StringUtilities.isBlank(_deviceId)){
            // With a blank device id no loader is started, matching the null return in
            // onCreateLoader.
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }

        // progress bar
        _progressBar = (ProgressBar) getActivity().findViewById(R.id.search_produts_progress_bar);

        // on click effect button
        clickableEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchProducts(search_query.getText().toString());
            }
        });
    }

    public void onResume() {
        super.onResume();
        // A town picked in ChangeCityActivity is noticed here on return. Range is reread only when
        // a coordinate differs, so a change of range alone does not refresh the text.
        if ((_latitude != _prefManager.getTown().getLatitude().floatValue()) || (_longitude != _prefManager.getTown().getLongitude().floatValue())) {
            _latitude = _prefManager.getTown().getLatitude();
            _longitude = _prefManager.getTown().getLongitude();
            _range = _prefManager.getRange();
            changeBottomText();
        }
    }

    @Override
    public void onDestroy() {

        // Unregisters the back-press listener added in onCreate.
        super.onDestroy();
        ((BaseActivity)getActivity()).removeBaseActivityInteractionListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // clear menu
        menu.clear();

        // inflate the right menu
        if(animation == true){
            // In expanded mode the single text button is titled Cancel and is handled as
            // action_button.
            inflater.inflate(R.menu.menu_with_one_text_button, menu);
            menu.findItem(R.id.action_button).setTitle(R.string.btn_cancel);
        }else{
            // Collapsed mode shows the normal menu, with change city and help.
            inflater.inflate(R.menu.search_products_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;

        // handle activity actions
        switch (item.getItemId()) {

            case R.id.action_change_city:
                // Opens the city picker; onResume picks up the new town.
                changeCity();
                return true;

            // Cancel does the same collapse as the back press.
            case R.id.action_button:
                // Cancel acts only when the box is expanded, but the item is reported as handled
                // either way.
                if(animation == true){
                    search_query.setText("");
                    AnimationUtilities.inversedSearchBoxAnimation(search_button_box, second_filter, hintCategories, search_text,
                            search_icon, search_query, search_bottom_box, getActivity().getApplicationContext());
                    animation = false;

                    btn_technology.setEnabled(true);
                    btn_fashion.setEnabled(true);
                    btn_home.setEnabled(true);
                    btn_all.setEnabled(true);
                    btn_news.setEnabled(true);
                    btn_sales.setEnabled(true);

                    // hide keyboard
                    search_query.requestFocus();

                    // Same delayed keyboard hide as the back-press path.
                    search_query.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (getActivity() == null) return;
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(search_query.getWindowToken(), 0);
                        }
                    }, 200L);
                    // Rebuilds the menu so the collapsed menu replaces Cancel.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (getActivity() == null) return;
                            getActivity().invalidateOptionsMenu();
                        }
                    }, 800L);
                }
                return true;

            case R.id.action_help:
                // show help
                i = new Intent(this.getActivity().getApplicationContext(), PlainTextActivity.class);
                i.putExtra("title", getString(R.string.ab_title_help));
                i.putExtra("text-resource", R.string.help_search_products);
                this.startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hands the filter to the adapter before the device id check, so the adapter holds it even
     * when no loader runs. Without a device id it hides the progress bar and returns false, and
     * the list stays invisible. Otherwise restartLoader drops the current loader and builds a new
     * one through onCreateLoader from the current fields.
     */
    public boolean queryProducts() {

        _adapter.setFilter(_curFilter);
        if(StringUtilities.isBlank(_deviceId)){
            _progressBar.setVisibility(View.INVISIBLE);
            return false;
        }
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        return true;
    }

    /**
     * Logs the term with the sector and claim type as strings, where a null claim type becomes
     * "null". It then opens the results screen with the cached coordinates and range, not values
     * reread from preferences.
     */
    public void searchProducts(String searchString) {

        // analytics
        AnalyticReports.logEventSearchWithTerm(searchString, String.valueOf(_sector), String.valueOf(_claimType));

        // town
        Town t = _prefManager.getTown();
        // A missing town gives an empty town name.
        String townName = (t == null) ? "" : StringUtilities.getString(t.getName());

        // get search intent and start activity
        Intent intent = SearchableListActivity.newIntentInstance(getActivity(), searchString,
                townName, _latitude, _longitude, _range, _sector,
                _claimType);

        this.startActivity(intent);
    }

    /**
     * Positions 1 to 3 colour the sector group and 4 to 6 colour the claim group, so callers add 4
     * to a claim index. For example, sales index 1 becomes position 5. Colours apply 200 ms later,
     * after the selector animation has moved, unless Home has been left by then. Any other
     * position leaves the colours unchanged.
     */
    private void setTextColors(int position){

        // The position argument is captured by the posted Runnable and read 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // Each case sets the chosen button to the selected colour and its two siblings to
                // the normal colour.
                switch(position){
                    case 1:
                        SearchProductListFragment.this.btn_technology.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color_selected));
                        SearchProductListFragment.this.btn_fashion.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        SearchProductListFragment.this.btn_home.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        break;

                    case 2:
                        SearchProductListFragment.this.btn_technology.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        SearchProductListFragment.this.btn_fashion.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color_selected));
                        SearchProductListFragment.this.btn_home.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        break;

                    case 3:
                        SearchProductListFragment.this.btn_technology.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        SearchProductListFragment.this.btn_fashion.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        SearchProductListFragment.this.btn_home.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color_selected));
                        break;

                    case 4:
                        SearchProductListFragment.this.btn_all.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color_selected));
                        SearchProductListFragment.this.btn_sales.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        SearchProductListFragment.this.btn_news.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        break;

                    case 5:
                        SearchProductListFragment.this.btn_all.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        SearchProductListFragment.this.btn_sales.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color_selected));
                        SearchProductListFragment.this.btn_news.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        break;

                    case 6:
                        SearchProductListFragment.this.btn_all.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        SearchProductListFragment.this.btn_sales.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color));
                        SearchProductListFragment.this.btn_news.setTextColor(SearchProductListFragment.this.getResources().getColor(R.color.btn_selector_text_color_selected));
                        break;
                }
            }
        }, 200L);
    }

    /**
     * Builds the sentence from resource strings in a fixed order: searching, then an optional
     * sales or news word, all shops, sector, town name, radius, range and kilometres. For example,
     * Sales with fashion and range 10 gives searching + sales + all shops + fashion + town +
     * radius + "10" + km, with one space between each pair. Claim 0 adds no word.
     */
    private void changeBottomText(){
        Resources resources = getResources();
        String bottomText = resources.getString(R.string.search_products_searching_products) + " ";
        switch(secondGroupSelectedButton){
            case 0:
                break;

            case 1:
                bottomText = bottomText + resources.getString(R.string.search_products_sales) + " ";
                break;

            case 2:
                bottomText = bottomText + resources.getString(R.string.search_products_news) + " ";
                break;
        }


        bottomText = bottomText + resources.getString(R.string.search_products_all_shops) + " ";

        switch(firstGroupSelectedButton){
            case 1:
                bottomText = bottomText + resources.getString(R.string.search_products_technology) + " ";
                break;

            case 2:
                bottomText = bottomText + resources.getString(R.string.search_products_fashion) + " ";
                break;

            case 3:
                bottomText = bottomText + resources.getString(R.string.search_products_home) + " ";
                break;
        }

        // The town name and range are read fresh from preferences, not from the cached fields.
        bottomText = bottomText + _prefManager.getTown().getName() + " ";

        bottomText = bottomText + resources.getString(R.string.search_products_radius) + " ";

        bottomText = bottomText + _prefManager.getRange() + " ";

        bottomText = bottomText + resources.getString(R.string.search_products_radius_km);
        // The text passes through Html.fromHtml in setClickableCity, so markup in the resource
        // strings is rendered.
        setClickableCity(bottomText);
    }

    private void setClickableCity(String txt) {

        // clickable change city link
        SpannableStringBuilderExtended ssb = new SpannableStringBuilderExtended(Html.fromHtml(txt));
        Town t = _prefManager.getTown();
        String tmpStr_= (t == null) ? "" : t.getName();
        // Marks the town name in red_light and sends its clicks to onClick(View, int) with
        // TOWN_CLICKABLE_TEXT_ID; a null town marks an empty string.
        ssb.clickable(
                tmpStr_,
                TOWN_CLICKABLE_TEXT_ID,
                getResources().getColor(R.color.red_light),
                SearchProductListFragment.this);
        search_produts_bottom_text.setText(ssb);
        // Without LinkMovementMethod the spans in the text would receive no clicks.
        search_produts_bottom_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the city picker; onResume notices a coordinate change on return and rebuilds the
     * bottom text.
     */
    private void changeCity() {
        Intent i = new Intent(this.getActivity().getApplicationContext(), ChangeCityActivity.class);
        this.startActivity(i);
    }

    /**
     * Handles span clicks; only the town id does anything.
     */
    @Override
    public void onClick(View view, int clickableUniqueId) {

        switch (clickableUniqueId) {
            case TOWN_CLICKABLE_TEXT_ID:
                changeCity();
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<BaseResponseObject<ArrayStringWithSuggests>> onCreateLoader(int i, Bundle bundle) {
        // loader with search filtered string by text input
        if(StringUtilities.isBlank(_deviceId)){
            return null;
        }

        // The loader gets a snapshot of filter, sector, claim type, location and range. Tab clicks
        // do not restart it, so new filters reach the loader only on the next text change.
        return new SearchProductListLoader(getActivity(), _deviceId,
                _curFilter, _sector, _claimType, _latitude, _longitude, _range);
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<ArrayStringWithSuggests>> listLoader, BaseResponseObject<ArrayStringWithSuggests> data) {
        // if query text is not empty
        if(data != null && data.isSuccessValid() &&
                search_query.getText().length() >= 1){
            _adapter.setData(data.getData());
        }

        // hide loading
        _progressBar.setVisibility(View.INVISIBLE);
        _listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<ArrayStringWithSuggests>> listLoader) {
        // Drops the adapter data when the loader is reset or destroyed.
        _adapter.setData(null);
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {

        // Dispatches by view id. Sector buttons change _sector, claim buttons change _claimType
        // and the stored tab, and the search box expands.
        switch (v.getId()) {
            case R.id.btn_technology:
                // The animation receives the old selection as its start and 1 as its target, so
                // the field is updated only after this call.
                AnimationUtilities.buttonSelectorAnimation(imageSelector, firstGroupSelectedButton, 1, getActivity().getApplicationContext(), btn_technology, btn_fashion, btn_home);

                firstGroupSelectedButton = 1;
                setTextColors(firstGroupSelectedButton);
                _sector = Product.Sector.TECH;
                break;

            case R.id.btn_fashion:
                AnimationUtilities.buttonSelectorAnimation(imageSelector, firstGroupSelectedButton, 2, getActivity().getApplicationContext(), btn_technology, btn_fashion, btn_home);

                firstGroupSelectedButton = 2;
                setTextColors(firstGroupSelectedButton);
                _sector = Product.Sector.FASHION;
                break;

            case R.id.btn_home:
                AnimationUtilities.buttonSelectorAnimation(imageSelector, firstGroupSelectedButton, 3, getActivity().getApplicationContext(), btn_technology, btn_fashion, btn_home);

                firstGroupSelectedButton = 3;
                setTextColors(firstGroupSelectedButton);
                _sector = Product.Sector.HOME;
                break;

            case R.id.btn_all:
                AnimationUtilities.buttonSelectorAnimation(slidingPointerContainer, secondGroupSelectedButton, 0, getActivity().getApplicationContext(), btn_all, btn_sales, btn_news);

                secondGroupSelectedButton = 0;
                // The claim index is shifted by 4 to reach positions 4 to 6 of setTextColors.
                setTextColors(secondGroupSelectedButton + 4);
                // Recolours the accent, the query labels and the hint image for the chosen claim.
                setColorOnSlide(secondGroupSelectedButton);
                changeQueryText(secondGroupSelectedButton);
                changeImagesOnCategories(secondGroupSelectedButton);
                // Null means no claim filter in the loader and search intent.
                _claimType = null;

                // store active tab on preferences
                _prefManager.setActiveTab(0);
                // refresh subtitle
                ((NavDrawerActivity)getActivity()).setSubtitleCityActualTab();
                break;

            case R.id.btn_sales:
                AnimationUtilities.buttonSelectorAnimation(slidingPointerContainer, secondGroupSelectedButton, 1, getActivity().getApplicationContext(), btn_all, btn_sales, btn_news);

                secondGroupSelectedButton = 1;
                setTextColors(secondGroupSelectedButton + 4);
                setColorOnSlide(secondGroupSelectedButton);
                changeQueryText(secondGroupSelectedButton);
                changeImagesOnCategories(secondGroupSelectedButton);
                _claimType = WebServiceConstants.ClaimType.SALES;

                // store active tab on preferences
                _prefManager.setActiveTab(1);
                // refresh subtitle
                ((NavDrawerActivity)getActivity()).setSubtitleCityActualTab();
                break;

            case R.id.btn_news:
                AnimationUtilities.buttonSelectorAnimation(slidingPointerContainer, secondGroupSelectedButton, 2, getActivity().getApplicationContext(), btn_all, btn_sales, btn_news);

                secondGroupSelectedButton = 2;
                setTextColors(secondGroupSelectedButton + 4);
                setColorOnSlide(secondGroupSelectedButton);
                changeQueryText(secondGroupSelectedButton);
                changeImagesOnCategories(secondGroupSelectedButton);
                _claimType = WebServiceConstants.ClaimType.NOVELTIES;

                // store active tab on preferences
                _prefManager.setActiveTab(2);
                // refresh subtitle
                ((NavDrawerActivity)getActivity()).setSubtitleCityActualTab();
                break;

            case R.id.search_produts_search_box:
                // Expands the box into the query field; the back-press and Cancel paths reverse
                // it.
                AnimationUtilities.searchBoxAnimation(search_button_box, second_filter, hintCategories, search_text, search_icon, search_query, search_bottom_box, getActivity().getApplicationContext());
                animation = true;

                // All tabs are disabled while the box is expanded, so the filters stay fixed
                // during typing.
                btn_technology.setEnabled(false);
                btn_fashion.setEnabled(false);
                btn_home.setEnabled(false);
                btn_all.setEnabled(false);
                btn_news.setEnabled(false);
                btn_sales.setEnabled(false);

                // After 800 ms the menu is rebuilt, and with animation true it shows Cancel.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(getActivity() != null){
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                }, 800L);
                break;

            default:
                break;
        }

        // Every click, including the search box and unknown ids, rebuilds the bottom sentence.
        changeBottomText();
    }

    /**
     * Claim 1 shows the sales image, 2 the news image, and any other value the all image.
     */
    private void changeImagesOnCategories(int pos){
        int res;

        switch (pos){
            case 1:
                res = R.drawable.products_sales;
                break;

            case 2:
                res = R.drawable.products_news;
                break;

            default:
                res = R.drawable.products_all;
                break;
        }
        hintCategoriesImage.setImageResource(res);
    }

    /**
     * Claim 1 or 2 picks the sales or news strings, and any other value the all strings. The
     * collapsed box text gets the hint, while the centre label and the clickable label get the
     * search label.
     */
    private void changeQueryText(int pos){
        int queryHint, queryText;

        switch (pos){
            case 1:
                queryHint = R.string.searchHintSales;
                queryText = R.string.searchProductsSales;
                break;

            case 2:
                queryHint = R.string.searchHintNews;
                queryText = R.string.searchProductsNews;
                break;

            default:
                queryHint = R.string.searchHintAll;
                queryText = R.string.searchProductsAll;
                break;
        }

        search_text.setText(queryHint);
        centerButtonText.setText(queryText);
        clickableEffect.setText(queryText);
    }

    /**
     * Claim 1 maps to blue, 2 to green and any other value to pink. One accent colour tints the
     * selector, pointer, box text, icon and centre border, and the clickable label gets the
     * matching state list and background.
     */
    private void setColorOnSlide(int pos){
        int color;
        ColorStateList colorState;
        Drawable backgrounds;

        switch(pos){
            case 1:
                // Colours and drawables are resolved with the context of imageSelector2.
                color = ContextCompat.getColor(imageSelector2.getContext(), R.color.newBlue);
                colorState = blue;
                backgrounds = ContextCompat.getDrawable(imageSelector2.getContext(), R.drawable.selector_blue_background);
                break;

            case 2:
                color = ContextCompat.getColor(imageSelector2.getContext(), R.color.newGreen);
                colorState = green;
                backgrounds = ContextCompat.getDrawable(imageSelector2.getContext(), R.drawable.selector_green_background);
                break;

            default:
                color = ContextCompat.getColor(imageSelector2.getContext(), R.color.newPink);
                colorState = pink;
                backgrounds = ContextCompat.getDrawable(imageSelector2.getContext(), R.drawable.selector_pink_background);
                break;
        }

        imageSelector2.setColorFilter(color);
        slidingPointer.setColorFilter(color);
        search_text.setTextColor(color);
        clickableEffect.setTextColor(colorState);
        clickableEffect.setBackground(backgrounds);
        search_icon.setColorFilter(color);
        if (centerBackgroundDrawable != null) {
            // The stroke width stays 0 if the centre background was never a GradientDrawable, but
            // that case never reaches here because the drawable is then null.
            centerBackgroundDrawable.setStroke(oneDpStroke, color);
        }
    }
}
