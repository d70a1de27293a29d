/*
 * Fetches a single product in one of three ways: within a search token, directly by id, or by id
 * within a shop. Each method builds the path by replacing placeholders and executes a GET. It
 * parses the body with the parser from Product.getGsonParser() instead of
 * OnlySerializedAnnotationGsonExclusion.getGson(). Parsing tries the string-error response type
 * first and, after a JsonParseException, the object-error type.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.domain.Product;

import java.io.IOException;

public class WSProduct
{
	/**
	 * Search a product
	 */
	public static BaseResponseObject<Product> search( int productId, int searchTokenId ) throws IOException
	{
		// GET
		String jsonUrl = "searches/:search_token_id:/products/:product_id:";
		// The two placeholders are replaced in turn, so searchTokenId 9 and productId 120 give
		// "searches/9/products/120".
		jsonUrl = jsonUrl.replace( ":search_token_id:", String.valueOf( searchTokenId ) );
		jsonUrl = jsonUrl.replace( ":product_id:", String.valueOf( productId ) );
		Response response = new HttpRequest( jsonUrl ).execute();

		// Parse response
		Gson gson = Product.getGsonParser();
		BaseResponseObject<Product> toret = new BaseResponseObjectErrorString<Product>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<Product>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<Product>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// Other failures are reported and the empty default wrapper is returned. An exception
			// from the fallback parse propagates to the caller.
			CrashReports.logException( tr );
		}

		return toret;
	}

	/**
	 * Search a product without search token
	 */
	public static BaseResponseObject<Product> search( int productId ) throws IOException
	{

		// GET
		String jsonUrl = "products/:product_id:";
		// Only the product id fills the path, so productId 120 requests "products/120".
		jsonUrl = jsonUrl.replace( ":product_id:", String.valueOf( productId ) );
		Response response = new HttpRequest( jsonUrl ).execute();

		// Parse response
		Gson gson = Product.getGsonParser();
		BaseResponseObject<Product> toret = new BaseResponseObjectErrorString<Product>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<Product>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<Product>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			CrashReports.logException( tr );
		}

		return toret;
	}

	/**
	 * Search a product with the shop it is on
	 */
	public static BaseResponseObject<Product> searchProductWithShop( int productId, int shopId ) throws IOException
	{

		// GET
		String jsonUrl = "shops/:shop_id:/products/find";
		// The shop goes in the path and the product is sent as the id URL parameter, so shopId 4
		// and productId 120 request shops/4/products/find with id=120.
		jsonUrl = jsonUrl.replace( ":shop_id:", String.valueOf( shopId ) );
		HttpRequest request = new HttpRequest( jsonUrl );
		request.addUrlParam( "id", String.valueOf( productId ) );
		Response response = request.execute();

		// Parse response
		Gson gson = Product.getGsonParser();
		BaseResponseObject<Product> toret = new BaseResponseObjectErrorString<Product>();
		String value = response.body().string();
		try
		{
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorString<Product>>()
			{
			}.getType() );
		} catch( JsonParseException e )
		{
			// then it must be an object
			toret = gson.fromJson( value, new TypeToken<BaseResponseObjectErrorObject<Product>>()
			{
			}.getType() );
		} catch( Throwable tr )
		{
			// As in the other lookups, non-parse failures are reported and the default wrapper is
			// returned. An empty body makes Gson return null.
			CrashReports.logException( tr );
		}

		return toret;
	}

}
