/*
 * Starts SetAlarmActivity, whose creation runs the login gate of BaseActivity, and checks three
 * outcomes: with no session the login popup is started for a result and a cancelled result
 * finishes the screen, an OK result keeps the screen, and a stored session lets it through with no
 * popup.
 */
package es.norverex.android.ui.bases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import es.norverex.android.modules.alarms.activities.SetAlarmActivity;
import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.utilities.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The login gate of BaseActivity, through SetAlarmActivity, which asks for it on creation.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityLoginGateTest {

    private ActivityController<SetAlarmActivity> startSetAlarm() {
        // A multi-shop intent for id 7 at 19.99, and setup() runs through resume so the gate has
        // run before the test looks.
        Intent intent = SetAlarmActivity.newMultiShopIntentInstance(RuntimeEnvironment.getApplication(), 7, "19.99");
        return Robolectric.buildActivity(SetAlarmActivity.class, intent).setup();
    }

    @Test
    public void loggedOutOpensLoginPopupAndCancelClosesTheScreen() {
        SetAlarmActivity activity = startSetAlarm().get();
        ShadowActivity shadow = shadowOf(activity);

        // The popup must be started for a result, since the gate decides from that result whether
        // the screen stays.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginPopupActivity.class.getName(), login.intent.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Hands back a result for the popup's own intent, so the shadow delivers it with the
        // request code the gate used.
        shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSuccessKeepsTheScreen() {
        SetAlarmActivity activity = startSetAlarm().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();

        shadow.receiveResult(login.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInPassesAtOnce() {
        // Any stored session id counts as logged in here; nothing checks it against the backend.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).setUserSessionId("session-1");

        SetAlarmActivity activity = startSetAlarm().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
