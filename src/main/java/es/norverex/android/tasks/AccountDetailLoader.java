/*
 * Fetches an Account through WSAccounts.get for the given session id on a background thread, and
 * keeps the latest response in _data for its consumer. The loader framework calls onStartLoading,
 * which replays any cached response and starts loadInBackground only when nothing is cached or the
 * content changed. deliverResult stores each new response and forwards it while the loader is
 * started. onStopLoading cancels a running fetch, and onReset also drops the cache so the next
 * start fetches again.
 */
package es.norverex.android.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Account;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSAccounts;

public class AccountDetailLoader extends AsyncTaskLoader<BaseResponseObject<Account>>
{
    private String _sessionId;
    private BaseResponseObject<Account> _data;

    public AccountDetailLoader(Context context, String sessionId)
    {
        super(context);

        _sessionId = sessionId;
    }

    @Override
    public BaseResponseObject<Account> loadInBackground()
    {
        // Preset to an empty error response, so if the web service call throws, the caller gets
        // this object instead of an exception.
        BaseResponseObject<Account> returnedData = new BaseResponseObjectErrorString<>();

        try
        {
            returnedData = WSAccounts.get(_sessionId);
        }
        catch (Throwable e)
        {
            Log.d("", "WebService error: ", e);
        }

        return returnedData;
    }

    @Override
    public void deliverResult(BaseResponseObject<Account> data)
    {
        // When the loader has been reset, the arriving response goes to onReleaseResources first;
        // that hook has an empty body, so the code below still stores the response in _data.
        if (isReset())
        {
            onReleaseResources(data);
        }

        // The previous response is released only after the new one is delivered, and never when
        // the same object is delivered again, as happens when onStartLoading replays the cache.
        BaseResponseObject<Account> oldData = _data;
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
    public void onCanceled(BaseResponseObject<Account> data)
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

    protected void onReleaseResources(BaseResponseObject<Account> data)
    {
        // nothing to do
    }
}
