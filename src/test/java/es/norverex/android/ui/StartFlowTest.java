/*
 * Follows the app's start from the launcher: splashNext builds the splash, runs the main looper
 * until it finishes and returns the intent it started, which each test then feeds to the next
 * screen. What is stored in the preferences picks the splash's target: the walkthrough on a first
 * boot, the town choice when no town is set, the drawer otherwise. Each test sets only the state
 * it needs, since preferences start empty for every test. The later tests check the drawer's my
 * products entry, which needs a session, the deep link to an alarm, and the request to complete an
 * account on every fifth start.
 */
package es.norverex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import android.widget.ListView;

import apiserver.ApiServer;

import es.norverex.android.R;
import es.norverex.android.modules.login.ui.activities.CompleteFieldsPopupActivity;
import es.norverex.android.modules.login.ui.activities.LoginPopupActivity;
import es.norverex.android.modules.my_products.fragments.MyProductsFragment;
import es.norverex.android.testing.Await;
import es.norverex.android.testing.Fixtures;
import es.norverex.android.ui.activities.ChangeCityActivity;
import es.norverex.android.ui.activities.ChooseCityActivity;
import es.norverex.android.ui.activities.SplashActivity;
import es.norverex.android.ui.activities.WalkthroughActivity;
import es.norverex.android.ui.activities.WelcomeActivity;
import es.norverex.android.ui.fragments.SearchProductListFragment;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;
import es.norverex.android.utilities.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: splash, walkthrough, town choice, welcome and the drawer, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Reads and writes the same preferences the screens use, so values set here decide where each
     * screen goes.
     */
    private SharedPreferencesManager _prefs;

    @Before
    public void setUp() {
        // Gets the shared backend server up before any screen makes a request; the same server
        // lives on across tests.
        ApiServer.shared();
        _prefs = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        // the device's id, which the host provides
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** The screen the splash opens when started as the launcher (or with a link). */
    static Intent splashNext(Intent launch) {
        // setup() takes the splash through create, start and resume.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash moves on asynchronously, so the looper is run until it finishes; Await fails
        // the test after fifteen seconds.
        Await.until("the splash to move on", splash::isFinishing);
        // Returns the first intent the splash started, or null if it started none.
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The intent the home screen sends for an app icon, without data, so it carries no link.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstStartOpensTheWalkthroughThenTheTownChoice() {
        Intent next = splashNext(launcher());
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());

        Activity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, next).setup().get();
        // Pressing begin on a first boot both clears the first boot flag and opens the town
        // choice.
        walkthrough.findViewById(R.id.begin_BTN).performClick();
        assertFalse(_prefs.isFirstBoot());
        assertTrue(walkthrough.isFinishing());
        assertEquals(ChooseCityActivity.class.getName(), shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walkthroughFromMoreJustCloses() {
        _prefs.setFirstBoot(false);
        // The false argument starts the walkthrough as it is opened later on, outside the first
        // start, where it only closes itself.
        Activity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class,
                WalkthroughActivity.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        walkthrough.findViewById(R.id.begin_BTN).performClick();

        assertTrue(walkthrough.isFinishing());
        assertEquals(null, shadowOf(walkthrough).getNextStartedActivity());
    }

    @Test
    public void noTownOpensTheTownChoiceAndATapStoresIt() {
        _prefs.setFirstBoot(false);
        Intent next = splashNext(launcher());
        assertEquals(ChooseCityActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ChooseCityActivity> controller = Robolectric.buildActivity(ChooseCityActivity.class, next).setup();
        Activity choose = controller.get();
        ((EditText) choose.findViewById(R.id.search_town)).setText("barce");
        ListView list = (ListView) choose.findViewById(R.id.list);
        // header, the town and the paging footer
        Await.until("the towns", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // coming back to the screen searches again without repeating towns
        controller.pause().resume();
        // The repeated search has no visible end, so the test waits 1.5 seconds after resume and
        // then checks that the count is still 3, which would grow if rows were added twice.
        long resumed = System.currentTimeMillis();
        Await.until("the towns again", () -> System.currentTimeMillis() - resumed > 1500 && list.isShown());
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the first town, right after the header at position 0.
        list.performItemClick(null, 1, 1);

        assertEquals("Barcelona", _prefs.getTown().getName());
        assertEquals(NavDrawerActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void changeTownStoresTheChoiceOnOk() {
        _prefs.setTown(Fixtures.madrid());
        Activity change = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.search_town)).setText("valen");
        ListView list = (ListView) change.findViewById(R.id.list);
        // Here the search for valen gives two rows, with no header, so the town sits at position
        // 0.
        Await.until("the towns", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Measuring and laying out creates the row views; before that getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The choice made by the tap is stored only when OK is pressed, not on the tap.
        shadowOf(change).clickMenuItem(R.id.action_ok);

        assertEquals("Valencia", _prefs.getTown().getName());
        assertTrue(change.isFinishing());
    }

    @Test
    public void welcomeCloses() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.continue_button).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void drawerOpensHomeAndGatesMyProducts() {
        _prefs.setFirstBoot(false);
        _prefs.setTown(Fixtures.madrid());
        Intent next = splashNext(launcher());
        assertEquals(NavDrawerActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class, next).setup();
        NavDrawerActivity drawer = controller.get();
        // With a town and no link the drawer opens on the product search list, and the town's name
        // is shown in the action bar subtitle.
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchProductListFragment);
        assertTrue(String.valueOf(drawer.getActionBar().getSubtitle()).contains("Madrid"));

        // opening and closing the drawer keeps the town in the subtitle
        DrawerLayout drawerLayout = (DrawerLayout) drawer.findViewById(R.id.drawer_layout);
        View menuPanel = drawer.findViewById(R.id.left_drawer);
        // Moving the drawer without animation and idling the looper lets its open and close
        // callbacks run at once.
        drawerLayout.openDrawer(menuPanel, false);
        ShadowLooper.idleMainLooper();
        drawerLayout.closeDrawer(menuPanel, false);
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(drawer.getActionBar().getSubtitle()).contains("Madrid"));

        // The id left_drawer names both the drawer panel and its menu list, so the same view is
        // used as a ListView here.
        ListView menu = (ListView) drawer.findViewById(R.id.left_drawer);
        // Position 2 is my products; without a session the drawer starts the login popup instead
        // of showing it.
        menu.performItemClick(null, 2, 2);
        assertEquals(LoginPopupActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myProductsLinkWhileLoggedOutFallsBackToHomeUnlessTheUserLogsIn() {
        _prefs.setFirstBoot(false);
        _prefs.setTown(Fixtures.madrid());
        // A drawer intent that asks for position 2 on start, as a link would.
        Intent link = NavDrawerActivity.NavDrawerActivityNewInstance(RuntimeEnvironment.getApplication(), 2);

        // the login popup is dismissed
        ActivityController<NavDrawerActivity> dismissed = Robolectric.buildActivity(NavDrawerActivity.class, link).setup();
        assertEquals(LoginPopupActivity.class.getName(), shadowOf(dismissed.get()).getNextStartedActivity().getComponent().getClassName());
        // Coming back to the drawer with no session stored means the popup was dismissed, so the
        // drawer falls back to the search list.
        dismissed.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(dismissed.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchProductListFragment);

        // the user logs in from the popup
        ActivityController<NavDrawerActivity> loggedIn = Robolectric.buildActivity(NavDrawerActivity.class, link).setup().pause();
        _prefs.setUserSessionId(ApiServer.shared().getBackend().sessionFor("luis@example.com"));
        loggedIn.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(loggedIn.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyProductsFragment);
    }

    @Test
    public void anIncompleteAccountIsAskedToCompleteItEveryFifthStart() {
        _prefs.setFirstBoot(false);
        _prefs.setTown(Fixtures.madrid());
        // a new account, with only the fields of the sign-up
        String email = "incompleta" + System.nanoTime() + "@example.com";
        // The nanoTime suffix gives a new email on each run, so the shared backend always holds a
        // fresh account with only its sign-up fields.
        ApiServer.shared().getBackend().signUpFor(email);
        _prefs.setUserSessionId(ApiServer.shared().getBackend().sessionFor(email));
        // Each start goes through the splash with the same preferences, so whatever the app keeps
        // between starts carries over from one pass to the next.
        for (int start = 1; start <= 5; start++) {
            NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class, splashNext(launcher())).setup().get();
            boolean asked = false;
            // Drains every intent the drawer started, since the request to complete the account
            // may not be the first of them.
            for (Intent started; (started = shadowOf(drawer).getNextStartedActivity()) != null; ) {
                asked |= CompleteFieldsPopupActivity.class.getName().equals(started.getComponent().getClassName());
            }
            // The request is expected only on the fifth start: asked must be false for starts 1 to
            // 4 and true for 5.
            assertEquals("start " + start, start == 5, asked);
        }
    }

    @Test
    public void alarmLinkOpensMyProductsOnThatAlarm() {
        _prefs.setFirstBoot(false);
        _prefs.setTown(Fixtures.madrid());
        _prefs.setUserSessionId(ApiServer.shared().getBackend().sessionFor("ana@example.com"));
        // With a session and a town, the link to alarm 2 opens the drawer on my products.
        Intent next = splashNext(new Intent(Intent.ACTION_VIEW, Uri.parse("onair://alarms/2")));
        assertEquals(NavDrawerActivity.class.getName(), next.getComponent().getClassName());

        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class, next).setup().get();
        assertNotNull(drawer.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyProductsFragment);

        // an alarm id that is no number opens the app as a plain start does
        Intent plain = splashNext(new Intent(Intent.ACTION_VIEW, Uri.parse("onair://alarms/view?alarm_id=x")));
        // With alarm_id=x no alarm can be read from the link, and since a town is set the splash
        // opens the drawer as a launcher start would.
        assertEquals(NavDrawerActivity.class.getName(), plain.getComponent().getClassName());
    }
}
