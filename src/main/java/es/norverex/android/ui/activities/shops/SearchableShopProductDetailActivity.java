package es.norverex.android.ui.activities.shops;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Product;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.shops.SearchableShopProductDetailFragment;
import es.norverex.android.utilities.StringUtilities;

/**
 * SearchableShopProductDetailActivity
 * @brief Show product detail on shop
 */
public class SearchableShopProductDetailActivity extends BaseActivity {
  
  // //////////
  // Constants
  // //////////

  /** Extras. */
  private static final String PARAM_PRODUCT = "product",
                              PARAM_SHOP_ID = "shop-id",
                              PARAM_CHAIN_NAME = "chain-name",
                              PARAM_SHOP_NAME = "shop-name",
                              PARAM_COLOR = "color";
  
  /** Int to search all models. */
  private static final String PARAM_SEARCH_TOKEN = "search-token";
  
  // ///////////////////////////
  // Life cycle methods
  // ///////////////////////////

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_with_fragment);
    
    Intent intent = getIntent();
    
    // -1 when the extra is absent. Unlike the list screen, the detail is still shown in that case.
    int searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);
    Product product = intent.getParcelableExtra(PARAM_PRODUCT);
    // With no product the title is empty; with a product the title text goes through
    // StringUtilities.getString.
    String title = product == null ? "" : StringUtilities.getString(product.getTitle());
    
    int shopId = intent.getIntExtra(PARAM_SHOP_ID, -1);
    String shopName = intent.getStringExtra(PARAM_SHOP_NAME);
    String chainName = intent.getStringExtra(PARAM_CHAIN_NAME);
    
    // 0 when no colour was passed; it is handed on to the fragment as it stands.
    int stockColor = intent.getIntExtra(PARAM_COLOR, 0);

    getActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(title);
    
    // The fragment is added only on first creation. After recreation the fragment manager restores
    // the existing one, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      SearchableShopProductDetailFragment searchProductDetailFragment;
      
      searchProductDetailFragment = SearchableShopProductDetailFragment.<BaseActivity> newInstance(searchToken,
                                                                                                   shopId,
                                                                                                   chainName,
                                                                                                   shopName,
                                                                                                   product,
                                                                                                   stockColor);
      
      
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.fragment_container_FL, searchProductDetailFragment);
      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      ft.commit();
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
   *          Identificador tienda actual
   * @param chainName
   *          Nombre de la cadena tienda actual
   * @param shopName
   *          Nombre de la tienda actual
   * @param product
   *          Producto actual
   * @param stockColor
   *           Color segun la cantidad de stock
   * @return El intent hacia esta activity
   */
  public static Intent newIntentInstance(Context context,
                                         int searchToken,
                                         int shopId,
                                         String chainName,
                                         String shopName,
                                         Product product,
                                         int stockColor) {
    Intent intent = new Intent(context,
        SearchableShopProductDetailActivity.class);
    intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
    // The product goes in as a parcelable extra and is read back with getParcelableExtra in
    // onCreate.
    intent.putExtra(PARAM_PRODUCT, product);
    intent.putExtra(PARAM_SHOP_ID, shopId);
    intent.putExtra(PARAM_CHAIN_NAME, chainName);
    intent.putExtra(PARAM_SHOP_NAME, shopName);
    intent.putExtra(PARAM_COLOR, stockColor);
    
    return intent;
  }
}
