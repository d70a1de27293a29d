/*
 * Robolectric tests drive the More and Invite tabs of NavDrawerActivity and the screens they open,
 * and check most clicks by the Intent that the activity's shadow recorded as started next. Each
 * test starts from the preferences that Fixtures.startedInMadrid returns in setUp. The contact
 * tests first store a session id for a given email, taken from the backend reached through
 * ApiServer.shared(), then build ContactActivity and compare the backend's message count before
 * and after sending. Server replies, dialogs and toasts are waited for with Await.until conditions
 * rather than fixed delays. The shop directory test chains three activities, building each one
 * from the Intent the previous click recorded.
 */
package es.norverex.android.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import es.norverex.android.R;
import es.norverex.android.modules.books.activities.MyBookingListActivity;
import es.norverex.android.testing.Await;
import es.norverex.android.testing.Fixtures;
import es.norverex.android.ui.activities.AssetWebViewActivity;
import es.norverex.android.ui.activities.ChainListActivity;
import es.norverex.android.ui.activities.ChangeCityActivity;
import es.norverex.android.ui.activities.ContactActivity;
import es.norverex.android.ui.activities.FaqActivity;
import es.norverex.android.ui.activities.MyAccountActivity;
import es.norverex.android.ui.activities.ShopDetailActivity;
import es.norverex.android.ui.activities.ShopListActivity;
import es.norverex.android.ui.activities.WalkthroughActivity;
import es.norverex.android.ui.navdrawers.NavDrawerActivity;
import es.norverex.android.utilities.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The More and Invite tabs: the menu, FAQ, contact, the shop directory, rating and inviting.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Assigned anew before every test; the contact helper writes the session id into it before
     * building the screen.
     */
    private SharedPreferencesManager _prefs;

    @Before
    public void setUp() {
        _prefs = Fixtures.startedInMadrid();
    }

    /**
     * Builds NavDrawerActivity through its own intent factory with the given tab position and runs
     * setup (create, start, resume, visible), so its views exist. The tests below use 4 for the
     * More menu and 3 for the invite screen.
     */
    private static NavDrawerActivity tab(int position) {
        return Robolectric.buildActivity(NavDrawerActivity.class,
                NavDrawerActivity.NavDrawerActivityNewInstance(RuntimeEnvironment.getApplication(), position)).setup().get();
    }

    /**
     * Clicks the view, then takes the next started Intent off the shadow's queue, so each tap sees
     * only what its own click started. The result is null when the click started nothing, and
     * callers that dereference it then fail with an exception rather than an assertion.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreMenuOpensEachScreen() {
        // Every entry is tapped on one activity. The privacy entry is checked by its
        // asset-file-name extra, and use_conditions by the asset viewer class.
        NavDrawerActivity more = tab(4);
        assertEquals(MyAccountActivity.class.getName(), tap(more, R.id.my_account).getComponent().getClassName());
        assertEquals(MyBookingListActivity.class.getName(), tap(more, R.id.my_bookings).getComponent().getClassName());
        assertEquals("privacy_policy.html", tap(more, R.id.privacy_policy).getStringExtra("asset-file-name"));
        assertEquals(AssetWebViewActivity.class.getName(), tap(more, R.id.use_conditions).getComponent().getClassName());
        assertEquals(ChangeCityActivity.class.getName(), tap(more, R.id.change_city).getComponent().getClassName());
        assertEquals(WalkthroughActivity.class.getName(), tap(more, R.id.walkthrough).getComponent().getClassName());
        assertEquals(FaqActivity.class.getName(), tap(more, R.id.faq).getComponent().getClassName());
        assertEquals(ContactActivity.class.getName(), tap(more, R.id.contact).getComponent().getClassName());
        assertEquals(ChainListActivity.class.getName(), tap(more, R.id.onair_shops).getComponent().getClassName());
        // no store app here, but a browser
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=es.norverex.android"));
        // The shadow package manager resolves this exact web intent only once this ResolveInfo is
        // registered. With just a browser able to handle it, the rate entry is expected to start a
        // view intent whose data string equals the web URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        Intent rate = tap(more, R.id.rate_app);
        assertEquals(web.getDataString(), rate.getDataString());
    }

    @Test
    public void faqAnswerOpensOnATapAndClosesOnTheNext() {
        // The FAQ needs no waiting: the adapter must hold exactly four questions right after
        // setup.
        Activity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ListView list = (ListView) faq.findViewById(R.id.faq_list_view);
        assertEquals(4, list.getAdapter().getCount());
        // Measuring and laying out the list at 480 by 1600 pixels makes it create its row views,
        // so getChildAt(0) has a row to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        View first = list.getChildAt(0);
        // The same row is clicked twice at position 0. The answer must turn VISIBLE after the
        // first click and GONE after the second, so the toggle keeps its state across clicks.
        list.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.faq_description).getVisibility());
        list.performItemClick(first, 0, 0);
        assertEquals(View.GONE, first.findViewById(R.id.faq_description).getVisibility());
    }

    /**
     * Logs in as the given email by storing the backend's session id, builds the contact screen,
     * and waits until either the form is shown or a dialog is on top. The dialog case is what the
     * last contact test expects for its account.
     */
    private ContactActivity contact(String email) {
        _prefs.setUserSessionId(ApiServer.shared().getBackend().sessionFor(email));
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        Await.until("the account", () -> activity.findViewById(R.id.contact_form).isShown() || Fixtures.topDialog(activity) != null);
        return activity;
    }

    @Test
    public void contactFormIsSent() {
        ContactActivity activity = contact("ana@example.com");
        // The count is read before sending, so the check holds whatever messages other tests left
        // in the shared backend.
        int before = ApiServer.shared().getBackend().getContactMessages().size();
        ((EditText) activity.findViewById(R.id.contact_form_subject_edit)).setText("Horario");
        ((EditText) activity.findViewById(R.id.contact_form_body)).setText("¿Abren los domingos?");
        // Sending goes through the options menu item. Success shows as the activity finishing with
        // exactly one more stored message.
        shadowOf(activity).clickMenuItem(R.id.action_send);

        Await.until("the message", activity::isFinishing);
        assertEquals(before + 1, ApiServer.shared().getBackend().getContactMessages().size());
    }

    @Test
    public void emptyContactFieldIsRefused() {
        ContactActivity activity = contact("ana@example.com");
        ((EditText) activity.findViewById(R.id.contact_form_subject_edit)).setText("Horario");
        // Only the subject is filled and the body is left empty. The refusal shows as the
        // msg_error toast, and the activity must stay open.
        shadowOf(activity).clickMenuItem(R.id.action_send);

        Await.until("the refusal", () -> activity.getString(R.string.msg_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void unconfirmedEmailGetsTheConfirmationAgain() {
        // For this account the screen shows the confirmation-needed dialog instead of the form,
        // and its positive button must close the screen.
        ContactActivity activity = contact("luis@example.com");
        Await.until("the dialog", () -> Fixtures.topDialog(activity) != null);
        assertEquals(activity.getString(R.string.msg_error_confirmation_email_needed),
                ((TextView) Fixtures.topDialog(activity).findViewById(R.id.message)).getText().toString());

        Fixtures.topDialog(activity).findViewById(R.id.positive_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shopDirectoryGoesFromChainsToAShop() {
        // Walks chains, then shops, then one shop, building each activity from the Intent the
        // previous click recorded. The extras one screen sets are therefore exactly what the next
        // one receives.
        Activity chains = Robolectric.buildActivity(ChainListActivity.class).setup().get();
        ListView chainList = (ListView) chains.findViewById(R.id.list);
        // Waits for more than three chains in the adapter, then calls the item click listener for
        // position 0 with a null view.
        Await.until("the chains", () -> chainList.getAdapter() != null && chainList.getAdapter().getCount() > 3);
        chainList.performItemClick(null, 0, 0);
        Intent shopsIntent = shadowOf(chains).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), shopsIntent.getComponent().getClassName());

        Activity shops = Robolectric.buildActivity(ShopListActivity.class, shopsIntent).setup().get();
        ListView shopList = (ListView) shops.findViewById(R.id.list);
        Await.until("the shops", () -> shopList.getAdapter() != null && shopList.getAdapter().getCount() > 1);
        shopList.performItemClick(null, 0, 0);
        Intent shopIntent = shadowOf(shops).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shopIntent.getComponent().getClassName());

        Activity shop = Robolectric.buildActivity(ShopDetailActivity.class, shopIntent).setup().get();
        Await.until("the shop", () -> ((TextView) shop.findViewById(R.id.name)).getText().length() > 0);
        // The name shown must equal the shop-name extra that the list put in the intent, which
        // ties the detail screen to the row tapped.
        assertEquals(shopIntent.getStringExtra("shop-name"), ((TextView) shop.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void inviteByMailOrSaysTheAppIsMissing() {
        // The mail option must start a view intent whose mailto URI has a subject beginning with
        // the fixed text. The second option is expected to show an AlertDialog carrying the invite
        // error string.
        NavDrawerActivity invite = tab(3);
        Intent mail = tap(invite, R.id.invite_email_container);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:?subject=Prueba OnAir"));

        invite.findViewById(R.id.invite_whastapp_container).performClick();
        // getLatestDialog returns the most recently shown dialog; the cast expects it to be the
        // framework AlertDialog class.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(invite.getString(R.string.invite_whatsapp_error), shadowOf(dialog).getMessage().toString());
    }
}
