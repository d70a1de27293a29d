/*
 * Loads all bookings for a session id through WSBookings.getAll on a background thread, and caches
 * the array response for its consumer. onStartLoading replays a cached response and starts a new
 * fetch when there is none or the content changed. deliverResult swaps the cache and passes the
 * new response on while the loader is started. Stopping cancels the fetch, and resetting empties
 * the cache so the next start fetches again.
 */
package es.norverex.android.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Booking;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSBookings;

public class BookingListLoader extends AsyncTaskLoader<BaseResponseArray<Booking>>
{
    private final String _sessionId;
    private BaseResponseArray<Booking> _data;

    public BookingListLoader(Context context, String sessionId)
    {
        super(context);

        _sessionId = sessionId;
    }

    @Override
    public BaseResponseArray<Booking> loadInBackground()
    {
        // If getAll throws, this empty error array is returned, so failures reach the consumer as
        // a response object.
        BaseResponseArray<Booking> returnedData = new BaseResponseArrayErrorString<>();

        try
        {
            returnedData = WSBookings.getAll(_sessionId);
        }
        catch (Throwable e)
        {
            Log.d("", "WebService error: ", e);
        }

        return returnedData;
    }

    @Override
    public void deliverResult(BaseResponseArray<Booking> data)
    {
        if (isReset())
        {
            onReleaseResources();
        }

        BaseResponseArray<Booking> oldData = _data;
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

        // takeContentChanged also clears the changed flag, so one change triggers only one reload.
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
    public void onCanceled(BaseResponseArray<Booking> data)
    {
        super.onCanceled(data);
        onReleaseResources();
    }

    @Override
    protected void onReset()
    {
        super.onReset();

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
