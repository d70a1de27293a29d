/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry serves.
 * Once started it sends every uncaught exception to logcat before the previous handler runs.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics implements Fabric.Kit {

    @Override
    public void start(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                logException(throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static void logException(Throwable throwable) {
        // Logcat only; the real one queues a non-fatal report.
        Log.e("Crashlytics", "crash report", throwable);
    }
}
