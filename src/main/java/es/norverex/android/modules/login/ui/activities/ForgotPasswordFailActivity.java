/*
 * Shows ForgotPasswordFailFragment and closes when its OK button is pressed.
 * ForgotPasswordFragment opens this screen with a plain startActivity, so no result travels back,
 * and finishing returns the user to the reset form to try again.
 */
package es.norverex.android.modules.login.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.fragments.ForgotPasswordFailFragment;

public class ForgotPasswordFailActivity extends BaseLoginActivity
        implements ForgotPasswordFailFragment.OnOkButtonClickedListener {

    //region Call backs
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        // Skipped on recreation, where the FragmentManager already restores the fragment.
        if (savedInstanceState == null) {

            ForgotPasswordFailFragment forgotPasswordFailFragment = ForgotPasswordFailFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, forgotPasswordFailFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
    //endregion


    //region Implementation of ForgotPasswordFailFragment.OnOkButtonClickedListener
    @Override
    public void OnOkButtonClicked () {
        // No setResult here, so the reset screen underneath stays open.
        finish();
    }
    //endregion
}
