/*
 * Hosts BrandListFragment for a searchable id and filter group passed in by newIntentInstance. On
 * first creation it reads both from the intent and places a new fragment in the container; after
 * recreation the fragment manager restores the existing one, so nothing is added.
 */
package es.norverex.android.modules.filters.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.EnumUtilities;

/**
 * Actividad que se encarga de alojar el fragmento con el listado de marcas.
 */
public class BrandListActivity extends BaseActivity {

    private static final String PARAM_SEARCHABLE_ID = "searchable-id";
    public static final String PARAM_FILTER_GROUP = "filter-group";

    /**
     * Packs the searchable id as an int extra and the filter group through EnumUtilities, the two
     * values that onCreate reads back.
     */
    public static Intent newIntentInstance(final Context context, int searchableId, OnairConstants.FilterGroup filterGroup) {
        Intent intent = new Intent(context, BrandListActivity.class);

        intent.putExtra(PARAM_SEARCHABLE_ID, searchableId);
        EnumUtilities.serialize(filterGroup).to(PARAM_FILTER_GROUP, intent);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout
        setContentView(R.layout.activity_with_fragment);

        // action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_brands);

        // fragment
        if (savedInstanceState == null) {
            // params
            final Intent intent = getIntent();

            // -1 marks a missing id; either a -1 id or a null filter group triggers finish().
            final int searchableId = intent.getIntExtra(PARAM_SEARCHABLE_ID, -1);
            final OnairConstants.FilterGroup filterGroup = EnumUtilities.deserialize(OnairConstants.FilterGroup.class).from(PARAM_FILTER_GROUP, intent);

            if(searchableId == -1 || filterGroup == null) {
                finish();
            }

            // fragment
            BrandListFragment fragment = BrandListFragment.newInstance(searchableId, filterGroup);

            // add fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace clears whatever is in the container before adding the brand list.
            transaction.replace(R.id.fragment_container_FL, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
}
