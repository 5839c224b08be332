package com.pelrofen.util;

import com.pelrofen.camcard.main.ChangeNotifier;

/**
 * Ignores every change notification; the InitUtil argument is not stored.
 */
class NoOpCallback implements ChangeNotifier.OnChangedListener {

    NoOpCallback(InitUtil initutil) {
      super();
   }

   @Override
    public void onChanged(boolean flag) {
       
   }
}
