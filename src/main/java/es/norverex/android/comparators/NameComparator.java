/*
 * Sorts named items alphabetically. Each name passes through StringUtilities.getString, and the
 * results are compared with AlphabeticComparator, so case and accents do not affect the order.
 */
package es.norverex.android.comparators;

import es.norverex.android.domain.Nameable;
import es.norverex.android.utilities.StringUtilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NameComparator implements Comparator<Nameable> {

	/**
	 * One instance, and so one collator, is reused for every comparison this comparator makes.
	 */
	private AlphabeticComparator _cmp = new AlphabeticComparator();
	
	public static void sort(List<? extends Nameable> list){
		Collections.sort(list, new NameComparator());
	}
	
	@Override
	public int compare(Nameable arg0, Nameable arg1) {
		return _cmp.compare(StringUtilities.getString(arg0.getName()), StringUtilities.getString(arg1.getName()));
	}
}
