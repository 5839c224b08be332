/*
 * Handles a click on the capture screen by closing the more-options popup when it is open, logging
 * a usage event and hiding the soft keyboard of the fragment's activity.
 */
package com.pelrofen.camcard.fragment;

import android.view.View;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.PermissionRequester;

class CaptureDialogClickListener implements View.OnClickListener {
    final CaptureImageFragment fragment;

    CaptureDialogClickListener(CaptureImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!(fragment.moreOptionsPopup == null || !fragment.moreOptionsPopup.isShowing())) {
            fragment.moreOptionsPopup.dismiss();
        }
        LogAgent2.onEvent(5108);
        PermissionRequester.hideSoftInput(fragment.getActivity());
    }
}
