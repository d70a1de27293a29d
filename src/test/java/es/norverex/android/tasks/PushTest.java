/*
 * Drives the app's push message service with data maps shaped like push payloads and checks the
 * notification it posts: the screen its tap opens, the extras that screen gets, its title and
 * text, and its channel. The receive helper builds the payload, hands it to a freshly created
 * service and returns the newest notification the shadow notification manager holds, and opened
 * reads the intent a tap would launch without launching it. Two further tests check that a new
 * token can be read back after the service stores it, and that the reporting libraries were set up
 * when the application started.
 */
package es.norverex.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import es.norverex.android.AnalyticReports;
import es.norverex.android.domain.Shop;
import es.norverex.android.modules.books.activities.MyBookingListActivity;
import es.norverex.android.ui.activities.SplashActivity;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push messages, their notifications, and the analytics and crash reporters the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The custom entry is always sent, even when it is not JSON, while title and description are
     * left out of the map when null, so a payload without them can be built.
     */
    private static Notification receive(String custom, String title, String description) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("custom", custom);
        if (title != null) data.put("title", title);
        if (description != null) data.put("description", description);
        // A new service for each message; create() runs its onCreate first, as the platform would
        // before delivering anything.
        OnAirFirebaseMessagingService service = Robolectric.buildService(OnAirFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data, null));

        // If the service posted nothing, posted is empty and get(-1) throws, which fails the test
        // instead of reading an older notification.
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The saved intent of the content PendingIntent is what a tap on the notification would start.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void alarmMessageOpensMyProductsOnThatAlarm() {
        Notification notification = receive("{\"entity\":\"Alarm\",\"entity_id\":7}", "Ha bajado de precio", "Auriculares inalámbricos");

        Intent intent = opened(notification);
        assertEquals(NavDrawerActivity.class.getName(), intent.getComponent().getClassName());
        // Position 2 in the drawer is the one StartFlowTest uses for my products; -1 as the
        // default tells a missing extra apart from a wrong one.
        assertEquals(2, intent.getIntExtra("selected-id", -1));
        assertEquals(7, intent.getIntExtra("my-product-id", -1));
        assertEquals("Ha bajado de precio", shadowOf(notification).getContentTitle().toString());
        // the channel it is posted to exists on this API level
        assertNotNull(notificationManager().getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void bookingMessageOpensMyBookingsOnThatBooking() {
        // A Booking entity routes to the bookings screen rather than the drawer, and its entity_id
        // travels as booking-id.
        Intent intent = opened(receive("{\"entity\":\"Booking\",\"entity_id\":12}", "Reserva aceptada", "Ya puedes recogerla"));

        assertEquals(MyBookingListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(12, intent.getIntExtra("booking-id", -1));
    }

    @Test
    public void malformedCustomStillShowsTitleAndText() {
        // With a custom entry that cannot be parsed, the tap falls back to the splash, yet title
        // and text still come from the other two entries of the map.
        Notification notification = receive("not json", "Novedades", "Mira las rebajas");

        assertEquals(SplashActivity.class.getName(), opened(notification).getComponent().getClassName());
        assertEquals("Novedades", shadowOf(notification).getContentTitle().toString());
        assertEquals("Mira las rebajas", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void newTokenIsKept() {
        OnAirFirebaseMessagingService service = Robolectric.buildService(OnAirFirebaseMessagingService.class).create().get();
        service.onNewToken("token-123");

        // The token is read back through the application context, not the service instance, so it
        // outlives the service that received it.
        assertEquals("token-123", OnAirFirebaseMessagingService.getToken_2(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theAppStartsItsReporters() {
        // Robolectric creates the application before each test, so these checks see what the
        // application's start set up.
        assertEquals("es.norverex.android", AppEventsLogger.getActivatedPackage());
        assertTrue(OneSignal.notificationOpened(new OSNotification("t", "b")));

        Shop shop = new Shop();
        shop.setName("Moda Sol Centro");
        shop.setChainName("Moda Sol");
        AnalyticReports.logEventWithShop(shop, "Shop detail");
        // The event is logged as Shop printed although Shop detail was passed, so the name sent on
        // differs from the one given; matching on the text of the whole list avoids depending on
        // how events are stored.
        assertTrue(FlurryAgent.getLoggedEvents().toString().contains("Shop printed"));
    }
}
