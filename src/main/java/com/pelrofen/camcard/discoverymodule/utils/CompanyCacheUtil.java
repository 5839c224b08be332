/*
 * Caches discovery data as JSON text files in the app cache directory and keeps a company-list
 * timestamp in the default SharedPreferences. Each getter reads its file through readCacheFile and
 * parses it into a result object, returning null when the file is absent, empty or fails to parse.
 * Each saver serializes its object to JSON and hands it to writeCacheFile, which replaces the
 * file. The advance search filter file and the timestamp key both include the host app key, so
 * each app key keeps its own copy. The static preferences field is created on the first timestamp
 * call and reused afterwards.
 */
package com.pelrofen.camcard.discoverymodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;
import com.pelrofen.tianshu.enterpriseinfo.HotKeywordResult;
import com.pelrofen.tianshu.enterpriseinfo.NavigationBarResult;

import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司查询缓存文件以及 SharedPreference 工具类
 *
 */
public class CompanyCacheUtil {
    /**
     * Prefix only; the host app key is appended before each use, so each key gets its own stored
     * time.
     */
    private static final String SP_KEY_QUERY_COMPANY_LIST_TIME = "KEY_QUERY_COMPANY_LIST_TIME";

    /**
     * Filled lazily from the first Context passed to getCompanyListTime or setCompanyListTime,
     * then shared by every later call.
     */
    static SharedPreferences preferences;

    public static HotKeywordResult getHotKeywordResult(Context context) {
        // Stays null when the file is missing or empty, or when parsing throws JSONException.
        HotKeywordResult navigationBarResult = null;
        String json = readCacheFile(context, "hot_keyword.json");
        if (!TextUtils.isEmpty(json)) {
            try {
                navigationBarResult = new HotKeywordResult(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return navigationBarResult;
    }

    /**
     * Works the same way as getHotKeywordResult, but reads from navigation_bar.json.
     */
    public static NavigationBarResult getNavigationBarResult(Context context) {
        NavigationBarResult navigationBarResult = null;
        String json = readCacheFile(context, "navigation_bar.json");
        if (!TextUtils.isEmpty(json)) {
            try {
                navigationBarResult = new NavigationBarResult(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return navigationBarResult;
    }

    public static String getCacheDirPath(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            // The fallback is a relative path made by joining the package version directly with
            // "Find_Company", with no separator between them.
            cacheDir = new File(DiscoveryApplication.hostApp.getPackageVersion()+"Find_Company");
        }
        if (!cacheDir.exists()) {
            // The result of mkdirs is ignored; a failed create only shows up later as a missing
            // file or an open error.
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    public static IndustryList getIndustryList(Context context) {
        // The catch covers any Exception, so failures inside the IndustryList constructor also end
        // in null.
        try {
            String json = readCacheFile(context, "industry.json");
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                return new IndustryList(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getCompanyListTime(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Returns 0 when no time has been stored for this app key yet.
        return preferences.getLong(AppUtils.newBuilderOf(SP_KEY_QUERY_COMPANY_LIST_TIME).append(DiscoveryApplication.hostApp.getAppKey()).toString()
                , 0);
    }

    /**
     * 直接读取整个文件的内容
     *
     * @param context
     * @param fileName
     * @return 读取到的内容
     */
    public static String readCacheFile(Context context, String fileName) {
        String pathname;
        // The pathname is assigned inside the condition. Because of short-circuiting, it is only
        // built when fileName is non-empty, and null is returned before any stream is opened.
        if (TextUtils.isEmpty(fileName) || !AppUtils.fileExists(pathname=AppUtils.appendAndBuild(AppUtils.newBuilderOf(getCacheDirPath(context)),File.separator,fileName))) {
            return null;
        }

        String content = null;
        FileInputStream in = null;
        ByteArrayOutputStream out = null;

        try{
            in = new FileInputStream(pathname);
            out = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1, so a file of any length is gathered
            // into out.
            byte[]buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf))!=-1) {
                out.write(buf,0,len);
            }
            // Decodes with the platform default charset, which matches the getBytes call in
            // writeCacheFile. If the read fails, content remains null.
            content = out.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Both streams are closed whether the read succeeded or threw.
            com.pelrofen.camcard.Util.closeQuietly(out);
            com.pelrofen.camcard.Util.closeQuietly(in);
        }
        return content;
    }

    public static void saveHotKeywordResult(Context context, HotKeywordResult hotKeywordResult) {
        try {
            String json = hotKeywordResult.toJSONObject().toString();
            writeCacheFile(context, "hot_keyword.json", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveNavigationBarResult(Context context, NavigationBarResult navigationBarResult) {
        try {
            String json = navigationBarResult.toJSONObject().toString();
            writeCacheFile(context, "navigation_bar.json", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setCompanyListTime(Context context, long currentTimeMillis) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // commit writes synchronously, so a getCompanyListTime call right after this sees the new
        // value.
        preferences.edit().putLong(AppUtils.newBuilderOf(SP_KEY_QUERY_COMPANY_LIST_TIME).append(DiscoveryApplication.hostApp.getAppKey()).toString()
                , currentTimeMillis).commit();
    }

    /**
     * 写文件数据（append：false）
     *
     * @param pContext
     * @param fileName
     * @param content
     */
    public static void writeCacheFile(Context pContext, String fileName, String content) {
        // Null or empty content writes nothing and leaves any existing file untouched.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        String path = getCacheDirPath(pContext);
        File file = new File(AppUtils.appendAndBuild(AppUtils.newBuilderOf(path),File.separator,fileName));
        if (file.exists()) {
            // The old file is removed first, so the new content fully replaces it instead of being
            // appended.
            file.delete();
        }
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(file);
            out.write(content.getBytes());
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            com.pelrofen.camcard.Util.closeQuietly(out);
        }
    }

    /**
     * 读取上次保存的筛选选项内容
     *
     * @param context
     * @return
     */
    public static AdvanceSearchFilter getAdvanceSearchFilter(Context context) {
        AdvanceSearchFilter filter = null;
        try {
            // The file name is built the same way as in saveAdvanceSearchFilter. Any exception,
            // including one raised by a missing or unparsable file, is caught and makes the method
            // return null.
            String json = readCacheFile(context, DiscoveryApplication.hostApp.getAppKey()+"_advance_search_filter.json");
            JSONObject jsonObject = new JSONObject(json);
            filter = new AdvanceSearchFilter(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * 保存筛选选项内容
     *
     * @param context
     * @param filter
     */
    public static void saveAdvanceSearchFilter(Context context, AdvanceSearchFilter filter) {
        try {
            String content = filter.toJSONObject().toString();
            // Prefixed with the host app key so each key keeps its own saved filter.
            writeCacheFile(context, DiscoveryApplication.hostApp.getAppKey() + "_advance_search_filter.json", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
