/*
 * Loader that fetches the chain list for a search token from WSSearchables once, caches the full
 * response, and returns a new response with only the chains whose name contains the query,
 * ignoring case. When started with a cache it delivers the filtered cache at once, and it forces a
 * background load on a content change or an empty cache. Stopping cancels and reset clears the
 * cache.
 */
package es.norverex.android.modules.filters.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Chain;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSSearchables;

import java.util.ArrayList;
import java.util.List;

public class ChainListLoader extends AsyncTaskLoader<BaseResponseArray<Chain>> {

	private Integer _searchToken;
	private String _queryFilter;
	private BaseResponseArray<Chain> _data;

	public ChainListLoader(Context context, Integer searchToken, String queryFilter) {
		super(context);
		_searchToken = searchToken;
		_queryFilter = queryFilter;
		_data = null;
	}

	@Override
	public BaseResponseArray<Chain> loadInBackground() {
		if (_data == null) {
			// Non-null before the call, so a failing request keeps this placeholder cached until
			// onReset.
			_data = new BaseResponseArrayErrorString<>();
			try {
				_data = WSSearchables.chainsFilter(_searchToken);
			} catch (Throwable error) {
				Log.d("", "WebService error: ", error);
			}
		}
		if (_data != null && _data.isDataValid()) {
			// filtramos por la cadena recibida
			List<Chain> filterList = new ArrayList<Chain>();
			int position;
			for (Chain item : _data.getData()) {
				if (item != null && item.getName() != null) {
					// Blank query gives 0 and keeps every named chain; "mar" keeps "Market" at 0
					// and drops "Outlet" with -1.
					position = (StringUtilities.isBlank(_queryFilter) ? 0 : item.getName().toLowerCase().indexOf(_queryFilter.toLowerCase()));
					if (position != -1) {
						filterList.add(item);
					}
				}
			}
			// devolvemos una nueva instancia con la lista filtrada
			return new BaseResponseArrayErrorString<Chain>(true, null, null, filterList);
		}
		// Reached for invalid or null data, which goes out without filtering.
		return _data;
	}

	@Override
	public void deliverResult(BaseResponseArray<Chain> data) {
		if (isReset()) {
			this.onReleaseResources(data);
		}
		// Only a started loader delivers; a stopped one drops the result and keeps the cache.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (_data != null) {
			// The cache already holds every chain, so this only filters it again, with no network
			// call.
			this.deliverResult(loadInBackground());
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
	public void onCanceled(BaseResponseArray<Chain> data) {
		super.onCanceled(data);
		this.onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Any running load is cancelled before the cache is cleared for the next fetch.
		onStopLoading();
		if (_data != null) {
			onReleaseResources(_data);
			_data = null;
		}
	}

	/**
	 * Does nothing; called wherever a result is discarded.
	 */
	protected void onReleaseResources(BaseResponseArray<Chain> data) {
	}
}
