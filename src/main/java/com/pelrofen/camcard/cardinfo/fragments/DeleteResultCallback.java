/*
 * Receives the code from DeleteCardTask. A non-zero code shows a failure toast. A zero code under
 * a CardViewFragment.Activity host returns RESULT_OK with the card's contact_id and a deleted
 * flag, then finishes the activity.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.DeleteCardTask;

class DeleteResultCallback implements DeleteCardTask.OnDeleteListener {
   final DeleteConfirmListener confirmListener;

   DeleteResultCallback(DeleteConfirmListener confirmListener) {
      this.confirmListener = confirmListener;
   }

   @Override
   public void onResult(int code) {
      if(code != 0) {
         Toast.makeText(this.confirmListener.fragment.getActivity(), this.confirmListener.fragment.getString(R.string.cc_ecard_delete_failed), Toast.LENGTH_SHORT).show();
      } else if(this.confirmListener.fragment.getActivity() != null && this.confirmListener.fragment.getActivity() instanceof com.pelrofen.camcard.cardinfo.fragments.CardViewFragment.Activity) {
         Util.info("CardViewFragment", "setResult(Activity.RESULT_OK)");
         Intent i = new Intent();
         i.putExtra("contact_id", this.confirmListener.fragment.localCardId);
         i.putExtra("EXTRA_IS_CARD_DELETED_SUCCESS", true);
         this.confirmListener.fragment.getActivity().setResult(Activity.RESULT_OK, i);
         this.confirmListener.fragment.getActivity().finish();
      }

   }
}
