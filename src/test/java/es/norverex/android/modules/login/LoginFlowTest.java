/*
 * Drives the login, sign-up, password reset, account and legal page screens under Robolectric,
 * against the Backend behind ApiServer, whose rules decide most outcomes checked here. When one
 * screen starts another, the started intent is read from the shadow activity and is either
 * checked, fed back with receiveResult, or used to build the next screen. Replies are
 * asynchronous, so their effects are awaited with Await.until. A message asserted with no wait
 * must therefore come from a check the screen makes before sending anything. setUp stores no
 * session, so each test starts logged out unless it stores one itself.
 */
package es.norverex.android.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.activities.CompleteFieldsPopupActivity;
import es.norverex.android.modules.login.ui.activities.ForgotPasswordActivity;
import es.norverex.android.modules.login.ui.activities.ForgotPasswordFailActivity;
import es.norverex.android.modules.login.ui.activities.ForgotPasswordOkActivity;
import es.norverex.android.modules.login.ui.activities.LoginActivity;
import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.modules.login.ui.activities.SignInActivity;
import es.norverex.android.modules.login.ui.activities.WelcomeLoginActivity;
import es.norverex.android.testing.Await;
import es.norverex.android.ui.activities.AssetWebViewActivity;
import es.norverex.android.ui.activities.MyAccountActivity;
import es.norverex.android.utilities.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, sign up, password reset, the account and the legal pages, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * A manager over the test application's preferences, which the screens also use. Sessions set
     * here reach the screens, and their logins and logouts can be read back.
     */
    private SharedPreferencesManager _prefs;

    @Before
    public void setUp() {
        ApiServer.shared();
        // Device and push ids are stored before any screen is built.
        _prefs = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        _prefs.setDeviceId("device-1");
        _prefs.setPushId("push-1");
    }

    /**
     * Sets text on the view with id. A view that isn't an EditText throws ClassCastException, and
     * a missing view throws NullPointerException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the next plainly started activity and returns its class name, or null when none was
     * started. Each call consumes one intent.
     */
    private static String startedClass(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void chooserStartsLoginForCloseAndClosesOnItsSuccess() {
        Activity popup = Robolectric.buildActivity(LoginPopupActivity.class).setup().get();
        popup.findViewById(R.id.login).performClick();

        ShadowActivity.IntentForResult login = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(BaseLoginActivity.LOGIN_REQUEST, login.requestCode);

        // receiveResult with the started intent finds its request code, so the popup's
        // onActivityResult gets LOGIN_REQUEST with RESULT_OK and null data.
        shadowOf(popup).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
    }

    @Test
    public void chooserNotNowCancels() {
        Activity popup = Robolectric.buildActivity(LoginPopupActivity.class).setup().get();
        popup.findViewById(R.id.not_now).performClick();

        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
    }

    @Test
    public void logInStoresTheSession() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_email, "ana@example.com");
        // Backend.login matches the e-mail without regard to case and the password exactly, and
        // refuses a blocked account. On success it replies with a new session id.
        type(activity, R.id.login_password, "1234");
        activity.findViewById(R.id.login_btn).performClick();

        // The screen finishes on success; the wait covers the asynchronous reply.
        Await.until("the login", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(_prefs.isUserLoggedIn());

        // the screen is left while the login is sent: its reply keeps the app running
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
        // A second login screen with the same values; its request is held until this screen is
        // destroyed.
        type(left.get(), R.id.login_email, "ana@example.com");
        type(left.get(), R.id.login_password, "1234");
        Await.leaveWhileTasksRun(left, () -> left.get().findViewById(R.id.login_btn).performClick());
    }

    @Test
    public void wrongPasswordShowsTheFailScreen() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_email, "ana@example.com");
        // A known address with a wrong password gets INVALID_CREDENTIALS from the Backend, the
        // same code an unknown address gets.
        type(activity, R.id.login_password, "wrong");
        activity.findViewById(R.id.login_btn).performClick();

        // The fail text appears in a view of this same screen, which stays open.
        Await.until("the fail screen", () -> activity.findViewById(R.id.info) != null);
        assertEquals(activity.getString(R.string.login_popup_fail_invalid_values),
                ((TextView) activity.findViewById(R.id.info)).getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(_prefs.isUserLoggedIn());
    }

    @Test
    public void signUpOpensWelcomeWithTheNewSession() {
        Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.name, "Marta");
        type(activity, R.id.surname, "Pérez");
        // A Backend that already holds this address refuses the sign-up with EXISTING_ACCOUNT, and
        // no welcome screen starts.
        type(activity, R.id.email, "marta@example.com");
        type(activity, R.id.password, "secreta");
        activity.findViewById(R.id.sign_in).performClick();

        // The welcome screen is started for a result after the reply, which carries the new
        // account's session.
        Await.until("the welcome screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent welcome = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WelcomeLoginActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(_prefs.isUserLoggedIn());

        // Built from the started intent. Its begin button finishes it with RESULT_OK at once, with
        // no request to wait for.
        Activity welcomeScreen = Robolectric.buildActivity(WelcomeLoginActivity.class, welcome).setup().get();
        welcomeScreen.findViewById(R.id.begin_BTN).performClick();
        assertTrue(welcomeScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcomeScreen).getResultCode());
    }

    @Test
    public void signUpRulesShowTheirMessages() {
        Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.name, "Ana");
        type(activity, R.id.surname, "García");
        type(activity, R.id.email, "ana@example.com");
        // A 3-character password is refused by the screen itself. The toast is asserted right
        // after the click with no wait, before any reply could come back.
        type(activity, R.id.password, "123");
        activity.findViewById(R.id.sign_in).performClick();
        // trim and contains let the toast text differ from the resource by surrounding text or
        // whitespace.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.msg_error_password_with_minimium_4_chars).trim()));

        type(activity, R.id.password, "1234");
        // With 4 characters the sign-up is sent, but the address belongs to an existing account,
        // so Backend.signUp answers EXISTING_ACCOUNT.
        activity.findViewById(R.id.sign_in).performClick();
        // The resource is filled with the address typed, so the toast must name that address.
        String taken = activity.getString(R.string.msg_error_existing_email, "ana@example.com");
        Await.until("the taken e-mail message", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(_prefs.isUserLoggedIn());

        // the screen is left while the sign-up is sent: its reply keeps the app running
        ActivityController<SignInActivity> left = Robolectric.buildActivity(SignInActivity.class).setup();
        type(left.get(), R.id.name, "Ana");
        type(left.get(), R.id.surname, "García");
        type(left.get(), R.id.email, "ana@example.com");
        type(left.get(), R.id.password, "1234");
        // The held request is a sign-up the Backend refuses, and its reply reaches a destroyed
        // screen.
        Await.leaveWhileTasksRun(left, () -> left.get().findViewById(R.id.sign_in).performClick());
    }

    @Test
    public void passwordResetGoesToOkOrFail() {
        Activity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Backend.passwordReset answers OK for the address of any account, ignoring case, and
        // UNKNOWN_EMAIL for one it doesn't hold.
        type(activity, R.id.email, "ana@example.com");
        activity.findViewById(R.id.send).performClick();
        Await.until("the ok screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(ForgotPasswordOkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Clears the plainly started intents, so the peek below can only return an intent started
        // by the second send.
        shadowOf(activity).clearNextStartedActivities();

        type(activity, R.id.email, "nadie@example.com");
        activity.findViewById(R.id.send).performClick();
        // The fail screen, unlike the OK one, is started plainly, so the plain list is peeked
        // here.
        Await.until("the fail screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ForgotPasswordFailActivity.class.getName(), startedClass(activity));

        // the screen is left while the request is sent: its reply keeps the app running
        ActivityController<ForgotPasswordActivity> left = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        type(left.get(), R.id.email, "nadie@example.com");
        Await.leaveWhileTasksRun(left, () -> left.get().findViewById(R.id.send).performClick());
    }

    @Test
    public void completeAccountPopupOpensMyAccount() {
        Activity popup = Robolectric.buildActivity(CompleteFieldsPopupActivity.class).setup().get();
        // Checked without a wait: the popup starts MyAccountActivity and finishes within the
        // click.
        popup.findViewById(R.id.complete).performClick();

        assertEquals(MyAccountActivity.class.getName(), startedClass(popup));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void myAccountShowsSavesAndLogsOut() {
        // Opens a session for another account of the data; sessionFor throws if the address isn't
        // there.
        String session = ApiServer.shared().getBackend().sessionFor("luis@example.com");
        _prefs.setUserSessionId(session);
        Activity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The e-mail field fills only after the profile reply. Backend.profile sends the account's
        // fields minus password, blocked and id.
        Await.until("the account", () -> "luis@example.com".equals(((TextView) activity.findViewById(R.id.email)).getText().toString()));

        type(activity, R.id.surnames, "Martín");
        type(activity, R.id.country, "España");
        type(activity, R.id.postal_code, "28013");
        type(activity, R.id.phone, "600000002");
        type(activity, R.id.range, "25");
        // Backend.updateProfile refuses with INVALID_ARGUMENTS any hour outside 0 to 23; 9, 20, 10
        // and 14 all pass.
        type(activity, R.id.week_start_hour, "9");
        type(activity, R.id.week_end_hour, "20");
        type(activity, R.id.weekend_start_hour, "10");
        type(activity, R.id.weekend_end_hour, "14");
        activity.findViewById(R.id.save).performClick();
        // The saved toast comes with the reply, so the test waits for it.
        Await.until("the save", () -> activity.getString(R.string.my_account_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Saving with these fields sets the account-completed flag in the preferences.
        assertTrue(_prefs.getAccountCompleted());

        activity.findViewById(R.id.logout).performClick();
        Await.until("the logout", activity::isFinishing);
        assertFalse(_prefs.isUserLoggedIn());
    }

    @Test
    public void myAccountRefusesHoursOutOfOrder() {
        _prefs.setUserSessionId(ApiServer.shared().getBackend().sessionFor("ana@example.com"));
        Activity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The container is shown once the profile has loaded, so the typed values aren't
        // overwritten by it.
        Await.until("the account", () -> activity.findViewById(R.id.account_container).isShown());

        // Backend.updateProfile would accept 20 and 9, since it only checks that each hour lies in
        // 0 to 23. The refusal must come from the screen, which the no-wait assertion below also
        // shows.
        type(activity, R.id.week_start_hour, "20");
        type(activity, R.id.week_end_hour, "9");
        activity.findViewById(R.id.save).performClick();

        assertEquals(activity.getString(R.string.msg_error_notification_hours), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidSessionClearsTheStoredSession() {
        // A session id the Backend never issued, so the profile call is answered INVALID_SESSION.
        _prefs.setUserSessionId("expired-session");
        Activity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

        // The screen finishes on that answer; the wait covers the reply.
        Await.until("the session error", activity::isFinishing);
        assertFalse(_prefs.isUserLoggedIn());
        // After clearing the session, the screen starts LoginActivity plainly.
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void legalPageLoadsItsAsset() throws Exception {
        Activity activity = Robolectric.buildActivity(AssetWebViewActivity.class, AssetWebViewActivity.newIntentInstance(
                RuntimeEnvironment.getApplication(), "Política de privacidad", "privacy_policy.html")).setup().get();

        // Title and URL are set during setup from the intent's extras, so no wait is needed.
        assertEquals("Política de privacidad", activity.getTitle().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/values/es/privacy_policy.html", url);
        activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }
}
