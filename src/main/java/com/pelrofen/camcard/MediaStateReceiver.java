package com.pelrofen.camcard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * Tells the screen's user when the storage that holds the card images goes away (unmounted or
 * ejected); the screens register it for the media broadcasts while they are started.
 */
public class MediaStateReceiver extends BroadcastReceiver {

    private final Activity activity;

    public MediaStateReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            Toast.makeText(activity, R.string.storage_unmounted, Toast.LENGTH_LONG).show();
        }
    }
}
