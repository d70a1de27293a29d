/* Stand-in for Google Maps' UiSettings (see MapFragment): the map's controls, kept as set. */
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Write-only; the real class has getters.
     */
    private boolean _zoomControls, _indoorLevelPicker, _compass, _myLocationButton, _gestures = true;

    public void setZoomControlsEnabled(boolean enabled) { _zoomControls = enabled; }

    public void setIndoorLevelPickerEnabled(boolean enabled) { _indoorLevelPicker = enabled; }

    public void setCompassEnabled(boolean enabled) { _compass = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { _myLocationButton = enabled; }

    public void setAllGesturesEnabled(boolean enabled) { _gestures = enabled; }
}
