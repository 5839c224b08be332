/*
 * Puts the record button back after the timer finishes, giving the anchor TextView its voice
 * record label and the normal send button background, unlike the release path.
 */
package com.pelrofen.camcard.chat;

import android.widget.TextView;

import com.pelrofen.BCRLite.R;

class VoiceRecordRestoreRunnable implements Runnable {
  final AudioRecordController controller;

  VoiceRecordRestoreRunnable(AudioRecordController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    ((TextView) controller.anchorView).setText(R.string.c_btn_voice_reocrd);
    controller.anchorView.setBackgroundResource(R.drawable.btn_chat_send_normal);
  }
}
