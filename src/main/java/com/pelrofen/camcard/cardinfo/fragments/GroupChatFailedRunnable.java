/*
 * Shows a one-button failure dialog in the owning request's fragment activity;
 * StokenRequestRunnable posts it to the UI thread when the contact update fails.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.BCRLite.R;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

class GroupChatFailedRunnable implements Runnable {
   final StokenRequestRunnable owner;

   GroupChatFailedRunnable(StokenRequestRunnable owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      AppUtils.showDialogThreeButtons(new AlertDialog.Builder(owner.fragment.getActivity()), R.string.c_msg_groupchat_title_action_failed, R.string.c_msg_groupchat_msg_action_failed, R.string.ok_button, null);
   }
}
