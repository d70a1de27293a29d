/*
 * Holds the structured error object that some replies send, with backtrace, message and type
 * filled by Gson. Inside this package the name Error means this class, not java.lang.Error. Only
 * its type is used to match a WsError.
 */
package es.norverex.android.webservice;

import com.google.gson.annotations.SerializedName;

public class Error {
    @SerializedName("backtrace")
    private String _backtrace;
    @SerializedName("message")
    private String _message;
    @SerializedName("type")
    private String _type;

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getBacktrace() {
        return _backtrace;
    }

    public void setBacktrace(String backtrace) {
        this._backtrace = backtrace;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }
}
