/*
 * Fetches the channel type list for the current locale, saves it through InfoFlowCacheManager,
 * then reads it back from that cache. The reloaded list becomes an InfoType array in the static
 * Const.infoTypes. When the job was built with refreshCache true, a successful run also marks the
 * info flow list as needing an update. Success depends only on the API's ret being 0; the later
 * steps don't change the return value.
 */
package com.pelrofen.camcard.infoflow.entity;

import android.app.Application;

import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.tianshu.infoflow.InfoType;
import com.pelrofen.tianshu.infoflow.InfoTypeList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryInfoTypeListJob extends BackgroundWorkService.Job {

    /**
     * Set once in the constructor, and checked only after a successful fetch.
     */
    private boolean refreshCache;

    public QueryInfoTypeListJob(String userId, boolean refreshCache) {
        super(userId);
        this.refreshCache = refreshCache;
        this.type = 5210;
    }

    @Override
    public boolean doExecute(Object object, Application application) {
        // 调用api获取频道标签列表
        String userId = (String)object;

        String langType = ChatMediaUtils.getLocaleTag();
        // Only zh-tw and zh-cn are kept; any other tag, for example ja-jp, becomes en-us.
        if (!langType.equals("zh-tw") && !langType.equals("zh-cn")) {
            langType = "en-us";
        }
        InfoTypeList infoTypeList = InfoFlowApi.getInfoTypes(langType);
        boolean isSuccess = false;
        if (infoTypeList.ret==0) {
            InfoFlowCacheManager.getInstance().saveInfoType(infoTypeList,langType);

            // 获取频道标签列表
            String localeTag = ChatMediaUtils.getLocaleTag();
            // Recomputes the tag with the same mapping, so it selects the cache entry that was
            // just saved.
            if (!localeTag.equals("zh-tw") && !localeTag.equals("zh-cn")) {
                localeTag = "en-us";
            }
            InfoTypeList infoTypeList2 = InfoFlowCacheManager.getInstance().loadInfoTypes(localeTag);
            InfoType[] sorted = null;
            // When the cache has nothing for this locale, sorted stays null and Const.infoTypes is
            // set to null.
            if (infoTypeList2==null || infoTypeList2.data==null) {
                // nothing cached for this locale
            } else {
                try {
                    // Goes through toJSONObject and builds a new InfoType for each element in
                    // array order. Any exception, such as a missing data key, leaves sorted null.
                    JSONArray jArrarData = infoTypeList2.toJSONObject().getJSONArray("data");
                    int len = 0;
                    if (jArrarData != null) {
                        len = jArrarData.length();
                        sorted = new InfoType[len];
                        for (int i = 0; i < len; i++) {
                            JSONObject jdata = jArrarData.getJSONObject(i);
                            InfoType it = new InfoType(jdata);
                            sorted[i] = it;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sorted = null;
                }
            }
            // Overwritten on every successful run, including with null.
            Const.infoTypes = sorted;
            ChatMediaUtils.logInfo("QueryInfoTypeListJob ", "Done QueryInfoTypeListJob 5210 " + " Time:" + System.currentTimeMillis());
            if (refreshCache) {
                InfoFlowUtil.markInfoFlowListNeedUpdate(application);
            }

            isSuccess = true;
        }
        return isSuccess;
    }
}
