/*
 * Builds the sign-in screen as one Facebook button, whose click listener comes from
 * FacebookAuthenticator, given this activity as both host and callback plus a VenueRepository for
 * the build's settings.
 */
package prilatia.net.optixapp.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import prilatia.net.optixapp.social.FacebookAuthenticator;
import prilatia.net.optixapp.social.SocialCallback;
import prilatia.net.optixapp.venue.VenueRepository;

public class LoginActivity extends Activity implements SocialCallback {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button facebook = new Button(this);
        facebook.setText("Facebook");
        facebook.setOnClickListener(new FacebookAuthenticator(this, this).loginClickListener(new VenueRepository(this)));
        setContentView(facebook);
    }
}
