/*
 * Dialog click listener that finishes the activity held by the given ServerGroupInfoFragment,
 * whichever button was pressed.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

class FinishOnClickListener implements android.content.DialogInterface.OnClickListener {

   final ServerGroupInfoFragment fragment;

   FinishOnClickListener(ServerGroupInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      fragment.activity.finish();
   }
}
