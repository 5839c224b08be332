/*
 * Dialog click listener that sends empty message 809 to the importer's handler for any button,
 * doing nothing when that handler is null.
 */
package com.pelrofen.util;

import android.content.DialogInterface;

class DialogClickSender 
   implements DialogInterface.OnClickListener {
   final ExcelContactImporter holder;

   DialogClickSender(ExcelContactImporter holder) {
      this.holder = holder;
   }
   public void onClick(DialogInterface dialoginterface, int i) {
      if (holder.handler != null) 
         holder.handler.sendEmptyMessage(809);
   }
}
