package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.ShopListFragment;

/**
 * The shop directory: the shops of a chain.
 */
public class ShopListActivity extends BaseActivity {

    private static final String PARAM_CHAIN_ID = "chain-id";
    private static final String PARAM_CHAIN_NAME = "chain-name";

    public static Intent newIntentInstance(Context context, int chainId, String chainName) {
        Intent intent = new Intent(context, ShopListActivity.class);
        intent.putExtra(PARAM_CHAIN_ID, chainId);
        intent.putExtra(PARAM_CHAIN_NAME, chainName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        String chainName = getIntent().getStringExtra(PARAM_CHAIN_NAME);
        setTitle(chainName);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL,
                    ShopListFragment.newInstance(getIntent().getIntExtra(PARAM_CHAIN_ID, -1), chainName));
            transaction.commit();
        }
    }
}
