/*
 * Registration form that copies name, surnames, email and password into one Account and checks
 * them. If they pass, it sends them on SignInTask with device and push ids read once from
 * preferences. On success the session id is saved and WelcomeLoginActivity is opened with it
 * through the host's onStartActivityForClose. On failure a toast explains the parsed error. The
 * terms text carries two clickable spans that open asset pages in AssetWebViewActivity. The
 * have-account button switches to LoginActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import es.norverex.android.R;
import es.norverex.android.domain.Account;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.activities.LoginActivity;
import es.norverex.android.modules.login.ui.activities.WelcomeLoginActivity;
import es.norverex.android.ui.activities.AssetWebViewActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.webservice.BaseResponseObject;
import es.norverex.android.webservice.BaseResponseObjectErrorString;
import es.norverex.android.webservice.WSAccounts;
import es.norverex.android.widgets.text.ClickableURLSpan;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

public class SignInFragment extends BaseLoadingFragment implements
		ClickableURLSpan.OnClickListener, View.OnClickListener {

	/**
	 * Ids for the two spans in the terms text; they must stay distinct because onClick(View, int)
	 * switches on them.
	 */
	private final static int TERMS_CLICKABLE_ID = 0;
	private final static int PRIVACY_CLICKABLE_ID = 1;

	private final static int REQUEST_CODE__FACEBOOK_LOGIN = 100;

	private BaseLoginActivity _baseLoginActivity;

	private TextView _termsAndConditions;

	private Button _signIn;
	private Button _fillWithFacebook;
	private Button _haveAccount;

	/**
	 * A single Account reused for every attempt. setAccount overwrites all four fields before each
	 * check, and SignInTask reads the same object on its background thread.
	 */
	private Account _account;
	/**
	 * Both ids are read once in onActivityCreated, so later changes to the stored values are not
	 * seen by this fragment.
	 */
	private String _deviceId;
	private String _pushId;

	private ProgressDialog _progressDialog;

	public static SignInFragment newInstance() {
		SignInFragment fragment = new SignInFragment();
		return fragment;
	}

	public SignInFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sign_in, container,
				false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_baseLoginActivity = (BaseLoginActivity) getActivity();

		_termsAndConditions = (TextView) getView().findViewById(
				R.id.terms_and_conditions);

		_signIn = (Button) getView().findViewById(R.id.sign_in);
		_fillWithFacebook = (Button) getView().findViewById(
				R.id.fill_with_facebook);
		_haveAccount = (Button) getView().findViewById(R.id.have_account);

		_signIn.setOnClickListener(this);
		_fillWithFacebook.setOnClickListener(this);
		_haveAccount.setOnClickListener(this);

		// Managers
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(
				getActivity());

		_account = new Account();
		_deviceId = sharedPreferencesManager.getDeviceId();
		_pushId = sharedPreferencesManager.getPushId();

		// Created here and shown by SignInTask; onDestroy dismisses it.
		_progressDialog = new ProgressDialog(getActivity());
		_progressDialog.setTitle("");
		_progressDialog.setMessage(getString(R.string.msg_registering_with_dots));
		_progressDialog.setIndeterminate(true);
		_progressDialog.setCancelable(false);

		setUpTermsAndConditions();
	}

	@Override
	public void onDestroy() {

		if (null != _progressDialog) {
			_progressDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Builds the text "part 1 terms and privacy" with single spaces between the parts, then makes
	 * the terms and privacy strings clickable in the same colour.
	 */
	private void setUpTermsAndConditions() {

		int clickableColor = getResources().getColor(R.color.red_light);
		String termsString = getString(R.string.login_terms_and_privacy_info_terms);
		String privacyString = getString(R.string.login_terms_and_privacy_info_privacy);

		// Terms and Privacy
		SpannableStringBuilderExtended termsAndPrivacyTextBuilder = new SpannableStringBuilderExtended();

		termsAndPrivacyTextBuilder
				.append(getString(R.string.login_terms_and_privacy_info_part_1));

		termsAndPrivacyTextBuilder.append(" ");
		termsAndPrivacyTextBuilder.append(termsString);
		termsAndPrivacyTextBuilder.append(" ");
		termsAndPrivacyTextBuilder
				.append(getString(R.string.login_terms_and_privacy_info_and));
		termsAndPrivacyTextBuilder.append(" ");
		termsAndPrivacyTextBuilder.append(privacyString);

		// Each span gets its own id, so the shared listener can tell terms from privacy.
		termsAndPrivacyTextBuilder
				.clickable(termsString, TERMS_CLICKABLE_ID, clickableColor,
						(ClickableURLSpan.OnClickListener) SignInFragment.this);

		termsAndPrivacyTextBuilder
				.clickable(privacyString, PRIVACY_CLICKABLE_ID, clickableColor,
						(ClickableURLSpan.OnClickListener) SignInFragment.this);

		_termsAndConditions.setText(termsAndPrivacyTextBuilder);
		_termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void signIn() {

		boolean missingFields = false;
		boolean badPassword = false;

		// The fields are read before the update check, so _account is refreshed even when that
		// check stops the attempt.
		setAccount();

		if (OtherUtilities.showRebootAppForUpdate(getActivity(), _deviceId,
				_pushId)) {
			return;
		}

		// isBlank is used, so fields holding only whitespace count as missing.
		if (StringUtilities.isBlank(_account.getName())
				|| StringUtilities.isBlank(_account.getSurnames())
				|| StringUtilities.isBlank(_account.getEmail())
				|| StringUtilities.isBlank(_account.getPassword())) {
			missingFields = true;
		}

		// A blank password is reported as a missing field, not as an invalid one
		if (!_account.isPasswordValid()
				&& !StringUtilities.isBlank(_account.getPassword())) {
			badPassword = true;
		}

		// Both problems can be reported at once. For example, if the name is blank and the
		// password is non-blank but fails isPasswordValid, the toast shows both messages on two
		// lines.
		if (missingFields || badPassword) {

			String errorMessage = "";

			if (missingFields) {
				errorMessage += getString(R.string.msg_error_all_fields_needed);
			}
			if (badPassword) {
				// A newline is added only when a previous message exists, so a lone password error
				// has no leading blank line.
				if (errorMessage.length() > 0) {
					errorMessage += "\n";
				}
				errorMessage += getString(R.string.msg_error_password_with_minimium_4_chars);
			}

			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The task takes no arguments and reads _account, _deviceId and _pushId directly from
			// the fragment.
			new SignInTask().execute();
		}

	}

	/**
	 * Looks the views up on each call through getView, so it must only run while the fragment's
	 * view exists.
	 */
	private void setAccount() {
		TextView textView;

		// Name
		textView = (TextView) getView().findViewById(R.id.name);
		_account.setName(textView.getText().toString());

		// Surname
		textView = (TextView) getView().findViewById(R.id.surname);
		_account.setSurnames(textView.getText().toString());

		// Email
		textView = (TextView) getView().findViewById(R.id.email);
		_account.setEmail(textView.getText().toString());

		// Password
		textView = (TextView) getView().findViewById(R.id.password);
		_account.setPassword(textView.getText().toString());
	}

	@Override
	public void onClick(View v, int clickableId) {

		switch (clickableId) {
		case TERMS_CLICKABLE_ID:
			// Opens the asset page with its action-bar title; privacy below follows the same
			// pattern with its own title and asset.
			startActivity(AssetWebViewActivity.newIntentInstance(
					getActivity(), getString(R.string.ab_title_terms_of_use),
					getString(R.string.asset_terms_of_use)));
			break;
		case PRIVACY_CLICKABLE_ID:
			startActivity(AssetWebViewActivity.newIntentInstance(
					getActivity(), getString(R.string.ab_title_privacy_policy),
					getString(R.string.asset_privacy_policy)));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.sign_in:
			signIn();
			break;
		case R.id.fill_with_facebook:
			facebookCheckin();
			break;
		case R.id.have_account:
			Intent intentHaveAccount = new Intent(getActivity(),
					LoginActivity.class);
			// Switches to the login screen through the host, in the same way LoginPopupFragment
			// does.
			_baseLoginActivity.onStartActivityForClose(intentHaveAccount);
			break;
		default:
			break;
		}

	}

	private void fillByAccount() {
	}

	public void facebookCheckin() {
	}

	public class SignInTask extends
			AsyncTask<String, Integer, BaseResponseObject<String>> {

		@Override
		protected void onPreExecute() {
			// The message is set again before every show so the dialog always shows the
			// registering text.
			_progressDialog
					.setMessage(getString(R.string.msg_registering_with_dots));
			_progressDialog.show();
		}

		@Override
		protected BaseResponseObject<String> doInBackground(String... args) {

			// Starts with an error-typed object so a thrown exception still gives onPostExecute a
			// non-null response.
			BaseResponseObject<String> userID = new BaseResponseObjectErrorString<String>();

			try {
				userID = WSAccounts.signIn(_account, _deviceId, _pushId);
			} catch (Throwable e) {
				Log.d("", "WebService error: ", e);
			}
			return userID;
		}

		@Override
		protected void onPostExecute(BaseResponseObject<String> data) {

			if (_progressDialog.isShowing()) {
				// hide keeps the dialog for a retry; onDestroy does the final dismiss.
				_progressDialog.hide();
			}

			// the screen was left while the sign-up was sent
			if (getActivity() == null) return;

			// Success needs a valid flag, valid data and a non-blank session id; anything else
			// falls to the error toasts.
			if (data.isSuccessValid() && data.isDataValid()
					&& !StringUtilities.isBlank(data.getData())) {

				SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(
						getActivity());
				sharedPreferencesManager.setUserSessionId(data.getData());

				// The session id is stored in preferences and also passed to WelcomeLoginActivity.
				Intent intentLoginSuccess = WelcomeLoginActivity
						.newIntentInstance(getActivity(), data.getData());
				_baseLoginActivity
						.onStartActivityForClose(intentLoginSuccess);
			} else {

				// Check if validation fail
				if (null != data.parsedError()) {
					switch (data.parsedError()) {
					// Only these two errors get a specific text, built by the error itself with
					// the entered email; every other error and a null error show
					// msg_error_register.
					case EXISTING_ACCOUNT:
					case INVALID_ARGUMENTS:
						Toast.makeText(
								getActivity(),
								data.parsedError().getMessage(getActivity(),
										_account.getEmail()),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getActivity(),
								R.string.msg_error_register, Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} else {
					Toast.makeText(getActivity(), R.string.msg_error_register,
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

}
