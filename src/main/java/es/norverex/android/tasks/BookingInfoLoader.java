/*
 * Fetches BookingInfo through WSBookings.getInfo for a session, shop and product id on a
 * background thread, and keeps the last response in _data. onStartLoading hands back the cached
 * response at once and forces a fresh fetch only if none is cached or takeContentChanged reports a
 * change. A fetch that throws yields an empty error response. Stopping cancels the running load,
 * and resetting clears the cache.
 */
package es.norverex.android.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.BookingInfo;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSBookings;

public class BookingInfoLoader extends AsyncTaskLoader<BaseResponseObject<BookingInfo>>
{
    /**
     * All three query values are final, so a different shop or product needs a new loader
     * instance.
     */
    private final String _sessionId;
    private final int _shopId;
    private final int _productId;
    private BaseResponseObject<BookingInfo> _data;

    public BookingInfoLoader(Context context, String sessionId, int shopId, int productId)
    {
        super(context);

        _sessionId = sessionId;
        _shopId = shopId;
        _productId = productId;
    }

    @Override
    public BaseResponseObject<BookingInfo> loadInBackground()
    {
        BaseResponseObject<BookingInfo> returnedData = new BaseResponseObjectErrorString<>();

        try
        {
            returnedData = WSBookings.getInfo(_sessionId, _shopId, _productId);
        }
        catch (Throwable e)
        {
            Log.d("", "WebService error: ", e);
        }

        return returnedData;
    }

    @Override
    public void deliverResult(BaseResponseObject<BookingInfo> data)
    {
        if (isReset())
        {
            // The release hook here takes no argument and has an empty body; it runs on a delivery
            // after reset and whenever a replaced response is dropped.
            onReleaseResources();
        }

        BaseResponseObject<BookingInfo> oldData = _data;
        _data = data;

        if (isStarted())
        {
            super.deliverResult(data);
        }

        if (oldData != null && oldData != data)
        {
            onReleaseResources();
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
    public void onCanceled(BaseResponseObject<BookingInfo> data)
    {
        super.onCanceled(data);
        onReleaseResources();
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        // Cancels any in-flight fetch before the cache is cleared, so that fetch's result goes to
        // onCanceled rather than being delivered.
        onStopLoading();

        if (_data != null)
        {
            onReleaseResources();
            _data = null;
        }
    }

    protected void onReleaseResources()
    {
        // nothing to do
    }
}
