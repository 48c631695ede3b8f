/*
 * Builds a click listener that chooses a social sign-in address from the venue repository's mode
 * and opens LoginSsoV2Activity with that address in its "url" extra.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import prilatia.net.optixapp.login.LoginSsoV2Activity;
import prilatia.net.optixapp.venue.VenueRepository;

public class FacebookAuthenticator extends SocialAuthenticator {
    public FacebookAuthenticator(Activity activity, SocialCallback callback) {
        super(activity, callback);
    }

    public View.OnClickListener loginClickListener(VenueRepository venueRepository) {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {

                String url;

                // Container mode is checked first and uses the anonymous endpoint; network mode
                // uses the regular endpoint with the same fixed state. Any other venue puts its
                // own venue ID before the ":facebookV2" suffix.
                if (venueRepository.isOptixContainer()) {
                    url = "https://app.example/api/auth/web/anonsocial?state=22317:facebookV2";
                }
                else if(venueRepository.isNetwork()) {
                    url = "https://app.example/api/auth/web/social?state=22317:facebookV2";
                } else {
                    url = "https://app.example/api/auth/web/social?state=" + venueRepository.getVenueId() + ":facebookV2";
                }

                Intent i = new Intent(activity, LoginSsoV2Activity.class);
                i.putExtra("url", url);
                activity.startActivity(i);
            }
        };
    }
}
