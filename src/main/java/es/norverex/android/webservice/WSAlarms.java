/*
 * Sends alarm create, list, delete and update calls to the "alarms" web service endpoint and turns
 * each JSON reply into a response wrapper. Every method follows the same path. It builds an
 * HttpRequest for the path, attaches form fields or URL parameters, and executes it with the
 * matching HTTP verb. It then reads the body as a string and parses it with the shared Gson from
 * OnlySerializedAnnotationGsonExclusion. Parsing first tries the wrapper whose error field is a
 * string, and falls back to the wrapper whose error is an object when Gson raises
 * JsonParseException. The methods keep no state between calls and can be called in any order.
 */
package es.norverex.android.webservice;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.domain.Alarm;

import java.io.IOException;

public class WSAlarms
{
	/**
	 * POSTs a new alarm tied to one shop. The optional fields are only sent when they are
	 * non-null. A null priceThreshold or availability leaves that key out of the form entirely,
	 * whereas the update methods always send both keys.
	 */
	public static BaseResponseObject<Integer> createUniShopAlarm( String sessionId, String pushId, int productId, Boolean availability, Double priceThreshold, int shopId ) throws IOException
	{
		HttpRequest request = new HttpRequest( "alarms" );
		HttpFormEncodingBuilder form = new HttpFormEncodingBuilder();
		form.add( "session_id", sessionId ).add( "push_id", pushId ).add( "product_id", String.valueOf( productId ) ).add( "shop_id", String.valueOf( shopId ) );
		if( priceThreshold != null )
			form.add( "price_treshold", String.valueOf( priceThreshold ) );
		if( availability != null )
			form.add( "availability", String.valueOf( availability ) );
		Response response = request.execute( HttpRequest.RequestType.POST, form );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		// This default is returned when parsing throws anything other than JsonParseException, so
		// in that case the caller gets an empty string-error wrapper instead of an exception.
		BaseResponseObject<Integer> toret = new BaseResponseObjectErrorString<Integer>();
		// The whole body is read into a string so it can be parsed a second time. An IOException
		// here propagates to the caller, as one from execute does.
		String value = response.body().string();
		try
		{
			// Malformed JSON raises JsonSyntaxException, a subclass of JsonParseException, which
			// routes to the object-error parse. An empty body makes Gson return null, so toret can
			// come back null.
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<Integer>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<Integer>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// Any other failure is reported and swallowed, and the default wrapper is returned. An
			// exception thrown by the fallback parse in the previous catch block is not caught
			// here, so it reaches the caller.
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * POSTs an alarm covering shops around a point rather than a single shop: latitude, longitude,
	 * distance and town name take the place of shop_id. The floats are formatted with
	 * String.valueOf, so 40.5f is sent as "40.5". The optional fields follow the same rule as the
	 * single-shop variant: a null leaves the key out.
	 */
	public static BaseResponseObject<Integer> createMultiShopAlarm( String sessionId, String pushId, int productId, Boolean availability, Double priceThreshold, float mulitShopLat, float multiShopLon, float multiShopDist, String mutiShopTownName ) throws IOException
	{
		HttpRequest request = new HttpRequest( "alarms" );
		HttpFormEncodingBuilder form = new HttpFormEncodingBuilder();
		form.add( "session_id", sessionId ).add( "push_id", pushId ).add( "product_id", String.valueOf( productId ) ).add( "multishop_lat", String.valueOf( mulitShopLat ) ).add( "multishop_lon", String.valueOf( multiShopLon ) ).add( "multishop_dist", String.valueOf( multiShopDist ) ).add( "multishop_town_name", mutiShopTownName );
		if( priceThreshold != null )
			form.add( "price_treshold", String.valueOf( priceThreshold ) );
		if( availability != null )
			form.add( "availability", String.valueOf( availability ) );
		Response response = request.execute( HttpRequest.RequestType.POST, form );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<Integer> toret = new BaseResponseObjectErrorString<Integer>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<Integer>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<Integer>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// The failure is written to the debug log as well as reported, and the default wrapper
			// is still returned.
			Log.d( "", "createMultiShopAlarm error: ", tr );
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * GETs the session's alarms, passing session_id as a URL parameter rather than a form field,
	 * and parses the reply into an array wrapper of Alarm.
	 */
	public static BaseResponseArray<Alarm> getAlarms( String sessionId ) throws IOException
	{
		HttpRequest request = new HttpRequest( "alarms" );
		request.addUrlParam( "session_id", sessionId );
		Response response = request.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Alarm> toret = new BaseResponseArrayErrorString<Alarm>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorString<Alarm>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorObject<Alarm>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * Sends DELETE to alarms/<id>. The placeholder is replaced using String.valueOf, so alarmId 42
	 * gives "alarms/42", and a null alarmId yields "alarms/null" instead of throwing.
	 */
	public static BaseResponseObject<String> deleteAlarm( final Integer alarmId, String sessionId ) throws IOException
	{
		String path = "alarms/:alarm_id:";
		path = path.replace( ":alarm_id:", String.valueOf( alarmId ) );

		HttpRequest request = new HttpRequest( path );
		request.addUrlParam( "session_id", sessionId );
		Response response = request.execute( HttpRequest.RequestType.DELETE );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<String> toret = new BaseResponseObjectErrorString<String>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<String>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<String>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * PUTs the full set of single-shop fields to alarms/<id>. Unlike creation, availability is a
	 * primitive and is always sent. A null priceThreshold is not omitted: price_treshold is sent
	 * with an empty string.
	 */
	public static BaseResponseObject<String> updateUniShopAlarm( final int alarmId, String sessionId, int productId, String pushId, int shopId, Double priceThreshold, boolean availability ) throws IOException
	{
		String path = "alarms/:alarm_id:";
		path = path.replace( ":alarm_id:", String.valueOf( alarmId ) );
		HttpRequest request = new HttpRequest( path );
		HttpFormEncodingBuilder form = new HttpFormEncodingBuilder();
		form.add( "session_id", sessionId ).add( "push_id", pushId ).add( "product_id", String.valueOf( productId ) ).add( "shop_id", String.valueOf( shopId ) ).add( "availability", String.valueOf( availability ) );
		if( priceThreshold != null )
			form.add( "price_treshold", String.valueOf( priceThreshold ) );
		else
			form.add( "price_treshold", "" );
		Response response = request.execute( HttpRequest.RequestType.PUT, form );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<String> toret = new BaseResponseObjectErrorString<String>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<String>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<String>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			Log.d( "", "updateUniShopAlarm error: ", tr );
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * PUTs the multi-shop fields to alarms/<id>. The coordinates and distance are boxed, and
	 * String.valueOf on a null box gives the text "null", so a null multiShopLat is sent as "null"
	 * rather than left out. multiShopDist is an Integer here but a float in createMultiShopAlarm,
	 * so a distance of 5 is sent as "5" here and as "5.0" on creation.
	 */
	public static BaseResponseObject<String> updateMultiShopAlarm( final int alarmId, String sessionId, int productId, String pushId, Float multiShopLat, Float multiShopLon, Integer multiShopDist, String multiShopTownName, Double priceThreshold, boolean availability ) throws IOException
	{
		String path = "alarms/:alarm_id:";
		path = path.replace( ":alarm_id:", String.valueOf( alarmId ) );
		HttpRequest request = new HttpRequest( path );
		HttpFormEncodingBuilder form = new HttpFormEncodingBuilder();
		form.add( "session_id", sessionId ).add( "push_id", pushId ).add( "product_id", String.valueOf( productId ) ).add( "multishop_lat", String.valueOf( multiShopLat ) ).add( "multishop_lon", String.valueOf( multiShopLon ) ).add( "multishop_dist", String.valueOf( multiShopDist ) ).add( "multishop_town_name", multiShopTownName ).add( "availability", String.valueOf( availability ) );
		if( priceThreshold != null )
			form.add( "price_treshold", String.valueOf( priceThreshold ) );
		else
			form.add( "price_treshold", "" );
		Response response = request.execute( HttpRequest.RequestType.PUT, form );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<String> toret = new BaseResponseObjectErrorString<String>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<String>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<String>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// Non-parse failures are reported and the default wrapper is returned. This method
			// does not also write to the debug log, unlike the single-shop update.
			CrashReports.logException( tr );
		}
		return toret;
	}

}
