/*
 * Hosts a BookingConfirmationFragment for a Booking passed as a parcelable extra.
 * newIntentInstance stores the booking, and onCreate reads it back under the same key and places
 * the fragment in the shared single-fragment container layout.
 */
package es.norverex.android.modules.books.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Booking;
import es.norverex.android.modules.books.fragments.BookingConfirmationFragment;
import es.norverex.android.ui.bases.BaseActivity;

public class BookingConfirmationActivity extends BaseActivity  {


    /*
	 ***************************************
	 **	  				Constants 		  **
	 ***************************************
	 */
    private static final String PARAM_BOOKING = "booking";



    /*
	 ***************************************
	 **	  			Static Factory 		  **
	 ***************************************
	 */
    public static Intent newIntentInstance(Context context, Booking booking) {

        Intent intent = new Intent(context, BookingConfirmationActivity.class);

        intent.putExtra(PARAM_BOOKING, booking);

        return intent;
    }



    /*
	 ***************************************
	 **	  			Activity life cycle 	  **
	 ***************************************
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ab_title_booking_confirmation);

        // After recreation, the fragment manager restores the fragment that is already there. The
        // fragment is therefore only created on first launch, because replacing it again would
        // discard the restored one.
        if (savedInstanceState == null) {

            // getParcelableExtra gives null when the intent carries no booking under
            // PARAM_BOOKING.
            final Booking booking = getIntent().getParcelableExtra(PARAM_BOOKING);
            if (booking != null) {
                BookingConfirmationFragment fragment = BookingConfirmationFragment.newInstance(booking);

                // add fragment:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.replace(R.id.fragment_container_FL, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();

            } else {
                // With no booking there is nothing to confirm, so the activity closes itself.
                finish();

            }
        }
    }
}
