/*
 * Offers three choices: log in, sign up, or not now. The login and sign-up buttons build intents
 * for LoginActivity and SignInActivity and hand them to the host's onStartActivityForClose. Not
 * now finishes the host activity. The host cast and all button bindings happen in
 * onActivityCreated, after the layout is inflated in onCreateView.
 */
package es.norverex.android.modules.login.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.activities.LoginActivity;
import es.norverex.android.modules.login.ui.activities.SignInActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;

public class LoginPopupFragment extends BaseLoadingFragment implements
		View.OnClickListener {

	/**
	 * Set by casting the host in onActivityCreated, so this fragment requires a BaseLoginActivity
	 * host.
	 */
	private BaseLoginActivity _baseLoginActivity;

	private Button _loginButton;
	private Button _signInButton;
	private Button _notNowButton;

	public static LoginPopupFragment newInstance() {
		LoginPopupFragment fragment = new LoginPopupFragment();
		return fragment;
	}

	public LoginPopupFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_login_popup, container,
				false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_baseLoginActivity = (BaseLoginActivity) getActivity();

		_loginButton = (Button) getView().findViewById(R.id.login);
		_signInButton = (Button) getView().findViewById(R.id.sign_in);
		_notNowButton = (Button) getView().findViewById(R.id.not_now);

		_loginButton.setOnClickListener(this);
		_signInButton.setOnClickListener(this);
		_notNowButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login:
			Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
			// The launch goes through the host activity's onStartActivityForClose rather than this
			// fragment's startActivity.
			_baseLoginActivity.onStartActivityForClose(intentLogin);
			break;
		case R.id.sign_in:
			Intent intentSignUp = new Intent(getActivity(),
					SignInActivity.class);
			_baseLoginActivity.onStartActivityForClose(intentSignUp);
			break;
		case R.id.not_now:
			// Finishing the host leaves the screen without opening either flow.
			getActivity().finish();
			break;
		default:
			break;
		}
	}

}
