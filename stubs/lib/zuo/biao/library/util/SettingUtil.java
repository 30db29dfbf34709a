package zuo.biao.library.util;

import android.content.Context;

import zuo.biao.library.base.BaseApplication;

/**
 * Stand-in for ZBLibrary's SettingUtil (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls. Reads the server address from SharedPreferences.
 */
public class SettingUtil {

    public static final String SETTING = "SETTING";
    public static final String KEY_SERVER_ADDRESS = "KEY_SERVER_ADDRESS";

    private static final String DEFAULT_SERVER_ADDRESS = "http://127.0.0.1:8080";

    public static String getCurrentServerAddress() {
        BaseApplication app = BaseApplication.getInstance();
        if (app == null) {
            return DEFAULT_SERVER_ADDRESS;
        }
        return app.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
    }
}
