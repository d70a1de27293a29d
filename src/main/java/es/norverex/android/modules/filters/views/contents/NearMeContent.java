/*
 * Wraps a distance SeekBar and a loading row that take each other's place: setSeekBarVisible shows
 * one and hides the other. The bar's maximum is fixed at construction from maxDistanceInMeters.
 * Its progress is read and written directly as the distance in meters. Callers attach their own
 * listener to react to changes.
 */
package es.norverex.android.modules.filters.views.contents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import es.norverex.android.R;

public class NearMeContent extends LinearLayout {

	private SeekBar _locationDistance;
	private LinearLayout _locationLoadingContainer;
	private TextView _locationLoadingText;
	private int _enabledColor;
	private int _disabledColor;

	public NearMeContent(Context context, Integer maxDistanceInMeters) {
		super(context);
		init(maxDistanceInMeters);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		_locationDistance.setOnSeekBarChangeListener(listener);
	}

	/**
	 * A null distance puts the bar at its maximum: with a maximum of 5000, null gives progress
	 * 5000. SeekBar clamps values above the maximum.
	 */
	public void setSelectedValue(Integer distanceInMeters) {
		if (distanceInMeters == null) {
			_locationDistance.setProgress(_locationDistance.getMax());
		} else {
			_locationDistance.setProgress(distanceInMeters);
		}
	}

	/**
	 * Returns the raw progress, so it is never null even after setSelectedValue(null).
	 */
	public Integer getSelectedValue() {
		return _locationDistance.getProgress();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_locationDistance.setEnabled(enabled);
		// Only the loading text's colour follows the enabled state; the loading container is left
		// as it is.
		_locationLoadingText.setTextColor(isEnabled() ? _enabledColor : _disabledColor);
	}

	public void setSeekBarVisible(boolean visible) {
		_locationDistance.setVisibility(visible ? VISIBLE : GONE);
		_locationLoadingContainer.setVisibility(visible ? GONE : VISIBLE);
	}

	private void init(Integer maxDistanceInMeters) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_filter_near_me, this, false);
		addView(view);
		// GETTING VIEWS
		_locationDistance = (SeekBar) view.findViewById(R.id.location_distance);
		_locationLoadingContainer = (LinearLayout) view.findViewById(R.id.location_loading_container);
		_locationLoadingText = (TextView) view.findViewById(R.id.location_loading);
		// SETTING VALUES
		_locationDistance.setMax(maxDistanceInMeters);
		_enabledColor = getContext().getResources().getColor(R.color.text);
		_disabledColor = getContext().getResources().getColor(R.color.text_disabled);
	}
}
