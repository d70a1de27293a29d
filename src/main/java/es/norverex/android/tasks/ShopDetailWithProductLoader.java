/*
 * Loads one shop's detail through WebServiceLoader, choosing between a plain shop lookup and one
 * that adds a product's data within a search.
 */
package es.norverex.android.tasks;

import android.content.Context;

import es.norverex.android.domain.Shop;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSShops;

/**
 * One shop with the product's price and stock there; without a search token (-1), the shop.
 */
public class ShopDetailWithProductLoader extends WebServiceLoader<BaseResponseObject<Shop>> {

    private final int _searchToken;
    private final int _productId;
    private final int _shopId;

    public ShopDetailWithProductLoader(Context context, int searchToken, int productId, int shopId) {
        super(context);
        _searchToken = searchToken;
        _productId = productId;
        _shopId = shopId;
    }

    @Override
    protected BaseResponseObject<Shop> request() throws Exception {
        // -1 means no search token; the product id is then ignored. Example: token -1, product 12
        // and shop 5 call get(5), while token 9 calls get(9, 12, 5).
        if (_searchToken == -1) {
            return WSShops.get(_shopId);
        }
        return WSShops.get(_searchToken, _productId, _shopId);
    }

    @Override
    protected BaseResponseObject<Shop> failedResponse() {
        return new BaseResponseObjectErrorString<Shop>();
    }
}
