/*
 * Screen for the password-reset request: it shows ForgotPasswordFragment with an up arrow and a
 * title. As a BaseLoginActivity, it finishes itself when the success screen that the fragment
 * starts reports RESULT_SUCCESS.
 */
package es.norverex.android.modules.login.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.fragments.ForgotPasswordFragment;

public class ForgotPasswordActivity extends BaseLoginActivity {

    //region Call backs
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_password_reset);

        // Only on first creation; after recreation the FragmentManager restores the fragment
        // already in fragment_container_FL.
        if (savedInstanceState == null) {

            ForgotPasswordFragment forgotPasswordFragment = ForgotPasswordFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, forgotPasswordFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
    //endregion
}
