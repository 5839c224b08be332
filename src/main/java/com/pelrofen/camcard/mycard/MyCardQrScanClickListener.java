/*
 * Click handler for the scanner entry on the my-QR screen: it logs the click, then asks for camera
 * permission for the QR activity.
 */
package com.pelrofen.camcard.mycard;

import android.view.View;

import com.pelrofen.camcard.R;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.PermissionRequester;

final class MyCardQrScanClickListener implements View.OnClickListener {
    final MyCardQrCodeActivity qrCodeActivity;

    MyCardQrScanClickListener(MyCardQrCodeActivity activity) {
        qrCodeActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        LogAgent.action("OS_MyQR", "click_scanner", null);
        // Request code 123 identifies this request when the permission result comes back to the
        // activity; the string is the camera warning text.
        PermissionRequester.requestPermission(qrCodeActivity, "android.permission.CAMERA", 123,
                false, qrCodeActivity.getString(R.string.cc659_open_camera_permission_warning));
    }
}
