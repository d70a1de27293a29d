package es.norverex.android.ui.bases;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import es.norverex.android.constants.OnairConstants;

/**
 * A screen that follows the device location: it asks for the permission, listens while resumed
 * and hands each fix to onLocationUpdate on the main thread until removeLocationUpdates.
 */
public abstract class BaseLocationActivity extends BaseActivity implements LocationListener {

    private static final int REQUEST_CODE_LOCATION = 911;

    private LocationManager _locationManager;
    private final Handler _handler = new Handler();
    private boolean _updatesRemoved;
    private boolean _fixReceived;

    private final Runnable _lastKnownFallback = new Runnable() {
        @Override
        public void run() {
            String provider = getProvider();
            if (_fixReceived || provider == null || !hasPermission()) return;
            Location location = _locationManager.getLastKnownLocation(provider);
            if (location != null) onLocationChanged(location);
        }
    };

    protected abstract void onLocationUpdate(Location location);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopListening();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    /**
     * Stops the updates for good: no further fix reaches onLocationUpdate.
     */
    protected void removeLocationUpdates() {
        _updatesRemoved = true;
        stopListening();
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private String getProvider() {
        if (_locationManager == null) return null;
        if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return LocationManager.NETWORK_PROVIDER;
        if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return LocationManager.GPS_PROVIDER;
        return null;
    }

    private void startLocationUpdates() {
        String provider = getProvider();
        if (_updatesRemoved || provider == null || !hasPermission()) return;
        _locationManager.requestLocationUpdates(provider, 0, 0, this);
        _handler.postDelayed(_lastKnownFallback, OnairConstants.WAITE_LOCATION_TIMEOUT);
    }

    private void stopListening() {
        _handler.removeCallbacks(_lastKnownFallback);
        if (_locationManager != null) _locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (_updatesRemoved || location == null) return;
        _fixReceived = true;
        onLocationUpdate(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
