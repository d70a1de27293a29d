/*
 * POSTs the session id to send_email_confirmation and parses the reply with the shared Gson, as a
 * string-error response first and as an object-error response after a JsonParseException. Other
 * failures are reported and leave the empty default wrapper as the result.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;

import java.io.IOException;

public class WSEmailConfirmation
{
	public static BaseResponseObject<String> resendEmailConfirmation( String sessionId ) throws IOException
	{
		HttpRequest request = new HttpRequest( "send_email_confirmation" );
		HttpFormEncodingBuilder form = new HttpFormEncodingBuilder();
		form.add( "session_id", sessionId );
		Response response = request.execute( HttpRequest.RequestType.POST, form );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<String> toret = new BaseResponseObjectErrorString<String>();
		// If the body is empty, Gson returns null, so this method can return null rather than the
		// default wrapper.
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

}
