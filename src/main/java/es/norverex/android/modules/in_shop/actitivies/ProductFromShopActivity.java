/*
 * Shows the details of one product picked from a shop, identified by an integer id carried in the
 * launching intent. It hosts a ProductFromShopFragment in the single-fragment layout and
 * implements that fragment's loading listener, whose three callbacks switch the action bar between
 * loading, error and detail titles. The loading state is applied in onCreate before the fragment
 * is added.
 */
package es.norverex.android.modules.in_shop.actitivies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.in_shop.fragments.ProductFromShopFragment;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.StringUtilities;

public class ProductFromShopActivity
        extends  BaseActivity
        implements ProductFromShopFragment.OnProductLoadingListener
{
    //--------------------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------------------

    private static final String PARAM_PRODUCT_ID = "product-id";

    //--------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------

    public static Intent newIntentInstance(Context context, int productId)
    {
        Intent result = new Intent(context, ProductFromShopActivity.class);

        // Stored as an int extra under PARAM_PRODUCT_ID; onCreate reads it back with getIntExtra,
        // so both sides must keep the same key and type.
        result.putExtra(PARAM_PRODUCT_ID, productId);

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

        // Only added on first creation; after a configuration change the fragment manager restores
        // the existing fragment instead.
        if (savedInstanceState == null)
        {
            // The fragment receives -1 when the intent carries no product id, for instance if the
            // activity is started without going through newIntentInstance.
            ProductFromShopFragment product = ProductFromShopFragment.newInstance(this.getIntent()
                    .getIntExtra(PARAM_PRODUCT_ID, -1));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_FL, product);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }

    //--------------------------------------------------------------------------------------------
    // ProductFromShopFragment.OnProductLoadingListener implementation
    //--------------------------------------------------------------------------------------------

    @Override
    public void onProductLoading()
    {
        setTitle(R.string.ab_title_loading_with_dots);
        setSubtitle(null);
    }

    /**
     * Every error reported by the fragment shares the not-found title; only the subtitle, taken
     * from the text the fragment passes, differs.
     */
    @Override
    public void onProductError(String title)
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
