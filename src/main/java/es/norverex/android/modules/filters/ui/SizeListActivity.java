/*
 * Opens a size picker. The launching intent carries a searchable id and a filter group. On first
 * creation the activity reads them back and puts a SizeListFragment built from them in its
 * container. The fragment stores the chosen size in the group's filter and finishes this activity
 * itself.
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

public class SizeListActivity extends BaseActivity {

    private static final String PARAM_SEARCHABLE_ID = "searchable-id";
    public static final String PARAM_FILTER_GROUP = "filter-group";

    /**
     * The id goes in as an int extra and the group through the enum helper, under the keys that
     * onCreate reads.
     */
    public static Intent newIntentInstance(Context context, int searchableId, FilterGroup filterGroup) {
        Intent intent = new Intent(context, SizeListActivity.class);
        intent.putExtra(PARAM_SEARCHABLE_ID, searchableId);
        EnumUtilities.serialize(filterGroup)
                .to(PARAM_FILTER_GROUP, intent);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        getActionBar().setDisplayHomeAsUpEnabled(Boolean.TRUE);
        setTitle(R.string.ab_title_size);

        // On recreation the fragment manager restores the fragment, so the parameters are read
        // only on a fresh start.
        if (savedInstanceState == null) {

            //Get the parameters
            Intent intent = getIntent();
            // -1 is the default when the extra is absent, and the check below treats it as
            // missing.
            int searchableId = intent.getIntExtra(PARAM_SEARCHABLE_ID, -1);
            FilterGroup filterGroup = (FilterGroup) EnumUtilities.deserialize(FilterGroup.class)
                    .from(PARAM_FILTER_GROUP, intent);

            // A missing id or group calls finish on the activity.
            if (searchableId == -1 || filterGroup == null) {
                finish();
            }

            SizeListFragment fragment = SizeListFragment.newInstance(searchableId, filterGroup);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container_FL, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }
}
