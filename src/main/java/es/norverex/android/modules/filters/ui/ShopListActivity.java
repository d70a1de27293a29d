/*
 * Opens a shop picker for one chain. The launching intent carries a searchable id, a chain id and
 * a filter group. On first creation the activity reads them back and puts a ShopListFragment built
 * from them in its container. The fragment stores the choice in the group's filter and finishes
 * this activity itself.
 */
package es.norverex.android.modules.filters.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants.FilterGroup;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.EnumUtilities;

public class ShopListActivity extends BaseActivity {

    private static final String PARAM_SEARCHABLE_ID = "searchable-id";
    private static final String PARAM_CHAIN_ID = "chain-id";
    public static final String PARAM_FILTER_GROUP = "filter-group";

    /**
     * The two ids go in as int extras and the group through the enum helper. onCreate reads all
     * three back under the same keys.
     */
    public static Intent newIntentInstance(Context context, int searchableId, int chainId,
                                           FilterGroup filterGroup) {

        Intent intent = new Intent(context, ShopListActivity.class);
        intent.putExtra(PARAM_SEARCHABLE_ID, searchableId);
        intent.putExtra(PARAM_CHAIN_ID, chainId);
        EnumUtilities.serialize(filterGroup)
                .to(PARAM_FILTER_GROUP, intent);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        getActionBar().setDisplayHomeAsUpEnabled(Boolean.TRUE);
        // The title is fixed, unlike FilterActivity, where the caller supplies it.
        setTitle(R.string.ab_title_shop);

        // On recreation the fragment manager restores the fragment with its own arguments, so the
        // intent is read only on a fresh start.
        if (savedInstanceState == null) {

            //Get the parameters
            Intent intent = getIntent();
            // getIntExtra gives -1 when an extra is absent, and the check below treats -1 as
            // missing. For example, an intent without PARAM_CHAIN_ID yields chainId -1.
            int searchableId = intent.getIntExtra(PARAM_SEARCHABLE_ID, -1);
            int chainId = intent.getIntExtra(PARAM_CHAIN_ID, -1);
            FilterGroup filterGroup = (FilterGroup) EnumUtilities.deserialize(FilterGroup.class)
                    .from(PARAM_FILTER_GROUP, intent);

            // Any missing parameter calls finish on the activity.
            if (searchableId == -1 || chainId == -1 || filterGroup == null) {
                finish();
            }

            ShopListFragment fragment = ShopListFragment.newInstance(searchableId, chainId, filterGroup);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container_FL, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }
}
