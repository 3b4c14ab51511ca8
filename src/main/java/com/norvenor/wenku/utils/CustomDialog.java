/*
 * Builds a dialog from R.layout.dialog_custom with a title, a message and an OK button, and
 * optionally a cancel button. The back key can be set to leave the dialog open. The two-button
 * constructor first builds the one-button dialog, then shows and fills the cancel view, which the
 * one-button form leaves in the state the layout gives it.
 */
package com.norvenor.wenku.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvenor.wenku.R;

public class CustomDialog extends Dialog {
    /**
     * True by default, so the back key closes the dialog until setCanotBackPress is called.
     * Nothing sets it back to true.
     */
    private boolean canBackPress = true;

    public CustomDialog(Context context, String title, String message, View.OnClickListener okListener,
                        View.OnClickListener cancelListener, String okText, String cancelText) {
        this(context, title, message, okText, okListener);
        Button cancel = findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(cancelText);
        cancel.setOnClickListener(cancelListener);
    }

    public CustomDialog(Context context, String title, String message, String buttonText, View.OnClickListener listener) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.message)).setText(message);
        Button ok = findViewById(R.id.ok);
        ok.setText(buttonText);
        ok.setOnClickListener(listener);
    }

    // the back key leaves the dialog open
    public void setCanotBackPress() {
        canBackPress = false;
    }

    @Override
    public void onBackPressed() {
        if (canBackPress)
            super.onBackPressed();
    }
}
