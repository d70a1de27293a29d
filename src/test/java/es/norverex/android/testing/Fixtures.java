package es.norverex.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apiserver.ApiServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import es.norverex.android.R;
import es.norverex.android.domain.Town;
import es.norverex.android.utilities.SharedPreferencesManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The state the app is in after its first start, and ways to reach what a screen shows.
 */
public final class Fixtures {

    /**
     * The same point the product tests search from and place the device at.
     */
    public static Town madrid() {
        Town town = new Town();
        town.setId(1);
        town.setName("Madrid");
        town.setLatitude(40.4168f);
        town.setLongitude(-3.7038f);
        return town;
    }

    /** The backend stand-in up, and the app started once in Madrid: device and push ids, town. */
    public static SharedPreferencesManager startedInMadrid() {
        // Called only so the backend is up before any screen or request needs it; the return value
        // is not used.
        ApiServer.shared();
        SharedPreferencesManager prefs = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        // Not first boot, so the splash skips the walkthrough.
        prefs.setFirstBoot(false);
        prefs.setDeviceId("device-1");
        prefs.setPushId("push-1");
        prefs.setTown(madrid());
        return prefs;
    }

    /** The device: location allowed and this fix known. */
    public static void deviceAt(double latitude, double longitude) {
        // Permission is granted before the fix is set, so location code is allowed to read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Both a last known fix, for code that reads it on demand, and a delivered fix, for
        // registered listeners, so either way of asking gets the same point.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(manager).simulateLocation(here);
    }

    public static GoogleMap mapOf(Activity activity) {
        // MapFragment is a platform fragment, so it lives in the platform fragment manager and not
        // the support one.
        MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        AtomicReference<GoogleMap> map = new AtomicReference<GoogleMap>();
        // The callback fires later on the main looper, and Await.until idles the looper until it
        // arrives.
        fragment.getMapAsync(map::set);
        Await.until("the map", () -> map.get() != null);
        return map.get();
    }

    /** The layout weight of the map screen's map: 100 when the map has the whole screen. */
    public static float mapWeight(Activity activity) {
        // Assumes map_container sits in a LinearLayout, or the cast fails.
        return ((LinearLayout.LayoutParams) activity.findViewById(R.id.map_container).getLayoutParams()).weight;
    }

    /** The dialog shown by a dialog fragment, or null. */
    public static Dialog topDialog(FragmentActivity activity) {
        // Returns the first showing dialog in fragment order. Dialogs shown directly, not through
        // a support DialogFragment, are never found here.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }
}
