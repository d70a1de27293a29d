/*
 * Fetches the shop list for a product through the base web-service loader. It asks for an alarm's
 * shops, using the alarm id and the stored user session, or for a search's shops, using the search
 * token and the product id. Both requests carry the same filter params, and failedResponse
 * supplies an error-string response of the same type.
 */
package es.norverex.android.tasks;

import android.content.Context;

import es.norverex.android.domain.Shop;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSShops;

/**
 * The shops of a product with its price and stock: in a search, or those of an alarm.
 */
public class ProductShopListLoader extends WebServiceLoader<BaseResponseArray<Shop>> {

    /**
     * -1 means no alarm. The four-argument constructor passes it, so that loader always queries
     * the search.
     */
    private static final int NO_ALARM = -1;

    private final int _searchToken;
    private final int _productId;
    private final FilterParams _filterParams;
    private final int _alarmId;

    public ProductShopListLoader(Context context, int searchToken, int productId, FilterParams filterParams) {
        this(context, searchToken, productId, filterParams, NO_ALARM);
    }

    public ProductShopListLoader(Context context, int searchToken, int productId, FilterParams filterParams, int alarmId) {
        super(context);
        _searchToken = searchToken;
        _productId = productId;
        _filterParams = filterParams;
        _alarmId = alarmId;
    }

    @Override
    protected BaseResponseArray<Shop> request() throws Exception {
        // Any alarm id other than -1 wins, and the search token and product id then go unused. The
        // session id is read from preferences when the request runs, not when the loader is built.
        if (_alarmId != NO_ALARM) {
            return WSShops.getShopsAlarm(_alarmId, _filterParams, new SharedPreferencesManager(getContext()).getUserSessionId());
        }
        return WSShops.get(_searchToken, _productId, _filterParams);
    }

    @Override
    protected BaseResponseArray<Shop> failedResponse() {
        return new BaseResponseArrayErrorString<Shop>();
    }
}
