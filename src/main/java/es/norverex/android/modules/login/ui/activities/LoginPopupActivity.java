/*
 * Popup form of the login entry: hosts LoginPopupFragment in the shared container and fixes the
 * screen to portrait. Unlike LoginActivity, it sets no action bar title or up arrow.
 */
package es.norverex.android.modules.login.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.fragments.LoginPopupFragment;

public class LoginPopupActivity extends BaseLoginActivity {

    //region Call backs
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);
        // If the device is in landscape, this can recreate the activity; the savedInstanceState
        // check below then stops a second fragment from being added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (savedInstanceState == null) {

            LoginPopupFragment loginPopupFragment = LoginPopupFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, loginPopupFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
    //endregion
}
