/*
 * Wraps a RangeSeekBar for picking an integer price range inside an inflated filter layout. The
 * constructor inflates the layout and builds the bar from the given bounds. The setters turn null
 * into the bar's absolute ends, the getters read the bar back, and a listener passed in goes
 * straight to the bar. The bar is only created in init, so every other method depends on the
 * constructor having run first.
 */
package es.norverex.android.modules.filters.views.contents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import es.norverex.android.R;
import es.norverex.android.widgets.RangeSeekBar;

/**
 * @class PriceContent
 */
public class PriceContent extends LinearLayout
{
	/*-*********************************-*/
	/*-				Vars				-*/
	/*-*********************************-*/
	private RangeSeekBar<Integer> _priceRangeBar;

	
	
	
	
	
	/*-*********************************-*/
	/*-		Constructor Methods		-*/
	/*-*********************************-*/
	public PriceContent(Context context, Integer minValue, Integer maxValue)
	{
		super(context);
		
		// init creates _priceRangeBar, so it must run before any setter or getter is used;
		// minValue and maxValue become the bar's fixed absolute bounds.
		init(minValue, maxValue);
	}

	
	
	
	
	
	/*-*********************************-*/
	/*-			Public Methods		-*/
	/*-*********************************-*/
	public void setSelectedMinValue(Integer value)
	{
		// A null value moves the lower thumb back to the absolute minimum, so clearing the filter
		// opens the range fully from below.
		if(value == null)
			_priceRangeBar.setSelectedMinValue(_priceRangeBar.getAbsoluteMinValue());
		else
			_priceRangeBar.setSelectedMinValue(value);
	}
	
	
	public void setSelectedMaxValue(Integer value)
	{
		// A null value moves the upper thumb to the absolute maximum, the counterpart of the null
		// case in setSelectedMinValue.
		if(value == null)
			_priceRangeBar.setSelectedMaxValue(_priceRangeBar.getAbsoluteMaxValue());
		else
			_priceRangeBar.setSelectedMaxValue(value);
	}
	
	
	public void setOnValueChangeListener(RangeSeekBar.OnRangeSeekBarChangeListener<Integer> listener)
	{
		_priceRangeBar.setOnRangeSeekBarChangeListener(listener);
	}
	
	
	public Integer getSelectedMinValue()
	{
		return _priceRangeBar.getSelectedMinValue();
	}
	
	
	public Integer getSelectedMaxValue()
	{
		return _priceRangeBar.getSelectedMaxValue();
	}
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-			Private Methods		-*/
	/*-*********************************-*/
	private void init(Integer minValue, Integer maxValue)
	{
		// Price Range
		ViewGroup viewChild = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_filter_price, this, false);
		// The layout is inflated with this view as parent only for its layout params, then
		// attached explicitly here.
		addView(viewChild);
		
		// The bar is built in code rather than found in the layout, with the constructor's bounds
		// as its range.
		_priceRangeBar = new RangeSeekBar<>(minValue, maxValue, getContext());
		// With notify-while-dragging on, a listener set through setOnValueChangeListener gets
		// values as a thumb moves, not only when it is released.
		_priceRangeBar.setNotifyWhileDragging(true);
		_priceRangeBar.setConnectionColor(getContext().getResources().getColor(R.color.scrubber_connecting_line));
		_priceRangeBar.setBarColor(getContext().getResources().getColor(R.color.scrubber_bar));
		
		// Index 0 places the bar before any children the inflated layout already holds.
		viewChild.addView(_priceRangeBar,0);
	}
}
