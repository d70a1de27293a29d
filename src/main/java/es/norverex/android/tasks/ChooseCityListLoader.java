/*
 * Finds towns either by a free-text query with paging or by a device Location, and returns them as
 * a ChooseCityListResult tagged with the search mode. Each constructor fixes one mode.
 * loadInBackground picks the web service call, turns a single-town location answer into an array
 * response, and wraps it. The usual cache-and-replay lifecycle then delivers the result: cached
 * data is shown on start, and a new fetch runs only when nothing is cached or the content changed.
 */
package es.norverex.android.tasks;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Town;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.WSTowns;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityListLoader extends AsyncTaskLoader<ChooseCityListResult>
{

    private ChooseCityListResult _data;

    /**
     * Each constructor sets only its own fields: a location loader leaves _queryString null and
     * _queryPage 0, and a text loader leaves _location null.
     */
    private String _queryString = null;
    private int _queryPage = 0;
    private Location _location = null;
    private ChooseCityListResult.SEARCH _search = null;

    public ChooseCityListLoader(Context context, Location location)
    {
        super(context);

        _location = location;
        _search = ChooseCityListResult.SEARCH.LOCATION;
    }

    public ChooseCityListLoader(Context context, String queryString, int queryPage)
    {
        super(context);

        _queryString = queryString;
        _queryPage = queryPage;
        _search = ChooseCityListResult.SEARCH.TEXT;
    }

    @Override
    public ChooseCityListResult loadInBackground()
    {
        BaseResponseArray<Town> returnedData = new BaseResponseArrayErrorString<>();
        try
        {
            // The branch is chosen by whether _queryString is non-null, not by _search, so a text
            // loader created with a null query runs the location search.
            if (_queryString != null)
            {
                returnedData = WSTowns.search(_queryString, _queryPage);
            }
            else
            {
                BaseResponseObject<Town> returnedObject = WSTowns.search(_location);

                // Stays null when the service returns no town, so the array response then carries
                // a null list rather than an empty one; one matched town becomes a list of size 1.
                // Success, error and pagination are copied from the object response either way.
                List<Town> singleItemArray = null;

                if (returnedObject.getData() != null)
                {
                    singleItemArray = new ArrayList<>();
                    singleItemArray.add(returnedObject.getData());
                }

                returnedData = new BaseResponseArrayErrorString<>(returnedObject.getSuccess(), returnedObject.getError(), returnedObject.getPagination(), singleItemArray);
            }

        }
        catch (Throwable e)
        {
            Log.d("", "WebService error: ", e);
        }

        // Wrapped even on failure, so the consumer always gets the search mode together with
        // either the service response or the preset empty error array.
        return new ChooseCityListResult(_search, returnedData);
    }

    @Override
    public void deliverResult(ChooseCityListResult data)
    {
        if (isReset())
        {
            onReleaseResources(data);
        }

        ChooseCityListResult oldData = _data;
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
    public void onCanceled(ChooseCityListResult data)
    {
        super.onCanceled(_data);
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

    protected void onReleaseResources(ChooseCityListResult data)
    {
        // nothing to do
    }
}
