/*
 * Calls the WS classes directly from the test thread, with no screen, against the Backend behind
 * ApiServer. It checks how their response objects read the replies: success and data flags,
 * pagination, and parsedError for errors sent either as a string or as an object. Each Backend
 * reply carries success, data and error; paged ones add page, page_items and total_items under
 * pagination.
 */
package es.norverex.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import es.norverex.android.domain.Searchable;
import es.norverex.android.domain.SearchableSearch;
import es.norverex.android.domain.Setting;
import es.norverex.android.domain.Shop;
import es.norverex.android.domain.Town;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The WS layer against the backend stand-in, where a rule of the client can break.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.shared();
    }

    @Test
    public void settingsAndTownsComeFromTheServer() throws Exception {
        BaseResponseObject<Setting> settings = WSSettings.getSettings();
        assertTrue(settings.isSuccessValid() && settings.isDataValid());
        assertEquals(Integer.valueOf(30), settings.getData().getDefaultRange());

        // Backend.towns keeps the names that contain the typed text once both are lower-cased
        // without accents. It sorts them and returns 5 to a page; this call asks for page 1.
        BaseResponseArray<Town> towns = WSTowns.search("mad", 1);
        assertTrue(towns.isSuccessValid());
        assertEquals(1, towns.getData().size());
        assertEquals("Madrid", towns.getData().get(0).getName());
    }

    @Test
    public void searchIsPagedUpToTheLastPage() throws Exception {
        // Madrid, 30 km, no term: every product of the town's shops
        BaseResponseObject<SearchableSearch> first = WSSearchables.create("device-1", null, 40.4168f, -3.7038f, 30, null, null);
        // page_items is the number of items on this page, not the page size: at most 10 here, and
        // 0 past the last page.
        assertTrue(first.isSuccessValid() && first.isPaginationValid());
        int total = first.getPagination().getTotalItems();
        assertTrue("needs more than one page", total > first.getPagination().getPageItems());

        Set<Integer> ids = new HashSet<Integer>();
        int page = 1;
        BaseResponseObject<SearchableSearch> current = first;
        // Stops at the first empty page. With 23 results, pages 1 to 3 hold 10, 10 and 3 items,
        // and page 4 holds none.
        while (current.getPagination().getPageItems() > 0) {
            for (Searchable searchable : current.getData().getSearcheables()) {
                assertTrue("no repeats across pages", ids.add(searchable.getId()));
            }
            // Every page is asked for with the first reply's token; the Backend keeps the search's
            // settings under that token.
            current = WSSearchables.paginate(first.getData().getSearchToken(), ++page);
        }
        assertEquals(total, ids.size());
    }

    @Test
    public void errorObjectIsReadOnTheSecondParse() throws Exception {
        // The server sends a missing record as an error object, not as a string
        BaseResponseObject<Shop> reply = WSShops.get(999);
        // Backend.shop sends an unknown id as an error object with type and message rather than as
        // a string.
        assertFalse(reply.isSuccessValid());
        assertTrue(reply instanceof BaseResponseObjectErrorObject);
        assertEquals(BaseResponse.WsError.RECORD_NOT_FOUND, reply.parsedError());

        // and a plain string error, as the suggestions call gets it for a blank term
        BaseResponseObject<?> suggestions = WSPredictive.didYouMean("device-1", "", null, null, 40.4168f, -3.7038f, 30);
        assertFalse(suggestions.isSuccessValid());
        // Backend.didYouMean refuses a blank term with the plain string INVALID_ARGUMENTS.
        assertEquals(BaseResponse.WsError.INVALID_ARGUMENTS, suggestions.parsedError());
    }

    @Test
    public void wrongSessionGetsInvalidSession() throws Exception {
        BaseResponseArray<?> bookings = WSBookings.getAll("not-a-session");
        assertFalse(bookings.isSuccessValid());
        assertNull(bookings.getData());
        // Backend.bookings answers INVALID_SESSION with null data for a session it never issued.
        assertEquals(BaseResponse.WsError.INVALID_SESSION, bookings.parsedError());

        BaseResponseObject<String> login = WSAccounts.login("ana@example.com", "1234", "device-1", "");
        // A successful login returns the session id as data, which the bookings call then accepts.
        assertTrue(login.isSuccessValid());
        assertNotNull(WSBookings.getAll(login.getData()).getData());
    }
}
