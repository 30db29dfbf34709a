package zuo.biao.library.util;

/**
 * Stand-in for ZBLibrary's Log (zuo.biao.library), which no Maven registry serves; written
 * from this app's calls. Hands on to android.util.Log.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
