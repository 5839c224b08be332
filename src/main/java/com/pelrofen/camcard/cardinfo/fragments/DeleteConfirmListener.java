/*
 * Click handler for a delete confirmation dialog. It logs the sync id and user id. When isSelf is
 * set and no network is available, it only shows a no-connection toast. Otherwise it starts a
 * DeleteCardTask for the fragment's localCardId and hands the result to DeleteResultCallback.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.DeleteCardTask;

import app.util.AppUtils;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final CardViewFragment fragment;
   final String syncId;
   final String userId;
   final boolean isSelf;

   DeleteConfirmListener(CardViewFragment fragment, String syncId, String userId, boolean isSelf) {
      this.fragment = fragment;
      this.syncId = syncId;
      this.userId = userId;
      this.isSelf = isSelf;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      StringBuilder sb = AppUtils.newBuilderOf("sync_id = ");
      sb.append(this.syncId);
      sb.append(", userId ");
      AppUtils.logBuilder(sb, this.userId, "CardViewFragment");
      // A missing network only blocks the task when isSelf is set; other cards are passed to the
      // task regardless.
      if(!Util.isNetworkAvailable(this.fragment.getActivity()) && this.isSelf) {
         Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.cc_ecard_delete_single_card_no_connection_tips), Toast.LENGTH_SHORT).show();
      } else {
         (new DeleteCardTask(this.fragment.getActivity(), this.fragment.localCardId, new DeleteResultCallback(this))).execute(new String[0]);
      }

   }
}
