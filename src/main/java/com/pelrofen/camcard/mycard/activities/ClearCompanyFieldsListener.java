/*
 * Dialog button handler that clears the employment date on the company edit screen.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class ClearCompanyFieldsListener implements DialogInterface.OnClickListener {
   final EditCardCompanyActivity activity;

   ClearCompanyFieldsListener(EditCardCompanyActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Both the displayed text and the stored string are blanked, so the view and the field stay
      // in step.
      this.activity.employedDateView.setText("");
      this.activity.employedDate = "";
   }
}
