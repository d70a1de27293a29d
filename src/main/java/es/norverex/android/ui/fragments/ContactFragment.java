/*
 * Shows a contact form to a logged-in user, but only once the account's email is confirmed, and
 * sends that form through a background web call. onStart calls loadAccount once per attach; it
 * reads the session id from shared preferences, restarts the account loader and reveals the form.
 * onActivityCreated also starts the loader whenever a session id is stored. When the account
 * arrives, onLoadFinished either shows the form or runs ResendEmailTask, which asks the server to
 * resend the confirmation and then shows a dialog. _sessionId is shared by the loader and both
 * tasks, and both tasks report their outcome to the hosting activity through
 * ContactFragmentListener.
 */
package es.norverex.android.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.domain.Account;
import es.norverex.android.tasks.AccountDetailLoader;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.ui.dialogs.DialogBuilder;
import es.norverex.android.ui.dialogs.DialogWithMessage;
import es.norverex.android.utilities.ErrorUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSContact;
import es.norverex.android.webservice.WSEmailConfirmation;

public class ContactFragment extends BaseLoadingFragment implements LoaderManager.LoaderCallbacks<BaseResponseObject<Account>> {

    /**
     * Both initLoader and restartLoader use this id, so a restart replaces the same account loader
     * rather than adding a second one.
     */
    private static final int LOADER_ID = 1;

    /**
     * Set in onAttach from the hosting activity; ContactTask calls it after every send, and
     * ResendEmailTask calls it when its dialog button is tapped.
     */
    private ContactFragmentListener   _listener;
    private ContactTask               _contactTask;
    private ResendEmailTask           _resendEmailTask;

    /**
     * Read by onCreateLoader and by both tasks at run time, so it must be set before any of them
     * starts; it is null when no session is stored.
     */
    private String        _sessionId;
    private ProgressDialog  _progressDialog;

    /**
     * Reset on every attach and set after the first onStart load, so later onStart calls in the
     * same attachment do not reload. loadAccount also reads it, so a logged-out user sees the
     * error view only when loadAccount runs after that first load.
     */
    private boolean       _loaded;

    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    public ContactFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            _loaded = false;
            // A host that does not implement the listener fails here with a message naming the
            // activity, instead of failing later inside a task callback.
            _listener = (ContactFragmentListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ContactFragmentListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The account is loaded at most once per attach, and only while an activity is present,
        // because loadAccount needs it for preferences and view lookups.
        if (getActivity() != null && !_loaded) {
            loadAccount();
            _loaded = true;
        }
    }

    @Override
    public View obtainContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a stored session the loader is never initialised here, so the content stays
        // hidden.
        _sessionId = new SharedPreferencesManager(getActivity()).getUserSessionId();
        // Content is hidden at start
        setContentShown(false);
        // This needs the fragment's view, which exists by now because onCreateView runs before
        // onActivityCreated.
        hideKeyword();
        if(_sessionId != null){
            getLoaderManager().initLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public void onStop() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, and onPostExecute is
        // where the progress dialog is normally dismissed, so it is dismissed here instead.
        if (_contactTask != null && _contactTask.getStatus() == AsyncTask.Status.RUNNING) {
            _contactTask.cancel(true);
            if (_progressDialog != null && _progressDialog.isShowing()) {
                _progressDialog.dismiss();
            }
        }
        // Cancelling before completion means onPostExecute never runs, so the confirmation dialog
        // does not appear after the fragment stops.
        if (_resendEmailTask != null && _resendEmailTask.getStatus() == AsyncTask.Status.RUNNING) {
            _resendEmailTask.cancel(true);
        }
        super.onStop();
    }

    public void loadAccount(){
        // Cleared first so that a logged-out user leaves it null instead of keeping an old
        // session.
        _sessionId = null;
        final SharedPreferencesManager preferences = new SharedPreferencesManager(ContactFragment.this.getActivity());
        if (preferences.isUserLoggedIn()) {
            _sessionId = preferences.getUserSessionId();
            // restartLoader drops earlier results and builds a new loader, and onCreateLoader
            // reads the freshly set _sessionId.
            getLoaderManager().restartLoader(LOADER_ID, null, this);
            // The form is shown straight away; when the load finishes with an unconfirmed email,
            // onLoadFinished starts the resend flow instead.
            loadContactForm();
        }else{
            if(_loaded) {
                setErrorVisible();
            }
        }
    }

    /**
     * Hides the soft keyboard using the fragment view's window token, so both the activity and the
     * view must exist when this is called.
     */
    public void hideKeyword(){
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public Loader<BaseResponseObject<Account>> onCreateLoader(final int loaderId, final Bundle args) {
        // The loader captures _sessionId at creation, so a later change to the field has no effect
        // until restartLoader is called.
        return new AccountDetailLoader(getActivity(), _sessionId);
    }

    @Override
    public void onLoadFinished(final Loader<BaseResponseObject<Account>> loaderId, final BaseResponseObject<Account> response) {
            // The response must pass both the success and data checks; any other response,
            // including a failed call, shows the error view.
            if (response.isSuccessValid() && response.isDataValid()) {
                // A missing confirmation flag counts as unconfirmed and takes the resend path.
                if(response.getData().getEmailConfirmed() != null && response.getData().getEmailConfirmed()) {
                    loadContactForm();
                    setContentShown(true);
                }else{
                    // A new task is built each time because an AsyncTask instance can be executed
                    // only once.
                    _resendEmailTask = new ResendEmailTask();
                    _resendEmailTask.execute();
                    hideKeyword();
                }
            }else{
                setErrorVisible();
            }
    }

    @Override
    public void onLoaderReset(final Loader<BaseResponseObject<Account>> loaderId) { /*ignored*/ }

    /**
     * Views are looked up through the activity, so the fragment's layout must already be attached.
     * The method swaps the loading panel for the form, fills the fixed labels, focuses the subject
     * field, then sends it a synthetic ACTION_UP event at its origin stamped with the current
     * uptime.
     */
    public void loadContactForm(){
        ((LinearLayout) getActivity().findViewById(R.id.contact_loading_LL)).setVisibility(View.GONE);
        ((LinearLayout) getActivity().findViewById(R.id.contact_form)).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.contact_form_to)).setText(R.string.contact_form_to);
        ((TextView) getActivity().findViewById(R.id.contact_form_subject_text)).setText(R.string.contact_form_subject);
        EditText txtView = (EditText) getActivity().findViewById(R.id.contact_form_subject_edit);
        txtView.requestFocus();
        txtView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void afterSendConfirmationEmail(){
    }

    /**
     * Every call starts a fresh task; the subject and body are read from the fields when the task
     * runs, not here.
     */
    public void sendContactForm(){
        _contactTask = new ContactTask();
        _contactTask.execute();
    }

    /**
     * Implemented by the hosting activity: afterSendContactEmail follows every finished send, and
     * afterSendConfirmationEmail follows a tap on the confirmation dialog's button.
     */
    public interface ContactFragmentListener {
        /**
         * Called when the send email response arrives.
         *
         * @param successWebService     if the operation has been complete without any problem.
         * @param error Error produced if the wsdata has not been loaded with success.
         */
        void afterSendContactEmail(boolean successWebService, BaseResponse.WsError error);

        /**
         * Called when the dialog shown after resending the confirmation email is accepted.
         *
         * @param successWebService     if the operation has been complete without any problem.
         * @param error Error produced if the wsdata has not been loaded with success.
         */
        void afterSendConfirmationEmail(boolean successWebService, BaseResponse.WsError error);
    }

    /**
     * Shows a blocking progress dialog, posts the subject and body with the session id, then shows
     * a toast with the outcome and notifies the listener.
     */
    private class ContactTask extends AsyncTask<Void, Void, BaseResponseObject<String>> {

        @Override
        protected void onPreExecute() {
            // Indeterminate, with an empty title; it cannot be cancelled, so it stays up until
            // onPostExecute or onStop dismisses it.
            _progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.contact_form_sending_dots),
                    true);
            _progressDialog.setCancelable(false);
        }

        @Override
        protected BaseResponseObject<String> doInBackground(final Void... voids) {
            // Starts as an error-string response, so an exception from the web call hands a
            // failure object to onPostExecute rather than nothing.
            BaseResponseObject<String> result = new BaseResponseObjectErrorString<>();

            try {
                // The text is taken from the activity's fields at send time.
                final EditText editTextSubject = (EditText) getActivity().findViewById(R.id.contact_form_subject_edit);
                final EditText editTextMessage = (EditText) getActivity().findViewById(R.id.contact_form_body);
                result = WSContact.sendContactForm(_sessionId, editTextSubject.getText().toString(), editTextMessage.getText().toString());
            } catch (final Throwable e) {
                Log.d("","WebService error: ",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final BaseResponseObject<String> result) {
            _progressDialog.dismiss();
            boolean success = true;
            BaseResponse.WsError error = null;
            // On failure there are three cases: with no parsed error, a default message is shown;
            // with a session error, the session-invalid handling runs; otherwise, the parsed
            // error's own message is shown. The listener then gets false and the parsed error,
            // which may be null.
            if (!(result != null && result.isSuccessValid() && result.isDataValid())) {
                error = result.parsedError();
                if(result.parsedError() == null) {
                    Toast.makeText(getActivity(), BaseResponse.WsError.getDefaultErrorMessage(getActivity()), Toast.LENGTH_SHORT).show();
                }else{
                    if(result.isErrorFromSession()){
                        ErrorUtilities.invalidUserSession(getActivity(), true);
                    }else{
                        Toast.makeText(getActivity(), result.parsedError().getMessage(getActivity(), null), Toast.LENGTH_SHORT).show();
                    }
                }
                success = false;
            }else{
                Toast.makeText(getActivity(), R.string.contact_form_message_sended, Toast.LENGTH_SHORT).show();
            }
            // Reached on success and on failure alike, after the toast or the session handling.
            _listener.afterSendContactEmail(success, error);

        }

    }

    /**
     * Asks the server to resend the confirmation email, then shows a dialog whose text depends on
     * whether that worked. The dialog's button later forwards the stored outcome to the listener.
     */
    private class ResendEmailTask extends AsyncTask<Void, Void, BaseResponseObject<String>> implements DialogWithMessage.OnClickListener {

        /**
         * These fields carry the outcome from onPostExecute to onClick, which runs only when the
         * user taps the dialog button.
         */
        private BaseResponse.WsError wsError;
        private boolean success;

        @Override
        protected void onPreExecute() { /*ignored*/ }

        @Override
        protected BaseResponseObject<String> doInBackground(final Void... voids) {
            // As in ContactTask, an exception leaves this error response as the result instead of
            // null.
            BaseResponseObject<String> result = new BaseResponseObjectErrorString<>();

            try {
                result = WSEmailConfirmation.resendEmailConfirmation(_sessionId);
            } catch (final Throwable e) {
                Log.d("","WebService error: ",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final BaseResponseObject<String> result) {

            String message;
            // Reset on each completion so a failed call never reports a stale success or error.
            success = false;
            wsError = null;
            // On success the message says confirmation is needed; on failure a variant of that
            // message is used and the parsed error is kept, but only when a result exists.
            if (result != null && result.isSuccessValid() && result.isDataValid()) {
                success = true;
                message = getString(R.string.msg_error_confirmation_email_needed);
            }else{
                if (result != null) {
                    wsError = result.parsedError();
                }
                message = getString(R.string.msg_error_confirmation_email_needed_without_send);
            }

            // This task is the positive button's listener, so onClick below reads its fields.
            DialogBuilder builder = new DialogBuilder(getActivity(), getFragmentManager());
            builder.setTitle(R.string.contact_form_confirmation_email_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.btn_continue, this)
                    .show();
        }

        @Override
        public void onClick(DialogFragment dialog, int which) {
            // Forwards the outcome stored in onPostExecute; the listener is called only after the
            // user taps the button.
            _listener.afterSendConfirmationEmail(success, wsError);
        }
    }
}
