/*
 * Shows the outcome of a booking that has just been created: it reads the Booking passed through
 * the fragment arguments, writes its code after a bold label, and wires two buttons. The OK button
 * closes the host activity. The see button opens the booking detail screen with a colour picked at
 * random from a resource array, and waits for REQUEST_DONE so that onActivityResult can close this
 * screen when the detail screen returns. Instances must come from newInstance so that the Booking
 * argument exists when onActivityCreated reads it.
 */
package es.norverex.android.modules.books.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.norverex.android.R;
import es.norverex.android.domain.Booking;
import es.norverex.android.modules.books.activities.MyBookingDetailActivity;
import es.norverex.android.ui.bases.BaseLoadingFragment;
import es.norverex.android.widgets.text.SpannableStringBuilderExtended;

import java.util.Random;

public class BookingConfirmationFragment extends BaseLoadingFragment {

    private static final String PARAM_BOOKING = "booking";

    private Booking _booking;

    /**
     * Public request code that BookingOrderFragment also uses when it starts the confirmation
     * activity, so a return with this code closes each screen in turn.
     */
    public static final int REQUEST_DONE = 25;

    //==============================================================================================
    // Instance
    //==============================================================================================
    public static BookingConfirmationFragment newInstance(Booking booking) {
        BookingConfirmationFragment f = new BookingConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_BOOKING, booking);
        f.setArguments(args);
        return f;
    }

    //==============================================================================================
    // Inflate content view
    //==============================================================================================
    @Override
    public View obtainContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_confirmation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments is only populated when the fragment was built through newInstance; the
        // parcelable is read again each time the activity is created.
        _booking = getArguments().getParcelable(PARAM_BOOKING);

        TextView bookingCodeText = (TextView) getView().findViewById(R.id.booking_code);
        SpannableStringBuilderExtended bookingCodeBuilder = new SpannableStringBuilderExtended();
        bookingCodeBuilder.append(getString(R.string.booking_code_text));
        bookingCodeBuilder.bold(getString(R.string.booking_code_text));
        // A null code shows as the label followed by " --", so the literal text "null" is never
        // appended.
        if (_booking.getCode() != null) {
            bookingCodeBuilder.append(" ");
            bookingCodeBuilder.append(_booking.getCode());
        } else {
            bookingCodeBuilder.append(" --");
        }
        bookingCodeText.setText(bookingCodeBuilder);

        Button bookingOK = (Button) getView().findViewById(R.id.btn_booking_ok);
        bookingOK.setOnClickListener(_btn_clicked);

        Button bookingSee = (Button) getView().findViewById(R.id.btn_booking_see);
        bookingSee.setOnClickListener(_btn_clicked);

        LinearLayout backgroundRepeat = (LinearLayout) getView().findViewById(R.id.booking_background);
        setContentShown(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so any result from the detail screen, including a
        // cancel, finishes the host activity.
        if (requestCode == REQUEST_DONE) {
            getActivity().finish();
        }
    }

    public static void fixBackgroundRepeat(View v, Resources res) {

    }

    private View.OnClickListener _btn_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_booking_ok:
                    getActivity().finish();
                    break;
                case R.id.btn_booking_see:
                    TypedArray colors = getActivity().getResources().obtainTypedArray(R.array.product_without_image_colors);
                    // nextInt(length) returns an index from 0 to length - 1; with five colours in
                    // the array, pos falls between 0 and 4.
                    int pos = new Random().nextInt(colors.length());
                    // The fallback 0x000000 is returned only if the entry at pos cannot be read as
                    // a colour.
                    Integer color = colors.getColor(pos, 0x000000);
                    startActivityForResult(MyBookingDetailActivity.newIntentInstance(getActivity(), _booking, color.intValue()), REQUEST_DONE);
                    break;

            }
        }
    };

}
