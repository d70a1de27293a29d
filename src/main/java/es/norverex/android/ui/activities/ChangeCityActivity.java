/*
 * Lets the user pick a town from CityListFragment, stores the pick through
 * SharedPreferencesManager and closes the screen. The fragment is created on first start and
 * looked up again after a recreation. Location fixes from BaseLocationActivity go to the fragment
 * once, after which updates are removed. The OK action and a tap on the list both end in
 * onListItemClick, which refuses a null town. ChooseCityActivity changes the title, the list and
 * the menu by overriding getTitleId, newCityListFragment and onCreateOptionsMenu.
 */
package es.norverex.android.ui.activities;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Town;
import es.norverex.android.ui.bases.BaseLocationActivity;
import es.norverex.android.ui.fragments.CityListFragment;
import es.norverex.android.utilities.SharedPreferencesManager;

/**
 * Change the town: the nearest towns or a typed search, one chosen and stored on OK.
 */
public class ChangeCityActivity extends BaseLocationActivity implements CityListFragment.OnFragmentInteractionListener {

    /**
     * Protected so subclasses reach the same fragment; set in both branches of onCreate.
     */
    protected CityListFragment _cityListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getTitleId());

        if (savedInstanceState == null) {
            _cityListFragment = newCityListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, _cityListFragment);
            transaction.commit();
        } else {
            // After recreation the container already holds the restored fragment, so it is fetched
            // instead of rebuilt.
            _cityListFragment = (CityListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_FL);
        }
    }

    protected int getTitleId() {
        return R.string.ab_title_change_city;
    }

    /** A selectable list, under the town chosen now. */
    protected CityListFragment newCityListFragment() {
        // With no stored town, null is passed instead of a current-town line; true makes the list
        // selectable.
        Town town = new SharedPreferencesManager(this).getTown();
        String current = town == null ? null : getString(R.string.change_city_current, town.getName());
        return CityListFragment.newInstance(null, current, true);
    }

    @Override
    protected void onLocationUpdate(Location location) {
        // one fix finds the nearest towns
        removeLocationUpdates();
        _cityListFragment.setLocation(location);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            // A null selection is handled by onListItemClick, which shows a hint and keeps the
            // screen open.
            onListItemClick(_cityListFragment.getSelectedTown());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(Town town) {
        // Nothing is stored for a null town, and the screen stays open.
        if (town == null) {
            Toast.makeText(this, R.string.msg_select_town_for_continue, Toast.LENGTH_SHORT).show();
            return;
        }
        // The town is saved before finish(); a subclass can act before calling this, as
        // ChooseCityActivity does.
        new SharedPreferencesManager(this).setTown(town);
        finish();
    }

    @Override
    public void onNewSearch(String query) {
    }
}
