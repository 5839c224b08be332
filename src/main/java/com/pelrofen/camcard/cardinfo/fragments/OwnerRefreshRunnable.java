/*
 * Calls the request's callback onComplete; StokenRequestRunnable posts it to the UI thread after a
 * successful update.
 */
package com.pelrofen.camcard.cardinfo.fragments;

class OwnerRefreshRunnable implements Runnable {
   final StokenRequestRunnable request;

   OwnerRefreshRunnable(StokenRequestRunnable request) {
      this.request = request;
   }

   @Override
   public void run() {
      this.request.callback.onComplete();
   }
}
