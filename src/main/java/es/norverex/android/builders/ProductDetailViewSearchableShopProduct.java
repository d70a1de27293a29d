/*
 * Builds the detail views for a product as offered by one specific shop: a header with the shop
 * and chain names, the stock status and the price, then a buttons block and an optional footer.
 * Unlike ProductDetailViewSearchFromProduct, every product value is read from the selected product
 * with no fallback to the base product. The shop and the selected product must therefore both be
 * set before building.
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

public class ProductDetailViewSearchableShopProduct extends ProductDetailViewBuilder {

    // CONSTRUCTORS

    public ProductDetailViewSearchableShopProduct(Context context, LayoutInflater inflater, FragmentManager fragmentManager, int productId, Shop shop, Product product, Product selectedProduct, Integer color) {
        super(context, inflater, fragmentManager, productId, shop, product, selectedProduct, color);
    }


    // METHODS

    @Override
    protected List<View> concreteBuild() {
        List<View> views = new ArrayList<>();


        // VIEW HEADER
        View viewHeader = inflate(R.layout.aa_view_product_detail_header_searchable_shop_product);

        // lbl shop name
        TextView lblShopName = (TextView) viewHeader.findViewById(R.id.shop_name);
        // getShop() is dereferenced here and again for the chain name without a check, so this
        // builder needs a non-null shop.
        lblShopName.setText(StringUtilities.getString(getShop().getName()));

        // lbl chain name
        TextView lblChainName = (TextView) viewHeader.findViewById(R.id.chain_name);
        lblChainName.setText(StringUtilities.getString(getShop().getChainName()));

        // lbl stock status
        TextView lblStockStatus = (TextView) viewHeader.findViewById(R.id.stock_status);

        // Stock text and colour are derived from the selected product's stock against the
        // few-stock threshold, the same rule ProductDetailViewSearchFromProduct applies.
        String stockText = getContext().getString(StockCalcs.getText(getSelectedProduct().getStock(), getFewStock()));
        int stockColor = getContext().getResources().getColor(StockCalcs.getColor(getSelectedProduct().getStock(), getFewStock()));

        lblStockStatus.setText(stockText);
        lblStockStatus.setTextColor(stockColor);

        // lbl price
        TextView lblPrice = (TextView) viewHeader.findViewById(R.id.price);
        // The price is turned into a string and formatted with the context by priceWithMoneySym.
        // Unlike the search variant, there is no null branch and no "from" wording.
        String priceProduct = String.valueOf(getSelectedProduct().getPrice());

        lblPrice.setText(OtherUtilities.priceWithMoneySym(getContext(), priceProduct));


        // BUTTONS
        View viewButtons = inflate(R.layout.aa_view_product_detail_buttons_searchable_shop_product);
        // footer
        View viewFooter = getFooterView();

        // ADD VIEWS
        views.add(viewHeader);
        // The layout order is the same as in the search variant: the transparent separator is
        // added only together with a footer.
        views.add(inflate(R.layout.aa_view_product_detail_separator));
        views.add(viewButtons);
        if (viewFooter != null) {
            views.add(inflate(R.layout.aa_view_product_detail_separator_transparent));
            views.add(viewFooter);
        }

        // return
        return views;
    }
}
