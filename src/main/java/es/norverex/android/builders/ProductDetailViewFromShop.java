/*
 * Builds the shop part of the product detail screen: a header with shop and chain names, stock
 * status and price, then action buttons and an optional footer. concreteBuild returns these views
 * in display order, and the base build appends them to its content container. The list is never
 * null, so that container is always made visible.
 */
package es.norverex.android.builders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import es.norverex.android.R;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailViewFromShop extends ProductDetailViewBuilder {


    public ProductDetailViewFromShop(Context context, LayoutInflater inflater, FragmentManager fragmentManager, int few_stock, Shop shop, Product original_product, Product product, Integer color) {
        super(context, inflater, fragmentManager, few_stock, shop, original_product, product, color);
    }

    @Override
    protected List<View> concreteBuild() {

        List<View> views = new ArrayList<>();

        View shop_data_view = inflate(R.layout.aa_view_product_detail_header_from_shop);
        ((TextView) shop_data_view.findViewById(R.id.shop_name)).setText(StringUtilities.getString(getShop().getName()));
        ((TextView) shop_data_view.findViewById(R.id.chain_name)).setText(StringUtilities.getString(getShop().getChainName()));

        TextView stock_status = (TextView) shop_data_view.findViewById(R.id.stock_status);
        // The stock label and its colour both come from StockCalcs. Each lookup gets the selected
        // product's stock and the few-stock threshold given to the constructor.
        String statusLabel = getContext().getString(StockCalcs.getText(getSelectedProduct().getStock(), getFewStock()));
        int colorID = getContext().getResources().getColor(StockCalcs.getColor(getSelectedProduct().getStock(), getFewStock()));
        stock_status.setText(statusLabel);
        stock_status.setTextColor(colorID);

        // Precio
        TextView price = (TextView) shop_data_view.findViewById(R.id.price);
        // String.valueOf turns the raw price into text, and priceWithMoneySym then adds the
        // currency symbol.
        String priceText = String.valueOf(getSelectedProduct().getPrice());
        price.setText(OtherUtilities.priceWithMoneySym(getContext(), priceText));

        View buttons_view = inflate(R.layout.aa_view_product_detail_buttons_from_shop);
        View footer_view = getFooterView();

        views.add(shop_data_view);
        views.add(inflate(R.layout.aa_view_product_detail_separator));
        views.add(buttons_view);
        // getFooterView returns null when highlights and characteristics are both blank. Only then
        // are the transparent separator and the footer left out, so no separator trails the
        // buttons.
        if (footer_view != null) {
            views.add(inflate(R.layout.aa_view_product_detail_separator_transparent));
            views.add(footer_view);
        }

        return views;
    }
}
