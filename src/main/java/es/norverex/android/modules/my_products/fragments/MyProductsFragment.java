/*
 * Lists the user's alarms from the local database through a loader and filters them in memory by
 * the sector and alarm-kind settings returned from the filter screen. The loader restarts on each
 * resume and after each sync broadcast. The sync receiver is registered only between onResume and
 * onPause, so the list follows background syncs while it is visible. _alarms holds the full loaded
 * list and showFiltered rebuilds the rows from it, so a filter change needs no reload. Opening an
 * alarm records its id in the read-alarms preference, and an alarm id given to newInstance opens
 * as soon as a load contains it.
 */
package es.norverex.android.modules.my_products.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import es.norverex.android.R;
import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.my_products.activities.MyProductDetailActivity;
import es.norverex.android.modules.my_products.activities.MyProductsFilterActivity;
import es.norverex.android.modules.my_products.adapters.MyProductsAdapter;
import es.norverex.android.modules.my_products.tasks.MyProductsDbLoader;
import es.norverex.android.services.SyncBroadcast;
import es.norverex.android.services.SyncManager;
import es.norverex.android.services.SyncService;
import es.norverex.android.ui.bases.BaseListFragment;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My products: the user's alarms and saved products from the local database, synced with the
 * server while shown, with a filter by sector and alarm kind.
 */
public class MyProductsFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<List<Alarm>>, AdapterView.OnItemClickListener, SyncBroadcast.BroadcastListener {

    private static final String ARG_ALARM_ID = "alarm-id";
    private static final int LOADER_ID = 0;
    private static final int FILTER_REQUEST = 102;

    /**
     * -1 means there is nothing to open. Any other id waits until a load contains that alarm, then
     * goes back to -1 so the alarm opens only once.
     */
    private int _alarmId = -1;
    private MyProductsAdapter _adapter;
    private SyncManager _syncManager;
    /**
     * The full unfiltered result of the last load. It starts empty, so the filter counts are zero
     * before the first load.
     */
    private List<Alarm> _alarms = new ArrayList<Alarm>();

    /* The filter: null sector means all; the switches keep the alarms of that kind */
    private Product.Sector _sector;
    private boolean _price;
    private boolean _dispo;
    private boolean _multiShop;
    private boolean _shop;

    public static MyProductsFragment newInstance() {
        return new MyProductsFragment();
    }

    /** Opens the given alarm once it is loaded. */
    public static MyProductsFragment newInstance(int alarmId) {
        MyProductsFragment fragment = new MyProductsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ALARM_ID, alarmId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The plain newInstance has no arguments, so no alarm is opened then.
        if (getArguments() != null) _alarmId = getArguments().getInt(ARG_ALARM_ID, -1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty. Rows reach it through the list view in showFiltered.
        _adapter = new MyProductsAdapter(getActivity(), new ArrayList<Alarm>());
        setListAdapter(_adapter);
        getListView().setOnItemClickListener(this);
        showLoading();
        // This fragment is the manager's listener, so onSyncFinished reloads the list.
        _syncManager = new SyncManager(getActivity(), this);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // A sync starts each time the view is set up. Its end arrives through the receiver
        // registered in onResume.
        SyncManager.sync(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        _syncManager.registerReceiver();
        // Reloading on resume picks up rows changed elsewhere, such as an alarm edited or deleted
        // on the detail screen.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Syncs that end while the fragment is paused go unheard. The reload in onResume covers
        // them.
        _syncManager.unregisterReceiver();
    }

    @Override
    public void onSyncFinished(SyncService.Action action, boolean syncFinished) {
        // A broadcast can arrive after the fragment is detached, and isAdded keeps the reload from
        // running then.
        if (isAdded()) getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<Alarm>> onCreateLoader(int id, Bundle args) {
        return new MyProductsDbLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Alarm>> loader, List<Alarm> alarms) {
        // A null load is treated as empty, so filtering and counting can always iterate.
        _alarms = alarms == null ? new ArrayList<Alarm>() : alarms;
        showFiltered();
        if (_alarmId != -1) {
            for (Alarm alarm : _alarms) {
                if (alarm.getAlarmId() == _alarmId) {
                    // kept until the alarm is here: a sync may bring it later
                    _alarmId = -1;
                    // Colour 0 is used because no row position is known for an alarm opened this
                    // way.
                    openAlarm(alarm, 0);
                    break;
                }
            }
        }
    }

    private void showFiltered() {
        List<Alarm> shown = new ArrayList<Alarm>();
        for (Alarm alarm : _alarms) {
            // Every active condition must hold. With sector HOME and price on, only HOME alarms
            // that have a threshold stay.
            if (_sector != null && alarm.getSectorId() != _sector) continue;
            if (_price && alarm.getPriceTreshold() == null) continue;
            if (_dispo && !Boolean.TRUE.equals(alarm.getAvailability())) continue;
            if (_multiShop && alarm.getMultiShop() == null) continue;
            if (_shop && alarm.getShop() == null) continue;
            shown.add(alarm);
        }
        // The old rows are dropped before the filtered list is handed over, so rows never pile up
        // across reloads.
        _adapter.removeAllItems();
        getListView().onFinishLoading(false, shown);
        // The empty state also shows when alarms exist but none pass the filter.
        if (shown.isEmpty()) {
            showEmpty();
        } else if (isResumed()) {
            showList();
        } else {
            showListNoAnimation();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Alarm>> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Alarm alarm = (Alarm) parent.getItemAtPosition(position);
        // Only list clicks pass the row's colour from the adapter. A null item is ignored.
        if (alarm != null) openAlarm(alarm, _adapter.getColor(position));
    }

    private void openAlarm(Alarm alarm, int color) {
        SharedPreferencesManager prefs = new SharedPreferencesManager(getActivity());
        String read = prefs.getReadAlarms();
        String id = String.valueOf(alarm.getAlarmId());
        // The read list is comma-separated. For example, "3,7" plus 12 becomes "3,7,12", and an id
        // already present is not added again. A blank list starts with the id alone.
        if (!Arrays.asList(read.split(",")).contains(id)) {
            prefs.setReadAlarms(StringUtilities.isBlank(read) ? id : read + "," + id);
        }
        startActivity(MyProductDetailActivity.newIntentInstance(getActivity(), alarm, color));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_searchable_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_filter) return false;
        // Counts each sector over all loaded alarms, not just the shown ones, for the filter
        // screen.
        int home = 0, fashion = 0, tech = 0;
        for (Alarm alarm : _alarms) {
            if (alarm.getSectorId() == Product.Sector.HOME) home++;
            if (alarm.getSectorId() == Product.Sector.FASHION) fashion++;
            if (alarm.getSectorId() == Product.Sector.TECH) tech++;
        }
        // The current filter is passed so the filter screen starts from it.
        startActivityForResult(MyProductsFilterActivity.newIntentInstance(getActivity(), _sector, home, fashion, tech,
                _price, _dispo, _multiShop, _shop), FILTER_REQUEST);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled filter screen leaves the filter unchanged.
        if (requestCode != FILTER_REQUEST || resultCode != Activity.RESULT_OK) return;
        try {
            // A missing or unreadable sector extra falls back to null, which means all sectors.
            _sector = EnumUtilities.deserialize(Product.Sector.class).from(MyProductsFilterActivity.PARAM_SECTOR, data);
        } catch (Exception e) {
            _sector = null;
        }
        // A missing switch extra reads as off.
        _price = data.getBooleanExtra(MyProductsFilterActivity.PARAM_ALARM_PRICE, false);
        _dispo = data.getBooleanExtra(MyProductsFilterActivity.PARAM_ALARM_DISPO, false);
        _multiShop = data.getBooleanExtra(MyProductsFilterActivity.PARAM_ALARM_MULTI_SHOP, false);
        _shop = data.getBooleanExtra(MyProductsFilterActivity.PARAM_ALARM_SHOP, false);
        // Refilters the loaded list without reloading from the database.
        showFiltered();
    }
}
