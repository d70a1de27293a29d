/* Stand-in for Google Maps' Marker (see MapFragment): one marker on the map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String _id;
    private final LatLng _position;
    private final String _title;
    private final String _snippet;
    private boolean _visible;
    private boolean _infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        _id = id;
        _position = options.position;
        _title = options.title;
        _snippet = options.snippet;
        _visible = options.visible;
    }

    public String getId() { return _id; }

    public LatLng getPosition() { return _position; }

    public String getTitle() { return _title; }

    public String getSnippet() { return _snippet; }

    public boolean isVisible() { return _visible; }

    public void setVisible(boolean visible) { _visible = visible; }

    public boolean isInfoWindowShown() { return _infoWindowShown; }

    /**
     * Sets the flag even for a hidden marker, while Google Maps shows the window only for a
     * visible marker.
     */
    public void showInfoWindow() { _infoWindowShown = true; }

    public void hideInfoWindow() { _infoWindowShown = false; }
}
