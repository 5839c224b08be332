/*
 * Timer task that asks the input method service to show the soft keyboard for the given EditText,
 * and does nothing when the context is null.
 */
package com.pelrofen.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask {
   final Context context;
   final EditText editText;
   
   ShowKeyboardTask(Context context, EditText editText) {
      super();
      this.context = context;
      this.editText = editText;
   }
   /**
    * A TimerTask runs on its Timer's background thread, not the UI thread.
    */
   public void run(){
      if (context != null) {
         InputMethodManager inputManager = (InputMethodManager)
        context.getSystemService(Context.INPUT_METHOD_SERVICE);
         inputManager.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
      }
   }
}
