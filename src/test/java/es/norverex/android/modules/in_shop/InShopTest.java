/*
 * Tests the My Shop flow: offering a shop choice when none is set, picking a shop near a simulated
 * device location, browsing the chosen shop's categories and products, and finding products by
 * barcode. Each test begins with the preferences returned by Fixtures.startedInMadrid, and
 * chooseShop stores a server shop in them so later screens see it as chosen. Started activities
 * are not run by Robolectric, so tests read the next started intent, or build that activity from
 * it and continue. The barcode tests feed a synthetic NV21 camera frame to the scanner, check how
 * scanned codes are normalised, and check the found and not-found screens for product-by-code
 * lookup.
 */
package es.norverex.android.modules.in_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import es.norverex.android.R;
import es.norverex.android.barcode_scan.BarcodeManualEntryActivity;
import es.norverex.android.barcode_scan.BarcodeScanActivity;
import es.norverex.android.domain.Shop;
import es.norverex.android.modules.alarms.activities.SetAlarmActivity;
import es.norverex.android.modules.in_shop.actitivies.ProductByCodeActivity;
import es.norverex.android.modules.in_shop.actitivies.ProductFromShopActivity;
import es.norverex.android.modules.in_shop.actitivies.ProductListByShopActivity;
import es.norverex.android.modules.in_shop.actitivies.SelectShopActivity;
import es.norverex.android.modules.in_shop.actitivies.SubCategoryListActivity;
import es.norverex.android.modules.in_shop.fragments.NonShopSelectedFragment;
import es.norverex.android.tasks.WriteTimeoutTask;
import es.norverex.android.testing.Await;
import es.norverex.android.testing.Fixtures;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;
import es.norverex.android.utilities.BarcodeUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.WSShops;
import es.norverex.android.widgets.paging.PagingStaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * My Shop: choosing a shop, its categories and products, and finding a product by barcode.
 */
@RunWith(RobolectricTestRunner.class)
public class InShopTest {

    private SharedPreferencesManager _prefs;

    @Before
    public void setUp() {
        // Kept so tests can set the chosen shop and read back the one the picker stored.
        _prefs = Fixtures.startedInMadrid();
    }

    private void chooseShop(int shopId) throws Exception {
        // Reads the shop from the server and stores it as the chosen shop, which the drawer and
        // product screens then show.
        _prefs.setShop(WSShops.get(shopId).getData());
    }

    /**
     * Returns the class name of the next started activity, or null if none was started.
     */
    private static String started(Activity activity) {
        // Robolectric removes the intent it returns, so two calls after two clicks report the two
        // starts in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void noShopChosenOffersTheChoice() {
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class,
                NavDrawerActivity.NavDrawerActivityNewInstance(RuntimeEnvironment.getApplication(), 1)).setup().get();
        // With no shop chosen, drawer section 1 shows the fragment that offers a shop choice.
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NonShopSelectedFragment);

        drawer.findViewById(R.id.select_shop).performClick();
        assertEquals(SelectShopActivity.class.getName(), started(drawer));
    }

    @Test
    public void chooseAShopAroundTheDevice() {
        // The location permission is granted and GPS enabled before the screen is set up, so it
        // can request updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity activity = Robolectric.buildActivity(SelectShopActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4169);
        here.setLongitude(-3.7035);
        // The fix is simulated after setup, once the screen has had the chance to listen for it.
        shadowOf(manager).simulateLocation(here);

        ViewGroup around = (ViewGroup) activity.findViewById(R.id.shops_around);
        // More than one child is awaited, and the loop below skips any child without a tag_shop
        // tag, so it taps the first real shop row.
        Await.until("the shops around", () -> around.getChildCount() > 1);
        View firstShop = null;
        for (int i = 0; i < around.getChildCount() && firstShop == null; i++) {
            if (around.getChildAt(i).getTag(R.id.tag_shop) != null) firstShop = around.getChildAt(i);
        }
        // If no child carries a shop tag, firstShop stays null and this call fails the test.
        firstShop.performClick();

        // Choosing a shop finishes the picker with RESULT_OK and stores that shop in the
        // preferences.
        Await.until("the choice", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Galerías Norte Sol", _prefs.getShop().getName());
    }

    @Test
    public void shopHomeListsItsCategories() throws Exception {
        chooseShop(4);
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class,
                NavDrawerActivity.NavDrawerActivityNewInstance(RuntimeEnvironment.getApplication(), 1)).setup().get();
        assertEquals("Galerías Norte Sol", ((TextView) drawer.findViewById(R.id.shop_name)).getText().toString());
        ViewGroup categories = (ViewGroup) drawer.findViewById(R.id.catalog_search_items);
        // More than three children are needed before the lookup, so both named categories are
        // likely present.
        Await.until("the categories", () -> categories.getChildCount() > 3);

        View withSubcategories = null;
        View without = null;
        // Each row's name view is read, and if a name repeats the later row wins.
        for (int i = 0; i < categories.getChildCount(); i++) {
            String name = ((TextView) categories.getChildAt(i).findViewById(R.id.name)).getText().toString();
            if (name.equals("Audio")) withSubcategories = categories.getChildAt(i);
            if (name.equals("Muebles")) without = categories.getChildAt(i);
        }
        // A category with subcategories opens the subcategory list, while one without goes
        // straight to the product list.
        withSubcategories.performClick();
        assertEquals(SubCategoryListActivity.class.getName(), started(drawer));
        without.performClick();
        assertEquals(ProductListByShopActivity.class.getName(), started(drawer));
    }

    @Test
    public void debouncedSearchSendsOnlyTheLastWrite() {
        AtomicInteger messages = new AtomicInteger();
        // Counts every message the tasks post; returning true marks each message handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            messages.incrementAndGet();
            return true;
        });
        // The first task is cancelled right after it starts, and only the second is left to post.
        WriteTimeoutTask first = new WriteTimeoutTask(handler);
        first.execute();
        first.cancel(true);
        new WriteTimeoutTask(handler).execute();

        Await.until("the search", () -> messages.get() > 0);
        try {
            // The pause gives any late message from the cancelled task time to arrive before the
            // count is checked.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Idling runs everything posted during the pause, so a count of exactly 1 shows only the
        // last write reached the handler.
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages.get());
    }

    @Test
    public void productsOfACategoryOpenOneInTheShop() throws Exception {
        chooseShop(4);
        Activity list = Robolectric.buildActivity(ProductListByShopActivity.class,
                ProductListByShopActivity.newIntentInstance(RuntimeEnvironment.getApplication(), "Audio", 4, "Galerías Norte", 6)).setup().get();
        PagingStaggeredGridView grid = (PagingStaggeredGridView) list.findViewById(R.id.list);
        Await.until("the products", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        // Position 0 opens the first product, and the next intent must target the in-shop product
        // screen.
        grid.performItemClick(null, 0, 0);
        Intent productIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductFromShopActivity.class.getName(), productIntent.getComponent().getClassName());

        Activity product = Robolectric.buildActivity(ProductFromShopActivity.class, productIntent).setup().get();
        // The screen builds its layout after loading the product, so the alarm view is waited on
        // before any lookup.
        Await.until("the product", () -> product.findViewById(R.id.alarm) != null);
        assertEquals("Galerías Norte Sol", ((TextView) product.findViewById(R.id.shop_name)).getText().toString());
        product.findViewById(R.id.alarm).performClick();
        assertEquals(SetAlarmActivity.class.getName(), started(product));
    }

    @Test
    public void scannedBarcodeIsReadFromTheCameraPreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScanActivity activity = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        // The camera is opened only to read its preview size, so the frame matches what the
        // scanner expects.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();

        // The frame is passed straight to the preview callback, which decodes it and finishes with
        // the code and its format as result extras.
        activity.onPreviewFrame(frame("8400000010221", size.width, size.height), camera);

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("8400000010221", result.getStringExtra("result-text"));
        assertEquals("EAN_13", result.getStringExtra("result-format"));
    }

    /** An NV21 preview frame showing the barcode drawn by ZXing's writer. */
    private static byte[] frame(String code, int width, int height) throws Exception {
        // Bars are encoded at the full width and half the frame height, then drawn in the middle
        // band of rows.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width, height / 2);
        // NV21 holds width times height luma bytes followed by half as many chroma bytes; for 640
        // by 480 that is 307200 plus 153600, or 460800.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A pixel is black only in the rows from height / 4 for the matrix's height; with
                // height 480 that band starts at row 120.
                boolean black = y >= height / 4 && y < height / 4 + bars.getHeight() && bars.get(x, y - height / 4);
                // Only the luma plane is written, 0 for a bar and 255 for the background, and the
                // chroma bytes stay 0.
                data[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void barcodeRules() {
        // A 12-digit UPC-A code gets a leading zero to become a 13-digit EAN, while an 8-digit
        // EAN-8 code comes back unchanged.
        assertEquals("0012345678905", BarcodeUtilities.fixScannedCode(BarcodeFormat.UPC_A, "012345678905"));
        assertEquals("96385074", BarcodeUtilities.fixScannedCode(BarcodeFormat.EAN_8, "96385074"));

        Activity manual = Robolectric.buildActivity(BarcodeManualEntryActivity.class).setup().get();
        ((EditText) manual.findViewById(R.id.scanned_code)).setText("8400000010221");
        // Manual entry returns its code under the same result-text extra that the scanner uses.
        manual.findViewById(R.id.ok).performClick();
        assertEquals("8400000010221", shadowOf(manual).getResultIntent().getStringExtra("result-text"));
    }

    private static Activity productByCode(String code) {
        return Robolectric.buildActivity(ProductByCodeActivity.class,
                ProductByCodeActivity.newIntentInstance(RuntimeEnvironment.getApplication(), code)).setup().get();
    }

    @Test
    public void productByCodeIsFoundOrNot() throws Exception {
        chooseShop(4);
        Activity found = productByCode("8400000010221");
        // A known code reaches the product layout, and a visible alarm view marks it as found.
        Await.until("the product", () -> found.findViewById(R.id.alarm) != null && found.findViewById(R.id.alarm).isShown());

        Activity unknown = productByCode("1111111111116");
        // An unknown code shows the scan-help view and echoes the code it looked up.
        Await.until("not found", () -> unknown.findViewById(R.id.scan_help) != null);
        assertEquals("1111111111116", ((TextView) unknown.findViewById(R.id.scanned_code)).getText().toString());
    }
}
