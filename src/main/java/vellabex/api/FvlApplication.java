package vellabex.api;

import android.app.Application;
import android.content.Context;

/**
 * The application of a platform app. Platform singletons belong to the current instance.
 */
public class FvlApplication extends Application {

    private static FvlApplication sInstance;

    public static FvlApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set this early so a subclass may use the platform before calling super.onCreate().
        sInstance = this;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
    }
}
