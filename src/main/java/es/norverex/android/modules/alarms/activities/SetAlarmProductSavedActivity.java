/*
 * Shows SetAlarmProductSavedFragment in the shared single-container layout, with no Intent extras
 * or callbacks; the fragment is added only on first creation, so a restored instance is not
 * replaced after a configuration change.
 */
package es.norverex.android.modules.alarms.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.alarms.fragments.SetAlarmProductSavedFragment;
import es.norverex.android.ui.bases.BaseActivity;

public class SetAlarmProductSavedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        if (savedInstanceState == null) {
            Fragment f = new SetAlarmProductSavedFragment();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Uses the same container id as the other alarm activities' layout.
            ft.replace(R.id.fragment_container_FL, f);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }

    }

}
