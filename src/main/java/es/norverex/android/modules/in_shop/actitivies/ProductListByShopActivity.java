/*
 * Lists a shop's products, either those matching a search term or those in one category, inside
 * the single-fragment layout. The two newIntentInstance overloads differ only in which of those
 * extras they put, and onCreate tells the modes apart by checking which key is present. The action
 * bar shows the given title with the chain name as subtitle.
 */
package es.norverex.android.modules.in_shop.actitivies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.in_shop.fragments.ProductListByShopFragment;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.utilities.StringUtilities;

public class ProductListByShopActivity
        extends BaseActivity
{
    //--------------------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------------------

    private static final String PARAM_TERM = "term";
    /**
     * Key names shared between the intent builders and onCreate; changing one side alone makes
     * onCreate read the defaults, null for strings and -1 for ints.
     */
    private static final String PARAM_CATEGORY_ID = "category-id";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_SHOP_ID = "shop-id";
    private static final String PARAM_CHAIN_NAME = "chain-name";

    //--------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------

    public static Intent newIntentInstance(Context context, String title, int shopId, String chainName, String term)
    {
        Intent result = new Intent(context, ProductListByShopActivity.class);

        result.putExtra(PARAM_TITLE, title);
        result.putExtra(PARAM_SHOP_ID, shopId);
        result.putExtra(PARAM_CHAIN_NAME, chainName);
        result.putExtra(PARAM_TERM, term);

        return result;
    }

    /**
     * Puts a category id instead of a term, so onCreate builds the category variant; for example
     * title "Dairy", shop 12 and category 5 lead to ProductListByShopFragment.newInstance(12, 5).
     */
    public static Intent newIntentInstance(Context context, String title, int shopId, String chainName,int category)
    {
        Intent result = new Intent(context, ProductListByShopActivity.class);

        result.putExtra(PARAM_TITLE, title);
        result.putExtra(PARAM_SHOP_ID, shopId);
        result.putExtra(PARAM_CHAIN_NAME, chainName);
        result.putExtra(PARAM_CATEGORY_ID, category);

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

        Intent intent = getIntent();
        String title = intent.getStringExtra(PARAM_TITLE);
        String term = intent.getStringExtra(PARAM_TERM);
        // The -1 default is never passed on by itself: the value is used only when the category
        // key is present.
        int categoryId = intent.getIntExtra(PARAM_CATEGORY_ID, -1);
        String chainName = intent.getStringExtra(PARAM_CHAIN_NAME);
        int shopId = intent.getIntExtra(PARAM_SHOP_ID, -1);

        // needed to show the back button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Title and subtitle are set before the mode check, so they are applied even on a launch
        // that ends in finish().
        setTitle(StringUtilities.getString(title));
        setSubtitle(StringUtilities.getString(chainName));

        if (savedInstanceState == null)
        {
            ProductListByShopFragment products = null;
            // hasExtra tests the key, not the value, so a term passed as null still picks the
            // search branch; when an intent holds both keys the term wins.
            if(intent.hasExtra(PARAM_TERM))
            {
                products = ProductListByShopFragment.newInstance(shopId, term);
            }
            else if(intent.hasExtra(PARAM_CATEGORY_ID))
            {
                products = ProductListByShopFragment.newInstance(shopId, categoryId);
            }

            // With neither key there is nothing to list, so the activity closes instead of showing
            // an empty container.
            if(products == null)
            {
                finish();
            }
            else
            {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.fragment_container_FL, products);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }

        }
    }
}
