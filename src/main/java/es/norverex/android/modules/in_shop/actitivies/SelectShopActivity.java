/*
 * Lets the user choose a shop in two steps: a list of nearby options from which a chain is picked,
 * then that chain's shops. Both lists are fragments declared in the activity's layout and are
 * swapped in place by toggling visibility with slide animations rather than by fragment
 * transactions. The device location, delivered through the BaseLocationActivity hook, refreshes
 * the nearby list. Choosing a shop saves it in shared preferences, logs an analytics event and
 * finishes with RESULT_OK, while the back key first returns from a chain's shops to the nearby
 * list.
 */
package es.norverex.android.modules.in_shop.actitivies;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import es.norverex.android.AnalyticReports;
import es.norverex.android.CrashReports;
import es.norverex.android.R;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.Town;
import es.norverex.android.modules.in_shop.fragments.SelectShopAround;
import es.norverex.android.modules.in_shop.fragments.SelectShopByChain;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.bases.BaseLocationActivity;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;

public class SelectShopActivity extends BaseLocationActivity
        implements SelectShopAround.OnAroundSelectedListener, SelectShopByChain.OnShopSelectedListener,
        BaseActivity.onBaseActivityInteractionListener
{
    //--------------------------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------------------------

    private SelectShopAround _selectShopsAround;
    /**
     * Both fragments are assigned in onCreate after setContentView inflates the layout that
     * declares them; every other method assumes that has already happened.
     */
    private SelectShopByChain _selectShopsByChain;

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_shop);

        SharedPreferencesManager preferences = new SharedPreferencesManager(this);
        Town town = preferences.getTown();

        // needed to show the back button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.ab_title_select_shop));
        // Without a saved town the subtitle is simply left unset.
        if (town != null) {
            setSubtitle(StringUtilities.getString(town.getName()));
        }

        _selectShopsAround = (SelectShopAround)getSupportFragmentManager().findFragmentById(R.id
                .select_shops_around);
        _selectShopsByChain = (SelectShopByChain)getSupportFragmentManager().findFragmentById(R.id
                .select_shops_by_chain);

        // by default we show the around shops
        _selectShopsByChain.getView().setVisibility(View.GONE);

        // Registers this activity with the base class as an interaction listener, the interface
        // whose onBaseActivityBackPressed hook below handles the back key.
        addBaseActivityInteractionListener(this);
    }

    /**
     * Slides the chain's shop list in from the right while the nearby list slides out to the left;
     * each view is animated and then made visible or GONE, and the GONE state is what later makes
     * isVisible() report false.
     */
    private void showShopsByChain()
    {
        _selectShopsByChain.getView().startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.slide_in_right));
        _selectShopsByChain.getView().setVisibility(View.VISIBLE);

        _selectShopsAround.getView().startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.slide_out_left));
        _selectShopsAround.getView().setVisibility(View.GONE);
    }

    /**
     * Mirror of showShopsByChain, with both slides running in the opposite direction.
     */
    private void hideShopsByChain()
    {
        _selectShopsByChain.getView().startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.slide_out_right));
        _selectShopsByChain.getView().setVisibility(View.GONE);

        _selectShopsAround.getView().startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.slide_in_left));
        _selectShopsAround.getView().setVisibility(View.VISIBLE);
    }

    //--------------------------------------------------------------------------------------------
    // BaseLocationActivity overrides
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onLocationUpdate(Location location)
    {
        // Location updates are stopped on the first fix, so the nearby list is reloaded once per
        // request rather than on each later movement.
        super.removeLocationUpdates();

        _selectShopsAround.reloadShops(location.getLatitude(), location.getLongitude());

    }

    //--------------------------------------------------------------------------------------------
    // BaseActivity.onBaseActivityInteractionListener implementation
    //--------------------------------------------------------------------------------------------


    @Override
    public void onBaseActivityLoginResult(boolean success)
    {
        // we don't use this
    }

    //--------------------------------------------------------------------------------------------
    // SelectShopAround.OnAroundSelectedListener implementation
    //--------------------------------------------------------------------------------------------

    @Override
    public void onChainSelected(Chain chain)
    {
        // Picking another chain later reuses the same fragment and only reloads its contents
        // before sliding it in again.
        _selectShopsByChain.reloadShops(chain);
        showShopsByChain();
    }

    //--------------------------------------------------------------------------------------------
    // SelectShopByChain.OnShopSelectedListener implementation
    //--------------------------------------------------------------------------------------------

    @Override
    public void onShopSelected(Chain chain, Shop shop)
    {
        SharedPreferencesManager preferences = new SharedPreferencesManager(this);

        Shop result = null;
        // Any failure in shop.update(chain) is logged rather than thrown, leaving result null.
        try
        {
            result = shop.update(chain);
        }
        catch (Throwable throwable)
        {
            CrashReports.logException(throwable);
        }

        // With a null result nothing is saved and the activity stays open, so the user can pick
        // again.
        if (result != null)
        {
            preferences.setShop(result);
            AnalyticReports.logEventShopSelected(result);

            setResult(RESULT_OK);
            finish();
        }
    }

    //--------------------------------------------------------------------------------------------
    // onBaseActivityInteractionListener implementation
    //--------------------------------------------------------------------------------------------

    @Override
    public boolean onBaseActivityBackPressed()
    {
        // Returning true tells the caller the back key was handled here; when the chain list is
        // not shown, false lets the caller go on with its own handling.
        if (_selectShopsByChain.isVisible()) {
            hideShopsByChain();
            return true;
        }
        return false;
    }
}
