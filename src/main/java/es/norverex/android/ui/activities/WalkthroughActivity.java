/*
 * Hosts a WalkthroughFragment in a single container and passes along whether it is being shown on
 * first boot.
 */
package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.WalkthroughFragment;

public class WalkthroughActivity extends BaseActivity
{
	private final static String PARAM_FIRST_BOOT = "first-boot";


	/**
	 * Builds the launch intent; the flag travels as an extra and reads back as false when absent.
	 */
	public static Intent newIntent(Context context, boolean firstBoot)
	{
		Intent i = new Intent(context, WalkthroughActivity.class);
		i.putExtra(PARAM_FIRST_BOOT, firstBoot);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_fragment);

		boolean firstBoot = getIntent().getBooleanExtra(PARAM_FIRST_BOOT, false);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and replacing it here would swap the restored one for a new one.
        if (savedInstanceState == null)
		{
			final WalkthroughFragment fragment = WalkthroughFragment.newInstance(firstBoot);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ts = fm.beginTransaction();
			ts.replace(R.id.fragment_container_FL, fragment);
			ts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ts.commit();
		}
	}
}
