/*
 * Robolectric tests cover the Home tab's product search. They check the sales and all buttons,
 * typed suggestions and the stored active tab. They also check the results screen's paging,
 * did-you-mean header, empty result and filter round trip. results() builds the results screen
 * with a term, Madrid and its coordinates, a radius argument of 30 and the TECH sector. The grid
 * is reached through the SearchableListFragment in fragment_container_FL. Server-driven changes
 * are awaited with Await.until before asserting. Paging is driven by calling the fragment's
 * onLoadMoreItems directly until the grid reports no more items.
 */
package es.norverex.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.HeaderViewListAdapter;

import es.norverex.android.R;
import es.norverex.android.adapters.ProductListAdapter;
import es.norverex.android.adapters.SearchSuggestedProductListAdapter;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Searchable;
import es.norverex.android.modules.filters.ui.FilterActivity;
import es.norverex.android.modules.in_shop.fragments.NonShopSelectedFragment;
import es.norverex.android.testing.Await;
import es.norverex.android.testing.Fixtures;
import es.norverex.android.ui.activities.PlainTextActivity;
import es.norverex.android.ui.activities.ProductDetailActivity;
import es.norverex.android.ui.activities.SearchableListActivity;
import es.norverex.android.ui.fragments.SearchableListFragment;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.widgets.paging.PagingStaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The Home tab's search and its results, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    private SharedPreferencesManager _prefs;

    @Before
    public void setUp() {
        _prefs = Fixtures.startedInMadrid();
    }

    private static SearchableListActivity results(String term) {
        Intent intent = SearchableListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), term, "Madrid",
                40.4168f, -3.7038f, 30, Product.Sector.TECH, null);
        return Robolectric.buildActivity(SearchableListActivity.class, intent).setup().get();
    }

    /**
     * Looks the fragment up in its container on every call, so it must already be attached when
     * called.
     */
    private static SearchableListFragment fragment(Activity activity) {
        return (SearchableListFragment) ((SearchableListActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container_FL);
    }

    private static PagingStaggeredGridView grid(Activity activity) {
        return fragment(activity).getListView();
    }

    @Test
    public void typingSuggestsAndATapSearches() {
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // The sales button must store tab 1 and change the bottom and centre texts. The all button
        // is pressed before typing starts.
        drawer.findViewById(R.id.btn_sales).performClick();
        assertEquals(1, _prefs.getActiveTab());
        assertTrue(((TextView) drawer.findViewById(R.id.search_produts_bottom_text)).getText().toString().contains("en rebajas"));
        assertEquals(drawer.getString(R.string.searchProductsSales), ((TextView) drawer.findViewById(R.id.centerButtonText)).getText().toString());
        drawer.findViewById(R.id.btn_all).performClick();

        ((EditText) drawer.findViewById(R.id.search_produts_query)).setText("cami");
        ListView suggestions = (ListView) drawer.findViewById(R.id.search_produts_list_view);
        Await.until("the suggestions", () -> suggestions.getAdapter().getCount() > 0);
        Set<String> texts = new HashSet<String>();
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            // HashSet.add returns false for a repeated text, so the assertion fails at the first
            // duplicate suggestion.
            assertTrue("each suggestion once", texts.add(((SearchSuggestedProductListAdapter.Value) suggestions.getAdapter().getItem(i)).getText()));
        }
        suggestions.performItemClick(null, 0, 0);

        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(SearchableListActivity.class.getName(), started.getComponent().getClassName());
        // Tapping the first suggestion searches the suggestion's full text, not the typed "cami".
        assertEquals("Camiseta básica", started.getStringExtra("term"));

        shadowOf(drawer).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(drawer).getNextStartedActivity();
        assertEquals(PlainTextActivity.class.getName(), help.getComponent().getClassName());
        // Help must open the plain text screen with the resource id in the text-resource extra; 0
        // is what getIntExtra returns if the extra is absent.
        assertEquals(R.string.help_search_products, help.getIntExtra("text-resource", 0));
    }

    @Test
    public void homeTabShowsAndSearchesWithTheStoredTab() {
        // With tab 1 stored before the drawer is built, the centre button must show the sales
        // label, and its click must pass ClaimType.SALES as the claim-type extra.
        _prefs.setActiveTab(1);
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        assertEquals(drawer.getString(R.string.searchProductsSales), ((TextView) drawer.findViewById(R.id.centerButtonText)).getText().toString());

        drawer.findViewById(R.id.clickableEffect).performClick();
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(WebServiceConstants.ClaimType.SALES, started.getSerializableExtra("claim-type"));
    }

    @Test
    public void leavingHomeBeforeItsTabColoursApplyKeepsTheAppRunning() {
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        ListView menu = (ListView) drawer.findViewById(R.id.left_drawer);
        // Selects the second drawer item, then advances the main looper by one second so delayed
        // work from the Home tab runs after Home is replaced. The test passes if nothing throws
        // and the in-shop fragment fills the container.
        menu.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NonShopSelectedFragment);
    }

    @Test
    public void resultsArePagedToTheLastPage() {
        SearchableListActivity activity = results("");
        PagingStaggeredGridView grid = grid(activity);
        Await.until("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        assertTrue(String.valueOf(activity.getActionBar().getSubtitle()).endsWith("productos"));
        // The subtitle reads like "42 productos"; its first word gives the total, 42.
        int total = Integer.parseInt(String.valueOf(activity.getActionBar().getSubtitle()).split(" ")[0]);

        // what the grid asks for when its bottom comes into view
        while (grid.hasMoreItems()) {
            int before = grid.getAdapter().getCount();
            fragment(activity).onLoadMoreItems();
            Await.until("the next page", () -> grid.getAdapter().getCount() > before || !grid.hasMoreItems());
        }
        // Collects ids into a set and skips items that are not Searchable, so a product repeated
        // across pages would leave the set smaller than the total.
        Set<Integer> ids = new HashSet<Integer>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Searchable) ids.add(((Searchable) adapter.getItem(i)).getId());
        }
        assertEquals(total, ids.size());
    }

    @Test
    public void misspeltTermOffersDidYouMeanThatSearchesAgain() {
        SearchableListActivity activity = results("camixeta");
        PagingStaggeredGridView grid = grid(activity);
        // A header view appears with the correction, and its text must end with the corrected
        // term.
        Await.until("the suggestion", () -> grid.getHeaderViewsCount() > 0);
        TextView header = (TextView) activity.findViewById(R.id.text);
        assertTrue(header.getText().toString().endsWith("camiseta"));

        // a cell under the header opens its product with the cell's colour
        int headers = grid.getHeaderViewsCount();
        grid.performItemClick(null, headers, headers);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        ProductListAdapter<?> cells = (ProductListAdapter<?>) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
        assertEquals(cells.getColor(0), detail.getIntExtra("color", 0));

        // Position 0 is the header. Clicking it must run a new search whose title is the corrected
        // term.
        grid.performItemClick(null, 0, 0);
        Await.until("the new search", () -> grid.getAdapter().getCount() > 1);
        assertEquals("camiseta", activity.getTitle().toString());
    }

    @Test
    public void termWithNothingShowsTheEmptyText() {
        SearchableListActivity activity = results("zzzzqqq");
        Await.until("the empty result", () -> activity.findViewById(R.id.empty_TV).isShown());
        // With nothing found, the empty text shows and no header is added.
        assertEquals(0, grid(activity).getHeaderViewsCount());
    }

    @Test
    public void filterResultReachesTheListAndATapOpensTheProduct() {
        SearchableListActivity activity = results("");
        PagingStaggeredGridView grid = grid(activity);
        Await.until("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The filter screen is started for a result. The test builds it from that intent, checks
        // novelties, confirms, and then hands RESULT_OK back to the results screen itself.
        Intent filter = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        FilterActivity filterScreen = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
        ((android.widget.RadioButton) filterScreen.findViewById(R.id.novelties)).setChecked(true);
        shadowOf(filterScreen).clickMenuItem(R.id.action_ok);
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, null);

        // A subtitle beginning with "5 " marks the filtered count, and the first item must be a
        // novelty before position 0 is tapped.
        Await.until("the filtered list", () -> String.valueOf(activity.getActionBar().getSubtitle()).startsWith("5 "));
        Searchable first = (Searchable) grid.getAdapter().getItem(0);
        assertTrue(first.getNovelty());

        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
