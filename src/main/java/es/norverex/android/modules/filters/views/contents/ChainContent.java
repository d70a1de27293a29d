/*
 * Shows two tappable text rows, chain and shop, each drawn as "title (value)", with the "all"
 * string used for a null value. Taps on either row go to an OnTextValueClickListener.
 * setSelectedValues stores both values and recomputes each row's enabled state, colour and text.
 * setEnabled reruns it so the rows follow this container. The shop row is enabled only when a
 * chain is set and the container is enabled.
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

public class ChainContent extends LinearLayout implements View.OnClickListener {

	private TextView _chainView;
	private String _chainTitle;
	private TextView _shopView;
	private String _shopTitle;
	private int _enabledColor;
	private int _disabledColor;
	private int _highlightColor;
	private OnTextValueClickListener _listener;
	/**
	 * Last values given to setSelectedValues, kept so setEnabled can redraw both rows with the new
	 * enabled state.
	 */
	private String _selectedChain;
	private String _selectedShop;

	/**
	 * Resolves both title resources to strings and delegates to the string constructor.
	 */
	public ChainContent(Context context, int chainTitleResource, int shopTitleResource) {
		this(context, context.getString(chainTitleResource), context.getString(shopTitleResource));
	}

	public ChainContent(Context context, String chainTitle, String shopTitle) {
		super(context);
		init(chainTitle, shopTitle);
	}

	public void setOnTextValueClickListener(OnTextValueClickListener listener) {
		_listener = listener;
	}

	public void setShopVisibility(boolean visibility) {
		_shopView.setVisibility(visibility ?
				VISIBLE : GONE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_chainView.setEnabled(enabled);
		setSelectedValues(_selectedChain, _selectedShop);

	}

	private void init(String chainTitle, String shopTitle) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_filter_chain, this, false);
		addView(view);
		// CHAIN
		_chainView = (TextView) view.findViewById(R.id.chain);
		_chainTitle = chainTitle;
		_chainView.setOnClickListener(this);
		// SHOP
		_shopView = (TextView) view.findViewById(R.id.shop);
		_shopTitle = shopTitle;
		_shopView.setOnClickListener(this);
		// OTHERS
		_listener = null;
		_enabledColor = getContext().getResources().getColor(R.color.text);
		_disabledColor = getContext().getResources().getColor(R.color.text_disabled);
		_highlightColor = getContext().getResources().getColor(R.color.text_highlight);
		// This runs last because setSelectedValues paints with the colours loaded just above; it
		// starts with "all" in both rows and the shop row disabled.
		setSelectedValues(null, null);
	}

	/**
	 * Builds "title (text)". When highlightedText is set, only the value part gets the highlight
	 * colour; otherwise the whole string gets the disabled colour. For example, title "Shop" and
	 * text "X" give "Shop (X)", with only "X" highlighted.
	 */
	private void setTitleView(String title, TextView view, String text, boolean highlightedText) {
		SpannableStringBuilderExtended spannable = new SpannableStringBuilderExtended();
		String textString = title + " (" + text + ")";
		spannable.append(textString);
		if (highlightedText) {
			spannable.paint(_highlightColor, text);
		} else {
			spannable.paint(_disabledColor, textString);
		}
		view.setText(spannable);
	}

	public void setSelectedValues(String chain, String shop) {
		_selectedChain = chain;
		_selectedShop = shop;
		// GETTING TEXT
		String chainText = StringUtilities.getString(chain, getContext().getString(R.string.filter_all));
		String shopText = StringUtilities.getString(shop, getContext().getString(R.string.filter_all));
		// SETTING VIEWS
		_chainView.setEnabled(isEnabled());
		_chainView.setTextColor(isEnabled() ? _enabledColor : _disabledColor);
		// The shop row needs both a non-null chain and an enabled container; its colour then
		// follows its own enabled state.
		_shopView.setEnabled(chain != null && isEnabled());
		_shopView.setTextColor(_shopView.isEnabled() ? _enabledColor : _disabledColor);
		// SETTING CHAIN TITLE
		setTitleView(_chainTitle, _chainView, chainText, isEnabled());
		setTitleView(_shopTitle, _shopView, shopText, _shopView.isEnabled());
	}

	@Override
	public void onClick(View v) {
		// The listener receives the tapped row itself, either the chain TextView or the shop
		// TextView.
		_listener.onTextValueClick(getContext(), v);
	}

	public static interface OnTextValueClickListener {
		public void onTextValueClick(Context context, View parent);
	}
}
