/*
 * Queries the autocomplete and did_you_mean endpoints with the same URL parameters: device id, the
 * fixed platform ANDROID, the term, latitude, longitude, range and an optional claim type. search
 * parses the reply into an array wrapper of strings, while didYouMean parses it into an object
 * wrapper of ArrayStringWithSuggests. Both use the shared Gson and fall back from the string-error
 * type to the object-error type on JsonParseException.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.ArrayStringWithSuggests;
import es.norverex.android.domain.Product;

import java.io.IOException;

public class WSPredictive
{
	/**
	 * Get the list of key words that match the given term.
	 */
	public static BaseResponseArray<String> search( String deviceId, String term, Product.Sector sector, WebServiceConstants.ClaimType claimType, float lat, float lon, int range ) throws IOException
	{

		// GET
		HttpRequest request = new HttpRequest( "autocomplete" );
		request.addUrlParam( "device_id", deviceId );
		request.addUrlParam( "platform", "ANDROID" );
		request.addUrlParam( "term", term );
		// The floats are formatted with String.valueOf, so 43.36f is sent as "43.36". range is
		// sent as a whole number.
		request.addUrlParam( "lat", String.valueOf( lat ) );
		request.addUrlParam( "lon", String.valueOf( lon ) );
		request.addUrlParam( "range", String.valueOf( range ) );
		// claim_type is left out when claimType is null. Otherwise the text of its toString() is
		// sent.
		if( claimType != null )
			request.addUrlParam( "claim_type", claimType.toString() );
		Response response = request.execute();

		// Parse response
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<String> toret = new BaseResponseArrayErrorString<String>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorString<String>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorObject<String>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// Failures other than JsonParseException are reported and swallowed, and the empty
			// array wrapper is returned.
			CrashReports.logException( tr );
		}

		return toret;
	}

	/**
	 * Get the suggestions of selected word
	 */
	public static BaseResponseObject<ArrayStringWithSuggests> didYouMean( String deviceId, String term, Product.Sector sector, WebServiceConstants.ClaimType claimType, float lat, float lon, int range ) throws IOException
	{

		// GET
		HttpRequest request = new HttpRequest( "did_you_mean" );
		request.addUrlParam( "device_id", deviceId );
		request.addUrlParam( "platform", "ANDROID" );
		request.addUrlParam( "term", term );
		request.addUrlParam( "lat", String.valueOf( lat ) );
		request.addUrlParam( "lon", String.valueOf( lon ) );
		request.addUrlParam( "range", String.valueOf( range ) );
		if( claimType != null )
			request.addUrlParam( "claim_type", claimType.toString() );
		Response response = request.execute();

		// Parse response
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		// Unlike the other methods, the default here is the object-error wrapper. It is what the
		// caller receives when a non-parse Throwable is caught.
		BaseResponseObject<ArrayStringWithSuggests> toret = new BaseResponseObjectErrorObject<ArrayStringWithSuggests>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<ArrayStringWithSuggests>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<ArrayStringWithSuggests>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// An exception thrown by the fallback parse in the previous catch block is not handled
			// here and reaches the caller.
			CrashReports.logException( tr );
		}

		return toret;
	}

}
