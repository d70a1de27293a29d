/*
 * Binds each Booking from the paged list to a recycled li_booking row. Each row shows the product
 * image or a colored placeholder, the booking code and product title, a status badge colored and
 * labeled from the booking's status, and the pickup end date. getView inflates the row and caches
 * its views in a ViewHolder only when no convertView is given. It then overwrites every field on
 * each call, so a reused row keeps nothing from its previous booking. Placeholder colors come from
 * getColor, which caches one color per position in _colors so a row keeps its color while
 * scrolling.
 */
package es.norverex.android.adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.norverex.android.ImageLoading;
import es.norverex.android.R;
import es.norverex.android.constants.WebServiceConstants;
import es.norverex.android.domain.Booking;
import es.norverex.android.domain.BookingCalcs;
import es.norverex.android.utilities.StringUtilities;
import es.norverex.android.widgets.paging.PagingBaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingListAdapter extends PagingBaseAdapter<Booking> {

    private LayoutInflater _inflater;

    /**
     * Maps a list position to its placeholder color. An entry is added the first time a position
     * without an image is bound, and entries are never removed.
     */
    private Map<Integer, Integer> _colors;

    public BookingListAdapter(Activity activity, List<Booking> list) {
        super(activity, 0, list);
        _inflater = activity.getLayoutInflater();
        _colors = new HashMap<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            rowView = _inflater.inflate(R.layout.li_booking, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.booking_img = rowView.findViewById(R.id.booking_img);
            viewHolder.image_container = rowView.findViewById(R.id.image_container);
            viewHolder.msg_without_image = rowView.findViewById(R.id.no_image);
            viewHolder.booking_code = rowView.findViewById(R.id.booking_code);
            viewHolder.booking_product_name = rowView.findViewById(R.id.booking_product_name);
            viewHolder.booking_container_status = rowView.findViewById(R.id.booking_status_container);
            viewHolder.booking_status = rowView.findViewById(R.id.booking_status);
            viewHolder.booking_max_date = rowView.findViewById(R.id.booking_max_date);

            LinearLayout linearLayout = rowView.findViewById(R.id.relative_layout);

            // The rounded background is set once at inflation because it does not depend on the
            // booking.
            linearLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_box_rounded_corner));


            rowView.setTag(viewHolder);
        }

        Booking booking = getItems().get(position);

        ViewHolder holder = (ViewHolder) rowView.getTag();

        int textColor = getContext().getResources().getColor(R.color.text);

        // Cleared first so a reused row never shows the previous booking's picture while the new
        // one loads, or when this booking has no image.
        holder.booking_img.setImageDrawable(null);

        if(!StringUtilities.isBlank(booking.getLowImageUrl())) {
            int rgb_color = getContext().getResources().getColor(R.color.li_product_image_background ) ;
            holder.image_container.setBackgroundColor(rgb_color) ;
            ImageLoading.defaultLoad(booking.getLowImageUrl(), holder.booking_img);
            holder.msg_without_image.setVisibility(View.INVISIBLE);
            holder.booking_img.setVisibility(View.VISIBLE);
        } else {
            // Keeps the placeholder container at least as wide as the image view currently
            // reports; a view not yet measured reports 0.
            holder.image_container.setMinimumWidth(holder.booking_img.getWidth());
            int defaultNoImageColor = getColor(position);
            holder.image_container.setBackgroundColor(defaultNoImageColor);
            holder.msg_without_image.setVisibility(View.VISIBLE);
            holder.booking_img.setVisibility(View.INVISIBLE);
        }

        holder.booking_code.setText(getContext().getResources().getString(R.string.booking_code) + " " + StringUtilities.getString(booking.getCode()));
        holder.booking_code.setTextColor(textColor);

        holder.booking_product_name.setText(StringUtilities.getString(booking.getProductTitle()));
        holder.booking_product_name.setTextColor(textColor);

        // valueOf needs the status string to match an enum constant name exactly. An unknown name
        // throws IllegalArgumentException and a null one throws NullPointerException.
        int color = BookingCalcs.getColor(WebServiceConstants.BookingStatus.valueOf(booking.getStatus()));
        int text = BookingCalcs.getText(WebServiceConstants.BookingStatus.valueOf(booking.getStatus()));

        // A new drawable is built per bind because each row's badge has its own color; the corner
        // radius is in pixels.
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(5);
        gradientDrawable.setColor(getContext().getResources().getColor(color));

        holder.booking_container_status.setBackground(gradientDrawable);

        // A negative resource id from BookingCalcs means there is no label, so an empty string is
        // shown.
        holder.booking_status.setText(text < 0 ? "" : getContext().getString(text));
        holder.booking_status.setTextColor(getContext().getResources().getColor(R.color.white));

        String max_date = booking.getPickupEnd();

        // Short-circuit order means the conversion runs only on a non-blank value. A blank date
        // and a conversion that returns null both end as "--".
        if (StringUtilities.isBlank(max_date) || ((max_date = StringUtilities.convertStringDateToSpecificFormat(max_date)) == null)) {
            max_date = "--";
        }

        if(max_date == "--") {
            holder.booking_max_date.setText(getContext().getResources().getString(R.string.booking_max_date) + " " + max_date);
        } else {
            // Only the converted date is wrapped in bold tags, which Html.fromHtml turns into
            // styled text.
            holder.booking_max_date.setText(Html.fromHtml(getContext().getResources().getString(R.string.booking_max_date) +
                    " " + "<b>" + max_date + "</b>")) ;
        }

        holder.booking_max_date.setTextColor(textColor);

        return rowView;
    }

    /**
     * Method that assigns a constant background color to each image for the products without image
     *
     * @param position
     * @return color
     */
    public int getColor(int position) {

        Integer color = _colors.get(position);

        if (color == null) {
            // Get color for the product without image
            TypedArray arr = getContext().getResources().obtainTypedArray(R.array.product_without_image_colors);
            // The index counts the colors already handed out, not the position, so colors cycle in
            // first-bound order. With three colors, the first three positions bound without an
            // image get indices 0, 1 and 2, and the fourth gets 0 again. An empty color array
            // makes the modulo throw ArithmeticException.
            color = arr.getColor(_colors.size() % arr.length(), 0);

            // Save color
            _colors.put(position, color);
        }
        return color;
    }

    /**
     * Holds the row's child views on the row's tag so rebinding can skip findViewById.
     */
    static class ViewHolder {
        public ImageView booking_img;
        public RelativeLayout image_container;
        public TextView msg_without_image;
        public TextView booking_code;
        public TextView booking_product_name;
        public LinearLayout booking_container_status;
        public TextView booking_status;
        public TextView booking_max_date;
    }
}
