/*
 * Shows a bold section title inside the inflated filter title layout. init creates a TextView in
 * code and adds it to the inflated group before that group is attached to this view. setText wraps
 * the text in a builder and bolds it, the resource overload resolves the string first, and
 * setTextVisibility hides or shows only the text while the container stays.
 */
package es.norverex.android.modules.filters.views.titles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

/**
 * @class DefaultTitle
 */
public class DefaultTitle extends LinearLayout
{
	/*-*********************************-*/
	/*-				Vars				-*/
	/*-*********************************-*/
	private TextView _titleView;

	
	
	
	
	
	/*-*********************************-*/
	/*-		Constructor Methods		-*/
	/*-*********************************-*/
	public DefaultTitle(Context context)
	{
		super(context);
		
		init();
	}


	public DefaultTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}


	public DefaultTitle(Context context, AttributeSet attrs, int defStyleAttr)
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
		
		// The title view is created here rather than found by id, so it is the last child of
		// whatever the title layout already holds.
		_titleView = new TextView(getContext());
		viewChild.addView(_titleView);
		
		addView(viewChild);
	}
	
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-		  Interface Methods		-*/
	/*-*********************************-*/
	public void setText(String text)
	{
		// Title bold
		SpannableStringBuilderExtended builder = new SpannableStringBuilderExtended(text);
		// The whole string is bolded, since the text passed to bold is the builder's entire
		// content.
		builder.bold(text);
		
		_titleView.setText(builder);
	}
	
	
	
	/**
	 * Takes View visibility constants; only the text changes, the inflated container keeps its
	 * space.
	 */
	public void setTextVisibility(int visibility)
	{
		_titleView.setVisibility(visibility);
	}
	
	
	
	public void setText(int resId)
	{
		setText(getContext().getString(resId));
	}
}
