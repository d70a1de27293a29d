/*
 * Pairs a town array response with the SEARCH mode that produced it, so a consumer can tell a
 * location result from a text-search result; both fields can be changed through setters.
 */
package es.norverex.android.tasks;

import es.norverex.android.domain.Town;
import es.norverex.android.webservice.BaseResponseArray;

public class ChooseCityListResult
{

    public enum SEARCH
    {
        LOCATION,
        TEXT
    }

    private BaseResponseArray<Town> _response;
    private SEARCH _search;

    public ChooseCityListResult(SEARCH search, BaseResponseArray<Town> response)
    {
        _search = search;
        _response = response;
    }

    public SEARCH getSearch()
    {
        return _search;
    }

    public void setSearch(SEARCH search)
    {
        _search = search;
    }

    public BaseResponseArray<Town> getResponse()
    {
        return _response;
    }

    public void setResponse(BaseResponseArray<Town> response)
    {
        _response = response;
    }
}
