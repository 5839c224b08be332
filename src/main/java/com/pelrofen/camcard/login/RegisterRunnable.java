/*
 * Registers an email account, or binds an existing one to this device, on a background thread,
 * then reports through the callback. Each server call is retried once when it throws
 * EurekaException. A second failure, like any caught TianShuException, ends the attempt.
 */
package com.pelrofen.camcard.login;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.EurekaException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.sync.AccountTasks;

final class RegisterRunnable implements Runnable {
  final boolean isRegister;
  final BcrApplication application;
  final String account;
  final String password;
  final AccountTasks.ResultCallback callback;

  RegisterRunnable(boolean isRegister, BcrApplication application,
      String account, String password, AccountTasks.ResultCallback callback) {
    this.isRegister = isRegister;
    this.application = application;
    this.account = account;
    this.password = password;
    this.callback = callback;
  }

  @Override
  public void run() {
    // Every path that reaches the callback replaces this: 1 on success, or the error code when a
    // TianShuException is caught.
    int code = 0;
    try {
      if (isRegister) {
        String deviceId = Util.getDeviceId();
        String appIdVersion = application.getClientAppId();
        String vendor = BcrApplication.vendor;
        // retry once on EurekaException
        try {
          // The oauth names stored on LoginHelper go with the registration; they stay null unless
          // an earlier step set them.
          TianShuAPI.registerByEmail(account, password, LoginHelper.oauthFirstName, LoginHelper.oauthLastName, deviceId, "", null, appIdVersion, vendor);
        } catch (EurekaException e) {
          TianShuAPI.registerByEmail(account, password, LoginHelper.oauthFirstName, LoginHelper.oauthLastName, deviceId, "", null, appIdVersion, vendor);
        }
        // The analytics event is logged only after the call returns, since a throw skips it.
        LogAgent2.onEvent(1151);
      } else {
        String deviceId = Util.getDeviceId();
        try {
          TianShuAPI.bindDevice(account, deviceId);
        } catch (EurekaException e) {
          TianShuAPI.bindDevice(account, deviceId);
        }
        LogAgent2.onEvent(1146);
      }
      code = 1;
    } catch (TianShuException e) {
      e.printStackTrace();
      Util.error("register", e.toString());
      code = e.getErrorCode();
    }
    callback.onResult(code, null);
  }
}
