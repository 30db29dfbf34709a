package zuo.biao.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import zuo.biao.library.base.BaseApplication;

/**
 * Stand-in for ZBLibrary's DataKeeper (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls. Keeps strings in the application's SharedPreferences.
 */
public class DataKeeper {

    private static SharedPreferences prefs(String path) {
        return BaseApplication.getInstance().getSharedPreferences(path, Context.MODE_PRIVATE);
    }

    public static void save(String path, String key, String value) {
        prefs(path).edit().putString(key, value).commit();
    }

    /** @return the stored value, or null when unset */
    public static String get(String path, String key) {
        return prefs(path).getString(key, null);
    }
}
