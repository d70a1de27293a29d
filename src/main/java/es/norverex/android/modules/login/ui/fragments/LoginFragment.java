/*
 * Shows an email and password login form and sends the credentials on a background LoginTask,
 * together with the device and push ids from shared preferences. The task shows a non-cancelable
 * progress dialog while it runs. A non-blank session id in the reply is saved and the hosting
 * BaseLoginActivity is told to finish with success. Any other reply replaces the container with a
 * LoginPopupFail carrying either a blocked-account or an invalid-values message. A clickable span
 * in the forgot-password text opens ForgotPasswordActivity. The click handler and the task rely on
 * the activity and preferences references set in onActivityCreated.
 */
package es.norverex.android.modules.login.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.activities.ForgotPasswordActivity;
import es.norverex.android.services.SyncManager;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponse;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSAccounts;
import es.norverex.android.widgets.text.ClickableURLSpan;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

public class LoginFragment extends BaseLoadingFragment implements
		View.OnClickListener, ClickableURLSpan.OnClickListener {

	/**
	 * Id given to the password span and matched in onClick(View, int). It only has to differ from
	 * other span ids passed to this fragment's listener.
	 */
	private final static int PASSWORD_CLICKABLE_ID = 0;

	/**
	 * Built in onCreateView, shown and hidden by LoginTask, and dismissed in onDestroy.
	 */
	private ProgressDialog _progressDialog;

	private EditText _emailET;
	private EditText _passwordET;
	private Button _loginBtn;

	private TextView _forgotPasswordTV;

	/**
	 * Set by casting the host in onActivityCreated, so attaching this fragment to any other
	 * activity type throws ClassCastException.
	 */
	private BaseLoginActivity _baseLoginActivity;
	private SharedPreferencesManager _sharedPreferencesManager;

	public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		return fragment;
	}

	public LoginFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_login, container, false);

		_progressDialog = new ProgressDialog(getActivity());
		_progressDialog.setTitle("");
		_progressDialog.setMessage(getString(R.string.msg_loging));
		_progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it and tap login again while a request is
		// pending.
		_progressDialog.setCancelable(false);

		_forgotPasswordTV = (TextView) view
				.findViewById(R.id.login_forgot_password_tv);

		_emailET = (EditText) view.findViewById(R.id.login_email);
		_passwordET = (EditText) view.findViewById(R.id.login_password);

		_loginBtn = (Button) view.findViewById(R.id.login_btn);
		_loginBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onDestroy() {

		// The null check covers a fragment destroyed before onCreateView ever built the dialog.
		if (null != _progressDialog) {
			_progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_baseLoginActivity = (BaseLoginActivity) getActivity();
		_sharedPreferencesManager = new SharedPreferencesManager(getActivity()
				.getApplicationContext());

		// Builds "part 1", a space and the password word, then marks that same password string as
		// clickable with PASSWORD_CLICKABLE_ID and this fragment as the listener.
		SpannableStringBuilderExtended termsAndPrivacyTextBuilder = new SpannableStringBuilderExtended();

		termsAndPrivacyTextBuilder
				.append(getString(R.string.login_forgot_password_part_1));
		termsAndPrivacyTextBuilder.append(" ");

		termsAndPrivacyTextBuilder
				.append(getString(R.string.login_forgot_password_password));

		termsAndPrivacyTextBuilder
				.clickable(
						getString(R.string.login_forgot_password_password),
						PASSWORD_CLICKABLE_ID,
						getResources().getColor(R.color.red_light),
						(ClickableURLSpan.OnClickListener) LoginFragment.this);

		_forgotPasswordTV.setText(termsAndPrivacyTextBuilder);
		// Without LinkMovementMethod the TextView passes no touches to the clickable span.
		_forgotPasswordTV.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v, int clickableId) {
		switch (clickableId) {
		case PASSWORD_CLICKABLE_ID:
			startActivity(new Intent(getActivity(),
					ForgotPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:

			// Only completely empty fields are rejected, so a whitespace-only email or password is
			// still sent.
			if (_emailET.getText().length() == 0
					|| _passwordET.getText().length() == 0) {
				Toast.makeText(getActivity(),
						R.string.msg_error_all_fields_needed, Toast.LENGTH_SHORT)
						.show();
			} else {

				// A true result from showRebootAppForUpdate stops the login here, so no task is
				// started.
				if (!OtherUtilities.showRebootAppForUpdate(getActivity(),
						_sharedPreferencesManager.getDeviceId(),
						_sharedPreferencesManager.getPushId())) {
					// Each valid click starts a new task with the field values as they are at that
					// moment.
					new LoginTask(_emailET.getText().toString(), _passwordET
							.getText().toString()).execute();
				}

			}

			break;
		default:
			break;
		}

	}

	/**
	 * Login task in background
	 */
	public class LoginTask extends
			AsyncTask<String, Integer, BaseResponseObject<String>> {
		/**
		 * Captured in the constructor, so edits made to the fields after the click do not change
		 * the request.
		 */
		final String email;
		final String password;

		/**
		 * Task for login in user
		 */
		public LoginTask(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			_progressDialog.show();
		}

		@Override
		protected BaseResponseObject<String> doInBackground(String... args) {
			// Starts with an error-typed object so that a thrown exception still returns a
			// non-null response for onPostExecute to check.
			BaseResponseObject<String> responseObject = new BaseResponseObjectErrorString<String>();
			try {
				responseObject = WSAccounts.login(email, password,
						_sharedPreferencesManager.getDeviceId(),
						_sharedPreferencesManager.getPushId());
			} catch (Throwable e) {
				// Every Throwable, including network and parsing failures, is logged and swallowed
				// here.
				Log.d("", "WebService error: ", e);
			}
			return responseObject;
		}

		@Override
		protected void onPostExecute(BaseResponseObject<String> data) {

			if (_progressDialog.isShowing()) {
				// hide keeps the dialog instance so the next attempt can show it again; onDestroy
				// does the final dismiss.
				_progressDialog.hide();
			}

			// the screen was left while the login was sent
			if (getActivity() == null) return;

			// The sync is forced after every completed attempt, whether the login succeeded or
			// failed.
			SyncManager.forceSync(getActivity());

			// Success needs all three checks: a valid success flag, valid data and a non-blank
			// session id. For example, a successful reply carrying "   " as data still takes the
			// failure branch.
			if (data.isSuccessValid() && data.isDataValid()
					&& !StringUtilities.isBlank(data.getData())) {
				SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(
						getActivity());
				sharedPreferencesManager.setUserSessionId(data.getData());
				_baseLoginActivity.setSuccessAndFinish();
			} else {

				String message;

				// Only BLOCKED_ACCOUNT gets its own text; a null error or any other error shows
				// the invalid-values message.
				if (null != data.parsedError()
						&& data.parsedError() == BaseResponse.WsError.BLOCKED_ACCOUNT) {
					message = getString(R.string.msg_error_blocked_account);
				} else {
					message = getString(R.string.login_popup_fail_invalid_values);
				}

				// The popup replaces the form in fragment_container_FL and is added to the back
				// stack, so going back shows the form again.
				final FragmentManager fm = getFragmentManager();
				final FragmentTransaction ft = fm.beginTransaction();
				final LoginPopupFail loginPopupFail = LoginPopupFail
						.newInstance(message);
				ft.replace(R.id.fragment_container_FL, loginPopupFail);
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	}

}
