/*
 * Dialog button handler that cancels the dialog it belongs to, leaving all screen state unchanged.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
   DialogCancelListener(EditCardCompanyActivity activity) {
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
