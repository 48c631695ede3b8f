package prilatia.net.optixapp;

import android.app.Application;

import prilatia.net.optixapp.utilities.PersistenceUtil;

/**
 * The app's Application. With no injector in the project, it creates the app's one
 * PersistenceUtil at start, which migrates the old preferences file.
 */
public class PrilatiaApplication extends Application {

    private PersistenceUtil persistenceUtil;

    @Override public void onCreate() {
        super.onCreate();
        persistenceUtil = new PersistenceUtil(this);
    }

    public PersistenceUtil getPersistenceUtil() {
        return persistenceUtil;
    }
}
