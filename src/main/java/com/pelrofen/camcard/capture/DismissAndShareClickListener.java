/*
 * Click handler that closes the scanner's "more" popup if it is showing, logs trace event 5108,
 * and then starts a permission request from the scanner's activity.
 */
package com.pelrofen.camcard.capture;

import android.view.View;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.PermissionRequester;

class DismissAndShareClickListener implements View.OnClickListener {
    final CaptureImageFragment scanner;
    DismissAndShareClickListener(CaptureImageFragment scanner) {
        this.scanner = scanner;
    }


    @Override
    public void onClick(View arg0) {
        if (scanner.morePopup != null && scanner.morePopup.isShowing()) {
            scanner.morePopup.dismiss();
        }
        LogAgent2.trace(5108);
        PermissionRequester.request(scanner.getActivity());
    }

}
