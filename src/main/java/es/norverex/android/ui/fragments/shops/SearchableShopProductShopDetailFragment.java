/*
 * Shows one shop's details for a product and, when an alarm is given, its stock, price and a
 * booking button. The host activity must implement OnInfoClickedListener; it is captured in
 * onAttach and told each time the info button toggles the extra-info panel. onActivityCreated
 * clears the shop and product id and wires the info button, so setProductId and setUpShop have to
 * run after it. setBookingInfo has to run after setUpShop because it reads the stored shop. Clicks
 * on the book button and the phone row come back through onClick, which uses the stored shop and
 * product id.
 */
package es.norverex.android.ui.fragments.shops;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.StockCalcs;
import es.norverex.android.modules.books.activities.BookingOrderActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.utilities.DialogUtilities;
import es.norverex.android.utilities.OtherUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.utilities.StringUtilities;

public class SearchableShopProductShopDetailFragment extends BaseLoadingFragment implements View.OnClickListener {

    /**
     * Set by setUpShop; read by setBookingInfo and onClick, which both call methods on it.
     */
    private Shop _shop;
    /**
     * Product id passed to the booking screen; null until setProductId is called after
     * onActivityCreated.
     */
    private Integer _productId;

    private LinearLayout _extraInfoContainer;
    private ImageButton _infoButton;
    private OnInfoClickedListener _onInfoClickedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time if the host does not implement the listener, with a message
            // naming the activity.
            _onInfoClickedListener = (OnInfoClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInfoClickedListener");
        }

    }

    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchable_shop_product_shop_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resets any shop or product id set earlier, so values given before this point are lost.
        _shop = null;
        _productId = null;

        // Looked up in the activity's view hierarchy rather than the fragment's own view; the
        // panel stays hidden until the info button is pressed.
        _extraInfoContainer = (LinearLayout) getActivity().findViewById(R.id.extra_info_container);
        _extraInfoContainer.setVisibility(View.GONE);

        _infoButton = (ImageButton) getActivity().findViewById(R.id.info_button);
        _infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reports the state before toggling: true means the panel was open and is now
                // closing.
                _onInfoClickedListener.OnInfoClicked(_extraInfoContainer.getVisibility() == View.VISIBLE);
                toggleExtraInfoVisibility();
            }

        });

        setContentShown(false);
    }

    private void toggleExtraInfoVisibility() {
        // GONE becomes VISIBLE, and any other state, including INVISIBLE, becomes GONE.
        setExtraInfoVisible(_extraInfoContainer.getVisibility() == View.GONE);
    }

    public void setExtraInfoVisible(boolean visible) {
        _extraInfoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProductId(int productId) {
        _productId = productId;
    }

    public void setUpShop(Shop shop) {
        // A null shop changes nothing: the views and _shop keep what they had.
        if (shop == null) {
            return;
        }

        _shop = shop;

        // Each new shop starts with the extra-info panel collapsed.
        setExtraInfoVisible(false);

        ((TextView) getView().findViewById(R.id.chain_name)).setText(StringUtilities.getString(_shop.getChainName()));
        ((TextView) getView().findViewById(R.id.name)).setText(StringUtilities.getString(_shop.getName()));

        ((TextView) getView().findViewById(R.id.address)).setText(StringUtilities.getString(_shop.getAddress()));

        LinearLayout phoneContainer = (LinearLayout) getView().findViewById(R.id.phone_container);

        ((TextView) getView().findViewById(R.id.phone)).setText(StringUtilities.getString(_shop.getPhone()));
        // A blank phone hides the whole row so it cannot be tapped to dial; otherwise the row is
        // shown and made clickable.
        if (StringUtilities.isBlank(_shop.getPhone())) {
            phoneContainer.setVisibility(View.GONE);
        } else {
            phoneContainer.setVisibility(View.VISIBLE);
            phoneContainer.setOnClickListener(this);
        }

        ((TextView) getView().findViewById(R.id.timetable)).setText(StringUtilities.getString(_shop.getTimetable()));

        TextView obsTv = ((TextView) getView().findViewById(R.id.observations));
        String observations = StringUtilities.getString(_shop.getObservations());
        // The separator is added only when both parts have text, e.g. observations "Parking" and
        // closed "Sundays" give "Parking - Sundays", while empty observations give just "Sundays".
        if (!observations.isEmpty() && !StringUtilities.isBlank(_shop.getClosed())) {
            observations += " - ";
        }
        observations += StringUtilities.getString(_shop.getClosed());
        obsTv.setText(observations);
    }

    public void setBookingInfo(Alarm alarm) {
        LinearLayout bookingOptions = (LinearLayout) getView().findViewById(R.id.booking_options);

        // Layouts without a booking section skip all booking setup.
        if (bookingOptions == null) {
            return;
        }

        if (alarm != null) {
            // When the shop cannot book, the can-not-book text keeps its layout visibility, and
            // the button later shows a dialog instead.
            if (_shop.getCanBook()) {
                // If shop can book hide the booking-status text view
                ((TextView) getView().findViewById(R.id.can_not_book)).setVisibility(View.GONE);
            }

            Integer stock = alarm.getStock();
            // A shop-specific stock overrides the alarm's, e.g. alarm stock 3 and shop stock 0
            // show the text and color for 0.
            if (_shop.getStock() != null) {
                stock = _shop.getStock();
            }

            TextView stockTv = (TextView) getView().findViewById(R.id.stock);
            SharedPreferencesManager sharedPrefs = new SharedPreferencesManager(getActivity());
            // Both the label and the color are resource ids chosen by StockCalcs against the
            // user's few-stock threshold.
            String stockText = getActivity().getString(StockCalcs.getText(stock, sharedPrefs.getFewStock()));
            int stockTextColor = getActivity().getResources().getColor(StockCalcs.getColor(stock, sharedPrefs.getFewStock()));

            stockTv.setText(stockText);
            stockTv.setTextColor(stockTextColor);

            TextView priceTv = (TextView) getView().findViewById(R.id.price);
            String priceFrom = String.valueOf(alarm.getPriceFrom());
            // The shop's own price wins when it is non-empty; otherwise the alarm's starting price
            // is shown.
            String priceToShow = (_shop.getPrice() != null && !_shop.getPrice().isEmpty())
                    ? String.valueOf(_shop.getPrice()) : priceFrom;
            priceTv.setText(OtherUtilities.priceWithMoneySym(getActivity(), priceToShow));

            Button bookBtn = (Button) getView().findViewById(R.id.booking_btn);
            bookBtn.setText(R.string.btn_book);
            // The button is wired whenever an alarm exists; whether booking is allowed is decided
            // on click.
            bookBtn.setOnClickListener(this);
        } else {
            // Without an alarm there is nothing to book, so the whole booking section is hidden.
            bookingOptions.setVisibility(View.GONE);
        }
    }

    public void showErrorContent() {
        setErrorVisible();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.booking_btn:
                if (_shop.getCanBook()) {
                    startActivity(BookingOrderActivity.newIntentInstance(getActivity(), _shop.getShopId(), _productId));
                } else {
                    DialogUtilities.showProductCanNotBookByShop(getActivity(), getFragmentManager());
                }
                break;
            case R.id.phone_container:
                // The row is clickable only while visible, which setUpShop allows only for a
                // non-blank phone.
                OtherUtilities.dialPhoneNumber(getActivity(), _shop.getPhone());
                break;
        }
    }

    /**
     * Implemented by the host activity; visible is the panel's state before the toggle.
     */
    public interface OnInfoClickedListener {

        public void OnInfoClicked(boolean visible);

    }

}
