/*
 * Builds a price section heading from the current minimum and maximum price. init creates a
 * TextView inside the inflated title layout, and updateTitle rewrites its text each time: the
 * section label in bold, then the prices in the highlight color. A maximum at or above
 * OnairConstants.FILTER_MAX_PRICE shows the "without limit" string instead of a number, and an
 * equal minimum and maximum show only the maximum string.
 */
package es.norverex.android.modules.filters.views.titles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

/**
 * @class PriceTitle
 */
public class PriceTitle extends LinearLayout
{
	/*-*********************************-*/
	/*-				Vars				-*/
	/*-*********************************-*/
	private TextView _titleView;

	
	
	
	
	
	/*-*********************************-*/
	/*-		Constructor Methods		-*/
	/*-*********************************-*/
	public PriceTitle(Context context)
	{
		super(context);
		
		init();
	}


	public PriceTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}


	public PriceTitle(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init();
	}

	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-			Private Methods		-*/
	/*-*********************************-*/
	private void init()
	{
		ViewGroup viewChild = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_filter_title, this, false);
		
		_titleView = new TextView(getContext());
		viewChild.addView(_titleView);
		
		addView(viewChild);
	}
	
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-		  Interface Methods		-*/
	/*-*********************************-*/
	public void updateTitle(int currentMinPrice, int currentMaxPrice)
	{
		// Price string min and max values
		String minPriceTxtValue = StringUtilities.getString(String.valueOf(currentMinPrice));
		String maxPriceTxtValue = StringUtilities.getString(String.valueOf(currentMaxPrice));
		
		// Section texts
		String priceRangeStr = getContext().getString(R.string.filter_section_price_from_to);
		// The minimum is formatted through a string resource that takes the number as its
		// argument.
		String priceRangeMinStr = getContext().getString(R.string.price_with_money_sym_without_blank, minPriceTxtValue);
		String priceRangeMaxStr = getContext().getString(R.string.without_limit);
		
		// Only a maximum below FILTER_MAX_PRICE is shown as a price; at or above it the
		// without_limit text stays.
		if(currentMaxPrice < OnairConstants.FILTER_MAX_PRICE)
			priceRangeMaxStr = getContext().getString(R.string.price_with_money_sym_without_blank, maxPriceTxtValue);
		
		// Set values
		SpannableStringBuilderExtended builder = new SpannableStringBuilderExtended();
		// Equal values show a single price; if both sit at FILTER_MAX_PRICE the single text is the
		// without_limit string.
		if(currentMinPrice == currentMaxPrice)
		{
			// Single price: only the max value is shown
			builder.append(priceRangeStr);
			builder.append(" ");
			builder.append(priceRangeMaxStr);
			
			builder.bold(priceRangeStr);
			builder.paint(getContext().getResources().getColor(R.color.text_highlight), priceRangeMaxStr);
		}
		else
		{
			// Range from min to max
			String priceRangeMinToMax = getContext().getString(R.string.filter_section_price_from_to_content, priceRangeMinStr, priceRangeMaxStr);
			
			builder.append(priceRangeStr);
			builder.append(" ");
			builder.append(priceRangeMinToMax);
			
			builder.bold(priceRangeStr);
			
			// Min and max are painted separately so each is highlighted where it appears, while
			// the connecting words from the format stay uncolored.
			builder.paint(getContext().getResources().getColor(R.color.text_highlight), priceRangeMinStr);
			builder.paint(getContext().getResources().getColor(R.color.text_highlight), priceRangeMaxStr);
		}
		
		_titleView.setText(builder);
	}
}
