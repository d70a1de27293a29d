/*
 * Robolectric tests cover the product screens reached from a search: detail with variants and
 * actions, image gallery, shop lists in tabs split by stock and sorted by price, and maps of one
 * or all shops. One search for "camiseta" at Madrid coordinates runs once per class through the
 * web-service layer. Its token and first result are kept in static fields and passed to every
 * screen's intent factory. Before each test, Fixtures resets the preferences and places the device
 * at the search point. Tests then wait with Await.until for server-driven views such as adapters,
 * markers or label text. The save test goes from logged out to logged in by storing a session id,
 * and compares the backend's alarm count before and after.
 */
package es.norverex.android.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;

import com.google.android.gms.maps.GoogleMap;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.ProductImage;
import es.norverex.android.domain.Searchable;
import es.norverex.android.domain.SearchableSearch;
import es.norverex.android.domain.Shop;
import es.norverex.android.modules.alarms.activities.SetAlarmActivity;
import es.norverex.android.modules.alarms.activities.SetAlarmProductSavedActivity;
import es.norverex.android.modules.filters.filters.FilterAbs;
import es.norverex.android.modules.filters.filters.OrderForProductShopFilter;
import es.norverex.android.modules.filters.views.contents.OrderForProductShopContent;
import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.testing.Await;
import es.norverex.android.testing.Fixtures;
import es.norverex.android.ui.activities.ProductDetailActivity;
import es.norverex.android.ui.activities.ProductDetailGalleryActivity;
import es.norverex.android.ui.activities.ProductShopTabListActivity;
import es.norverex.android.ui.activities.ShopProductDetailActivity;
import es.norverex.android.ui.activities.ShopsProductDetailActivity;
import es.norverex.android.ui.fragments.ProductShopListFragment;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.WSProduct;
import es.norverex.android.webservice.WSSearchables;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A product of a search: detail, gallery, its shops by stock, one shop and all shops on a map.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    private static int _token;
    private static Searchable _shirt;
    private SharedPreferencesManager _prefs;

    @BeforeClass
    public static void search() throws Exception {
        // Called only for its effect, with its result unused, before the first web-service request
        // of the class.
        ApiServer.shared();
        // Searches "camiseta" at the Madrid centre coordinates with a radius argument of 30. The
        // token is handed to every screen built later, and the first result is the product all
        // tests open.
        BaseResponseObject<SearchableSearch> search = WSSearchables.create("device-1", "camiseta", 40.4168f, -3.7038f, 30, null, null);
        _token = search.getData().getSearchToken();
        _shirt = search.getData().getSearcheables().get(0);
    }

    @Before
    public void setUp() {
        _prefs = Fixtures.startedInMadrid();
        // Places the device at the same coordinates the search used.
        Fixtures.deviceAt(40.4168, -3.7038);
    }

    /**
     * Builds the detail screen for the shared shirt with 0 as the last argument, then waits until
     * the save view exists before tests touch it.
     */
    private Activity detail() {
        Intent intent = ProductDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _shirt.toProduct(), _token, _shirt.getTitle(), 0);
        Activity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        Await.until("the product", () -> activity.findViewById(R.id.save) != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started Intent off the queue and returns its class name, or null when nothing
     * started, so consecutive calls each report one click's result.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void productDetailShowsVariantsAndItsActions() {
        Activity activity = detail();
        assertEquals("Camiseta básica", text(activity, R.id.name));
        assertTrue(text(activity, R.id.price).startsWith("desde"));

        // Sharing starts a chooser; the real share intent travels inside it as EXTRA_INTENT, and
        // its text must mention the product.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Camiseta"));

        activity.findViewById(R.id.alarm).performClick();
        assertEquals(SetAlarmActivity.class.getName(), started(activity));
        activity.findViewById(R.id.header_container).performClick();
        assertEquals(ProductShopTabListActivity.class.getName(), started(activity));
        // The characteristics row is checked by its text-string extra, so the exact description
        // text must match.
        activity.findViewById(R.id.characteristics_container).performClick();
        Intent characteristics = shadowOf(activity).getNextStartedActivity();
        assertEquals("100% algodón. Lavado a 30 ºC.", characteristics.getStringExtra("text-string"));
    }

    @Test
    public void choosingAnotherVariantChangesTheProduct() {
        Activity activity = detail();
        GridView sizes = (GridView) activity.findViewById(R.id.horizontal_gridView);
        // Stays -1 if no cell equals "L"; if several match, the last one wins.
        int large = -1;
        for (int i = 0; i < sizes.getAdapter().getCount(); i++) {
            if ("L".equals(sizes.getAdapter().getItem(i))) large = i;
        }
        sizes.performItemClick(null, large, large);

        // After the size changes, the name includes the colour and size, and the colour grid
        // offers two choices.
        assertEquals("Camiseta básica rojo L", text(activity, R.id.name));
        GridView colours = (GridView) activity.findViewById(R.id.grid_vertical);
        assertEquals(2, colours.getAdapter().getCount());
    }

    @Test
    public void saveAsksForLoginThenSavesOnTheServer() {
        Activity loggedOut = detail();
        // While logged out, save must open the login popup.
        loggedOut.findViewById(R.id.save).performClick();
        assertEquals(LoginPopupActivity.class.getName(), started(loggedOut));

        _prefs.setUserSessionId(ApiServer.shared().getBackend().sessionFor("luis@example.com"));
        // Alarms are counted before saving, so the check is relative to what the shared backend
        // already holds for that account.
        int before = ApiServer.shared().getBackend().getAlarms("luis@example.com").size();
        // A fresh detail screen is built after the session id is stored, so it starts with the
        // session in place.
        Activity activity = detail();
        activity.findViewById(R.id.save).performClick();

        // peekNextStartedActivity looks without taking the intent, so started() below still
        // receives the saved-product screen.
        Await.until("the save", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SetAlarmProductSavedActivity.class.getName(), started(activity));
        assertEquals(before + 1, ApiServer.shared().getBackend().getAlarms("luis@example.com").size());
    }

    @Test
    public void galleryOpensAtThePictureTapped() {
        // The two images are empty objects. The test checks only the title extra and that the
        // pager opens at index 1 of two.
        ArrayList<ProductImage> images = new ArrayList<ProductImage>();
        images.add(new ProductImage());
        images.add(new ProductImage());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailGalleryActivity.class)
                .putParcelableArrayListExtra("param-urls", images).putExtra("param-title", "Camiseta").putExtra("param-position", 1);
        Activity gallery = Robolectric.buildActivity(ProductDetailGalleryActivity.class, intent).setup().get();

        assertEquals("Camiseta", gallery.getTitle().toString());
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void productShopsAreSplitByStock() {
        Intent intent = ProductShopTabListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, _shirt.toProduct());
        ProductShopTabListActivity activity = Robolectric.buildActivity(ProductShopTabListActivity.class, intent).setup().get();
        // The first fragment in the support fragment manager is taken as the in-stock tab.
        ProductShopListFragment withStock = (ProductShopListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = withStock.getListView();
        // && binds tighter than ||, so this waits for either rows in a shown list or a shown empty
        // text.
        Await.until("the shops with stock", () -> list.getAdapter().getCount() > 0 && withStock.getView().findViewById(R.id.list).isShown()
                || withStock.getView().findViewById(R.id.empty_TV).isShown());

        int shops = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not Shop instances are skipped. Each Shop must have a non-null stock
            // above zero, and at least one must appear.
            if (item instanceof Shop) {
                Integer stock = ((Shop) item).getStock();
                assertTrue("only shops with stock in the first tab", stock != null && stock > 0);
                shops++;
            }
        }
        // the data has the shirt in stock in Madrid
        assertTrue("the shops with stock are listed", shops > 0);
        // The action bar must carry three tabs.
        assertEquals(3, activity.getActionBar().getTabCount());
    }

    @Test
    public void productShopsHeldForAFixShowOnceItArrivesEvenAfterAPause() {
        // With fine location granted and only GPS enabled, the screen cannot take a network
        // location and has to wait for a GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = ProductShopTabListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, _shirt.toProduct());
        ActivityController<ProductShopTabListActivity> controller = Robolectric.buildActivity(ProductShopTabListActivity.class, intent).setup();
        ProductShopListFragment withStock = (ProductShopListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        View list = withStock.getView().findViewById(R.id.list);

        // the shops arrive well within the five seconds given to a fix, and wait for it
        long started = System.currentTimeMillis();
        // Waits a real 1.5 seconds. The list must still be hidden at that point, so shops already
        // received are held back while no fix has arrived.
        Await.until("the shops to arrive", () -> System.currentTimeMillis() - started > 1500);
        assertFalse(list.isShown());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4169);
        here.setLongitude(-3.7035);
        // Delivers a GPS fix a few metres from the search point and idles the main looper so its
        // callbacks run. The pause and resume then check that the held shops still show once the
        // screen comes back.
        shadowOf(manager).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        Await.until("the shops with stock", list::isShown);
    }

    @Test
    public void productShopsInPriceOrderCompareTheNumbers() throws Exception {
        // A separate "auriculares" search gets its own token, and product 23 is fetched directly
        // to open its shop list.
        int token = WSSearchables.create("device-1", "auriculares", 40.4168f, -3.7038f, 30, null, null).getData().getSearchToken();
        Intent intent = ProductShopTabListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), token, WSProduct.search(23).getData());
        // Only create runs here, so the price-ascending order can be saved into the application's
        // search-products filter group before start and resume request the shops.
        ActivityController<ProductShopTabListActivity> controller = Robolectric.buildActivity(ProductShopTabListActivity.class, intent).create();
        for (FilterAbs filter : ((OnAirApplication) RuntimeEnvironment.getApplication()).getFilter(OnairConstants.FilterGroup.SEARCH_PRODUCTS).getFilters()) {
            if (filter instanceof OrderForProductShopFilter) {
                ((OrderForProductShopContent) ((OrderForProductShopFilter) filter).createContentView(controller.get())).setSelectedValue(OrderForProductShopFilter.Value.PRICE_ASC);
                filter.save();
            }
        }
        ProductShopTabListActivity activity = controller.start().postCreate(null).resume().visible().get();
        ProductShopListFragment withStock = (ProductShopListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = withStock.getListView();
        Await.until("the shops with stock", () -> list.getAdapter().getCount() > 1 && withStock.getView().findViewById(R.id.list).isShown());

        List<Float> prices = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Shop) {
                // Each price goes through Float.valueOf so the comparison below is numeric. For
                // example, 9.5 sorts before 10.0, where a text sort of "10.0" and "9.5" would put
                // "10.0" first.
                prices.add(Float.valueOf(((Shop) list.getAdapter().getItem(i)).getPrice()));
            }
        }
        List<Float> sorted = new ArrayList<>(prices);
        Collections.sort(sorted);
        // The collected order must equal its own ascending sort; equal prices pass in any order.
        assertEquals(sorted, prices);
    }

    @Test
    public void oneShopOnTheMap() {
        // Opens one shop's view of the shirt, with 1 as the fourth argument and the name the
        // screen is expected to show.
        Intent intent = ShopProductDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, _shirt.getId(), 1, "Moda Sol Centro");
        Activity activity = Robolectric.buildActivity(ShopProductDetailActivity.class, intent).setup().get();
        Await.until("the shop", () -> "Moda Sol Centro".equals(text(activity, R.id.name)));

        // The first marker must sit at latitude 40.4192, within 0.0001.
        GoogleMap map = Fixtures.mapOf(activity);
        Await.until("the marker", () -> !map.getMarkers().isEmpty());
        assertEquals(40.4192, map.getMarkers().get(0).getPosition().latitude, 0.0001);

        // a tap on the map gives it the whole screen
        map.performMapClick(map.getMarkers().get(0).getPosition());
        // A mapWeight of 100 is what the test reads as the map filling the screen.
        Await.until("the map whole", () -> Fixtures.mapWeight(activity) == 100);
    }

    @Test
    public void allShopsOnTheMapAndATapShowsOne() {
        Intent intent = ShopsProductDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), _token, _shirt.getId(), _shirt.getTitle());
        Activity activity = Robolectric.buildActivity(ShopsProductDetailActivity.class, intent).setup().get();
        GoogleMap map = Fixtures.mapOf(activity);
        // Waits for more than one marker and for the progress view to be hidden before any marker
        // is clicked.
        Await.until("the markers", () -> map.getMarkers().size() > 1 && !activity.findViewById(R.id.progress).isShown());

        map.performMarkerClick(map.getMarkers().get(0));
        // A marker click must fill the pane's name and chain name and bring the map's weight below
        // 100.
        Await.until("the shop pane", () -> !text(activity, R.id.name).isEmpty());
        assertNotEquals("", text(activity, R.id.chain_name));
        Await.until("the pane open", () -> Fixtures.mapWeight(activity) < 100);

        // a tap on the map gives it the whole screen again
        map.performMapClick(map.getMarkers().get(0).getPosition());
        Await.until("the map whole", () -> Fixtures.mapWeight(activity) == 100);
    }

}
