/*
 * Wraps the booking endpoints: looking up booking info for a shop and product, creating a booking,
 * listing the session's bookings and changing a booking's state. Each method builds an HttpRequest
 * and adds URL parameters for GETs or a form body for POST and PUT. It then executes the request
 * and parses the body with the shared Gson. Parsing tries the string-error response type first,
 * and the object-error type after a JsonParseException. The methods are independent and keep no
 * state between calls.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.domain.Booking;
import es.norverex.android.domain.BookingInfo;
import es.norverex.android.utilities.StringUtilities;

import java.io.IOException;

public class WSBookings
{
	/**
	 * GETs booking/infos/find with the session, shop and product ids as URL parameters. The ids
	 * are sent as decimal text, so shopId 7 becomes "7".
	 */
	public static BaseResponseObject<BookingInfo> getInfo( String sessionId, int shopId, int productId ) throws IOException
	{
		HttpRequest request = new HttpRequest( "booking/infos/find" );
		request.addUrlParam( "session_id", sessionId );
		request.addUrlParam( "shop_id", String.valueOf( shopId ) );
		request.addUrlParam( "product_id", String.valueOf( productId ) );
		Response response = request.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<BookingInfo> toret = new BaseResponseObjectErrorString<BookingInfo>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<BookingInfo>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<BookingInfo>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * POSTs a new booking. sessionId and pushId pass through StringUtilities.getString before
	 * being added. push_id is only added when pushId is non-null, and promo_code only when
	 * StringUtilities.isBlank reports it as not blank. alarm_view is sent as "true" or "false".
	 */
	public static BaseResponseObject<Booking> create( String pushId, String sessionId, int shopId, int productId, String promoCode, boolean isAlarmView ) throws IOException
	{
		HttpRequest request = new HttpRequest( "booking/bookings" );
		HttpFormEncodingBuilder form = new HttpFormEncodingBuilder();
		form.add( "session_id", StringUtilities.getString( sessionId ) ).add( "shop_id", String.valueOf( shopId ) ).add( "product_id", String.valueOf( productId ) ).add( "alarm_view", String.valueOf( isAlarmView ) );
		if( pushId != null )
			form.add( "push_id", StringUtilities.getString( pushId ) );
		if( !StringUtilities.isBlank( promoCode ) )
			form.add( "promo_code", promoCode );
		Response response = request.execute( HttpRequest.RequestType.POST, form );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		// This default is what callers receive if a failure other than JsonParseException is
		// caught. If the body is empty, Gson returns null instead.
		BaseResponseObject<Booking> toret = new BaseResponseObjectErrorString<Booking>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<Booking>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<Booking>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * GETs every booking for the session and parses the reply into an array wrapper of Booking.
	 */
	public static BaseResponseArray<Booking> getAll( String sessionId ) throws IOException
	{
		HttpRequest request = new HttpRequest( "booking/bookings" );
		request.addUrlParam( "session_id", sessionId );
		Response response = request.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Booking> toret = new BaseResponseArrayErrorString<Booking>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorString<Booking>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseArrayErrorObject<Booking>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			CrashReports.logException( tr );
		}
		return toret;
	}

	/**
	 * PUTs the new state to booking/bookings/<id>, taking the id from booking.getId(), so a null
	 * booking throws NullPointerException before any request is made. The placeholder has no
	 * trailing colon, so only ":booking_id" is replaced: id 15 gives "booking/bookings/15".
	 */
	public static BaseResponseObject<Booking> modifyBookingState( String sessionId, Booking booking, String state ) throws IOException
	{
		String url = "booking/bookings/:booking_id";
		url = url.replace( ":booking_id", String.valueOf( booking.getId() ) );
		HttpRequest request = new HttpRequest( url );
		HttpFormEncodingBuilder form = new HttpFormEncodingBuilder();
		form.add( "session_id", sessionId ).add( "new_state", state );
		Response response = request.execute( HttpRequest.RequestType.PUT, form );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<Booking> toret = new BaseResponseObjectErrorString<Booking>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<Booking>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<Booking>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// Other failures are reported and the default wrapper is returned. An exception from
			// the fallback parse is not caught here and reaches the caller.
			CrashReports.logException( tr );
		}
		return toret;
	}

}
