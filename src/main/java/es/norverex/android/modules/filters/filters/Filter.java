/*
 * Contract every filter follows: its kind, how it reacts to another filter's values, the three
 * views it supplies, and the overwrite, reset and save steps that move values between its views
 * and its stored state.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;

public interface Filter<T extends Filter> {
    public enum Type {
        ORDER_FOR_PRODUCTS, PRICE, AVAILABILITY, PRODUCT_CONDITION, NEAR_ME, BRAND, CHAIN, CATEGORY, ORDER_FOR_PRODUCTS_SHOP,
        ORDER_FOR_SHOPS, SIZE
    }
    public enum Behaviour { NOTHING, OVERWRITE, BLOCK }

    Type getType();
    Behaviour getBehaviour();

    View getTitleView(Context context);
    View getDescriptionView(Context context);
    View getContentView(Context context);

    void overwrite(T from, Behaviour behaviour);
    void reset(boolean resettingToDefault);
    void save();

    void onLocationChanged(Location newLocation);
}
