/*
 * Loads one page of product search results through WebServiceLoader, which runs request() in the
 * background and turns any thrown error into failedResponse(). Each of the three constructors
 * fills a different set of fields. request() picks the web-service call from which of them are
 * non-null: a page means pagination, a token without a page means an update, and neither means a
 * new search. The fields are set in a constructor and only read afterwards.
 */
package es.norverex.android.tasks;

import android.content.Context;

import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.SearchableSearch;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSSearchables;

/**
 * One page of a product search: a new search, the search of a token with new filters, or a
 * later page of a token.
 */
public class SearchableListLoader extends WebServiceLoader<BaseResponseObject<SearchableSearch>> {

    /**
     * Null for a new search; set by both token constructors.
     */
    private Integer _searchToken;
    /**
     * Non-null only from the paging constructor; request() checks it before the token.
     */
    private Integer _page;
    private String _deviceId;
    private String _term;
    private Float _latitude;
    private Float _longitude;
    private Integer _range;
    private Product.Sector _sector;
    private WebServiceConstants.ClaimType _claimType;
    private FilterParams _filterParams;

    /** The search of a token again with its filters. */
    public SearchableListLoader(Context context, Integer searchToken, Float latitude, Float longitude, Integer range, FilterParams filterParams) {
        super(context);
        _searchToken = searchToken;
        _latitude = latitude;
        _longitude = longitude;
        _range = range;
        _filterParams = filterParams;
    }

    /** A new search; the filters apply only to a token's search. */
    public SearchableListLoader(Context context, String deviceId, String term, Float latitude, Float longitude, Integer range,
                                Product.Sector sector, WebServiceConstants.ClaimType claimType, FilterParams filterParams) {
        super(context);
        _deviceId = deviceId;
        _term = term;
        _latitude = latitude;
        _longitude = longitude;
        _range = range;
        _sector = sector;
        _claimType = claimType;
        _filterParams = filterParams;
    }

    /** A later page of a token's search. */
    public SearchableListLoader(Context context, Integer searchToken, Integer page) {
        super(context);
        _searchToken = searchToken;
        _page = page;
    }

    @Override
    protected BaseResponseObject<SearchableSearch> request() throws Exception {
        // The order matters because the paging constructor also sets a token, so checking _page
        // first keeps a page request from going out as an update. Example: token 7 with page 3
        // calls paginate(7, 3), while token 7 with no page calls update.
        if (_page != null) {
            return WSSearchables.paginate(_searchToken, _page);
        }
        // A token without a page runs that search again with the location, range and filters held
        // by this loader.
        if (_searchToken != null) {
            return WSSearchables.update(_searchToken, _latitude, _longitude, _range, _filterParams);
        }
        // With neither token nor page, a fresh search is created; sector and claim type are sent
        // only on this path.
        return WSSearchables.create(_deviceId, _term, _latitude, _longitude, _range, _sector, _claimType);
    }

    @Override
    protected BaseResponseObject<SearchableSearch> failedResponse() {
        return new BaseResponseObjectErrorString<SearchableSearch>();
    }
}
