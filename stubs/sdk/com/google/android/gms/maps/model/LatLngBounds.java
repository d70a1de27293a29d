/* Stand-in for Google Maps' LatLngBounds (see MapFragment): the box around the points given. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private double _south = Double.POSITIVE_INFINITY, _north = Double.NEGATIVE_INFINITY;
        private double _west = Double.POSITIVE_INFINITY, _east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            _south = Math.min(_south, point.latitude);
            _north = Math.max(_north, point.latitude);
            // Plain min and max here, so points on both sides of the antimeridian give the long
            // way round, while Google Maps picks the narrower box.
            _west = Math.min(_west, point.longitude);
            _east = Math.max(_east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (_south > _north) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(_south, _west), new LatLng(_north, _east));
        }
    }
}
