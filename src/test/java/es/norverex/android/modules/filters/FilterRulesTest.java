/*
 * Tests how the application's filter stack for the product-search group combines a newly pushed
 * FilterParams with the saved one beneath it, and which web-service parameters result. Each test
 * pushes onto the group through the application object and reads the outcome back with
 * getFilter(...).buildWebServiceParams(). Some tests also open FilterActivity on the same group
 * and press OK, so the screen edits the same stack the assertions read. The pushed filters'
 * behaviours, reset, the price range bar and the overload that forces near-me values are all
 * judged only by the parameter map.
 */
package es.norverex.android.modules.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants.FilterGroup;
import es.norverex.android.domain.Chain;
import es.norverex.android.modules.filters.filters.BrandsFilter;
import es.norverex.android.modules.filters.filters.ChainsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.FilterAbs;
import es.norverex.android.modules.filters.filters.SizeFilter;
import es.norverex.android.modules.filters.ui.FilterActivity;
import es.norverex.android.widgets.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * How pushed filters merge with the group's top, and the parameters they send.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

    /**
     * The same search token goes to every filter and factory call in these tests, so the group
     * stays tied to one search.
     */
    private static final int TOKEN = 1;
    private OnAirApplication _app;

    @Before
    public void setUp() {
        // The filter stack lives on the application, so this instance is shared with every
        // FilterActivity a test starts.
        _app = (OnAirApplication) RuntimeEnvironment.getApplication();
    }

    private static Chain chain(int id, String name) {
        Chain chain = new Chain();
        chain.setId(id);
        chain.setName(name);
        return chain;
    }

    /** A top of the group with brand, size and chain saved. */
    private void pushSavedTop() {
        // The null third argument gives the plain product-search filter set; the tests then look
        // up its brand, size and chain filters by type.
        FilterParams top = FilterParamsFactory.buildSearchProducts(TOKEN, FilterGroup.SEARCH_PRODUCTS, null);
        ((BrandsFilter) top.find(Filter.Type.BRAND)).setSelectedValue("Nova");
        ((SizeFilter) top.find(Filter.Type.SIZE)).setSelectedValue("42");
        ((ChainsFilter) top.find(Filter.Type.CHAIN)).setSelectedChainValue(chain(3, "TecnoPunto"));
        // The values are saved before the push, so this top counts as the saved state that later
        // pushes merge with and that popFilter returns to.
        top.save();
        _app.pushFilter(FilterGroup.SEARCH_PRODUCTS, top);
    }

    @Test
    public void pushMergesEachFilterByItsBehaviour() {
        pushSavedTop();
        // Each pushed filter is new and has no value of its own, so any value in the result must
        // come from the saved top according to that filter's behaviour.
        FilterParams pushed = new FilterParams(new ArrayList<FilterAbs>(Arrays.<FilterAbs>asList(
                new BrandsFilter(Filter.Behaviour.OVERWRITE, TOKEN, FilterGroup.SEARCH_PRODUCTS),
                new SizeFilter(Filter.Behaviour.NOTHING, TOKEN, FilterGroup.SEARCH_PRODUCTS),
                new ChainsFilter(Filter.Behaviour.BLOCK, TOKEN, FilterGroup.SEARCH_PRODUCTS, false))));
        _app.pushFilter(FilterGroup.SEARCH_PRODUCTS, pushed);

        Map<String, String> params = _app.getFilter(FilterGroup.SEARCH_PRODUCTS).buildWebServiceParams();
        // The assertions expect OVERWRITE with no value to keep the saved brand, NOTHING to drop
        // the saved size, and BLOCK to keep the saved chain, whose id 3 becomes "3".
        assertEquals("Nova", params.get("brand"));
        assertNull(params.get("size"));
        assertEquals("3", params.get("chain_id"));

        // Popping removes only the pushed layer, so the saved top comes back with its size "42"
        // intact.
        _app.popFilter(FilterGroup.SEARCH_PRODUCTS);
        assertEquals("42", _app.getFilter(FilterGroup.SEARCH_PRODUCTS).buildWebServiceParams().get("size"));
    }

    @Test
    public void blockedChainSurvivesReset() {
        pushSavedTop();
        // The shop-search filter set is pushed above the saved top, and that is the layer the
        // screen opened next shows.
        _app.pushFilter(FilterGroup.SEARCH_PRODUCTS, FilterParamsFactory.buildSearchProductsShops(TOKEN, FilterGroup.SEARCH_PRODUCTS));
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class,
                FilterActivity.newIntentInstance(_app, "Filtrar tiendas", FilterGroup.SEARCH_PRODUCTS)).setup().get();

        // The chain control starts disabled, and after reset and OK the chain id is still "3", so
        // reset cannot clear a blocked chain.
        assertFalse(activity.findViewById(R.id.chain).isEnabled());
        activity.findViewById(R.id.reset_filters).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_ok);

        assertEquals("3", _app.getFilter(FilterGroup.SEARCH_PRODUCTS).buildWebServiceParams().get("chain_id"));
    }

    @Test
    public void priceAndNearMeParameters() {
        _app.pushFilter(FilterGroup.SEARCH_PRODUCTS, FilterParamsFactory.buildSearchProducts(TOKEN, FilterGroup.SEARCH_PRODUCTS, null));
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class,
                FilterActivity.newIntentInstance(_app, "Filtrar productos", FilterGroup.SEARCH_PRODUCTS)).setup().get();

        // The bar is found by walking the view tree because the filters container is filled at run
        // time.
        @SuppressWarnings("unchecked")
        RangeSeekBar<Integer> bar = (RangeSeekBar<Integer>) findRangeSeekBar(activity.findViewById(R.id.filters_container));
        // The lower bound of 100 is sent as min_price, while an upper bound of 10000 leaves
        // max_price out, as the assertion message says.
        bar.setSelectedMinValue(100);
        bar.setSelectedMaxValue(10000);
        shadowOf(activity).clickMenuItem(R.id.action_ok);

        FilterParams filters = _app.getFilter(FilterGroup.SEARCH_PRODUCTS);
        Map<String, String> params = filters.buildWebServiceParams();
        assertEquals("100", params.get("min_price"));
        assertNull("no upper bound from 10000 up", params.get("max_price"));
        assertNull("near me is off", params.get("range"));

        // With near-me off, the plain call sends no range, while this overload is given latitude
        // 40.5, longitude -3.5 and range 30 and puts them in range and lat.
        Map<String, String> forced = filters.buildWebServiceParams(40.5f, -3.5f, 30);
        assertEquals("30", forced.get("range"));
        assertEquals("40.5", forced.get("lat"));
    }

    /**
     * Depth-first search that returns the first RangeSeekBar it meets, checking the view itself
     * before its children, or null when the tree holds none.
     */
    private static View findRangeSeekBar(View view) {
        if (view instanceof RangeSeekBar) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRangeSeekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
