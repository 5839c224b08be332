/*
 * Routes a click on the guide dialog's close button to openCloudSettingIfAllowed on the owning
 * fragment and does no other work.
 */
package com.pelrofen.camcard.fragment;

import android.content.DialogInterface;

class GuideDpsCloseListener implements DialogInterface.OnClickListener {
   final FirstGuideDpsDialogFragment fragment;

   GuideDpsCloseListener(FirstGuideDpsDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.fragment.openCloudSettingIfAllowed();
   }
}
