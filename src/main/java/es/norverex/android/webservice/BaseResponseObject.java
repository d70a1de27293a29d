/*
 * Narrows the response envelope to replies carrying a single data value, leaving the error shape
 * to subclasses.
 */
package es.norverex.android.webservice;

public abstract class BaseResponseObject<T> extends BaseResponse {

    public BaseResponseObject(Boolean success, Pagination pagination) {
        super(success, pagination);
    }

    public abstract boolean isDataValid();

    public abstract String getError();

    public abstract T getData();

    public abstract void setData(T data);
}
