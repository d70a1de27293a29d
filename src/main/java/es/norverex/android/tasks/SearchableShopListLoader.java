/*
 * Loads the shops that hold the products of one search token, with or without filters, through
 * WebServiceLoader's background call, cache and error fallback.
 */
package es.norverex.android.tasks;

import android.content.Context;

import es.norverex.android.domain.ShopWithModels;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSSearchables;

/**
 * The shops that hold products of a search, with their number of models.
 */
public class SearchableShopListLoader extends WebServiceLoader<BaseResponseArray<ShopWithModels>> {

    private final int _searchToken;
    private final FilterParams _filterParams;

    public SearchableShopListLoader(Context context, int searchToken, FilterParams filterParams) {
        super(context);
        _searchToken = searchToken;
        _filterParams = filterParams;
    }

    @Override
    protected BaseResponseArray<ShopWithModels> request() throws Exception {
        // A null filter set picks the overload that takes only the token; otherwise the filters go
        // with the request.
        if (_filterParams == null) {
            return WSSearchables.shops(_searchToken);
        }
        return WSSearchables.shops(_searchToken, _filterParams);
    }

    @Override
    protected BaseResponseArray<ShopWithModels> failedResponse() {
        return new BaseResponseArrayErrorString<ShopWithModels>();
    }
}
