package es.norverex.android.comparators;

import es.norverex.android.domain.StringPriceable;
import es.norverex.android.utilities.StringUtilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StringPriceComparator implements Comparator<StringPriceable> {
	
	private boolean _reverse;
	
	public static void sort(List<? extends StringPriceable> list){
		// Defaults to ascending text order.
		StringPriceComparator.sort(list, false);
	}

	public static void sort(List<? extends StringPriceable> list, boolean reverse){
		Collections.sort(list, new StringPriceComparator(reverse));
	}
	
	public StringPriceComparator(boolean reverse) {
		super();
		_reverse = reverse;
	}

	@Override
	public int compare(StringPriceable arg0, StringPriceable arg1) {
		// The reverse flag swaps the arguments instead of negating the result, which keeps the
		// comparison symmetric.
		if (_reverse){
			// Prices are compared as text, not numbers, so "10.00" sorts before "9.00" because '1'
			// precedes '9'.
			return StringUtilities.getString(arg1.getPrice()).compareTo(StringUtilities.getString(arg0.getPrice()));
		} else {
			return StringUtilities.getString(arg0.getPrice()).compareTo(StringUtilities.getString(arg1.getPrice()));
		}
	}

}
