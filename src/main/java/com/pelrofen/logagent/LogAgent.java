/*
 * Collects analytics events (page views, user actions and code traces) through static calls and
 * puts each on a bounded in-memory queue. A background thread takes each event, wraps it with the
 * user and device fields held in static variables, and sends it over the socket channel. Events
 * whose send fails are written to a database cache. That cache is replayed on a separate thread
 * when the channel reports a connection. Init must run before any event call, because record
 * throws while no instance exists.
 */
package com.pelrofen.logagent;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelrofen.logagent.channel.ChannelSDK;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogAgent implements ChannelSDK.ChannelStatusCallback, Runnable {

    private static LogAgent sLogAgent;

    /**
     * Short JSON keys on the wire: type, pi, ai, ti and d describe one event, t is added only when
     * it is cached, and ui, ov, vd, md, sr and data sit on the enclosing base object.
     */
    static final String KEY_ACTIONID = "ai";

    static final String KEY_EVENT_TYPE = "type";

    static final String KEY_EXTRA_DATA = "d";

    static final String KEY_GPS_LG = "lg";

    static final String KEY_GPS_LT = "lt";

    static final String KEY_LOG_DATA = "data";

    static final String KEY_LOG_TIME = "t";

    static final String KEY_MODULE = "md";

    static final String KEY_OS_VER = "ov";

    static final String KEY_PAGEID = "pi";

    static final String KEY_SCREEN = "sr";

    static final String KEY_TRACEID = "ti";

    static final String KEY_USERID = "ui";

    static final String KEY_VENDOR = "vd";

    /**
     * 不输出log
     */
    public static final int LEVEL_NONE = 0;

    /**
     * 输出所有log
     */
    public static final int LEVEL_INFO = 1;

    static final String TYPE_ACTION = "action";

    static final String TYPE_PAGEVIEW = "pageview";

    static final String TYPE_TRACE = "trace";

    /**
     * Only LEVEL_INFO turns console output on; any other value keeps log() silent.
     */
    static int sLogLevel = 0;

    static String sModel;

    static String sOSVersion;

    static String sScreen;

    static String sUserId;

    static String sVendorId;

    /**
     * Timeout passed as the third argument of sendMsg for live sends; cached replays pass a
     * literal 3.
     */
    final int DEFAULT_TIMEOUT = 3;

    /**
     * Function code passed with every sendMsg call, both live and replayed.
     */
    final int LOG_FUNC = 2701;

    /**
     * Nonzero result used when no channel is set, so run() stores the event on disk instead of
     * dropping it.
     */
    final int ERROR_CHANNEL_NOT_INIT = -10001;

    /**
     * Starting at -1 makes the first onConnected always pass the TIME_DELAY check.
     */
    long mLastConnectionTime = -1;

    /**
     * 1000 * 60 * 2 = 120000 ms, the minimum gap between two connections that trigger a cache
     * replay.
     */
    final long TIME_DELAY = 1000 * 60 * 2;

    /**
     * 内存缓存队列
     */
    private ArrayBlockingQueue<JSONObject> mQueue;

    private Thread mThread;

    private SocketInterface mChannel;

    private Application mApp;

    /**
     * 数据库缓存
     */
    private DBCache mDBCache;

    /**
     * Opens the disk cache before the worker thread starts, because a failed send in run() writes
     * to mDBCache. Registering this object as the channel callback is what lets onConnected start
     * replays.
     */
    private LogAgent(Application app, SocketInterface channel) {
        mApp = app;
        initDiskCache();
        if (channel != null) {
            channel.setCallback(this);
        }
        mChannel = channel;
        // Holds at most 100 pending events; sendToQueue drops any event that arrives while the
        // queue is full.
        mQueue = new ArrayBlockingQueue<JSONObject>(100);
        mThread = new Thread(this, LogAgent.class.getName());
        // 设置线程的优先级
        mThread.setPriority(Thread.NORM_PRIORITY - 1);
        mThread.start();
        log("LogAgent init");
    }

    /**
     * 初始化LogAgent，必须先调用初始化后方可使用<br>
     * 若调用了其他接口，可能会收到RunTime异常
     * 
     * @param app
     * @param appId
     * @param appKey
     * @param appSecret
     * @param service
     * @return
     */
    public static int Init(Application app, int appId, String appKey, String appSecret, String service) {
        // A repeated call returns 0 without building a new ChannelSDK.
        if (sLogAgent != null) {
            return 0;
        }
        ChannelSDK sdk = new ChannelSDK(app, appId, appKey, appSecret, service);
        return Init(app, sdk);
    }

    /**
     * 更新Socket通道
     * 
     * @param channel
     * @return
     */
    public static int UpdateSocketChannel(SocketInterface channel) {
        // Before Init this does nothing and still returns 0.
        if (sLogAgent != null) {
            sLogAgent.setChannel(channel);
        }
        return 0;
    }

    /**
     * 上报用户操作的事件: 用户点击、拖拽、页面滚动等
     */
    public static void action(String pageId, String actionId, JSONObject extraData) {

        try {
            JSONObject actionObj = new JSONObject();
            actionObj.put(LogAgent.KEY_EVENT_TYPE, LogAgent.TYPE_ACTION);
            actionObj.put(KEY_PAGEID, pageId);
            actionObj.put(KEY_ACTIONID, actionId);
            // When extraData is null, org.json's put removes the key, so the event has no d field.
            actionObj.put(KEY_EXTRA_DATA, extraData);
            record(actionObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the first count entries of list. This matches the sent records because sendCacheLog
     * counts successes in list order and stops at the first failure.
     */
    private void deleteFromCache(ArrayList<LogData> list, int count) {
        log("deleteFromCache");
        long[] ids = new long[count];
        for (int i = 0, j = 0; i < count; i++, j++) {
            ids[j] = list.get(i).id;
        }
        mDBCache.deleteFromCache(ids);
    }

    private void initDiskCache() {
        // 创建或者打开日志数据库
        mDBCache = new DBCache(mApp);
    }

    public static JsonBuilder json() {
        return new JsonBuilder();
    }

    private ArrayList<LogData> loadFromDiskCache(int count) {
        log("loadFromDiskCache(" + count + ")");
        return mDBCache.loadFromCache(count);
    }

    private void log(String string) {
        if (LEVEL_INFO == sLogLevel) {
            System.out.println("LogAgent " + string);
        }
    }

    /**
     * 上报画面事件
     * 
     * @param pageId
     */
    public static void pageView(String pageId) {
        pageView(pageId, null);
    }

    /**
     * Runs on the caller's thread, so the missing-Init RuntimeException reaches the code that
     * reported the event.
     */
    private static void record(JSONObject json) {
        if (sLogAgent == null) {
            RuntimeException err = new RuntimeException("记录log之前，需要调用Init()函数");
            throw err;
        }
        sLogAgent.sendToQueue(json);
    }

    /**
     * Splits the wrapped message: the one-element data array is removed from the base object, and
     * its event gets a time in seconds. Base and event are then stored separately.
     */
    private void saveToDiskCache(JSONObject baseData, long time) {
        log("saveToDiskCache" + baseData.toString());
        try {
            JSONArray data = (JSONArray) baseData.remove(KEY_LOG_DATA);
            JSONObject logData = data.getJSONObject(0);
            logData.put(KEY_LOG_TIME, time);
            mDBCache.saveToCache(baseData, logData, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups consecutive records whose base info matches into one message and sends each group. It
     * returns how many records, counted from the start, were sent before the first failure.
     * Example: for records A, A, B, the two A records go out as one message; if the B send then
     * fails, the result is 2.
     */
    private int sendCacheLog(ArrayList<LogData> list) {
        log("sendCacheLog");
        int result = 0;
        int length = 0;
        try {
            length = list.size();
            // The first record's base object is reused as the message and receives the data array.
            JSONObject basicData = list.get(0).baseData;
            JSONArray logArray = new JSONArray();// log数据

            basicData.put(KEY_LOG_DATA, logArray);
            for (int i = 0; i < length; i++) {
                LogData logData = list.get(i);
                if (isSame(logData.baseData, basicData)) {
                    logArray.put(logData.logData);
                }
                else {
                    // The base info changed, so the finished group is sent before a new group
                    // starts with this record.
                    int sendRet = mChannel.sendMsg(basicData, LOG_FUNC, 3);
                    if (sendRet == 0) {
                        result += logArray.length();
                    }
                    else {
                        // Stopping here keeps the result a prefix count, which deleteFromCache
                        // relies on.
                        return result;
                    }
                    basicData = logData.baseData;
                    logArray = new JSONArray();
                    logArray.put(logData.logData);
                    basicData.put(KEY_LOG_DATA, logArray);
                }

            }
            if (logArray.length() > 0) {
                int sendRet = mChannel.sendMsg(basicData, LOG_FUNC, 3);
                if (sendRet == 0) {
                    result += logArray.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Replays the cache in batches of 50 until the cache is empty or a batch is only partly sent.
     * The unsent rest stays stored for the next connection.
     */
    private void sendCachedLogs() {
        while (true) {
            ArrayList<LogData> list = loadFromDiskCache(50);
            if (list == null || list.size() <= 0) {
                break;
            }
            int result = sendCacheLog(list);
            log("sendCacheLog " + result);
            int size = list.size();
            if (result > 0) {
                deleteFromCache(list, result);
            }
            if (result < size) {
                break;
            }
        }
    }

    private void setChannel(SocketInterface channel) {
        if (channel != null) {
            channel.setCallback(this);
            mChannel = channel;
        }
    }

    /**
     * 设置log的输出级别
     * 
     * @param level 0 不输出log 1：输出log
     */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * 上报代码跟踪事件
     * 
     * @param pageId
     * @param traceId
     * @param extraData
     */
    public static void trace(String pageId, String traceId, JSONObject extraData) {

        try {
            JSONObject traceObj = new JSONObject();
            traceObj.put(LogAgent.KEY_EVENT_TYPE, LogAgent.TYPE_TRACE);
            traceObj.put(KEY_PAGEID, pageId);
            traceObj.put(KEY_TRACEID, traceId);
            traceObj.put(KEY_EXTRA_DATA, extraData);
            record(traceObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置用户信息
     * 
     * @param userId 用户id
     * @param vendorId 用户来源
     */
    public static void updateBaseInfo(String userId, String vendorId) {
        sUserId = userId;
        sVendorId = vendorId;
    }

    /**
     * Reads the static user and device fields when the event is sent, not when it was recorded. An
     * event queued before updateBaseInfo therefore gets the newer values.
     */
    private JSONObject wrapData(JSONObject logData) {
        JSONObject baseObj = new JSONObject();
        try {
            baseObj.put(KEY_USERID, sUserId);
            baseObj.put(KEY_OS_VER, sOSVersion);
            baseObj.put(KEY_VENDOR, sVendorId);
            baseObj.put(KEY_MODULE, sModel);
            baseObj.put(KEY_SCREEN, sScreen);
            JSONArray array = new JSONArray();
            array.put(logData);
            baseObj.put(KEY_LOG_DATA, array);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseObj;
    }

    /**
     * Compares only user id, OS version and vendor; model and screen are ignored when grouping
     * cached records.
     */
    public boolean isSame(JSONObject oldObj, JSONObject newObj) {
        boolean result = TextUtils.equals(oldObj.optString(KEY_USERID), newObj.optString(KEY_USERID))
                && TextUtils.equals(oldObj.optString(KEY_OS_VER), newObj.optString(KEY_OS_VER))
                && TextUtils.equals(oldObj.optString(KEY_VENDOR), newObj.optString(KEY_VENDOR));
        return result;
    }

    @Override
    public void onConnected() {
        log("onConnected");
        if (mChannel == null) {
            return;
        }
        long connectTime = System.currentTimeMillis();
        // Example: a reconnect 60000 ms after the previous one is within 120000 ms and starts no
        // replay. The timestamp is still updated on every call.
        if (connectTime - mLastConnectionTime > TIME_DELAY) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    sendCachedLogs();
                }
            }).start();
        }
        mLastConnectionTime = connectTime;
    }

    @Override
    public void onDisconnected(int error) {

    }

    /**
     * Worker loop: take() blocks until an event arrives, and the time is taken in seconds.
     * Exceptions are caught inside the loop so the thread keeps running.
     */
    @Override
    public void run() {
        while (true) {
            try {
                JSONObject item = mQueue.take();
                long time = System.currentTimeMillis() / 1000;
                JSONObject baseObj = wrapData(item);

                int ret = ERROR_CHANNEL_NOT_INIT;
                if (mChannel != null) {
                    ret = mChannel.sendMsg(baseObj, LOG_FUNC, DEFAULT_TIMEOUT);
                }
                log("run send result " + ret);
                if (ret != 0) {
                    saveToDiskCache(baseObj, time);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * offer() never blocks the caller; it returns false and the event is discarded when the queue
     * holds 100 items.
     */
    public void sendToQueue(JSONObject json) {
        boolean result = mQueue.offer(json);
        log("sendToQueue (" + result + ")");
    }

    /**
     * 上报画面的事件，同时上报页面的相关数据
     * 
     * @param pageId
     * @param extraData
     */
    public static void pageView(String pageId, JSONObject extraData) {

        try {
            JSONObject logObj = new JSONObject();
            logObj.put(LogAgent.KEY_EVENT_TYPE, LogAgent.TYPE_PAGEVIEW);
            logObj.put(KEY_PAGEID, pageId);
            logObj.put(KEY_EXTRA_DATA, extraData);
            record(logObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化LogAgent，必须先调用初始化后方可使用<br>
     * 若调用了其他接口，可能会收到RunTime异常
     * 
     * @param app
     * @param channel
     * @return
     */
    public static int Init(Application app, SocketInterface channel) {
        if (sLogAgent != null) {// 已经初始化
            return 0;
        }
        // The instance, and so its worker thread, is created before the device fields below are
        // filled in.
        sLogAgent = new LogAgent(app, channel);
        sModel = Build.MODEL;
        sOSVersion = Build.VERSION.RELEASE;

        final DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Formatted as height then width, e.g. 1920x1080.
        sScreen = new StringBuilder().append(dm.heightPixels).append("x").append(dm.widthPixels).toString();

        return 0;
    }
}
