/*
 * Tests product alarms end to end: creating one queues an AlarmForWs record, and running the sync
 * service sends queued records to the server and stores the returned alarms locally as Alarm rows.
 * Each test signs up a fresh account and sets its session in the preferences, so the server's
 * alarm list starts empty. runSync runs the service synchronously, so assertions right after it
 * see the synced state. The remaining tests use two synced alarms to check the My Products list,
 * its filter, a deep link that arrives before the first sync, and the detail screen's switches,
 * deletion and edits.
 */
package es.norverex.android.modules.my_products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import apiserver.ApiServer;

import es.norverex.android.R;
import es.norverex.android.domain.Alarm;
import es.norverex.android.domain.AlarmForWs;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.alarms.activities.SetAlarmActivity;
import es.norverex.android.modules.alarms.activities.SetAlarmOkActivity;
import es.norverex.android.modules.my_products.activities.MyProductDetailActivity;
import es.norverex.android.modules.my_products.activities.MyProductsFilterActivity;
import es.norverex.android.modules.my_products.tasks.MyProductsDbLoader;
import es.norverex.android.services.SyncManager;
import es.norverex.android.services.SyncService;
import es.norverex.android.testing.Await;
import es.norverex.android.testing.Fixtures;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;
import es.norverex.android.utilities.EnumUtilities;
import es.norverex.android.utilities.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Alarms and my products: setting one, the list, its filter and detail, and the sync with the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * The preferences hold the session and the read-alarm list that tests check.
     */
    private SharedPreferencesManager _prefs;
    /**
     * The account is kept so server-side alarm counts can be read per test.
     */
    private String _email;

    @Before
    public void setUp() {
        _prefs = Fixtures.startedInMadrid();
        // a fresh account for each test, so the server's alarms start empty
        _email = "alarmas" + System.nanoTime() + "@example.com";
        // The account is created first and its session then written to the preferences, so the
        // app's calls run as this user.
        ApiServer.shared().getBackend().signUpFor(_email);
        _prefs.setUserSessionId(ApiServer.shared().getBackend().sessionFor(_email));
    }

    /** What SyncManager.forceSync starts: the sync service run with its intent. */
    private static void runSync(SyncService.Action action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class);
        EnumUtilities.serialize(action).to(SyncService.EXTRA__ACTION, intent);
        // handleIntent runs the service's work on the test thread and returns when it is done, so
        // no waiting is needed.
        Robolectric.buildIntentService(SyncService.class, intent).handleIntent();
    }

    private static List<Alarm> localAlarms() {
        // Reads every Alarm row stored locally, which is what the sync writes.
        return Alarm.listAll(Alarm.class);
    }

    @Test
    public void setAnAlarmQueuesItAndTheSyncSendsIt() {
        // Only the availability switch is turned on, so the confirmation must report availability
        // and no price.
        Intent intent = SetAlarmActivity.newMultiShopIntentInstance(RuntimeEnvironment.getApplication(), 25, "399.0");
        SetAlarmActivity activity = Robolectric.buildActivity(SetAlarmActivity.class, intent).setup().get();
        ((Switch) activity.findViewById(R.id.available_switch)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_ok);

        Await.until("the alarm set", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent ok = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SetAlarmOkActivity.class.getName(), ok.getComponent().getClassName());
        assertTrue(ok.getBooleanExtra("with-availability", false));
        assertFalse(ok.getBooleanExtra("with-price", true));
        // Before any sync the alarm exists only as one queued AlarmForWs record.
        assertEquals(1, AlarmForWs.listAll(AlarmForWs.class).size());

        // The sync empties the queue, puts the alarm on the server, and brings it back as one
        // local Alarm with DEFAULT sync status.
        runSync(SyncService.Action.FORCE_SYNC);
        assertTrue(AlarmForWs.listAll(AlarmForWs.class).isEmpty());
        assertEquals(1, ApiServer.shared().getBackend().getAlarms(_email).size());
        List<Alarm> stored = localAlarms();
        assertEquals(1, stored.size());
        assertEquals(Product.Sector.TECH, stored.get(0).getSectorId());
        assertEquals(Alarm.SyncStatus.DEFAULT, stored.get(0).getSyncAction());
        assertNotNull(stored.get(0).getMultiShop());
    }

    private void twoAlarmsOnTheServer() {
        // One record is uni-shop and one multi-shop; later tests tell them apart by whether
        // getPriceTreshold is null.
        AlarmForWs availability = new AlarmForWs(es.norverex.android.constants.OnairConstants.AlarmType.UNI_SHOP, 23, true, null, 4, 0, 0, 0, null);
        availability.save();
        AlarmForWs price = new AlarmForWs(es.norverex.android.constants.OnairConstants.AlarmType.MULTI_SHOP, 16, null, 30.0, null, 40.4168f, -3.7038f, 30, "Madrid");
        price.save();
        // A forced sync sends both records and stores the two server alarms locally.
        runSync(SyncService.Action.FORCE_SYNC);
    }

    @Test
    public void myProductsListsTheAlarmsAndOpensOne() {
        twoAlarmsOnTheServer();
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class,
                NavDrawerActivity.NavDrawerActivityNewInstance(RuntimeEnvironment.getApplication(), 2)).setup().get();
        ListView list = (ListView) drawer.findViewById(R.id.list);
        // A count of 3 means two alarms plus the paging footer.
        Await.until("my products", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MyProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        Alarm opened = detail.getParcelableExtra(MyProductDetailActivity.PARAM_PRODUCT_DETAIL_ALARM);
        // Opening an alarm adds its id, as a string, to the read alarms in the preferences.
        assertTrue(_prefs.getReadAlarms().contains(String.valueOf(opened.getAlarmId())));
    }

    @Test
    public void filterMyProductsKeepsTheChosenKind() {
        twoAlarmsOnTheServer();
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class,
                NavDrawerActivity.NavDrawerActivityNewInstance(RuntimeEnvironment.getApplication(), 2)).setup().get();
        ListView list = (ListView) drawer.findViewById(R.id.list);
        Await.until("my products", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // The filter screen is started for a result, so it is built from the captured intent and
        // its result handed back to the drawer.
        shadowOf(drawer).clickMenuItem(R.id.action_filter);
        Intent filter = shadowOf(drawer).getNextStartedActivityForResult().intent;
        Activity filterScreen = Robolectric.buildActivity(MyProductsFilterActivity.class, filter).setup().get();
        ((Switch) filterScreen.findViewById(R.id.switch_filter_my_product_alarm_text_price)).setChecked(true);
        shadowOf(filterScreen).clickMenuItem(R.id.action_ok);
        shadowOf(drawer).receiveResult(filter, shadowOf(filterScreen).getResultCode(), shadowOf(filterScreen).getResultIntent());

        // one alarm and the paging footer
        Await.until("the filtered list", () -> list.getAdapter().getCount() == 2);
        // After filtering on price, the list holds one alarm and the footer, and that alarm has a
        // price threshold.
        assertNotNull(((Alarm) list.getAdapter().getItem(0)).getPriceTreshold());
    }

    @Test
    public void anAlarmLinkBeforeTheSyncOpensThatAlarmOnceItArrives() {
        twoAlarmsOnTheServer();
        // The id is taken while the local rows still exist, then the rows and the last-sync time
        // are cleared, so the drawer opens with nothing stored for that id.
        int alarmId = localAlarms().get(0).getAlarmId();
        // a new phone: the alarms are on the server only
        Alarm.deleteAll(Alarm.class);
        _prefs.setAlarmLastSync(null);
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class,
                NavDrawerActivity.NavDrawerActivityNewInstance(RuntimeEnvironment.getApplication(), 2, alarmId)).setup().get();
        Await.until("my products, empty", () -> drawer.findViewById(R.id.empty_TV).isShown());

        // A plain SYNC, run after the empty list is shown, must still lead the drawer to open the
        // alarm it was started with.
        runSync(SyncService.Action.SYNC);
        Await.until("the alarm opened", () -> shadowOf(drawer).peekNextStartedActivity() != null);
        Alarm opened = shadowOf(drawer).getNextStartedActivity().getParcelableExtra(MyProductDetailActivity.PARAM_PRODUCT_DETAIL_ALARM);
        assertEquals(alarmId, opened.getAlarmId());
    }

    @Test
    public void anAlarmWithoutAPriceOffersNoPriceSwitch() {
        twoAlarmsOnTheServer();
        Alarm alarm = null;
        // The loop keeps the last alarm with no price threshold, which is the availability-only
        // one.
        for (Alarm stored : localAlarms()) if (stored.getPriceTreshold() == null) alarm = stored;
        Activity detail = Robolectric.buildActivity(MyProductDetailActivity.class,
                MyProductDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), alarm, 0)).setup().get();
        Await.until("the product", () -> detail.findViewById(R.id.alarm_save) != null);
        // The detail screen shows the availability switch but hides the price switch for such an
        // alarm.
        assertTrue(detail.findViewById(R.id.alarm_availability).isShown());
        assertFalse(detail.findViewById(R.id.alarm_price).isShown());
    }

    @Test
    public void deletedAfterASyncIsHiddenUntilTheServerConfirms() {
        twoAlarmsOnTheServer();
        // The alarm is looked up again later by its alarm id, because the sync below stores it in
        // a new row.
        Alarm alarm = localAlarms().get(0);
        Activity detail = Robolectric.buildActivity(MyProductDetailActivity.class,
                MyProductDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), alarm, 0)).setup().get();
        Await.until("the product", () -> detail.findViewById(R.id.alarm_delete) != null);
        // My products syncs as it opens: the alarms are stored again, in new rows
        runSync(SyncService.Action.FORCE_SYNC);
        // Deleting only marks the row DELETED and finishes the screen, so the server still holds
        // both alarms.
        detail.findViewById(R.id.alarm_delete).performClick();

        assertTrue(detail.isFinishing());
        assertEquals(Alarm.SyncStatus.DELETED, Alarm.find(Alarm.class, "_ALARM_ID = ?", String.valueOf(alarm.getAlarmId())).get(0).getSyncAction());
        // The loader already returns one alarm, so rows marked DELETED are left out before the
        // server confirms.
        assertEquals(1, new MyProductsDbLoader(RuntimeEnvironment.getApplication()).loadInBackground().size());
        assertEquals(2, ApiServer.shared().getBackend().getAlarms(_email).size());

        // The next forced sync removes the alarm on the server, and the local row goes with it.
        runSync(SyncService.Action.FORCE_SYNC);
        assertEquals(1, ApiServer.shared().getBackend().getAlarms(_email).size());
        assertEquals(1, localAlarms().size());
    }

    @Test
    public void changedAlarmReachesTheServer() {
        twoAlarmsOnTheServer();
        Alarm alarm = null;
        // The loop keeps the last alarm with a price threshold; its switches are then swapped.
        for (Alarm stored : localAlarms()) if (stored.getPriceTreshold() != null) alarm = stored;
        Activity detail = Robolectric.buildActivity(MyProductDetailActivity.class,
                MyProductDetailActivity.newIntentInstance(RuntimeEnvironment.getApplication(), alarm, 0)).setup().get();
        Await.until("the product", () -> detail.findViewById(R.id.alarm_save) != null);
        ((Switch) detail.findViewById(R.id.alarm_price)).setChecked(false);
        ((Switch) detail.findViewById(R.id.alarm_availability)).setChecked(true);
        // Saving changes the local alarm, and the forced sync then sends the change.
        detail.findViewById(R.id.alarm_save).performClick();
        runSync(SyncService.Action.FORCE_SYNC);

        // The row is found by alarm id, and its cleared price and set availability show the server
        // accepted the change.
        Alarm synced = Alarm.find(Alarm.class, "_ALARM_ID = ?", String.valueOf(alarm.getAlarmId())).get(0);
        assertNull(synced.getPriceTreshold());
        assertTrue(synced.getAvailability());
    }
}
