/*
 * Shows the details of a product looked up by a barcode string passed in the launching intent,
 * hosting a ProductByCodeFragment in the shared single-fragment layout. The fragment reports
 * progress through the OnProductLoadingListener callbacks, and each callback rewrites the action
 * bar title and subtitle to match the lookup's state. onCreate puts the bar into the loading state
 * before the fragment is added, so the loading title is the first thing shown.
 */
package es.norverex.android.modules.in_shop.actitivies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.in_shop.fragments.ProductByCodeFragment;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.StringUtilities;

public class ProductByCodeActivity
        extends  BaseActivity
        implements ProductByCodeFragment.OnProductLoadingListener
{
    //--------------------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------------------

    private static final String PARAM_CODE = "code";

    //--------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------

    public static Intent newIntentInstance(Context context, String barcode)
    {
        // Callers should build the launch intent here so the barcode is stored under the same key
        // that onCreate reads back; an intent without that extra hands the fragment a null code.
        Intent result = new Intent(context, ProductByCodeActivity.class);

        result.putExtra(PARAM_CODE, barcode);

        return result;
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        // needed to show the back button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // set the presentation for the moment where we start looking for the product
        onProductLoading();

        // On recreation the fragment manager restores the existing fragment itself, so the
        // fragment is created and added only on the first launch; adding it again would stack a
        // duplicate.
        if (savedInstanceState == null)
        {
            ProductByCodeFragment product = ProductByCodeFragment.newInstance(this.getIntent()
                    .getStringExtra(PARAM_CODE));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, product);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }

    /**
     * Adds no behaviour of its own: it returns the base result as is, with the check declared
     * public on this class.
     */
    @Override
    public boolean isNetworkAvailable()
    {
        return super.isNetworkAvailable();
    }

    //--------------------------------------------------------------------------------------------
    // ProductByCodeFragment.OnProductLoadingListener implementation
    //--------------------------------------------------------------------------------------------

    @Override
    public void onProductLoading()
    {
        setTitle(R.string.ab_title_loading_with_dots);
        setSubtitle(null);
    }

    @Override
    public void onProductNotFound(String title)
    {
        setTitle(R.string.ab_title_product_not_found);
        setSubtitle(StringUtilities.getString(title));
    }

    /**
     * Uses the same not-found title as onProductNotFound, so in the bar a missing connection and a
     * missing product differ only by the subtitle text passed in.
     */
    @Override
    public void onNoInternetConnectionFound(String title)
    {
        setTitle(R.string.ab_title_product_not_found);
        setSubtitle(StringUtilities.getString(title));
    }

    @Override
    public void onProductFound(String title)
    {
        setTitle(R.string.ab_title_product_detail);
        setSubtitle(StringUtilities.getString(title));
    }
}
