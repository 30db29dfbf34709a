package zuo.biao.library.base;

import android.app.Application;

/**
 * Stand-in for ZBLibrary's BaseApplication (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls. Keeps itself in a static field so the library utilities can
 * reach a Context.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    /** The running application, or null before onCreate. */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public abstract String getAppName();

    public abstract String getAppVersion();
}
