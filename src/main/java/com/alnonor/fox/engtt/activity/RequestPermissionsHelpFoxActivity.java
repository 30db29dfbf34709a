/*
 * Invisible helper activity that asks for a set of runtime permissions and reports the outcome.
 * start() stores the listener in a static field and launches the activity with the permission
 * names as an extra. onCreate sends the request, and the result callback reports granted or denied
 * once, then finishes.
 */
package com.alnonor.fox.engtt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alnonor.fox.engtt.util.AppPermissionUtil;

/**
 * 透明页：申请权限，全部允许时回调 onPermissionGranted，否则 onPermissionDenied，然后关闭。
 */
public class RequestPermissionsHelpFoxActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS";
    private static final int REQUEST_CODE_PERMISSIONS = 0x57;

    /**
     * Static, so it outlives the calling screen; a second start() before the first result replaces
     * it, and the earlier caller gets no answer.
     */
    private static AppPermissionUtil.OnPermissionListener onPermissionListener;

    public static void start(Context context, String[] permissions, AppPermissionUtil.OnPermissionListener listener) {
        onPermissionListener = listener;
        Intent intent = new Intent(context, RequestPermissionsHelpFoxActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        // Starts false for an empty result, such as an interrupted request; a single non-granted
        // entry, as in [GRANTED, DENIED], also ends as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            onPermissionListener.onPermissionGranted();
        } else {
            onPermissionListener.onPermissionDenied();
        }
        finish();
    }
}
