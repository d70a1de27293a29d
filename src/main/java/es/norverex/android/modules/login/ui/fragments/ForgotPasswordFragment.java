/*
 * Password-reset form: the send button reads the email and rejects a blank one with a toast.
 * Otherwise it runs RecoverPasswordTask, which calls WSAccounts.changePassword off the UI thread
 * behind a non-cancelable progress dialog. Success opens ForgotPasswordOkActivity through the
 * host's onStartActivityForClose, so that screen's success closes this one too; any failure opens
 * ForgotPasswordFailActivity, which returns here. The task reads _email, _progressDialog and
 * _baseLoginActivity, which onActivityCreated sets before the button can start it.
 */
package es.norverex.android.modules.login.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.activities.ForgotPasswordFailActivity;
import es.norverex.android.modules.login.ui.activities.ForgotPasswordOkActivity;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSAccounts;

public class ForgotPasswordFragment extends Fragment {
    
    //region Instance properties
    private BaseLoginActivity _baseLoginActivity;
    private ProgressDialog _progressDialog;
    private String _email;
    //endregion
    
    //region Static methods
    public static ForgotPasswordFragment newInstance () {
        return new ForgotPasswordFragment();
    }
    //endregion

    
    //region Call backs
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        _baseLoginActivity = (BaseLoginActivity) getActivity();

        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setTitle("");
        _progressDialog.setMessage(getString(R.string.msg_sending_with_dots));
        _progressDialog.setIndeterminate(true);
        // Not cancelable, so the user can't dismiss it while the request runs; onPostExecute hides
        // it.
        _progressDialog.setCancelable(false);

        _email = null;

        Button sendButton = (Button) getActivity().findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                forgotPassword();
            }
        });
    }

    @Override
    public void onDestroy () {

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before the fragment goes away.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }

        super.onDestroy();
    }
    //endregion


    //region Private methods
    private void forgotPassword () {

        _email = ((TextView) getView().findViewById(R.id.email)).getText().toString();

        // Blank input never reaches the web service; the toast reuses the all-fields-needed
        // message.
        if (StringUtilities.isBlank(_email)) {

            Toast
                    .makeText(getActivity(),
                              R.string.msg_error_all_fields_needed,
                              Toast.LENGTH_SHORT)
                    .show();

        } else {

            new RecoverPasswordTask().execute();
        }
    }
    //endregion


    //region Inner classes
    public class RecoverPasswordTask extends AsyncTask<String, Integer, BaseResponseObject<String>> {

        //region Background
        @Override
        protected void onPreExecute () {
            _progressDialog.show();
        }
        
        @Override
        protected BaseResponseObject<String> doInBackground (String... params) {

            // If changePassword throws, this preset BaseResponseObjectErrorString is returned
            // instead, so onPostExecute still receives an object.
            BaseResponseObject<String> baseResponseObject = new BaseResponseObjectErrorString<>();

            try {

                baseResponseObject = WSAccounts.changePassword(_email);

            } catch (Throwable e) {
                // Catching Throwable covers runtime errors too, so a failing request is logged and
                // handled as a response instead of crashing the background thread.
                Log.d("", "WebService error: ", e);
            }

            return baseResponseObject;
        }

        @Override
        protected void onPostExecute (BaseResponseObject<String> baseResponseObject) {

            if (_progressDialog.isShowing()) {
                _progressDialog.hide();
            }

            // the screen was left while the request was sent
            if (getActivity() == null) return;

            // Both checks must pass to reach the OK screen; a valid success flag with invalid data
            // still goes to the fail screen.
            if ((baseResponseObject.isSuccessValid()) && (baseResponseObject.isDataValid())) {

                Intent intent = new Intent(getActivity(), ForgotPasswordOkActivity.class);
                // Started with LOGIN_REQUEST, so the OK screen's RESULT_SUCCESS makes
                // BaseLoginActivity finish the host as well.
                _baseLoginActivity.onStartActivityForClose(intent);

            } else {

                Intent intent = new Intent(getActivity(), ForgotPasswordFailActivity.class);
                // Plain startActivity: the fail screen sends no result, and finishing it returns
                // to this form.
                startActivity(intent);
            }
        }
        //endregion
    }
    //endregion
}
