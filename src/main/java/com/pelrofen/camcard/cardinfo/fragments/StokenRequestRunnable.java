/*
 * Sends a contact update through BlockedIMApi with the fragment's cardSource, cardName and
 * syncCid, passing sendFlag as 1 or 0. A return code of 0 flips the fragment's inBlacklist flag
 * and, when a callback exists and the activity is still running, posts OwnerRefreshRunnable to the
 * UI thread. Any other code posts GroupChatFailedRunnable instead, again only while the activity
 * is running.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.Stoken;

class StokenRequestRunnable implements Runnable {
   final CardViewFragment fragment;
   final boolean sendFlag;
   final CardViewFragment.CardRefreshCallback callback;

   StokenRequestRunnable(CardViewFragment fragment, boolean sendFlag, CardViewFragment.CardRefreshCallback callback) {
      this.fragment = fragment;
      this.sendFlag = sendFlag;
      this.callback = callback;
   }

   @Override
   public void run() {
      int ret;
      try {
         // Never runs; lets the BaseException handler below compile.
         if(false) {
            throw (BaseException)null;
         }
         ret = BlockedIMApi.updateBuddyContact(this.fragment.cardSource, this.fragment.cardName, null, null, this.fragment.syncCid, this.sendFlag?1:0).ret;
      } catch (BaseException e) {
         e.printStackTrace();
         // The exception's code stands in for the reply, so a thrown error counts as a failure
         // unless that code is 0.
         ret = e.getCode();
      }

      if(ret == 0) {
         // The cached flag is toggled rather than taken from sendFlag, so it stays right only if
         // it matched the server beforehand.
         this.fragment.inBlacklist = !this.fragment.inBlacklist;
         if(this.callback != null && this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            this.fragment.getActivity().runOnUiThread(new OwnerRefreshRunnable(this));
         }
      } else if(this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
         this.fragment.getActivity().runOnUiThread(new GroupChatFailedRunnable(this));
      }

   }
}
