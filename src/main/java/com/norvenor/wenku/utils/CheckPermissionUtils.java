/*
 * Helpers for the runtime permissions the app asks for. One checks that each listed permission is
 * granted and, from Android M on, also allowed by its app-op. The other opens this app's page in
 * system settings, where the user can grant what was refused.
 */
package com.norvenor.wenku.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public class CheckPermissionUtils {
    // 存储：下载和上传文件；相机：扫码登录
    public static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    // every permission granted, its app-op too (MIUI can refuse the op of a granted permission)
    public static boolean checkPermissionAllGrantedForMIUI(Activity activity, String[] permissions) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        for (String permission : permissions) {
            // The first refused permission ends the check with false. An empty array returns true.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
            // permissionToOp exists only from API 23, so on older platforms the grant check alone
            // decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // permissionToOp gives null for a permission that has no app-op, and such a
                // permission passes on its grant alone.
                String op = AppOpsManager.permissionToOp(permission);
                if (op != null && appOps.checkOpNoThrow(op, Process.myUid(), activity.getPackageName()) != AppOpsManager.MODE_ALLOWED)
                    return false;
            }
        }
        return true;
    }

    // 打开本应用的系统设置页
    public static void openAppDetails(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
