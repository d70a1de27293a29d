/*
 * Lists the categories for one searchable id, with an "all" header row, and must be hosted by
 * CategoryListActivity because it casts getActivity() to that class. It shares state with that
 * activity: onActivityCreated resets and fills the activity's _filter and _selectedCategory, and
 * onItemClick sets _selectedCategory before calling goToSubcategory. Choosing "all" clears both
 * category and subcategory in the filter and closes at once. Choosing a category leaves the filter
 * untouched until the subcategory screen returns. Each keystroke stores the query and restarts
 * loader 0, whose result replaces the rows.
 */
package es.norverex.android.modules.filters.ui;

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
import es.norverex.android.domain.Category;
import es.norverex.android.modules.filters.CategoryValue;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.adapters.CategoryListAdapter;
import es.norverex.android.modules.filters.filters.CategoryFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.tasks.CategoryListLoader;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;

/**
 * Fragment que muestra la lista de categorías
 */
public class CategoryListFragment
        extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<BaseResponseArray<Category>>, TextWatcher, AdapterView.OnItemClickListener
        {

    // Arguments
    private static final String ARG_SEARCHABLE_ID = "searchable-id";
    /**
     * Key under which newInstance stores the filter group through EnumUtilities; onActivityCreated
     * reads it back with the same key.
     */
    private static final String ARG_FILTER_GROUP = "filter-group";

    // Loader
    private static final int LOADER_ID = 0;

    private View _header;

    /**
     * Request code for the subcategory screen; package-private so CategoryListActivity can start
     * that screen and match the result against this code.
     */
    static final int SUBCATEGORY_REQUEST = 100;

    /**
     * Bundle.getInt yields 0 for a missing key, so this is null only when there is no arguments
     * Bundle.
     */
    private Integer _searchableId;
    private OnairConstants.FilterGroup _filterGroup;
    private CategoryListAdapter _adapter;
    private EditText _searchEditText;
    /**
     * Current search text, read by onCreateLoader; it must be assigned before the loader restarts.
     */
    private String _queryFilter;
    /**
     * The listener is set through newInstance. It is not in the arguments, so when the fragment
     * is recreated the host activity is used instead.
     */
    private OnCategorySelected mListener;

    public CategoryListFragment()
    {
    }

    /**
     * The id and group go into the arguments and survive recreation; the listener is a plain field
     * and does not.
     */
    public static CategoryListFragment newInstance(int searchableId, OnairConstants.FilterGroup filterGroup, OnCategorySelected mListener)
    {
        CategoryListFragment fragment = new CategoryListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SEARCHABLE_ID, searchableId);
        EnumUtilities.serialize(filterGroup).to(ARG_FILTER_GROUP, args);

        fragment.setArguments(args);
        fragment.mListener = mListener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_filter_category_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Falls back to the host only when newInstance set no listener and the activity implements
        // the interface.
        if (mListener == null && getActivity() instanceof OnCategorySelected) {
            mListener = (OnCategorySelected) getActivity();
        }

        _searchableId = null;
        _filterGroup = null;

        // Obtenemos el searchable
        if (getArguments() != null) {
            Bundle args = getArguments();
            _searchableId = args.getInt(ARG_SEARCHABLE_ID);
            _filterGroup = (OnairConstants.FilterGroup) EnumUtilities.deserialize(OnairConstants.FilterGroup.class).from(ARG_FILTER_GROUP, args);
        }

        // Starts without a query, so the first load is unfiltered.
        _queryFilter = null;

        // Recuperamos el filtro de categoría si existe
        ((CategoryListActivity) getActivity())._filter = null;
        ((CategoryListActivity) getActivity())._selectedCategory = null;

        // The activity's _filter and _selectedCategory were just cleared, so a missing
        // FilterParams or a missing category filter leaves both null.
        FilterParams createParams = ((OnAirApplication) getActivity().getApplication()).getFilter(_filterGroup);

        // Aplicamos el filtro guay si existe
        if (createParams != null)
        {
            // 1. Obtenemos el filtro adecuado
            ((CategoryListActivity) getActivity())._filter = (CategoryFilter) createParams.find(Filter.Type.CATEGORY);
        }

        // The selected value wraps the category; a null filter, value or category all mean "all",
        // which marks the header row.
        CategoryValue categoryValue = ((CategoryListActivity) getActivity())._filter == null ? null : ((CategoryListActivity) getActivity())._filter.getSelectedValue();
        Category selectedCategory = categoryValue == null ? null : categoryValue.getCategory();

        // With no selected category, the header uses the highlight colour and shows its tic;
        // otherwise it uses the normal colour and hides the tic.
        _header = getHeader(selectedCategory);

        // Inicializamos el adapter
        _adapter = new CategoryListAdapter(getActivity(), new ArrayList<Category>(), false, selectedCategory);

        // The header takes position 0 and shifts every category one place down; onItemClick undoes
        // this offset.
        getListView().addHeaderView(_header);
        getListView().setOnItemClickListener(this);
        setListAdapter(_adapter);

        // Ponemos el indicador de "cargando"
        showLoading();

        // --------------------------------------------------------------
        // ACTIVAMOS EL SEARCHBOX
        // --------------------------------------------------------------

        _searchEditText = getView().findViewById(R.id.search);
        // From here on, every edit reaches onTextChanged and reloads the list.
        _searchEditText.addTextChangedListener(this);

        // --------------------------------------------------------------
        // INICIAMOS EL LOADER
        // --------------------------------------------------------------

        // Iniciamos el proceso de carga
        getLoaderManager().initLoader(LOADER_ID, null, this);

    }

    private View getHeader(Category category)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View headerView = inflater.inflate(R.layout.li_filter_category, null, false);

        // Recuperamos las views
        TextView nameTextView = headerView.findViewById(R.id.name);
        ImageView ticImageView = headerView.findViewById(R.id.tic);

        // Seteamos los campos
        nameTextView.setText(R.string.filter_all);

        int textColor = category == null ? getResources().getColor(R.color.text_highlight) : getResources().getColor(R.color.text);
        nameTextView.setTextColor(textColor);

        int ticVisibility = category == null ? View.VISIBLE : View.GONE;
        ticImageView.setVisibility(ticVisibility);

        return headerView;
    }

    // ************************************************************************
    //
    // ************************************************************************
    //region Loader

    @Override
    public Loader<BaseResponseArray<Category>> onCreateLoader(int id, Bundle args)
    {
        // Called by initLoader the first time and by every restartLoader, so each loader uses the
        // latest query.
        return new CategoryListLoader(getActivity(), _searchableId, _queryFilter);
    }

    /**
     * A valid response replaces all rows with the sorted data. Anything else shows the error state
     * and disables the search box.
     */
    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Category>> loader, BaseResponseArray<Category> baseResponse)
    {
        // --------------------------------------------------------------
        // Comprobamos que la respuesta ha sido satisfactoria y contiene
        // datos
        // --------------------------------------------------------------
        if (baseResponse != null && baseResponse.isSuccessValid() && baseResponse.isDataValid())
        {
            // Liberamos el footer para que desaparezca
            getListView().onFinishLoading(false, null);

            // --------------------------------------------------------------
            // Añadimos las categorías a la lista
            // --------------------------------------------------------------

            // Borramos los elementos anteriores
            _adapter.removeAllItems();

            // Ordenamos y añadimos los nuevos elementos
            NameComparator.sort(baseResponse.getData());
            _adapter.addNewItems(baseResponse.getData());

            // The count excludes the header, so an empty result shows the empty state even though
            // the header exists.
            if (_adapter.getCount() == 0)
            {
                showEmpty();
            }
            else if (isResumed())
            {
                // The switch is animated only when the fragment is resumed; a result delivered
                // earlier is shown at once.
                showList();
            }
            else
            {
                showListNoAnimation();
            }

        } else
        {
            // --------------------------------------------------------------
            // MOSTRAMOS EL ERROR
            // --------------------------------------------------------------

            // Borramos los elementos anteriores
            _adapter.addNewItems(new ArrayList<>());

            // Liberamos el footer para que desaparezca
            getListView().onFinishLoading(false, null);

            // Mostramos mensaje de error
            showError();

            // Desactivamos el controlador de texto
            _searchEditText.setEnabled(false);
        }

    }

    /**
     * The adapter is handed an empty list when the loader is reset, instead of the old loader's
     * data.
     */
    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Category>> loader)
    {
        // Borramos los elementos anteriores
        _adapter.addNewItems(new ArrayList<>());
    }

    //endregion

    // ************************************************************************
    //
    // ************************************************************************
    //region AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Recuperamos la categoría seleccionada salvo en caso de estar en header
        ((CategoryListActivity) getActivity())._selectedCategory = null;

        // Position 0 is the header; any other position maps to adapter index position - 1, so
        // position 3 gives category 2.
        if (position > 0)
        {
            ((CategoryListActivity) getActivity())._selectedCategory = _adapter.getItem(position - 1);
        }

        // A header tap, or an item that comes back null, counts as "all". Both filter values are
        // cleared and the activity closes without a subcategory step.
        if (((CategoryListActivity) getActivity())._selectedCategory == null) {

            if (((CategoryListActivity) getActivity())._filter != null) {
                ((CategoryListActivity) getActivity())._filter.setSelectedCategoryValue(null);
                ((CategoryListActivity) getActivity())._filter.setSelectedSubCategoryValue(null);
            }

            getActivity().finish();

        } else {
            // The activity reads _selectedCategory inside goToSubcategory, so the assignment above
            // must come first. The filter is written only once the subcategory screen returns OK.
            mListener.goToSubcategory(_searchableId, _filterGroup);
        }
    }

    //endregion

    // ************************************************************************
    //
    // ************************************************************************
    //region TextWatcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Typing "ab" fires twice, with "a" and then "ab". Each restart replaces the loader with
        // one built from the new query.
        _queryFilter = s == null ? null: s.toString();
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Implemented by CategoryListActivity. It receives the id and group, while the chosen category
     * is read from the activity's _selectedCategory.
     */
    public interface OnCategorySelected {
        void goToSubcategory(int searchableId, OnairConstants.FilterGroup filterGroup);
    }

    //endregion

}
