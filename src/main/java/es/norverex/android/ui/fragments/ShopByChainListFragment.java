/*
 * Declares a list fragment and a callback a host can implement to learn which shop of which chain
 * was chosen.
 */
package es.norverex.android.ui.fragments;

import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Shop;
import es.norverex.android.ui.bases.BaseListFragment;

public class ShopByChainListFragment extends BaseListFragment {

    public interface OnShopSelectedListener {
        void onShopSelected(Chain chain, Shop shop);
    }

    public void reloadShops(Chain chain) {

    }
}
