/*
 * Handler that acts only on message 807: it sets the owner dialog's progress from arg1 while that
 * dialog is showing, and logs arg1 whether or not it is showing.
 */
package com.pelrofen.util;

import android.os.Handler;
import android.os.Message;

import app.util.AppUtils;

class ProgressHandler3 
   extends Handler 
{
   final InitUtil owner;

   ProgressHandler3(InitUtil initutil) {
      super();
      owner =  initutil;
   }
   public void handleMessage(Message message) {
      super.handleMessage(message);
      if (message.what == 807) {
         if ((owner.dialog != null) && (owner.dialog.isShowing())) {
            // Example: arg1 5 with maxProgress 200 gives 5 * 200 / 100 = 10; integer division
            // drops any fraction.
            int i = message.arg1 * owner.maxProgress / 100;
            owner.dialog.setProgress(i);
         }
         owner.logger.debug(AppUtils.newBuilderOf("progress is ").append(
               message.arg1).toString());
      }
   }
}
