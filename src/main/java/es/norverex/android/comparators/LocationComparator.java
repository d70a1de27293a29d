/*
 * Sorts located items by their distance to one fixed reference location, nearest first. Each call
 * to the static sort helper builds a fresh comparator around the location it is given.
 */
package es.norverex.android.comparators;

import android.location.Location;

import es.norverex.android.domain.Locationable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationComparator implements Comparator<Locationable> {

	private Location _location;
	
	/**
	 * The list is sorted in place. Collections.sort is stable, so items at an equal rounded
	 * distance keep their earlier order.
	 */
	public static void sort(List<? extends Locationable> list, Location location){
		Collections.sort(list, new LocationComparator(location));
	}
	
	public LocationComparator(Location location) {
		_location = location;
	}

	@Override
	public int compare(Locationable arg0, Locationable arg1) {
		// Items without a location sort after all located ones and tie with each other.
		Location loc0 = arg0.getLocation() != null ? arg0.getLocation().toAndrLocation() : null;
		Location loc1 = arg1.getLocation() != null ? arg1.getLocation().toAndrLocation() : null;
		if (loc0 != null && loc1 != null){
			float distance0 = arg0.getLocation().toAndrLocation().distanceTo(_location);
			float distance1 = arg1.getLocation().toAndrLocation().distanceTo(_location);
			// Distances are rounded to whole units before comparing. For example, 12.4 and 12.6
			// become 12 and 13 and differ, while 12.4 and 12.49 both become 12 and tie.
			distance0 = Math.round(distance0);
			distance1 = Math.round(distance1);
			if (distance0 > distance1){
				return 1;
			} else if (distance0 < distance1){
				return -1;
			} else {
				return 0;
			}
		} else if (loc0 == null && loc1 == null) {
			return 0;
		} else {
			return loc0 == null ? 1 : -1;
		}
	}

}
