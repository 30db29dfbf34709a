package zuo.biao.library.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Stand-in for ZBLibrary's ItemDialog (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls. Built on android.app.AlertDialog.Builder.
 */
public class ItemDialog {

    public interface OnDialogItemClickListener {
        void onDialogItemClick(int requestCode, int position, String item);
    }

    private final Activity context;
    private final String[] items;
    private final String title;
    private final int requestCode;
    private final OnDialogItemClickListener listener;

    public ItemDialog(Activity context, String[] items, String title, int requestCode,
            OnDialogItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.title = title;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void show() {
        new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogItemClick(requestCode, which, items[which]);
                    }
                })
                .show();
    }
}
