package com.raltaza.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The upload status shown while a news tip is being sent: a spinner dialog the user cannot
 * dismiss until the upload ends.
 */
public class UplodaStats {
    ProgressDialog dialog;

    public UplodaStats(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("上傳中，請稍候");
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
