/*
 * Robolectric tests that drive the shop screens of one product search against the in-process API
 * server: the shop list and its filter, a shop's detail and its models grid, a model in that shop,
 * and the map. search() runs once for the class and creates the search whose token every test
 * passes to a newIntentInstance intent. setUp places the device before each test, and a test may
 * move it again before building its activity. The screens load over HTTP, so each check first
 * waits with Await.until for adapters, views or map state. Robolectric records the activities a
 * screen starts but does not open them, so a test reads the intent from the shadow and builds the
 * next screen itself.
 */
package es.norverex.android.ui.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.google.android.gms.maps.GoogleMap;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.ShopWithModels;
import es.norverex.android.modules.alarms.activities.SetAlarmActivity;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.OrderForShopsFilter;
import es.norverex.android.testing.Await;
import es.norverex.android.testing.Fixtures;
import es.norverex.android.ui.activities.shops.SearchableShopDetailActivity;
import es.norverex.android.ui.activities.shops.SearchableShopListActivity;
import es.norverex.android.ui.activities.shops.SearchableShopMapActivity;
import es.norverex.android.ui.activities.shops.SearchableShopProductDetailActivity;
import es.norverex.android.ui.activities.shops.SearchableShopProductListActivity;
import es.norverex.android.ui.activities.shops.SearchableShopProductShopDetailActivity;
import es.norverex.android.webservice.WSSearchables;
import es.norverex.android.widgets.paging.PagingStaggeredGridView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The shops of a search: list, one shop, its models, a model in that shop, and the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchShopsTest {

    /**
     * Token of the single search made in search(); static so every test opens its screens on the
     * same search, which the shared server keeps in memory for the rest of the JVM.
     */
    private static int _token;

    @BeforeClass
    public static void search() throws Exception {
        // Has to run before the search below: shared() starts the server on a free port and sets
        // the schema and host system properties, so the request goes to it.
        ApiServer.shared();
        // The search is made once for the whole class, not once per test; getSearchToken() reads
        // the token out of the reply's data.
        _token = WSSearchables.create("device-1", null, 40.4168f, -3.7038f, 30, null, null).getData().getSearchToken();
    }

    @Before
    public void setUp() {
        // Runs before each test, so a location set inside one test does not carry over to the
        // next.
        Fixtures.startedInMadrid();
        // at Puerta del Sol, next to Galerías Norte Sol
        Fixtures.deviceAt(40.4169, -3.7035);
    }

    private static ListView shopList(Activity activity) {
        // Returns the list only once its adapter is set and holds at least three rows, so callers
        // can read and click items without racing the background load.
        ListView list = (ListView) activity.findViewById(R.id.list);
        Await.until("the shops", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    private static ShopWithModels shopAt(ListAdapter adapter, int position) {
        // The cast throws ClassCastException when the row at that position holds something other
        // than a shop, so callers must pick positions that hold shops.
        return (ShopWithModels) adapter.getItem(position);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException when the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shopListIsMostModelsFirstAndATapOpensTheShopWithThatManyModels() {
        Activity activity = Robolectric.buildActivity(SearchableShopListActivity.class,
                SearchableShopListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, null)).setup().get();
        ListView list = shopList(activity);

        // the order filter's default, as its screen shows it checked
        int previous = Integer.MAX_VALUE;
        // previous starts at Integer.MAX_VALUE, so the first shop always passes; after that no
        // count may exceed the one before it, e.g. 9, 7, 7, 2 passes and 7, 9 fails. Rows that are
        // not shops are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!(list.getAdapter().getItem(i) instanceof ShopWithModels)) continue;
            int models = shopAt(list.getAdapter(), i).getNumberOfProducts();
            assertTrue("most models first", models <= previous);
            previous = models;
        }
        // Read before the click, because the models grid opened below is checked against this
        // shop's model count.
        ShopWithModels first = shopAt(list.getAdapter(), 0);
        // A null view and an id of 0 are enough here; the list opens the shop that sits at
        // position 0.
        list.performItemClick(null, 0, 0);
        // Returns the intent the list started and removes it from the shadow's queue, so a later
        // call does not see it again.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchableShopDetailActivity.class.getName(), detail.getComponent().getClassName());

        // the shop's models grid lists as many models as the list said
        Activity models = Robolectric.buildActivity(SearchableShopProductListActivity.class,
                SearchableShopProductListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, first.getShopId(), first.getChainName(), first.getName())).setup().get();
        PagingStaggeredGridView grid = (PagingStaggeredGridView) models.findViewById(R.id.list);
        // isShown is part of the wait so that the count below is taken from the grid once it is
        // visible, not while it is still loading.
        Await.until("the models", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2 && grid.isShown());
        int shown = 0;
        // Only Product rows are counted, so a heading row or any other kind of row does not change
        // the total.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof Product) shown++;
        }
        // The server counts num_products as one per passing offer of the shop and lists one
        // product per such offer, so the two totals agree when the list request sends no filters
        // beyond the search's own.
        assertEquals(first.getNumberOfProducts().intValue(), shown);

        // the shop's name heading the grid opens nothing
        grid.performItemClick(null, 0, 0);
        // getNextStartedActivity gives null when nothing was started since the last read, so a tap
        // on the heading must open no screen.
        assertNull(shadowOf(models).getNextStartedActivity());
    }

    @Test
    public void shopOrderClosestFollowsTheFilter() {
        // in Chamberí, next to the shop with the fewest models
        Fixtures.deviceAt(40.433, -3.702);
        ActivityController<SearchableShopListActivity> controller = Robolectric.buildActivity(SearchableShopListActivity.class,
                SearchableShopListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, null)).setup();
        Activity activity = controller.get();
        // Waits for the first load, so the reload checked below happens after it.
        shopList(activity);
        // Looked up before the filter screen opens and read again once that screen's ok is
        // pressed, to check the value it stored.
        OrderForShopsFilter order = (OrderForShopsFilter) ((OnAirApplication) activity.getApplication())
                .getFilter(OnairConstants.FilterGroup.SEARCH_SHOPS).find(Filter.Type.ORDER_FOR_SHOPS);

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The menu click starts the filter screen for a result; Robolectric only records that, so
        // the screen is built below from the recorded intent.
        Intent filter = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity filterScreen = Robolectric.buildActivity(es.norverex.android.modules.filters.ui.FilterActivity.class, filter).setup().get();
        // model_desc is checked by default; the first test relies on that default when it expects
        // the shops ordered by most models.
        assertTrue(((android.widget.RadioButton) filterScreen.findViewById(R.id.model_desc)).isChecked());
        ((android.widget.RadioButton) filterScreen.findViewById(R.id.closest)).setChecked(true);
        shadowOf(filterScreen).clickMenuItem(R.id.action_ok);
        assertEquals(OrderForShopsFilter.Value.CLOSEST, order.getStoredValue());
        // Hands the filter result back to the list as if the filter screen had finished with
        // RESULT_OK; the list must then reload, which the shown progress container proves.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, null);
        assertTrue("reloading", activity.findViewById(R.id.progress_container).isShown());

        ListView list = (ListView) activity.findViewById(R.id.list);
        // The list shows again once the reload ends.
        Await.until("the reordered shops", list::isShown);
        // With the device moved to Chamberí and CLOSEST chosen, the first row must be the shop
        // nearest that point, not the one with the most models.
        assertEquals("Casa Viva Chamberí", shopAt(list.getAdapter(), 0).getName());
    }

    @Test
    public void shopDetailShowsItsModelsButton() {
        // Opens the detail straight from its own intent, for shop 4, with no tap on the list
        // first.
        Activity activity = Robolectric.buildActivity(SearchableShopDetailActivity.class,
                SearchableShopDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, 4, "Galerías Norte Sol", 9)).setup().get();
        // Waits until the name view shows the loaded shop's name, so the assertions below read
        // loaded data, not the empty layout.
        Await.until("the shop", () -> "Galerías Norte Sol".equals(text(activity, R.id.name)));
        // The button text gives the model count in Spanish, here 9.
        assertEquals("9 modelos", text(activity, R.id.models_button));

        // The models button opens the shop's models grid; only the class of the started intent is
        // checked.
        activity.findViewById(R.id.models_button).performClick();
        assertEquals(SearchableShopProductListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a tap on the map gives it the whole screen
        Fixtures.mapOf(activity).performMapClick(null);
        // A weight of 100 is read as the map filling the screen, as the comment above says.
        Await.until("the map whole", () -> Fixtures.mapWeight(activity) == 100);
    }

    @Test
    public void unknownShopSaysSoAndCloses() {
        Activity activity = Robolectric.buildActivity(SearchableShopDetailActivity.class,
                SearchableShopDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, 999, "?", 0)).setup().get();
        // The detail must close itself on the error; isFinishing turns true once finish() has been
        // called.
        Await.until("the error", activity::isFinishing);
        // The toast must carry the app's download error message, compared as a string resource and
        // not as a literal.
        assertEquals(activity.getString(R.string.msg_error_download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopsOnTheMapAndATapShowsThePane() {
        Activity activity = Robolectric.buildActivity(SearchableShopMapActivity.class,
                SearchableShopMapActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token)).setup().get();
        GoogleMap map = Fixtures.mapOf(activity);
        // Waits for at least two markers and for the progress view to be hidden, so the markers
        // come from a completed load.
        Await.until("the markers", () -> map.getMarkers().size() > 1 && !activity.findViewById(R.id.progress).isShown());

        // A tap on the first marker has to fill the pane with that shop's name and then shrink the
        // map below full weight.
        map.performMarkerClick(map.getMarkers().get(0));
        Await.until("the shop pane", () -> !text(activity, R.id.name).isEmpty());
        Await.until("the pane open", () -> Fixtures.mapWeight(activity) < 100);

        // a tap on the map gives it the whole screen again
        map.performMapClick(map.getMarkers().get(0).getPosition());
        // The same map-weight check as in the detail tests, here reached after a pane was open.
        Await.until("the map whole", () -> Fixtures.mapWeight(activity) == 100);
    }

    @Test
    public void modelsOfAShopOpenOneModelThenItsShop() {
        Activity models = Robolectric.buildActivity(SearchableShopProductListActivity.class,
                SearchableShopProductListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, 4, "Galerías Norte", "Galerías Norte Sol")).setup().get();
        PagingStaggeredGridView grid = (PagingStaggeredGridView) models.findViewById(R.id.list);
        // Waits for at least three items, so that the first model after the headers exists.
        Await.until("the models", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        // Grid positions count the header views first, so the first model sits at index headers;
        // position and id are both given that value.
        int headers = grid.getHeaderViewsCount();
        grid.performItemClick(null, headers, headers);
        Intent modelIntent = shadowOf(models).getNextStartedActivity();
        assertEquals(SearchableShopProductDetailActivity.class.getName(), modelIntent.getComponent().getClassName());

        // Built from the intent the grid started, so the model screen gets exactly the extras the
        // grid sent.
        Activity model = Robolectric.buildActivity(SearchableShopProductDetailActivity.class, modelIntent).setup().get();
        // The alarm view may only exist once the model has loaded, so the wait checks that it is
        // there before it is clicked.
        Await.until("the model", () -> model.findViewById(R.id.alarm) != null);
        model.findViewById(R.id.alarm).performClick();
        assertEquals(SetAlarmActivity.class.getName(), shadowOf(model).getNextStartedActivity().getComponent().getClassName());
        // The header of the model screen opens the shop-in-product detail, a different screen from
        // the plain shop detail.
        model.findViewById(R.id.header_container).performClick();
        Intent shopIntent = shadowOf(model).getNextStartedActivity();
        assertEquals(SearchableShopProductShopDetailActivity.class.getName(), shopIntent.getComponent().getClassName());

        Activity shop = Robolectric.buildActivity(SearchableShopProductShopDetailActivity.class, shopIntent).setup().get();
        // Waits for the shop's name to load, then checks that a tap on its map fills the screen as
        // on the other shop screens.
        Await.until("the shop", () -> "Galerías Norte Sol".equals(text(shop, R.id.name)));
        Fixtures.mapOf(shop).performMapClick(null);
        Await.until("the map whole", () -> Fixtures.mapWeight(shop) == 100);
    }

}
