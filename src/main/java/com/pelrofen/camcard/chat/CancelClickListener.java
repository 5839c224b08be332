/*
 * Cancel handler for ExchangeRequestDialog: it hides the soft keyboard from the given input field,
 * then tells the dialog's callback that the exchange was cancelled.
 */
package com.pelrofen.camcard.chat;


import com.pelrofen.util.PermissionRequester;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelrofen.camcard.chat.image.ChatHelper;

class CancelClickListener implements DialogInterface.OnClickListener {
  final ExchangeRequestDialog fragment;
  final EditText input;

  CancelClickListener(ExchangeRequestDialog fragment, EditText input) {
    this.fragment = fragment;
    this.input = input;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PermissionRequester.hideSoftInput(fragment.getActivity(), input);
    // The callback is optional; without it, only the keyboard is hidden.
    if (fragment.callback != null) {
      fragment.callback.onCancel();
    }
  }
}
