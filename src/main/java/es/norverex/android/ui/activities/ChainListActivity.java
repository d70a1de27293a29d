/*
 * Hosts ChainListFragment in the shared single-fragment layout with an up button;
 * newIntentInstance starts it and passes no extras.
 */
package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.ChainListFragment;

/**
 * The shop directory: the chains.
 */
public class ChainListActivity extends BaseActivity {

    public static Intent newIntentInstance(Context context) {
        return new Intent(context, ChainListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setTitle(R.string.ab_title_chain);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Skipped on recreation, so the restored fragment is kept instead of being replaced by a
        // new instance.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, ChainListFragment.newInstance());
            transaction.commit();
        }
    }
}
