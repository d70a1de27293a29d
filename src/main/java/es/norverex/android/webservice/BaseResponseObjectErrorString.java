/*
 * Single-value reply whose "error" field is a plain string; WSAccounts tries this type first and
 * also uses an empty instance of it as its default result.
 */
package es.norverex.android.webservice;

import com.google.gson.annotations.SerializedName;

public class BaseResponseObjectErrorString<T> extends BaseResponseObject<T> {
    @SerializedName("error")
    private String _error;
    @SerializedName("data")
    private T _data;

    public BaseResponseObjectErrorString() {
        this(null, null, null, null);
    }

    public BaseResponseObjectErrorString(Boolean success, String error, Pagination pagination, T data) {
        super(success, pagination);
        _error = error;
        _data = data;
    }

    @Override
    public boolean isDataValid() {
        // Valid whenever data is present, whatever success says, so callers test both.
        return _data != null;
    }

    @Override
    public String getError() {
        return _error;
    }

    public T getData() {
        return _data;
    }

    public void setData(T data) {
        _data = data;
    }
}
