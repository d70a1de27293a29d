/*
 * URL span that reports clicks with a caller-chosen id and draws in a fixed color without
 * underline.
 */
package es.norverex.android.widgets.text;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class ClickableURLSpan extends URLSpan {
	public interface OnClickListener {
		void onClick(View widget, int id);
	}

	private int _id;
	private int _color;
	private OnClickListener _onClickListener;

	public ClickableURLSpan(int id, String url, int color, OnClickListener onClickListener) {
		super(url);

		_id = id;
		_color = color;
		_onClickListener = onClickListener;
	}

	/**
	 * Replaces URLSpan's click handling, so the url is not opened here; with no listener a click
	 * does nothing.
	 */
	@Override
	public void onClick(View widget) {
		if (_onClickListener != null) {
			_onClickListener.onClick(widget, _id);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);

		ds.setUnderlineText(false);
		ds.setColor(_color);
	}
}
