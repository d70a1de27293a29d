/*
 * Hosts CompleteFieldsPopupFragment in the shared one-container layout; the fragment's buttons
 * decide when this activity finishes.
 */
package es.norverex.android.modules.login.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.login.bases.BaseLoginActivity;
import es.norverex.android.modules.login.ui.fragments.CompleteFieldsPopupFragment;

public class CompleteFieldsPopupActivity extends BaseLoginActivity {

    //region Call backs
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        // A recreated activity gets its fragment back from the FragmentManager, so adding one only
        // on first creation avoids stacking a second copy in fragment_container_FL.
        if (savedInstanceState == null) {

            CompleteFieldsPopupFragment completeFieldsPopupFragment = CompleteFieldsPopupFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, completeFieldsPopupFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
    //endregion
}
