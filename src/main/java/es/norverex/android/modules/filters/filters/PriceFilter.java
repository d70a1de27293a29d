/*
 * Price-range filter that keeps a min/max pair in three layers: fixed defaults from
 * OnairConstants, a stored pair committed by save or overwrite, and the live selection held by the
 * range seek bar content view. The title, description and content views are created lazily and
 * then reused. reset redraws the content and title from the stored pair, or from the defaults
 * where a stored bound is null. Moving the bar only refreshes the title, so a caller must call
 * save before getStoredMinValue or getStoredMaxValue reflect the bar.
 */
package es.norverex.android.modules.filters.filters;

import android.content.Context;
import android.location.Location;
import android.view.View;

import es.norverex.android.constants.OnairConstants;
import es.norverex.android.modules.filters.views.contents.PriceContent;
import es.norverex.android.modules.filters.views.descriptions.DefaultDescription;
import es.norverex.android.modules.filters.views.titles.PriceTitle;
import es.norverex.android.widgets.RangeSeekBar;

public class PriceFilter extends FilterAbs<PriceFilter> implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

	private Integer _defaultMinValue;
	private Integer _defaultMaxValue;
	/**
	 * Null until the first save or overwrite; in reset, null means "use the default bound".
	 */
	private Integer _storedMinValue;
	private Integer _storedMaxValue;
	private boolean _enabled;
	private PriceTitle _title;
	private DefaultDescription _description;
	private PriceContent _content;

	public PriceFilter(Filter.Behaviour behaviour) {
		super(behaviour);
		_defaultMinValue = OnairConstants.FILTER_MIN_PRICE;
		_defaultMaxValue = OnairConstants.FILTER_MAX_PRICE;
		_storedMinValue = null;
		_storedMaxValue = null;
		_enabled = true;
		_title = null;
		_description = null;
		_content = null;
	}

	public Integer getStoredMinValue() {
		return _storedMinValue;
	}

	public Integer getStoredMaxValue() {
		return _storedMaxValue;
	}

	/**
	 * Only views that already exist receive the flag here; a view created later is not given it by
	 * the create methods.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
		if (_title != null) {
			_title.setEnabled(_enabled);
		}
		if (_description != null) {
			_description.setEnabled(_enabled);
		}
		if (_content != null) {
			_content.setEnabled(_enabled);
		}
	}

	/**
	 * Built once and reused; it first shows the default bounds, not any stored pair.
	 */
	@Override
	protected View createTitleView(Context context) {
		if (_title == null) {
			_title = new PriceTitle(context);
			_title.updateTitle(_defaultMinValue, _defaultMaxValue);
		}
		return _title;
	}

	@Override
	protected View createContentView(Context context) {
		if (_content == null) {
			_content = new PriceContent(context, _defaultMinValue, _defaultMaxValue);
			_content.setOnValueChangeListener(this);
		}
		// Runs on every call, even when the view is reused, so the bar is moved back to the stored
		// pair (or the defaults) each time it is handed out.
		reset(false);
		return _content;
	}

	@Override
	protected View createDescriptionView(Context context) {
		if (_description == null) {
			_description = new DefaultDescription(context);
			_description.setText("");
		}
		return _description;
	}

	@Override
	public void overwrite(PriceFilter originalFilter, Filter.Behaviour behaviour) {
		_storedMinValue = originalFilter.getStoredMinValue();
		_storedMaxValue = originalFilter.getStoredMaxValue();
		reset(false);
	}

	@Override
	public void reset(boolean useDefaultValue) {
		// Establezco el valor storedValue al pintar
		Integer minValue = (_storedMinValue == null ? _defaultMinValue : _storedMinValue);
		// Each bound falls back on its own: a stored max of 200 with a null min shows the default
		// min and 200.
		Integer maxValue = (_storedMaxValue == null ? _defaultMaxValue : _storedMaxValue);
		// Actualizamos la vista
		if (_content != null) {
			// The defaults replace the stored pair only inside this branch, so with no content
			// view the title keeps the stored-or-default pair.
			if (useDefaultValue) {
				minValue = _defaultMinValue;
				maxValue = _defaultMaxValue;
			}
			_content.setSelectedMinValue(minValue);
			_content.setSelectedMaxValue(maxValue);
		}
		if (_title != null) {
			_title.updateTitle(minValue, maxValue);
		}
	}

	@Override
	public void save() {
		// With no content view there is no selection to read, and the stored pair stays as it was.
		if (_content != null) {
			_storedMinValue = _content.getSelectedMinValue();
			_storedMaxValue = _content.getSelectedMaxValue();
		}
	}

	@Override
	public Filter.Type getType() {
		return Filter.Type.PRICE;
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
		if (_title != null && minValue != null && maxValue != null) {
			_title.updateTitle(minValue, maxValue);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}
}
