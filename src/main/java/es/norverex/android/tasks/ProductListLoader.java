/*
 * Fetches one page of a shop's products, either by search term or by category, and caches the
 * array response for its consumer. The constructor used fixes the mode through _searchByTerm, and
 * loadInBackground calls WSShops.products or WSShops.productsByCategory with the same shop id and
 * page. A thrown error yields an empty error array. A restarted loader replays its cached page
 * instead of fetching, so a new page or term needs a new loader.
 */
package es.norverex.android.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Product;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSShops;

public class ProductListLoader extends AsyncTaskLoader<BaseResponseArray<Product>>
{
    private int _shopId;
    private String _term;
    private int _categoryId;
    private int _page;
    /**
     * Selects the web service call; the field for the other mode holds null for the term or -1 for
     * the category.
     */
    private boolean _searchByTerm;

    private BaseResponseArray<Product> _data;

    public ProductListLoader(Context context, int shopId, String term, int page)
    {
        super(context);
        _shopId = shopId;
        _term = term;
        _categoryId = -1;
        _page = page;
        _searchByTerm = true;
    }

    public ProductListLoader(Context context, int shopId, int categoryId, int page)
    {
        super(context);
        _shopId = shopId;
        _term = null;
        _categoryId = categoryId;
        _page = page;
        _searchByTerm = false;
    }

    @Override
    public BaseResponseArray<Product> loadInBackground()
    {
        BaseResponseArray<Product> returnedData = new BaseResponseArrayErrorString<>();

        try
        {
            // _page is passed unchanged to either call; for example, page 2 of category 7 in shop
            // 3 calls productsByCategory(3, 7, 2).
            returnedData = _searchByTerm ? WSShops.products(_shopId, _term, _page) : WSShops.productsByCategory(_shopId, _categoryId, _page);
        }
        catch (Throwable e)
        {
            Log.d("", "WebService error: ", e);
        }

        return returnedData;
    }

    @Override
    public void deliverResult(BaseResponseArray<Product> data)
    {
        if (isReset())
        {
            onReleaseResources(data);
        }

        BaseResponseArray<Product> oldData = _data;
        _data = data;

        if (isStarted())
        {
            super.deliverResult(data);
        }

        // The old response is released only after the new one is delivered, and only if it is a
        // different object, so replaying the cache does not release what the consumer holds.
        if (oldData != null && oldData != data)
        {
            onReleaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (_data != null)
        {
            deliverResult(_data);
        }

        if (takeContentChanged() || _data == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    public void onCanceled(BaseResponseArray<Product> data)
    {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        onStopLoading();

        if (_data != null)
        {
            onReleaseResources(_data);
            _data = null;
        }
    }

    protected void onReleaseResources(BaseResponseArray<Product> data)
    {
        // nothing to do
    }
}
