/*
 * Shows a radio group of sectors, each labelled with its booking count, and a group of
 * booking-state checkboxes, and returns the chosen sector and states to the host activity.
 * Arguments set by newInstance are read in onCreate, and onActivityCreated then checks the radio
 * button and boxes to match them. Each checkbox toggle adds or removes a string-resource id in
 * _list_booking_state. Pressing the OK menu action maps the checked radio button to a sector, null
 * for all, and passes both to OnFragmentInteractionListener.onSaveFilters.
 */
package es.norverex.android.modules.filters.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.widgets.CheckBoxGroup;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

import java.util.ArrayList;

/**
 * Fragment que permite al usuario filtrar las reservas por sector y estado.
 */
public class BookingFilterFragment extends BaseLoadingFragment implements View.OnClickListener, CheckBoxGroup.OnCheckedChangeListener {

    /**
     * Argument keys: ARG_SECTOR holds the sector written through EnumUtilities, and the others
     * hold plain ints and an Integer list.
     */
    public static final String ARG_SECTOR = "sector";
    private static final String ARG_SECTOR_HOME = "sector-home";
    private static final String ARG_SECTOR_FASHION = "sector-fashion";
    private static final String ARG_SECTOR_TECH = "sector-tech";
    private static final String ARG_LIST_BOOKING_STATE = "list-booking-state";

    private FilterParams _filterParams;
    private LayoutInflater _inflater;
    private LinearLayout _filtersContainer;
    /**
     * The host activity, cast in onAttach; onOptionsItemSelected reports the chosen filters
     * through it.
     */
    private OnFragmentInteractionListener _listener;
    private CheckBoxGroup _checkBoxGroup;

    // params
    private Product.Sector _sector;
    private int _sector_home = 0;
    private int _sector_fashion = 0;
    private int _sector_tech = 0;
    /**
     * Selected booking states as R.string ids, the same ids the checkboxes are matched against. It
     * may become null from the arguments and is then recreated on the first toggle.
     */
    private ArrayList<Integer> _list_booking_state = new ArrayList<Integer>();
    /**
     * Looked up in configRadioGroup and read in onOptionsItemSelected, so that method relies on
     * onActivityCreated having run first.
     */
    private RadioGroup _radioGroup;

    /**
     * Builds the fragment with its filters in an argument bundle so they are restored along with
     * the fragment; a null sector is left out and read back as null in onCreate.
     */
    public static BookingFilterFragment newInstance(Product.Sector sector,
                                                    int sector_home, int sector_fashion, int sector_tech,
                                                    ArrayList<Integer> list_booking_state) {

        BookingFilterFragment fragment = new BookingFilterFragment();

        Bundle bundle = new Bundle();

        if (sector != null) {
            EnumUtilities.serialize(sector).to(ARG_SECTOR, bundle);
        }

        bundle.putInt(ARG_SECTOR_HOME, sector_home);
        bundle.putInt(ARG_SECTOR_FASHION, sector_fashion);
        bundle.putInt(ARG_SECTOR_TECH, sector_tech);
        bundle.putIntegerArrayList(ARG_LIST_BOOKING_STATE, list_booking_state);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Empty public constructor so the framework can recreate the fragment; the arguments bundle
     * carries the state instead.
     */
    public BookingFilterFragment() {
    }

    @Override
    public View obtainContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;

        View view = _inflater.inflate(R.layout.fragment_booking_filter, container, false);

        // content
        _filtersContainer = (LinearLayout) view.findViewById(R.id.filters_container);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a descriptive message when the host activity cannot receive the filters.
        try {
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every filter keeps its field default: no sector, zero counts and an
        // empty list.
        if (getArguments() != null) {
            Bundle args = getArguments();

            // A missing or unreadable sector becomes null, which stands for the all-sectors
            // choice.
            try {
                _sector = EnumUtilities.deserialize(Product.Sector.class).from(ARG_SECTOR, getArguments());
            } catch (Exception e) {
                _sector = null;
            }

            _sector_home = args.getInt(ARG_SECTOR_HOME, 0);
            _sector_fashion = args.getInt(ARG_SECTOR_FASHION, 0);
            _sector_tech = args.getInt(ARG_SECTOR_TECH, 0);
            // Null if no list was passed; configCheckGroup then leaves the boxes as laid out, and
            // onCheckedChanged creates a new list on the first toggle.
            _list_booking_state = args.getIntegerArrayList(ARG_LIST_BOOKING_STATE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup
        setHasOptionsMenu(true);
        setContentShown(true, false);

        // setup checks
        configRadioGroup();
        // Both setups need the inflated view and the arguments read in onCreate, which is why they
        // run here rather than in onCreate.
        configCheckGroup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the OK action that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // actions
        if (item.getItemId() == R.id.action_ok) {
            // Reset first so that the all option, or any unmatched id, leaves no sector.
            this._sector = null;

            // evaluar el sector
            int checkedItem = _radioGroup.getCheckedRadioButtonId();

            // For example, with filter_booking_type_home checked the listener receives
            // Product.Sector.HOME, and with the all button it receives null.
            switch (checkedItem) {
                case R.id.filter_booking_type_all:
                    break;
                case R.id.filter_booking_type_fashion:
                    this._sector = Product.Sector.FASHION;
                    break;
                case R.id.filter_booking_type_home:
                    this._sector = Product.Sector.HOME;
                    break;
                case R.id.filter_booking_type_technology:
                    this._sector = Product.Sector.TECH;
                default:
                    break;
            }

            // devolver los filtros a la actividad
            _listener.onSaveFilters(this._sector, _list_booking_state);

            return true;
        }
        else {
            // Other menu items are left unhandled here.
            return false;
        }
    }

    /**
     * Clicks are not acted on; selection changes arrive through the checkbox group listener and
     * the OK action.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Checks the radio button matching _sector, or the all button when there is none, and appends
     * each sector's count to its label. For home 2, fashion 3 and tech 1, the home label gets "
     * (2)" and the all label gets the sum " (6)".
     */
    public void configRadioGroup() {

        // The radio group is looked up through the activity, while the labels below are looked up
        // through the fragment view.
        _radioGroup = (RadioGroup) getActivity().findViewById(R.id.radio_group);

        int checkedItem;

        // compareTo returning zero means the same enum constant; any sector other than the three
        // listed falls through to the all button.
        if (this._sector != null && this._sector.compareTo(Product.Sector.FASHION) == 0) {
            checkedItem = R.id.filter_booking_type_fashion;
        } else if (this._sector != null && this._sector.compareTo(Product.Sector.HOME) == 0) {
            checkedItem = R.id.filter_booking_type_home;
        } else if (this._sector != null && this._sector.compareTo(Product.Sector.TECH) == 0){
            checkedItem = R.id.filter_booking_type_technology;
        } else {
            checkedItem = R.id.filter_booking_type_all;
        }

        _radioGroup.check(checkedItem);

        // Each label gets its count appended to whatever text it has at this point.
        TextView filter_booking_type_all = (TextView) getView().findViewById(R.id.filter_booking_type_all);
        SpannableStringBuilderExtended text_type_all = new SpannableStringBuilderExtended();
        text_type_all.append(filter_booking_type_all.getText());
        text_type_all.append(" ("); text_type_all.append(String.valueOf(_sector_fashion+_sector_home+_sector_tech));  text_type_all.append(")");
        filter_booking_type_all.setText(text_type_all);

        TextView filter_booking_type_home = (TextView) getView().findViewById(R.id.filter_booking_type_home);
        SpannableStringBuilderExtended text_type_home = new SpannableStringBuilderExtended();
        text_type_home.append(filter_booking_type_home.getText());
        text_type_home.append(" ("); text_type_home.append(String.valueOf(_sector_home));  text_type_home.append(")");
        filter_booking_type_home.setText(text_type_home);

        TextView filter_booking_type_fashion = (TextView) getView().findViewById(R.id.filter_booking_type_fashion);
        SpannableStringBuilderExtended text_type_fashion = new SpannableStringBuilderExtended();
        text_type_fashion.append(filter_booking_type_fashion.getText());
        text_type_fashion.append(" ("); text_type_fashion.append(String.valueOf(_sector_fashion));  text_type_fashion.append(")");
        filter_booking_type_fashion.setText(text_type_fashion);

        TextView filter_booking_type_tech = (TextView) getView().findViewById(R.id.filter_booking_type_technology);
        SpannableStringBuilderExtended text_type_tech = new SpannableStringBuilderExtended();
        text_type_tech.append(filter_booking_type_tech.getText());
        text_type_tech.append(" ("); text_type_tech.append(String.valueOf(_sector_tech));  text_type_tech.append(")");
        filter_booking_type_tech.setText(text_type_tech);
    }

    /**
     * Ticks each status checkbox whose string-resource id is in _list_booking_state, then attaches
     * this fragment as the group's listener.
     */
    public void configCheckGroup() {
        // cargar el estado de los filtros
        if (_list_booking_state != null) {
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_pending_accept)).setChecked(_list_booking_state.contains(R.string.booking_status_pending_accept));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_preaccept_conditions)).setChecked(_list_booking_state.contains(R.string.booking_status_preaccept_conditions));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_preaccept_and_refused)).setChecked(_list_booking_state.contains(R.string.booking_status_preaccept_and_refused));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_accept_pickup_pending)).setChecked(_list_booking_state.contains(R.string.booking_status_accept_pickup_pending));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_canceled)).setChecked(_list_booking_state.contains(R.string.booking_status_canceled));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_delivered)).setChecked(_list_booking_state.contains(R.string.booking_status_delivered));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_come_in_not_delivered)).setChecked(_list_booking_state.contains(R.string.booking_status_come_in_not_delivered));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_shop_rejected)).setChecked(_list_booking_state.contains(R.string.booking_status_shop_rejected));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_shop_not_respond)).setChecked(_list_booking_state.contains(R.string.booking_status_shop_not_respond));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_canceled_for_deadline)).setChecked(_list_booking_state.contains(R.string.booking_status_canceled_for_deadline));
            ((CheckBox)getView().findViewById(R.id.filter_booking_status_refused_for_preconditions_deadline)).setChecked(_list_booking_state.contains(R.string.booking_status_refused_for_preconditions_deadline));
        }

        // The listener is attached only after the initial ticks are set, so those setChecked calls
        // do not reach onCheckedChanged through it and add nothing to the list.
        _checkBoxGroup = (CheckBoxGroup) getView().findViewById(R.id.checkbox_group_booking);
        _checkBoxGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Keeps _list_booking_state in step with the boxes: a checked box adds its status string id
     * and an unchecked one removes it. Ids not listed in the switch are ignored.
     */
    @Override
    public void onCheckedChanged(CheckBoxGroup checkBoxGroup, CompoundButton button, boolean isChecked){
        // Created lazily because the arguments may have carried no list.
        if (_list_booking_state == null) {
            _list_booking_state = new ArrayList<Integer>();
        }
        // The switch is on the checkbox view id, while the list stores the matching string id, the
        // same pairing that configCheckGroup checks against.
        switch(button.getId()) {
            case R.id.filter_booking_status_accept_pickup_pending:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_accept_pickup_pending);
                } else {
                    // Integer.valueOf makes this remove(Object), deleting the first matching id; a
                    // plain int would be taken as an index instead.
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_accept_pickup_pending));
                }
                break;
            case R.id.filter_booking_status_canceled:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_canceled);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_canceled));
                }
                break;
            case R.id.filter_booking_status_canceled_for_deadline:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_canceled_for_deadline);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_canceled_for_deadline));
                }
                break;
            case R.id.filter_booking_status_come_in_not_delivered:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_come_in_not_delivered);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_come_in_not_delivered));
                }
                break;
            case R.id.filter_booking_status_delivered:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_delivered);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_delivered));
                }
                break;
            case R.id.filter_booking_status_pending_accept:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_pending_accept);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_pending_accept));
                }
                break;
            case R.id.filter_booking_status_preaccept_and_refused:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_preaccept_and_refused);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_preaccept_and_refused));
                }
                break;
            case R.id.filter_booking_status_preaccept_conditions:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_preaccept_conditions);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_preaccept_conditions));
                }
                break;
            case R.id.filter_booking_status_refused_for_preconditions_deadline:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_refused_for_preconditions_deadline);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_refused_for_preconditions_deadline));
                }
                break;
            case R.id.filter_booking_status_shop_not_respond:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_shop_not_respond);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_shop_not_respond));
                }
                break;
            case R.id.filter_booking_status_shop_rejected:
                if (isChecked) {
                    _list_booking_state.add(R.string.booking_status_shop_rejected);
                } else {
                    _list_booking_state.remove(Integer.valueOf(R.string.booking_status_shop_rejected));
                }
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment so the selected filters can be returned to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called once the user confirms. sector is null for all sectors, and list_booking_state
         * holds the R.string ids of the ticked statuses and may be null.
         */
        public void onSaveFilters(Product.Sector sector, ArrayList<Integer> list_booking_state);
    }
}
