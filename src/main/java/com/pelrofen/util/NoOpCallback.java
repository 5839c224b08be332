/*
 * SyncCallback whose onChanged ignores its flag; the InitUtil argument is not stored.
 */
package com.pelrofen.util;

import com.pelrofen.camcard.main.callback.SyncCallback;

class NoOpCallback implements SyncCallback {

    NoOpCallback(InitUtil initutil) {
      super();
   }

   @Override
    public void onChanged(boolean flag) {
       
   }
}
