/*
 * Builder that styles every regex match in its current text with a color, bold or clickable span,
 * each method returning this for chaining. Matches are found against a string snapshot, so match
 * offsets equal builder indices.
 */
package es.norverex.android.widgets.text;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableStringBuilderExtended extends SpannableStringBuilder {
	public SpannableStringBuilderExtended() {
		super("");
	}

	public SpannableStringBuilderExtended(final CharSequence text) {
		super(text);
	}

	/**
	 * Example: text "Call 555 or 666" with regex \d+ colors 5 to 8 and 12 to 15. Text inserted
	 * later at a span's edge stays outside it.
	 */
	public SpannableStringBuilderExtended paint(int color, String regex) {
		Matcher matcher = matchText(regex);
		while (matcher.find()) {
        	int start = matcher.start();
        	int end = matcher.end();

    		setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    	}

		return this;
	}

	public SpannableStringBuilderExtended bold(String regex) {
		Matcher matcher = matchText(regex);
		while (matcher.find()) {
        	int start = matcher.start();
        	int end = matcher.end();

    		setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

		return this;
	}
	
	public SpannableStringBuilderExtended clickable(String regex, int id, int color, final ClickableURLSpan.OnClickListener listener) {
		Matcher matcher = matchText(regex);
		while (matcher.find()) {
        	int start = matcher.start();
        	int end = matcher.end();

        	// The matched text itself becomes the span's url, and every match shares the same id
        	// and listener.
        	String url = subSequence(start, end).toString();
    		setSpan(new ClickableURLSpan(id, url, color, listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}

		return this;
	}

	private Matcher matchText(String regex) {
		final StringBuilder builder = new StringBuilder(regex);
		
		// Compiled on every call; an invalid pattern throws PatternSyntaxException.
		Pattern pattern = Pattern.compile(builder.toString());
		Matcher matcher = pattern.matcher(toString());
		
		return matcher;
	}
}
