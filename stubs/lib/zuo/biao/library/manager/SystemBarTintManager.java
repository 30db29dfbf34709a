package zuo.biao.library.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for ZBLibrary's SystemBarTintManager (zuo.biao.library), which no Maven registry
 * serves; written from this app's calls. Colours the status bar through the window.
 */
public class SystemBarTintManager {

    private final Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    /** res 0 (or Color.TRANSPARENT) means transparent, otherwise a colour resource. */
    public void setStatusBarTintResource(int res) {
        if (!statusBarTintEnabled) {
            return;
        }
        int color = res == 0 ? Color.TRANSPARENT : activity.getColor(res);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
