package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.image.BoolCallback;

class ReportConfirmListener implements BoolCallback {
  final ReportActivity.ReportTask owner;

  ReportConfirmListener(ReportActivity.ReportTask owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(boolean result) {
    // A confirmation starts a new ReportTask; a refusal does nothing.
    if (result) {
      owner.reportActivity.new ReportTask().execute();
    }
  }
}
