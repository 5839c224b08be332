/*
 * Routes the guide dialog's later button to openCloudSettingIfAllowed on the owning fragment, the
 * same call that the close button makes.
 */
package com.pelrofen.camcard.fragment;

import android.content.DialogInterface;

class GuideDpsLaterListener implements DialogInterface.OnClickListener {
   final FirstGuideDpsDialogFragment fragment;

   GuideDpsLaterListener(FirstGuideDpsDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.fragment.openCloudSettingIfAllowed();
   }
}
