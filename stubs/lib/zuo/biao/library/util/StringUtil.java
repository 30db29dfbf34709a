package zuo.biao.library.util;

/**
 * Stand-in for ZBLibrary's StringUtil (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls.
 */
public class StringUtil {

    /** @return true for null, or a text that is empty after trim */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(Object obj, boolean trim) {
        if (obj == null) {
            return false;
        }
        String s = String.valueOf(obj);
        if (trim) {
            s = s.trim();
        }
        return !s.isEmpty();
    }

    /** @return true when the text is non-empty and all ASCII digits */
    public static boolean isNumber(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
