/*
 * Shows a searchable list of brands for one searchable id, with a fixed "all" header row on top.
 * When a row is tapped, it stores the chosen brand name in the brand filter that the application
 * keeps for the given filter group, then closes the host activity. onActivityCreated reads the
 * arguments, looks up that filter and its current value, builds the header and adapter, hooks up
 * the search box and starts loader 0. Each text change stores the query and restarts that loader,
 * which onCreateLoader builds from _searchableId and _queryFilter. onLoadFinished then replaces
 * the rows with the sorted result or shows the error state.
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
import es.norverex.android.domain.Brand;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.adapters.BrandListAdapter;
import es.norverex.android.modules.filters.filters.BrandsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.tasks.BrandListLoader;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;

/**
 * Fragment que muestra la lista de marcas
 */
public class BrandListFragment
        extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<BaseResponseArray<Brand>>, TextWatcher, AdapterView.OnItemClickListener
        {

    // Arguments
    private static final String ARG_SEARCHABLE_ID = "searchable-id";
    /**
     * Key under which newInstance stores the filter group through EnumUtilities; onActivityCreated
     * must read it back with the same key.
     */
    private static final String ARG_FILTER_GROUP = "filter-group";

    // Loader
    private static final int LOADER_ID = 0;

    /**
     * Read from the arguments; Bundle.getInt yields 0 when the key is absent, so this is null only
     * when there is no arguments Bundle at all.
     */
    private Integer _searchableId;
    private OnairConstants.FilterGroup _filterGroup;
    private BrandListAdapter _adapter;
    private EditText _searchEditText;
    /**
     * Current search text. It is null until the user types, and onCreateLoader reads it, so it
     * must be set before the loader is restarted.
     */
    private String _queryFilter;

    /**
     * Brand filter found in the application's FilterParams for _filterGroup. When it is null, a
     * tap only closes the screen without recording anything.
     */
    private BrandsFilter _filter;

    public BrandListFragment()
    {
    }

    /**
     * Puts the inputs in the arguments Bundle rather than in fields, so they survive the framework
     * recreating the fragment.
     */
    public static BrandListFragment newInstance(int searchableId, OnairConstants.FilterGroup filterGroup)
    {
        BrandListFragment fragment = new BrandListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SEARCHABLE_ID, searchableId);
        EnumUtilities.serialize(filterGroup).to(ARG_FILTER_GROUP, args);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_filter_brand_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Cleared first, so that without arguments both stay null and the loader receives a null
        // searchable id.
        _searchableId= null;
        _filterGroup = null;

        // Obtenemos el searchable
        if (getArguments() != null) {
            Bundle args = getArguments();
            _searchableId = args.getInt(ARG_SEARCHABLE_ID);
            _filterGroup = (OnairConstants.FilterGroup) EnumUtilities.deserialize(OnairConstants.FilterGroup.class).from(ARG_FILTER_GROUP, args);
        }

        _queryFilter = null;

        // Recuperamos el filtro de marca si existe
        _filter = null;
        // A null result, for example when no filter set exists for this group, leaves _filter
        // null.
        FilterParams createParams = ((OnAirApplication) getActivity().getApplication()).getFilter(_filterGroup);

        // Aplicamos el filtro guay si existe
        if (createParams != null)
        {
            // 1. Obtenemos el filtro adecuado
            _filter = (BrandsFilter) createParams.find(Filter.Type.BRAND);
        }

        // A null selection means "all", which marks the header row instead of any brand.
        String selectedBrand = _filter == null ? null : _filter.getSelectedValue();

        View headerView = getHeader(selectedBrand);

        // Inicializamos el adapter
        _adapter = new BrandListAdapter(getActivity(), new ArrayList<Brand>(), false, selectedBrand);

        // The header takes list position 0 and shifts every brand one place down; onItemClick
        // undoes this offset.
        getListView().addHeaderView(headerView);
        getListView().setOnItemClickListener(this);
        setListAdapter(_adapter);

        // Ponemos el indicador de "cargando"
        showLoading();

        // --------------------------------------------------------------
        // ACTIVAMOS EL SEARCHBOX
        // --------------------------------------------------------------

        _searchEditText = getView().findViewById(R.id.search);
        // From here on, every edit of the box reaches onTextChanged and reloads the list.
        _searchEditText.addTextChangedListener(this);

        // --------------------------------------------------------------
        // INICIAMOS EL LOADER
        // --------------------------------------------------------------

        // Iniciamos el proceso de carga
        getLoaderManager().initLoader(LOADER_ID, null, this);

    }

    /**
     * Inflated without a parent because the ListView attaches it. With no selected brand, the name
     * uses the highlight colour and the tic is shown; otherwise it uses the normal colour and the
     * tic is hidden.
     */
    private View getHeader(String selectedBrand)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View headerView = inflater.inflate(R.layout.li_filter_brand, null, false);

        // Recuperamos las views
        TextView nameTextView = headerView.findViewById(R.id.name);
        ImageView ticImageView = headerView.findViewById(R.id.tic);

        // Seteamos los campos
        nameTextView.setText(R.string.filter_all);

        int textColor = selectedBrand == null ? getResources().getColor(R.color.text_highlight) : getResources().getColor(R.color.text);
        nameTextView.setTextColor(textColor);

        int ticVisibility = selectedBrand == null ? View.VISIBLE : View.GONE;
        ticImageView.setVisibility(ticVisibility);

        return headerView;
    }

    // ************************************************************************
    //
    // ************************************************************************
    //region Loader

    @Override
    public Loader<BaseResponseArray<Brand>> onCreateLoader(int id, Bundle args)
    {
        // Called by initLoader the first time and by every restartLoader, so each new loader is
        // built from the latest query.
        return new BrandListLoader(getActivity(), _searchableId, _queryFilter);
    }

    /**
     * A non-null response that passes both validity checks replaces all rows with the sorted data.
     * Anything else shows the error state and disables the search box, so no further queries can
     * be typed.
     */
    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Brand>> loader, BaseResponseArray<Brand> baseResponse)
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
            // Añadimos las marcas a la lista
            // --------------------------------------------------------------

            // Borramos los elementos anteriores
            _adapter.removeAllItems();

            // Ordenamos y añadimos los nuevos elementos
            NameComparator.sort(baseResponse.getData());
            _adapter.addNewItems(baseResponse.getData());

            // The adapter count covers only brands, not the header, so an empty result shows the
            // empty state even though the header exists.
            if (_adapter.getCount() == 0)
            {
                showEmpty();
            }
            else if (isResumed())
            {
                // The switch is animated only when the fragment is resumed; a result delivered
                // before that is shown at once.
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
     * Called when the loader is reset, for example on restart or destruction; the adapter is
     * handed an empty list instead of the old loader's data.
     */
    @Override
    public void onLoaderReset(Loader<BaseResponseArray<Brand>> loader)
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
        // Recuperamos la marca seleccionada salvo en caso de estar en header
        String selectedBrand = null;

        // Position 0 is the header and leaves selectedBrand null, meaning "all". Any other
        // position maps to adapter index position - 1, so tapping position 2 picks brand 1.
        if (position != 0)
        {
            Brand brand = _adapter.getItem(position - 1);
            // Only the brand's name goes into the filter, not the Brand object.
            if (brand != null) selectedBrand = brand.getName();
        }

        // The choice reaches the caller only through this filter object; the activity is then
        // finished without setting a result.
        if (_filter != null)
        {
            _filter.setSelectedValue(selectedBrand);
        }

        getActivity().finish();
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
        // Typing "ab" fires this twice, first with "a" and then with "ab". Each restart replaces
        // the previous loader with one built from the new query.
        _queryFilter = s == null ? null: s.toString();
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    //endregion

}
