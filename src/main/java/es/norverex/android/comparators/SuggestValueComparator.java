package es.norverex.android.comparators;

import es.norverex.android.domain.Suggest;
import es.norverex.android.domain.SuggestValue;

import java.util.Collections;
import java.util.Comparator;

public class SuggestValueComparator implements Comparator<SuggestValue> {
	
	public static void sort(Suggest suggest){
		// The list returned by getValues is sorted in place, so the Suggest itself is changed.
		Collections.sort(suggest.getValues(), new SuggestValueComparator());
	}
	
	/* Higher score first */
	@Override
	public int compare(SuggestValue arg0, SuggestValue arg1) {
		// Values without a score sort after all scored values; two unscored values tie.
		if (arg0.getScore() != null && arg1.getScore() != null){
			return Double.compare(arg1.getScore().doubleValue(), arg0.getScore().doubleValue());
		} else if (arg0.getScore() == null && arg1.getScore() == null) {
			return 0;
		} else {
			return arg0.getScore() == null ? 1 : -1;
		}
	}

}
