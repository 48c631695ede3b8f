/*
 * Reads each flag and the venue id from the resources on every call, so nothing is cached; a
 * subclass can override any getter, as the sign-in test does to choose a build type without
 * changing resources.
 */
package prilatia.net.optixapp.venue;

import android.content.Context;

import prilatia.net.optixapp.R;

/**
 * The build's venue settings, read from res/values/build.xml.
 */
public class VenueRepository {
    private final Context context;

    public VenueRepository(Context context) {
        this.context = context;
    }

    public boolean isOptixContainer() {
        return context.getResources().getBoolean(R.bool.is_optix_container);
    }

    public boolean isNetwork() {
        return context.getResources().getBoolean(R.bool.is_network);
    }

    public int getVenueId() {
        return context.getResources().getInteger(R.integer.venue_id);
    }
}
