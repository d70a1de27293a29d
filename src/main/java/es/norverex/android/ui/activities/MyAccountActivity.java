/*
 * Shows and edits the user's account. Once BaseActivity's login check succeeds,
 * AccountDetailLoader fetches the account with the stored session id, and onLoadFinished either
 * fills the form or, on a session error, invalidates the session and closes. The save button
 * copies the form back into _account, checks it, and starts SaveTask. SaveTask sends the profile
 * and then the notification settings, and stores them locally only when the last call succeeds.
 * The logout button runs LogoutTask, which resets the stored session whatever the server answers.
 */
package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.domain.Account;
import es.norverex.android.services.SyncManager;
import es.norverex.android.tasks.AccountDetailLoader;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.ErrorUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.WSAccounts;

/**
 * The user's account: profile and notification settings, saved to the server, and log out.
 */
public class MyAccountActivity extends BaseActivity
        implements BaseActivity.onBaseActivityInteractionListener,
        LoaderManager.LoaderCallbacks<BaseResponseObject<Account>>, View.OnClickListener {

    /**
     * The only loader here; initLoader with this id reuses a loader kept across a recreation.
     */
    private static final int LOADER_ID = 0;

    private SharedPreferencesManager _prefs;
    /**
     * Null until the first successful load, and onClick ignores clicks until then. Saving writes
     * the form into this object, so it holds the edits even if the save fails.
     */
    private Account _account;

    public static Intent newInstance(Context context) {
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setTitle(R.string.ab_title_my_account);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        _prefs = new SharedPreferencesManager(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);

        addBaseActivityInteractionListener(this);
        checkRequireLogin();
    }

    @Override
    public void onBaseActivityLoginResult(boolean success) {
        if (success) {
            // initLoader, not restartLoader: a loader that already holds a result delivers it
            // again, so a recreation does not fetch again.
            getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        } else {
            // Without a login the account cannot be shown, so the screen closes.
            finish();
        }
    }

    @Override
    public boolean onBaseActivityBackPressed() {
        return false;
    }

    @Override
    public Loader<BaseResponseObject<Account>> onCreateLoader(int id, Bundle args) {
        // The session id is read once, when the loader is created; a loader reused by initLoader
        // keeps the id it was given.
        return new AccountDetailLoader(this, _prefs.getUserSessionId());
    }

    @Override
    public void onLoadFinished(Loader<BaseResponseObject<Account>> loader, BaseResponseObject<Account> response) {
        // The progress view is hidden in every outcome, before the branch.
        findViewById(R.id.progress).setVisibility(View.GONE);
        // Needs both a successful response and valid data. Any other response shows the error text
        // unless it reports a session error, and that includes the empty error object
        // WebServiceLoader returns for a thrown call.
        if (response != null && response.isSuccessValid() && response.isDataValid()) {
            _account = response.getData();
            showAccount();
        } else if (response != null && response.isErrorFromSession()) {
            // A rejected session goes to ErrorUtilities.invalidUserSession before the screen
            // closes.
            ErrorUtilities.invalidUserSession(this, true);
            finish();
        } else {
            ((TextView) findViewById(R.id.error)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseResponseObject<Account>> loader) {
    }

    /**
     * Copies _account into the form. A null text value shows as an empty field, and a null
     * counter, switch or hour shows the Account default. Example: a null booking percent shows
     * DEFAULT_BOOKINGS_PERCENT rounded, and 42.6 shows 43.
     */
    private void showAccount() {
        findViewById(R.id.account_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.email)).setText(_account.getEmail());
        setText(R.id.name, _account.getName());
        setText(R.id.surnames, _account.getSurnames());
        setText(R.id.country, _account.getCountry());
        setText(R.id.postal_code, _account.getPostalCode());
        setText(R.id.phone, _account.getPhone());
        setText(R.id.range, _account.getUserRange());
        ((TextView) findViewById(R.id.bookings)).setText(getString(R.string.my_account_bookings,
                valueOr(_account.getBookingsTotal(), Account.DEFAULT_BOOKINGS_TOTAL),
                Math.round(valueOr(_account.getBookingsPercent(), Account.DEFAULT_BOOKINGS_PERCENT))));
        setChecked(R.id.noti_accept_app, valueOr(_account.getNotiAcceptFromApp(), Account.DEFAULT_NOTI_ACCEPT_FROM_APP));
        setChecked(R.id.noti_accept_email, valueOr(_account.getNotiAcceptFromEmail(), Account.DEFAULT_NOTI_ACCEPT_FROM_EMAIL));
        setChecked(R.id.noti_booking_app, valueOr(_account.getNotiBookingFromApp(), Account.DEFAULT_NOTI_BOOKING_FROM_APP));
        setChecked(R.id.noti_booking_email, valueOr(_account.getNotiBookingFromEmail(), Account.DEFAULT_NOTI_BOOKING_FROM_EMAIL));
        setChecked(R.id.noti_during_week, valueOr(_account.getNotiDuringWeek(), Account.DEFAULT_NOTI_DURING_WEEK));
        setChecked(R.id.noti_during_weekend, valueOr(_account.getNotiDuringWeekend(), Account.DEFAULT_NOTI_DURING_WEEKEND));
        setText(R.id.week_start_hour, valueOr(_account.getNotiDuringWeekStartHour(), Account.DEFAULT_NOTI_DURING_WEEK_START_HOUR));
        setText(R.id.week_end_hour, valueOr(_account.getNotiDuringWeekEndHour(), Account.DEFAULT_NOTI_DURING_WEEK_END_HOUR));
        setText(R.id.weekend_start_hour, valueOr(_account.getNotiDuringWeekendStartHour(), Account.DEFAULT_NOTI_DURING_WEEKEND_START_HOUR));
        setText(R.id.weekend_end_hour, valueOr(_account.getNotiDuringWeekendEndHour(), Account.DEFAULT_NOTI_DURING_WEEKEND_END_HOUR));
    }

    /**
     * Null fallback: valueOr(null, 8) gives 8 and valueOr(10, 8) gives 10.
     */
    private static <T> T valueOr(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Null becomes an empty field rather than the text that String.valueOf(null) would give.
     */
    private void setText(int id, Object value) {
        ((EditText) findViewById(id)).setText(value == null ? "" : String.valueOf(value));
    }

    /**
     * Takes a primitive boolean, so a null Boolean must be resolved with valueOr first or unboxing
     * throws.
     */
    private void setChecked(int id, boolean checked) {
        ((Switch) findViewById(id)).setChecked(checked);
    }

    private String text(int id) {
        // Trims the text, so a field of blanks is saved as an empty string.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /**
     * Empty or non-numeric text gives null instead of an exception. Example: " 9 " gives 9, while
     * "" or "9a" gives null.
     */
    private Integer number(int id) {
        try {
            return Integer.valueOf(text(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean checked(int id) {
        return ((Switch) findViewById(id)).isChecked();
    }

    @Override
    public void onClick(View view) {
        // Both buttons are ignored until the account has loaded, which also keeps the setters
        // below off a null object.
        if (_account == null) return;
        // Logout is checked first; any other click is treated as the save button.
        if (view.getId() == R.id.logout) {
            new LogoutTask().execute();
            return;
        }
        // Every field is copied back, including untouched ones, so the whole form goes to
        // SaveTask.
        _account.setName(text(R.id.name));
        _account.setSurnames(text(R.id.surnames));
        _account.setCountry(text(R.id.country));
        _account.setPostalCode(text(R.id.postal_code));
        _account.setPhone(text(R.id.phone));
        _account.setUserRange(number(R.id.range));
        _account.setNotiAcceptFromApp(checked(R.id.noti_accept_app));
        _account.setNotiAcceptFromEmail(checked(R.id.noti_accept_email));
        _account.setNotiBookingFromApp(checked(R.id.noti_booking_app));
        _account.setNotiBookingFromEmail(checked(R.id.noti_booking_email));
        _account.setNotiDuringWeek(checked(R.id.noti_during_week));
        _account.setNotiDuringWeekend(checked(R.id.noti_during_weekend));
        _account.setNotiDuringWeekStartHour(number(R.id.week_start_hour));
        _account.setNotiDuringWeekEndHour(number(R.id.week_end_hour));
        _account.setNotiDuringWeekendStartHour(number(R.id.weekend_start_hour));
        _account.setNotiDuringWeekendEndHour(number(R.id.weekend_end_hour));

        // Checks run in order, first the required fields and then the notification hours. Only the
        // first failure is shown, and nothing is sent.
        if (!_account.hasMinValuesForUpdateUserParams()) {
            Toast.makeText(this, R.string.msg_error_all_fields_needed, Toast.LENGTH_SHORT).show();
        } else if (!_account.areNotiHoursValid()) {
            Toast.makeText(this, R.string.msg_error_notification_hours, Toast.LENGTH_SHORT).show();
        } else {
            // Runs both web calls off the main thread.
            new SaveTask(_account).execute();
        }
    }

    /**
     * Sends the profile, then the notification settings; reports the first failure.
     */
    private class SaveTask extends AsyncTask<Void, Void, BaseResponseObject<String>> {
        private final Account _toSave;
        /**
         * Read when the task is constructed in onClick, so the background call does not read
         * preferences.
         */
        private final String _sessionId = _prefs.getUserSessionId();

        SaveTask(Account account) {
            _toSave = account;
        }

        @Override
        protected BaseResponseObject<String> doInBackground(Void... params) {
            try {
                BaseResponseObject<String> response = WSAccounts.updateUserParams(_sessionId, _toSave);
                // Stops at the first failure: a null or failed profile response is returned as it
                // is, and the notification call is not made.
                if (response == null || !response.isSuccessValid()) return response;
                // Once the profile call has succeeded, this second response alone decides the
                // outcome.
                return WSAccounts.updateNotificationParams(_sessionId, _toSave);
            } catch (Throwable t) {
                // Any thrown error becomes null, which onPostExecute reports with the default
                // error message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(BaseResponseObject<String> response) {
            // On success the account, its completed flag and the user range are also written to
            // preferences.
            if (response != null && response.isSuccessValid()) {
                _prefs.setAccount(_toSave);
                _prefs.setAccountCompleted(_toSave.isCompleted());
                _prefs.setUserRange(_toSave.getUserRange());
                Toast.makeText(MyAccountActivity.this, R.string.my_account_saved, Toast.LENGTH_SHORT).show();
            } else if (response != null && response.isErrorFromSession()) {
                ErrorUtilities.invalidUserSession(MyAccountActivity.this, true);
                finish();
            } else {
                Toast.makeText(MyAccountActivity.this, BaseResponse.WsError.getDefaultErrorMessage(MyAccountActivity.this), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ends the session on the server; the stored session and the local alarms go in any case.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        /**
         * Read before the task runs; onPostExecute then overwrites the stored id with the default.
         */
        private final String _sessionId = _prefs.getUserSessionId();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                WSAccounts.logout(_sessionId);
            } catch (Throwable t) {
                // the session is forgotten here all the same
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The stored id is set to the default value, not removed.
            _prefs.setUserSessionId(SharedPreferencesManager.PREFS_DEFAULT_USER_SESSION_ID);
            // Runs after the session id is reset; the screen then closes.
            SyncManager.forceSyncAndClear(MyAccountActivity.this);
            finish();
        }
    }
}
