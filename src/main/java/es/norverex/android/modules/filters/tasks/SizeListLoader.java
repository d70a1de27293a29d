package es.norverex.android.modules.filters.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Size;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSSearchables;

import java.util.ArrayList;
import java.util.List;

/**
 * Carga del bloque de tamaños.
 */
public class SizeListLoader extends AsyncTaskLoader<BaseResponseArray<Size>> {

    private Integer _searchToken;
    private String _queryFilter;

    /**
     * Holds the full response exactly as the web service returned it. Each load builds a new
     * filtered response from it, so later loads reuse this fetch instead of calling the service
     * again.
     */
    private BaseResponseArray<Size> _data;

    public SizeListLoader(Context context, Integer searchToken, String queryFilter) {
        super(context);

        _searchToken = searchToken;
        _queryFilter = queryFilter;
        _data = null;
    }

    @Override
    public BaseResponseArray<Size> loadInBackground() {
        // load data from ws
        if (_data == null) {
            // An empty error response is assigned before the call. If the call throws, _data stays
            // non-null, so the next onStartLoading delivers it rather than fetching again.
            _data = new BaseResponseArrayErrorString<>();

            try {
                // Any Throwable from the service is only logged, and the placeholder response
                // stands.
                _data = WSSearchables.sizesFilter(_searchToken);
            } catch (Throwable throwable) {
                Log.d("", "WebService error: ", throwable);
            }
        }

        // Filtramos por la query aquí; _data conserva la lista completa.
        BaseResponseArray<Size> result = _data;
        // Invalid or null responses are returned unchanged. Only valid data goes through the query
        // filter.
        if (result != null && result.isDataValid()) {
            List<Size> size = new ArrayList<>();

            for (Size elem : _data.getData()) {
                // Null elements and elements with a null name are dropped. A blank query keeps
                // every other element; otherwise the match is a case-insensitive substring test.
                if (elem != null && elem.getName() != null &&
                        (StringUtilities.isBlank(_queryFilter) || elem.getName().toLowerCase().indexOf(_queryFilter.toLowerCase()) != -1)) {

                    // Ponemos el nombre en mayúsculas.
                    elem.setName(elem.getName().toUpperCase());
                    size.add(elem);
                }
            }

            // Wraps the filtered list as a valid response with no error fields; _data itself keeps
            // the unfiltered list.
            result = new BaseResponseArrayErrorString<Size>(true, null,null, size);
        }

        return result;
    }

    @Override
    public void deliverResult(BaseResponseArray<Size> data) {
        // A result that arrives after a reset is released. It is still handed on below only if the
        // loader is started.
        if (isReset()) {
            // An async query came in while the loader is reset.  We don't need the result.
            onReleaseResources(data);
        }

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (_data != null) {
            deliverResult(loadInBackground());
        }

        // Fetches when nothing is cached or when content changed since the last start; otherwise
        // the cached data delivered above is enough.
        if (takeContentChanged() || _data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(BaseResponseArray<Size> data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        // Drops the cache so the next start fetches from the web service again.
        if (_data != null) {
            onReleaseResources(_data);
            _data = null;
        }
    }

    /**
     * Empty hook; the responses hold nothing that needs releasing.
     */
    protected void onReleaseResources(BaseResponseArray<Size> data) {

    }
}
