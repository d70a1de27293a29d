/*
 * Stand-in for Google Maps' GoogleMap (see MapFragment): keeps markers, camera and listeners;
 * performMarkerClick / performMapClick stand for the user's taps.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings _uiSettings = new UiSettings();
    private final List<Marker> _markers = new ArrayList<Marker>();
    private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2);
    private int _mapType;
    private boolean _myLocationEnabled;
    private OnMapClickListener _mapClickListener;
    private OnMarkerClickListener _markerClickListener;
    private OnInfoWindowClickListener _infoWindowClickListener;

    public void setMapType(int type) { _mapType = type; }

    public UiSettings getUiSettings() { return _uiSettings; }

    public void setOnMapClickListener(OnMapClickListener listener) { _mapClickListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { _markerClickListener = listener; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { _infoWindowClickListener = listener; }

    public void setMyLocationEnabled(boolean enabled) { _myLocationEnabled = enabled; }

    /** No device location layer here: null, as the real map gives before its first fix. */
    public Location getMyLocation() { return null; }

    public CameraPosition getCameraPosition() { return _camera; }

    /**
     * Sets the camera at once, with no animation; a bounds update keeps the current zoom instead
     * of fitting the bounds.
     */
    public void animateCamera(CameraUpdate update) {
        float zoom = update.zoom >= 0 ? update.zoom : _camera.zoom;
        _camera = new CameraPosition(update.target, zoom);
    }

    public void clear() { _markers.clear(); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + _markers.size(), options);
        _markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() { return new ArrayList<Marker>(_markers); }

    public boolean performMarkerClick(Marker marker) {
        boolean consumed = _markerClickListener != null && _markerClickListener.onMarkerClick(marker);
        // Unlike the real map, the default here shows the info window without moving the camera to
        // the marker.
        if (!consumed) marker.showInfoWindow();
        return consumed;
    }

    public void performMapClick(LatLng latLng) {
        if (_mapClickListener != null) _mapClickListener.onMapClick(latLng);
    }

    public void performInfoWindowClick(Marker marker) {
        if (_infoWindowClickListener != null) _infoWindowClickListener.onInfoWindowClick(marker);
    }
}
