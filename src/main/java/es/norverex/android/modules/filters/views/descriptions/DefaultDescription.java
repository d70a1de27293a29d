/*
 * Displays one block of descriptive filter text. All three constructors run init, which inflates
 * the info layout, attaches it and keeps its text view; both setText overloads write to that view,
 * the resource version resolving the string first.
 */
package es.norverex.android.modules.filters.views.descriptions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norverex.android.R;

/**
 * @class DefaultDescription
 */
public class DefaultDescription extends LinearLayout
{
	/*-*********************************-*/
	/*-				Vars				-*/
	/*-*********************************-*/
	private TextView _descView;

	
	
	
	
	
	/*-*********************************-*/
	/*-		Constructor Methods		-*/
	/*-*********************************-*/
	public DefaultDescription(Context context)
	{
		super(context);
		
		init();
	}


	public DefaultDescription(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}


	public DefaultDescription(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init();
	}

	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-			Private Methods		-*/
	/*-*********************************-*/
	private void init()
	{
		// The layout is inflated with this view as parent only for layout params, then added
		// explicitly.
		View viewChild = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_filter_info, this, false);
		addView(viewChild);
		
		// The layout must contain a TextView with id text, since setText writes to it without
		// checks.
		_descView = (TextView) viewChild.findViewById(R.id.text);
	}
	
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-		Interface Methods		-*/
	/*-*********************************-*/
	public void setText(String text)
	{
		_descView.setText(text);
	}
	
	public void setText(int resId)
	{
		// Resolves the resource through this view's context and reuses the String overload.
		setText(getContext().getString(resId));
	}
}
