/*
 * Shows a one-button alert and toasts. The last alert is kept in a static field so that
 * dismissDialog can close it from anywhere.
 */
package com.norvenor.wenku.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

public class Util {
    private static Dialog mDialog;

    public static void showResultDialog(Context context, String message, String title) {
        // Each call overwrites mDialog, so dismissDialog reaches only the most recent alert.
        mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void dismissDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        // Cleared even when the dialog was not showing, so a second call does nothing.
        mDialog = null;
    }
}
