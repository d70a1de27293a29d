package es.norverex.android.ui.activities.shops;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.shops.SearchableShopProductListFragment;
import es.norverex.android.utilities.StringUtilities;

/**
 * SearchableShopProductListActivity
 * @brief Show the model list for a shop
 */
public class SearchableShopProductListActivity extends BaseActivity{

  /** Extras. */
  public static final String PARAM_SEARCH_TOKEN = "search-token",
                             PARAM_SHOP_ID = "shop-id",
                             PARAM_CHAIN_NAME = "chain-name",
                             PARAM_SHOP_NAME = "shop-name";
  
  // ///////////////////////////
  // Life cycle methods
  // ///////////////////////////

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_with_fragment);
    
    Intent intent = getIntent();
    
    int searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);
    
    int shopId = intent.getIntExtra(PARAM_SHOP_ID, -1);
    String shopName = intent.getStringExtra(PARAM_SHOP_NAME);
    String chainName = intent.getStringExtra(PARAM_CHAIN_NAME);
    
    getActionBar().setDisplayHomeAsUpEnabled(true);
    
    setTitle(R.string.ab_models_in_shop);
    // chainName may be null when the extra is missing; it goes through StringUtilities.getString
    // before it is used as the subtitle.
    setSubtitle(StringUtilities.getString(chainName));
    
    // After recreation the fragment manager restores the list fragment, so it is created only on
    // first launch.
    if (savedInstanceState == null) {
      // Without a search token or a shop id there is nothing to show
      if (searchToken == -1 || shopId == -1) {
        // finish() is called only on first creation; a recreated instance skips this check.
        finish();
      } else {
        SearchableShopProductListFragment searchProductListFragment;
        
        searchProductListFragment = SearchableShopProductListFragment.<BaseActivity> newInstance(searchToken,
                                                                                                 shopId,
                                                                                                 chainName,
                                                                                                 shopName);
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container_FL, searchProductListFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
      }
    }
  }

  // Public

  /**
   * Crea el intent hacia esta activity.
   * @param context
   *          Contexto de la actividad que inicia esta
   * @param searchToken
   *          Busqueda sobre todo el catalogo de productos
   * @param shopId
   *          Id Tienda
   * @param chainName
   *          Nombre de la cadena tienda
   * @param shopName
   *          Nombre de la tienda
   * @return El intent hacia esta activity
   */
  public static Intent newIntentInstance(Context context,
                                         int searchToken,
                                         int shopId,
                                         String chainName,
                                         String shopName) {
    Intent intent = new Intent(context,
                               SearchableShopProductListActivity.class);
    // The keys match the ones onCreate reads. The search token and shop id must not be -1, or the
    // screen closes at once.
    intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
    intent.putExtra(PARAM_SHOP_ID, shopId);
    intent.putExtra(PARAM_CHAIN_NAME, chainName);
    intent.putExtra(PARAM_SHOP_NAME, shopName);
    
    return intent;
  }
}
