/*
 * Shows a "near me" heading with a distance in kilometers beside a switch that turns that filter
 * on or off. init inflates the layout, finds the text and switch, registers this view as the
 * switch listener, loads two colors and draws the title at distance 0. Every switch change is
 * passed on to the outside listener when one is set and then redraws the title with the stored
 * distance, so the distance color follows the switch: highlight when on, disabled when off.
 * updateTitle stores the distance it gets, so later toggles keep showing it.
 */
package es.norverex.android.modules.filters.views.titles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

/**
 * @class NearMeTitle
 */
public class NearMeTitle extends LinearLayout implements CompoundButton.OnCheckedChangeListener
{
	/*-*********************************-*/
	/*-				Vars				-*/
	/*-*********************************-*/
	private TextView _titleView;
	private Switch _switch;
	/**
	 * Optional outside listener; while null, a toggle only redraws the title.
	 */
	private CompoundButton.OnCheckedChangeListener _listener;
	
    private int _highlightColor;
    private int _disabledColor;
	
    /**
     * Last distance drawn, reused whenever the switch changes.
     */
    private int _distance;

	
	
	
	/*-*********************************-*/
	/*-		Constructor Methods		-*/
	/*-*********************************-*/
	public NearMeTitle(Context context)
	{
		super(context);
		
		init();
	}


	public NearMeTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}


	public NearMeTitle(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init();
	}

	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-			Private Methods		-*/
	/*-*********************************-*/
	private void init()
	{
		ViewGroup viewChild = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_filter_near_me_title, this, false);
		addView(viewChild);
		
		_titleView = (TextView) viewChild.findViewById(R.id.near_me_in_km);
		_switch = (Switch) viewChild.findViewById(R.id.enable_near_me);
		_listener = null;
		_distance = 0;
		
		_switch.setOnCheckedChangeListener(this);
		
		// Both colors are loaded once so updateTitle can choose between them on each redraw
		// without a resource lookup.
		_highlightColor = getContext().getResources().getColor(R.color.text_highlight);
		_disabledColor = getContext().getResources().getColor(R.color.text_disabled);
		
		// Must come after the colors are loaded, because updateTitle paints with them.
		updateTitle(_distance);
	}
	
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-		Interface Methods		-*/
	/*-*********************************-*/
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		_listener = listener;
	}
	
	
	
	
	public void setChecked(boolean checked)
	{
		// Goes through the switch, so a real change fires onCheckedChanged, which notifies the
		// listener and recolors the distance.
		_switch.setChecked(checked);
	}
	
	
	
	
	public boolean isChecked()
	{
		return _switch.isChecked();
	}
	
	
	
	
	public void updateTitle(int distance)
	{
		_distance = distance;
		SpannableStringBuilderExtended builder = new SpannableStringBuilderExtended();
		// For distance 5 the distance text is "5" followed by the kilometers_prefix string.
		String distanceTxt = StringUtilities.getString(String.valueOf(_distance)) + getContext().getString(R.string.kilometers_prefix);
		String text = getContext().getString(R.string.filter_section_near_me);
		
		builder.append(text);
		builder.append(" ");
		builder.append(distanceTxt);
		
		builder.bold(text);
		// The color is chosen from the switch state at the moment of drawing, which is why
		// onCheckedChanged redraws.
		builder.paint(_switch.isChecked() ? _highlightColor : _disabledColor, distanceTxt);
		
		_titleView.setText(builder);
	}
	
	
	
	
	
	
	
	
	
	
	/*-*********************************-*/
	/*-	   OnCheckedChangeListener		-*/
	/*-*********************************-*/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The outside listener is notified first, then the title is redrawn with the unchanged
		// distance.
		if(_listener!=null)
			_listener.onCheckedChanged(buttonView, isChecked);
		
		updateTitle(_distance);
	}
}
