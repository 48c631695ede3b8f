/*
 * Tests the Facebook sign-in path under Robolectric: tapping the login screen's button must start
 * LoginSsoV2Activity, and the URL that page loads depends on the build's container and network
 * flags. The first test goes through the manifest's launcher and the real resources; the second
 * swaps in a VenueRepository with overridden flags.
 */
package prilatia.net.optixapp.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilatia.net.optixapp.login.LoginActivity;
import prilatia.net.optixapp.login.LoginSsoV2Activity;
import prilatia.net.optixapp.venue.VenueRepository;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    /** The app's start: the launcher activity as the manifest names it, its Facebook button tapped. */
    @Test public void launcherFacebookButtonOpensSignInPageOfTheVenueBuild() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the launcher from the manifest, rather than naming LoginActivity, checks that
        // the app really opens on this screen; asSubclass throws if the class is no activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        // The content frame's first child is the view passed to setContentView, here the button.
        Button facebook = (Button) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Facebook", facebook.getText().toString());
        facebook.performClick();

        // Robolectric only records started intents, so the sign-in page is built from that intent
        // by hand.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginSsoV2Activity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(LoginSsoV2Activity.class, started).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://app.example/api/auth/web/social?state=1042:facebookV2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test public void containerAndNetworkBuildsSendTheFixedState() {
        // A container build goes to the anonsocial path and a network build to social; both carry
        // the same state.
        assertEquals("https://app.example/api/auth/web/anonsocial?state=22317:facebookV2", clickUrl(true, false));
        assertEquals("https://app.example/api/auth/web/social?state=22317:facebookV2", clickUrl(false, true));
    }

    private static String clickUrl(boolean container, boolean network) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        VenueRepository build = new VenueRepository(activity) {
            @Override public boolean isOptixContainer() { return container; }
            @Override public boolean isNetwork() { return network; }
        };
        // Passing null as the view works only while the listener does not read it.
        new FacebookAuthenticator(activity, activity).loginClickListener(build).onClick(null);
        return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
    }
}
