/*
 * POSTs a contact message (subject and body) for the session to system/contacts and parses the
 * reply with the shared Gson, first as a string-error response and, after a JsonParseException, as
 * an object-error response. Other failures are reported and yield an empty string-error wrapper.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;

import java.io.IOException;

public class WSContact
{
	public static BaseResponseObject<String> sendContactForm( String sessionId, String subject, String body ) throws IOException
	{
		HttpRequest request = new HttpRequest( "system/contacts" );
		HttpFormEncodingBuilder form = new HttpFormEncodingBuilder();
		form.add( "session_id", sessionId ).add( "subject", subject ).add( "body", body );
		Response response = request.execute( HttpRequest.RequestType.POST, form );
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<String> toret = new BaseResponseObjectErrorString<String>();
		// Reading the body can throw IOException, which propagates to the caller in the same way
		// as one from execute. An empty body makes Gson return null.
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
