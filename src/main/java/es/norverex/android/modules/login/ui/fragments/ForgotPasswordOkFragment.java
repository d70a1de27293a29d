/*
 * Success message with an OK button whose click goes to the host through
 * OnOkButtonClickedListener. ForgotPasswordOkActivity answers with setSuccessAndFinish, which
 * closes this screen and the reset form that opened it.
 */
package es.norverex.android.modules.login.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;

public class ForgotPasswordOkFragment extends Fragment {

    //region Instance properties
    private OnOkButtonClickedListener _listener;
    //endregion

    //region Static methods
    public static ForgotPasswordOkFragment newInstance() {
        return new ForgotPasswordOkFragment();
    }
    //endregion

    //region Call backs
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password_ok, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Looked up through the activity; by onActivityCreated the fragment's layout is already
        // part of the activity's views, so the OK button is found there.
        Button okButton = (Button) getActivity().findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                _listener.OnOkButtonClicked();
            }
        });
    }

    @Override
    public void onAttach (Activity activity) {

        super.onAttach(activity);

        try {

            // Fails at attach time, with the host named in the message, if the host doesn't
            // implement the interface.
            _listener = (OnOkButtonClickedListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOkButtonClickedListener");
        }
    }
    //endregion


    //region Interfaces
    public interface OnOkButtonClickedListener {
        void OnOkButtonClicked ();
    }
    //endregion
}
