/*
 * Narrows the response envelope to replies whose data is a list, leaving each subclass to decide
 * how the error field is read.
 */
package es.norverex.android.webservice;

import java.util.List;

public abstract class BaseResponseArray<T> extends BaseResponse {

    public BaseResponseArray(Boolean success, Pagination pagination) {
        super(success, pagination);
    }

    public abstract boolean isDataValid();

    public abstract String getError();

    public abstract List<T> getData();

    public abstract void setData(List<T> data);
}
