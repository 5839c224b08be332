/*
 * Puts the record button back after a finger release, giving the anchor TextView its voice record
 * label and the grey-bordered background. AudioRecordController posts it only when the anchor is a
 * TextView.
 */
package com.pelrofen.camcard.chat;

import android.widget.TextView;

import com.pelrofen.BCRLite.R;

class VoiceRecordResetRunnable implements Runnable {
  final AudioRecordController controller;

  VoiceRecordResetRunnable(AudioRecordController controller) {
    this.controller = controller;
  }
  @Override
  public void run() {
    ((TextView) controller.anchorView).setText(R.string.c_btn_voice_reocrd);
    controller.anchorView.setBackgroundResource(R.drawable.background_stoken_d7d7d7);
  }
}
