/*
 * Fetches the full list of Chain objects from WSChains.getAll, which takes no parameters, on a
 * background thread, and keeps the latest array response in _data. Each start replays that cached
 * response and fetches again only if nothing is cached or the content changed, so reattaching a
 * consumer does not repeat the call. A failed call is logged and swallowed, and the consumer
 * receives an empty error array.
 */
package es.norverex.android.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Chain;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSChains;

// Loader to recover from Web Service the list of Chains
public class ChainListLoader extends AsyncTaskLoader<BaseResponseArray<Chain>>
{
    private BaseResponseArray<Chain> _data;

    public ChainListLoader(Context context)
    {
        super(context);
    }

    @Override
    public BaseResponseArray<Chain> loadInBackground()
    {
        BaseResponseArray<Chain> returnedData = new BaseResponseArrayErrorString<>();

        try
        {
            returnedData = WSChains.getAll();
        }
        catch (Throwable e)
        {
            Log.d("", "WebService error: ", e);
        }

        return returnedData;
    }

    @Override
    public void deliverResult(BaseResponseArray<Chain> data)
    {
        if (isReset())
        {
            onReleaseResources(data);
        }

        // oldData is captured before the swap so it can be released after the consumer has the new
        // response; an identical reference is skipped so data still in use is not released.
        BaseResponseArray<Chain> oldData = _data;
        _data = data;

        if (isStarted())
        {
            super.deliverResult(data);
        }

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
    public void onCanceled(BaseResponseArray<Chain> data)
    {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        onStopLoading();

        // Clearing _data here makes the next onStartLoading call forceLoad, because its null check
        // then holds.
        if (_data != null)
        {
            onReleaseResources(_data);
            _data = null;
        }
    }

    protected void onReleaseResources(BaseResponseArray<Chain> data)
    {
        // nothing to do
    }
}
