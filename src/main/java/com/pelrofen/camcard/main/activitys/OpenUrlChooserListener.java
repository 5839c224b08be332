/*
 * Dialog button handler that opens its stored URL through a VIEW intent wrapped in a chooser, so
 * the user picks the app from a list titled with the whichApplication string.
 */
package com.pelrofen.camcard.main.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.BCRLite.R;

class OpenUrlChooserListener implements DialogInterface.OnClickListener {
    final String url;
    final MainActivity activity;

    OpenUrlChooserListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * The dialog and button arguments are not read, so any button wired to this opens the chooser.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
        Activity host = this.activity;
        host.startActivity(Intent.createChooser(intent, host.getString(R.string.whichApplication)));
    }
}
