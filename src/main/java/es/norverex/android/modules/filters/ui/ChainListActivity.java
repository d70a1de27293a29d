/*
 * Hosts ChainListFragment in a single-container layout, passing on the searchable id and filter
 * group taken from the Intent extras. The fragment itself records the choice in the chain filter
 * and finishes this activity.
 */
package es.norverex.android.modules.filters.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.EnumUtilities;

public class ChainListActivity extends BaseActivity {

    private static final String PARAM_SEARCHABLE_ID = "searchable-id";
    public static final String PARAM_FILTER_GROUP = "filter-group";

    /**
     * Builds the Intent that onCreate expects. The group is written with EnumUtilities, so it must
     * be read back with its deserialize under the same key.
     */
    public static Intent newIntentInstance(Context context, int searchableId, OnairConstants.FilterGroup filterGroup) {
        Intent intent = new Intent(context, ChainListActivity.class);
        intent.putExtra(PARAM_SEARCHABLE_ID, searchableId);
        EnumUtilities.serialize(filterGroup).to(PARAM_FILTER_GROUP, intent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_with_fragment);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_chain);

        // Anyadimos el fragment
        if (savedInstanceState == null) {

            Intent intent = getIntent();
            // -1 marks a missing id; a missing id or a missing group makes onCreate call finish.
            int searchableId = intent.getIntExtra(PARAM_SEARCHABLE_ID, -1);
            OnairConstants.FilterGroup filterGroup = (OnairConstants.FilterGroup) EnumUtilities.deserialize(OnairConstants.FilterGroup.class).from(PARAM_FILTER_GROUP, intent);

            if (searchableId == -1 || filterGroup == null) {
                finish();
            }

            ChainListFragment fragment = ChainListFragment.newInstance(searchableId, filterGroup);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Done only on first creation; after recreation the framework restores the fragment
            // together with its arguments.
            fragmentTransaction.replace(R.id.fragment_container_FL, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }
}
