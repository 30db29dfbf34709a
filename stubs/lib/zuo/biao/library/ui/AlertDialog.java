/*
 * Builds and shows a platform message dialog and reports which button was pressed along with the
 * request code; unlike ZBLibrary's AlertDialog, which itself extends Dialog, this stub is not a
 * Dialog.
 */
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.DialogInterface;

import zuo.biao.library.util.StringUtil;

/**
 * Stand-in for ZBLibrary's AlertDialog (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls. Built on android.app.AlertDialog.Builder.
 */
public class AlertDialog {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(int requestCode, boolean isPositive);
    }

    private final Activity context;
    private final String title;
    private final String message;
    private final boolean showNegativeButton;
    private final int requestCode;
    private final OnDialogButtonClickListener listener;

    public AlertDialog(Activity context, String title, String message, boolean showNegativeButton,
            int requestCode, OnDialogButtonClickListener listener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.showNegativeButton = showNegativeButton;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void show() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        if (!StringUtil.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDialogButtonClick(requestCode, true);
            }
        });
        if (showNegativeButton) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDialogButtonClick(requestCode, false);
                }
            });
        }
        builder.show();
    }
}
