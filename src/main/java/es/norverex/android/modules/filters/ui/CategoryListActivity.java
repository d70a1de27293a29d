/*
 * Hosts CategoryListFragment and carries the two-step category and subcategory choice. The
 * fragment writes _filter and _selectedCategory directly into this activity and calls
 * goToSubcategory when a category is tapped. This activity then opens SubCategoryListActivity for
 * a result, and on an OK result writes both values into the category filter and closes.
 */
package es.norverex.android.modules.filters.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Category;
import es.norverex.android.domain.SubCategory;
import es.norverex.android.modules.filters.filters.CategoryFilter;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.EnumUtilities;

public class CategoryListActivity extends BaseActivity implements CategoryListFragment.OnCategorySelected {

    /**
     * Extras keys written by newIntentInstance and read back in onCreate.
     */
    private static final String PARAM_SEARCHABLE_ID = "searchable-id";
    public static final String PARAM_FILTER_GROUP = "filter-group";

    /**
     * Package-private so CategoryListFragment can set these directly; the fragment resets both in
     * its onActivityCreated.
     */
    Category _selectedCategory;
    CategoryFilter _filter;

    public static Intent newIntentInstance(Context context, int searchableId, OnairConstants.FilterGroup filterGroup) {
        Intent intent = new Intent(context, CategoryListActivity.class);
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
        setTitle(R.string.ab_title_category);

        // Anyadimos el fragment
        if (savedInstanceState == null) {

            Intent intent = getIntent();
            // -1 marks a missing searchable id; a missing id or a missing group makes onCreate
            // call finish.
            int searchableId = intent.getIntExtra(PARAM_SEARCHABLE_ID, -1);
            OnairConstants.FilterGroup filterGroup = (OnairConstants.FilterGroup) EnumUtilities.deserialize(OnairConstants.FilterGroup.class).from(PARAM_FILTER_GROUP, intent);

            if (searchableId == -1 || filterGroup == null) {
                finish();
            }

            // The activity passes itself as the listener, so category taps come back to
            // goToSubcategory.
            CategoryListFragment fragment = CategoryListFragment.newInstance(searchableId, filterGroup, this);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Done only when there is no saved state; after recreation the framework restores the
            // fragment, which falls back to this activity as its listener.
            fragmentTransaction.replace(R.id.fragment_container_FL, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    /**
     * Relies on the fragment having set _selectedCategory just before this call; that category's
     * id is passed to the subcategory screen.
     */
    @Override
    public void goToSubcategory(int searchableId, OnairConstants.FilterGroup filterGroup) {

        // Abrimos la actividad
        Intent intent = SubCategoryListActivity.newIntentInstance(this, searchableId, _selectedCategory.getId(), filterGroup);
        startActivityForResult(intent, CategoryListFragment.SUBCATEGORY_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for the fragment's request code is handled; otherwise the filter is
        // left untouched and this screen stays open.
        if (requestCode == CategoryListFragment.SUBCATEGORY_REQUEST && resultCode == RESULT_OK) {

            SubCategory selectedSubCategory = null;

            // Without the "subcategory" extra the subcategory stays null, so only the category is
            // applied.
            if (data.hasExtra("subcategory")) {
                selectedSubCategory = data.getParcelableExtra("subcategory");
            }

            if (_filter != null) {
                _filter.setSelectedCategoryValue(_selectedCategory);
                _filter.setSelectedSubCategoryValue(selectedSubCategory);
            }

            // Finalizamos la actividad
            finish();
        }

    }

}
