package com.pelrofen.camcard.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util2.CommonUtils;

import com.pelrofen.log.Logger;

class ReportTypeClickListener implements View.OnClickListener {
  final ReportActivity activity;

  ReportTypeClickListener(ReportActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Falls back to type 3 when the clicked view matches no type button.
    int selected = 3;
    // Only the clicked button ends up checked; every other one is unchecked.
    for (ReportActivity.ReportTypeButton b : activity.typeButtons) {
      if (id == b.getId()) {
        selected = b.getReportType();
        b.setChecked(true);
      } else {
        b.setChecked(false);
      }
    }
    // Clicking the current type again changes nothing, so the keyboard and submit state stay as
    // they are.
    if (selected == activity.selectedType) return;
    activity.selectedType = selected;
    // Type 3 needs a typed description: submit is enabled only with 5 or more characters.
    if (activity.selectedType == 3) {
      activity.descriptionContainer.setVisibility(View.VISIBLE);
      activity.descriptionEdit.setEnabled(true);
      activity.descriptionEdit.setClickable(true);
      activity.descriptionEdit.setVisibility(View.VISIBLE);
      activity.textCountView.setVisibility(View.VISIBLE);
      activity.descriptionEdit.requestFocus();
      if (!TextUtils.isEmpty(activity.descriptionEdit.getText()) && activity.descriptionEdit.getText().length() >= 5) {
        activity.submitButton.setEnabled(true);
      } else {
        activity.submitButton.setEnabled(false);
      }
      CommonUtils.showSoftKeyboardDelayed(activity, activity.descriptionEdit);
    } else {
      // Other types need no description, so submit is enabled and the keyboard is hidden.
      activity.submitButton.setEnabled(true);
      activity.descriptionContainer.setVisibility(View.GONE);
      activity.textCountView.setVisibility(View.INVISIBLE);
      EditText edit = activity.descriptionEdit;
      if (activity != null) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
          // Failures while hiding the keyboard are only logged.
          imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
          Logger.log("SoftKeyboardUtils", "dismissSoftKeyboard Exception");
        }
      }
    }
  }
}
