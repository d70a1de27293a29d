/*
 * Hosts a WelcomeFragment in the shared single-fragment layout with a fade transition.
 */
package es.norverex.android.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.WelcomeFragment;

public class WelcomeActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_fragment);

		// Skipped on recreation, when the fragment manager already restores the fragment, so no
		// second copy replaces it.
		if (savedInstanceState == null)
		{
			final WelcomeFragment fragment = WelcomeFragment.newInstance();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ts = fm.beginTransaction();
			ts.replace(R.id.fragment_container_FL, fragment);
			ts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ts.commit();
		}
	}
}
