package prilatia.net.optixapp.api;

import android.content.Context;

public class APIAuthService {

    /**
     * The signed-in user's id, stored under the key that PersistenceUtil.flush removes at logout;
     * -1 when nobody is signed in.
     */
    public static int getUserId(final Context context) {
        return context.getSharedPreferences("prilatia.net.optixapp.bravehaus", Context.MODE_PRIVATE).getInt("auth_userId", -1);
    }
}
