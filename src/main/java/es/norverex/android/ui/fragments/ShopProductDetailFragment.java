/*
 * Fills the shop detail for one product in that shop. After the parent class shows the shop, it
 * adds the stock text and colour, measured against the user's few-stock threshold, then the price,
 * a can't-book notice and the booking button. setUpProduct has to run before setUpShop for the
 * product price to serve as a fallback.
 */
package es.norverex.android.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.ui.fragments.shops.SearchableShopProductShopDetailFragment;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;

/**
 * One shop for a product on the product's map screens: the shop of
 * SearchableShopProductShopDetailFragment with the product's stock and price there, and booking.
 */
public class ShopProductDetailFragment extends SearchableShopProductShopDetailFragment {

    private Product _product;
    private int _searchToken = -1;
    private int _alarmId = -1;

    public void setUpProduct(Product product) {
        _product = product;
    }

    public void setUpToken(int searchToken) {
        _searchToken = searchToken;
    }

    public void setAlarmId(int alarmId) {
        _alarmId = alarmId;
    }

    @Override
    public void setUpShop(Shop shop) {
        super.setUpShop(shop);
        // A null shop still reaches the parent class, but none of the product fields below are
        // touched.
        if (shop == null) return;

        int fewStock = new SharedPreferencesManager(getActivity()).getFewStock();
        TextView stock = (TextView) getView().findViewById(R.id.stock);
        stock.setText(StockCalcs.getText(shop.getStock(), fewStock));
        stock.setTextColor(getResources().getColor(StockCalcs.getColor(shop.getStock(), fewStock)));

        // the price in this shop, else the product's lowest
        String price = shop.getPrice();
        // The product price is used only when the shop's text is blank; e.g. shop price "" and
        // product price 12.5 shows 12.5 with the money sign, and with no product set the blank
        // text is passed on to be formatted.
        if (StringUtilities.isBlank(price) && _product != null && _product.getPrice() != null) {
            price = String.valueOf(_product.getPrice());
        }
        ((TextView) getView().findViewById(R.id.price)).setText(OtherUtilities.priceWithMoneySym(getActivity(), price));

        // This drives only the notice; the button below is labelled and wired whatever getCanBook
        // returns.
        getView().findViewById(R.id.can_not_book).setVisibility(shop.getCanBook() ? View.GONE : View.VISIBLE);
        Button book = (Button) getView().findViewById(R.id.booking_btn);
        book.setText(R.string.btn_book);
        book.setOnClickListener(this);
    }
}
