/*
 * Welcome screen whose begin button tells the hosting BaseLoginActivity to finish with success.
 * newInstance puts the token into the arguments bundle under PARAM_TOKEN. The host reference and
 * the button listener are set in onActivityCreated, once the view and activity both exist.
 */
package es.norverex.android.modules.login.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;

public class WelcomeLoginFragment extends Fragment {

	private final static String PARAM_TOKEN = "token";

	private BaseLoginActivity _baseLoginActivity;

	public static WelcomeLoginFragment newInstance(final String token) {
		final WelcomeLoginFragment fragment = new WelcomeLoginFragment();
		final Bundle args = new Bundle();
		args.putString(PARAM_TOKEN, token);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_login_welcome,
				container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_baseLoginActivity = (BaseLoginActivity) getActivity();

		// The button is found through the activity's view hierarchy rather than getView, which
		// also contains this fragment's inflated layout once it is attached.
		Button _beginButton = (Button) getActivity().findViewById(
				R.id.begin_BTN);

		_beginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same completion call LoginFragment makes after a successful login.
				_baseLoginActivity.setSuccessAndFinish();
			}
		});
	}
}
