/*
 * Builds and shows a blocking progress dialog made in code: a white panel with a spinner and a
 * hint, over a dimmed screen. The builder instance carries the options, while the dialog lives in
 * one static field, so at most one is tracked at a time and any caller can close it with
 * dismiss().
 */
package com.alnonor.fox.engtt.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的遮罩：半透明背景上一个转圈和提示文字，显示时不可取消。
 * LoadingViewFoxManager.with(context).setHintText("...").setOutsideAlpha(0.5f).build();
 * LoadingViewFoxManager.dismiss();
 */
public class LoadingViewFoxManager {

    private static Dialog loadingDialog;

    private final Context context;
    private String hintText = "";
    private float outsideAlpha = 0.5f;

    private LoadingViewFoxManager(Context context) {
        this.context = context;
    }

    public static LoadingViewFoxManager with(Context context) {
        return new LoadingViewFoxManager(context);
    }

    public LoadingViewFoxManager setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public LoadingViewFoxManager setOutsideAlpha(float outsideAlpha) {
        this.outsideAlpha = outsideAlpha;
        return this;
    }

    public void build() {
        // Closing the previous dialog first keeps the static field from losing track of a dialog
        // that is still on screen.
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not dp.
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        TextView tvHint = new TextView(context);
        tvHint.setText(hintText);
        tvHint.setTextColor(Color.DKGRAY);
        layout.addView(tvHint);

        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(layout);
        // Not cancelable, so neither Back nor a touch outside closes it; only dismiss() does.
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // outsideAlpha becomes the window dim amount, from 0 for no dimming to 1 for fully dark;
        // the default 0.5 darkens the screen behind by half.
        loadingDialog.getWindow().setDimAmount(outsideAlpha);
        loadingDialog.show();
    }

    public static void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
