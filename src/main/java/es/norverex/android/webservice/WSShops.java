/*
 * Wraps the shop-related REST endpoints as static calls that each return the server's parsed JSON
 * envelope, holding either a single object or an array. Every method follows the same path: it
 * fills the placeholders of a path template with ids, adds query parameters to an HttpRequest,
 * executes it, reads the whole body as a string and hands that string to Gson. Parsing is tried
 * first with the ErrorString envelope. When Gson rejects that shape, it is tried again with the
 * ErrorObject envelope, so callers get either error format through the common base type. No fields
 * are kept, and each method builds its own HttpRequest.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.domain.Category;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.in_shop.models.ShopsAround;
import es.norverex.android.utilities.StringUtilities;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Has no fields and only static methods, so calls need no instance and can be made in any order.
 */
public class WSShops {
	
	/**
	 * Fetches one shop by id, so shop_id 42 gives the path "shops/42" with no query parameters. An
	 * IOException from execute or from reading the body goes to the caller.
	 */
	public static BaseResponseObject<Shop> get(int shop_id) throws IOException{
		
		String service = "shops/:shop_id:".replace(":shop_id:", String.valueOf(shop_id));
		Response response = new HttpRequest(service).execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		// This default survives only when parsing throws something other than JsonParseException,
		// which is logged first. Callers then receive a freshly constructed ErrorString envelope
		// instead of null.
		BaseResponseObject<Shop> ret = new BaseResponseObjectErrorString<Shop>();
		// The body is read into a string once, so the same content can be parsed a second time by
		// the fallback below.
		String content = response.body().string();
		Type resultType = null;
		try{
			resultType = new TypeToken<BaseResponseObjectErrorString<Shop>>() {}.getType();
			// The first attempt assumes the error field is a string. When the server sends an
			// object there instead, Gson throws JsonParseException and the next branch retries.
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e){
			// The retry parses the same content with the ErrorObject envelope. An exception thrown
			// here is outside the try, so it propagates to the caller.
			resultType = new TypeToken<BaseResponseObjectErrorObject<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			// Any other failure, including runtime errors, is logged and the default from above is
			// returned.
			CrashReports.logException(e);
		}
		return ret;
	}
	
	/**
	 * Lists the shops tied to an alarm, and session_id is always added as a URL parameter. Alarm 5
	 * gives the path "alarms/5/shops".
	 */
	public static BaseResponseArray<Shop> getShopsFromAlarms(int alarm_id, String session_id) throws IOException{
		String service = "alarms/:alarm_id:/shops".replace(":alarm_id:", String.valueOf(alarm_id));
		HttpRequest httpRequest = new HttpRequest(service);
		httpRequest.addUrlParam("session_id", session_id);
		Response response = httpRequest.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Shop> ret = new BaseResponseArrayErrorString<Shop>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseArrayErrorString<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseArrayErrorObject<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	}

	/**
	 * Lists the shops for one product within a search, so search_token_id 7 and product_id 3 give
	 * "searches/7/products/3/shops". Filters are optional.
	 */
	public static BaseResponseArray<Shop> get(int search_token_id, int product_id, FilterParams params) throws IOException {
		
		String service = "searches/:search_token_id:/products/:product_id:/shops"
				.replace(":search_token_id:", String.valueOf(search_token_id))
				.replace(":product_id:", String.valueOf(product_id));
		HttpRequest httpRequest = new HttpRequest(service);
		
		// A null FilterParams and a null map from buildWebServiceParams both leave the request
		// without filter parameters.
		Map<String, String> filterParams = (params == null) ? null : params.buildWebServiceParams();
		if (filterParams != null) {
			for (String key: filterParams.keySet()) {
				// Entries with a null key or a null value are skipped rather than sent. Other
				// values pass through StringUtilities.getString before being added.
				if (key != null && filterParams.get(key) != null)
					httpRequest.addUrlParam(key, StringUtilities.getString(filterParams.get(key)));
			}
		}
	
		Response response = httpRequest.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Shop> ret = new BaseResponseArrayErrorString<Shop>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseArrayErrorString<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseArrayErrorObject<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	}
	
	/**
	 * Works in the same search context as the list variant but fetches a single shop, with shop_id
	 * as the last path segment, as in "searches/7/products/3/shops/42". No filters are sent.
	 */
	public static BaseResponseObject<Shop> get(int search_token_id, int product_id, int shop_id) throws IOException {
		
		String service = "searches/:search_token_id:/products/:product_id:/shops/:shop_id:"
				.replace(":search_token_id:", String.valueOf(search_token_id))
				.replace(":product_id:", String.valueOf(product_id))
				.replace(":shop_id:", String.valueOf(shop_id));
		
		Response response = new HttpRequest(service).execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<Shop> ret = new BaseResponseObjectErrorString<Shop>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseObjectErrorString<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseObjectErrorObject<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	
	}
	
	/**
	 * Asks for shops near a point and sends four URL parameters in the order city_id, lat, lon,
	 * distance. The floats are written by String.valueOf, so 40.5f becomes "40.5". The reply is
	 * one ShopsAround object, not an array.
	 */
	public static BaseResponseObject<ShopsAround> around(int city_id, int distance, float lat, float lon)  throws IOException {

		String service = "inshop/shops_around";
		HttpRequest httpRequest = new HttpRequest(service);
		httpRequest.addUrlParam("city_id", String.valueOf(city_id));
		httpRequest.addUrlParam("lat", String.valueOf(lat));
		httpRequest.addUrlParam("lon", String.valueOf(lon));
		httpRequest.addUrlParam("distance", String.valueOf(distance));
		Response response = httpRequest.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseObject<ShopsAround> ret = new BaseResponseObjectErrorString<ShopsAround>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseObjectErrorString<ShopsAround>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseObjectErrorObject<ShopsAround>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;

	}
	
	
	// Shop dependant methods
	
	public static BaseResponseObject<Product> findProductByEAN(int shop_id, String ean, String session_id) throws IOException {
		// Looks up a product in a shop by EAN. It shares the "products/find" path with
		// findProductByID and differs only in sending "ean" instead of "id". The session_id is
		// added only when it is not blank.
		String service = "shops/:shop_id:/products/find".replace(":shop_id:", String.valueOf(shop_id));
		HttpRequest httpRequest = new HttpRequest(service);
		httpRequest.addUrlParam("ean", ean);
		if (!StringUtilities.isBlank(session_id)) {
			httpRequest.addUrlParam("session_id", session_id);
		}
		Response response = httpRequest.execute();
		// Product replies are parsed with Product's own Gson parser instead of the one used for
		// shops, categories and search terms.
		Gson gson = Product.getGsonParser();
		BaseResponseObject<Product> ret = new BaseResponseObjectErrorString<Product>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseObjectErrorString<Product>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseObjectErrorObject<Product>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	}
	
	/**
	 * Calls the same endpoint as findProductByEAN but selects by the numeric "id", with the same
	 * blank check on session_id.
	 */
	public static BaseResponseObject<Product> findProductByID(int shop_id, int product_id, String session_id) throws IOException {

		String service = "shops/:shop_id:/products/find".replace(":shop_id:", String.valueOf(shop_id));
		HttpRequest httpRequest = new HttpRequest(service);
		httpRequest.addUrlParam("id", String.valueOf(product_id));
		if (!StringUtilities.isBlank(session_id)) {
			httpRequest.addUrlParam("session_id", session_id);
		}
		Response response = httpRequest.execute();
		Gson gson = Product.getGsonParser();
		BaseResponseObject<Product> ret = new BaseResponseObjectErrorString<Product>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseObjectErrorString<Product>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseObjectErrorObject<Product>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	
	}
	
	/**
	 * Returns autocomplete suggestions as plain strings for a term within one shop. The term goes
	 * through StringUtilities.getString before being sent.
	 */
	public static BaseResponseArray<String> predictiveSearch(int shop_id, String term) throws IOException {

		String service = "shops/:shop_id:/products/autocomplete".replace(":shop_id:",String.valueOf(shop_id));
		HttpRequest httpRequest = new HttpRequest(service);
		httpRequest.addUrlParam("term", StringUtilities.getString(term));
	
		Response response = httpRequest.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<String> ret = new BaseResponseArrayErrorString<String>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseArrayErrorString<String>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseArrayErrorObject<String>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;

	}
	
	/**
	 * Lists a shop's categories and sends no query parameters, so the result depends only on
	 * shop_id.
	 */
	public static BaseResponseArray<Category> getCategories(int shop_id) throws IOException {
		String service = "shops/:shop_id:/categories".replace(":shop_id:", String.valueOf(shop_id));
		Response response = new HttpRequest(service).execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Category> ret = new BaseResponseArrayErrorString<Category>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseArrayErrorString<Category>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseArrayErrorObject<Category>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	}
	
	/**
	 * Pages through a shop's products matching term. The page is sent as given, with no range
	 * check here, and parsing uses Product's parser.
	 */
	public static BaseResponseArray<Product> products(int shop_id, String term, int page) throws IOException {
		String service = "shops/:shop_id:/products".replace(":shop_id:", String.valueOf(shop_id));
		
		HttpRequest httpRequest = new HttpRequest(service);
		httpRequest.addUrlParam("term", StringUtilities.getString(term));
		httpRequest.addUrlParam("page", String.valueOf(page));
		
		Response response = httpRequest.execute();
		Gson gson = Product.getGsonParser();
		BaseResponseArray<Product> ret = new BaseResponseArrayErrorString<Product>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseArrayErrorString<Product>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseArrayErrorObject<Product>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
		
	}
	
	/**
	 * Works like products but on a category path, so shop 42 and category 9 give
	 * "shops/42/categories/9/products". Only page is sent as a parameter.
	 */
	public static BaseResponseArray<Product> productsByCategory(int shop_id, int category_id, int page) throws IOException {
		String service = "shops/:shop_id:/categories/:category_id:/products".replace(":shop_id:", String.valueOf(shop_id))
				.replace(":category_id:", String.valueOf(category_id));
		HttpRequest httpRequest = new HttpRequest(service);
		httpRequest.addUrlParam("page", String.valueOf(page));
		
		Response response = httpRequest.execute();
		Gson gson = Product.getGsonParser();
		BaseResponseArray<Product> ret = new BaseResponseArrayErrorString<Product>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseArrayErrorString<Product>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseArrayErrorObject<Product>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	}
	
	/**
	 * Uses the same "alarms/:alarm_id:/shops" path as getShopsFromAlarms but also forwards filter
	 * parameters. Null keys and null values are skipped here as in the search listing.
	 */
	public static BaseResponseArray<Shop> getShopsAlarm(int alarm_id, FilterParams filters, String session_id)  throws IOException {
		String service = "alarms/:alarm_id:/shops".replace(":alarm_id:", String.valueOf(alarm_id));
		HttpRequest httpRequest = new HttpRequest(service);
		httpRequest.addUrlParam("session_id", String.valueOf(session_id));
		
		Map<String, String> filter_params = (filters == null) ? null : filters.buildWebServiceParams();
		if (filter_params != null) {
			for (String key: filter_params.keySet()) {
				if (key != null && filter_params.get(key) != null)
					httpRequest.addUrlParam(key, StringUtilities.getString(filter_params.get(key)));
			}
		}

		Response response = httpRequest.execute();
		Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
		BaseResponseArray<Shop> ret = new BaseResponseArrayErrorString<Shop>();
		String content = response.body().string();
		Type resultType = null;
		try {
			resultType = new TypeToken<BaseResponseArrayErrorString<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (JsonParseException e) {
			resultType = new TypeToken<BaseResponseArrayErrorObject<Shop>>() {}.getType();
			ret = gson.fromJson(content, resultType);
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return ret;
	
	}

}
