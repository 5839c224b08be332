/*
 * Base class for per-channel socket policies. It answers the channel-setup callbacks with fixed
 * defaults, tracks connection state, and passes connect and receive callbacks to a private worker
 * thread, where subclasses refresh and handle messages. A connect triggers a refresh at most once
 * every five minutes. When the app is in the background, a connect also triggers a sync, which is
 * limited to once per five minutes on its own timer. A static helper sends a JSON request through
 * the shared message center and blocks until a ResponseQueueObserver puts the reply or an error
 * object into a one-slot queue.
 */
package com.pelrofen.tsapp.service;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.issocket.ISSocketMessagePolicy;
import com.pelrofen.tianshu.imhttp.Stoken;

import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsMessagePolicy implements ISSocketMessagePolicy {
    /**
     * Set to 0 after an ordinary disconnect, 1 after a connect, and 2 after a disconnect with the
     * login-at-another-place error; isConnected tests for 1.
     */
    protected int connectState = 0;
    /**
     * Set by setApplication; while it is null, sendJsonWithTimeout returns null without sending
     * anything.
     */
    private static Application appContext;
    /**
     * Starts at -1 so the first check always passes, because the current time minus -1 is far
     * above the 300000 ms window.
     */
    private long lastRefreshTime = -1;
    private long lastSyncTime = -1;
    public Context context = null;
    private MessageHandler handler = null;
    private HandlerThread handlerThread = null;

    public AbsMessagePolicy(Context context) {
        this.context = context;
        // The thread is named after the concrete subclass, and the handler runs on its looper, so
        // refresh and onMessageReceived run one at a time and off the socket callback thread.
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        handler = new MessageHandler(handlerThread.getLooper());
    }

    private void throttledRefresh() {
        long currentTime = System.currentTimeMillis();
        // 300 * 1000 ms is five minutes, so a connect that arrives within five minutes of the last
        // accepted refresh does nothing.
        if (currentTime - lastRefreshTime < 300 * 1000) {
            return;
        }
        lastRefreshTime = currentTime;
        refresh();
        // When the app is not in the foreground a sync is also requested, throttled by
        // requestSync's own timer; the cast requires the application context to be a
        // BcrApplication.
        boolean background = !((BcrApplication) context
                .getApplicationContext()).isAppInForeground();
        if (background) {
            requestSync();
            return;
        }
    }

    protected abstract String getChannelName();

    protected abstract String[] getHosts();

    protected abstract void onMessageReceived(JSONObject json);

    protected abstract void refresh();

    protected abstract void sync();

    @Override
    public String[] channels() {
        return new String[] { getChannelName() };
    }

    @Override
    public String[] hostForChannel(String channel) {
        return getHosts();
    }

    @Override
    public boolean isChannelAnonymous(String channel) {
        return false;
    }

    @Override
    public boolean isChannelMonopolize(String channel) {
        return false;
    }

    @Override
    public boolean isInternetConnectionAvailable() {
        return false;
    }

    @Override
    public void channelDidConnect(String channel) {
        connectState = 1;
        // Removing pending refresh messages before sending leaves at most one queued, so several
        // connects that arrive before the worker catches up cause a single refresh.
        handler.removeMessages(100);
        handler.sendEmptyMessage(100);
    }

    @Override
    public void channelDidDisconnect(String channel, int error,
            boolean networkError) {
        // Any other error, network errors included, resets the state to 0.
        if (error == ISSocketAndroid.ISSOCKET_LOGIN_AT_ANOTHER_PLACE) {
            connectState = 2;
        } else {
            connectState = 0;
        }
    }

    @Override
    public void channelDidReadTimeout(String channel, int timeout) {
        Util.d("AbsPolicy", "channelDidReadTimeout channel > " + channel
                + ", identify > " + timeout);
    }

    @Override
    public void channelDidReceiveJSON(JSONObject json, int identify,
            String channel) {
        Util.d("AbsPolicy", "channelDidReceiveJSON channel > " + channel
                + ", identify > " + identify + ", json" + json);
        // Hands the JSON to the worker thread as message 101, so onMessageReceived sees messages
        // in the order they arrived.
        handler.obtainMessage(101, json).sendToTarget();
    }

    @Override
    public void channelDidResolveDNS(String channel, String host) {
        Util.d("AbsPolicy", "channelDidResolveDNS channel > " + channel
                + ", ip > " + host);
    }

    @Override
    public void channelDidStartConnect(String channel) {
    }

    @Override
    public void channelTokenDidExpired(String channel) {
    }

    @Override
    public String userTokenForChannel() {
        return null;
    }

    @Override
    public String userIDForChannel() {
        return null;
    }

    @Override
    public String deviceIDForChannel() {
        return null;
    }

    @Override
    public String clientApp() {
        return null;
    }

    @Override
    public int product(String chaanel) {
        return 0;
    }

    @Override
    public String country() {
        return null;
    }

    @Override
    public String language() {
        return null;
    }

    @Override
    public String appVersion() {
        return null;
    }

    @Override
    public int productProtocolVersion(String arg0) {
        return 0;
    }

    @Override
    public int platform() {
        return 0;
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 100:
                throttledRefresh();
                break;
            case 101:
                JSONObject json = (JSONObject) msg.obj;
                onMessageReceived(json);
                break;
            }
        }
    }

    public boolean isConnected() {
        // Both the state from the last callback and the message center's own view of this channel
        // must agree that the channel is up.
        return connectState == 1
                && !ISSocketMessageCenter.messageCenter()
                        .isChannelDisConnected(getChannelName());
    }

    /**
     * Uses the same five-minute window as refresh but keeps its own timestamp, so a sync can run
     * soon after a refresh; the lock covers callers from the worker thread and from outside.
     */
    public synchronized void requestSync() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSyncTime < 300 * 1000) {
            return;
        }
        lastSyncTime = currentTime;
        sync();
    }

    public void stopWorker() {
        if (handlerThread != null) {
            // Quitting the looper ends the worker thread, and messages posted to the handler after
            // that are not handled.
            handlerThread.getLooper().quit();
        }
    }

    public static void setApplication(Application application) {
        appContext = application;
    }

    public static JSONObject sendJsonMsg2(String channel, JSONObject json,
            int identify) {
        // Uses a fixed timeout of 10, in whatever unit sendJSON expects.
        return sendJsonWithTimeout(channel, json, identify, 10);
    }

    public static JSONObject sendJsonWithTimeout(String channel,
            JSONObject json, int identify, long timeout) {
        if (appContext == null) {
            return null;
        }
        ((BcrApplication) appContext).ensureChannel(channel);

        try {
            Util.d("AbsPolicy", "sendJsonMsg(" + identify + ")");
            Util.info("AbsPolicy", ": " + json.toString());

            // Capacity 1, because the observer adds exactly one result (an ack body or an error
            // object) and take below waits for it.
            ArrayBlockingQueue queue = new ArrayBlockingQueue(1);

            int ret = ISSocketMessageCenter.messageCenter().sendJSON(json,
                    identify, channel, timeout,
                    new ResponseQueueObserver(identify, queue)

                    );

            Util.d("AbsPolicy", "sendJSON(" + identify + "):" + ret);

            // A return of 0 means the message center did not accept the send, so no callback will
            // fill the queue and a -9998 Stoken object is returned at once.
            if (ret == 0) {
                return new Stoken(-9998, null, 0).toJSONObject();
            }

            try {
                // Blocks the calling thread until the observer adds a result.
                return (JSONObject) queue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reached after an interrupt or any exception, including a null json; returns a -9999
            // Stoken object, or null if building that object fails.
            return new Stoken(-9999, null, 0).toJSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
