/*
 * Serves as the TianShu API's logger and per-user cache store. Log text goes to
 * BcrApplication.logCallback. Cached values live in the CacheManager user cache for the given uid,
 * and list values are stored as fastjson arrays. The put, append and get methods skip an empty uid
 * and catch every exception, logging it instead of throwing. onReloginFailed starts a logout on a
 * background executor unless it is throttled.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelrofen.camcard.settings.LogoutTask;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.util.executor.AppExecutors;

import java.util.Vector;

import lib.core.cache.CacheManager;

class TianShuCacheCallback implements TianShuAPI.ApiLogger {
    final BcrApplication application;

    TianShuCacheCallback(BcrApplication application) {
        this.application = application;
    }

    @Override
    public void log(String msg) {
        BcrApplication.logCallback(msg);
    }

    @Override
    public void appendCacheValue(String key, String value, String uid) {
        // A null or empty uid has no user cache to write to, so the call does nothing.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        try {
            BcrApplication.logCallback("Caching:" + key + " value:" + value + " for uid:" + uid);
            String valueList = CacheManager.getInstance().getUserCache(uid).getValue(key);
            // Reads the stored JSON array back into a Vector. A null result starts a new list.
            Vector<String> valueVector = JSON.parseObject(valueList, Vector.class);
            if (valueVector == null) {
                valueVector = new Vector<String>();
            }
            // Keeps values unique. Appending "a" twice stores ["a"] once, with the same list
            // written back.
            if (!valueVector.contains(value)) {
                valueVector.add(value);
            }
            CacheManager.getInstance().getUserCache(uid).putValue(key, JSON.toJSONString(valueVector));
        } catch (Exception e) {
            BcrApplication.logCallback(e.toString());
        }
    }

    @Override
    public void onReloginFailed() {
        long nowTime = System.currentTimeMillis();
        Activity currenyActivity = application.mCurrentActivity;
        // Skipped when the current activity is the login screen, or when lastSyncTime is within
        // 1000 ms of now in either direction. A burst of failed relogins therefore starts one
        // logout.
        if (currenyActivity != null && (currenyActivity instanceof LoginAccountActivity)
                || (Math.abs(application.lastSyncTime - nowTime) < 1000L)) {
            return;
        }
        BcrApplication.logCallback("重新登录失败，走登出逻辑");
        // Stamps the time before launching so that the throttle check above sees this attempt.
        application.lastSyncTime = nowTime;
        LogoutTask logout = new LogoutTask(true, application);
        AppExecutors.getInstance().execute(logout);
    }

    @Override
    public void putCache(String key, String value, String uid) {
        try {
            if (!TextUtils.isEmpty(uid)) {
                BcrApplication.logCallback("Caching:" + key + " value:" + value + " for uid:" + uid);
                CacheManager.getInstance().getUserCache(uid).putValue(key, value);
            }
        } catch (Exception e) {
            BcrApplication.logCallback(e.toString());
        }
    }

    @Override
    public String getCache(String key, String uid) {
        String value = null;
        try {
            if (!TextUtils.isEmpty(uid)) {
                value = CacheManager.getInstance().getUserCache(uid).getValue(key);
                BcrApplication.logCallback("Get Cache:" + key + " value:" + value + " for uid:" + uid);
            }
        } catch (Exception e) {
            BcrApplication.logCallback(e.toString());
            // A failure returns null, the same as a missing value or an empty uid, so callers
            // cannot tell these cases apart.
            return null;
        }
        return value;
    }

    @Override
    public Vector getCacheList(String key, String uid) {
        Vector vecotr = null;
        try {
            if (!TextUtils.isEmpty(uid)) {
                String valueList = CacheManager.getInstance().getUserCache(uid).getValue(key);
                BcrApplication.logCallback("Get Cache:" + key + " value:" + valueList + " for uid:" + uid);
                // Stays null when uid is empty or when reading or parsing throws.
                vecotr = JSON.parseObject(valueList, Vector.class);
            }
        } catch (Exception e) {
            BcrApplication.logCallback(e.toString());
        }
        return vecotr;
    }

    @Override
    public void clearCache(String[] keys, String uid) {
        try {
            // Unlike the other cache methods, this one does not check uid. Any exception is caught
            // and logged.
            CacheManager.getInstance().getUserCache(uid).removeValuesForKeys(keys);
            BcrApplication.logCallback("Removing all cache for:" + uid);
        } catch (Exception e) {
            BcrApplication.logCallback(e.toString());
        }
    }
}
