package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.image.BoolCallback;

class ReportConfirmListener implements BoolCallback {
  final ReportActivity activity;

  ReportConfirmListener(ReportActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(boolean result) {
    // A confirmation starts a new SubmitReportTask; a refusal does nothing.
    if (result) {
      activity.new SubmitReportTask().execute();
    }
  }
}
