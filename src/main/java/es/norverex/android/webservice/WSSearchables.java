/*
 * Wraps the search endpoints of the web service: starting a search, refining it, paging it, and
 * fetching its shops, products and filter options. Each method builds a relative path, usually by
 * putting the search token id in place of the ":search_token_id:" placeholder. It then adds form
 * fields or URL parameters, executes an HttpRequest and reads the whole response body as one
 * string. That string is decoded first into the ErrorString variant of the response wrapper and,
 * only if Gson throws JsonParseException, into the ErrorObject variant. The methods share no
 * state, so each call stands on its own.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Brand;
import es.norverex.android.domain.Category;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.SearchableSearch;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.ShopWithModels;
import es.norverex.android.domain.Size;
import es.norverex.android.domain.SubCategory;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.utilities.StringUtilities;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WSSearchables {

    /**
     * Starts a search with a POST to "searches". lat, lon and range go through String.valueOf, so
     * a null one is sent as the text "null". claim_type is added only when a claim is given.
     */
    public static BaseResponseObject<SearchableSearch> create(String deviceId, String searchQuery, Float latitude, Float longitude, Integer range, Product.Sector sector, WebServiceConstants.ClaimType claim) throws IOException {
        // String.valueOf on a null String yields "null". Without this step, a missing query would
        // be sent as the term "null" instead of an empty term.
        if (searchQuery == null) {
            searchQuery = "";
        }
        // The fields are collected in a map first and then copied into the form body below.
        // HashMap keeps no fixed order, so the form fields may come out in any order.
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", "ANDROID");
        params.put("device_id", deviceId);
        params.put("lat", String.valueOf(latitude));
        params.put("lon", String.valueOf(longitude));
        params.put("range", String.valueOf(range));
        params.put("term", String.valueOf(searchQuery));
        if (claim != null) {
            params.put("claim_type", claim.toString());
        }
        HttpRequest request = new HttpRequest("searches");
        HttpFormEncodingBuilder data = new HttpFormEncodingBuilder();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            data.add(key, params.get(key));
        }
        // An IOException from the request or the body read propagates to the caller, because only
        // the parsing below is guarded.
        Response wsResponse = request.execute(HttpRequest.RequestType.POST, data);
        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        // This freshly built ErrorString wrapper is the result if parsing fails with anything
        // other than JsonParseException.
        BaseResponseObject<SearchableSearch> wsResponseObject = new BaseResponseObjectErrorString<SearchableSearch>();
        // The body is read once into a string so that both parse attempts can use it, since an
        // OkHttp response body cannot be consumed twice.
        String wsResponseString = wsResponse.body().string();
        // The ErrorString variant is tried first. If Gson rejects the JSON shape for it, the
        // ErrorObject variant is tried next.
        try {
            Type typeToken = new TypeToken<BaseResponseObjectErrorString<SearchableSearch>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, typeToken);
        } catch (JsonParseException ex1) {
            Type typeToken = new TypeToken<BaseResponseObjectErrorObject<SearchableSearch>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, typeToken);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }


    /**
     * Refines an existing search with a PUT to "searches/<id>", so token 42 gives "searches/42"
     * and a null token gives "searches/null". filters must be non-null, since
     * buildWebServiceParams is called on it to turn the filters, coordinates and range into form
     * fields.
     */
    public static BaseResponseObject<SearchableSearch> update(final Integer searchTokenId, Float latitude, Float longitude, Integer range, FilterParams filters) throws IOException {
        String url = "searches/:search_token_id:";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        HttpFormEncodingBuilder data = new HttpFormEncodingBuilder();
        Map<String, String> params = filters.buildWebServiceParams(latitude, longitude, range);
        // If the map is null, the PUT goes out with an empty form body.
        if (params != null) {
            for (String key : params.keySet()) {
                // Each value passes through StringUtilities.getString before being added as a form
                // field.
                data.add(key, StringUtilities.getString(params.get(key)));
            }
        }
        Response wsResponse = request.execute(HttpRequest.RequestType.PUT, data);
        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<SearchableSearch> wsResponseObject = new BaseResponseObjectErrorString<SearchableSearch>();
        String wsResponseString = wsResponse.body().string();
        try {
            Type type = new TypeToken<BaseResponseObjectErrorString<SearchableSearch>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseObjectErrorObject<SearchableSearch>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }


    /**
     * Fetches one page of an existing search, with the page number as a URL parameter. Page 3 of
     * token 42 requests "searches/42" with page=3, and a null page is sent as "null".
     */
    public static BaseResponseObject<SearchableSearch> paginate(final Integer searchTokenId, final Integer page) throws IOException {
        String url = "searches/:search_token_id:";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        // Only the page parameter distinguishes this request from a plain read of the search path.
        request.addUrlParam("page", String.valueOf(page));
        Response wsResponse = request.execute();
        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<SearchableSearch> wsResponseObject = new BaseResponseObjectErrorString<SearchableSearch>();
        String wsResponseString = wsResponse.body().string();
        try {
            Type type = new TypeToken<BaseResponseObjectErrorString<SearchableSearch>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseObjectErrorObject<SearchableSearch>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }

    /**
     * Lists the shops of a search without any filter parameters.
     */
    public static BaseResponseArray<ShopWithModels> shops(Integer searchTokenId) throws IOException {
        String url = "searches/:search_token_id:/shops";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        Response wsResponse = request.execute();

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();

        BaseResponseArray<ShopWithModels> wsResponseObject = new BaseResponseArrayErrorString<ShopWithModels>();
        String wsResponseString = wsResponse.body().string();

        try {
            Type type = new TypeToken<BaseResponseArrayErrorString<ShopWithModels>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseArrayErrorObject<ShopWithModels>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }

    /**
     * Filtered shop list; filters must be non-null. When the built map has a non-null "range",
     * each entry except "order_by" and except null values becomes a URL parameter. Otherwise only
     * chain_id is sent. For example, {range=5, order_by=price, chain_id=null} puts just range=5 on
     * the URL.
     */
    public static BaseResponseArray<ShopWithModels> shops(Integer searchTokenId, FilterParams filters) throws IOException {
        String url = "searches/:search_token_id:/shops";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        HttpFormEncodingBuilder data = new HttpFormEncodingBuilder();
        Map<String, String> params = filters.buildWebServiceParams();
        if ((params != null) && (params.get("range") != null)) {
            for (String key : params.keySet()) {
                // order_by is left out of this request, and null values are skipped so that they
                // are not sent as parameters.
                if (!"order_by".equals(key) && (params.get(key) != null)) {
                    data.add(key, StringUtilities.getString(params.get(key)));
                    request.addUrlParam(key, StringUtilities.getString(params.get(key)));
                }
            }
        } else {
            // With no range, chain_id is the only URL parameter, and its value passes through
            // StringUtilities.getString.
            request.addUrlParam("chain_id", StringUtilities.getString(params.get("chain_id")));
        }
        Response wsResponse = request.execute();
        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseArray<ShopWithModels> wsResponseObject = new BaseResponseArrayErrorString<ShopWithModels>();
        String wsResponseString = wsResponse.body().string();
        try {
            Type type = new TypeToken<BaseResponseArrayErrorString<ShopWithModels>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseArrayErrorObject<ShopWithModels>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }


    /**
     * Lists the products of one shop within a search by filling both placeholders. Token 42 and
     * shop 7 give "searches/42/shops/7/products". Both ids are primitive ints, so "null" can never
     * appear in this path.
     */
    public static BaseResponseArray<Product> productsByShop(final int searchTokenId, final int shopId) throws IOException {
        final String url = "searches/:search_token_id:/shops/:shop_id:/products".replace(":search_token_id:", String.valueOf(searchTokenId)).replace(":shop_id:", String.valueOf(shopId));
        final HttpRequest httpRequest = new HttpRequest(url);
        final Response wsResponse = httpRequest.execute();

        // Decodes with the Gson parser supplied by Product instead of the shared exclusion-based
        // parser, so Product's own parsing setup applies to both attempts.
        final Gson gson = Product.getGsonParser();
        BaseResponseArray<Product> wsResponseObject = new BaseResponseArrayErrorString<Product>();
        final String wsResponseString = wsResponse.body().string();
        try {
            final Type type = new TypeToken<BaseResponseArrayErrorString<Product>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (final JsonParseException exception) {
            final Type type = new TypeToken<BaseResponseArrayErrorObject<Product>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }

    /**
     * Brand options offered as filters for the given search, read from
     * "searches/<id>/filters/brands".
     */
    public static BaseResponseArray<Brand> brandsFilter(Integer searchTokenId) throws IOException {
        String url = "searches/:search_token_id:/filters/brands";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        Response wsResponse = request.execute();
        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseArray<Brand> wsResponseObject = new BaseResponseArrayErrorString<Brand>();
        String wsResponseString = wsResponse.body().string();
        try {
            Type type = new TypeToken<BaseResponseArrayErrorString<Brand>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseArrayErrorObject<Brand>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }


    /**
     * Size options offered as filters for the given search. The response is decoded the same
     * two-stage way as the other list endpoints.
     */
    public static BaseResponseArray<Size> sizesFilter(Integer searchTokenId) throws IOException {
        String url = "searches/:search_token_id:/filters/sizes";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        Response wsResponse = request.execute();

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();

        BaseResponseArray<Size> wsResponseObject = new BaseResponseArrayErrorString<Size>();
        String wsResponseString = wsResponse.body().string();

        try {
            Type type = new TypeToken<BaseResponseArrayErrorString<Size>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseArrayErrorObject<Size>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }

    /**
     * Chain options offered as filters for the given search.
     */
    public static BaseResponseArray<Chain> chainsFilter(Integer searchTokenId) throws IOException {
        String url = "searches/:search_token_id:/filters/chains";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        Response wsResponse = request.execute();

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();

        BaseResponseArray<Chain> wsResponseObject = new BaseResponseArrayErrorString<Chain>();
        String wsResponseString = wsResponse.body().string();

        try {
            Type type = new TypeToken<BaseResponseArrayErrorString<Chain>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseArrayErrorObject<Chain>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }


    /**
     * Shop filter options for a search.
     */
    public static BaseResponseArray<Shop> shopsFilter(Integer searchTokenId, Integer chainId) throws IOException {
        BaseResponseArray<Shop> wsResponseObject;
        String url = "searches/:search_token_id:/filters/shops";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        // A null chainId leaves the parameter out entirely instead of sending "null", so the list
        // is then not narrowed to one chain.
        if (chainId != null) {
            request.addUrlParam("chain_id", String.valueOf(chainId));
        }
        Response wsResponse = request.execute();
        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();

        wsResponseObject = new BaseResponseArrayErrorString<Shop>();
        String wsResponseString = wsResponse.body().string();

        try {
            Type type = new TypeToken<BaseResponseArrayErrorString<Shop>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseArrayErrorObject<Shop>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }


    /**
     * Category options offered as filters for the given search.
     */
    public static BaseResponseArray<Category> categoriesFilter(Integer searchTokenId) throws IOException {
        String url = "searches/:search_token_id:/filters/categories";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        Response wsResponse = request.execute();

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();

        BaseResponseArray<Category> wsResponseObject = new BaseResponseArrayErrorString<Category>();
        String wsResponseString = wsResponse.body().string();

        try {
            Type type = new TypeToken<BaseResponseArrayErrorString<Category>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseArrayErrorObject<Category>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }


    /**
     * Subcategory filter options for a search.
     */
    public static BaseResponseArray<SubCategory> subcategoriesFilter(Integer searchTokenId, Integer categoryId) throws IOException {
        String url = "searches/:search_token_id:/filters/subcategories";
        url = url.replace(":search_token_id:", String.valueOf(searchTokenId));
        HttpRequest request = new HttpRequest(url);
        // The category_id parameter is added only for a non-null categoryId. Without it, the
        // request carries no parameters beyond the path.
        if (categoryId != null) {
            request.addUrlParam("category_id", String.valueOf(categoryId));
        }
        Response wsResponse = request.execute();

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();

        BaseResponseArray<SubCategory> wsResponseObject = new BaseResponseArrayErrorString<SubCategory>();
        String wsResponseString = wsResponse.body().string();

        try {
            Type type = new TypeToken<BaseResponseArrayErrorString<SubCategory>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (JsonParseException ex1) {
            Type type = new TypeToken<BaseResponseArrayErrorObject<SubCategory>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, type);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }
}
