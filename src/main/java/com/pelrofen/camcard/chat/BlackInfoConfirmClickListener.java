/*
 * Dialog button handler that tells the given BlackInfoSettingFragment to change its black-list
 * state, whatever button index arrives.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;

class BlackInfoConfirmClickListener implements DialogInterface.OnClickListener {
  final BlackInfoSettingFragment fragment;

  BlackInfoConfirmClickListener(BlackInfoSettingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.changeBlackState();
  }
}
