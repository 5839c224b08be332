package com.pelrofen.camcard.chat;

import android.widget.TextView;

import com.pelrofen.BCRLite.R;

class VoiceRecordPressRunnable implements Runnable {
  final AudioRecordController controller;

  VoiceRecordPressRunnable(AudioRecordController controller) {
    this.controller = controller;
  }

  /**
   * Posted on ACTION_DOWN: the anchor tells the user to let go to send; VoiceRecordResetRunnable
   * puts the label back on ACTION_UP.
   */
  @Override
  public void run() {
    ((TextView) controller.anchorView).setText(R.string.c_btn_voice_record_release);
  }
}
