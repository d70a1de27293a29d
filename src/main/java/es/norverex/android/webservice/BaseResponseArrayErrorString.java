/*
 * List reply whose "error" field arrives as a plain string, which is passed on unchanged as the
 * error text.
 */
package es.norverex.android.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseResponseArrayErrorString<T> extends BaseResponseArray<T> {
    @SerializedName("error")
    private String _error;
    @SerializedName("data")
    private List<T> _data;

    /**
     * Starts with all fields null; Gson then fills them from the JSON.
     */
    public BaseResponseArrayErrorString() {
        this(null, null, null, null);
    }

    public BaseResponseArrayErrorString(Boolean success, String error, Pagination pagination, List<T> data) {
        super(success, pagination);
        _error = error;
        _data = data;
    }


    @Override
    public boolean isDataValid() {
        // Checks presence only, so an empty list still counts as valid data.
        return _data != null;
    }

    @Override
    public String getError() {
        return _error;
    }

    public List<T> getData() {
        return _data;
    }

    public void setData(List<T> data) {
        _data = data;
    }
}
