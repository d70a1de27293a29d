/*
 * Shows a searchable list of chains for one searchable id, with an "all" header row. A tap writes
 * the chosen chain into the chain filter held in the application's FilterParams for the given
 * group, then closes the host activity. onActivityCreated reads the arguments, finds the filter
 * and its current ChainValue, builds the header and adapter, hooks up the search box and starts
 * loader 0. Each text change stores the query and restarts that loader, which onCreateLoader
 * builds from _searchableId and _queryFilter. onLoadFinished replaces the rows with the sorted
 * result or shows the error state.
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
import es.norverex.android.domain.Chain;
import es.norverex.android.modules.filters.ChainValue;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.modules.filters.adapters.ChainListAdapter;
import es.norverex.android.modules.filters.filters.ChainsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.tasks.ChainListLoader;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.webservice.BaseResponseArray;

import java.util.ArrayList;

/**
 * Fragment que muestra la lista de cadenas
 */
public class ChainListFragment
        extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<BaseResponseArray<Chain>>, TextWatcher, AdapterView.OnItemClickListener
        {

    // Arguments
    private static final String ARG_SEARCHABLE_ID = "searchable-id";
    /**
     * Key under which newInstance stores the filter group; onActivityCreated must read it back
     * with the same key.
     */
    private static final String ARG_FILTER_GROUP = "filter-group";

    // Loader
    private static final int LOADER_ID = 0;

    /**
     * Bundle.getInt yields 0 for a missing key, so this is null only when there is no arguments
     * Bundle.
     */
    private Integer _searchableId;
    private OnairConstants.FilterGroup _filterGroup;
    private ChainListAdapter _adapter;
    private EditText _searchEditText;
    /**
     * Current search text, read by onCreateLoader; it must be assigned before the loader restarts.
     */
    private String _queryFilter;

    /**
     * Chain filter for _filterGroup. When it is null, a tap only closes the screen.
     */
    private ChainsFilter _filter;

    public ChainListFragment()
    {
    }

    /**
     * Puts the inputs in the arguments Bundle so they survive the framework recreating the
     * fragment.
     */
    public static ChainListFragment newInstance(int searchableId, OnairConstants.FilterGroup filterGroup)
    {
        ChainListFragment fragment = new ChainListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SEARCHABLE_ID, searchableId);
        EnumUtilities.serialize(filterGroup).to(ARG_FILTER_GROUP, args);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_filter_chain_list, container, false);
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

        // Recuperamos el filtro de cadena si existe
        _filter = null;
        // A null result leaves _filter null, so the header is marked and no chain is preselected.
        FilterParams createParams = ((OnAirApplication) getActivity().getApplication()).getFilter(_filterGroup);

        // Aplicamos el filtro guay si existe
        if (createParams != null)
        {
            // 1. Obtenemos el filtro adecuado
            _filter = (ChainsFilter) createParams.find(Filter.Type.CHAIN);
        }

        // The selected value wraps the chain; a null filter, value or chain all mean "all".
        ChainValue selectedChainValue = _filter == null ? null : _filter.getSelectedValue();
        Chain selectedChain = selectedChainValue == null ? null : selectedChainValue.getChain();

        View headerView = getHeader(selectedChain);

        // Inicializamos el adapter
        _adapter = new ChainListAdapter(getActivity(), new ArrayList<Chain>(), false, selectedChain);

        // The header takes position 0 and shifts every chain one place down; onItemClick undoes
        // this offset.
        getListView().addHeaderView(headerView);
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

    /**
     * Builds the "all" row from the brand row layout. It uses the highlight colour and shows the
     * tic only when no chain is selected.
     */
    private View getHeader(Chain selectedChain)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View headerView = inflater.inflate(R.layout.li_filter_brand, null, false);

        // Recuperamos las views
        TextView nameTextView = headerView.findViewById(R.id.name);
        ImageView ticImageView = headerView.findViewById(R.id.tic);

        // Seteamos los campos
        nameTextView.setText(R.string.filter_all);

        int textColor = selectedChain == null ? getResources().getColor(R.color.text_highlight) : getResources().getColor(R.color.text);
        nameTextView.setTextColor(textColor);

        int ticVisibility = selectedChain == null ? View.VISIBLE : View.GONE;
        ticImageView.setVisibility(ticVisibility);

        return headerView;
    }

    // ************************************************************************
    //
    // ************************************************************************
    //region Loader

    @Override
    public Loader<BaseResponseArray<Chain>> onCreateLoader(int id, Bundle args)
    {
        // Called by initLoader the first time and by every restartLoader, so each loader uses the
        // latest query.
        return new ChainListLoader(getActivity(), _searchableId, _queryFilter);
    }

    /**
     * A valid response replaces all rows with the sorted data. Anything else shows the error state
     * and disables the search box, so no further query can be typed.
     */
    @Override
    public void onLoadFinished(Loader<BaseResponseArray<Chain>> loader, BaseResponseArray<Chain> baseResponse)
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
            // Añadimos las cadenas a la lista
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
    public void onLoaderReset(Loader<BaseResponseArray<Chain>> loader)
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
        // Recuperamos la cadena seleccionada salvo en caso de estar en header
        Chain selectedChain = null;

        // Position 0 is the header and leaves selectedChain null, meaning "all". Any other
        // position maps to adapter index position - 1, so position 2 gives chain 1.
        if (position != 0)
        {
            selectedChain = _adapter.getItem(position - 1);
        }

        // The whole Chain object is stored here, unlike the brand list, which stores only a name.
        if (_filter != null)
        {
            _filter.setSelectedChainValue(selectedChain);
            // Every chain choice, including "all", also clears the shop value in the same filter.
            _filter.setSelectedShopValue(null);
        }

        // No result is set; the choice travels back only through the filter object changed above.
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
        // Typing "ab" fires twice, with "a" and then "ab". Each restart replaces the loader with
        // one built from the new query.
        _queryFilter = s == null ? null: s.toString();
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    //endregion

}
