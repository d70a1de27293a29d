/*
 * Reuses ChangeCityActivity's flow for the first pick of a town: its own title, a list with a
 * header and no selection, and no menu. A tap on a town opens NavDrawerActivity, then the parent
 * stores the town and finishes.
 */
package es.norverex.android.ui.activities;

import android.content.Intent;
import android.view.Menu;

import es.norverex.android.R;
import es.norverex.android.domain.Town;
import es.norverex.android.ui.fragments.CityListFragment;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;

/**
 * The first choice of the town: a tap on a town stores it and opens the app.
 */
public class ChooseCityActivity extends ChangeCityActivity {

    @Override
    protected int getTitleId() {
        return R.string.ab_title_choose_city;
    }

    @Override
    protected CityListFragment newCityListFragment() {
        return CityListFragment.newInstance(getString(R.string.choose_city_header), null, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no OK action appears and the town is picked by
        // a tap.
        return true;
    }

    @Override
    public void onListItemClick(Town town) {
        // The main screen starts only for a real town; a null town still reaches the parent, which
        // shows its hint.
        if (town != null) {
            startActivity(new Intent(this, NavDrawerActivity.class));
        }
        super.onListItemClick(town);
    }
}
