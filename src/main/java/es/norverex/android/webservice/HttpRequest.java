/*
 * Builds and runs one blocking OkHttp call against the base address taken from
 * WebServiceConstants. A caller creates it with an action path, optionally adds query parameters
 * or changes timeouts, then calls execute with a method and, for POST and PUT, a form builder.
 * execute composes the URI, sets a User-Agent naming the API level and manufacturer, and logs the
 * request with password fields masked. It returns the response only for a 2xx status and throws
 * IOException otherwise.
 */
package es.norverex.android.webservice;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.norverex.android.constants.WebServiceConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Class that encapsulates http requests
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";

    public enum RequestType {
        GET, POST, PUT, DELETE
    }

    /**
     * Starts with the base scheme, authority and path prefix; execute appends the action and the
     * query parameters to this same builder.
     */
    private Uri.Builder _uriBuilder;
    private Map<String, String> _urlParams;

    private String _action;
    /**
     * Created per request, so timeouts set on it apply only to calls made through this instance.
     */
    private final OkHttpClient _client;

    /**
     * Constructor
     *
     * @param action relative http method path
     */
    public HttpRequest(String action) {
        _uriBuilder = new Uri.Builder();

        _uriBuilder.scheme(WebServiceConstants.SCHEMA);
        _uriBuilder.encodedAuthority(WebServiceConstants.HOST);
        _uriBuilder.path(WebServiceConstants.PATH_PREFIX);

        _urlParams = new HashMap<String, String>();
        _action = action;

        _client = new OkHttpClient();
        // Each of connect, read and write defaults to ten seconds until setTimeouts replaces it.
        _client.setConnectTimeout(10, TimeUnit.SECONDS);
        _client.setReadTimeout(10, TimeUnit.SECONDS);
        _client.setWriteTimeout(10, TimeUnit.SECONDS);
    }

    public Response execute() throws IOException {
        return execute(RequestType.GET);
    }

    public Response execute(RequestType requestType) throws IOException {
        return execute(requestType, null);
    }

    /**
     * The action is appended as already encoded, while query values are encoded here. Example:
     * action "app_sessions/abc" with param page→2 gives the prefix path, then /app_sessions/abc,
     * then ?page=2. Parameter order follows HashMap iteration.
     */
    public Response execute(RequestType requestType, HttpFormEncodingBuilder formEncoder) throws IOException {
        // create component
        _uriBuilder.appendEncodedPath(_action);

        // add params
        for (String key : _urlParams.keySet()) {
            _uriBuilder.appendQueryParameter(key, _urlParams.get(key));
        }

        // build uri
        Uri uri = _uriBuilder.build();

        // get local attributes
        int androidVersion = Build.VERSION.SDK_INT;
        String deviceName = Build.MANUFACTURER;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("User-Agent",
                "onair/1.5.18(59), (Android, API " +
                        androidVersion + ", Manufacturer: " +
                        deviceName + ")");

        requestBuilder.url(uri.toString());

        // POST and PUT call build on formEncoder, so they need it non-null; DELETE and GET send no
        // body.
        switch (requestType) {
            case POST:
                requestBuilder.post(formEncoder.build());
                break;
            case PUT:
                requestBuilder.put(formEncoder.build());
                break;
            case DELETE:
                requestBuilder.delete();
                break;
            case GET:
            default:
                requestBuilder.get();
                break;
        }

        // dump http request
        Request request = requestBuilder.build();
        Log.d(TAG, "HTTP WS [" + request.url().getPath() + "] URL: " + request.method() + "#" + request.urlString());
        if (request.headers() != null) {
            for (int i = 0; i < request.headers().size(); i++) {
                Log.d(TAG, "HTTP WS [" + request.url().getPath() + "] header: " + request.headers().name(i) + " -> " + request.headers().value(i));
            }
        }
        if (formEncoder != null) {
            for (HttFormParam formParam : formEncoder.getContent()) {
                // passwords are never written to the log
                String loggedValue = "password".equals(formParam.getName()) ? "***" : formParam.getValue();
                Log.d(TAG, "HTTP WS [" + request.url().getPath() + "] body param: " + formParam.getName() + " -> " + loggedValue);
            }
        }

        // call
        Response response = _client.newCall(request).execute();

        // OkHttp counts 200 to 299 as successful; any other status becomes an IOException, so
        // callers never parse bodies sent with such codes.
        if (response.isSuccessful()) {
            return response;
        }

        throw new IOException("Unexpected code " + response);
    }

    /**
     * Values are in seconds; call this before execute for it to take effect.
     */
    public void setTimeouts(long connectTimeout, long readTimeout, long writeTimeout) {
        _client.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
        _client.setReadTimeout(readTimeout, TimeUnit.SECONDS);
        _client.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
    }

    /**
     * Sets the action to perform.
     *
     * @param action action to perform.
     */
    public void setAction(String action) {
        this._action = action;
    }

    /**
     * Retrieves the action to perform.
     *
     * @return action to perform.
     */
    public String getAction() {
        return _action;
    }

    /**
     * Adds a param to the request!
     *
     * @param key   param key.
     * @param value param value.
     */
    public void addUrlParam(String key, String value) {
        _urlParams.put(key, value);
    }

    /**
     * Removes a param from the request!
     *
     * @param key param key.
     */
    public void removeUrlParam(String key) {
        _urlParams.remove(key);
    }

    /**
     * Gets the request parameters.
     *
     * @return request parameters.
     */
    public Map<String, String> getUrlParams() {
        // Returns the live map, so changes made through it affect the next execute.
        return _urlParams;
    }
}
