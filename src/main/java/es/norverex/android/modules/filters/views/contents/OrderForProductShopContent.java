/*
 * Inflates a radio group with one button per OrderForProductShopFilter.Value and converts between
 * the checked button id and that value. setSelectedValue checks the button that matches a value,
 * or clears the group when given null. getSelectedValue maps the checked id back to a value.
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
import es.norverex.android.modules.filters.filters.OrderForProductShopFilter;

public class OrderForProductShopContent extends LinearLayout {

	private RadioGroup _radioGroup;

	public OrderForProductShopContent(Context context) {
		super(context);
		init();
	}

	public OrderForProductShopContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OrderForProductShopContent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setSelectedValue(OrderForProductShopFilter.Value value) {
		if (value == null) {
			_radioGroup.clearCheck();
		} else {
			_radioGroup.check(value.getRadioButtonId());
		}
	}

	public OrderForProductShopFilter.Value getSelectedValue() {
		try {
			// An empty group reports -1 as its checked id; if getEnum throws for the id it
			// receives, the exception is logged and null is returned.
			return OrderForProductShopFilter.Value.getEnum(_radioGroup.getCheckedRadioButtonId());
		} catch (Throwable e) {
			CrashReports.logException(e);
			return null;
		}
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_filter_order_for_products_shop, this, false);
		// Each button takes this view's enabled state as it stands during construction.
		addView(view);
		// SETTING RADIO BUTTONS ENABLED
		for (OrderForProductShopFilter.Value value : OrderForProductShopFilter.Value.values()) {
			((RadioButton) view.findViewById(value.getRadioButtonId())).setEnabled(isEnabled());
		}
		// GETTING RADIO GROUP
		_radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);

	}
}
