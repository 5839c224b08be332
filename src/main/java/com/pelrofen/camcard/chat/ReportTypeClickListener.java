/*
 * Handles a tap on one of the report reason items: it checks the tapped item, unchecks the others
 * and stores the item's reason type in activity.reportType. Type 3 shows the free-text field with
 * its character count and opens the keyboard. Any other type hides that field and the keyboard and
 * enables the report menu at once.
 */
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
    // A tapped view whose id matches no item falls back to type 3.
    int selected = 3;
    for (ReportActivity.ReportReasonItem b : activity.reportItems) {
      if (id == b.getId()) {
        selected = b.getReasonType();
        b.setChecked(true);
      } else {
        b.setChecked(false);
      }
    }
    // Re-tapping the current reason stops here, after the check marks are refreshed.
    if (selected == activity.reportType) return;
    activity.reportType = selected;
    if (activity.reportType == 3) {
      activity.otherContainer.setVisibility(View.VISIBLE);
      activity.reportText.setEnabled(true);
      activity.reportText.setClickable(true);
      activity.reportText.setVisibility(View.VISIBLE);
      activity.inputCountText.setVisibility(View.VISIBLE);
      activity.reportText.requestFocus();
      // The menu needs at least five typed characters: 4 keep it disabled, and 5 enable it.
      if (!TextUtils.isEmpty(activity.reportText.getText()) && activity.reportText.getText().length() >= 5) {
        activity.reportMenuItem.setEnabled(true);
      } else {
        activity.reportMenuItem.setEnabled(false);
      }
      CommonUtils.showSoftKeyboardDelayed(activity, activity.reportText);
    } else {
      activity.reportMenuItem.setEnabled(true);
      activity.otherContainer.setVisibility(View.GONE);
      activity.inputCountText.setVisibility(View.INVISIBLE);
      EditText edit = activity.reportText;
      if (activity != null) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
          imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
          Logger.log("SoftKeyboardUtils", "dismissSoftKeyboard Exception");
        }
      }
    }
  }
}
