/*
 * Loads every shop of one chain by id through WebServiceLoader, which keeps the result across
 * restarts and turns a thrown call into an empty error array.
 */
package es.norverex.android.tasks;

import android.content.Context;

import es.norverex.android.domain.Shop;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSChains;

/**
 * The shops of a chain.
 */
public class ShopListLoader extends WebServiceLoader<BaseResponseArray<Shop>> {

    private final int _chainId;

    public ShopListLoader(Context context, int chainId) {
        super(context);
        _chainId = chainId;
    }

    @Override
    protected BaseResponseArray<Shop> request() throws Exception {
        return WSChains.getAllShops(_chainId);
    }

    @Override
    protected BaseResponseArray<Shop> failedResponse() {
        return new BaseResponseArrayErrorString<Shop>();
    }
}
