/*
 * Shows the subcategories of one category, passed as a Parcelable extra, inside the
 * single-fragment layout under a fixed category title. The category is handed straight to a
 * SubCategoryListFragment that is created on the first launch only.
 */
package es.norverex.android.modules.in_shop.actitivies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Category;
import es.norverex.android.modules.in_shop.fragments.SubCategoryListFragment;
import es.norverex.android.ui.bases.BaseActivity;

public class SubCategoryListActivity extends BaseActivity
{
    //--------------------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------------------

    private static final String PARAM_CATEGORY = "category";

    //--------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------

    public static Intent newIntentInstance(Context context, Category category)
    {
        Intent result = new Intent(context, SubCategoryListActivity.class);
        // Stored as a Parcelable so onCreate can read it back with getParcelableExtra under the
        // same key.
        result.putExtra(PARAM_CATEGORY, category);
        return result;
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        // Yields null when the intent has no category extra, and that null is what the fragment is
        // then created with.
        Category category = this.getIntent().getParcelableExtra(PARAM_CATEGORY);

        // needed to show the back button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.ab_title_category);

        // The fragment manager brings back the existing list on recreation, so the list is added
        // only when there is no saved state.
        if (savedInstanceState == null)
        {
            SubCategoryListFragment subcategories = SubCategoryListFragment.newInstance(category);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, subcategories);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }
}
