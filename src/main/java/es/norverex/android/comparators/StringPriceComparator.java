package es.norverex.android.comparators;

import es.norverex.android.domain.StringPriceable;
import es.norverex.android.utilities.StringUtilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StringPriceComparator implements Comparator<StringPriceable> {
	
	private boolean _reverse;
	
	public static void sort(List<? extends StringPriceable> list){
		// Defaults to ascending order.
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
		// comparison symmetric. The texts are compared as the numbers they hold, so "9.00" sorts
		// before "10.00"; no price counts as the lowest.
		if (_reverse){
			return Float.compare(getValue(arg1), getValue(arg0));
		} else {
			return Float.compare(getValue(arg0), getValue(arg1));
		}
	}

	private static float getValue(StringPriceable priceable) {
		String price = StringUtilities.getString(priceable.getPrice());
		return price.isEmpty() ? Float.NEGATIVE_INFINITY : Float.parseFloat(price);
	}

}
