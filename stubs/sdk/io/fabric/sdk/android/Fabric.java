/*
 * Stand-in for Fabric's SDK starter (io.fabric.sdk.android.Fabric), which no registry serves.
 * It keeps the kits it was started with; the kits do their own work.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    /** A kit that Fabric starts (Crashlytics here). */
    public interface Kit {
        void start(Context context);
    }

    private static List<Kit> _kits = Collections.emptyList();

    public static void with(Context context, Kit... kits) {
        // Unlike Fabric, which keeps its first setup, each call here replaces the kits and starts
        // them again on the calling thread.
        _kits = Arrays.asList(kits);
        for (Kit kit : kits) {
            kit.start(context.getApplicationContext());
        }
    }

    public static boolean isInitialized() {
        return !_kits.isEmpty();
    }
}
