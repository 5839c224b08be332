/*
 * Background task started by ExchangeHostManager.connect when a cached host exists: it asks the
 * server for the host by location and user id. Only when the answer is non-null and differs from
 * the cached host does it store the new host and restart the channel with it.
 */
package com.pelrofen.camcard.cardexchange.data;

import android.preference.PreferenceManager;

class HostUpdateTask implements Runnable {
    
    final ExchangeHostManager manager;
    final String location;
    final String userId;
    
    HostUpdateTask(ExchangeHostManager manager, String location, String userId) {
        this.manager = manager;
        this.location = location;
        this.userId = userId;
    }
    
    @Override
    public void run() {
        String host = manager.fetchServerHost(location, userId);
        String localHost = manager.getLocalHost();
        // 可能主机IP 就没换过
        if (host != null && !host.equals(localHost)) {
            // 保存到本地
            PreferenceManager.getDefaultSharedPreferences(manager.context).edit()
                    .putString("KEY_EXCHANGE_SOCKET_HOST", host).commit();
            // 重起连接
            manager.startChannel(host);
        }

    }

}
