/*
 * Writes a throwable's stack trace to the Android error log.
 */
package es.norverex.android;

import android.util.Log;

public class CrashReports {

    public static void logException(Throwable t) {
        Log.e("CrashReports", "logException", t);
    }

}
