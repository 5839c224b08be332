/*
 * Sends the fragment's contact fields to BlockedIMApi.updateBuddyContact off the UI thread, behind
 * a non-cancelable progress dialog. The flag is 0 when the contact is in the black list and 1
 * otherwise. doInBackground returns the server ret, or the BaseException code on failure.
 * onPostExecute dismisses the dialog and, only for 0, flips fragment.inBlackList and refreshes the
 * view.
 */
package com.pelrofen.camcard.chat;

import android.os.AsyncTask;

import ui.progress.ProgressDialog2;

import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.tianshu.base.BaseException;

class BlackInfoSettingTask extends AsyncTask<Void, Void, Integer> {
  final BlackInfoSettingFragment fragment;
  ProgressDialog2 progressDialog;

  BlackInfoSettingTask(BlackInfoSettingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Integer doInBackground(Void... params) {
    int ret;
    try {
      ret = BlockedIMApi.updateBuddyContact(fragment.userId, fragment.name, fragment.title, fragment.company,
          fragment.syncCid, fragment.inBlackList ? 0 : 1).ret;
    } catch (BaseException e) {
      e.printStackTrace();
      ret = e.getCode();
    }
    return ret;
  }

  @Override
  protected void onPostExecute(Integer result) {
    try {
      progressDialog.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (result == 0) {
      fragment.inBlackList = !fragment.inBlackList;
      fragment.refreshBlackState();
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    progressDialog = new ProgressDialog2(fragment.getActivity());
    progressDialog.setCancelable(false);
    progressDialog.show();
  }
}
