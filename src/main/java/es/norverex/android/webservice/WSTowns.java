/*
 * Wraps town lookups against the "towns/search" endpoint with the same request, read and two-stage
 * Gson parse as the shop calls: first the ErrorString envelope, then the ErrorObject one on
 * JsonParseException. The text search returns an array envelope, while the location overload
 * returns a single town.
 */
package es.norverex.android.webservice;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.domain.Town;

import java.io.IOException;
import java.lang.reflect.Type;

public class WSTowns {

	/**
	 * Sends the term as the "text" parameter together with page, and the results come back as an
	 * array envelope.
	 */
	public static BaseResponseArray<Town> search(String term, int page) throws IOException {
		
		HttpRequest httpRequest = new HttpRequest("towns/search");
		httpRequest.addUrlParam("text", term);
		httpRequest.addUrlParam("page", String.valueOf(page));

		Response response = httpRequest.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Town> ret = new BaseResponseArrayErrorString<Town>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseArrayErrorString<Town>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			// A failure in this second parse is not caught, so it reaches the caller. Other errors
			// are logged and the default envelope is returned.
			resultType = new TypeToken<BaseResponseArrayErrorObject<Town>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	
	}
	
	/**
	 * Does a reverse lookup on the same path, sending the Location's latitude and longitude as the
	 * "lat" and "lon" doubles, and the reply is one town. The location must be non-null, since its
	 * getters are called directly.
	 */
	public static BaseResponseObject<Town> search(Location location) throws IOException {

		HttpRequest httpRequest = new HttpRequest("towns/search");
		httpRequest.addUrlParam("lat", String.valueOf(location.getLatitude()));
		httpRequest.addUrlParam("lon", String.valueOf(location.getLongitude()));
		
		Response response = httpRequest.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<Town> ret = new BaseResponseObjectErrorString<Town>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseObjectErrorString<Town>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseObjectErrorObject<Town>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	
	}
}
