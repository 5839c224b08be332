/*
 * Forwards a click on the guide dialog's cancel button to onCancel of the fragment's listener, and
 * does nothing when no listener is set.
 */
package com.pelrofen.camcard.fragment;

import android.content.DialogInterface;

class GuideDpsCancelListener implements DialogInterface.OnClickListener {
   final FirstGuideDpsDialogFragment fragment;

   GuideDpsCancelListener(FirstGuideDpsDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (this.fragment.listener != null) {
         this.fragment.listener.onCancel();
      }

   }
}
