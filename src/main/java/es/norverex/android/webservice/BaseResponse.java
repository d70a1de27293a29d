/*
 * Models the envelope shared by every web service reply: a nullable success flag and a pagination
 * block filled by Gson, plus an error text that each subclass reads from either a plain string or
 * an error object. Callers check isSuccessValid, isDataValid and isPaginationValid. They turn the
 * raw error text into a WsError through parsedError, which the isErrorFrom helpers build on, and
 * WsError.getMessage then picks a localized message.
 */
package es.norverex.android.webservice;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.utilities.StringUtilities;

public abstract class BaseResponse {
    /**
     * Kept as Boolean so a reply that omits the field stays null and can be told apart from false.
     */
    @SerializedName("success")
    private Boolean _success;
    @SerializedName("pagination")
    private Pagination _pagination;

    public BaseResponse(Boolean success, Pagination pagination) {
        _success = success;
        _pagination = pagination;
    }

    /**
     * Unboxes only after the null check, so a missing flag counts as failure instead of throwing.
     */
    public boolean isSuccessValid() {
        return _success != null && _success;
    }

    public abstract String getError();

    /**
     * True only when the block and all three of its counters are present; one absent counter makes
     * the whole block invalid.
     */
    public boolean isPaginationValid() {
        return _pagination != null &&
                _pagination.getPage() != null &&
                _pagination.getPageItems() != null &&
                _pagination.getTotalItems() != null;
    }

    /**
     * Returns null both when there is no error text and when the text matches no WsError. getEnum
     * throws IllegalArgumentException for unknown text, and that exception is logged here rather
     * than raised. Example: "invalid_session" yields INVALID_SESSION because matching ignores
     * case.
     */
    public WsError parsedError() {
        if (getError() != null) {
            try {
                return WsError.getEnum(getError());
            } catch (Throwable e) {
                CrashReports.logException(e);
            }
        }
        return null;
    }

    public boolean isErrorFromSession() {
        return isErrorFromSession(parsedError());
    }

    public static boolean isErrorFromSession(WsError error) {
        return error != null && error == WsError.INVALID_SESSION;
    }

    public boolean isErrorFromBooking() {
        return isErrorFromBooking(parsedError());
    }

    public static boolean isErrorFromBooking(WsError error) {
        return error != null && error == WsError.BOOKING_NOT_FOUND;
    }

    public boolean isErrorFromState() {
        return isErrorFromState(parsedError());
    }

    public static boolean isErrorFromState(WsError error) {
        return error != null && error == WsError.INVALID_STATE;
    }

    public abstract boolean isDataValid();

    public Boolean getSuccess() {
        return _success;
    }

    public void setSuccess(Boolean success) {
        _success = success;
    }

    public Pagination getPagination() {
        return _pagination;
    }

    public void setPagination(Pagination pagination) {
        _pagination = pagination;
    }

    /**
     * Each constant carries the exact error text expected from the server; name and text match for
     * all but RECORD_NOT_FOUND, whose text is "ActiveRecord::RecordNotFound".
     */
    public enum WsError {
        INVALID_ARGUMENTS("INVALID_ARGUMENTS"),
        EXISTING_ACCOUNT("EXISTING_ACCOUNT"),
        INVALID_CREDENTIALS("INVALID_CREDENTIALS"),
        UNKNOWN_EMAIL("UNKNOWN_EMAIL"),
        INVALID_PRODUCT("INVALID_PRODUCT"),
        INVALID_SESSION("INVALID_SESSION"),
        NO_LOCATION("NO_LOCATION"),
        BLOCKED_ACCOUNT("BLOCKED_ACCOUNT"),
        UNAUTHORIZED("UNAUTHORIZED"),
        SHOP_NOT_FOUND("SHOP_NOT_FOUND"),
        PRODUCT_NOT_FOUND("PRODUCT_NOT_FOUND"),
        EMAIL_CONFIRMATION_REQUIRED("EMAIL_CONFIRMATION_REQUIRED"),
        RECORD_NOT_FOUND("ActiveRecord::RecordNotFound"),
        BOOKING_NOT_FOUND("BOOKING_NOT_FOUND"),
        INVALID_STATE("INVALID_STATE");

        private String error;

        WsError(String error) {
            this.error = error;
        }

        private String getError() {
            return error;
        }

        @Override
        public String toString() {
            return getError();
        }

        /**
         * Scans the constants in declaration order and compares case-insensitively, so
         * "Invalid_State" maps to INVALID_STATE; text with no match ends in
         * IllegalArgumentException.
         */
        public static WsError getEnum(String error) {
            for (WsError e : values()) {
                if (e.getError().equalsIgnoreCase(error)) {
                    return e;
                }
            }
            throw new IllegalArgumentException();
        }

        /**
         * Nine constants get their own string resource, with SHOP_NOT_FOUND and PRODUCT_NOT_FOUND
         * sharing one; the other six fall to the generic message. param is used only for
         * EXISTING_ACCOUNT, where it is formatted into the text.
         */
        public String getMessage(Context context, String param) {
            switch (this) {
                case INVALID_ARGUMENTS:
                    return context.getString(R.string.msg_error_invalid_email);
                case EXISTING_ACCOUNT:
                    return context.getString(R.string.msg_error_existing_email, StringUtilities.getString(param));
                case INVALID_SESSION:
                    return context.getString(R.string.msg_error_invalid_user_session);
                case NO_LOCATION:
                    return context.getString(R.string.msg_error_location_not_available);
                case BLOCKED_ACCOUNT:
                    return context.getString(R.string.msg_error_blocked_account);
                case UNAUTHORIZED:
                    return context.getString(R.string.msg_error_unauthorized);
                case SHOP_NOT_FOUND:
                case PRODUCT_NOT_FOUND:
                    return context.getString(R.string.msg_error_booking);
                case EMAIL_CONFIRMATION_REQUIRED:
                    return context.getString(R.string.msg_error_confirmation_email_needed);
                default:
                    return getDefaultErrorMessage(context);
            }
        }
        public static String getDefaultErrorMessage(Context context) {
            return context.getString(R.string.msg_error);
        }
    }
}
