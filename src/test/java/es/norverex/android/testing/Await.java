package es.norverex.android.testing;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Loaders and AsyncTasks run on real threads: run the main looper until the condition holds.
 */
public final class Await {

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Holds the AsyncTasks started from here on, so that a screen can be left before they run. */
    public static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks and delivers their results. */
    public static void runHeld(List<Runnable> held) {
        for (Runnable task : new ArrayList<Runnable>(held)) task.run();
        ShadowLooper.idleMainLooper();
    }
}
