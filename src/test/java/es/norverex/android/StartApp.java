/*
 * Runs the app's start path in Robolectric and prints what the user would first see, asserting
 * nothing. It sets a fixed device id and launches the splash with a launcher intent, or with a
 * VIEW intent when the link property is set. It then waits for the splash to finish, builds the
 * activity the splash started, and prints its title, action bar subtitle and visible texts.
 */
package es.norverex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import es.norverex.android.testing.Await;
import es.norverex.android.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): the backend stand-in, the launcher intent or the VIEW link of
 * -Dlink=..., the splash, then the screen it opens and the texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("Backend stand-in at " + ApiServer.shared().getBaseUrl());
        // Set before the splash is built, so the app reads this id from the secure settings.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");

        String link = System.getProperty("link");
        // An empty link property is treated like an absent one.
        Intent launch = link == null || link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Await.until("the splash", splash::isFinishing);

        // The activity the splash asked to start; building it below needs an explicit component in
        // this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        Await.until("the screen's content", () -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\""
                + (screen.getActionBar() != null && screen.getActionBar().getSubtitle() != null ? " / " + screen.getActionBar().getSubtitle() : ""));
        printTexts(screen.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view, String indent) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent, so the texts print as one flat list in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
