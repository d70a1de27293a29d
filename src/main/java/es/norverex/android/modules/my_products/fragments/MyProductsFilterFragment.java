/*
 * Shows a filter screen for the user's products: a radio group that picks one product sector or
 * all of them, with a number in parentheses on each label, and four switches for alarm types.
 * newInstance packs the starting sector, three per-sector numbers and four flags into the argument
 * bundle. onCreate unpacks them into fields, and onActivityCreated pushes them into the views
 * through configRadioGroup and configSwitches. When the menu's OK action is chosen, the current
 * selections are read back from the views into the same fields and sent to the host activity
 * through OnFragmentInteractionListener.onSaveFilters. onAttach requires the host activity to
 * implement that interface.
 */
package es.norverex.android.modules.my_products.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.filters.FilterParams;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.widgets.CheckBoxGroup;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

public class MyProductsFilterFragment extends BaseLoadingFragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate. Only the sector key is public.
     */
    public static final String ARG_SECTOR = "sector";
    private static final String ARG_SECTOR_HOME = "sector-home";
    private static final String ARG_SECTOR_FASHION = "sector-fashion";
    private static final String ARG_SECTOR_TECH = "sector-tech";

    private static final String ARG_ALARM_PRICE = "alarm-price";
    private static final String ARG_ALARM_DISPO = "alarm-dispo";
    private static final String ARG_ALARM_MULTI_SHOP = "alarm-multi-shop";
    private static final String ARG_ALARM_SHOP = "alarm-shop";

    private OnFragmentInteractionListener _listener;

    private LinearLayout _filtersContainer;
    private LayoutInflater _inflater;
    private FilterParams _filterParams;

    /**
     * A null sector means no sector filter, which configRadioGroup shows by checking the all
     * option.
     */
    private Product.Sector _sector;
    /**
     * These numbers are only displayed, appended to the radio labels. The all label shows their
     * sum, and they are not sent back in onSaveFilters.
     */
    private int _sector_home = 0;
    private int _sector_fashion = 0;
    private int _sector_tech = 0;

    private boolean _alarm_price = false;
    private boolean _alarm_dispo = false;
    private boolean _alarm_multi_shop = false;
    private boolean _alarm_shop = false;

    private RadioGroup _radioGroup;

    private CheckBoxGroup _checkBoxGroup;

    /**
     * Every value goes into the argument bundle, so onCreate rebuilds the same state when the
     * fragment is recreated from its arguments.
     */
    public static MyProductsFilterFragment newInstance(Product.Sector sector,
                                                       int sector_home,
                                                       int sector_fashion,
                                                       int sector_tech,
                                                       boolean alarm_price,
                                                       boolean alarm_dispo,
                                                       boolean alarm_multi_shop,
                                                       boolean alarm_shop) {
        MyProductsFilterFragment fragment = new MyProductsFilterFragment();
        Bundle args = new Bundle();


        // When sector is null, nothing is written under ARG_SECTOR. onCreate then sets _sector to
        // null if reading it throws.
        if (sector != null) EnumUtilities.serialize(sector).to(ARG_SECTOR, args);
        args.putInt(ARG_SECTOR_HOME, sector_home);
        args.putInt(ARG_SECTOR_FASHION, sector_fashion);
        args.putInt(ARG_SECTOR_TECH, sector_tech);

        args.putBoolean(ARG_ALARM_PRICE, alarm_price);
        args.putBoolean(ARG_ALARM_DISPO, alarm_dispo);
        args.putBoolean(ARG_ALARM_MULTI_SHOP, alarm_multi_shop);
        args.putBoolean(ARG_ALARM_SHOP, alarm_shop);


        fragment.setArguments(args);
        return fragment;
    }

    public MyProductsFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;
        View view = _inflater.inflate(R.layout.fragment_my_products_filter, container, false);
        _filtersContainer = (LinearLayout) view.findViewById(R.id.filters_container);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener fails here at attach time, with
            // a message naming the activity, rather than later when OK is pressed.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();

            // If reading the sector throws for any reason, the filter falls back to null, which is
            // the all option.
            try {
                _sector = EnumUtilities.deserialize(Product.Sector.class).from(ARG_SECTOR, getArguments());
            } catch (Exception e) {
                _sector = null;
            }
            // The defaults of 0 and false match the field initialisers.
            _sector_home =  args.getInt(ARG_SECTOR_HOME, 0);
            _sector_fashion =  args.getInt(ARG_SECTOR_FASHION, 0);
            _sector_tech =  args.getInt(ARG_SECTOR_TECH, 0);

            _alarm_price =  args.getBoolean(ARG_ALARM_PRICE, false);
            _alarm_dispo =  args.getBoolean(ARG_ALARM_DISPO, false);
            _alarm_multi_shop =  args.getBoolean(ARG_ALARM_MULTI_SHOP, false);
            _alarm_shop =  args.getBoolean(ARG_ALARM_SHOP, false);


        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the OK action that saves the filters
        // never appears.
        setHasOptionsMenu(true);

        setContentShown(true, false);

        // Both methods look up views, so they must run after obtainContentView has built the
        // layout and after onCreate has filled the fields they copy into those views.
        configRadioGroup();
        configSwitches();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_ok is handled. Any other item returns false, so other handlers can still
        // process it.
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.action_ok:


                _sector = null;
                // The checked button maps back to a sector. The all button, or no checked button
                // (-1), falls into the else branch and yields null.
                int checkedId = _radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.filter_my_products_type_fashion){
                    _sector = Product.Sector.FASHION;
                } else if (checkedId == R.id.filter_my_products_type_home) {
                    _sector = Product.Sector.HOME;
                } else if (checkedId == R.id.filter_my_products_type_technology) {
                    _sector = Product.Sector.TECH;
                } else {
                    _sector = null;
                }


                // The switches are read straight from the views at save time, because nothing in
                // this class updates the alarm fields while the user toggles them.
                _alarm_price = ((Switch) getView().findViewById(R.id.switch_filter_my_product_alarm_text_price)).isChecked();
                _alarm_dispo = ((Switch)getView().findViewById(R.id.switch_filter_my_product_alarm_text_disponibility)).isChecked();
                _alarm_multi_shop = ((Switch)getView().findViewById(R.id.switch_filter_my_product_alarm_text_multiple_shops)).isChecked();
                _alarm_shop = ((Switch)getView().findViewById(R.id.switch_filter_my_product_alarm_text_shop)).isChecked();

                // Only the sector and the four flags go to the host. The boolean fields are
                // autoboxed into the listener's Boolean parameters.
                _listener.onSaveFilters(_sector, _alarm_price, _alarm_dispo, _alarm_multi_shop, _alarm_shop);

                consumed = true;
                break;
        }
        return consumed;
    }


    public void configRadioGroup(){
        // The radio group is found through the activity's view hierarchy, while the labels and
        // switches below are found through getView().
        _radioGroup = (RadioGroup) getActivity().findViewById(R.id.radio_group);

        int checkedId;
        // compareTo returns 0 for enum constants only when they are the same constant, so each
        // branch matches exactly one sector. Any other value, including null, selects the all
        // button.
        if (_sector!=null && _sector.compareTo(Product.Sector.FASHION)==0){
            checkedId = R.id.filter_my_products_type_fashion;
        }else if (_sector!=null && _sector.compareTo(Product.Sector.HOME)==0) {
            checkedId = R.id.filter_my_products_type_home;
        }else
        if (_sector!=null && _sector.compareTo(Product.Sector.TECH)==0) {
            checkedId = R.id.filter_my_products_type_technology;
        }else {
            checkedId = R.id.filter_my_products_type_all;
        }

        _radioGroup.check(checkedId);


        // Each label keeps its layout text and gets the number appended to it. For example, with
        // home 2, fashion 3 and tech 1, the all label becomes its text followed by " (6)" and the
        // home label becomes its text followed by " (2)".
        TextView tv = (TextView) getView().findViewById(R.id.filter_my_products_type_all);
        SpannableStringBuilderExtended builder = new SpannableStringBuilderExtended();
        builder.append(tv.getText());
        builder.append(" (");
        // The three numbers are summed as ints before conversion, so the all label shows their
        // total.
        builder.append(String.valueOf(_sector_fashion + _sector_home + _sector_tech));
        builder.append(")");
        tv.setText(builder);


        // The same append pattern repeats for each sector label, each using only its own number.
        tv = (TextView) getView().findViewById(R.id.filter_my_products_type_home);
        builder = new SpannableStringBuilderExtended();
        builder.append(tv.getText());
        builder.append(" (");
        builder.append(String.valueOf(_sector_home));
        builder.append(")");
        tv.setText(builder);


        tv = (TextView) getView().findViewById(R.id.filter_my_products_type_fashion);
        builder = new SpannableStringBuilderExtended();
        builder.append(tv.getText());
        builder.append(" (");
        builder.append(String.valueOf(_sector_fashion));
        builder.append(")");
        tv.setText(builder);


        tv = (TextView) getView().findViewById(R.id.filter_my_products_type_technology);
        builder = new SpannableStringBuilderExtended();
        builder.append(tv.getText());
        builder.append(" (");
        builder.append(String.valueOf(_sector_tech));
        builder.append(")");
        tv.setText(builder);

    }

    /**
     * Copies the four alarm flags into their switches. These are the same view IDs that
     * onOptionsItemSelected reads back when saving.
     */
    public void configSwitches(){

        ((Switch) getView().findViewById(R.id.switch_filter_my_product_alarm_text_price)).setChecked(_alarm_price);
        ((Switch) getView().findViewById(R.id.switch_filter_my_product_alarm_text_disponibility)).setChecked(_alarm_dispo);
        ((Switch) getView().findViewById(R.id.switch_filter_my_product_alarm_text_multiple_shops)).setChecked(_alarm_multi_shop);
        ((Switch) getView().findViewById(R.id.switch_filter_my_product_alarm_text_shop)).setChecked(_alarm_shop);

    }


    @Override
    public void onClick(View v) {

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href="http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called once each time OK is pressed. A null sector means all sectors were selected.
         */
        public void onSaveFilters(Product.Sector sector, Boolean alarmPrice, Boolean alarmDispo, Boolean alarmMultiShop, Boolean alarmShop);
    }



}
