/*
 * Fragment-host counterpart of ActivityLoginCallback for the profile sync started by
 * finishLoginFlow. It closes the loading dialog, then opens create-my-card on code 0. With request
 * code 120 it brings the main activity forward with CLEAR_TOP; otherwise it finishes the host
 * activity with RESULT_OK.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ui.progress.ProgressDialog2;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tsapp.sync.AccountTasks;

final class FragmentLoginCallback implements AccountTasks.ResultCallback {
  final Object fragment;
  final ProgressDialog2 dialog;
  final boolean shareMyCard;
  final int requestCode;

  FragmentLoginCallback(Object fragment, ProgressDialog2 loadingDialog,
      boolean shareMyCard, int requestCode) {
    this.fragment = fragment;
    this.dialog = loadingDialog;
    this.shareMyCard = shareMyCard;
    this.requestCode = requestCode;
  }

  @Override
  public void onResult(Integer code, Object o) {
    Activity activity = ((Fragment) fragment).getActivity();
    // A fragment no longer attached to an activity gets nothing done: the dialog is left as is and
    // no navigation happens.
    if (activity == null) {
      return;
    }
    if (this.dialog != null && !activity.isFinishing()) {
      this.dialog.dismiss();
    }
    if (code.intValue() == 0) {
      try {
        // A failure here is only printed, and the activity stays open.
        LoginHelper.openCreateMyCard(this.fragment, this.shareMyCard, false);
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    } else if (120 == this.requestCode) {
      Intent intent = new Intent(((Fragment) this.fragment).getActivity(),
          ((BcrApplication) ((Fragment) this.fragment).getActivity().getApplication())
              .getMainActivityClass());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
      activity.finish();
    } else {
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
    }
  }
}
