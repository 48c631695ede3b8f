/*
 * A venue location's id with its wifi presence, which may be null.
 */
package prilatia.net.optixapp.venue.venueLocation;

public class VenueLocation {
    public int locationId;
    public WifiPresence wifiPresence;
}
