/*
 * Drives the filter screen and each picker through the same newIntentInstance entry points the app
 * uses, against the shared ApiServer. A single search is created before any test runs, and its
 * token opens every picker. Before each test a fresh product-search FilterParams is pushed onto
 * the application's stack. Picker tests wait for a list to load, tap a row by its name, then check
 * either the held _filters object or the web-service parameters. Lifecycle tests replay pause,
 * restart and recreate through Robolectric controllers to check that the search box, a category
 * tap and unconfirmed edits behave correctly afterwards.
 */
package es.norverex.android.modules.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import apiserver.ApiServer;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants.FilterGroup;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.filters.filters.BrandsFilter;
import es.norverex.android.modules.filters.filters.CategoryFilter;
import es.norverex.android.modules.filters.filters.ChainsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.SizeFilter;
import es.norverex.android.modules.filters.ui.BookingFilterActivity;
import es.norverex.android.modules.filters.ui.BrandListActivity;
import es.norverex.android.modules.filters.ui.CategoryListActivity;
import es.norverex.android.modules.filters.ui.ChainListActivity;
import es.norverex.android.modules.filters.ui.FilterActivity;
import es.norverex.android.modules.filters.ui.ShopListActivity;
import es.norverex.android.modules.filters.ui.SizeListActivity;
import es.norverex.android.modules.filters.ui.SubCategoryListActivity;
import es.norverex.android.testing.Await;
import es.norverex.android.webservice.WSSearchables;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * The filter screen and its pickers, started as the app starts them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterScreensTest {

    private static int _token;
    private OnAirApplication _app;
    private FilterParams _filters;

    @BeforeClass
    public static void createSearch() throws Exception {
        // The shared server is obtained first, so it is running before the search below is created
        // through it.
        ApiServer.shared();
        // Creates a search for the given device at fixed coordinates with range 30 and keeps only
        // the token that the server returns.
        _token = WSSearchables.create("device-1", null, 40.4168f, -3.7038f, 30, null, null).getData().getSearchToken();
    }

    @Before
    public void pushFilters() {
        _app = (OnAirApplication) RuntimeEnvironment.getApplication();
        // The test keeps this reference, and picker tests read their results from it rather than
        // through getFilter.
        _filters = FilterParamsFactory.buildSearchProducts(_token, FilterGroup.SEARCH_PRODUCTS, null);
        _app.pushFilter(FilterGroup.SEARCH_PRODUCTS, _filters);
    }

    private static ListView loadedList(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // More than two rows are needed because the header and the paging footer take two, so this
        // waits for at least one real item.
        Await.until("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    /** Taps the first row after the header whose text contains the given text. */
    private static void tapRow(ListView list, String text) {
        // Starts at 1 so the header is skipped, and stops at the first match, so a text that
        // several rows contain picks the earliest.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && nameOf(item).contains(text)) {
                // A null view is passed because the click listener gets the position and id
                // directly, without a row view.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Calls getName through reflection so that brands, categories, sizes, chains and shops can all
     * be matched by one helper.
     */
    private static String nameOf(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getName").invoke(item));
        } catch (ReflectiveOperationException e) {
            // An item with no getName yields the empty string, which matches no non-empty search
            // text, so such rows are skipped.
            return "";
        }
    }

    @Test
    public void editSearchFiltersSavesThemOnOk() {
        Intent intent = FilterActivity.newIntentInstance(_app, "Filtrar productos", FilterGroup.SEARCH_PRODUCTS);
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();

        ((CheckBox) activity.findViewById(R.id.no_stock)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.unknown)).setChecked(false);
        ((RadioButton) activity.findViewById(R.id.price_asc)).setChecked(true);
        // OK must be pressed for the checkbox and radio choices to be written back into the
        // group's filters.
        shadowOf(activity).clickMenuItem(R.id.action_ok);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<String, String> params = _app.getFilter(FilterGroup.SEARCH_PRODUCTS).buildWebServiceParams();
        // The assertions expect that unchecking no-stock and unknown leaves "W_STOCK" as the stock
        // status, and that ascending price order is sent as "ASCENDENT".
        assertEquals("W_STOCK", params.get("stock_status"));
        assertEquals("ASCENDENT", params.get("order_by"));
    }

    @Test
    public void editProductShopsFiltersResetKeepsNothingUnsaved() {
        // The shop-search set is pushed above the product filters, so this screen edits the shop
        // layer.
        _app.pushFilter(FilterGroup.SEARCH_PRODUCTS, FilterParamsFactory.buildSearchProductsShops(_token, FilterGroup.SEARCH_PRODUCTS));
        Intent intent = FilterActivity.newIntentInstance(_app, "Filtrar tiendas", FilterGroup.SEARCH_PRODUCTS);
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();

        ((RadioButton) activity.findViewById(R.id.price_desc)).setChecked(true);
        // Reset comes after price_desc is chosen, so the assertion below shows that reset undid an
        // edit that was never saved.
        activity.findViewById(R.id.reset_filters).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After reset and OK, the sort order is back on closest.
        assertTrue(((RadioButton) activity.findViewById(R.id.closest)).isChecked());

        // with no filters held for the group, as after the app was restarted, reset and OK only close
        FilterActivity empty = Robolectric.buildActivity(FilterActivity.class,
                FilterActivity.newIntentInstance(_app, "Filtrar tiendas", FilterGroup.SEARCH_SHOPS)).setup().get();
        empty.findViewById(R.id.reset_filters).performClick();
        shadowOf(empty).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
    }

    @Test
    public void pickBrand() {
        Activity activity = Robolectric.buildActivity(BrandListActivity.class,
                BrandListActivity.newIntentInstance(_app, _token, FilterGroup.SEARCH_PRODUCTS)).setup().get();

        // The brand picker finishes as soon as a row is tapped, with no OK step.
        tapRow(loadedList(activity), "Nova");

        assertTrue(activity.isFinishing());
        // Reading _filters directly shows the picker must change the same object pushed in
        // pushFilters.
        assertEquals("Nova", ((BrandsFilter) _filters.find(Filter.Type.BRAND)).getSelectedValue());
    }

    @Test
    public void searchBoxStillFiltersAfterLeavingAndComingBack() {
        ActivityController<BrandListActivity> controller = Robolectric.buildActivity(BrandListActivity.class,
                BrandListActivity.newIntentInstance(_app, _token, FilterGroup.SEARCH_PRODUCTS)).setup();
        ListView list = loadedList(controller.get());
        // The unfiltered count is recorded first, and a smaller count then shows the search text
        // has taken effect.
        int all = list.getAdapter().getCount();
        ((EditText) controller.get().findViewById(R.id.search)).setText("nova");
        Await.until("the filtered brands", () -> list.getAdapter().getCount() < all);
        int filtered = list.getAdapter().getCount();

        // Walks the activity through a full leave and return, which is where a search box that is
        // filled again without its filter would show the whole list.
        controller.pause().stop().restart().start().resume();
        // Idling the main looper runs anything the restart posted before the counts are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(filtered, list.getAdapter().getCount());
        // Index 1 is the first item after the header, so the lowercase "nova" still puts that
        // brand first.
        assertEquals("Nova", nameOf(list.getAdapter().getItem(1)));
    }

    @Test
    public void pickCategoryThenSubcategory() {
        CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class,
                CategoryListActivity.newIntentInstance(_app, _token, FilterGroup.SEARCH_PRODUCTS)).setup().get();
        tapRow(loadedList(categories), "Audio");

        // A category that has subcategories does not finish right away; it starts the subcategory
        // picker for a result, and that intent is captured here.
        ShadowActivity.IntentForResult next = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(SubCategoryListActivity.class.getName(), next.intent.getComponent().getClassName());
        // Robolectric does not run the started activity, so the test builds it from the captured
        // intent.
        Activity subcategories = Robolectric.buildActivity(SubCategoryListActivity.class, next.intent).setup().get();
        tapRow(loadedList(subcategories), "Altavoces");
        assertTrue(subcategories.isFinishing());

        // The subcategory's result code and intent are handed back to the category screen by hand,
        // and that screen is expected to finish and keep both choices in the filter.
        shadowOf(categories).receiveResult(next.intent, shadowOf(subcategories).getResultCode(), shadowOf(subcategories).getResultIntent());
        assertTrue(categories.isFinishing());
        CategoryValue value = ((CategoryFilter) _filters.find(Filter.Type.CATEGORY)).getSelectedValue();
        assertEquals("Audio", value.getCategory().getName());
        assertEquals("Altavoces", value.getSubCategory().getName());
    }

    @Test
    public void categoryTappedAfterRotationStillOpensItsSubcategories() {
        ActivityController<CategoryListActivity> controller = Robolectric.buildActivity(CategoryListActivity.class,
                CategoryListActivity.newIntentInstance(_app, _token, FilterGroup.SEARCH_PRODUCTS)).setup();
        // Recreating before the list loads checks that the rebuilt activity, not the lost one,
        // handles the tap and starts the subcategory picker.
        controller.recreate();
        tapRow(loadedList(controller.get()), "Audio");

        ShadowActivity.IntentForResult next = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(SubCategoryListActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void pickSize() {
        Activity activity = Robolectric.buildActivity(SizeListActivity.class,
                SizeListActivity.newIntentInstance(_app, _token, FilterGroup.SEARCH_PRODUCTS)).setup().get();

        tapRow(loadedList(activity), "42");

        assertTrue(activity.isFinishing());
        // The size picker stores the tapped row's value as a plain string.
        assertEquals("42", ((SizeFilter) _filters.find(Filter.Type.SIZE)).getSelectedValue());
    }

    @Test
    public void sizeSearchBoxIgnoresCase() {
        Activity activity = Robolectric.buildActivity(SizeListActivity.class,
                SizeListActivity.newIntentInstance(_app, _token, FilterGroup.SEARCH_PRODUCTS)).setup().get();
        ListView list = loadedList(activity);

        ((EditText) activity.findViewById(R.id.search)).setText("m");
        // header, M and the paging footer
        Await.until("the filtered sizes", () -> list.getAdapter().getCount() == 3);
        // A lowercase "m" still matches the uppercase size M at index 1, so the search box ignores
        // case.
        assertEquals("M", nameOf(list.getAdapter().getItem(1)));
    }

    @Test
    public void boxLeftWithoutOkIsNotKept() {
        Intent intent = FilterActivity.newIntentInstance(_app, "Filtrar productos", FilterGroup.SEARCH_PRODUCTS);
        // One intent is used for all three screens, so each starts from whatever the group holds
        // at that moment.
        FilterActivity first = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        ((CheckBox) first.findViewById(R.id.no_stock)).setChecked(false);
        // The first screen confirms an unchecked no-stock box with OK.
        shadowOf(first).clickMenuItem(R.id.action_ok);
        FilterActivity second = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        ((CheckBox) second.findViewById(R.id.no_stock)).setChecked(true);
        // The second screen checks the box but leaves with back, so the third must show the value
        // from the first screen's OK.
        second.onBackPressed();

        FilterActivity third = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        assertFalse(((CheckBox) third.findViewById(R.id.no_stock)).isChecked());
    }

    @Test
    public void pickChainThenShop() {
        Activity chains = Robolectric.buildActivity(ChainListActivity.class,
                ChainListActivity.newIntentInstance(_app, _token, FilterGroup.SEARCH_PRODUCTS)).setup().get();
        tapRow(loadedList(chains), "Moda Sol");
        assertTrue(chains.isFinishing());

        ChainsFilter filter = (ChainsFilter) _filters.find(Filter.Type.CHAIN);
        // The chain id picked in the first step is passed to the shop picker, so the shop list is
        // limited to that chain.
        int chainId = filter.getSelectedValue().getChain().getId();
        Activity shops = Robolectric.buildActivity(ShopListActivity.class,
                ShopListActivity.newIntentInstance(_app, _token, chainId, FilterGroup.SEARCH_PRODUCTS)).setup().get();
        tapRow(loadedList(shops), "Retiro");

        assertTrue(shops.isFinishing());
        // The shop is stored in the same chain value, and the full shop name joins the chain name
        // and the tapped branch.
        assertEquals("Moda Sol Retiro", filter.getSelectedValue().getShop().getName());
    }

    @Test
    public void filterMyBookingsReturnsSectorAndStates() {
        ArrayList<Integer> states = new ArrayList<Integer>();
        // An empty state list is passed in, so any state in the result must come from the checkbox
        // ticked below.
        Intent intent = BookingFilterActivity.newIntentInstance(_app, null, 1, 2, 0, states);
        BookingFilterActivity activity = Robolectric.buildActivity(BookingFilterActivity.class, intent).setup().get();

        ((RadioButton) activity.findViewById(R.id.filter_booking_type_home)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.filter_booking_status_pending_accept)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The sector comes back as the ordinal of Product.Sector, and the ticked pending-accept
        // box gives exactly one booking state.
        assertEquals(Product.Sector.HOME.ordinal(), result.getIntExtra("sector", -1));
        assertEquals(1, result.getIntegerArrayListExtra("list-booking-state").size());
        assertFalse(result.getIntegerArrayListExtra("list-booking-state").isEmpty());
    }
}
