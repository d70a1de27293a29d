/*
 * Shows ForgotPasswordOkFragment. ForgotPasswordFragment starts this screen through
 * onStartActivityForClose, so when OK is pressed the RESULT_SUCCESS set here makes the reset
 * screen below finish as well, leaving the whole reset flow.
 */
package es.norverex.android.modules.login.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.fragments.ForgotPasswordOkFragment;

public class ForgotPasswordOkActivity extends BaseLoginActivity
        implements ForgotPasswordOkFragment.OnOkButtonClickedListener {

    //region Call backs
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        // Skipped on recreation, where the FragmentManager already restores the fragment.
        if (savedInstanceState == null) {

            ForgotPasswordOkFragment forgotPasswordOkFragment = ForgotPasswordOkFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, forgotPasswordOkFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
    //endregion


    //region Implementation of ForgotPasswordOkFragment.OnOkButtonClickedListener
    @Override
    public void OnOkButtonClicked () {
        // Sets RESULT_SUCCESS and finishes; BaseLoginActivity.onActivityResult in the opener sees
        // LOGIN_REQUEST with that code and finishes it in turn.
        setSuccessAndFinish();
    }
    //endregion
}
