/*
 * Works out on a background thread which kind of account a string names and asks the server about
 * it. Strings containing '@' are oauth or email accounts, and all others are treated as mobile
 * numbers. Only a server query passes its reply to the callback; every other path, including
 * exceptions, delivers an empty string.
 */
package com.pelrofen.camcard.login;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.tianshu.TianShuAPI;

final class CheckAccountRunnable implements Runnable {
  final String account;
  final Context context;
  final LoginHelper.ResultCallback callback;

  CheckAccountRunnable(String account, Context context, LoginHelper.ResultCallback callback) {
    this.account = account;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      String trimmedAccount = account;
      String loginType = "mobile";
      if (account.contains("@")) {
        if (ThirdLoginCache.isThirdPartyAccount(trimmedAccount)) {
          loginType = "oauth";
        } else {
          loginType = "email";
        }
      } else {
        // Only numbers starting with 0 are normalized. If normalization leaves nothing, the
        // callback gets an empty string and no query is made.
        if (account.startsWith("0")) {
          trimmedAccount = Util.normalizePhoneNumber(context, trimmedAccount).mData;
        }
        if (TextUtils.isEmpty(trimmedAccount)) {
          callback.onResult("");
          return;
        }
      }
      if (!loginType.equals("oauth")) {
        String result = TianShuAPI.queryField(loginType, trimmedAccount);
        callback.onResult(result);
      } else {
        callback.onResult("");
      }
    } catch (Exception e) {
      Util.error(LoginHelper.TAG, e.toString());
      callback.onResult("");
    }
  }
}
