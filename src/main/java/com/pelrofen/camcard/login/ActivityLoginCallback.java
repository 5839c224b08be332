/*
 * Handles the result of the profile sync that LoginHelper.finishLoginFlow starts for an Activity
 * host. It first closes the loading dialog, then chooses where to go. Code 0 opens the
 * create-my-card screen. Request code 1200 brings the main activity forward with CLEAR_TOP.
 * Anything else finishes the activity with RESULT_OK.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;
import android.content.Intent;

import ui.progress.ProgressDialog2;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tsapp.sync.AccountTasks;

final class ActivityLoginCallback implements AccountTasks.ResultCallback {
  final ProgressDialog2 dialog;
  /**
   * Kept as Object and cast to Activity at each use; openCreateMyCard gets it uncast and picks its
   * own branch.
   */
  final Object activity;
  final boolean shareMyCard;
  final int requestCode;

  ActivityLoginCallback(ProgressDialog2 loadingDialog, Object activity,
      boolean shareMyCard, int requestCode) {
    this.dialog = loadingDialog;
    this.activity = activity;
    this.shareMyCard = shareMyCard;
    this.requestCode = requestCode;
  }

  @Override
  public void onResult(Integer code, Object o) {
    if (this.dialog != null) {
      Activity activity = (Activity) this.activity;
      if (activity != null && !activity.isFinishing()) {
        this.dialog.dismiss();
      }
    }
    if (code.intValue() == 0) {
      try {
        LoginHelper.openCreateMyCard(this.activity, this.shareMyCard, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (1200 == this.requestCode) {
      Activity activity2 = (Activity) this.activity;
      Class mainActivityClass = ((BcrApplication) ((Activity) this.activity).getApplication())
          .getMainActivityClass();
      Intent intent = new Intent(activity2, mainActivityClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      ((Activity) this.activity).startActivity(intent);
      ((Activity) this.activity).finish();
    } else {
      ((Activity) this.activity).setResult(Activity.RESULT_OK);
      ((Activity) this.activity).finish();
    }
  }
}
