/*
 * Inflates a checkbox group with one box per AvailabilityFilter.Value and converts between checked
 * box ids and those values. setSelectedValues pushes a list into the boxes, and getSelectedValues
 * reads the checked ids back as values. The group's change listener keeps at least one box
 * checked: when a change leaves none checked, it re-checks the box that was just cleared.
 */
package es.norverex.android.modules.filters.views.contents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.modules.filters.filters.AvailabilityFilter;
import es.norverex.android.widgets.CheckBoxGroup;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityContent extends LinearLayout implements CheckBoxGroup.OnCheckedChangeListener {



	private CheckBoxGroup _checkBoxGroup;

	public AvailabilityContent(Context context) {
		super(context);
		init();
	}

	public AvailabilityContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AvailabilityContent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setSelectedValues(List<AvailabilityFilter.Value> values) {
		if (values == null || values.isEmpty()) {
			// A null or empty list clears every box.
			_checkBoxGroup.clearChecks();
		} else {
			for (AvailabilityFilter.Value value : values) {
				_checkBoxGroup.check(value.getCheckboxId());
			}
			// Boxes not in the list are unchecked after the others are checked, so an unsaved
			// check does not survive and the group never passes through an empty state.
			for (AvailabilityFilter.Value value : AvailabilityFilter.Value.values()) {
				if (!values.contains(value)) ((CheckBox) findViewById(value.getCheckboxId())).setChecked(false);
			}
		}
	}

	public List<AvailabilityFilter.Value> getSelectedValues() {
		List<AvailabilityFilter.Value> list = new ArrayList<>();
		try {
			// If converting any id throws, the exception is logged and the values collected before
			// it are returned, so the result can be partial rather than an error.
			for (Integer checkId : _checkBoxGroup.getCheckedIds()) {

				list.add(AvailabilityFilter.Value.getEnum(checkId));
			}
		} catch (Throwable e) {
			CrashReports.logException(e);
		}
		return list;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_filter_availability, this, false);
		// Each box takes this view's enabled state as it stands during construction.
		addView(view);
		// SETTING CHECK BOXES ENABLED
		for (AvailabilityFilter.Value value : AvailabilityFilter.Value.values()) {
			((CheckBox) view.findViewById(value.getCheckboxId())).setEnabled(isEnabled());
		}
		// GETTING CHECK BOX GROUP
		_checkBoxGroup = (CheckBoxGroup) view.findViewById(R.id.checkbox_group);
		_checkBoxGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CheckBoxGroup checkBoxGroup, CompoundButton checkBox, boolean isChecked) {
		// When a change leaves no box checked, the box just unchecked is checked again, so the
		// user can never clear the last remaining box.
		if (_checkBoxGroup.getCheckedIds().isEmpty()) {
			checkBox.setChecked(true);
		}
	}
}
