/*
 * Popup offering to complete the account: "complete" opens MyAccountActivity, while "not now" only
 * closes the host. In both cases the hosting activity finishes and no result is set.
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
import es.norverex.android.ui.activities.MyAccountActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;

/**
 * Implements OnClickListener itself so that one onClick handles both buttons, told apart by view
 * id.
 */
public class CompleteFieldsPopupFragment extends BaseLoadingFragment implements View.OnClickListener {

    //region Instance properties
    private BaseLoginActivity _baseLoginActivity;
    private Button _completeButton;
    private Button _notNowButton;
    //endregion

    //region Static methods
    public static CompleteFieldsPopupFragment newInstance() {
        return new CompleteFieldsPopupFragment();
    }
    //endregion

    //region Call backs
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complete_fields_popup, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Views are looked up in onActivityCreated because getView() is only non-null after
        // onCreateView has returned.
        _baseLoginActivity = (BaseLoginActivity) getActivity();
        _completeButton = (Button) getView().findViewById(R.id.complete);
        _notNowButton = (Button) getView().findViewById(R.id.not_now);
        _completeButton.setOnClickListener(this);
        _notNowButton.setOnClickListener(this);
    }
    //endregion


    //region Implementation of View.OnClickListener
    @Override
    public void onClick (View view) {

        switch (view.getId()){

            case R.id.complete:

                // Starting MyAccountActivity before finishing lets the account screen take the
                // popup's place in the task. Without setResult, an opener using BaseLoginActivity
                // receives the default cancelled result and stays open.
                startActivity(new Intent(getActivity(), MyAccountActivity.class));
                getActivity().finish();
                break;

            case R.id.not_now:

                getActivity().finish();
                break;
        }
    }
    //endregion
}
