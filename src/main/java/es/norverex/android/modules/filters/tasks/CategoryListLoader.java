/*
 * Loader that fetches the categories for a search token from WSSearchables once, caches the whole
 * response, and returns a new response holding only categories whose name contains the query in
 * any case. onStartLoading delivers the filtered cache at once and forces a background load only
 * on a content change or an empty cache, onStopLoading cancels, and onReset clears the cache so
 * the next start fetches again.
 */
package es.norverex.android.modules.filters.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Category;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSSearchables;

import java.util.ArrayList;
import java.util.List;

public class CategoryListLoader extends AsyncTaskLoader<BaseResponseArray<Category>> {

	private final Integer _searchToken;
	private final String _queryFilter;
	private BaseResponseArray<Category> _data;

	public CategoryListLoader(Context context, Integer searchToken, String queryFilter) {
		super(context);
		_searchToken = searchToken;
		_queryFilter = queryFilter;
		_data = null;
	}

	@Override
	public BaseResponseArray<Category> loadInBackground() {
		if (_data == null) {
			// Set before the call so a thrown error still leaves a non-null cache; no new fetch
			// happens until onReset.
			_data = new BaseResponseArrayErrorString<>();
			try {
				_data = WSSearchables.categoriesFilter(_searchToken);
			} catch (Throwable error) {
				Log.d("", "WebService error: ", error);
			}
		}
		if (_data != null && _data.isDataValid()) {
			// filtramos por la cadena recibida
			List<Category> filterList = new ArrayList<Category>();
			int position;
			for (Category item : _data.getData()) {
				if (item != null && item.getName() != null) {
					// With a blank query every named category passes; with "shoe", "Shoes" passes
					// at 0 and "Bags" gives -1 and is left out.
					position = (StringUtilities.isBlank(_queryFilter) ? 0 : item.getName().toLowerCase().indexOf(_queryFilter.toLowerCase()));
					if (position != -1) {
						filterList.add(item);
					}
				}
			}
			// devolvemos una nueva instancia con la lista filtrada
			return new BaseResponseArrayErrorString<Category>(true, null, null, filterList);
		}
		// Invalid or null data is passed on without filtering.
		return _data;
	}

	@Override
	public void deliverResult(BaseResponseArray<Category> data) {
		// After a reset the result is only released.
		if (isReset()) {
			this.onReleaseResources(data);
		}
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (_data != null) {
			// The cache holds every category, so it is filtered again here on the calling thread
			// without any network call.
			this.deliverResult(loadInBackground());
		}
		if (takeContentChanged() || _data == null) {
			// A content change still goes through loadInBackground, which only filters again while
			// the cache is set.
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(BaseResponseArray<Category> data) {
		super.onCanceled(data);
		this.onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Stops any load in flight, then drops the cache so the next start fetches again.
		onStopLoading();
		if (_data != null) {
			onReleaseResources(_data);
			_data = null;
		}
	}

	/**
	 * Empty hook shared by the cancel, reset and delivery paths.
	 */
	protected void onReleaseResources(BaseResponseArray<Category> data) {
	}
}
