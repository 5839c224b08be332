/*
 * Fetches the server's e-card for cardId and compares it with what the fragment holds. A
 * successful reply with a newer upload time is saved locally, its pinyin index is updated,
 * needRefreshResult is set, and message 102 is sent through the fragment's uiHandler. Otherwise,
 * when the reply's two credit fields differ from the shown cardInfo, those fields are written to
 * the local card and to cardInfo, and message 100 follows.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.Context;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardInfo;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

class EcardSyncRunnable implements Runnable {
   final CardViewFragment fragment;
   final String cardId;
   final long uploadTime;
   final Context context;
   final long localCardId;

   EcardSyncRunnable(CardViewFragment fragment, String cardId, long uploadTime, Context context, long localCardId) {
      this.fragment = fragment;
      this.cardId = cardId;
      this.uploadTime = uploadTime;
      this.context = context;
      this.localCardId = localCardId;
   }

   @Override
   public void run() {
      ECardInfo ecardinfo = CardServiceApi.fetchECardInfo(this.cardId, this.uploadTime);
      // Only a strictly newer copy is saved. Example: with uploadTime 5000, a reply at 6000 is
      // stored, while a reply at 5000 falls through to the credit check.
      if(ecardinfo.ret == 0 && ecardinfo.upload_time > this.uploadTime) {
         long localId = ECardSyncHelper.saveECard(this.context, this.localCardId, ecardinfo, -1L, this.cardId, false);
         ECardSyncHelper.updatePinyinIndex(this.context, localId, this.cardId, ecardinfo.getNamePy(), ecardinfo.getCorpPy());
         this.fragment.needRefreshResult = true;
         // Message 102 reloads the saved e-card and shows it again.
         this.fragment.uiHandler.sendMessage(this.fragment.uiHandler.obtainMessage(102, this.cardId));
      } else if(this.fragment.cardInfo != null && (ecardinfo.zmxy_status != this.fragment.cardInfo.getZmxyStatus() || ecardinfo.is_add_qiye != this.fragment.cardInfo.getAddQiyeStatus())) {
         ECardSyncHelper.updateCreditInfo(this.context, this.localCardId, ecardinfo.zmxy_status, ecardinfo.is_add_qiye);
         this.fragment.cardInfo.setZmxyStatus(ecardinfo.zmxy_status);
         this.fragment.cardInfo.setAddQiyeStatus(ecardinfo.is_add_qiye);
         // Message 100 shows the card again with its new credit state.
         this.fragment.uiHandler.sendEmptyMessage(100);
      }

   }
}
