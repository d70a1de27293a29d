/*
 * Static lookups that turn a BookingStatus into what the screen shows: a background colour, a
 * label string, a next-steps string and which action buttons are visible. The label ids also serve
 * a filter. getAllStringResources lists eleven labels, getBookingStatusFromStringResources maps
 * each back to its status, and getTextForFilter goes from status to label. Each status lookup
 * returns a neutral default for null or an unlisted status. The class holds no state, so its
 * methods can be called in any order.
 */
package es.norverex.android.domain;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import es.norverex.android.R;
import es.norverex.android.constants.WebServiceConstants.BookingStatus;

import java.util.ArrayList;

public class BookingCalcs {

	/**
	 * Returns a colour resource id, or transparent when the status is null or unlisted. Some
	 * colours are shared: DELIVERED, COME_IN_NOT_DELIVERED and DELIVERED_PRODUCT_CHANGED all get
	 * the delivered colour, and CANCELED and SHOP_NOT_RESPOND both get the annulled colour.
	 */
	public static int getColor(BookingStatus status) {
		int ret = R.color.transparent;
		if(status == null) {
			return ret;
		}
		
    	switch(status){
    	case PENDING_ACCEPT:				ret = R.color.bg_booking_color_pending; 				break;
    	case PREACCEPT_CONDITIONS:			ret = R.color.bg_booking_color_accepted_conditions; 	break;
    	case PREACCEPT_AND_REFUSED:       	ret = R.color.bg_booking_color_rejected; 				break;
    	case ACCEPT_PICKUP_PENDING: 		ret = R.color.bg_booking_color_accept; 					break;
    	case CANCELED:   					ret = R.color.bg_booking_color_annulled; 				break;
    	case DELIVERED: 					ret = R.color.bg_booking_color_delivered; 				break;
    	case COME_IN_NOT_DELIVERED:       	ret = R.color.bg_booking_color_delivered; 				break;
    	case SHOP_REJECTED:            		ret = R.color.bg_booking_color_rejected; 				break;
    	case SHOP_NOT_RESPOND:             	ret = R.color.bg_booking_color_annulled; 				break;
    	case CANCELED_FOR_DEADLINE:        	ret = R.color.bg_booking_color_cancelled; 				break;
    	case REFUSED_FOR_PRECONDITIONS_DEADLINE:	ret = R.color.bg_booking_color_cancelled; 		break;
    	case DELIVERED_PRODUCT_CHANGED:					ret = R.color.bg_booking_color_delivered; 	break;
    	default: break;
    	}
    	return ret;
	}
	
	/**
	 * Gives every listed status its own label, including DELIVERED_PRODUCT_CHANGED. A null status
	 * gets booking_status_empty.
	 */
	public static int getText(BookingStatus status) {
		int ret = R.string.booking_status_empty;
		if(status == null) {
			return ret;
		}
		
    	switch(status){
    	case PENDING_ACCEPT:                ret = R.string.booking_status_pending_accept; 				break;
    	case PREACCEPT_CONDITIONS:          ret = R.string.booking_status_preaccept_conditions; 		break;
    	case PREACCEPT_AND_REFUSED:         ret = R.string.booking_status_preaccept_and_refused; 		break;
    	case ACCEPT_PICKUP_PENDING:         ret = R.string.booking_status_accept_pickup_pending; 		break;
    	case CANCELED:                      ret = R.string.booking_status_canceled; 					break;
    	case DELIVERED:                     ret = R.string.booking_status_delivered; 					break;
    	case COME_IN_NOT_DELIVERED:         ret = R.string.booking_status_come_in_not_delivered; 		break;
    	case SHOP_REJECTED:                 ret = R.string.booking_status_shop_rejected; 				break;
    	case SHOP_NOT_RESPOND:              ret = R.string.booking_status_shop_not_respond; 			break;
    	case CANCELED_FOR_DEADLINE:         ret = R.string.booking_status_canceled_for_deadline; 		break;
    	case REFUSED_FOR_PRECONDITIONS_DEADLINE:	ret = R.string.booking_status_refused_for_preconditions_deadline;		break;
    	case DELIVERED_PRODUCT_CHANGED:				ret = R.string.booking_status_delivered_product_changed;break;
    	default: break;
    	}
    	return ret;
	}

	/**
	 * Only four statuses have a next-steps text. Any other status, for example DELIVERED, falls to
	 * default and returns booking_status_empty, as null does.
	 */
	public static int getNextStepsText(BookingStatus status) {
		int ret = R.string.booking_status_empty;
		if(status == null) {
			return ret;
		}
		
    	switch(status){
    	case PENDING_ACCEPT:                ret = R.string.booking_next_steps_accept_pending; 				break;
    	case PREACCEPT_CONDITIONS:          ret = R.string.booking_next_steps_preaccepted_conditions; 		break;
    	case ACCEPT_PICKUP_PENDING:         ret = R.string.booking_next_steps_accept_pickup_pending;		break;
    	case CANCELED_FOR_DEADLINE:         ret = R.string.booking_next_steps_canceled_expired; 			break;
    	default : break;
    	}
    	return ret;
	}

	/**
	 * Sets the visibility of the two views passed in. With a null status only loginButton is
	 * hidden, and confirmOrCancelButtons keeps whatever visibility it already had.
	 */
	public static void showButtonsForAcceptOrCancel(BookingStatus status, Button loginButton, LinearLayout confirmOrCancelButtons) {
		if(status == null) {
			loginButton.setVisibility(View.GONE);
			return;
		}
		
    	switch(status) {
    	// PENDING_ACCEPT shows only the login button, while PREACCEPT_CONDITIONS shows only the
    	// confirm-or-cancel pair.
    	case PENDING_ACCEPT: 		loginButton.setVisibility(View.VISIBLE); confirmOrCancelButtons.setVisibility(View.GONE); break;
    	case PREACCEPT_CONDITIONS:	loginButton.setVisibility(View.GONE); confirmOrCancelButtons.setVisibility(View.VISIBLE); break;
    	
    	// All the remaining statuses fall through to default, which hides both views.
    	case ACCEPT_PICKUP_PENDING:
    	case CANCELED:
    	case CANCELED_FOR_DEADLINE:
    	case COME_IN_NOT_DELIVERED:
    	case DELIVERED:
    	case DELIVERED_PRODUCT_CHANGED:
    	case PREACCEPT_AND_REFUSED:
    	case REFUSED_FOR_PRECONDITIONS_DEADLINE:
    	case SHOP_NOT_RESPOND:
    	case SHOP_REJECTED:
			default: loginButton.setVisibility(View.GONE); confirmOrCancelButtons.setVisibility(View.GONE); break;
    	}
	}
	
	/**
	 * Reverse of the filter labels. A switch on R.string ids compiles only while those ids are
	 * constant fields. Any id without a case, such as booking_status_empty, leaves the
	 * PENDING_ACCEPT default, so the result never signals that an id was not recognised.
	 */
	public static BookingStatus getBookingStatusFromStringResources(int stringResources) {
		BookingStatus ret = BookingStatus.PENDING_ACCEPT;
		
		switch(stringResources) {
    	case R.string.booking_status_pending_accept:					ret = BookingStatus.PENDING_ACCEPT; 				break;
    	case R.string.booking_status_preaccept_conditions:				ret = BookingStatus.PREACCEPT_CONDITIONS; 			break;
    	case R.string.booking_status_preaccept_and_refused:				ret = BookingStatus.PREACCEPT_AND_REFUSED; 			break;
    	case R.string.booking_status_accept_pickup_pending:				ret = BookingStatus.ACCEPT_PICKUP_PENDING; 			break;
    	case R.string.booking_status_canceled:							ret = BookingStatus.CANCELED; 						break;
    	case R.string.booking_status_delivered:							ret = BookingStatus.DELIVERED; 						break;
    	case R.string.booking_status_come_in_not_delivered:				ret = BookingStatus.COME_IN_NOT_DELIVERED; 			break;
    	case R.string.booking_status_shop_rejected:						ret = BookingStatus.SHOP_REJECTED; 					break;
    	case R.string.booking_status_shop_not_respond:					ret = BookingStatus.SHOP_NOT_RESPOND; 				break;
    	case R.string.booking_status_canceled_for_deadline:				ret = BookingStatus.CANCELED_FOR_DEADLINE; 			break;
    	case R.string.booking_status_refused_for_preconditions_deadline:ret = BookingStatus.REFUSED_FOR_PRECONDITIONS_DEADLINE; 			break;
    	default: break;
    	}
		
		return ret;
	}
	
	/**
	 * Builds a new list on each call with eleven label ids in a fixed order. Each id has a
	 * matching case in getBookingStatusFromStringResources.
	 */
	public static ArrayList<Integer> getAllStringResources() {
    	ArrayList<Integer> ret = new ArrayList<Integer>();
    	ret.add(R.string.booking_status_pending_accept);
    	ret.add(R.string.booking_status_preaccept_conditions);
    	ret.add(R.string.booking_status_preaccept_and_refused);
    	ret.add(R.string.booking_status_accept_pickup_pending);
    	ret.add(R.string.booking_status_canceled);
    	ret.add(R.string.booking_status_delivered);
    	ret.add(R.string.booking_status_come_in_not_delivered);
    	ret.add(R.string.booking_status_shop_rejected);
    	ret.add(R.string.booking_status_shop_not_respond);
    	ret.add(R.string.booking_status_canceled_for_deadline);
    	ret.add(R.string.booking_status_refused_for_preconditions_deadline);
    	
    	return ret;
	}

	/**
	 * Works like getText except that DELIVERED_PRODUCT_CHANGED shares the delivered label. That
	 * keeps every non-empty result inside getAllStringResources. Example:
	 * DELIVERED_PRODUCT_CHANGED gives booking_status_delivered, which
	 * getBookingStatusFromStringResources turns into DELIVERED.
	 */
	public static int getTextForFilter(BookingStatus status) {
		int ret = R.string.booking_status_empty;
		if(status == null) {
			return ret;
		}
		
    	switch(status){
    	case PENDING_ACCEPT:				ret = R.string.booking_status_pending_accept; 				break;
    	case PREACCEPT_CONDITIONS:			ret = R.string.booking_status_preaccept_conditions; 		break;
    	case PREACCEPT_AND_REFUSED:			ret = R.string.booking_status_preaccept_and_refused; 		break;
    	case ACCEPT_PICKUP_PENDING:			ret = R.string.booking_status_accept_pickup_pending; 		break;
    	case CANCELED:   					ret = R.string.booking_status_canceled; 					break;
    	case DELIVERED: 					
    	case DELIVERED_PRODUCT_CHANGED:		ret = R.string.booking_status_delivered; 					break;
    	case COME_IN_NOT_DELIVERED: 		ret = R.string.booking_status_come_in_not_delivered; 		break;
    	case SHOP_REJECTED:            		ret = R.string.booking_status_shop_rejected; 				break;
    	case SHOP_NOT_RESPOND:             	ret = R.string.booking_status_shop_not_respond; 			break;
    	case CANCELED_FOR_DEADLINE:        	ret = R.string.booking_status_canceled_for_deadline; 		break;
    	case REFUSED_FOR_PRECONDITIONS_DEADLINE:	ret = R.string.booking_status_refused_for_preconditions_deadline;		break;
    	default: break;
    	}
    	return ret;
	}
}
