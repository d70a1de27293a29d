/*
 * Mutable holder for a near-me search setting: a distance, an optional latitude and longitude, and
 * an enabled flag. Only the copy constructor carries over the enabled state; the other two
 * constructors always start disabled.
 */
package es.norverex.android.modules.filters;

import android.location.Location;

public class NearMeValue {

    private int _distance;

    /**
     * Boxed so it can be null, as it is when built from a null Location.
     */
    private Double _latitude;

    private Double _longitude;

    private boolean _enabled;

    /**
     * Copies all four fields, enabled included, so later setter calls on the copy leave the source
     * unchanged.
     */
    public NearMeValue (NearMeValue nearMeValue) {
        _distance = nearMeValue.getDistance();
        _latitude = nearMeValue.getLatitude();
        _longitude = nearMeValue.getLongitude();
        _enabled = nearMeValue.isEnabled();
    }

    public NearMeValue(int distance, Double latitude, Double longitude) {
        _distance = distance;
        _latitude = latitude;
        _longitude = longitude;
        _enabled = false;
    }

    /**
     * A null location leaves both coordinates null instead of throwing.
     */
    public NearMeValue(int distance, Location location) {
        _distance = distance;
        _enabled = false;
        _latitude = location == null? null : location.getLatitude();
        _longitude = location == null? null : location.getLongitude();

    }

    public int getDistance() {
        return _distance;
    }

    public void setDistance(int distance) {
        _distance = distance;
    }

    public Double getLatitude() {
        return _latitude;
    }

    public void setLatitude(Double latitude) {
        _latitude = latitude;
    }

    public Double getLongitude() {
        return _longitude;
    }

    public void setLongitude(Double longitude) {
        _longitude = longitude;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
}
