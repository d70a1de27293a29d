/*
 * Builds the detail views for a product reached from a product search: a header with the shop
 * count, stock status and starting price, then a buttons block and an optional footer. Every value
 * is read from the selected product when one is set, otherwise from the base product. The views
 * are returned in display order, and the caller adds them.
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

import java.util.ArrayList;
import java.util.List;

public class ProductDetailViewSearchFromProduct extends ProductDetailViewBuilder {

    // CONSTRUCTORS

    public ProductDetailViewSearchFromProduct(Context context, LayoutInflater inflater, FragmentManager fragmentManager, int productId, Shop shop, Product product, Product selectedProduct, Integer color) {
        super(context, inflater, fragmentManager, productId, shop, product, selectedProduct, color);
    }


    // METHODS

    @Override
    protected List<View> concreteBuild() {
        List<View> views = new ArrayList<>();

        // A non-null selected product takes precedence over the base product for every field drawn
        // below.
        Product productToDraw;
        if (getSelectedProduct() != null) {
            productToDraw = getSelectedProduct();
        }
        else {
            productToDraw = getProduct();
        }

        // VIEW HEADER
        View viewHeader = inflate(R.layout.aa_view_product_detail_header_search_from_product);

        // lbl num stores
        TextView lblNumShops = (TextView) viewHeader.findViewById(R.id.num_shops);
        // A null count hides the label so it takes no space. Otherwise the plural resource picks
        // its form from the count, which is also passed as the format argument: 1 gives the
        // singular form and 3 the plural form.
        Integer numShops = productToDraw.getNumShops();
        if (numShops == null) {
            lblNumShops.setText("");
            lblNumShops.setVisibility(View.GONE);
        } else {
            lblNumShops.setText(getContext().getResources().getQuantityString(R.plurals.num_shops, numShops, numShops));
        }

        // lbl stock status
        TextView lblStockStatus = (TextView) viewHeader.findViewById(R.id.stock_status);

        // Both the text and the colour come from StockCalcs, using the product's stock and the
        // few-stock threshold from the base builder, so the wording and the colour follow the same
        // rule.
        String stockText = getContext().getString(StockCalcs.getText(productToDraw.getStock(), getFewStock()));
        int stockColor = getContext().getResources().getColor(StockCalcs.getColor(productToDraw.getStock(), getFewStock()));

        lblStockStatus.setText(stockText);
        lblStockStatus.setTextColor(stockColor);

        // lbl price
        TextView lblPrice = (TextView) viewHeader.findViewById(R.id.price);

        // Unlike the shop count, a missing price only blanks the text, so the label stays visible
        // and keeps its space.
        if (productToDraw.getPrice() == null) {
            lblPrice.setText("");
        } else {
            String priceFormatted = OtherUtilities.formatPrice(String.valueOf(productToDraw.getPrice()));
            lblPrice.setText(getContext().getString(R.string.products_price_from, priceFormatted));
        }


        // BUTTONS
        View viewButtons = inflate(R.layout.aa_view_product_detail_buttons_search_from_product);
        // footer
        View viewFooter = getFooterView();

        // ADD VIEWS
        views.add(viewHeader);
        // Order matters: header, separator, buttons, and then the transparent separator and
        // footer. The separator is added only together with a footer, so there is no trailing
        // separator when getFooterView returns null.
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
