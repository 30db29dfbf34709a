package zuo.biao.library.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Stand-in for ZBLibrary's CommonUtil (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls.
 */
public class CommonUtil {

    public static void copyText(Context context, String value) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", value));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
    }

    public static void shareInfo(Context context, String info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, info);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
