/*
 * Image loader target for the operation dialog: the dialog is shown only after its image has
 * loaded, and showing it sets the splash-dialog-showing flag and records a trace event.
 */
package com.pelrofen.camcard.main.activitys;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.BusinessInfoManager;
import com.pelrofen.logagent.LogAgent;

import androidx.appcompat.app.AlertDialog;
import app.imageloader.Target;

class OperationImageCallback extends Target<ImageView, Bitmap> {

    final AlertDialog dialog;
    final MainActivity activity;
    OperationImageCallback(MainActivity mainActivity,ImageView target, AlertDialog dialog) {
        super(target);
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public void onResult(ImageView imageView, Bitmap bitmap, int taskNo) {
        // A null bitmap leaves the dialog hidden. If show throws, the flag is not set and the
        // error is only printed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if(dialog != null){
                try {
                    dialog.show();
                    activity.prefs.edit().putBoolean(BusinessInfoManager.SPLASH_DIALOG_SHOWING_KEY, true).commit();
                    LogAgent.trace("OS_CH","operationposition_show",null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
}
