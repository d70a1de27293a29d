/*
 * Lists the user's bookings in a MyBookingListFragment, optionally for one booking id, behind a
 * login check. The subtitle starts as a fixed string and is replaced by a product count when the
 * fragment reports onSearchFinished. Back navigation goes to NavDrawerActivity instead of the
 * previous screen.
 */
package es.norverex.android.modules.books.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.books.fragments.MyBookingListFragment;
import es.norverex.android.ui.bases.BaseActivity;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;

public class MyBookingListActivity extends BaseActivity implements BaseActivity.onBaseActivityInteractionListener, MyBookingListFragment.OnSearchFinishedListener {


    /*
	 ***************************************
	 **	  				Constants 		  **
	 ***************************************
	 */
    public static final String PARAM_BOOKING_ID = "booking-id";



    /*
	 ***************************************
	 **	  			Static Factory 		  **
	 ***************************************
	 */
    public static Intent newIntentInstance(Context context) {
        return new Intent(context, MyBookingListActivity.class);
    }

    public static Intent newIntentInstance(Context context, Integer bookingId) {
        Intent intent = new Intent(context, MyBookingListActivity.class);
        intent.putExtra(PARAM_BOOKING_ID, bookingId);
        return intent;
    }


    /*
	 ***************************************
	 **	  			Attributes 		  	**
	 ***************************************
	 */
    private Integer booking_id;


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
        setTitle(R.string.ab_title_my_bookings);

        setSubtitle(R.string.book_looking_for_products_doots);
        // The id is -1 when the extra is missing, and it is passed to the fragment unchanged.
        booking_id = getIntent().getIntExtra(PARAM_BOOKING_ID, -1);
        if (savedInstanceState == null) {
            MyBookingListFragment fragment = MyBookingListFragment.newInstance(booking_id);

            // add fragment:
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.fragment_container_FL, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();

        }

        // Registration comes before checkRequireLogin, so this activity is already listening when
        // the login check starts.
        addBaseActivityInteractionListener(this);
        checkRequireLogin();
    }


    @Override
    public void onBackPressed() {
        // go back to the drawer's booking list section
        Intent intent = NavDrawerActivity.NavDrawerActivityNewInstance(this, 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }


    /*
	 ***************************************
	 **	  		onBaseActivityInteractionListener 		**
	 ***************************************
	 */
    @Override
    public boolean onBaseActivityBackPressed() {
        return false;
    }

    @Override
    public void onBaseActivityLoginResult(boolean result) {

        // Only a failed login needs handling: the fragment is already added on creation, so
        // success leaves the screen as it is.
        if (!result) {
            finish();
        }
    }

    @Override
    public void onSearchFinished(Integer count) {

        // set subtitle:
        String subtitle = null;
        if (count != null) {
            // getQuantityString chooses the plural form for count and also fills count into it: 1
            // gives the singular form, 5 the plural. A null count leaves the subtitle null.
            subtitle = getResources().getQuantityString(R.plurals.num_products, count, count);
        }
        setSubtitle(subtitle);
    }
}
