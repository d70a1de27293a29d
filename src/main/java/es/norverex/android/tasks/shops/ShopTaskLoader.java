/*
 * Fetches one shop by id in the background through WebServiceLoader; ShopDetailWithProductLoader
 * makes the same call when it has no search token.
 */
package es.norverex.android.tasks.shops;

import android.content.Context;

import es.norverex.android.domain.Shop;
import es.norverex.android.tasks.WebServiceLoader;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSShops;

/**
 * One shop.
 */
public class ShopTaskLoader extends WebServiceLoader<BaseResponseObject<Shop>> {

    private final int _shopId;

    public ShopTaskLoader(Context context, int shopId) {
        super(context);
        _shopId = shopId;
    }

    @Override
    protected BaseResponseObject<Shop> request() throws Exception {
        return WSShops.get(_shopId);
    }

    @Override
    protected BaseResponseObject<Shop> failedResponse() {
        return new BaseResponseObjectErrorString<Shop>();
    }
}
