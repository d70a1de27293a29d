/*
 * Static calls for account and session operations: fetching and updating the profile, signing up,
 * logging in and out, and requesting a password reset. Each one builds an HttpRequest, sends it,
 * reads the body as text and parses it with the shared Gson into a single-value response. Parsing
 * first assumes a string error and, when Gson raises JsonParseException, retries assuming an error
 * object. Any other failure is logged and the default empty response is returned, so callers check
 * isSuccessValid and isDataValid on the result.
 */
package es.norverex.android.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import es.norverex.android.CrashReports;
import es.norverex.android.OnlySerializedAnnotationGsonExclusion;
import es.norverex.android.domain.Account;
import es.norverex.android.utilities.OtherUtilities;

import java.io.IOException;

public class WSAccounts {

    /**
     * Retrieves the user profile
     *
     * @param sessionId Id of the session
     * @return result of the request
     */
    public static BaseResponseObject<Account> get(String sessionId) throws IOException {
        // The session id goes into the path and must be non-null, because String.replace throws on
        // a null replacement; "abc" gives "profiles/abc".
        String action = "profiles/:session_id:".replace(":session_id:", sessionId);
        Response response;

        HttpRequest request = new HttpRequest(action);
        // A plain GET with no query parameters or body; a non-2xx status throws before any
        // parsing.
        response = request.execute();

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        // Returned when parsing fails with something other than JsonParseException; every field is
        // null, so isSuccessValid and isDataValid are both false.
        BaseResponseObject<Account> res = new BaseResponseObjectErrorString<Account>();
        // Reads the whole body once into a string so that it can be parsed a second time if the
        // first attempt fails.
        String str = response.body().string();
        try {
            // The anonymous TypeToken subclass keeps the Account type argument that a plain class
            // literal would lose, so data is built as Account.
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorString<Account>>() {
            }.getType());
        } catch (JsonParseException e) {
            // Reached when the first parse fails, for example because "error" is a JSON object
            // rather than a string; the error text then comes from its type field.
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorObject<Account>>() {
            }.getType());
        } catch (Throwable t) {
            // It should not make the app crash.
            CrashReports.logException(t);
        }

        return res;
    }

    /**
     * Sends the profile fields by PUT to the same path the profile is read from, and reads the
     * reply's data as a string.
     */
    public static BaseResponseObject<String> updateUserParams(String sessionId, Account acc) throws IOException {
        String action = "profiles/:session_id:".replace(":session_id:", sessionId);
        Response response;

        HttpRequest request = new HttpRequest(action);

        // male passes through boolean2Int before it is turned into text, and default_distance
        // carries the account's user range as text.
        HttpFormEncodingBuilder formBuilder = new HttpFormEncodingBuilder()
                .add("name", acc.getName())
                .add("surnames", acc.getSurnames())
                .add("male", String.valueOf(OtherUtilities.boolean2Int(acc.getMale())))
                .add("country", acc.getCountry())
                .add("postal_code", acc.getPostalCode())
                .add("phone", acc.getPhone())
                .add("default_distance", String.valueOf(acc.getUserRange()));

        response = request.execute(HttpRequest.RequestType.PUT, formBuilder);

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<String> res = new BaseResponseObjectErrorString<String>();
        String str = response.body().string();
        try {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorString<String>>() {
            }.getType());
        } catch (JsonParseException e) {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorObject<String>>() {
            }.getType());
        } catch (Throwable t) {
            // It should not make the app crash.
            CrashReports.logException(t);
        }

        return res;
    }

    /**
     * Uses the same path and PUT as updateUserParams but sends only the notification settings,
     * leaving the profile fields out of the body.
     */
    public static BaseResponseObject<String> updateNotificationParams(String sessionId, Account acc) throws IOException {
        String action = "profiles/:session_id:".replace(":session_id:", sessionId);
        Response response;

        HttpRequest request = new HttpRequest(action);

        // Each value passes through String.valueOf, so the server receives the text form of
        // whatever each getter returns. Weekdays and weekends each send an on flag plus a start
        // hour and an end hour.
        HttpFormEncodingBuilder formBuilder = new HttpFormEncodingBuilder()
                .add("accept_app_notifications", String.valueOf(acc.getNotiAcceptFromApp()))
                .add("accept_email_notifications", String.valueOf(acc.getNotiAcceptFromEmail()))
                .add("booking_app_notifications", String.valueOf(acc.getNotiBookingFromApp()))
                .add("booking_email_notifications", String.valueOf(acc.getNotiBookingFromEmail()))
                .add("during_week", String.valueOf(acc.getNotiDuringWeek()))
                .add("during_week_start_hour", String.valueOf(acc.getNotiDuringWeekStartHour()))
                .add("during_week_end_hour", String.valueOf(acc.getNotiDuringWeekEndHour()))
                .add("during_weekend", String.valueOf(acc.getNotiDuringWeekend()))
                .add("during_weekend_start_hour", String.valueOf(acc.getNotiDuringWeekendStartHour()))
                .add("during_weekend_end_hour", String.valueOf(acc.getNotiDuringWeekendEndHour()));

        response = request.execute(HttpRequest.RequestType.PUT, formBuilder);

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<String> res = new BaseResponseObjectErrorString<String>();
        String str = response.body().string();
        try {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorString<String>>() {
            }.getType());
        } catch (JsonParseException e) {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorObject<String>>() {
            }.getType());
        } catch (Throwable t) {
            // It should not make the app crash.
            CrashReports.logException(t);
        }
        return res;
    }

    /**
     * Performs a sign in operation Http request
     *
     * @param params   params for the request
     * @param deviceId ID of the device
     * @param pushId   ID for push notifications in the device
     * @return result of the request
     */
    public static BaseResponseObject<String> signIn(Account params, String deviceId, String pushId) throws IOException {
        Response response;

        // Posts the new account to accounts with the fixed platform ANDROID alongside the device
        // and push ids; the password field is masked in the request log.
        HttpRequest request = new HttpRequest("accounts");
        HttpFormEncodingBuilder formBuilder = new HttpFormEncodingBuilder()
                .add("name", params.getName())
                .add("surnames", params.getSurnames())
                .add("email", params.getEmail())
                .add("password", params.getPassword())
                .add("platform", "ANDROID")
                .add("device_id", deviceId)
                .add("push_id", pushId);

        response = request.execute(HttpRequest.RequestType.POST, formBuilder);

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<String> res = new BaseResponseObjectErrorString<String>();
        String str = response.body().string();
        try {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorString<String>>() {
            }.getType());
        } catch (JsonParseException e) {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorObject<String>>() {
            }.getType());
        } catch (Throwable t) {
            // It should not make the app crash.
            CrashReports.logException(t);
        }
        return res;
    }

    /**
     * Performs a log in operation Http request
     *
     * @param email    user email
     * @param password user password
     * @param deviceId ID of the device
     * @param pushId   ID for push notifications in the device
     * @return result of the request
     */
    public static BaseResponseObject<String> login(String email, String password, String deviceId, String pushId) throws IOException {
        Response response;

        // Opens a session by POST to app_sessions, sending the same platform, device and push
        // fields as sign-up.
        HttpRequest request = new HttpRequest("app_sessions");
        HttpFormEncodingBuilder formBuilder = new HttpFormEncodingBuilder()
                .add("email", email)
                .add("password", password)
                .add("platform", "ANDROID")
                .add("device_id", deviceId)
                .add("push_id", pushId);

        response = request.execute(HttpRequest.RequestType.POST, formBuilder);

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<String> res = new BaseResponseObjectErrorString<String>();
        String str = response.body().string();
        try {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorString<String>>() {}.getType());
        } catch (JsonParseException e) {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorObject<String>>() {}.getType());
        } catch (Throwable t) {
            // It should not make the app crash.
            CrashReports.logException(t);
        }
        return res;
    }

    /**
     * Performs a log out operation Http request
     *
     * @param sessionId Id of the session
     * @return result of the request
     */
    public static BaseResponseObject<String> logout(String sessionId) throws IOException {
        // Ends the session with a DELETE on app_sessions/<session id> and sends no body; sessionId
        // must be non-null for replace.
        String action = "app_sessions/:session_id:".replace(":session_id:", sessionId);
        Response response;

        HttpRequest request = new HttpRequest(action);
        response = request.execute(HttpRequest.RequestType.DELETE);

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<String> res = new BaseResponseObjectErrorString<String>();
        String str = response.body().string();
        try {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorString<String>>() {}.getType());
        } catch (JsonParseException e) {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorObject<String>>() {}.getType());
        } catch (Throwable t) {
            // It should not make the app crash.
            CrashReports.logException(t);
        }
        return res;
    }

    /**
     * Performs a change password operation Http request
     *
     * @param mail Users mail
     * @return result of the request
     */
    public static BaseResponseObject<String> changePassword(String mail) throws IOException {
        Response response;

        // Sends only the email field by POST; any error comes back through the usual envelope and
        // is parsed the same way.
        HttpRequest request = new HttpRequest("password_resets");
        HttpFormEncodingBuilder formBuilder = new HttpFormEncodingBuilder()
                .add("email", mail);

        response = request.execute(HttpRequest.RequestType.POST, formBuilder);

        Gson gson = OnlySerializedAnnotationGsonExclusion.getGson();
        BaseResponseObject<String> res = new BaseResponseObjectErrorString<String>();
        String str = response.body().string();
        try {
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorString<String>>() {}.getType());
        } catch (JsonParseException e) {
            // This fallback mirrors the other calls, so a reply with an object-shaped error is
            // still read.
            res = gson.fromJson(str, new TypeToken<BaseResponseObjectErrorObject<String>>() {}.getType());
        } catch (Throwable t) {
            // It should not make the app crash.
            CrashReports.logException(t);
        }
        return res;
    }
}
