/*
 * Hosts a BookingOrderFragment for a shop id and product id, behind a login check. onCreate builds
 * the fragment on first launch, or looks it up in the container after recreation. It then
 * registers itself with BaseActivity and calls checkRequireLogin. The login result either tells
 * the fragment to load its booking data or closes the activity.
 */
package es.norverex.android.modules.books.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import es.norverex.android.R;
import es.norverex.android.modules.books.fragments.BookingOrderFragment;
import es.norverex.android.ui.bases.BaseActivity;

public class BookingOrderActivity extends BaseActivity implements BaseActivity.onBaseActivityInteractionListener {


    /*
	 ***************************************
	 **	  				Constants 		  **
	 ***************************************
	 */
    private static final String PARAM_SHOP_ID = "shop-id";
    private static final String PARAM_PRODUCT_ID = "product-id";



    /*
	 ***************************************
	 **	  			Static Factory 		  **
	 ***************************************
	 */
    public static Intent newIntentInstance(Context context, int shopId, int productId) {

        Intent intent = new Intent(context, BookingOrderActivity.class);

        intent.putExtra(PARAM_SHOP_ID, shopId);
        intent.putExtra(PARAM_PRODUCT_ID, productId);

        return intent;
    }



    /*
	 ***************************************
	 **	  				Attributes 		  **
	 ***************************************
	 */
    private BookingOrderFragment _bookingOrderFragment;

    private boolean close = false;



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
        setTitle(R.string.ab_title_booking_order);

        if (savedInstanceState == null) {
            // params:
            Intent intent = getIntent();
            // -1 is returned when an extra is missing, so it marks an absent id. Both ids must be
            // present, or the activity finishes.
            int shopId = intent.getIntExtra(PARAM_SHOP_ID, -1);
            int productId = intent.getIntExtra(PARAM_PRODUCT_ID, -1);

            if ((shopId != -1) && (productId != -1)) {
                _bookingOrderFragment = BookingOrderFragment.newInstance(shopId, productId);

                // add fragment:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.replace(R.id.fragment_container_FL, _bookingOrderFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();

            } else {
                finish();
                // Returning here skips listener registration and the login check for a screen that
                // is already closing.
                return;
            }

        } else {
            // The restored fragment is looked up again, because the field is lost on recreation
            // and onBaseActivityLoginResult calls loadBookInfo through it.
            _bookingOrderFragment = (BookingOrderFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_FL);

        }

        // Registration comes before checkRequireLogin, so this activity is already listening when
        // the login check starts.
        addBaseActivityInteractionListener(this);
        checkRequireLogin();
    }


    /*
	 ***************************************
	 **	  		onBaseActivityInteractionListener 		**
	 ***************************************
	 */
    @Override
    public void onBaseActivityLoginResult(boolean result) {

        // A true result makes the fragment load the booking information; false closes the screen.
        if (result) {
            _bookingOrderFragment.loadBookInfo();

        } else {
            finish();

        }
    }

    @Override
    public boolean onBaseActivityBackPressed() {
        return false;
    }
}
