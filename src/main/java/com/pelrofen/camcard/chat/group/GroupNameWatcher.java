/*
 * TextWatcher that, on every text change, writes the remaining count into the activity's
 * introduceCounter view through a formatted string. The count is 300 minus the current length,
 * e.g. 280 after 20 characters.
 */
package com.pelrofen.camcard.chat.group;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelrofen.BCRLite.R;

// Shows how many of the 300 characters are still left

class GroupNameWatcher implements TextWatcher{

   final CreatePublicGroupActivity activity;

   GroupNameWatcher(CreatePublicGroupActivity activity) {
      this.activity = activity;
   }

   public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      this.activity.introduceCounter.setText(activity.getString(R.string.cc_630_group_inputbox_worldlimit,
             new Object[] { Integer.valueOf(300 - arg0.length()) }));
   }

   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
         int arg3) {
   }

   public void afterTextChanged(Editable arg0) {
   }
}
