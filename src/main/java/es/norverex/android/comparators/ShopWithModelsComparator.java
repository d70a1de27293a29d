/*
 * Orders shops by product count, most products first. sort applies that order in place, and
 * sortReverse wraps it in Collections.reverseOrder to put the fewest first.
 */
package es.norverex.android.comparators;

import es.norverex.android.domain.ShopWithModels;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopWithModelsComparator implements Comparator<ShopWithModels> {
	
	public static void sort(List<? extends ShopWithModels> list){
		Collections.sort(list, new ShopWithModelsComparator());
	}

	public static void sortReverse(List<? extends ShopWithModels> list){
		Collections.sort(list, Collections.reverseOrder(new ShopWithModelsComparator()));
	}
	
	@Override
	public int compare(ShopWithModels arg0, ShopWithModels arg1) {
		// Returning -1 when the left shop has more products is what makes the order descending.
		// For example, counts 5 and 3 give -1, so 5 comes first.
		if (arg0.getNumberOfProducts() > arg1.getNumberOfProducts()){
			return -1;
		} else if (arg0.getNumberOfProducts() < arg1.getNumberOfProducts()){
			return 1;
		} else {
			return 0;
		}
	}

}
