package es.norverex.android.testing;

import static org.junit.Assert.fail;

import org.robolectric.android.controller.ActivityController;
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

    /** Runs press, leaves the screen before the AsyncTasks that press started run, then runs them. */
    public static void leaveWhileTasksRun(ActivityController<?> screen, Runnable press) {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        press.run();
        screen.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) task.run();
        ShadowLooper.idleMainLooper();
    }
}
