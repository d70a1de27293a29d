/*
 * Handles a lost or missing login: both methods reset the stored session id to its default value,
 * show a short toast and can open the login screen.
 */
package es.norverex.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import es.norverex.android.R;
import es.norverex.android.modules.login.ui.activities.LoginActivity;

public class ErrorUtilities {

    public static void invalidUserSession(Context context, boolean isRedirectToLogin) {
        // The session id is cleared whether or not the user is then sent to login.
        new SharedPreferencesManager(context).setUserSessionId(SharedPreferencesManager.PREFS_DEFAULT_USER_SESSION_ID);
        Toast.makeText(context,
                R.string.msg_error_invalid_user_session_error_retry, Toast.LENGTH_SHORT).show();

        if (isRedirectToLogin) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Takes the same steps as invalidUserSession and differs only in the toast text.
     */
    public static void loginForContinue(Context context, boolean isRedirectToLogin) {
        new SharedPreferencesManager(context).setUserSessionId(SharedPreferencesManager.PREFS_DEFAULT_USER_SESSION_ID);
        Toast.makeText(context,
                R.string.msg_error_login_for_continue, Toast.LENGTH_SHORT).show();

        if (isRedirectToLogin) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

}
