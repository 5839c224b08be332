/*
 * Click handler for a dialog button that opens the dialer with the number shown in phoneText, then
 * closes the dialog.
 */
package com.pelrofen.camcard.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;

class DialClickListener implements View.OnClickListener {
    private final SettingDetailActivity activity;
    private final TextView phoneText;
    private final AlertDialog dialog;

    DialClickListener(SettingDetailActivity activity, TextView phoneText, AlertDialog dialog) {
        this.activity = activity;
        this.phoneText = phoneText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // The text is copied into a String and parsed as the URI exactly as it is; no scheme is
        // added here, so the dialer gets whatever scheme the text carries.
        intent.setData(Uri.parse(AppUtils.newBuilderOf("").append(phoneText.getText()).toString()));
        activity.startActivity(intent);
        // The dismiss comes after startActivity, so the dialog stays open if launching the dialer
        // throws.
        dialog.dismiss();
    }
}
