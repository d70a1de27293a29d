/*
 * Shows a bundled HTML file in AssetWebViewFragment under a title chosen by the caller.
 * newIntentInstance puts both values into the intent as extras, and onCreate reads them back.
 */
package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.AssetWebViewFragment;

/**
 * Shows one of the app's HTML pages (privacy policy, terms of use) under the given title.
 */
public class AssetWebViewActivity extends BaseActivity {

    private static final String PARAM_TITLE = "title";
    private static final String PARAM_ASSET_FILE_NAME = "asset-file-name";

    /**
     * Start the screen with this method: onCreate reads the title and file name only from these
     * two extras, so an intent without them gives a null title and a null file name.
     */
    public static Intent newIntentInstance(Context context, String title, String assetFileName) {
        Intent intent = new Intent(context, AssetWebViewActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_ASSET_FILE_NAME, assetFileName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        setTitle(getIntent().getStringExtra(PARAM_TITLE));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only on first creation. After a recreation the fragment manager has restored the
        // fragment, and replacing it here would swap it for a fresh one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, AssetWebViewFragment.newInstance(getIntent().getStringExtra(PARAM_ASSET_FILE_NAME)));
            transaction.commit();
        }
    }
}
