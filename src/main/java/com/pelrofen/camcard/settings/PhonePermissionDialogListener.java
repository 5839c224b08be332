/*
 * Dialog click handler that asks for READ_PHONE_STATE through PermissionRequester, with request
 * code 123, a false flag and the cc659_open_phone_permission_warning text.
 */
package com.pelrofen.camcard.settings;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

final class PhonePermissionDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionRequester.requestPermission(activity, Manifest.permission.READ_PHONE_STATE, 123, false, activity.getString(R.string.cc659_open_phone_permission_warning));
        }

        final Activity activity;

        PhonePermissionDialogListener(Activity activity) {
            this.activity = activity;
        }
    }
