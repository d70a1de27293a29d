/*
 * Orders sizes by where each name appears in the list from OnAirApplication.sortSizes, so that
 * list alone defines the size order.
 */
package es.norverex.android.comparators;

import es.norverex.android.OnAirApplication;
import es.norverex.android.domain.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SizeComparator implements Comparator<Size> {
	
	public static void sort(List<? extends Size> list){
		Collections.sort(list, new SizeComparator());
	}

	@Override
	public int compare(Size arg0, Size arg1) {
		// The list is fetched again on every comparison. A name missing from it gets index -1 and
		// sorts before every listed size, and two missing names tie.
		List<String> sortSizes = OnAirApplication.sortSizes();
		int index0 = sortSizes.indexOf(arg0.getName());
		int index1 = sortSizes.indexOf(arg1.getName());
		if (index0 > index1){
			return 1;
		} else if (index0 < index1){
			return -1;
		} else {
			return 0;
		}
	}

}
