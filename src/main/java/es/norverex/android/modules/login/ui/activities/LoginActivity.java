/*
 * Login screen: places LoginFragment in the shared fragment container, with up navigation and the
 * login title in the action bar. A success from any screen it starts with onStartActivityForClose
 * closes it through BaseLoginActivity.
 */
package es.norverex.android.modules.login.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.fragments.LoginFragment;

public class LoginActivity  extends BaseLoginActivity {

    //region Call backs
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_login);

        // Skipped on recreation because the FragmentManager restores the existing LoginFragment.
        if (savedInstanceState == null) {

            LoginFragment loginFragment =  LoginFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, loginFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
    //endregion
}
