/*
 * Shows a filter row whose text is a title followed by the chosen values in parentheses, with only
 * the values drawn in the highlight color, and passes taps on that text to a listener. init
 * inflates the layout, stores the title, registers this view as the text's click handler and
 * renders with no values, so the row starts on the "all" label. setSelectedValue joins the values
 * into one string and setTitleView builds the styled text from it. onClick calls the listener
 * directly, so one has to be set before the text can be tapped.
 */
package es.norverex.android.modules.filters.views.contents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

/**
 * @class TextWithValueContent
 */
public class TextWithValueContent extends LinearLayout implements View.OnClickListener
{
	
	/*-*********************************-*/
	/*-			Interfaces			-*/
	/*-*********************************-*/
	public interface OnTextValueClickListener
	{
		/**
		 * Receives this view's context and the tapped text view.
		 */
		public void onTextValueClick(Context context, View view);
	}
	
	
	
	
	
	/*-*********************************-*/
	/*-				Vars				-*/
	/*-*********************************-*/
	private TextView _titleView;
	private String _title;
	private OnTextValueClickListener _listener;
	
	
	
	
	
	
	/*-*********************************-*/
	/*-		Constructor Methods		-*/
	/*-*********************************-*/
	public TextWithValueContent(Context context, int titleId)
	{
		// Resolves the string resource and delegates to the String constructor.
		this(context, context.getString(titleId));
	}
	
	
	public TextWithValueContent(Context context, String text)
	{
		super(context);
		
		init(text);
	}

	
	
	
	
	
	/*-*********************************-*/
	/*-			Public Methods		-*/
	/*-*********************************-*/
	public void setOnTextValueClickListener(OnTextValueClickListener listener)
	{
		_listener = listener;
	}
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-			Private Methods		-*/
	/*-*********************************-*/
	private void init(String text)
	{
		ViewGroup viewChild = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_filter_default, this, false);
		addView(viewChild);
		
		_titleView = (TextView) viewChild.findViewById(R.id.text);
		_title = text;
		
		_titleView.setOnClickListener(this);
		_listener = null;
		
		// Null is passed as the whole varargs array, which takes the default branch and shows the
		// "all" label.
		setSelectedValue(null);
	}
	
	
	
	/**
	 * Builds "title (value)"; for title "Size" and value "M" the text reads "Size (M)" with only
	 * "M" colored.
	 */
	private void setTitleView(String value)
	{
		SpannableStringBuilderExtended builder = new SpannableStringBuilderExtended();
		SpannableStringBuilderExtended builderExt = new SpannableStringBuilderExtended();
		
		builderExt.append(value);
		// Painting on a builder that holds only the value keeps the highlight off the title, even
		// when the title contains the same text.
		builderExt.paint(getContext().getResources().getColor(R.color.text_highlight), value);
		
		builder.append(_title);
		builder.append(" (");
		builder.append(builderExt);
		builder.append(")");
		
		_titleView.setText(builder);
	}
	
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-		Interface Methods		-*/
	/*-*********************************-*/
	public void setSelectedValue(String...values)
	{
		// The "all" label is used when values is null or empty.
		String text = getContext().getString(R.string.filter_all);
		
		if(values!=null && values.length>0)
		{
			text = "";
			for(int a=0;a<values.length;a++)
			{
				// Each entry goes through StringUtilities.getString with the "all" label as its
				// fallback; entries are joined with ", ", so {"A", "B"} becomes "A, B".
				text += StringUtilities.getString(values[a], getContext().getString(R.string.filter_all));
				
				// Separator
				if(a<(values.length-1))
					text += ", ";
			}
		}
		
		setTitleView(text);
	}
	
	
	
	
	
	
	@Override
	public void onClick(View v)
	{
		// No null check here: the listener set through setOnTextValueClickListener must exist
		// before a tap.
		_listener.onTextValueClick(getContext(), v);
	}
}
