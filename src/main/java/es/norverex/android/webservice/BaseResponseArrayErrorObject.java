/*
 * List reply whose "error" field arrives as a JSON object; the error text handed to BaseResponse
 * is that object's type.
 */
package es.norverex.android.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseResponseArrayErrorObject<T> extends BaseResponseArray<T> {
    @SerializedName("error")
    private Error _error;
    @SerializedName("data")
    private List<T> _data;

    /**
     * Gives Gson, or a caller wanting an empty default, an instance with every field null.
     */
    public BaseResponseArrayErrorObject() {
        this(null, null, null, null);
    }

    public BaseResponseArrayErrorObject(Boolean success, Error error, Pagination pagination, List<T> data) {
        super(success, pagination);
        _error = error;
        _data = data;
    }


    @Override
    public boolean isDataValid() {
        return _data != null;
    }

    /**
     * A missing error object yields null, so parsedError then reports no error.
     */
    @Override
    public String getError() {
        return _error == null ? null : _error.getType();
    }

    public List<T> getData() {
        return _data;
    }

    public void setData(List<T> data) {
        _data = data;
    }
}
