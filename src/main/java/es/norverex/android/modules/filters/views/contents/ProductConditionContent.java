/*
 * Presents product condition choices as radio buttons and converts between the checked button and
 * ProductConditionFilter.Value. Each constructor calls init, which inflates the layout, sets each
 * value's button to this view's enabled state, and keeps the RadioGroup that the setter and getter
 * work on. Each Value is tied to exactly one button through getRadioButtonId.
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
import es.norverex.android.modules.filters.filters.ProductConditionFilter;

/**
 * @class ProductConditionContent
 */
public class ProductConditionContent extends LinearLayout
{
	/*-*********************************-*/
	/*-				Vars				-*/
	/*-*********************************-*/
	private RadioGroup _radioGroup;

	
	
	
	
	
	/*-*********************************-*/
	/*-		Constructor Methods		-*/
	/*-*********************************-*/
	public ProductConditionContent(Context context)
	{
		super(context);
		
		init();
	}


	public ProductConditionContent(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}


	public ProductConditionContent(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init();
	}

	
	
	
	
	
	/*-*********************************-*/
	/*-			Public Methods		-*/
	/*-*********************************-*/
	public void setSelectedValue(ProductConditionFilter.Value value)
	{
		// Null clears the group so no condition is selected; otherwise the button whose id belongs
		// to the value is checked.
		if(value==null)
			_radioGroup.clearCheck();
		else
			_radioGroup.check(value.getRadioButtonId());
	}
	
	
	
	
	public ProductConditionFilter.Value getSelectedValue()
	{
		ProductConditionFilter.Value value = null;
		// The checked id is mapped back to a Value; any Throwable from that lookup is reported
		// through CrashReports and the method returns null instead of failing.
		try
		{
			value = ProductConditionFilter.Value.getEnum(_radioGroup.getCheckedRadioButtonId());
		}
		catch(Throwable e)
		{
			CrashReports.logException(e);
		}
		
		return value;
	}
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-			Private Methods		-*/
	/*-*********************************-*/
	private void init()
	{
		// Product Condition
		View viewChild = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_filter_product_condition, this, false);
		addView(viewChild);
		// Each Value must have its radio button in this layout, or the setEnabled call below fails
		// on a missing view.
		for(ProductConditionFilter.Value value:ProductConditionFilter.Value.values())
		{
			RadioButton rb = (RadioButton) viewChild.findViewById(value.getRadioButtonId());
			
			// isEnabled is read once here, so the buttons take the state the view has while it is
			// being constructed.
			rb.setEnabled(isEnabled());
		}
		_radioGroup = (RadioGroup) viewChild.findViewById(R.id.radio_group);
	}
}
