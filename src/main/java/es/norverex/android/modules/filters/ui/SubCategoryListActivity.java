/*
 * Hosts one SubCategoryListFragment in a generic fragment container. Callers open it through
 * newIntentInstance with a searchable id, a category id and a filter group. onCreate reads those
 * three extras back and hands them to the fragment's factory. The fragment then loads the list and
 * sets this activity's result. The extra keys are used only by newIntentInstance and onCreate, so
 * any change to them must be made in both.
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

public class SubCategoryListActivity extends BaseActivity {
	private static final String PARAM_SEARCHABLE_ID = "searchable-id";
	private static final String PARAM_CATEGORY_ID = "category-id";

	public static final String PARAM_FILTER_GROUP = "filter-group";



	public static Intent newIntentInstance(Context context,
	                                               int searchableId,
	                                               int categoryId,
                                                   OnairConstants.FilterGroup filterGroup) {
		Intent intent = new Intent(context, SubCategoryListActivity.class);
		intent.putExtra(PARAM_SEARCHABLE_ID, searchableId);
		intent.putExtra(PARAM_CATEGORY_ID, categoryId);
		// The enum goes through EnumUtilities rather than putExtra, so onCreate must read it back
		// with the matching deserialize call on the same key.
		EnumUtilities.serialize(filterGroup).to(PARAM_FILTER_GROUP, intent);
		return intent;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SETTING CONTENT VIEW
		setContentView(R.layout.activity_with_fragment);
		// HOME BUTTON
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// SETTING TITLE
		setTitle(R.string.ab_title_subcategory);
		// ADDING FRAGMENT
		if (savedInstanceState == null) {
			// This runs only on first creation: after a restore the fragment manager re-adds the
			// existing fragment, and adding another here would stack a duplicate.
			Intent intent = getIntent();
			int searchableId = intent.getIntExtra(PARAM_SEARCHABLE_ID, -1);
			int categoryId = intent.getIntExtra(PARAM_CATEGORY_ID, -1);
			OnairConstants.FilterGroup filterGroup = EnumUtilities.deserialize(OnairConstants.FilterGroup.class)
					.from(PARAM_FILTER_GROUP, intent);
			// -1 marks a missing extra. An intent lacking any of the three values closes the
			// activity at once, with no fragment added.
			if (searchableId == -1 || categoryId == -1 || filterGroup == null) {
				finish();
				return;
			}
			SubCategoryListFragment fragment = SubCategoryListFragment.newInstance(searchableId, categoryId, filterGroup);
			// MANUAL FRAGMENT TRANSITION
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The fragment replaces whatever the container holds in
			// R.layout.activity_with_fragment.
			ft.replace(R.id.fragment_container_FL, fragment);
			// ANIMATION
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}
}
