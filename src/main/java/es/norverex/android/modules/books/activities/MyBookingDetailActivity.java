/*
 * Shows the detail of one Booking in a MyBookingDetailFragment, with the booking code as the
 * action-bar subtitle. The booking and a colour int come from extras set by newIntentInstance and
 * are passed unchanged to the fragment.
 */
package es.norverex.android.modules.books.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.domain.Booking;
import es.norverex.android.modules.books.fragments.MyBookingDetailFragment;
import es.norverex.android.ui.bases.BaseActivity;

public class MyBookingDetailActivity extends BaseActivity  {


    /*
	 ***************************************
	 **	  				Constants 		  **
	 ***************************************
	 */
    private static final String PARAM_BOOKING = "booking";
    private static final String PARAM_COLOR = "color";



    /*
	 ***************************************
	 **	  			Static Factory 		  **
	 ***************************************
	 */
    public static Intent newIntentInstance(Context context, Booking booking, int color) {

        Intent intent = new Intent(context, MyBookingDetailActivity.class);

        intent.putExtra(PARAM_BOOKING, booking);
        intent.putExtra(PARAM_COLOR, color);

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

        Intent intent = getIntent();

        // get params:
        Booking booking = intent.getParcelableExtra(PARAM_BOOKING);
        // The colour defaults to 0 when the extra is missing.
        int color = intent.getIntExtra(PARAM_COLOR, 0);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.ab_title_my_booking_detail));
        // The subtitle is the booking_code label, a space, then the code: a label "Code" and code
        // "AB12" give "Code AB12". Title and subtitle are set on every creation, including after
        // recreation.
        setSubtitle(getString(R.string.booking_code) + " " + booking.getCode());

        // Only the first creation adds the fragment; after recreation, the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            MyBookingDetailFragment fragment = MyBookingDetailFragment.newInstance(booking, color);

            // add fragment:
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.fragment_container_FL, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();

        }
    }


}
