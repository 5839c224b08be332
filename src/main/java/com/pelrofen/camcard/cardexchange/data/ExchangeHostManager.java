/*
 * Finds the host of the exchange socket server and keeps the "CamCard" channel connected to it.
 * connect registers an ExchangePolicy with the host cached in default shared preferences, or
 * fetched from the server when nothing is cached, and then starts the channel service. Later
 * location changes go through updateLocation, whose background LocationUpdateTask, like
 * HostUpdateTask, rewrites the cached host and restarts the channel. failureCount, updating and
 * lastLocation are written by LocationUpdateTask on its own thread.
 */
package com.pelrofen.camcard.cardexchange.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.service.ChannelService;
import com.pelrofen.tsapp.service.PolicySet;

import app.util.AppUtils;

/**************************************************
 * 此类知道如何连接到交换的服务
 **************************************************/

public class ExchangeHostManager {
    
    
    /**
     * Used for shared preferences and the channel service; the update tasks read it as well.
     */
    public Context context;
    
    int failureCount = 0;//已经有多少次没有有效改变,3 次后不再更新了
    boolean updating = false;//正在更新
    /**
     * Location of the last finished lookup, set by LocationUpdateTask even when that lookup
     * returns null.
     */
    String lastLocation = null;
    
    public ExchangeHostManager(Context context) {
        this.context = context;
    }
    
    
    
    /**
     * Cached host under KEY_EXCHANGE_SOCKET_HOST, or null when none has been saved.
     */
    final String getLocalHost() {
        String host = PreferenceManager.getDefaultSharedPreferences(context).
                getString("KEY_EXCHANGE_SOCKET_HOST", null);
        ChatMediaUtils.logInfo("IS-EXCHANGE-UTIL", "getLocalHost:" + host);
        return host;
    }
    
    
    /**
     * Asks the server for the host; a TianShuException is logged and turned into null.
     * LocationUpdateTask passes null as userId.
     */
    final String fetchServerHost(String location, String userId) {
        try {
            return TianShuAPI.queryExchangeServer(location, userId);
        } catch (TianShuException e) {
            e.printStackTrace();
        }
        return null;
    }
    

    /**************************************************
     * 更新所在地的交换服务主机的IP
     **************************************************/
    public void updateLocation(String location) {
        // The three early returns stop lookups after three unchanged results, skip a repeated
        // location, and skip while a task runs; updating is only set once the new thread starts.
        if(failureCount >= 3) { //更新没有结果超过了3 次了
            return;
        }
        
        //没有变化的话不更新
        if(lastLocation != null && lastLocation.equals(location)) {
            return;
        }
        
        //正在处理中的话不更新
        if(updating) {
            return;
        }
        
        new Thread(new LocationUpdateTask(this, location)).start();
    }
    
    /**************************************************
     * 连接到交换服务，获取一个当前主机IP先进行连接，然后启动一个异步服务去更新主机IP
     **************************************************/
    public void connect(Handler handler, final String userId, final String location) {
        
        //检查是否已经注册
        String ifEx = "CamCard";
        
        // A policy already registered for "CamCard" means an earlier connect set the channel up.
        ExchangePolicy exchangePolicy = (ExchangePolicy)PolicySet.getInstance().getPolicy(ifEx);
        if(exchangePolicy == null) { //没注册，这里需要第一次连接
            String host = getLocalHost();
            // With no cached host, connect asks the server at most twice and caches the result.
            // With a cached host, connect uses it at once and starts HostUpdateTask to refresh it
            // in the background.
            if ( host == null ) {
                host = fetchServerHost(location, userId);
                if(host == null) {//再试一次
                    host = fetchServerHost(location, userId);
                }
                ChatMediaUtils.logInfo("IS-EXCHANGE-UTIL", "getExchangeServerHost:" + host);
                //保存到本地
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("KEY_EXCHANGE_SOCKET_HOST", host).commit();
            }
            else {//如果有本地
                //异步更新下通过userId 实际的服务IP
                new Thread(new HostUpdateTask(this, location, userId)).start();
            }
            
            // If both lookups failed, no policy is registered and no channel is started, so the
            // next connect tries again.
            if ( host != null ) {
                
                exchangePolicy = new ExchangePolicy(host, context, handler);
                PolicySet.getInstance().registerPolicy(exchangePolicy);
                
                startChannel(host);
            }
        }
        else { //原来已经注册过的注册成当前
            // On reuse only the handler is swapped, and the channel service is started with a null
            // host, leaving the policy's host unchanged.
            exchangePolicy.handler = handler;
            startChannel(null);
        }
        
        
    }   
    

    /**
     * Clears the handler only if it is the one passed in, so a newer handler set by a later
     * connect stays in place.
     */
    public void unregisterHandler(Handler callback) {
        String ifEx = "CamCard";
        ExchangePolicy exchangePolicy = (ExchangePolicy)PolicySet.getInstance().getPolicy(ifEx);
        if(exchangePolicy != null) {//已经注册过
            if(exchangePolicy.handler != null && exchangePolicy.handler.equals(callback)) {
                exchangePolicy.handler = null;
            }
        }
    }
    
    
    
    /**************************************************
     * 启动交换服务连接
     **************************************************/
    public void startChannel(String host) {
        // The host and the single channel name go to ChannelService as extras; the null host from
        // connect's reuse path is passed through as it is.
        Bundle extra = AppUtils.bundleWithString("EXTRA_SOCKET_HOST", host);
        extra.putStringArray("EXTRA_CHANNELS", new String[] { "CamCard" });
        ChannelService.startChannelService(context, "com.pelrofen.camcard.ACTION_START_CHANNEL", extra);
    }
    
    
    /**************************************************
     * 判断是否已经连接到交换服务
     **************************************************/
    public boolean isConnected() {
        return ISSocketMessageCenter.messageCenter().isChannelConnected("CamCard");
    }
    
    
}
