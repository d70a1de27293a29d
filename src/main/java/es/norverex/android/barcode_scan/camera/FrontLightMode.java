/*
 * Front-light mode values; readPref ignores the preferences it is given and always returns OFF by
 * parsing OFF's own name.
 */
package es.norverex.android.barcode_scan.camera;

import android.content.SharedPreferences;

public enum FrontLightMode {
    ON,
    AUTO,
    OFF,
    FrontLightMode;

    private static FrontLightMode parse(String modeString) {
        return modeString == null ? OFF : valueOf(modeString);
    }

    public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
        return parse(OFF.toString());
    }
}
