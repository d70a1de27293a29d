/*
 * Stand-in for Facebook's AppEventsLogger. The served facebook-core (4.42.0) refuses activateApp
 * until its SDK is initialised, which its FacebookInitProvider does on a device before the
 * application starts; the Robolectric host starts no content provider, so the real call throws
 * here. This one records the activation, as the real SDK does before sending it.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    private static String _activatedPackage;

    public static void activateApp(Application application) {
        _activatedPackage = application.getPackageName();
        Log.i("AppEventsLogger", "app activated: " + _activatedPackage);
    }

    /** The package of the last application activated, or null. */
    public static String getActivatedPackage() {
        return _activatedPackage;
    }
}
