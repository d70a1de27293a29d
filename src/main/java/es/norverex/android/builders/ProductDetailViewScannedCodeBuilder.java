/*
 * Builds the shop part of a product detail screen with the scanned-code header and button layouts.
 * It fills in shop and chain names and a stock label whose text and colour StockCalcs derives from
 * the stock and the few-stock threshold. It also sets the price with its currency symbol.
 * concreteBuild returns the header, a separator and the buttons, plus a transparent separator and
 * the footer when getFooterView returns one. The base build appends these views in that order.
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

/**
 * Constructor de una vista de detalle de producto cuando se obtiene a partir de un código de barras
 */
public class ProductDetailViewScannedCodeBuilder extends ProductDetailViewBuilder {

    public ProductDetailViewScannedCodeBuilder(Context context, LayoutInflater inflater, FragmentManager fragmentManager, int few_stock, Shop shop, Product original_product, Product product, Integer color) {
        super(context, inflater, fragmentManager, few_stock, shop, original_product, product, color);
    }

    @Override
    protected List<View> concreteBuild() {

        List<View> views = new ArrayList<>();

        View shop_data_view = inflate(R.layout.aa_view_product_detail_header_scanned_code);
        ((TextView) shop_data_view.findViewById(R.id.shop_name)).setText(StringUtilities.getString(getShop().getName()));
        ((TextView) shop_data_view.findViewById(R.id.chain_name)).setText(StringUtilities.getString(getShop().getChainName()));

        TextView stock_status = (TextView) shop_data_view.findViewById(R.id.stock_status);
        // Stock and price are read from the selected product, not the base product, so the header
        // shows the selected product's values.
        String statusLabel = getContext().getString(StockCalcs.getText(getSelectedProduct().getStock(), getFewStock()));
        int colorID = getContext().getResources().getColor(StockCalcs.getColor(getSelectedProduct().getStock(), getFewStock()));
        stock_status.setText(statusLabel);
        stock_status.setTextColor(colorID);

        // Precio
        TextView price = (TextView) shop_data_view.findViewById(R.id.price);
        String priceText = String.valueOf(getSelectedProduct().getPrice());
        price.setText(OtherUtilities.priceWithMoneySym(getContext(), priceText));

        View buttons_view = inflate(R.layout.aa_view_product_detail_buttons_scanned_code);
        View footer_view = getFooterView();

        views.add(shop_data_view);
        views.add(inflate(R.layout.aa_view_product_detail_separator));
        views.add(buttons_view);
        // The transparent separator is added only together with the footer. When highlights and
        // characteristics are both blank, the buttons are the last view.
        if (footer_view != null) {
            views.add(inflate(R.layout.aa_view_product_detail_separator_transparent));
            views.add(footer_view);
        }

        return views;
    }
}
