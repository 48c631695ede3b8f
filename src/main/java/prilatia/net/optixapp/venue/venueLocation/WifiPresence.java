package prilatia.net.optixapp.venue.venueLocation;

import java.util.List;

/**
 * The wifi networks by which a venue location is recognised.
 */
public class WifiPresence {
    private final List<String> wifiList;

    public WifiPresence(List<String> wifiList) {
        this.wifiList = wifiList;
    }

    public List<String> getWifiList() {
        return wifiList;
    }
}
