/*
 * Loads the products of one search token that a single shop holds, through WebServiceLoader. The
 * token and shop id are final, so a different shop needs a new loader.
 */
package es.norverex.android.tasks.shops;

import android.content.Context;

import es.norverex.android.domain.Product;
import es.norverex.android.tasks.WebServiceLoader;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSSearchables;

/**
 * The products of a search that one shop holds.
 */
public class SearchableShopProductListLoader extends WebServiceLoader<BaseResponseArray<Product>> {

    private final int _searchToken;
    private final int _shopId;

    public SearchableShopProductListLoader(Context context, int searchToken, int shopId) {
        super(context);
        _searchToken = searchToken;
        _shopId = shopId;
    }

    @Override
    protected BaseResponseArray<Product> request() throws Exception {
        return WSSearchables.productsByShop(_searchToken, _shopId);
    }

    @Override
    protected BaseResponseArray<Product> failedResponse() {
        return new BaseResponseArrayErrorString<Product>();
    }
}
