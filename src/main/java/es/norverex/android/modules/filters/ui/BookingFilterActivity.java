/*
 * Hosts BookingFilterFragment and relays the filters it picks back to the caller.
 * newIntentInstance packs the sector, the three per-sector booking counts and the selected
 * booking-state list into the intent, and onCreate unpacks them into the fragment's arguments on
 * first creation. When the fragment calls onSaveFilters, the updated sector and state list are
 * written into this activity's own launch intent, which is returned as the RESULT_OK data before
 * the activity finishes.
 */
package es.norverex.android.modules.filters.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Product;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.EnumUtilities;

import java.util.ArrayList;

/**
 * Actividad que contiene el fragmento para que el usuario seleccione los filtros de reservas.
 */
public class BookingFilterActivity extends BaseActivity implements BookingFilterFragment.OnFragmentInteractionListener {

    public static final String PARAM_SECTOR = "sector";
    public static final String PARAM_LIST_BOOKING_STATE = "list-booking-state";
    public static final String PARAM_SECTOR_HOME = "sector-home";
    public static final String PARAM_SECTOR_FASHION = "sector-fashion";
    public static final String PARAM_SECTOR_TECH = "sector-tech";

    private BookingFilterFragment _filterFragment;
    Product.Sector _sector = null;
    int _sector_home = 0;
    int _sector_fashion = 0;
    int _sector_tech = 0;
    ArrayList<Integer> _list_booking_state  = new ArrayList<>();

    public static Intent newIntentInstance(final Context context, Product.Sector sector,
                                           int sector_home, int sector_fashion, int sector_tech,
                                           ArrayList<Integer> list_booking_state) {
        Intent intent = new Intent(context, BookingFilterActivity.class);

        // A null sector is simply left out of the intent; onCreate treats a failed read of
        // PARAM_SECTOR as no sector.
        if (sector != null) {
            EnumUtilities.serialize(sector).to(PARAM_SECTOR, intent);
        }

        intent.putExtra(PARAM_SECTOR_HOME, sector_home);
        intent.putExtra(PARAM_SECTOR_FASHION, sector_fashion);
        intent.putExtra(PARAM_SECTOR_TECH, sector_tech);
        intent.putIntegerArrayListExtra(PARAM_LIST_BOOKING_STATE, list_booking_state);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout
        setContentView(R.layout.activity_with_fragment);

        // params
        final Intent intent = getIntent();

        // action bar
        final String title = getString(R.string.ab_title_filter_bookings);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);

        // fragment
        if (savedInstanceState == null) {
            // params fragment
            Product.Sector sector = null;

            // Any exception while reading the sector leaves it null, which the fragment shows as
            // the all-sectors option.
            try {
                sector = EnumUtilities.deserialize(Product.Sector.class).from(PARAM_SECTOR, intent);
            } catch (Exception e) {
                // sin sector
            }

            _sector_home = intent.getIntExtra(PARAM_SECTOR_HOME, 0);
            _sector_fashion = intent.getIntExtra(PARAM_SECTOR_FASHION, 0);
            _sector_tech = intent.getIntExtra(PARAM_SECTOR_TECH, 0);
            // Null when the caller put no list; the fragment handles a null list by leaving the
            // boxes unticked and creating a list on the first toggle.
            _list_booking_state = intent.getIntegerArrayListExtra(PARAM_LIST_BOOKING_STATE);

            _filterFragment = BookingFilterFragment.newInstance(sector, _sector_home, _sector_fashion, _sector_tech, _list_booking_state);

            // add fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, _filterFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();

        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // only looked up here rather than rebuilt from the intent.
            _filterFragment = (BookingFilterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_FL);
        }
    }

    @Override
    public void onSaveFilters(Product.Sector sector, ArrayList<Integer> list_booking_state) {
        this._sector = sector;

        if (_sector != null) {
            EnumUtilities.serialize(sector).to(PARAM_SECTOR, getIntent());
        } else {
            // Stores null under PARAM_SECTOR, replacing any sector value the launch intent held
            // under that key.
            getIntent().putExtra(PARAM_SECTOR, this._sector);
        }

        this._list_booking_state = list_booking_state;

        getIntent().putIntegerArrayListExtra(PARAM_LIST_BOOKING_STATE, list_booking_state);

        // The result is the launch intent itself, so the caller also gets back the original count
        // extras alongside the updated filters.
        setResult(Activity.RESULT_OK, getIntent());

        finish();
    }
}
