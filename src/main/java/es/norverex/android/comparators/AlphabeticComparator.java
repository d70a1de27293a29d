/*
 * Compares strings with the default locale's collator at primary strength, so case and accent
 * differences are ignored and only base letters count.
 */
package es.norverex.android.comparators;

import java.text.Collator;
import java.util.Comparator;

public class AlphabeticComparator implements Comparator<String> {
	
	private Collator _collator;
	
	public AlphabeticComparator() {
		_collator = Collator.getInstance();
		_collator.setStrength(Collator.PRIMARY);
	}

	@Override
	public int compare(String arg0, String arg1) {
		return _collator.compare(arg0, arg1);
	}

}
