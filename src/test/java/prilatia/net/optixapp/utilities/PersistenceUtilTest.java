/*
 * Tests PersistenceUtil against the real preferences file under Robolectric, which starts each
 * test with empty preferences, covering migration at start, the two flush methods, venue location
 * defaults, time thresholds, wifi lists, per-user feed keys and the firebase token. Some checks
 * write raw keys through prefs to set up state or read them back directly, so they pin the key
 * names the class must use.
 */
package prilatia.net.optixapp.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.venue.venueLocation.WifiPresence;

@RunWith(RobolectricTestRunner.class)
public class PersistenceUtilTest {

    private final PrilatiaApplication app = (PrilatiaApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);

    @Test public void startMigratesOldFileWithoutOverwriting() {
        SharedPreferences old = app.getSharedPreferences("PRILATIA_PREFS", Context.MODE_PRIVATE);
        old.edit().putInt("unread_chat_message_count", 3).putString("firebase_token", "old").apply();
        PersistenceUtil.setFireBaseToken(app, "new");

        // Robolectric has already run onCreate once; running it again creates a new
        // PersistenceUtil, which migrates the old file written above. The unread count is copied,
        // while firebase_token stays "new" because the new file already holds it.
        app.onCreate();

        assertEquals(3, app.getPersistenceUtil().getUnreadMessageCount());
        assertEquals("new", PersistenceUtil.getFireBaseToken(app));
        assertTrue(old.getAll().isEmpty());
    }

    @Test public void flushRemovesUserStateAndKeepsTheRest() {
        prefs.edit().putInt("auth_userId", 42).putString("auth_accessToken", "t").apply();
        PersistenceUtil.setActiveOnBoardingDone(app, false);
        PersistenceUtil.setSwitchingVenueId(app, 0);
        PersistenceUtil.setOverdueInvoicesCount(app, 2);
        PersistenceUtil.finishOnboarding(app);
        PersistenceUtil.selectVenueLocationId(app, 7);
        PersistenceUtil.setFireBaseToken(app, "token");
        PersistenceUtil.setSilentModePermission(app, true);
        // Switching venue id 0 still counts as switching, so the flush below has a true state to
        // clear.
        assertTrue(PersistenceUtil.isInMiddleOfSwitchingVenue(app));

        app.getPersistenceUtil().flush();

        assertFalse(prefs.contains("auth_userId"));
        assertFalse(prefs.contains("auth_accessToken"));
        // Active onboarding reads done again though it was set false, and the overdue count goes
        // back to 0.
        assertTrue(PersistenceUtil.isActiveOnBoardingDone(app));
        assertFalse(PersistenceUtil.isInMiddleOfSwitchingVenue(app));
        assertEquals(0, PersistenceUtil.getOverdueInvoicesCount(app));
        assertTrue(PersistenceUtil.isOnboardingFinished(app));
        assertEquals(7, PersistenceUtil.getSelectedVenueLocationId(app));
        assertEquals("token", PersistenceUtil.getFireBaseToken(app));
        assertTrue(PersistenceUtil.getSilentModePermission(app));
    }

    /**
     * Only the three counts are reset; the payment flag and the user id must survive.
     */
    @Test public void flushOnlyUnreadCountRemovesOnlyTheCounts() {
        PersistenceUtil util = app.getPersistenceUtil();
        util.setUnreadChatMessageCount(4);
        PersistenceUtil.setOverdueInvoicesCount(app, 2);
        PersistenceUtil.setUnreadPlansCount(app, 1);
        PersistenceUtil.setUnverifiedPaymentMethod(app, true);
        prefs.edit().putInt("auth_userId", 42).apply();

        util.flushOnlyUnreadCount();

        assertEquals(0, util.getUnreadMessageCount());
        assertEquals(0, PersistenceUtil.getOverdueInvoicesCount(app));
        assertEquals(0, PersistenceUtil.getUnreadPlansCount(app));
        assertTrue(PersistenceUtil.getUnverifiedPaymentMethod(app));
        assertEquals(42, prefs.getInt("auth_userId", -1));
    }

    /**
     * With nothing selected (-1) the first location, 3, becomes the default; a selection found in
     * the list, 8, is kept; one not in it, 99, is replaced by 3; an empty list throws
     * IllegalStateException.
     */
    @Test public void defaultVenueLocation() {
        ArrayList<VenueLocation> locations = new ArrayList<>(Arrays.asList(location(3, null), location(8, null)));
        assertEquals(-1, PersistenceUtil.getSelectedVenueLocationId(app));
        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, locations);
        assertEquals(3, PersistenceUtil.getSelectedVenueLocationId(app));

        PersistenceUtil.selectVenueLocationId(app, 8);
        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, locations);
        assertEquals(8, PersistenceUtil.getSelectedVenueLocationId(app));

        PersistenceUtil.selectVenueLocationId(app, 99);
        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, locations);
        assertEquals(3, PersistenceUtil.getSelectedVenueLocationId(app));

        assertThrows(IllegalStateException.class,
                () -> PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, new ArrayList<>()));
    }

    @Test public void checkTimeThresholds() {
        assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
        PersistenceUtil.setOnBoardingCancelTime(app);
        assertFalse(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
        PersistenceUtil.resetOnBoardingCheckTime(app);
        assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));

        // Times are stored in seconds, so 21600 is 6 hours and 43200 is 12; the 5-second margins
        // keep each case clear of the boundary while the test runs.
        long now = System.currentTimeMillis() / 1000;
        prefs.edit().putLong("last_on_boarding_check_time", now - 21600 - 5).apply();
        assertTrue(PersistenceUtil.shouldCheckOnBoardingRequirement(app));
        prefs.edit().putLong("last_on_boarding_check_time", now - 21600 + 5).apply();
        assertFalse(PersistenceUtil.shouldCheckOnBoardingRequirement(app));

        // The wrong-location check is still not due 6 hours after the last one, but is due after
        // 12.
        prefs.edit().putLong("wrong_location_switcher_check_time", now - 21600 - 5).apply();
        assertFalse(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
        prefs.edit().putLong("wrong_location_switcher_check_time", now - 43200 - 5).apply();
        assertTrue(PersistenceUtil.shouldCheckWrongLocationRequirement(app));
    }

    /**
     * Office, listed twice, is kept once and the location with no wifi presence is skipped;
     * passing null afterwards leaves the stored list as it was.
     */
    @Test public void wifiSsidsGatheredFromLocations() {
        ArrayList<VenueLocation> locations = new ArrayList<>(Arrays.asList(
                location(1, Arrays.asList("Office", "Guest")), location(2, null), location(3, Collections.singletonList("Office"))));
        PersistenceUtil.setWifiSSIDList(app, locations);
        assertEquals(new HashSet<>(Arrays.asList("Office", "Guest")), PersistenceUtil.getWifiSSIDList(app));

        PersistenceUtil.setWifiSSIDList(app, null);
        assertEquals(2, PersistenceUtil.getWifiSSIDList(app).size());
    }

    @Test public void feedIsKeptPerUserWithVenueFallback() {
        // Only the shorter key built from the first id exists, so both getters fall back to it,
        // giving 100 and seen.
        prefs.edit().putInt("auth_userId", 42).putLong("last_seen_feed_date_and_venue_5", 100L).apply();
        assertEquals(Long.valueOf(100L), PersistenceUtil.getLastSeenFeedDateForLocation(app, 5, 7));
        assertTrue(PersistenceUtil.getHaveSeenLatestFeed(app, 5, 7));

        // Writing stores under a key built from both ids and the user id, here _5_7_42.
        PersistenceUtil.setLastSeenFeedDateForLocation(app, 500L, 5, 7);
        PersistenceUtil.setHaveSeenLatestFeed(app, 5, 7, false);
        assertEquals(500L, prefs.getLong("last_seen_feed_date_and_venue_5_7_42", 0L));
        assertFalse(PersistenceUtil.getHaveSeenLatestFeed(app, 5, 7));

        // User 43 has no key of its own yet, so reads fall back to the shorter key again.
        prefs.edit().putInt("auth_userId", 43).apply();
        assertEquals(Long.valueOf(100L), PersistenceUtil.getLastSeenFeedDateForLocation(app, 5, 7));
        assertTrue(PersistenceUtil.getHaveSeenLatestFeed(app, 5, 7));
    }

    /**
     * The token defaults to "" and neither null nor "" replaces a stored one.
     */
    @Test public void emptyFirebaseTokenIsIgnored() {
        assertEquals("", PersistenceUtil.getFireBaseToken(app));
        PersistenceUtil.setFireBaseToken(app, "abc");
        PersistenceUtil.setFireBaseToken(app, null);
        PersistenceUtil.setFireBaseToken(app, "");
        assertEquals("abc", PersistenceUtil.getFireBaseToken(app));
    }

    /**
     * A null ssids list gives a location with no WifiPresence, to exercise the null paths.
     */
    private static VenueLocation location(int id, List<String> ssids) {
        VenueLocation location = new VenueLocation();
        location.locationId = id;
        location.wifiPresence = ssids == null ? null : new WifiPresence(ssids);
        return location;
    }
}
