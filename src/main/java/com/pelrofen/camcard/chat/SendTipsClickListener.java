/*
 * Confirm handler of the exchange request dialog. It logs event 5805, and also 5806 when the text
 * differs from the default. It then dismisses the dialog, notifies the callback, saves any edited
 * text per user, and runs an ExchangeRequestTask with the text and the dialog's uid, phone and
 * email.
 */
package com.pelrofen.camcard.chat;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.log.LogAgent2;

class SendTipsClickListener implements DialogInterface.OnClickListener {
  final String defaultText;
  final ExchangeRequestDialog fragment;
  final EditText input;

  SendTipsClickListener(ExchangeRequestDialog fragment, EditText input, String defaultText) {
    this.fragment = fragment;
    this.input = input;
    this.defaultText = defaultText;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.getActivity();
    LogAgent2.trace(5805);

    // Trimmed before the comparisons, so when the default has no outer spaces, added leading or
    // trailing spaces alone do not count as an edit.
    String newText = input.getText().toString().trim();

    if (!TextUtils.equals(defaultText, newText)) {
      fragment.getActivity();
      LogAgent2.trace(5806);
    }

    dialog.dismiss();
    if (fragment.callback != null) {
      fragment.callback.onExchangeStarted();
    }

    // The key ends with the current user id, so each user keeps their own saved text; commit
    // writes it synchronously.
    if (!TextUtils.equals(defaultText, newText)) {
      PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
          .putString("KEY_TIPS_SEND_CARD" + ChatHelper.getUserId(), newText).commit();
    }

    fragment.new ExchangeRequestTask(fragment.getActivity(), newText, fragment.uid, fragment.phone,
        fragment.email).runTask();
  }
}
