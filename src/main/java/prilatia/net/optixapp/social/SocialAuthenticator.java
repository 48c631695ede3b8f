/*
 * Base that stores, once at construction, the activity a social sign-in runs from and the callback
 * it reports to.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;

public abstract class SocialAuthenticator {
    protected final Activity activity;
    protected final SocialCallback callback;

    public SocialAuthenticator(Activity activity, SocialCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
