/*
 * Shows the filter screen for one filter group. A caller builds the launching intent with a title
 * and a group. The activity shows that title with an up button and puts one FilterFragment in its
 * container. Location updates from the base activity are passed to that fragment. When the
 * fragment reports a save, the activity returns RESULT_OK to its caller and closes.
 */
package es.norverex.android.modules.filters.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants.FilterGroup;
import es.norverex.android.ui.bases.BaseLocationActivity;
import es.norverex.android.utilities.EnumUtilities;

public class FilterActivity extends BaseLocationActivity
        implements FilterFragment.OnFragmentInteractionListener {

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_FILTER_GROUP = "filter-group";

    private FilterFragment _filterFragment;

    /**
     * The group is written under PARAM_FILTER_GROUP with the enum helper, and onCreate reads it
     * back with the matching deserializer under the same key.
     */
    public static Intent newIntentInstance(Context context, String title, FilterGroup filterGroup) {

        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        EnumUtilities.serialize(filterGroup)
                .to(PARAM_FILTER_GROUP, intent);

        return intent;
    }

    @Override
    protected void onLocationUpdate(Location location) {
        // Uses the fragment reference set in onCreate, whether the fragment was just created or
        // found again after recreation.
        _filterFragment.updateLocation(location);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        Intent intent = getIntent();
        String title = intent.getStringExtra(PARAM_TITLE);
        FilterGroup filterGroup = (FilterGroup) EnumUtilities.deserialize(FilterGroup.class)
                .from(PARAM_FILTER_GROUP, intent);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);

        // Only a fresh start creates and adds the fragment. After recreation the fragment manager
        // restores it, so only the reference is looked up, and no second copy is added.
        if (savedInstanceState == null) {

            _filterFragment = FilterFragment.newInstance(filterGroup);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container_FL, _filterFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();

        } else {
            _filterFragment = (FilterFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container_FL);
        }
    }

    @Override
    public void onSaveFilters() {
        // No data goes with the result, because the fragment has already called save on its filter
        // params before calling here.
        setResult(RESULT_OK);
        finish();
    }
}
