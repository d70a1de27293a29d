/*
 * Shows FaqFragment in the shared fragment container, with the FAQ title and an up button.
 */
package es.norverex.android.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.FaqFragment;

/**
 * Frequently asked questions.
 */
public class FaqActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setTitle(R.string.ab_title_faq);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; a recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, FaqFragment.newInstance());
            transaction.commit();
        }
    }
}
