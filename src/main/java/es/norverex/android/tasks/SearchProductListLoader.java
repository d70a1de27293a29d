/*
 * Fetches "did you mean" suggestions for a search term from the predictive web service. The
 * sector, claim type, location and range fixed at construction shape each call.
 */
package es.norverex.android.tasks;

import android.content.Context;

import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.ArrayStringWithSuggests;
import es.norverex.android.domain.Product;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSPredictive;

/**
 * Suggestions for the typed term; no term, no call.
 */
public class SearchProductListLoader extends WebServiceLoader<BaseResponseObject<ArrayStringWithSuggests>> {

    private final String _deviceId;
    private final String _term;
    private final Product.Sector _sector;
    private final WebServiceConstants.ClaimType _claimType;
    private final float _latitude;
    private final float _longitude;
    private final int _range;

    public SearchProductListLoader(Context context, String deviceId, String term, Product.Sector sector,
                                   WebServiceConstants.ClaimType claimType, float latitude, float longitude, int range) {
        super(context);
        _deviceId = deviceId;
        _term = term;
        _sector = sector;
        _claimType = claimType;
        _latitude = latitude;
        _longitude = longitude;
        _range = range;
    }

    @Override
    protected BaseResponseObject<ArrayStringWithSuggests> request() throws Exception {
        // Only null skips the call and returns the error-string response. Any other term, however
        // short, is sent.
        if (_term == null) return failedResponse();
        return WSPredictive.didYouMean(_deviceId, _term, _sector, _claimType, _latitude, _longitude, _range);
    }

    @Override
    protected BaseResponseObject<ArrayStringWithSuggests> failedResponse() {
        // A new error-string response each time, of the same type as a real result, so callers
        // check it the way they check any response.
        return new BaseResponseObjectErrorString<ArrayStringWithSuggests>();
    }
}
