/*
 * Dialog button handler that cancels its dialog whichever button was pressed; the activity
 * argument is ignored.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

  CancelClickListener(MainActivity mainActivity) {
    // empty
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }

}
