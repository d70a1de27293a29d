/*
 * Shows WelcomeLoginFragment and hands it a token that callers put in the launching Intent through
 * newIntentInstance. The token travels from the Intent extra PARAM_TOKEN into the fragment's
 * newInstance.
 */
package es.norverex.android.modules.login.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.fragments.WelcomeLoginFragment;

public class WelcomeLoginActivity extends BaseLoginActivity {

    //region Constants
    public static final String PARAM_TOKEN = "token";
    //endregion

    //region Static methods
    public static Intent newIntentInstance(Context context, String token) {
        
        // Building the Intent here keeps the extra key in step with the
        // getStringExtra(PARAM_TOKEN) read in onCreate.
        Intent intent = new Intent(context, WelcomeLoginActivity.class);
        intent.putExtra(WelcomeLoginActivity.PARAM_TOKEN, token);
        
        return intent;
    }
    //endregion


    //region Call backs
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        if (savedInstanceState == null) {

            // getStringExtra returns null when the Intent lacks the extra, for example if the
            // activity was started without newIntentInstance, and that null is passed on to the
            // fragment.
            WelcomeLoginFragment welcomeLoginFragment = WelcomeLoginFragment.newInstance(getIntent().getStringExtra(PARAM_TOKEN));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, welcomeLoginFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
    //endregion
}
