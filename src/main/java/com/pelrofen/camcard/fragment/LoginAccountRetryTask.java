/*
 * Shows login accounts and a hint on the owning task's fragment, but only when there is at least
 * one account or a non-empty hint.
 */
package com.pelrofen.camcard.fragment;

import android.text.TextUtils;

import java.util.List;

class LoginAccountRetryTask implements Runnable {
   final LoadLoginAccountsTask owner;
   final List accounts;
   final String hint;

   LoginAccountRetryTask(LoadLoginAccountsTask owner, List accounts, String hint) {
      this.owner = owner;
      this.accounts = accounts;
      this.hint = hint;
   }

   @Override
   public void run() {
      if (this.accounts != null && this.accounts.size() > 0 || !TextUtils.isEmpty(this.hint)) {
         // A null list becomes an empty array; for example, null accounts with hint "x" show no
         // accounts but do show the hint. The list must hold only Strings.
         String[] accountArray = this.accounts != null
               ? (String[])this.accounts.toArray(new String[0]) : new String[0];
         this.owner.fragment.showAccounts(accountArray, true, this.hint);
      }

   }
}
