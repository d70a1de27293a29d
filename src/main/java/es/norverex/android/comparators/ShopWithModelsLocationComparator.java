/*
 * Sorts shops by distance from a reference location, nearest first. It applies the same rounding
 * and missing-location rules as LocationComparator, but is typed to ShopWithModels.
 */
package es.norverex.android.comparators;

import android.location.Location;

import es.norverex.android.domain.ShopWithModels;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopWithModelsLocationComparator implements Comparator<ShopWithModels> {

	private Location _location;
	
	public static void sort(List<? extends ShopWithModels> list, Location location){
		Collections.sort(list, new ShopWithModelsLocationComparator(location));
	}
	
	public ShopWithModelsLocationComparator(Location location) {
		_location = location;
	}

	@Override
	public int compare(ShopWithModels arg0, ShopWithModels arg1) {
		Location loc0 = arg0.getLocation() != null ? arg0.getLocation().toAndrLocation() : null;
		Location loc1 = arg1.getLocation() != null ? arg1.getLocation().toAndrLocation() : null;
		// Shops with no location sort after every shop that has one, and tie with each other.
		if (loc0 != null && loc1 != null){
			float distance0 = arg0.getLocation().toAndrLocation().distanceTo(_location);
			float distance1 = arg1.getLocation().toAndrLocation().distanceTo(_location);
			// Rounding makes near-equal distances tie. For example, 8.3 and 8.45 both become 8 and
			// return 0, while 8.3 and 8.6 become 8 and 9.
			distance0 = Math.round(distance0);
			distance1 = Math.round(distance1);
			if (distance0 > distance1){
				return 1;
			} else if (distance0 < distance1){
				return -1;
			} else {
				return 0;
			}
		} else {
			// The nested choice works out as follows: loc0 missing with loc1 set gives 1, both
			// missing gives 0, and loc0 set with loc1 missing gives -1.
			return loc0 == null ? (loc1 == null ? 0 : 1) : -1;
		}
	}

}
