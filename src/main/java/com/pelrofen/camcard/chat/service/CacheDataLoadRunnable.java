package com.pelrofen.camcard.chat.service;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;

final class CacheDataLoadRunnable implements Runnable {

    CacheDataLoadRunnable() {
    }

    @Override
    public void run() {
        // Replaces the singleton's cached data with what the registered callbacks load.
        BlockedIMApi.sInstance.cacheData = ChatCallbackHolder.getInstance().getCallbacks().loadCacheData();
    }
}
