/*
 * Lazily builds an in-memory map from a from type to its FromRelationMap entry. On first use it
 * loads the JSON saved in preferences; if that yields no entries, it calls fetchAndSave, which
 * sends command 2612 and saves a successful reply under the same key. Once the map exists, lookups
 * use only the map and preferences are not read again.
 */
package com.pelrofen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.tianshu.imhttp.CardFromEntity;
import com.pelrofen.tianshu.imhttp.CardFromEntity.FromRelationMap;
import com.pelrofen.tsapp.service.AbsMessagePolicy;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FromRelationCache {
    private static FromRelationCache instance = new FromRelationCache();
    /**
     * Stays null until an entity with at least one entry is cached; while it is null, each
     * getFromRelation call repeats both the load and the fetch.
     */
    private ConcurrentHashMap<Integer, FromRelationMap> relationMap = null;
    private FromRelationCache() {
    }
    public static FromRelationCache getInstance() {
        return instance;
    }
    
    public FromRelationMap getFromRelation(Context context, int from) {
        if (relationMap == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String text = prefs.getString("KEY_FROM_RELATION", null);
            CardFromEntity from_relation = null;
            if (!TextUtils.isEmpty(text)) {
                try {
                    // A malformed saved string is printed and skipped, which falls through to the
                    // fetch.
                    from_relation = new CardFromEntity(new JSONObject(text));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (from_relation != null) {
                cacheEntity(from_relation);
            }
            // 如果没有relationMap,则向服务器请求NAME信息如果本地没有的话
            if (relationMap == null) {
                from_relation = fetchAndSave(context);
                cacheEntity(from_relation);
            }
        }
        // An unknown from value returns null, and so does every value when neither source produced
        // entries.
        if (relationMap != null && relationMap.containsKey(from)) {
            return relationMap.get(from);
        }
        return null;
    }

    private void cacheEntity(CardFromEntity from_relation) {
        if (from_relation != null && from_relation.data != null
                && from_relation.data.length > 0) {
            if (relationMap == null) {
                relationMap = new ConcurrentHashMap<>();
            }
            FromRelationMap[] array = from_relation.data;
            // Entries are keyed by from_type; null entries are skipped, and a later duplicate type
            // replaces the earlier one.
            for (FromRelationMap d : array) {
                if (d != null) {
                    relationMap.put(d.from_type, d);
                }
            }
        }
    }

    // Persists the fetched result to preferences; returns it on success, else null.
    public CardFromEntity fetchAndSave(Context context) {
        JSONObject body = new JSONObject();
        CardFromEntity entity;
        int cmdReqGetFromRelation = 2612;

        entity = new CardFromEntity(AbsMessagePolicy.sendJsonMsg2("DPSMessage", body, cmdReqGetFromRelation));
        // If the reply cannot be turned back into JSON, nothing is saved, yet the entity is still
        // returned and cached, so the fetch repeats only on the next process start.
        if (entity.isSuccess()) {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit()
                        .putString("KEY_FROM_RELATION", entity.toJSONObject().toString())
                        .commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return entity;
        }
        return null;
    }
}
