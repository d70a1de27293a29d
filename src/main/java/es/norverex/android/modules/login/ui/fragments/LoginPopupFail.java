/*
 * Shows an error screen with the message given to newInstance and leaves it when continue is
 * pressed. The message travels in the arguments bundle, so a fragment recreated by the system
 * still has it. onCreate reads the message, and onActivityCreated puts it into the info text view
 * and wires the button. Continue calls the activity's onBackPressed, which pops the back-stack
 * entry LoginFragment adds when it opens this popup.
 */
package es.norverex.android.modules.login.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.utilities.StringUtilities;

public class LoginPopupFail extends Fragment implements View.OnClickListener {

	private static final String ARG_MESSAGE = "message";
	
	private String _message;
	
	/*
	 * Factories
	 */
	public static LoginPopupFail newInstance(final String message) {
		final LoginPopupFail fragment = new LoginPopupFail();
		final Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	/*
	 * Constructors
	 */
	public LoginPopupFail() {
		// Required empty public constructor
	}

	/*
	 * Lifecycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message stays null when the fragment has no arguments, as when it is made with the
		// empty constructor.
		_message = null;
		if (getArguments() != null) {
			_message = getArguments().getString(ARG_MESSAGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_login_popup_fail,
				container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((Button) getView().findViewById(R.id.continue_button))
				.setOnClickListener(this);
		((TextView) getView().findViewById(R.id.info))
				.setText(StringUtilities.getString(_message));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_button:
			// Delegates to the activity's back handling rather than removing this fragment
			// directly.
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

}
