/*
 * Stores app and session state as key/value entries in one SharedPreferences file: unread badge
 * counts, onboarding flags, the chosen venue location, Wi-Fi names, feed-seen markers, check
 * timestamps and a push token. Most accessors are static and reopen the file from a Context on
 * each call. An injected instance keeps its own handle for the unread counters and for the flush
 * methods, and both styles read and write the same entries. Building an instance first passes the
 * older file and the current one to a migration step. Every write uses apply, so it is visible in
 * memory at once and saved in the background.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.persistence.PersistenceMigration;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * Every accessor, instance or static, reads the single file "prilatia.net.optixapp.bravehaus".
 * Renaming it in one place would split the stored values between two files.
 */
public class PersistenceUtil {

    /**
     * Handle opened by the constructor; only the four instance methods use it.
     */
    private final SharedPreferences prefs;
    private static final String ACCEPTED_TERMS_AND_CONDITIONS_VERSION = "accepted_terms_and_conditions_version";
    private static final String SELECTED_VENUE_LOCATION_ID = "prefs.selected_venue_location_id";

    private static final String ONBOARDING_WELCOME_FINISHED = "ONBOARDING_WELCOME_FINISHED";
    private static final String ONBOARDING_FINISHED = "ONBOARDING_FINISHED";

    private static final String UNREAD_CHAT_MESSAGE_COUNT = "unread_chat_message_count";
    private static final String UNREAD_INVOICES_COUNT = "unread_invoices_count";
    private static final String UNREAD_PLANS_COUNT = "unread_plans_count";
    private static final String UNVERIFIED_PAYMENT_METHOD = "unverified_payment_method";
    public static final String REDUCE_ANIMATION = "reduce_animation";
    private static final String PREF_REGION_UUID = "venue_region_uuid";

    public static final String SELF_ON_BOARDING_FINISHED = "onBoarding_done";
    public static final String ACTIVE_ON_BOARDING_FINISHED = "active_onBoarding_done";
    /**
     * Holds a time in seconds, taken from the calendar's milliseconds divided by 1000; -1, written
     * by resetOnBoardingCheckTime, means no recent check.
     */
    private static final String LAST_ACTIVE_ON_BOARDING_CHECK_TIME = "last_on_boarding_check_time";

    private static final String WIFI_SSID_LIST = "wifi_ssid_list";

    public static final String UPDATED_MEMBER_STATUS = "updated_member_status";
    public static final String SWITCHING_VENUE_ID = "switching_venue_id";

    public static final String HAVE_SEEN_LATEST_FEED = "have_seen_latest_feed";
    /**
     * Only a prefix; the real keys append venue, location and user IDs separated by underscores.
     */
    public static final String LAST_SEEN_FEED_DATE_AND_VENUE = "last_seen_feed_date_and_venue";

    public static final String FIREBASE_TOKEN = "firebase_token";

    //TODO: Move this into it's own class
    public static final String SILENT_MODE_PERMISSION = "control_silent_mode";
    public static final String WRONG_LOCATION_SWITCHER_CHECK_TIME = "wrong_location_switcher_check_time";
    public static final String CONTACT_PERMISSION_AGREED = "contact_permission_agreed";

    @Inject
    public PersistenceUtil(final PrilatiaApplication app) {
        prefs = app.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);

        // Check new prefs and perhaps migrate values from the old location
        final SharedPreferences oldPrefs = app.getSharedPreferences("PRILATIA_PREFS", Context.MODE_PRIVATE);
        // Called each time an instance is built, before any accessor on that instance can run.
        PersistenceMigration.migratePrefs(oldPrefs, prefs);
    }

    /**
     * Clears the session in one edit: unread counters, cached auth profile and token, onboarding
     * and member-status flags, the venue being switched to, the welcome and animation flags, and
     * contact consent. It keeps the selected location, Wi-Fi list, push token, terms version, feed
     * markers, region ID, ONBOARDING_FINISHED, payment and silent-mode flags, and both check
     * timestamps.
     */
    public void flush() {
        final SharedPreferences.Editor editor = prefs.edit();

        editor.remove(UNREAD_CHAT_MESSAGE_COUNT);
        editor.remove(UNREAD_INVOICES_COUNT);
        editor.remove(UNREAD_PLANS_COUNT);

        // make sure user state value is deleted when logging out
        editor.remove("optix_organization_id");
        editor.remove("auth_userId");
        editor.remove("auth_firstname");
        editor.remove("auth_lastname");
        editor.remove("auth_typeId");
        editor.remove("auth_title");
        editor.remove("auth_city");
        editor.remove("auth_imagePath");
        editor.remove("auth_imageLgPath");
        editor.remove("auth_imageXLgPath");
        editor.remove("auth_phone");
        editor.remove("auth_company");
        editor.remove("auth_memberId");
        editor.remove("auth_anonymity");
        editor.remove("auth_accessToken");
        editor.remove("auth_status");

        editor.remove("last_check_time");
        // make sure onboarding done getter is deleted as well when logging out
        editor.remove(SELF_ON_BOARDING_FINISHED);
        editor.remove(ACTIVE_ON_BOARDING_FINISHED);

        editor.remove(UPDATED_MEMBER_STATUS);
        editor.remove(SWITCHING_VENUE_ID);

        editor.remove(REDUCE_ANIMATION);
        editor.remove(ONBOARDING_WELCOME_FINISHED);

        editor.remove(CONTACT_PERMISSION_AGREED);

        // All removals land together in one apply, so in-memory readers never see a partly cleared
        // session.
        editor.apply();
    }

    /**
     * Resets only the three badge counters; session, onboarding and location keys stay.
     */
    public void flushOnlyUnreadCount() {
        final SharedPreferences.Editor editor = prefs.edit();

        editor.remove(UNREAD_CHAT_MESSAGE_COUNT);
        editor.remove(UNREAD_INVOICES_COUNT);
        editor.remove(UNREAD_PLANS_COUNT);

        editor.apply();
    }

    /**
     * Opens the same named file as the constructor. Android returns one shared object per name
     * within a process, so static and instance writes see each other.
     */
    private static SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
    }

    public static void finishOnboardingWelcome(final Context context) {
        prefs(context).edit().putBoolean(ONBOARDING_WELCOME_FINISHED, true).apply();
    }

    /**
     * False until finishOnboardingWelcome runs. flush removes this key, so it reads false again
     * after logout, while ONBOARDING_FINISHED survives.
     */
    public static boolean isOnboardingWelcomeFinished(final Context context) {
        return prefs(context).getBoolean(ONBOARDING_WELCOME_FINISHED, false);
    }

    public static void finishOnboarding(final Context context) {
        prefs(context).edit().putBoolean(ONBOARDING_FINISHED, true).apply();
    }

    public static boolean isOnboardingFinished(final Context context) {
        return prefs(context).getBoolean(ONBOARDING_FINISHED, false);
    }

    public void setUnreadChatMessageCount(int count) {
        prefs.edit().putInt(UNREAD_CHAT_MESSAGE_COUNT, count).apply();
    }

    public int getUnreadMessageCount() {
        return prefs.getInt(UNREAD_CHAT_MESSAGE_COUNT, 0);
    }

    /**
     * Stored under the unread-invoices key, so both flush methods reset it too.
     */
    public static void setOverdueInvoicesCount(final Context context, int count) {
        prefs(context).edit().putInt(UNREAD_INVOICES_COUNT, count).apply();
    }

    public static int getOverdueInvoicesCount(final Context context) {
        return prefs(context).getInt(UNREAD_INVOICES_COUNT, 0);
    }

    public static void setUnverifiedPaymentMethod(final Context context, boolean isUnverified) {
        prefs(context).edit().putBoolean(UNVERIFIED_PAYMENT_METHOD, isUnverified).apply();
    }

    public static boolean getUnverifiedPaymentMethod(final Context context) {
        return prefs(context).getBoolean(UNVERIFIED_PAYMENT_METHOD, false);
    }

    public static void clearVenueRegionUUID(final Context context) {
        prefs(context).edit().remove(PREF_REGION_UUID).apply();
    }

    public static void setUnreadPlansCount(final Context context, int count) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(UNREAD_PLANS_COUNT, count);
        editor.apply();
    }

    public static int getUnreadPlansCount(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        return prefs.getInt(UNREAD_PLANS_COUNT, 0);
    }

    public static void setAcceptedTermsAndConditionsVersion(final Context context, String version) {
        prefs(context).edit().putString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, version).apply();
    }

    /**
     * Null when never set; flush does not clear it, so the accepted version outlasts logout.
     */
    public static String getAcceptedTermsAndConditionsVersion(final Context context) {
        return prefs(context).getString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, null);
    }

    /**
     * Ensures the stored selection is one of the given locations. With nothing stored, or with a
     * stored ID not in the list, it stores the first location's ID; a stored ID found in the list
     * is kept. Example: stored 7 with locations [3, 7] stays 7; with [3, 5] it becomes 3. An empty
     * list throws IllegalStateException in either default path.
     */
    public static void setDefaultVenueLocationIdIfNotSelectedByUser(final Context context, List<VenueLocation> venueLocations) throws IllegalStateException {
        if (!prefs(context).contains(SELECTED_VENUE_LOCATION_ID)) {
            // If current location ID is not selected by user, select the first location as the default location.
            if (venueLocations.isEmpty()) {
                throw new IllegalStateException("Venue does not have any location.");
            }
            // Select the first location as the location users want to current location setting is not selected by user.
            else {
                VenueLocation venueLocation = venueLocations.get(0);
                prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, venueLocation.locationId).apply();
            }
        } else {
            // If the user already has a location id in their prefs, we check to make sure it is still a valid selection
            int currentLocationId = prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);

            for (VenueLocation location : venueLocations) {
                if (currentLocationId == location.locationId) {
                    // The current locationId we have saved in prefs is a valid selection for the current venue, so we want to leave it as is
                    return;
                }
            }

            // We did not have the user's current location in the list of the locations that the user can access
            // So set locationId to the default
            if (venueLocations.isEmpty()) {
                throw new IllegalStateException("Venue does not have any location.");
            }
            // Select the first location as the location users want to current location setting is not selected by user.
            else {
                VenueLocation venueLocation = venueLocations.get(0);
                prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, venueLocation.locationId).apply();
            }
        }
    }

    public static void selectVenueLocationId(final Context context, int locationId) {
        prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, locationId).apply();
    }

    /**
     * Returns -1 when no location has been chosen yet.
     */
    public static int getSelectedVenueLocationId(final Context context) {
        return prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
    }

    public static boolean isOnBoardingDone(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        return prefs.getBoolean(SELF_ON_BOARDING_FINISHED, false);
    }

    public static void setOnBoardingDone(final Context context, boolean onBoardingDone) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SELF_ON_BOARDING_FINISHED, onBoardingDone);
        editor.apply();
    }

    /**
     * Defaults to true, unlike the self-onboarding flag, so with no stored value active onboarding
     * counts as done; flush removes the key and restores that default.
     */
    public static boolean isActiveOnBoardingDone(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        return prefs.getBoolean(ACTIVE_ON_BOARDING_FINISHED, true);
    }

    public static void setActiveOnBoardingDone(final Context context, boolean done) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ACTIVE_ON_BOARDING_FINISHED, done);
        editor.apply();
    }

    /**
     * Times are in seconds. A stored value of zero or less, including the -1 default, means check
     * now. Otherwise it returns true only once strictly more than 6 hours (21,600 s) have passed:
     * stored 1,000,000 and now 1,021,601 give 21,601, so true; at exactly 21,600 it is false.
     */
    public static boolean shouldCheckOnBoardingRequirement(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        long lastCheckOnBoardingTime = prefs.getLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, -1);

        if (lastCheckOnBoardingTime > 0) {
            long currentTimestamp = AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000;
            return currentTimestamp - lastCheckOnBoardingTime > TimeUnit.HOURS.toSeconds(6);
        }
        return true;
    }

    /**
     * Writing -1 rather than removing the key still makes the next
     * shouldCheckOnBoardingRequirement call return true.
     */
    public static void resetOnBoardingCheckTime(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, -1);
        editor.apply();
    }

    public static void setOnBoardingCancelTime(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Starts the 6-hour wait counted by shouldCheckOnBoardingRequirement; the division turns
        // milliseconds into the seconds that method compares.
        long currentTimestamp = AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000;
        editor.putLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, currentTimestamp);
        editor.apply();
    }

    /**
     * Returns a fresh empty set when nothing is stored. Callers should not modify the returned
     * set, which is the rule for SharedPreferences string sets.
     */
    public static Set<String> getWifiSSIDList(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        return prefs.getStringSet(WIFI_SSID_LIST, new HashSet<String>());
    }

    /**
     * Replaces the whole stored set with every SSID from every location. The HashSet drops names
     * shared by several locations, locations without Wi-Fi presence add nothing, and an empty list
     * stores an empty set. A null list returns early and leaves the stored set as it was.
     */
    public static void setWifiSSIDList(final Context context, ArrayList<VenueLocation> venueLocationList) {
        if (venueLocationList == null) return;
        Set<String> ssidList = new HashSet<>();
        for (VenueLocation vl : venueLocationList) {
            if(vl.wifiPresence == null){
                continue;
            }
            for (String ssid : vl.wifiPresence.getWifiList()) {
                ssidList.add(ssid);
            }
        }
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(WIFI_SSID_LIST, ssidList);
        editor.apply();
    }

    /**
     * Only ever set to true in this class; flush is the one place that clears it.
     */
    public static boolean getUpdatedMemberStatus(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        return prefs.getBoolean(UPDATED_MEMBER_STATUS, false);
    }

    public static void updatedMemberStatus(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(UPDATED_MEMBER_STATUS, true);
        editor.apply();
    }

    public static boolean isInMiddleOfSwitchingVenue(final Context context) {
        // -1 marks no switch in progress, so any ID of zero or more, including 0, counts as
        // switching.
        return getSwitchingVenueId(context) > -1;
    }

    public static int getSwitchingVenueId(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        return prefs.getInt(SWITCHING_VENUE_ID, -1);
    }

    public static void setSwitchingVenueId(final Context context, int venueId) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SWITCHING_VENUE_ID, venueId);
        editor.apply();
    }

    public static boolean getSilentModePermission(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        return prefs.getBoolean(SILENT_MODE_PERMISSION, false);
    }

    public static void setSilentModePermission(final Context context, boolean controlSilentMode) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SILENT_MODE_PERMISSION, controlSilentMode);
        editor.apply();
    }

    /**
     * Same rule as shouldCheckOnBoardingRequirement but with a 12-hour window: after a stored
     * 1,000,000 it returns true only once the current time exceeds 1,043,200 s. Neither flush nor
     * any reset method here clears this timestamp.
     */
    public static boolean shouldCheckWrongLocationRequirement(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        long lastWrongLocationCheckTime = prefs.getLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, -1);

        if (lastWrongLocationCheckTime > 0) {
            long currentTimestamp = AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000;
            return currentTimestamp - lastWrongLocationCheckTime > TimeUnit.HOURS.toSeconds(12);
        }
        return true;
    }

    public static void setWrongLocationSwitcherCheckTime(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        long currentTimestamp = AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000;
        editor.putLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, currentTimestamp);
        editor.apply();
    }

    /**
     * Looks up the venue, location and user key first; for example, vId 5, lId 2 and user 9 read
     * "last_seen_feed_date_and_venue_5_2_9". If that gives 0, stored or absent, it falls back to
     * the venue-only key ending "_5", which this class never writes. Otherwise it reads the first
     * key again. The result is never null, because getLong yields a primitive that is then boxed.
     */
    public static Long getLastSeenFeedDateForLocation(final Context context, int vId, int lId) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        // The user ID is read fresh on each call, so after a change of signed-in user a different
        // set of entries is read.
        int uId = APIAuthService.getUserId(context);
        Long value = prefs.getLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + vId + "_" + lId + "_" + uId, 0L);
        if (value == 0) {
            return prefs.getLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + vId, 0L);
        } else {
            return prefs.getLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + vId + "_" + lId + "_" + uId, 0L);
        }
    }

    public static void setLastSeenFeedDateForLocation(final Context context, long lastSeenFeedDate, int vId, int lId) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        int uId = APIAuthService.getUserId(context);
        // Writes only the detailed key, so a stored 0 looks missing to the getter and triggers its
        // fallback.
        editor.putLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + vId + "_" + lId + "_" + uId, lastSeenFeedDate);
        editor.apply();
    }

    public static boolean getHaveSeenLatestFeed(final Context context, int vId, int lId) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        int uId = APIAuthService.getUserId(context);
        // Defaults to true, so a venue, location and user combination that was never marked counts
        // as having seen the latest feed.
        return prefs.getBoolean(HAVE_SEEN_LATEST_FEED + "_" + vId + "_" + lId + "_" + uId, true);
    }

    public static void setHaveSeenLatestFeed(final Context context, int vId, int lId, boolean seenLatestFeed) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        int uId = APIAuthService.getUserId(context);
        editor.putBoolean(HAVE_SEEN_LATEST_FEED + "_" + vId + "_" + lId + "_" + uId, seenLatestFeed);
        editor.apply();
    }

    public static void setFireBaseToken(Context context, String token) {
        // Null or empty tokens are ignored and leave any earlier token in place; flush keeps the
        // token too.
        if (token != null && !token.equals("")) {
            prefs(context).edit().putString(FIREBASE_TOKEN, token).apply();
        }
    }

    public static String getFireBaseToken(final Context context) {
        // Returns an empty string, not null, when no token has been saved.
        return prefs(context).getString(FIREBASE_TOKEN, "");
    }

    public static boolean getContactPermissionAgreed(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);

        // False by default; flush removes the key, so it reads false again after logout.
        return prefs.getBoolean(CONTACT_PERMISSION_AGREED, false);
    }

    public static void setContactPermissionAgreed(final Context context, boolean agreed) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(CONTACT_PERMISSION_AGREED, agreed);
        editor.apply();
    }

    public static boolean getReduceAnimationSetting(final Context context) {
        return true;
    }
}
