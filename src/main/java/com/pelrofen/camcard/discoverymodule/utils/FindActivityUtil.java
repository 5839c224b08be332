package com.pelrofen.camcard.discoverymodule.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.DiscoveryHost;
import com.pelrofen.camcard.discoverymodule.data.ActivityModuleEntity;
import com.pelrofen.camcard.discoverymodule.data.ExchangeActivityEntity;
import com.pelrofen.camcard.discoverymodule.data.ModuleListEntity;
import com.pelrofen.tianshu.TianShuAPI;

import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 发现->活动 接口
 */
public class FindActivityUtil {
    /**
     * Called once per fetch. true only when the server returned a newer version and it was stored;
     * false on null context, throttling, no network or an exception. If the server code is
     * non-zero or the version is not newer, it is not called at all.
     */
    public static interface ResultListener {
        void onResult(boolean updateSuccess);
    }
    /**
     * Shared across all callers. Set only after getFindActivity returns, so a call that throws
     * does not start the 10-minute wait.
     */
    private static long lastRequestTime;

    public static final String FIND_ACTIVITY_DIR = "findactivity";
    public static final String FIND_ACTIVITY_FILE = "findactivity.json";

    /**
     * Version of the stored activity list; 0 means nothing is cached. It is reset to 0 whenever
     * the request parameters change.
     */
    private static final String SP_KEY_VERSION = "key_version";
    private static final String SP_KEY_APP_UPGRADE_NUM="key_app_upgrade_num";
    /**
     * Counter built up by updateReadState during one fetch, then copied to SP_KEY_APP_UPGRADE_NUM
     * once the JSON is saved.
     */
    private static final String SP_KEY_APP_UPGRADE_NUM_TMP = "key_app_upgrade_num_TMP";
    /**
     * Read and unread lists hold module item ids joined by ';', e.g. "3;7;12".
     */
    private static final String SP_KEY_READ_LIST = "key_read_list";
    public static final String SP_KEY_UNREAD_LIST = "key_unread_list";

    public static final String SP_KEY_PARAMS = "key_params";
    public static final String SP_KEY_MD5 = "key_md5";
    public static final String SP_KEY_DISCOVER_TAB_DOT = "KEY_DISCOVER_TAB_DOT";

    public static void setVersion(Context context,int i){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(SP_KEY_VERSION, i)
                .commit();
    }

    public static int getVersion(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(SP_KEY_VERSION, 0);
    }

    public static void setAppUpgradeNum(Context context,int i){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(SP_KEY_APP_UPGRADE_NUM, i)
                .commit();
    }
    public static int getAppUpgradeNum(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(SP_KEY_APP_UPGRADE_NUM, 0);
    }

    /**
     * 读本地json
     *
     * @param context
     * @return
     */
    public static String readActivityJson(Context context) {
        String json = null;
        // Returns null when the file is absent or reading fails. It can also return "", because a
        // response with no usable list is saved as an empty string.
        File file = new File(getActivityDir(context) + "/" + FIND_ACTIVITY_FILE);
        if (file.exists()) {
            FileInputStream in = null;
            ByteArrayOutputStream out = null;
            try {

                in = new FileInputStream(file);
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Decodes with the platform default charset, the same one saveActivityJson uses in
                // getBytes().
                json = out.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                com.pelrofen.camcard.Util.closeQuietly(in);
                com.pelrofen.camcard.Util.closeQuietly(out);
            }
        }
        return json;
    }

    /**
     * 保存json
     *
     * @param context
     * @param json
     */
    public static void saveActivityJson(Context context, String json)
            throws IOException {
        File file = new File(getActivityDir(context) + "/" + FIND_ACTIVITY_FILE);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(json.getBytes());
            out.flush();
        } finally {
            com.pelrofen.camcard.Util.closeQuietly(out);
        }

        //保存json的md5
        String md5 = TianShuAPI.md5Hex(json);
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString(SP_KEY_MD5, md5).commit();
    }

    /**
     * 改变"发现"tab小红点的状态
     *
     * @param pHasDot true:有小红点 ;false:没小红点
     */
    public static void setDiscoverTabDot(Context context, boolean pHasDot) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes nothing when the dot already has the requested state.
        if (pHasDot != sharedPreferences.getBoolean(SP_KEY_DISCOVER_TAB_DOT, false)) {
            // Clearing the dot marks every unread id as read. E.g. read "1;2" and unread "5;6"
            // become read "1;2;5;6" and unread "".
            if (!pHasDot) {
                String unreadList = sharedPreferences.getString(SP_KEY_UNREAD_LIST, "");
                if (!TextUtils.isEmpty(unreadList)) {
                    String readList = sharedPreferences.getString(SP_KEY_READ_LIST, "");
                    if (!TextUtils.isEmpty(readList)) {
                        unreadList = AppUtils.concatThreeStrings(readList, ";", unreadList);
                    }
                    editor.putString(SP_KEY_READ_LIST, unreadList).putString(SP_KEY_UNREAD_LIST, "");
                }
            }
            editor.putBoolean(SP_KEY_DISCOVER_TAB_DOT, pHasDot).commit();

        }
    }

    public static String getActivityDir(Context context) {
        File dir = context.getExternalFilesDir(FIND_ACTIVITY_DIR);
        if (dir == null) {
            // Used when external storage is unavailable. The result is a relative path, resolved
            // against the process working directory.
            dir = new File(DiscoveryApplication.hostApp.getPackageVersion() + FIND_ACTIVITY_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Reads SP_KEY_READ_LIST and sets up the unread state and counters for one fetched list.
     * Integer.valueOf throws on a non-numeric entry, which ends the fetch in its catch block.
     */
    private static void updateReadState(Context context, ActivityModuleEntity[] datas) {
        ArrayList<Integer> idList = new ArrayList<Integer>();
        String readListStr = PreferenceManager.getDefaultSharedPreferences(context).getString(SP_KEY_READ_LIST,"");
        //has read data from SharedPreferences
        String[] str = readListStr.split(";");
        for (int i = 0; i < str.length; i++) {
            // Splitting "" gives one empty token, so an empty read list adds no ids.
            if (!TextUtils.isEmpty(str[i])) {
                idList.add(Integer.valueOf(str[i]));
            }
        }
        //has read data from SharedPreferences done

        for (int i = 0; i < datas.length; ++i) {
            ActivityModuleEntity module = datas[i];
            // For modules other than type 100: a flagged item already read has its app_upgrade
            // cleared. Each unread flagged item adds 1 to the temporary counter, with one commit
            // per item.
            if (module.getType_id() != 100) {
                for (int j = 0; j < module.getList().length; ++j) {
                    ModuleListEntity list = module.getList()[j];
                    if(list.getApp_upgrade() != 0){
                        if (idList.contains(list.getId())) {
                            list.setApp_upgrade(0);
                        } else {
                            int appUpgradeNum = PreferenceManager.getDefaultSharedPreferences(context)
                                    .getInt(SP_KEY_APP_UPGRADE_NUM_TMP,0)+1;

                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putInt(SP_KEY_APP_UPGRADE_NUM_TMP,appUpgradeNum).commit();
                        }
                    }
                }
            } else {
                //update unread list of the type 100 module
                if (module.hasDot()) {
                    StringBuilder newReadListBuilder = new StringBuilder();
                    for (ModuleListEntity list : module.getList()) {
                        if (!idList.contains(list.getId())) {
                            //is unread
                            if (newReadListBuilder.length() > 0) {
                                newReadListBuilder.append(";");
                            }
                            newReadListBuilder.append(list.getId());
                        }
                    }
                    if (newReadListBuilder.length() > 0) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().
                                putString(SP_KEY_UNREAD_LIST, newReadListBuilder.toString())
                                .commit();
                        setDiscoverTabDot(context, true);
                    }
                } else {
                    // Turning the dot off also moves any unread ids into the read list.
                    setDiscoverTabDot(context, false);
                }
            }
        }

    }

    /**
     * 发现->活动 接口
     *
     * @param context
     * @param l
     */
    public static void fetchFindActivity(final Context context, final ResultListener l) {

        if (context == null) {
            if (l != null) {
                l.onResult(false);
            }
            return;
        }

        // 10 min
        if (System.currentTimeMillis() - lastRequestTime < 600000L) {
            if (l != null) {
                l.onResult(false);
            }
            return;
        }

        if (!ChatMediaUtils.isNetworkAvailable(context)) {
            if (l != null) {
                l.onResult(false);
            }
            return;
        }
        DiscoveryHost host = DiscoveryApplication.hostApp;
        final Application ctx = (Application) context.getApplicationContext();
        final boolean isLogin = host.isLoggedIn(context);
        final String token = host.getUserToken(ctx);
        final String server = host.getServerUrl();
        final String appkey = host.getAppKey();
        final String versionName = context.getString(R.string.app_version);
        final Locale locale = Locale.getDefault();
        final String lang = locale.getLanguage().toLowerCase();
        final String country = locale.getCountry().toLowerCase();
        final String source = isLogin ? "logout" : "normal";

        String temp = PreferenceManager.getDefaultSharedPreferences(ctx).getString(SP_KEY_PARAMS, "");
        // Fingerprint of the request parameters. When the version, locale, login source or token
        // differs from the stored one, the version drops to 0, so the next request is sent with
        // version 0.
        String urlTmp = AppUtils.concatFiveStrings(versionName,lang,country,source,token);

        if (!TextUtils.equals(temp, urlTmp)) {
            setVersion(ctx, 0);

            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(SP_KEY_PARAMS, urlTmp)
                    .commit();
        }

        final int version =getVersion(ctx);
        // Snapshot restored if anything below throws.
        final int tempAppUpgradeNum= getAppUpgradeNum(ctx);

        try {
            String result = TianShuAPI.getFindActivity(server, versionName, lang, country,
                    "normal", source, token,
                    "phone", "android",
                    "camcard", version,
                    isLogin ? null : appkey);
            // Set before parsing, so a malformed response still starts the 10-minute wait.
            lastRequestTime = System.currentTimeMillis();
            ChatMediaUtils.logDebug("FindActivityUtil", "getFindActivity ->" + result);
            JSONObject obj = new JSONObject(result);
            // A missing "code" field counts as success.
            int errorCode = obj.optInt("code", 0);
            ChatMediaUtils.logInfo("FindActivityUtil", "getFindActivity errorCode=" + errorCode);
            if (errorCode == 0) {
                JSONObject data = obj.getJSONObject("data");
                ExchangeActivityEntity entity = new ExchangeActivityEntity(data);
                // A version equal to or older than the cached one leaves the file, counters and
                // version unchanged.
                if (entity.version > version ) {
                    // Both counters restart at 0 so updateReadState can recount for the new list.
                    setAppUpgradeNum(ctx, 0);
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                            .putInt(SP_KEY_APP_UPGRADE_NUM_TMP,0)
                            .commit();

                    ActivityModuleEntity[] list = entity.getList();
                    // Rejects a null or empty list, and the case of exactly one module of type
                    // 100, mode 1, with one item. All of these are stored as "no data".
                    if (list != null && list.length >= 1     //list length is greater than or equal to 1
                            && !(list.length == 1 && list[0].getType_id() == 100 && //not only a single type 100 module
                            list[0].getList().length == 1 && list[0].getType_mode() ==1) //whose list length is 1 and mode is 1
                       ){
                        //有列表数据，更新已读状态并保存
                        updateReadState(context, list);
                        saveActivityJson(ctx, entity.toJSONObject().toString());
                        setVersion(ctx, entity.version);
                        setAppUpgradeNum(ctx, PreferenceManager.getDefaultSharedPreferences(ctx).getInt(SP_KEY_APP_UPGRADE_NUM_TMP,0));

                    } else {
                        //no useful list data
                        saveActivityJson(ctx, "");
                        setVersion(ctx, entity.version);
                    }
                    if(l!=null){
                        l.onResult(true);
                    }
                }
            }
        } catch (Exception e) {
            ChatMediaUtils.logInfo("FindActivityUtil", AppUtils.printStackAndBuild(e,"getFindActivity exception").append(e.getMessage()).toString());
            // Only the published count is restored; the temporary counter keeps whatever was
            // written before the exception.
            setAppUpgradeNum(context,tempAppUpgradeNum);
            if (l != null) {
                l.onResult(false);
            }
        }
    }

    /**
     * Lets the next fetchFindActivity skip the 10-minute wait.
     */
    public static void resetRequestTime() {
        lastRequestTime = 0;
    }
}
