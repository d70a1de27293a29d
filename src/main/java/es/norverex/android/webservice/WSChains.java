/*
 * Fetches the list of chains, and the shops belonging to one chain, with plain GET requests that
 * carry no session or URL parameters. Both methods read the body and parse it with the shared Gson
 * into an array wrapper, retrying with the object-error type when the string-error type fails with
 * JsonParseException.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Shop;

import java.io.IOException;

public class WSChains
{
	public static BaseResponseArray<Chain> getAll() throws IOException
	{
		HttpRequest request = new HttpRequest( "chains" );
		Response response = request.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Chain> toret = new BaseResponseArrayErrorString<Chain>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorString<Chain>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorObject<Chain>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * chainId is inserted into the path, so chainId 3 requests "chains/3/shops".
	 */
	public static BaseResponseArray<Shop> getAllShops( int chainId ) throws IOException
	{
		String url = "chains/:chain_id:/shops";
		url = url.replace( ":chain_id:", String.valueOf( chainId ) );
		HttpRequest request = new HttpRequest( url );
		Response response = request.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Shop> toret = new BaseResponseArrayErrorString<Shop>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorString<Shop>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorObject<Shop>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// Non-parse failures are reported and the empty default wrapper is returned. An
			// exception from the fallback parse still propagates to the caller.
			CrashReports.logException( tr );
		}
		return toret;
	}

}
