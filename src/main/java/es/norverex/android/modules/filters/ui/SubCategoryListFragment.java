/*
 * Shows the subcategories of one category as a searchable list and records the tapped choice in
 * both the shared filter and the hosting activity's result. onActivityCreated reads the arguments
 * and looks up the CategoryFilter in the application's FilterParams for the group. It then builds
 * a fixed "all" header row and the adapter, and starts loader LOADER_ID. Each change to the search
 * text stores the query and restarts that loader, so onCreateLoader always uses the current
 * _queryFilter. onLoadFinished replaces the rows with sorted results or shows an error.
 * onItemClick maps the tapped row to a SubCategory, or to null for the header, and finishes the
 * activity.
 */
package es.norverex.android.modules.filters.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.OnAirApplication;
import es.norverex.android.R;
import es.norverex.android.comparators.NameComparator;
import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.SubCategory;
import es.norverex.android.modules.filters.CategoryValue;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.adapters.SubCategoryListAdapter;
import es.norverex.android.modules.filters.filters.CategoryFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.tasks.SubCategoryListLoader;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;

public class SubCategoryListFragment extends BaseListFragment implements
                                                              LoaderManager.LoaderCallbacks<BaseResponseArray<SubCategory>>,
                                                              TextWatcher,
																AdapterView.OnItemClickListener {

	/**
	 * Key of the result extra: it holds the chosen SubCategory, or null when the "all" row was
	 * tapped.
	 */
	public static final String SUBCATEGORY_EXTRA = "subcategory";
	private static final String ARG_SEARCHABLE_ID = "searchable-id";
	private static final String ARG_CATEGORY_ID = "category-id";
	private static final String ARG_FILTER_GROUP = "filter-group";


	/**
	 * A single loader id serves every search; restartLoader in onTextChanged reuses it, so each
	 * new query replaces the previous load.
	 */
	private static final int LOADER_ID = 0;
    /**
     * Current search text read by onCreateLoader; it stays null until the user types.
     */
    private String _queryFilter;
    private Integer _searchableId;
    private Integer _categoryId;
	/**
	 * Category filter shared through the application. It is null when the group has no
	 * FilterParams or they hold no category filter; clicks then only set the result.
	 */
	private CategoryFilter _filter;
    private EditText _searchEditText;
    private SubCategoryListAdapter _adapter;
    private OnairConstants.FilterGroup _filterGroup;

	public static SubCategoryListFragment newInstance(int searchableId, int categoryId,
	                                                  OnairConstants.FilterGroup filterGroup) {
		SubCategoryListFragment f = new SubCategoryListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_SEARCHABLE_ID, searchableId);
		b.putInt(ARG_CATEGORY_ID, categoryId);
		EnumUtilities.serialize(filterGroup).to(ARG_FILTER_GROUP, b);
		f.setArguments(b);
		return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_filter_category_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Without arguments the ids and the group stay null and are passed on as null to getFilter
        // and the loader.
        _searchableId = null;
        _categoryId = null;
        _filterGroup = null;
		if (getArguments() != null) {
			Bundle arguments = getArguments();
			_searchableId = arguments.getInt(ARG_SEARCHABLE_ID);
			_categoryId = arguments.getInt(ARG_CATEGORY_ID);
			_filterGroup = EnumUtilities.deserialize(OnairConstants.FilterGroup.class)
					.from(ARG_FILTER_GROUP, arguments);
		}
		_queryFilter = null;
		_filter = null;
		FilterParams params = ((OnAirApplication) getActivity().getApplication()).getFilter(_filterGroup);
		if (params != null) {
			_filter = (CategoryFilter) params.find(Filter.Type.CATEGORY);
		}
		// The selected subcategory drives both the header's highlight and the adapter's marked
		// row; null means "all" is selected.
		CategoryValue selectedValue = _filter == null ? null : _filter.getSelectedValue();
		SubCategory currentSubCategory = selectedValue == null ? null : selectedValue.getSubCategory();
		// ADAPTER
		View fixedRow = getHeader(currentSubCategory);
		_adapter = new SubCategoryListAdapter(getActivity(), new ArrayList<SubCategory>(), false, currentSubCategory);
        // The header goes in before setListAdapter and takes list position 0, so onItemClick
        // shifts every adapter position by one.
        getListView().addHeaderView(fixedRow);
		getListView().setOnItemClickListener(this);
		setListAdapter(_adapter);
		// START LOADING
		showLoading();
		// GETTING VIEWS
		_searchEditText = (EditText) getView().findViewById(R.id.search);
		// INIT LOADERS
		_searchEditText.addTextChangedListener(this);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

	/**
	 * Builds the fixed "all" row from the list-item layout. It is highlighted and ticked only when
	 * no subcategory is selected: a null currentSubCategory gives the highlight colour and a
	 * visible tick, any other value gives the normal colour and hides the tick.
	 */
	private View getHeader(SubCategory currentSubCategory) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View row = inflater.inflate(R.layout.li_filter_category, null, false);
		TextView nameText = (TextView) row.findViewById(R.id.name);
		ImageView ticImage = (ImageView) row.findViewById(R.id.tic);

		nameText.setText(R.string.filter_all);
		nameText.setTextColor(currentSubCategory == null ?
				getResources().getColor(R.color.text_highlight) : getResources().getColor(R.color.text));
		ticImage.setVisibility(currentSubCategory == null ? View.VISIBLE : View.GONE);

		return row;
	}

	@Override
	public Loader<BaseResponseArray<SubCategory>> onCreateLoader(int id, Bundle args) {
        return new SubCategoryListLoader(getActivity(), _searchableId, _categoryId, _queryFilter);
    }

	@Override
	public void onLoadFinished(Loader<BaseResponseArray<SubCategory>> loader, BaseResponseArray<SubCategory> data) {
		// A missing or invalid response empties the list, shows the error state and disables the
		// search box, so no further query can be typed on this screen.
		if (data == null || !data.isSuccessValid() || !data.isDataValid()) {
			_adapter.addNewItems(new ArrayList<SubCategory>());
			getListView().onFinishLoading(false, null);
			showError();
			_searchEditText.setEnabled(false);
		} else {
			getListView().onFinishLoading(false, null);
			// Old rows are cleared first, so a new query's results replace the previous ones
			// instead of being appended; they are sorted by name before being added.
			_adapter.removeAllItems();
			NameComparator.sort(data.getData());
			_adapter.addNewItems(data.getData());
			// The adapter count excludes the header, so zero results show the empty state even
			// though the "all" row exists; isResumed picks the animated reveal only when the
			// fragment is resumed.
			if (_adapter.getCount() == 0) {
				showEmpty();
			} else if (isResumed()) {
				showList();
			} else {
				showListNoAnimation();
			}
        }
	}

	@Override
	public void onLoaderReset(Loader<BaseResponseArray<SubCategory>> loader) {
		_adapter.addNewItems(new ArrayList<SubCategory>());
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and maps to null; for example, position 3 reads adapter item 2.
		SubCategory selected = position > 0 ? _adapter.getItem(position - 1) :  null;
		// UPDATE FILTER
		if (_filter != null) {
			// The shared filter is changed in place before finishing, so later readers of the
			// application's FilterParams see the new choice.
			_filter.setSelectedSubCategoryValue(selected);
		}
		// SETTING RESULT
		Intent resultData = new Intent();
		resultData.putExtra(SUBCATEGORY_EXTRA, selected);
		getActivity().setResult(Activity.RESULT_OK, resultData);
		getActivity().finish();
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including clearing the box, restarts the loader; an empty box gives an
        // empty-string query, not null.
        _queryFilter = s == null ? null : s.toString();
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

	@Override
	public void afterTextChanged(Editable s) {

    }
}
