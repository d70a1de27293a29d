/*
 * Fetches the app settings object from "settings" and the category list from "categories". Each
 * response is decoded first as the ErrorString wrapper and, if Gson throws JsonParseException, as
 * the ErrorObject wrapper.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.domain.Category;
import es.norverex.android.domain.Setting;

import java.io.IOException;
import java.lang.reflect.Type;

public class WSSettings {

    /**
     * An IOException from the request or the body read propagates. Any other failure outside the
     * fallback is logged, and the default wrapper is returned.
     */
    public static BaseResponseObject<Setting> getSettings() throws IOException {
        Response wsResponse = new HttpRequest("settings").execute();
        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<Setting> wsResponseObject = new BaseResponseObjectErrorString<Setting>();
        // The body is read once so that both parse attempts can share the same text.
        String wsResponseString = wsResponse.body().string();
        try {
            Type typeToken = new TypeToken<BaseResponseObjectErrorString<Setting>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, typeToken);
        } catch (JsonParseException ex1) {
            Type typeToken = new TypeToken<BaseResponseObjectErrorObject<Setting>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, typeToken);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }

    /**
     * Same two-stage decoding as getSettings, but into an array wrapper of categories.
     */
    public static BaseResponseArray<Category> getOnAirCategories() throws IOException {
        Response wsResponse = new HttpRequest("categories").execute();
        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseArray<Category> wsResponseObject = new BaseResponseArrayErrorString<Category>();
        String wsResponseString = wsResponse.body().string();
        try {
            Type typeToken = new TypeToken<BaseResponseArrayErrorString<Category>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, typeToken);
        } catch (JsonParseException ex1) {
            Type typeToken = new TypeToken<BaseResponseArrayErrorObject<Category>>() {
            }.getType();
            wsResponseObject = gson.fromJson(wsResponseString, typeToken);
        } catch (Throwable ex) {
            CrashReports.logException(ex);
        }
        return wsResponseObject;
    }

}
