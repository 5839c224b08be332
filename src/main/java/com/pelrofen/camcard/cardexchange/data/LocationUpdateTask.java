/*
 * Background lookup started by ExchangeHostManager.updateLocation: it asks the server for the host
 * of a location without a user id, and restarts the channel when the answer differs from the
 * cached host.
 */
package com.pelrofen.camcard.cardexchange.data;

import android.preference.PreferenceManager;

import com.pelrofen.camcard.chat.ChatMediaUtils;

class LocationUpdateTask implements Runnable {
    final ExchangeHostManager manager;
    final String location;
    
    LocationUpdateTask(ExchangeHostManager manager, String location) {
        this.manager = manager;
        this.location = location;
    }

    @Override
    public void run() {
        // Set on this thread; it blocks further updateLocation tasks until it is cleared at the
        // end.
        manager.updating = true;
        
        String host = manager.fetchServerHost(location, null);
        
        // Recorded before the result is checked, so a failed lookup for this location is not
        // retried.
        manager.lastLocation = location;
        
        String localHost = manager.getLocalHost();
        // An unchanged host counts toward the limit of three in updateLocation. A null host,
        // whether or not one is cached, changes nothing.
        if( localHost != null && localHost.equals(host)) {//不变处理
            manager.failureCount++;
        } else if (host != null) {
            
            ChatMediaUtils.logWarn("IS-EXCHANGE-UTIL","xxxxxxxxxxx updateLoc");
            
            //顺便保存到本地
            PreferenceManager.getDefaultSharedPreferences(manager.context).edit().
                putString("KEY_EXCHANGE_SOCKET_HOST", host).commit();

            //重起连接
            manager.startChannel(host);
        }
        manager.updating = false;

    }

}
