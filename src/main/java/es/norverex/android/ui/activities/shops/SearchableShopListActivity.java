/*
 * Shows the shop list for one search and relays Android permission results to fragments. On first
 * creation it reads the search token and the selected chain from the launching intent and places a
 * list fragment built from them in the container. If the token is absent, the activity closes
 * instead. Fragments register permission handlers, and each result is passed to all of them.
 */
package es.norverex.android.ui.activities.shops;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Chain;
import es.norverex.android.ui.activities.ProductShopTabListActivity;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.fragments.shops.SearchableShopListFragment;

import java.util.HashMap;
import java.util.Map;

public class SearchableShopListActivity extends BaseActivity {

    public static final String PARAM_SEARCH_TOKEN = "search-token";
    public static final String PARAM_SELECTED_CHAIN = "selected-chain";

    /**
     * Nueva instancia de este activity.
     */
    public static Intent newIntentInstance(Context context, int searchToken, Chain selectedChain) {
        Intent intent = new Intent(context, SearchableShopListActivity.class);
        intent.putExtra(PARAM_SEARCH_TOKEN, searchToken);
        // The chain is read back with getParcelableExtra at creation, so it travels as a
        // Parcelable. A null chain reaches the fragment as null.
        intent.putExtra(PARAM_SELECTED_CHAIN, selectedChain);
        return intent;
    }

    /*
     *  LifeCycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        // Barra superior
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_products_shops);

        // Acciones solo en la primera creacion del activity
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int searchToken = intent.getIntExtra(PARAM_SEARCH_TOKEN, -1);
            Chain selectedChain = intent.getParcelableExtra(PARAM_SELECTED_CHAIN);

            // -1 is the default that getIntExtra returns when the token extra is missing, so an
            // intent with no token falls through to finish().
            if (searchToken != -1) {
                // Mostrar el fragment principal
                SearchableShopListFragment fragment = SearchableShopListFragment.newInstance(searchToken, selectedChain);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_FL, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

            } else {
                // Datos invalidos
                finish();
            }
        }
    }

    /*
     * Seccion para los permisos.
     */
    private Map<Fragment, ProductShopTabListActivity.PermissonHandler> permissonHandlers = new HashMap<>();

    /**
     * Permite asignar un fragmento a este activity.
     * De esta forma, el fragmento sera notificado sobre los permisos de Android.
     */
    public void setPermissonHandler(Fragment fragment, ProductShopTabListActivity.PermissonHandler permissonHandler) {
        // The first handler registered for a fragment is kept. Later calls with the same fragment
        // are ignored and do not replace it.
        if (!permissonHandlers.containsKey(fragment)) {
            permissonHandlers.put(fragment, permissonHandler);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every handler gets every result, whatever the requestCode, so each one must check the
        // code itself. HashMap iteration gives no fixed order of delivery.
        for (ProductShopTabListActivity.PermissonHandler permissonHandler : permissonHandlers.values()) {
            permissonHandler.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
