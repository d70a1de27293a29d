package es.norverex.android.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader of one web-service call: keeps its result, delivers it again on restart and reloads
 * only when the content changed. A call that throws gives the empty error response.
 */
public abstract class WebServiceLoader<D> extends AsyncTaskLoader<D> {

    private D _data;

    protected WebServiceLoader(Context context) {
        super(context);
    }

    protected abstract D request() throws Exception;

    /** The response of a call that failed: an error response with nothing set. */
    protected abstract D failedResponse();

    @Override
    public D loadInBackground() {
        try {
            return request();
        } catch (Throwable e) {
            Log.d("", "WebService error: ", e);
            return failedResponse();
        }
    }

    @Override
    public void deliverResult(D data) {
        // Kept even while stopped, so the next start delivers it without another call.
        _data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (_data != null) {
            deliverResult(_data);
        }
        // A null result counts as nothing loaded and triggers a new call on every start.
        if (takeContentChanged() || _data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared after cancelling, so the next start loads afresh.
        _data = null;
    }
}
