/*
 * Fills the booking-specific part of the product detail screen. The base build inflates and stores
 * the main layout, then calls concreteBuild, so getView is already set when concreteBuild restyles
 * the main image container. concreteBuild returns one inflated view. configView fills that view
 * from the booking: a status badge and label, optional next-steps text, accept/cancel buttons,
 * chain and shop names, price, promo code, pickup dates and conditions. The booking is assigned in
 * the constructor, before build can run.
 */
package es.norverex.android.builders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import es.norverex.android.R;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Booking;
import es.norverex.android.domain.BookingCalcs;
import es.norverex.android.domain.Product;
import es.norverex.android.domain.Shop;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailViewFromBooking extends ProductDetailViewBuilder {

    /**
     * Every booking text in configView comes from this field. Its status string must name a
     * BookingStatus constant, because Enum.valueOf throws for an unknown name and for null.
     */
    private Booking _booking;

    public ProductDetailViewFromBooking(
            Context context,
            LayoutInflater inflater,
            FragmentManager fragmentManager,
            int fewStock,
            Shop shop,
            Product baseProduct,
            Product selectedProduct,
            Integer color,
            Booking booking)
    {
        // The base constructor chooses the gallery builder and the colour. Assigning _booking
        // afterwards is enough, since the booking is read only later, from configView during
        // build.
        super(context, inflater, fragmentManager, fewStock, shop, baseProduct, selectedProduct, color);
        this._booking = booking;
    }

    @Override
    protected List<View> concreteBuild() {

        List<View> views = new ArrayList<>();

        View shop_data_view = inflate(R.layout.aa_view_product_detail_from_booking);
        views.add(shop_data_view);

        // The base build sets the view root before it calls concreteBuild, so getView is non-null
        // here. The null check covers a layout that has no main image container.
        LinearLayout containerMainImage = (LinearLayout) getView().findViewById(R.id.container_main_images);
        if (containerMainImage != null){
            containerMainImage.setBackgroundResource(R.drawable.bg_bottom_top_shadow);
        }
        configView(shop_data_view);

        return views;
    }

    private void configView(View shop_data_view) {

        // The same status string is parsed three times, and each BookingCalcs lookup maps that
        // status to a resource id: a colour, a label string and a next-steps string.
        int status_color = BookingCalcs.getColor(WebServiceConstants.BookingStatus.valueOf(_booking.getStatus()));
        int status_text = BookingCalcs.getText(WebServiceConstants.BookingStatus.valueOf(_booking.getStatus()));
        int next_steps_text = BookingCalcs.getNextStepsText(WebServiceConstants.BookingStatus.valueOf(_booking.getStatus()));

        LinearLayout linearLayout = (LinearLayout) shop_data_view.findViewById(R.id.booking_status_container);

        // The badge background is a rounded rectangle with a corner radius of 5, filled with the
        // status colour resolved from resources.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(5);
        gd.setColor(getContext().getResources().getColor(status_color));
        linearLayout.setBackground(gd);

        TextView textViewStatus = (TextView) shop_data_view.findViewById(R.id.booking_status_text);
        textViewStatus.setText(status_text);
        textViewStatus.setTextColor(getContext().getResources().getColor(R.color.white));

        TextView textViewNextStepsText = (TextView) shop_data_view.findViewById(R.id.booking_next_steps_text);
        LinearLayout linearLayout_textNextStepsText = (LinearLayout) shop_data_view.findViewById(R.id.booking_next_steps_container);

        // BookingCalcs returns the booking_status_empty id to mean there are no next steps. In
        // that case the whole container is hidden instead of showing an empty label.
        if (next_steps_text == R.string.booking_status_empty){
            linearLayout_textNextStepsText.setVisibility(View.GONE);
        }else{
            String texto = getContext().getString(next_steps_text);
            // Only the label string is passed to bold. The status-specific text follows after a
            // space and is not emphasised.
            SpannableStringBuilderExtended sbb = new SpannableStringBuilderExtended();
            sbb.append(getContext().getString(R.string.booking_next_steps_bold));
            sbb.bold(getContext().getString(R.string.booking_next_steps_bold));
            sbb.append(" ");
            sbb.append(texto);

            textViewNextStepsText.setText(sbb);
        }

        Button cancel_request = (Button) shop_data_view.findViewById(R.id.booking_btn_cancel_request);
        LinearLayout linearLayout_btn = (LinearLayout) shop_data_view.findViewById(R.id.booking_btn_request_container);
        // Whether the accept and cancel controls show is decided by BookingCalcs from the parsed
        // status, the cancel button and its container.
        BookingCalcs.showButtonsForAcceptOrCancel(WebServiceConstants.BookingStatus.valueOf(_booking.getStatus()), cancel_request, linearLayout_btn);

        TextView tv_chain_name = (TextView) shop_data_view.findViewById(R.id.booking_chain_text);
        TextView tv_shop_name = (TextView) shop_data_view.findViewById(R.id.booking_shop_name_text);
        TextView tv_price = (TextView) shop_data_view.findViewById(R.id.booking_price_text);
        TextView tv_promo_code = (TextView) shop_data_view.findViewById(R.id.booking_promo_code);
        TextView tv_date_init_text = (TextView) shop_data_view.findViewById(R.id.booking_date_init_text);
        TextView tv_date_end_text = (TextView) shop_data_view.findViewById(R.id.booking_date_end_text);
        TextView tv_others_text = (TextView) shop_data_view.findViewById(R.id.booking_others_text);

        tv_chain_name.setText(_booking.getChainName());

        tv_shop_name.setText(_booking.getShopName());

        // The price is put into the booking_price_euro template. Then both the price value and the
        // euro text are passed to bold, so those two parts stand out in the sentence.
        String price_string = getContext().getString(R.string.booking_price_euro, _booking.getPrice());
        SpannableStringBuilderExtended sbe_price = new SpannableStringBuilderExtended();
        sbe_price.append(price_string);
        sbe_price.bold(_booking.getPrice());
        String euro_bold = getContext().getString(R.string.booking_euro);
        sbe_price.bold(euro_bold);
        tv_price.setText(sbe_price);

        String promo_code_text = getContext().getString(R.string.booking_promotion_code);
        SpannableStringBuilderExtended sbe_promo_code_text = new SpannableStringBuilderExtended();
        sbe_promo_code_text.append(promo_code_text);
        sbe_promo_code_text.append(" ");
        String promoCode = _booking.getPromoCode();
        // StringUtilities.getString gets "-" as the fallback text for the promo code before the
        // code is appended after the label.
        promoCode = StringUtilities.getString(promoCode, "-");
        sbe_promo_code_text.append(promoCode);
        sbe_promo_code_text.bold(promo_code_text);
        tv_promo_code.setText(sbe_promo_code_text);


        // Each pickup date starts as "-" and is converted only when it is not blank. A null from
        // convertStringDateToSpecificFormat also falls back to "-", so the label is never followed
        // by null.
        String dateInit = _booking.getPickupStart();
        String booking_date_init_text = "-";
        if (!StringUtilities.isBlank(dateInit)){
            booking_date_init_text = StringUtilities.convertStringDateToSpecificFormat(dateInit);
            if (booking_date_init_text == null) booking_date_init_text = "-";
        }
        String date_init_text = getContext().getString(R.string.booking_date_init_text);
        SpannableStringBuilderExtended sbe_init_text = new SpannableStringBuilderExtended();
        sbe_init_text.append(date_init_text);
        sbe_init_text.append(" ");
        sbe_init_text.append(booking_date_init_text);
        tv_date_init_text.setText(sbe_init_text);

        String dateEnd = _booking.getPickupEnd();
        String booking_date_end_text = "-";
        if (!StringUtilities.isBlank(dateEnd)){
            booking_date_end_text = StringUtilities.convertStringDateToSpecificFormat(dateEnd);
            if (booking_date_end_text == null) booking_date_end_text = "-";
        }
        String date_end_text = getContext().getString(R.string.booking_date_end_text);
        SpannableStringBuilderExtended sbe_end_text = new SpannableStringBuilderExtended();
        sbe_end_text.append(date_end_text);
        sbe_end_text.append(" ");
        sbe_end_text.append(booking_date_end_text);
        tv_date_end_text.setText(sbe_end_text);

        // The booking's conditions fill the "others" line, with "-" when they are blank. The title
        // and conditions block below uses only app strings, not booking data.
        String conditions = _booking.getConditions();
        String others_text = "-";
        if (!StringUtilities.isBlank(conditions)){
            others_text = conditions;
        }
        String others_text_ob = getContext().getString(R.string.booking_others_text);
        SpannableStringBuilderExtended sbe_others_text = new SpannableStringBuilderExtended();
        sbe_others_text.append(others_text_ob);
        sbe_others_text.append(" ");
        sbe_others_text.append(others_text);
        tv_others_text.setText(sbe_others_text);


        TextView tv_title_conditions_text = (TextView) shop_data_view.findViewById(R.id.booking_title_conditions_text);
        TextView tv_conditions_text = (TextView) shop_data_view.findViewById(R.id.booking_conditions_text);
        tv_title_conditions_text.setText(getContext().getString(R.string.booking_title_conditions_text));
        tv_conditions_text.setText(getContext().getString(R.string.booking_conditions_text));

    }
}
