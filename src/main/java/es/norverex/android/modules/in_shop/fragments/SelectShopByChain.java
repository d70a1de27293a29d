/*
 * Lists the shops of one chain and passes the tapped shop, with its chain, to the host activity,
 * which onAttach requires to implement OnShopSelectedListener. The list is built only when the
 * caller passes a chain to reloadShops, after onActivityCreated has found the container. Each shop
 * row carries its shop and chain in view tags, and onClick reads them back.
 */
package es.norverex.android.modules.in_shop.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Shop;
import es.norverex.android.utilities.StringUtilities;

public class SelectShopByChain extends Fragment implements View.OnClickListener {

    public static SelectShopByChain newInstance() {
        return new SelectShopByChain();
    }

    private LinearLayout _shopsContainer;
    private OnShopSelectedListener _listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_shop_by_chain, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes attachment fail at once if the activity lacks the listener, instead
            // of failing at the first tap.
            _listener = (OnShopSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnShopSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This must run before reloadShops, which clears this container and would otherwise hit a
        // null field.
        _shopsContainer = (LinearLayout) getView().findViewById(R.id.shops);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Replaces the list with one row per shop, labelled with the chain and shop names. The chain
     * must not be null; a null or empty shop list gives a single untagged empty-list row.
     */
    public void reloadShops(Chain chain) {

        _shopsContainer.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        if (chain.getShops() == null || chain.getShops().isEmpty()) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.li_select_shop, null);
            TextView chainText = (TextView) view.findViewById(R.id.chain_name);
            chainText.setText(R.string.msg_empty_list);
            _shopsContainer.addView(view);
        } else {

            String chainName = StringUtilities.getString(chain.getName());

            for (Shop shop : chain.getShops()) {

                View view = inflater.inflate(R.layout.li_select_shop, null);
                view.setOnClickListener(this);
                // These are the tags onClick checks before it reports the shop.
                view.setTag(R.id.tag_type, R.id.type_shop);
                view.setTag(R.id.tag_shop, shop);
                view.setTag(R.id.tag_chain, chain);

                TextView chainText = (TextView) view.findViewById(R.id.chain_name);
                chainText.setText(chainName);

                TextView shopText = (TextView) view.findViewById(R.id.shop_name);
                shopText.setText(StringUtilities.getString(shop.getName()));
                shopText.setVisibility(View.VISIBLE);

                _shopsContainer.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {

        Object type = v.getTag(R.id.tag_type);
        Object tagChain = v.getTag(R.id.tag_chain);
        Object tagShop = v.getTag(R.id.tag_shop);

        if (type != null) {

            int intType = (int) type;

            // Only shop rows are handled; the placeholder row has neither a listener nor tags.
            if (intType == R.id.type_shop && tagShop != null && tagChain != null) {
                _listener.onShopSelected((Chain) tagChain, (Shop) tagShop);
            }
        }
    }

    public interface OnShopSelectedListener {
        void onShopSelected(Chain chain, Shop shop);
    }
}
