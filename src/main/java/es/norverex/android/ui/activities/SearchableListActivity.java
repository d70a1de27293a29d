package es.norverex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Product;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.SearchableListFragment;

/**
 * The results of a product search: the term as title and the number of products as subtitle.
 */
public class SearchableListActivity extends BaseActivity implements SearchableListFragment.OnSearchFinishedListener {

    private static final String PARAM_TERM = "term";
    private static final String PARAM_TOWN_NAME = "town-name";
    private static final String PARAM_LATITUDE = "latitude";
    private static final String PARAM_LONGITUDE = "longitude";
    private static final String PARAM_RANGE = "range";
    private static final String PARAM_SECTOR = "sector";
    private static final String PARAM_CLAIM_TYPE = "claim-type";

    /* The filter screen's request, which the fragment starts through this activity */
    private static final int FILTER_REQUEST = 101;

    public static Intent newIntentInstance(Context context, String term, String townName, float latitude, float longitude,
                                           int range, Product.Sector sector, WebServiceConstants.ClaimType claimType) {
        Intent intent = new Intent(context, SearchableListActivity.class);
        intent.putExtra(PARAM_TERM, term);
        intent.putExtra(PARAM_TOWN_NAME, townName);
        intent.putExtra(PARAM_LATITUDE, latitude);
        intent.putExtra(PARAM_LONGITUDE, longitude);
        intent.putExtra(PARAM_RANGE, range);
        intent.putExtra(PARAM_SECTOR, sector);
        intent.putExtra(PARAM_CLAIM_TYPE, claimType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String term = intent.getStringExtra(PARAM_TERM);
        setTitle(term);

        if (savedInstanceState == null) {
            SearchableListFragment fragment = SearchableListFragment.newInstance(term, intent.getStringExtra(PARAM_TOWN_NAME),
                    intent.getFloatExtra(PARAM_LATITUDE, 0), intent.getFloatExtra(PARAM_LONGITUDE, 0), intent.getIntExtra(PARAM_RANGE, 0),
                    (Product.Sector) intent.getSerializableExtra(PARAM_SECTOR),
                    (WebServiceConstants.ClaimType) intent.getSerializableExtra(PARAM_CLAIM_TYPE));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_REQUEST) {
            getSupportFragmentManager().findFragmentById(R.id.fragment_container_FL).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSearchStarted(String newTerm) {
        setTitle(newTerm);
        setSubtitle(null);
    }

    @Override
    public void onSearchFinished(Integer items) {
        setSubtitle(items == null ? null : getResources().getQuantityString(R.plurals.num_products, items, items));
    }
}
