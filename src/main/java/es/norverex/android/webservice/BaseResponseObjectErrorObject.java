/*
 * Single-value reply whose "error" field is a JSON object; WSAccounts falls back to this type when
 * the string-error form fails to parse.
 */
package es.norverex.android.webservice;

import com.google.gson.annotations.SerializedName;

public class BaseResponseObjectErrorObject<T> extends BaseResponseObject<T> {
    @SerializedName("error")
    private Error _error;
    @SerializedName("data")
    private T _data;

    public BaseResponseObjectErrorObject() {
        this(null, null, null, null);
    }

    public BaseResponseObjectErrorObject(Boolean success, Error error, Pagination pagination, T data) {
        super(success, pagination);
        _error = error;
        _data = data;
    }

    @Override
    public boolean isDataValid() {
        return _data != null;
    }

    @Override
    public String getError() {
        // Exposes only the object's type field, so its message and backtrace never reach
        // parsedError.
        return _error == null ? null : _error.getType();
    }

    public T getData() {
        return _data;
    }

    public void setData(T data) {
        _data = data;
    }
}
