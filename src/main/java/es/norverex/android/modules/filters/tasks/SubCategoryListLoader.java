/*
 * Loads the subcategories of one category for a search token from the web service in the
 * background and narrows them by a text query. The unfiltered response is cached in _data, so
 * later loads only re-filter it, and onReset clears the cache so the next start fetches again.
 * onStartLoading hands back a filtered copy of the cache at once and forces a background load only
 * when nothing is cached or content has changed.
 */
package es.norverex.android.modules.filters.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.SubCategory;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSSearchables;

import java.util.ArrayList;
import java.util.List;

/**
 * Carga de la lista de subcategorías.
 */
public class SubCategoryListLoader extends AsyncTaskLoader<BaseResponseArray<SubCategory>> {

    private Integer _searchToken;
    private Integer _categoryId;
    private String _queryFilter;

    private BaseResponseArray<SubCategory> _data;

    public SubCategoryListLoader(Context context, Integer searchToken, Integer categoryId, String queryFilter) {
        super(context);

        _searchToken = searchToken;
        _categoryId = categoryId;
        _queryFilter = queryFilter;
        _data = null;
    }

    @Override
    public BaseResponseArray<SubCategory> loadInBackground() {
        // load data from ws
        if (_data == null) {
            // Placeholder set before the call: if the service throws, _data stays non-null, so
            // later loads reuse it instead of calling the service again until onReset clears it.
            _data = new BaseResponseArrayErrorString<>();

            try {
                _data = WSSearchables.subcategoriesFilter(_searchToken, _categoryId);
            } catch (Throwable throwable) {
                Log.d("", "WebService error: ", throwable);
            }
        }

        // Filtramos por la query aquí; _data conserva la lista completa.
        BaseResponseArray<SubCategory> result = _data;
        if (result != null && result.isDataValid()) {
            List<SubCategory> categories = new ArrayList<>();

            for (SubCategory elem : _data.getData()) {
                // Keeps elements with a non-null name. A blank query keeps all of them; otherwise
                // the test is a case-insensitive substring, so the query "cam" keeps a name such
                // as "Camisetas".
                if (elem != null && elem.getName() != null &&
                        (StringUtilities.isBlank(_queryFilter) || elem.getName().toLowerCase().indexOf(_queryFilter.toLowerCase()) != -1)) {
                    categories.add(elem);
                }
            }

            // A fresh wrapper marked valid carries the filtered list and leaves the cached _data
            // untouched for the next query.
            result = new BaseResponseArrayErrorString<SubCategory>(true, null,null, categories);
        }

        return result;
    }

    @Override
    public void deliverResult(BaseResponseArray<SubCategory> data) {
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
            // Runs on the calling thread; with _data cached this only re-filters and makes no
            // network call.
            deliverResult(loadInBackground());
        }

        if (takeContentChanged() || _data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(BaseResponseArray<SubCategory> data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (_data != null) {
            onReleaseResources(_data);
            _data = null;
        }
    }

    protected void onReleaseResources(BaseResponseArray<SubCategory> data) {

    }
}
