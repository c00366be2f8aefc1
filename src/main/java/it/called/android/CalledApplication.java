package it.called.android;

import android.app.Application;

import it.called.android.Injection.CalledModule;
import it.called.android.Injection.Injector;
import it.called.android.managers.FacebookManager;
import it.called.android.managers.TwitterManager;

/**
 * Sets up, before the first screen, what the rest of the app takes as ready: the injection
 * graph and the Facebook and Twitter managers.
 */
public class CalledApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // First, since the managers and every screen reach their dependencies through Injector.
        Injector.init(new CalledModule(this));
        // Also initialises the Facebook SDK.
        FacebookManager.INSTANCE.init(this);
        TwitterManager.INSTANCE.init(this);
    }
}
