/*
 * Inflates a radio group with one button per OrderForProductFilter.Value and converts between the
 * checked button id and that value. setSelectedValue checks the matching button for a value and
 * clears the group for null. getSelectedValue maps the checked id back to a value.
 */
package es.norverex.android.modules.filters.views.contents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.modules.filters.filters.OrderForProductFilter;

public class OrderForProductContent extends LinearLayout {



	private RadioGroup _radioGroup;

	public OrderForProductContent(Context context) {
		super(context);
		init();
	}

	public OrderForProductContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OrderForProductContent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setSelectedValue(OrderForProductFilter.Value value) {
		if (value == null) {
			_radioGroup.clearCheck();
		} else {
			_radioGroup.check(value.getRadioButtonId());
		}
	}

	public OrderForProductFilter.Value getSelectedValue() {
		try {
			// With nothing checked, RadioGroup reports -1 and that id goes to getEnum; any
			// exception is logged and turned into a null result.
			return OrderForProductFilter.Value.getEnum(_radioGroup.getCheckedRadioButtonId());
		} catch (Throwable e) {
			CrashReports.logException(e);
			return null;
		}
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_filter_order_for_product, this, false);
		// Each button takes this view's enabled state as it stands during construction.
		addView(view);
		// SETTING RADIO BUTTONS ENABLED
		for (OrderForProductFilter.Value value : OrderForProductFilter.Value.values()) {
			((RadioButton) view.findViewById(value.getRadioButtonId())).setEnabled(isEnabled());
		}
		// GETTING RADIO GROUP
		_radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);

	}
}
