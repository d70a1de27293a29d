/*
 * Drives the booking screens under Robolectric against the Backend behind ApiServer, and also
 * calls the WS classes straight from the test to set up data or read it back. Each test builds its
 * activity from that screen's newIntentInstance and then waits with Await.until. Await.until idles
 * the main looper until an asynchronous load or reply has reached the views. Intents a screen
 * starts are read from its shadow activity and used to build the next screen by hand. JUnit makes
 * a fresh instance per test, so a test that switches _session to a new account changes only
 * itself. The leaveWhileTasksRun sections check that a reply arriving after its screen is
 * destroyed neither crashes nor opens anything.
 */
package es.norverex.android.modules.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import apiserver.ApiServer;

import es.norverex.android.R;
import es.norverex.android.domain.Booking;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.books.activities.BookingConfirmationActivity;
import es.norverex.android.modules.books.activities.BookingOrderActivity;
import es.norverex.android.modules.books.activities.BookingTabListActivity;
import es.norverex.android.modules.books.activities.MyBookingDetailActivity;
import es.norverex.android.modules.books.activities.MyBookingListActivity;
import es.norverex.android.modules.filters.ui.BookingFilterActivity;
import es.norverex.android.testing.Await;
import es.norverex.android.testing.Fixtures;
import es.norverex.android.utilities.SharedPreferencesManager;
import es.norverex.android.webservice.WSBookings;
import es.norverex.android.webservice.WSProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Bookings: a shop for the product, the booking with its promotional code, the confirmation, my
 * bookings, their filter and a booking's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    /**
     * Returned by Fixtures.startedInMadrid(). Tests write a session id into it before building a
     * screen, because the screens' calls need the session.
     */
    private SharedPreferencesManager _prefs;
    /**
     * Session for the test's own web-service calls (getAll, create, modifyBookingState). It starts
     * as the setUp account's session, and filterMyBookingsByState replaces it with the session of
     * its new account.
     */
    private String _session;

    @Before
    public void setUp() {
        _prefs = Fixtures.startedInMadrid();
        // Backend.sessionFor opens a new session for an account already in its data, matching the
        // e-mail without regard to case. It throws IllegalArgumentException when no account
        // matches.
        _session = ApiServer.shared().getBackend().sessionFor("ana@example.com");
        // Stored before any screen is built, so every screen in these tests calls the backend as
        // this account.
        _prefs.setUserSessionId(_session);
    }

    /** The dialog on top, with the view of its button. */
    private static void pressDialogButton(FragmentActivity activity, int buttonId) {
        // Await.until idles the main looper every 20 ms, so a dialog posted by a click can appear
        // here; it fails the test after 15 seconds.
        Await.until("the dialog", () -> Fixtures.topDialog(activity) != null);
        // The click goes to the view with buttonId inside the top dialog; if that dialog has no
        // such view, this throws a NullPointerException.
        Fixtures.topDialog(activity).findViewById(buttonId).performClick();
    }

    /**
     * Builds and resumes the order screen for shopId and productId. It returns the controller
     * rather than the activity, so callers can later pause, stop or destroy the screen.
     */
    private ActivityController<BookingOrderActivity> order(int shopId, int productId) {
        ActivityController<BookingOrderActivity> controller = Robolectric.buildActivity(BookingOrderActivity.class,
                BookingOrderActivity.newIntentInstance(RuntimeEnvironment.getApplication(), shopId, productId)).setup();
        BookingOrderActivity activity = controller.get();
        // The shop name view is shown with text only once the screen has filled in its booking
        // info, so callers start from a loaded screen.
        Await.until("the booking info", () -> activity.findViewById(R.id.shop_name).isShown()
                && ((TextView) activity.findViewById(R.id.shop_name)).getText().length() > 0);
        return controller;
    }

    /**
     * Only the Backend's createBooking checks a promo code, since none of its routes checks a code
     * on its own. A bad code therefore shows up only when the booking is sent.
     */
    private void setPromoCode(BookingOrderActivity activity, String code) {
        activity.findViewById(R.id.promo_code).performClick();
        Await.until("the code dialog", () -> Fixtures.topDialog(activity) != null);
        ((EditText) Fixtures.topDialog(activity).findViewById(R.id.promo_code_edit_text)).setText(code);
        Fixtures.topDialog(activity).findViewById(R.id.positive_btn).performClick();
    }

    @Test
    public void chooseAShopToBookIn() throws Exception {
        // A synchronous call from the test thread, made to get the Product that the tab list needs
        // in its intent.
        Product product = WSProduct.search(23).getData();
        BookingTabListActivity activity = Robolectric.buildActivity(BookingTabListActivity.class,
                BookingTabListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), -1, product)).setup().get();
        // Checked straight after setup with no wait, so the tab count and product name must come
        // from the intent or from setup itself, not from a later reply.
        assertEquals(3, activity.getActionBar().getTabCount());
        assertTrue(((TextView) activity.findViewById(R.id.product_name)).getText().toString().startsWith("Auriculares"));
    }

    @Test
    public void bookWithAPromotionalCodeThenSeeTheConfirmation() {
        // Shop 4 and product 23 must form a bookable offer. Backend.createBooking answers
        // UNAUTHORIZED when the shop or product can't book, or when the offer's stock is 0 or
        // missing.
        BookingOrderActivity activity = order(4, 23).get();
        setPromoCode(activity, "ONAIR10");
        // The booking button raises a dialog that must be confirmed before the booking is sent.
        activity.findViewById(R.id.booking_btn).performClick();
        pressDialogButton(activity, R.id.positive_btn);

        // The confirmation screen is started for a result once the reply has arrived. peek leaves
        // the intent in place for the get on the next line.
        Await.until("the booking", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent confirmation = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BookingConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());

        // Built from the very intent the order screen started, so it gets the same extras,
        // including the Booking parcel read below.
        Activity confirmed = Robolectric.buildActivity(BookingConfirmationActivity.class, confirmation).setup().get();
        Booking booking = confirmation.getParcelableExtra("booking");
        assertNotNull(booking);
        // Backend.createBooking makes the code as base 36 of 36^5 + id × 7919, upper-cased. For
        // example, id 1000 gives 68385176, written 14PQC8. contains lets the view show text around
        // the code.
        assertTrue(((TextView) confirmed.findViewById(R.id.booking_code)).getText().toString().contains(booking.getCode()));
        // The Backend stores the code trimmed, and only after it matched an entry of its
        // promo_codes list, ignoring case.
        assertEquals("ONAIR10", booking.getPromoCode());

        // the screen is left while a booking is sent: its reply opens nothing and keeps the app running
        ActivityController<BookingOrderActivity> left = order(4, 23);
        // leaveWhileTasksRun holds the AsyncTasks the press starts, then pauses, stops and
        // destroys the screen. Only after that does it run the held tasks and idle the looper, so
        // the reply is handled by a destroyed activity.
        Await.leaveWhileTasksRun(left, () -> {
            left.get().findViewById(R.id.booking_btn).performClick();
            pressDialogButton(left.get(), R.id.positive_btn);
        });
        // A crash in the late reply would surface from leaveWhileTasksRun itself; this assertion
        // covers the other half, that nothing was started.
        assertEquals(null, shadowOf(left.get()).peekNextStartedActivityForResult());
    }

    @Test
    public void wrongPromotionalCodeIsRefused() {
        BookingOrderActivity activity = order(4, 23).get();
        // The Backend answers INVALID_PROMO_CODE for any non-blank code that matches none of its
        // promo_codes entries. A blank code skips the check entirely.
        setPromoCode(activity, "NOVALE");
        activity.findViewById(R.id.booking_btn).performClick();
        pressDialogButton(activity, R.id.positive_btn);

        // Waits for a top dialog whose negative button is missing or hidden. Because && binds
        // tighter than ||, each half first checks that the dialog is non-null. The second half
        // runs only when the first is false, so isShown is never called on a missing button.
        Await.until("the error", () -> Fixtures.topDialog(activity) != null && Fixtures.topDialog(activity).findViewById(R.id.negative_btn) == null
                || Fixtures.topDialog(activity) != null && !Fixtures.topDialog(activity).findViewById(R.id.negative_btn).isShown());
        // The refused code shows the general msg_error text in the dialog's message view.
        assertEquals(activity.getString(R.string.msg_error),
                ((TextView) Fixtures.topDialog(activity).findViewById(R.id.message)).getText().toString());
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void orderWithoutAProductJustCloses() {
        BookingOrderActivity activity = Robolectric.buildActivity(BookingOrderActivity.class,
                BookingOrderActivity.newIntentInstance(RuntimeEnvironment.getApplication(), 4, -1)).setup().get();
        // Asserted with no wait, so the screen must finish itself during its own lifecycle calls
        // in setup, before any reply could arrive.
        assertTrue(activity.isFinishing());
    }

    /**
     * Waits until the list has an adapter with more than one row and is shown, then returns the
     * list. Rows are counted rather than bookings, because the adapter can hold items that aren't
     * Booking (see countBookings). A list of a single row never ends this wait.
     */
    private static ListView bookingList(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        Await.until("my bookings", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && list.isShown());
        return list;
    }

    @Test
    public void myBookingsOpenOneById() throws Exception {
        // Backend.bookings lists the account's bookings in the order of its data. get(0) needs the
        // setUp account to hold at least one booking.
        int id = WSBookings.getAll(_session).getData().get(0).getId();
        Activity activity = Robolectric.buildActivity(MyBookingListActivity.class,
                MyBookingListActivity.newIntentInstance(RuntimeEnvironment.getApplication(), id)).setup().get();
        // Only waits: a list screen given an id starts that booking's detail by itself once its
        // list has loaded.
        bookingList(activity);

        // The detail is started plainly, not for a result. If nothing was started this is null,
        // and the next line throws.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyBookingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, ((Booking) detail.getParcelableExtra("booking")).getId());
    }

    @Test
    public void noBookingsOfferNoFilter() {
        // nanoTime makes the address new on every call, so Backend.signUp can't refuse it as
        // EXISTING_ACCOUNT. signUpFor drops signUp's reply, and sessionFor throws if the account
        // wasn't made.
        String email = "sinreservas" + System.nanoTime() + "@example.com";
        ApiServer.shared().getBackend().signUpFor(email);
        // Only the preferences change here; _session keeps the setUp account's session, which this
        // test no longer uses.
        _prefs.setUserSessionId(ApiServer.shared().getBackend().sessionFor(email));
        Activity activity = Robolectric.buildActivity(MyBookingListActivity.class,
                MyBookingListActivity.newIntentInstance(RuntimeEnvironment.getApplication())).setup().get();
        // A new account has no bookings in Backend.bookings, so the list ends on its empty text.
        Await.until("the empty text", () -> activity.findViewById(R.id.empty_TV).isShown());

        // The menu is checked only after the empty text is shown, that is, after the bookings
        // reply has been handled.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_filter).isVisible());
    }

    @Test
    public void filterMyBookingsByState() throws Exception {
        // an account of its own: one booking waiting and one cancelled
        String email = "reservas" + System.nanoTime() + "@example.com";
        ApiServer.shared().getBackend().signUpFor(email);
        _session = ApiServer.shared().getBackend().sessionFor(email);
        _prefs.setUserSessionId(_session);
        // Backend.createBooking starts every booking in PENDING_ACCEPT. Shop 4 must offer both
        // products 23 and 24 with stock, or the create is refused.
        WSBookings.create(null, _session, 4, 23, null, false);
        // The Backend's USER_CHANGES allows SHOP_NOT_RESPOND only from PENDING_ACCEPT or
        // PREACCEPT_CONDITIONS. That is why the change is applied to the new booking straight from
        // create's reply.
        WSBookings.modifyBookingState(_session, WSBookings.create(null, _session, 4, 24, null, false).getData(), "SHOP_NOT_RESPOND");

        // The controller is kept so the list can be paused and resumed around the filter result
        // below.
        ActivityController<MyBookingListActivity> controller = Robolectric.buildActivity(MyBookingListActivity.class,
                MyBookingListActivity.newIntentInstance(RuntimeEnvironment.getApplication())).setup();
        Activity activity = controller.get();
        ListView list = bookingList(activity);
        // countBookings counts only Booking rows, so other adapter rows don't change the 2.
        assertEquals(2, countBookings(list));

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The filter screen is started for a result. Its intent is built into the filter screen
        // and is also handed back later as the request in receiveResult.
        Intent filter = shadowOf(activity).getNextStartedActivityForResult().intent;
        BookingFilterActivity filterScreen = Robolectric.buildActivity(BookingFilterActivity.class, filter).setup().get();
        // Every child of the state group is cast to CheckBox. Each is checked only when its id is
        // the pending-accept one, so the filter keeps that single state.
        ViewGroup states = (ViewGroup) filterScreen.findViewById(R.id.checkbox_group_booking);
        for (int i = 0; i < states.getChildCount(); i++) {
            ((CheckBox) states.getChildAt(i)).setChecked(states.getChildAt(i).getId() == R.id.filter_booking_status_pending_accept);
        }
        // action_ok makes the filter screen set its result, which getResultIntent reads back from
        // the shadow below.
        shadowOf(filterScreen).clickMenuItem(R.id.action_ok);
        // the list was under the filter screen: it gets the result, then comes back to the front
        controller.pause();
        // Passing the started filter intent lets the shadow match the request, so the list's
        // onActivityResult receives RESULT_OK with the filter screen's data.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, shadowOf(filterScreen).getResultIntent());
        controller.resume();

        // Of the two bookings, only the PENDING_ACCEPT one passes the filter, hence the wait for
        // exactly one Booking row.
        Await.until("the filtered bookings", () -> list.isShown() && countBookings(list) == 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Non-Booking rows are skipped; every Booking row left must be PENDING_ACCEPT.
            if (item instanceof Booking) assertEquals("PENDING_ACCEPT", ((Booking) item).getStatus());
        }
    }

    /**
     * Counts the adapter items that are Booking and leaves out every other row type. It gives 0
     * for an empty adapter and throws if no adapter is set.
     */
    private static int countBookings(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Booking) count++;
        }
        return count;
    }

    /**
     * Returns the first booking of _session's account, in Backend.bookings order, whose status
     * equals status. It throws AssertionError with the status as message when none does, so a
     * failing test names the state it lacked.
     */
    private Booking bookingIn(String status) throws Exception {
        for (Booking booking : WSBookings.getAll(_session).getData()) {
            if (booking.getStatus().equals(status)) return booking;
        }
        throw new AssertionError(status);
    }

    @Test
    public void aPendingBookingOffersItsCancelAndNoConditions() throws Exception {
        // Needs the setUp account to hold a PENDING_ACCEPT booking in the Backend's data.
        MyBookingDetailActivity activity = Robolectric.buildActivity(MyBookingDetailActivity.class,
                MyBookingDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), bookingIn("PENDING_ACCEPT"), 0)).setup().get();
        // The null check keeps isShown from throwing while the detail hasn't yet added the cancel
        // button.
        Await.until("the booking", () -> activity.findViewById(R.id.booking_btn_cancel_request) != null
                && activity.findViewById(R.id.booking_btn_cancel_request).isShown());
        // The accept and reject buttons are read with no null check, so the layout must contain
        // them, only hidden.
        assertFalse(activity.findViewById(R.id.booking_btn_accept_request).isShown());
        assertFalse(activity.findViewById(R.id.booking_btn_reject_request).isShown());
    }

    @Test
    public void acceptTheShopsConditionsThenARepeatIsRefused() throws Exception {
        // Needs the setUp account to hold a PREACCEPT_CONDITIONS booking, the only state from
        // which USER_CHANGES allows ACCEPT_PICKUP_PENDING.
        Booking booking = bookingIn("PREACCEPT_CONDITIONS");
        MyBookingDetailActivity activity = Robolectric.buildActivity(MyBookingDetailActivity.class,
                MyBookingDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), booking, 0)).setup().get();
        Await.until("the booking", () -> activity.findViewById(R.id.booking_btn_accept_request) != null
                && activity.findViewById(R.id.booking_btn_accept_request).isShown());
        activity.findViewById(R.id.booking_btn_accept_request).performClick();
        // On success the detail finishes itself; the wait covers the asynchronous reply.
        Await.until("the change", activity::isFinishing);

        // Read back from the Backend, whose changeBooking wrote the new status into its data. The
        // booking keeps ACCEPT_PICKUP_PENDING for as long as that Backend lives.
        List<Booking> bookings = WSBookings.getAll(_session).getData();
        boolean accepted = false;
        // The |= runs over every booking, so accepted ends true if any one of them is this id with
        // the accepted status.
        for (Booking b : bookings) accepted |= b.getId() == booking.getId() && b.getStatus().equals("ACCEPT_PICKUP_PENDING");
        assertTrue(accepted);

        // the same screen again, with the booking as it was: the server refuses the change
        MyBookingDetailActivity stale = Robolectric.buildActivity(MyBookingDetailActivity.class,
                MyBookingDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), booking, 0)).setup().get();
        // The intent carries the Booking read before the change, still in PREACCEPT_CONDITIONS, so
        // the screen offers accept again. The Backend now holds ACCEPT_PICKUP_PENDING, which
        // USER_CHANGES doesn't allow for this move, and it answers INVALID_STATE.
        Await.until("the booking", () -> stale.findViewById(R.id.booking_btn_accept_request) != null);
        stale.findViewById(R.id.booking_btn_accept_request).performClick();
        Await.until("the refusal", () -> Fixtures.topDialog(stale) != null);
        // INVALID_STATE shows the screen's booking-request error text in the dialog's message
        // view.
        assertEquals(stale.getString(R.string.msg_error_booking_request_error),
                ((TextView) Fixtures.topDialog(stale).findViewById(R.id.message)).getText().toString());

        // the screen is left while the change is sent: its reply keeps the app running
        ActivityController<MyBookingDetailActivity> left = Robolectric.buildActivity(MyBookingDetailActivity.class,
                MyBookingDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), booking, 0)).setup();
        // A third screen over the same stale Booking. Its accept is refused in the same way, but
        // this time the reply reaches a destroyed activity.
        Await.until("the booking", () -> left.get().findViewById(R.id.booking_btn_accept_request) != null);
        Await.leaveWhileTasksRun(left, () -> left.get().findViewById(R.id.booking_btn_accept_request).performClick());
    }
}
