/*
 * Loader that fetches the shops for a search token and a chain id from WSSearchables once, caches
 * the whole response, and returns a new response with only the shops whose name contains the
 * query, in any case. The cache is reused across starts and only filtered again; onReset clears it
 * so the next start fetches again, and onStopLoading cancels any running load.
 */
package es.norverex.android.modules.filters.tasks;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import es.norverex.android.domain.Shop;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseArray;
import es.norverex.android.webservice.BaseResponseArrayErrorString;
import es.norverex.android.webservice.WSSearchables;

import java.util.ArrayList;
import java.util.List;

public class ShopListLoader extends AsyncTaskLoader<BaseResponseArray<Shop>> {

	private Integer _searchToken;
	/**
	 * Passed to the service with the token, so the fetched list is scoped to this chain before the
	 * name filter runs.
	 */
	private Integer _chainId;
	private String _queryFilter;
	private BaseResponseArray<Shop> _data;

	public ShopListLoader(Context context, Integer searchToken, Integer chainId, String queryFilter) {
		super(context);
		_searchToken = searchToken;
		_chainId = chainId;
		_queryFilter = queryFilter;
		_data = null;
	}

	@Override
	public BaseResponseArray<Shop> loadInBackground() {
		if (_data == null) {
			// The placeholder keeps the cache non-null if the request throws, so it is not retried
			// before onReset.
			_data = new BaseResponseArrayErrorString<>();
			try {
				_data = WSSearchables.shopsFilter(_searchToken, _chainId);
			} catch (Throwable error) {
				Log.d("", "WebService error: ", error);
			}
		}
		if (_data != null && _data.isDataValid()) {
			// filtramos por la cadena recibida
			List<Shop> filterList = new ArrayList<Shop>();
			int position;
			for (Shop item : _data.getData()) {
				if (item != null && item.getName() != null) {
					// Blank query keeps every named shop; "cen" keeps "Centro" at 0 and drops
					// "Norte" with -1. Shops with no name never pass.
					position = (StringUtilities.isBlank(_queryFilter) ? 0 : item.getName().toLowerCase().indexOf(_queryFilter.toLowerCase()));
					if (position != -1) {
						filterList.add(item);
					}
				}
			}
			// devolvemos una nueva instancia con la lista filtrada
			return new BaseResponseArrayErrorString<Shop>(true, null, null, filterList);
		}
		// Invalid or null data goes out unfiltered.
		return _data;
	}

	@Override
	public void deliverResult(BaseResponseArray<Shop> data) {
		if (isReset()) {
			this.onReleaseResources(data);
		}
		// Results are handed on only while started; otherwise they are dropped and the cache
		// stays.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (_data != null) {
			// Filters the cached list again for the query, with no network call.
			this.deliverResult(loadInBackground());
		}
		if (takeContentChanged() || _data == null) {
			// A content change still only filters the cache, since loadInBackground fetches only
			// while _data is null.
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(BaseResponseArray<Shop> data) {
		super.onCanceled(data);
		this.onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Cancels first, then clears the cache so a new start fetches again.
		onStopLoading();
		if (_data != null) {
			onReleaseResources(_data);
			_data = null;
		}
	}

	/**
	 * Empty hook called from every release path.
	 */
	protected void onReleaseResources(BaseResponseArray<Shop> data) {
	}
}
