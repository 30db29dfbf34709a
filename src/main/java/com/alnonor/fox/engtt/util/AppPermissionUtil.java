/*
 * Requests runtime permissions and reports the outcome through a listener. On API 22 and below it
 * reports success at once. On newer versions it passes the permissions and listener to
 * RequestPermissionsHelpFoxActivity.start.
 */
package com.alnonor.fox.engtt.util;

import android.content.Context;
import android.os.Build;

import com.alnonor.fox.engtt.activity.RequestPermissionsHelpFoxActivity;

public class AppPermissionUtil {

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    //申请指定的所有权限
    //permissions 权限申请列表，比如：String[] permissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
    public static void requestPermissions(final Context context,
                                          String[] permissions,
                                          OnPermissionListener onPermissionListener) {
        //参数检查
        if (context == null || onPermissionListener == null) {
            // Both arguments are checked before the version branch, so a null listener fails here
            // even on old devices.
            throw new NullPointerException("context参数为空，或者listener参数为空");
        }
        //6.0以下，系统默认授权，直接回调成功
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Before API 23 permissions are granted at install time, so the list is never looked
            // at on this path.
            onPermissionListener.onPermissionGranted();
            return;
        }
        //6.0以上，开启一个透明页，用户去处理权限申请结果
        RequestPermissionsHelpFoxActivity.start(context, permissions, onPermissionListener);
    }
}
