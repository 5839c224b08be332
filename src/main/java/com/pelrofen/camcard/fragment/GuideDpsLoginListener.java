/*
 * Opens the login screen from the guide dialog, passing a login-origin extra of 102.
 */
package com.pelrofen.camcard.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.login.LoginActivity;

class GuideDpsLoginListener implements DialogInterface.OnClickListener {
   final FirstGuideDpsDialogFragment fragment;

   GuideDpsLoginListener(FirstGuideDpsDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.fragment.activity, LoginActivity.class);
      intent.putExtra("LoginAccountFragment.Login_from", 102);
      // The fragment's activity starts the login screen, not the fragment itself, so the result
      // for request code 3030 comes back to the activity's onActivityResult.
      this.fragment.activity.startActivityForResult(intent, 3030);
   }
}
