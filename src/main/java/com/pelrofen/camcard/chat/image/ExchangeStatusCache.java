/*
 * Keeps one process-wide instance, rebuilt whenever getInstance gets an empty key or a key
 * different from the last one loaded. The constructor fills the map from that key's file.
 * updateStatuses and putStatus change the map, and save writes it back; putStatus is the only
 * method that also saves. Every read and write of the map, and the swap of the instance, hold the
 * class lock.
 */
package com.pelrofen.camcard.chat.image;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.imhttp.ExchangeStatusList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Exchange statuses keyed by peer uid. They are persisted per user key as a JSON array in the file
 * Const.CACHE_DIR + key.
 */
public class ExchangeStatusCache {
    private static ExchangeStatusCache instance;
    
    /**
     * Static, so it holds the key of the file last loaded.
     */
    private static String cacheKey;
    
    /** Key of the file this instance saves to. */
    private String fileKey;
    
    /**
     * Maps a peer uid to its status. A uid appears at most once, so when the file lists a uid
     * twice, the later entry wins on load.
     */
    private HashMap<String, ExchangeStatus> statusMap;
    
    private ExchangeStatusCache(String key) {
        statusMap = new HashMap<String, ExchangeStatus>();
        // An empty key keeps the last loaded key as the save target but loads nothing, so that
        // instance starts empty.
        fileKey = TextUtils.isEmpty(key) ? cacheKey : key;
        if (TextUtils.isEmpty(key)) return;
        cacheKey = key;
        
        String jsonStr = ConnectionUtils.readFileToString(Const.CACHE_DIR + cacheKey);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                // A bad element ends the loop; statuses read before it stay in the map.
                for (int i = 0, size = array.length(); i < size; i++) {
                    ExchangeStatus status = new ExchangeStatus(array.getJSONObject(i));
                    statusMap.put(status.uid, status);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * The test is repeated under the lock so that two threads asking for the same new key build
     * only one instance.
     */
    public static ExchangeStatusCache getInstance(Context ctx, String key) {
        if (instance == null || TextUtils.isEmpty(key) 
                || !TextUtils.equals(key, cacheKey)) {
            synchronized (ExchangeStatusCache.class) {
                if (instance == null || TextUtils.isEmpty(key) 
                        || !TextUtils.equals(key, cacheKey)) {
                    instance = new ExchangeStatusCache(key);
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Status 0 removes the peer and any other value replaces its entry. Nothing is written to disk
     * here; call save to keep the changes.
     */
    public void updateStatuses(ExchangeStatusList data) {
        synchronized (ExchangeStatusCache.class) {
            for (ExchangeStatus status : data.data) {
                if (status.status == 0) {
                    String uid = status.uid;
                    statusMap.remove(uid);
                } else {
                    statusMap.put(status.uid, status);
                }
            }
        }
    }
    
    /** Keeps one peer's status (0 drops it, as in updateStatuses) and writes the file. */
    public void putStatus(String uid, int status) {
        synchronized (ExchangeStatusCache.class) {
            if (status == 0) {
                statusMap.remove(uid);
            } else {
                statusMap.put(uid, new ExchangeStatus(uid, status));
            }
        }
        save();
    }

    /**
     * Returns null for an unknown uid.
     */
    public ExchangeStatus getStatus(String key) {
        ExchangeStatus status;
        synchronized (ExchangeStatusCache.class) {
            status =  statusMap.get(key);
        }
        return status;
    }
    
    public void save() {
        synchronized (ExchangeStatusCache.class) {
            JSONArray array = new JSONArray();
            // Entries that fail to serialize are skipped and the rest are still written.
            for (Iterator<Map.Entry<String, ExchangeStatus>> it = statusMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, ExchangeStatus> entry = it.next();
                try {
                    array.put(entry.getValue().toJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ConnectionUtils.writeStringToFile(array.toString(), Const.CACHE_DIR + fileKey, false);
        }
    }
}
