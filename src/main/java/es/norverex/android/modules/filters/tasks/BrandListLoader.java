/*
 * Loader that fetches the brand list for a search token once through WSSearchables, keeps the full
 * response as a cache, and returns a new response holding only brands whose name contains the
 * query, ignoring case. The LoaderManager lifecycle drives it: onStartLoading hands out the cached
 * list at once or forces a background load, onStopLoading cancels, and onReset drops the cache so
 * the next start fetches again.
 */
package es.norverex.android.modules.filters.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Brand;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSSearchables;

import java.util.ArrayList;
import java.util.List;

public class BrandListLoader extends AsyncTaskLoader<BaseResponseArray<Brand>> {

	private Integer _searchToken;
	private String _queryFilter;
	private BaseResponseArray<Brand> _data;

	public BrandListLoader(Context context, Integer searchToken, String queryFilter) {
		super(context);
		_searchToken = searchToken;
		_queryFilter = queryFilter;
		_data = null;
	}

	@Override
	public BaseResponseArray<Brand> loadInBackground() {
		// The empty placeholder is set before the call, so a thrown error leaves a non-null cache
		// and the request is not repeated until onReset clears _data.
		if (_data == null) {
			_data = new BaseResponseArrayErrorString<>();
			try {
				_data = WSSearchables.brandsFilter(_searchToken);
			} catch (Throwable error) {
				Log.d("", "WebService error: ", error);
			}
		}
		if (_data != null && _data.isDataValid()) {
			// filtramos por la cadena recibida
			List<Brand> filterList = new ArrayList<Brand>();
			int position;
			for (Brand item : _data.getData()) {
				if (item != null && item.getName() != null) {
					// A blank query gives 0, so every named brand is kept; the query "adi" matches
					// "Adidas" at 0 and drops "Nike" with -1. Brands with no name are always
					// dropped.
					position = (StringUtilities.isBlank(_queryFilter) ? 0 : item.getName().toLowerCase().indexOf(_queryFilter.toLowerCase()));
					if (position != -1) {
						filterList.add(item);
					}
				}
			}
			// devolvemos una nueva instancia con la lista filtrada
			return new BaseResponseArrayErrorString<Brand>(true, null, null, filterList);
		}
		// Reached when the data is invalid or the service returned null; the unfiltered response
		// is passed on as it is.
		return _data;
	}

	@Override
	public void deliverResult(BaseResponseArray<Brand> data) {
		if (isReset()) {
			this.onReleaseResources(data);
		}
		// A result arriving while stopped is not delivered; the cache is kept for the next start.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// Cached data is shown at once, filtered by the query again (the cache holds every brand);
		// a reload runs only on a content change or when nothing is
		// cached.
		if (_data != null) {
			this.deliverResult(loadInBackground());
		}
		// A content change forces a load, but loadInBackground refetches only when _data is null,
		// so with a cache it only filters again.
		if (takeContentChanged() || _data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(BaseResponseArray<Brand> data) {
		super.onCanceled(data);
		this.onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		// Cancels any running load before the cache is dropped.
		super.onReset();
		onStopLoading();
		if (_data != null) {
			onReleaseResources(_data);
			_data = null;
		}
	}

	/**
	 * Hook with nothing to release; every release path calls it.
	 */
	protected void onReleaseResources(BaseResponseArray<Brand> data) {
	}
}
