package com.pelrofen.camcard.chat.service;

import com.pelrofen.tianshu.TianShuAPI;

/**
 * Runs when an IM request answers 105 (token expired): the shared IM api takes the account's
 * current token, which the account requests keep renewed.
 */
final class CacheDataLoadRunnable implements Runnable {

    CacheDataLoadRunnable() {
    }

    @Override
    public void run() {
        BlockedIMApi.imApi.token = TianShuAPI.getUserInfo().getToken();
    }
}
