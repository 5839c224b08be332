/*
 * Static helpers that tie the own card and account state kept on the device to the cloud service.
 * Many of them read or write default SharedPreferences under keys ending in the current account's
 * uid, taken from BcrApplication.getCurrentAccount(). For example, queryDpsBalance stores a
 * balance that getDpsBalance reads and consumeDpsBalance decrements, and queryBossAndSecInfo
 * caches JSON that getCachedBossAndSecInfo and getBossName read back. Other methods query the
 * cards provider by _id or sync_cid, build a ContactInfo or a six-slot array describing the own
 * card, upload card photos and record them locally, and queue behavior events and info-flow jobs.
 * The remaining helpers parse and format dates stored as millisecond text.
 */
package com.pelrofen.camcard.mycard;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.BossAndSecInfo;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.camcard.infoflow.entity.EntitySubmitTask;
import com.pelrofen.camcard.infoflow.entity.PostCommentInfoFlowJob;
import com.pelrofen.camcard.infoflow.entity.PostLikeInfoFlowJob;
import com.pelrofen.camcard.infoflow.entity.PostShareInfoJob;
import com.pelrofen.camcard.infoflow.entity.QueryInfoTypeListJob;
import com.pelrofen.camcard.infoflow.entity.SetChatScopeJob;
import com.pelrofen.camcard.infoflow.entity.SetInfoFlowBlackListJob;
import com.pelrofen.camcard.infoflow.entity.ViewInfoFlowJob;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.CardContract.CardsColumns;
import com.pelrofen.camcard.provider.CardContract.ContactsDataColumns;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.log.EventEntity;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.account.AccountInfo;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.tmpmsg.SendUserhaviorJob;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

import app.cloud.AppConfig;
import app.cloud.BackgroundWorkService;
import app.cloud.RegionHelper;
import app.cloud.TimelyWorkService;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields; all persistent state lives in
 * SharedPreferences or in the cards content provider.
 */
public class CloudUtil {

    /**
     * Writes the server's reply for cmd and queryStr into os and passes arrayState through
     * unchanged; TianShuException from the download reaches the caller.
     */
    public static void sendSyncRequest(Context context, String uid, String key,
                                       String cmd, String queryStr, OutputStream os, int[] arrayState)
            throws TianShuException {
        if (Util.isLiteMode(context)) {
            String url = null;
            // In lite mode an explicit sync URL is chosen: server environment 1 selects the first
            // address and every other value selects the second.
            if (BcrApplication.getServerEnv() == 1) {
                url = "http://dev.example/sync/";
            } else {
                BcrApplication.getServerEnv();
                url = "http://sync.example/sync/";
            }
            TianShuAPI.downloadPersonData(url, uid, key, cmd, queryStr, os, arrayState);
        } else {
            // Outside lite mode the URL is null, so TianShuAPI decides where the request goes.
            TianShuAPI.downloadPersonData(null, uid, key, cmd, queryStr, os, arrayState);
        }

    }

    /**
     * Returns the sync_cid of the card whose _id is id, or null when there is no such row or the
     * provider returns no cursor.
     */
    public static String getSyncCid(Context context, long id) {
        // The id is a long concatenated into the selection, so no quoting is needed here.
        String selection = "_id=" + id;
        String cid = null;
        Cursor c = context.getContentResolver().query(CardsColumns.CONTENT_URI,
                new String[]{"sync_cid"}, selection, null, null);
        if (c != null) {
            try {
                // At most one row can match _id, so only the first row is read.
                if (c.moveToFirst()) {
                    cid = c.getString(c.getColumnIndex("sync_cid"));
                }
            } finally {
                c.close();
            }
        }
        return cid;
    }

    /** The device id the cloud knows this install by (BcrApplication.initDeviceId keeps it as "ID"). */
    public static String getUdid(Context context) {
        // The static BcrApplication.deviceId is used first; the preference is read only while that
        // field is still null.
        String id = BcrApplication.deviceId;
        return id != null ? id : PreferenceManager.getDefaultSharedPreferences(context).getString("ID", null);
    }

    /**
     * Tells whether a row with this _id exists in the cards table; any cursor without rows gives
     * false.
     */
    public static boolean hasCard(Context context, long id) {
        boolean hasCard = false;
        // A negative id returns false without querying, while id 0 is still looked up.
        if (id >= 0) {
            String selection = "_id=" + id;
            Cursor c = context.getContentResolver().query(CardsColumns.CONTENT_URI,
                    new String[]{"_id"}, selection, null, null);
            if (c != null) {
                try {
                    hasCard = c.moveToFirst();
                } finally {
                    c.close();
                }
            }
        }
        return hasCard;
    }

    /**
     * Returns the cached DPS count for the current uid without any network call; the value is the
     * one last written by queryDpsBalance or consumeDpsBalance, and it is 0 when nothing was
     * stored yet.
     */
    public static int getDpsBalance(Context context) {
        if (Util.isLiteMode(context)) {
            return 0;
        }

        // The application context must be a BcrApplication with a current account, because the uid
        // is read through that cast.
        String uid = (((BcrApplication) context.getApplicationContext()).getCurrentAccount()).getUid();

        // The same key is written by queryDpsBalance and consumeDpsBalance, so all three methods
        // must build it the same way.
        String key_query_all_dps_balance = "key_query_all_dps_balance_" + uid;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int dps = pref.getInt(key_query_all_dps_balance, 0);
        Log.i("CloudUtil", "dps=" + dps);
        return dps;
    }

    /**
     * Reads the profile key stored by saveProfileKey; it returns null unless that method was
     * called with the uid of the account that is current now.
     */
    public static String getProfileKey(Context context) {
        BcrApplication.AccountState accountState = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();

        String key = "EXTRA_PROFILE_KEY_" + accountState.getUid();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String value = pref.getString(key, null);
        return value;
    }

    /**
     * Reads the flag that saveBossCardsViewShow writes, which queryBossAndSecInfo sets from the
     * boss list; it stays false until a successful query has run for this uid.
     */
    public static boolean isBossCardsViewShown(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        BcrApplication.AccountState accountState = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
        boolean show = pref.getBoolean("KEY_TAKE_BOSS_CARDS_VIEW_SHOW_" + accountState.getUid(), false);
        return show;
    }

    /**
     * Domestic builds always return true. International builds return false for editions 4 and 5,
     * and otherwise return true only when the country code is JP or KR or the region is an English
     * area.
     */
    public static boolean isCloudCostAvailable(Context context) {
        boolean flag = false;
        if (!AppConfig.getInstance().isInternationalVersion()) {
            flag = true;
        } else {
            Log.d("CloudUtil", "isCloudAvailableCost" + " " + " getVersion=" + ((BcrApplication) context.getApplicationContext()).getEdition());
            // This early return hands back the flag, which is still false at this point.
            if (((BcrApplication) context.getApplicationContext()).getEdition() == 4 || ((BcrApplication) context.getApplicationContext()).getEdition() == 5) {
                return flag;
            }
            // An empty country code skips the region test entirely, so the result stays false even
            // in an English area; for example, edition 2 with code "KR" gives true and edition 2
            // with code "" gives false.
            String com = Util.getCountryCode(context);
            if (!TextUtils.isEmpty(com)) {
                flag = com.equals("JP") || com.equals("KR") || RegionHelper.isEnglishArea();
                Log.d("CloudUtil", "KEY_DPS_IS_COSTED" + "  >>>" + flag);
            }
            Log.d("CloudUtil", "isCloudAvailableCost=" + flag);
        }
        return flag;
    }


    /**
     * Both conditions must hold: the device must be in a cost region and the application's
     * DPS-cost switch must be on; a failed region test returns false without reading the switch.
     */
    public static boolean isCloudCostEnabled(Context context) {
        boolean isCostEnable = false;
        if (!isInCloudCostRegion(context)) {
            return false;
        }
        else
        {
            isCostEnable=((BcrApplication) context.getApplicationContext()).isDpsCostEnabled();
        }
        return isCostEnable;
    }

    /**
     * True only after queryDpsBalance recorded a first query for this uid; consumeDpsBalance,
     * clearFirstQueryFlag and a balance different from the free amount all reset it to false.
     */
    public static boolean isDpsFirstQuery (Context context){
        String key_dps_balance_first_query = "key_dps_balance_first_query_" + ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstQuery = pref.getBoolean(key_dps_balance_first_query, false);
        return firstQuery;
    }

    /**
     * Unlike isCloudCostAvailable, domestic builds give false here and the edition is not
     * considered, so only the country or English-area test decides.
     */
    public static boolean isInCloudCostRegion(Context context) {
        boolean flag = false;
        if (!AppConfig.getInstance().isInternationalVersion()) {
            return false;
        } else {
            String com = Util.getCountryCode(context);
            Log.d("CloudUtil", "isInJaOrKo" + " region=" + com);
            flag = com.equals("JP") || com.equals("KR") || RegionHelper.isEnglishArea();
        }
        Log.d("CloudUtil", "isInCloudCostLocal=" + flag);
        return flag;

    }

    /**
     * The red dot can show only in domestic, non-lite builds.
     */
    public static boolean shouldShowAuthRedDot(Context context) {
        boolean flag = false;
        if (AppConfig.getInstance().isInternationalVersion()) {
            return flag;
        } else {
            if (Util.isLiteMode(context)) {
                return flag;
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The default is true, so the dot keeps showing until some other code writes false
            // under this key.
            return pref.getBoolean("KEY_SHOW_MY_AUTH_RED_DOT", true);
        }

    }

    /**
     * Runs its body once per install rather than once per account, because KEY_FIRST_LOGIN carries
     * no uid.
     */
    public static void checkFirstLogin(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // KEY_FIRST_LOGIN is cleared only after account info comes back non-null, so a null result
        // or a TianShuException makes the next call try again.
        boolean isFirstLogin = pref.getBoolean("KEY_FIRST_LOGIN", true);
        if (isFirstLogin) {
            boolean isNewAccount = false;
            try {
                // Blocking account query; a new account gets its login time stored under a key
                // that includes the user id.
                AccountInfo ai = TianShuAPI.queryAccountInfo();
                if (ai != null) {
                    isNewAccount = ai.isNewAccount();
                    SharedPreferences.Editor edit = pref.edit();
                    if (isNewAccount) {
                        // the new user's offer (main screen countdown, discount dialogs) runs one day from now
                        edit.putLong("KEY_FIRST_LOGIN_TIME" + TianShuAPI.getUserInfo().getUserID(), System.currentTimeMillis());
                    }
                    edit.putBoolean("KEY_FIRST_LOGIN", false).commit();
                }
            } catch (TianShuException e) {

                e.printStackTrace();
            }
            // Both guides are switched off whenever the account is not known to be new, which
            // includes the case where the query failed or returned null.
            if (!isNewAccount) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("KEY_NEED_SHOW_CAPTURE_GUIDE", false)
                        .putBoolean("KEY_NEED_SHOW_SEARCH_COMPANY_GUIDE", false)
                        .commit();
            }
        }
    }

    /**
     * Fetches the DPS balance from the server for the current uid, caches it and returns it. Lite
     * mode returns 0. Regions other than Korea or Japan (international) and English areas also
     * return 0, and in that case the cache is left as it was.
     */
    public static int queryDpsBalance(Context context) {
        if (Util.isLiteMode(context)) {
            return 0;
        }

        Context ctx = context;
        int all_dps_balance = 0;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String uid = ((BcrApplication) ctx.getApplicationContext()).getCurrentAccount().getUid();

        // The Korea/Japan branch reads the balance as a cloud property. The text written to
        // dataOut is the balance, and the returned string marks a first query when it equals "1".
        if (AppConfig.getInstance().isInternationalVersion() && (RegionHelper.isSouthKorea() || RegionHelper.isJapanese())) {
            ByteArrayOutputStream dataOut = null;
            try {
                dataOut = new ByteArrayOutputStream();
                String result = TianShuAPI.queryProperty(uid, "CamCard_DPS_Balance",
                        dataOut, BcrApplication.clientId);
                // The bytes are decoded with the platform default charset and are expected to hold
                // only decimal digits.
                String content = new String(dataOut.toByteArray());
                Log.d("CloudUtil", "query dps balance=" + content + "  dpsInit=" + result);
                if (!TextUtils.isEmpty(content)) {
                    // Non-numeric content throws NumberFormatException, which the catch below
                    // swallows; the method then returns 0 and nothing is committed.
                    all_dps_balance = Integer.valueOf(content);
                    SharedPreferences.Editor e = pref.edit();
                    String key_query_all_dps_balance = "key_query_all_dps_balance_" + uid;
                    e.putInt(key_query_all_dps_balance, all_dps_balance);
                    // The true written here can be overwritten in the same editor a few lines
                    // below, because the later putBoolean on the same key is the one that gets
                    // committed.
                    if ("1".equals(result)) {
                        String key_dps_balance_first_query = "key_dps_balance_first_query_" + uid;
                        e.putBoolean(key_dps_balance_first_query, true);
                    }
                    SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
                    // The free balance defaults to 5 when no value was stored. For example, result
                    // "1" and content "5" leave the first-query flag true, while result "1" and
                    // content "3" end with the flag false.
                    int cloudcheck_count = pf.getInt("cloudcheck_free_balance", 5);
                    if (all_dps_balance != cloudcheck_count) {
                        String key_dps_balance_first_query = "key_dps_balance_first_query_" + uid;
                        e.putBoolean(key_dps_balance_first_query, false);
                    }
                    // The balance and the flag are committed together in one write.
                    e.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("CloudUtil", "queryProperty failed! " + e.getMessage());
            } finally {
                if (dataOut != null) {
                    try {
                        dataOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (AppConfig.getInstance().isInternationalVersion() && RegionHelper.isEnglishArea()) {
            // The English-area branch takes the balance from the VIP account info instead of a
            // property query.
            VipOrAdvancedAccountInfo vipOrAdvancedAccountInfo = CardServiceApi.fetchVipAccountInfo();
            try {
                Util.d("CloudUtil", "VipOrAdvancedAccountInfo is:" + vipOrAdvancedAccountInfo.toJSONObject().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only ret 0 updates VipAccountManager and the cached count; any other ret returns 0
            // and keeps the old cache.
            if (vipOrAdvancedAccountInfo.ret == 0) {
                VipAccountManager.getInstance(ctx).updateVipInfo(vipOrAdvancedAccountInfo);
                all_dps_balance = vipOrAdvancedAccountInfo.getDPSCount();
                SharedPreferences.Editor e = pref.edit();
                String key_query_all_dps_balance = "key_query_all_dps_balance_" + uid;
                e.putInt(key_query_all_dps_balance, all_dps_balance).commit();
            }
        }
        return all_dps_balance;
    }


    /**
     * Fetches the boss and secretary info from the server and returns it whatever its ret is. Only
     * when ret is 0 does it also update the boss-view flag and the per-uid JSON cache.
     */
    public static BossAndSecInfo queryBossAndSecInfo(Context context) {
        BossAndSecInfo bossAndSecInfo = CardServiceApi.fetchBossAndSecInfo();

        BcrApplication.AccountState accountState = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        if (bossAndSecInfo.ret == 0) {
            // The boss view is shown only when the first entry of a non-empty boss list is
            // non-null.
            if (bossAndSecInfo.getBosses() != null
                    && bossAndSecInfo.getBosses().length > 0
                    && bossAndSecInfo.getBosses()[0] != null) {
                saveBossCardsViewShow(context, true);
            } else {
                saveBossCardsViewShow(context, false);
            }

            // If serialization throws, null is stored; SharedPreferences treats a null string as
            // removal, so getCachedBossAndSecInfo then returns null.
            String tempBossAndSecInfo = null;
            try {
                tempBossAndSecInfo = bossAndSecInfo.toJSONObject().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String key = "EXTRA_BOSS_SEC_INFO_" + accountState.getUid();
            SharedPreferences.Editor e = pref.edit();
            e.putString(key, tempBossAndSecInfo).commit();
        }
        return bossAndSecInfo;
    }

    /**
     * Decrements the cached balance locally without telling the server and returns the new value;
     * it also clears the first-query flag.
     */
    public static int consumeDpsBalance(Context context) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();

        String key_query_all_dps_balance = "key_query_all_dps_balance_" + uid;
        int dps = pref.getInt(key_query_all_dps_balance, 0);
        // There is no lower bound: a stored 3 becomes 2, and a stored 0 becomes -1.
        int balance = dps - 1;
        SharedPreferences.Editor e = pref.edit();
        e.putInt("key_query_all_dps_balance_" + uid, balance);
        String key_dps_balance_first_query = "key_dps_balance_first_query_" + uid;
        e.putBoolean(key_dps_balance_first_query, false).commit();
        return balance;
    }

    /**
     * Asks the sync service for an automatic sync, so that the own card and the account state
     * that the me page shows come up to date.
     */
    public static void syncState(Context context) {
        com.pelrofen.camcard.provider.ProviderSyncHelper.requestAutoSync(context);
    }

    /**
     * Brings the own card's recognize_state to the finished card state and clears any cloud-check
     * state other than 300. The server is updated first, then the local row.
     */
    public static void updateRecognizeState(Context context) {
        // Only an own card id above 0 is handled; otherwise nothing happens.
        long ownerId = Util.getMyCardId(context);
        if (ownerId > 0) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, ownerId);
            Cursor c = resolver.query(uri, new String[]{
                            "recognize_state"},
                    null, null, null);
            int recognizeState = 0;

            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        recognizeState = c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }

            // recognize_state packs two values: the last decimal digit is the card state and the
            // rest is the cloud-check state. For example, 3012 gives card state 2 and cloud-check
            // 301.
            int cardState = recognizeState % 10;
            int cloudcheckCardState = recognizeState / 10;
            boolean needUpdate = false;
            // A cloud-check state of 0 or 300 is kept. For example, 3012 becomes cloud-check 0 and
            // card state 4, stored as 4, while 3004 needs no update.
            if (cloudcheckCardState != 0 && cloudcheckCardState != 300) {
                needUpdate = true;
                cloudcheckCardState = 0;
            }
            if (cardState != 4) {
                cardState = 4;
                needUpdate = true;
            }

            if (needUpdate) {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("cloudcheck", "" + cloudcheckCardState);
                    jsonParam.put("cardstate", "" + cardState);
                    // If the server rejects the edit, the method returns before the local row
                    // changes, so local and server state stay the same.
                    if (CardServiceApi.submitECardEdit(jsonParam).ret != 0) {
                        return;
                    }
                    ContentValues values = new ContentValues();
                    // The value is repacked the same way it was split: cloud-check times ten plus
                    // card state.
                    recognizeState = cloudcheckCardState * 10 + cardState;
                    values.put("recognize_state", recognizeState);
                    // Resetting sync_state to 0 marks the row as changed for the sync logic.
                    values.put("sync_state", 0);
                    context.getContentResolver().update(uri, values, null, null);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Reads only the cached boss info and never queries the server; it returns "" when nothing is
     * cached or the boss list is empty.
     */
    public static String getBossName(Context context) {
        String name = "";
        // Only the first boss entry is used.
        BossAndSecInfo info = getCachedBossAndSecInfo(context);
        if (info != null && info.getBosses() != null && info.getBosses().length > 0
                && info.getBosses()[0] != null) {
            if (info.getBosses()[0].name != null
                    && info.getBosses()[0].name.length > 0
                    && info.getBosses()[0].name[0] != null) {

                name = info.getBosses()[0].name[0].getForamtedName();
            }
            // If the first name entry is missing or formats to an empty string, the boss's account
            // is used as the name.
            if (TextUtils.isEmpty(name)) {
                name = info.getBosses()[0].account;
            }
        }
        return name;
    }

    /**
     * Sends the value wrapped as {"val": val}; a JSONException only leaves the object without that
     * field.
     */
    public static void sendStringBehavior(Context context, int behavior, String val) {
        JSONObject js = new JSONObject();
        try {
            js.put("val", val);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The current Unix time in seconds is passed as the long that sendUserhaviorEvent forwards
        // into the job.
        sendUserhaviorEvent(context, System.currentTimeMillis() / 1000L, behavior, js);
    }

    /**
     * Nothing is queued when no user is logged in; otherwise the whole list goes out as one job.
     */
    public static void sendEvents(Context context, List<EventEntity> list) {
        if (Util.isNotLoggedIn(context)) {
            return;
        }

        // An empty list still queues a job, carrying an empty array.
        TimelyWorkService.getInstance().addJob(
                new SendUserhaviorJob(new SendUserhaviorJob.Operation(list.toArray(new EventEntity[list.size()]))));
    }

    /**
     * Both strings are trimmed before the native comparison, which counts as similar only when it
     * returns 1; either string being null gives false.
     */
    public static boolean isSimilarString(final String src, final String dest) {
        return (src != null && dest != null) ? (BCREngine.IsSimilarStr(src.trim(), dest.trim()) == 1 ? true : false) : false;
    }

    /**
     * Stores the share URL under the current uid and, for a non-empty URL, also stores the time in
     * milliseconds under a second key.
     */
    public static void saveShareUrl(Context context, String shareUrl) {
        BcrApplication.AccountState accountState = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit().putString("KEY_MYCARD_SHARE_URL_" + accountState.getUid(), shareUrl);
        edit.commit();
        // 生成url后保存当前时间（毫秒）
        if(!TextUtils.isEmpty(shareUrl)) {
            // An empty URL overwrites the stored URL but leaves the earlier timestamp in place.
            long time = System.currentTimeMillis();
            BcrApplication.AccountState account = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
            PreferenceManager.getDefaultSharedPreferences(context).edit().
                    putLong("KEY_MYCARD_SHARE_URL_TIME_" + account.getUid(), time).commit();
        }
    }

    /**
     * The event payload carries msg_id, uuid, type and the current account's uid; a JSONException
     * leaves the fields that were added before it.
     */
    public static void sendMsgBehavior(Context context, int behavior, String msg_id, String id, int type) {
        JSONObject js = new JSONObject();
        try {
            BcrApplication.AccountState accountState = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
            String user_id = accountState.getUid();
            js.put("msg_id", msg_id);
            js.put("uuid", id);
            js.put("type", type);
            js.put("user_id", user_id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        sendUserhaviorEvent(context, System.currentTimeMillis() / 1000L, behavior, js);
    }

    /**
     * Returns the cached boss and secretary info for the current uid, or null when nothing is
     * cached or the stored JSON fails to parse.
     */
    public static BossAndSecInfo getCachedBossAndSecInfo(Context context) {
        String key = null;
        key = "EXTRA_BOSS_SEC_INFO_" + ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String obj = pref.getString(key, null);
        // Both an absent key and an empty string count as no cache.
        if (TextUtils.isEmpty(obj)) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject(obj);
                return new BossAndSecInfo(json);
            } catch (Exception e) {
            }
            return null;
        }
    }

    public static void startChatDetail(Context context, ContactInfo cardInfo, int extraSessionType, long extraSessionId) {
        // No FLAG_ACTIVITY_NEW_TASK is set here, so the platform requires context to be an
        // Activity.
        Intent intent = new Intent(context, ChatsDetailFragment.Activity.class);
        intent.putExtra("EXTRA_CARD_INFO", cardInfo);
        intent.putExtra("EXTRA_SESSION_TYPE", extraSessionType);
        intent.putExtra("EXTRA_SESSION_ID", extraSessionId);
        context.startActivity(intent);
    }

    /**
     * Returns the _id of the newest card whose sync_cid is in the list, or -1 when the list is
     * null or empty or nothing matches.
     */
    public static long findCardIdBySyncCids(Context context, List<String> cids) {
        long cardId = -1;

        if (cids == null || cids.size() <= 0) {
            return cardId;
        }

        StringBuilder sb = new StringBuilder();
        for (String string : cids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Each cid is quoted and its single quotes are doubled so it stays a string literal;
            // for example, ["a","b'c"] gives sync_cid IN ('a','b''c'), and a null entry becomes
            // 'null'.
            sb.append("'" + String.valueOf(string).replace("'", "''") + "'");
        }

        String where = "sync_cid IN (" + sb.toString() + ")";
        // The sort order carries LIMIT 1, so only the card with the latest created_date is
        // returned.
        Cursor c = context.getContentResolver().query(CardsColumns.CONTENT_URI,
                new String[]{"_id"},
                where,
                null, "created_date DESC LIMIT 1");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    cardId = c.getLong(c.getColumnIndex("_id"));
                }
            } finally {
                c.close();
            }
        }

        return cardId;
    }

    /**
     * Sends an event with no arguments, using the current time in seconds as its long value.
     */
    public static void sendBehavior(Context context, int behavior) {
        sendUserhaviorEvent(context, System.currentTimeMillis() / 1000L, behavior, null);
    }

    /**
     * Scores how closely a recognized card matches the own card fields built by buildMyCardFields,
     * using slots 3, 4 and 5. Every similar name or nickname item adds 1, and phone items together
     * add at most 1.
     */
    public static int compareToMyCard(String[] mMyCard, BCREngine.ResultCard card) {
        int ret = 0;
        // A null mMyCard or a null item array gives 0 without comparing anything.
        BCREngine.ResultItem[] items = card.getItems();
        if (mMyCard != null && items != null) {
            String cardName = mMyCard[3];
            String cardNickName = mMyCard[4];
            String cardTelno = mMyCard[5];
            boolean compareNum = false;
            // For example, one similar name item plus two similar phone items score 2, because
            // compareNum stops the second phone item from counting.
            for (BCREngine.ResultItem rItem : items) {
                switch (rItem.getType()) {
                    // name
                    case 0:
                        String cmpName = rItem.getContent();
                        if (isSimilarString(cmpName, cardName)) {
                            ret++;
                        }
                        break;
                    // phone numbers, counted only once
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        cmpName = rItem.getContent();
                        if (isSimilarString(cmpName, cardTelno)) {
                            if (!compareNum) {
                                ret++;
                                compareNum = true;
                            }
                        }
                        break;
                    // nickname
                    case 7:
                        cmpName = rItem.getContent();
                        if (isSimilarString(cmpName, cardNickName)) {
                            ret++;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        Util.info("MyCardUtil", "compareToMyCard " + ret);
        return ret;
    }

    /**
     * Queues a behavior event on TimelyWorkService and returns at once; it does nothing when no
     * user is logged in.
     */
    public static void sendUserhaviorEvent(Context context, final long cardId, int eventType,
                                           JSONObject args) {
        if (Util.isNotLoggedIn(context)) {
            return;
        }
        TimelyWorkService.getInstance().addJob(new SendUserhaviorJob(
                new SendUserhaviorJob.Operation(cardId, eventType, args)
        ));
    }

    /**
     * Builds a ContactInfo from the local card data for chat use. A negative id returns an empty
     * ContactInfo without even a card id.
     */
    public static ContactInfo buildContactInfo(Context context, long cardId) {
        ContactInfo cardInfo = new ContactInfo();

        if (cardId < 0) {
            return cardInfo;
        }
        cardInfo.setCardId(cardId);
        long my_card_id = Util.getMyCardId(context);
        // Only the own card gets the profile key attached.
        if (cardId == my_card_id) {
            cardInfo.setProfileKey(getProfileKey(context));
        }

        // When the card data cannot be loaded, only the user id and the sync cid below are filled
        // in.
        CardInfoData data = ECardSyncHelper.loadCardData(context, cardId, false);
        if (data != null) {
            cardInfo.setName(data.getFullName());
            ECardCompanyInfo companyInfo = data.getPrimaryCompany();
            if (companyInfo != null) {
                cardInfo.setOrganization(companyInfo.company, companyInfo.department, companyInfo.title);
            }
            ArrayList<ContactInfo.PhoneData> phones = new ArrayList<>();
            for (PhoneData phoneData : data.getPhones()) {
                ContactInfo.PhoneData pd = new ContactInfo.PhoneData(phoneData.getSubType(),
                        phoneData.getCustomLabel(), phoneData.getValue());
                phones.add(pd);
            }
            cardInfo.setPhones(phones);
            for (EmailData emailData : data.getEmails()) {
                cardInfo.addEmail(emailData.getValue());
            }
            CardImageData[] cardImageDatas = data.getPhotos();
            if (cardImageDatas != null) {
                // The first photo whose path exists on disk becomes the avatar, and the loop stops
                // there.
                for (CardImageData cid : cardImageDatas) {
                    if (cid != null && !TextUtils.isEmpty(cid.getPath()) && new File(cid.getPath()).exists()) {
                        cardInfo.setAvatarLoaclPath(cid.getPath());
                        break;
                    }
                }
            }
            CardImageData[] cardImgs = data.getImages();
            if (cardImgs != null) {
                // The loop does not stop at a match, so if several front or back images exist, the
                // last one of each type wins.
                for (int i = 0, length = cardImgs.length; i < length; i++) {
                    if (cardImgs[i] != null) {
                        if (cardImgs[i].getType() == CardImageData.L_FRONT_IMAGE) {
                            cardInfo.setFrontImage(cardImgs[i].getPath());
                            cardInfo.setFrontRotation(cardImgs[i].getAngle());
                        }
                        if (cardImgs[i].getType() == CardImageData.L_BACK_IMAGE) {
                            cardInfo.setBackImage(cardImgs[i].getPath());
                            cardInfo.setBackImageRotation(cardImgs[i].getAngle());
                        }
                    }
                }
            }

            cardInfo.setIndustryId(data.getIndustryId());
            cardInfo.setIndustry(data.getIndustry());
            cardInfo.setTownCity(data.getTownCity());
            cardInfo.setTownProvince(data.getTownProvince());
            cardInfo.setEcard(data.isEnabled());
            cardInfo.setAuthStatus(data.getZmxyStatus(), data.getAddQiyeStatus());
        }
        // A user id is looked up by card id only when none was set from the card data.
        if (TextUtils.isEmpty(cardInfo.getUserId())) {
            cardInfo.setUserId(ChatHelper.getUserIdByCardId(context, cardId));
        }
        Uri uri_cards = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, cardId);
        final String[] sync_cid_projection = new String[]{"sync_cid"};
        Cursor cur = context.getContentResolver().query(uri_cards
                , sync_cid_projection, null, null, null);
        String sync_cid = null;
        if (cur != null) {
            try {
                if (cur.moveToNext()) {
                    sync_cid = cur.getString(0);
                    // A ".vcf" suffix is added once: "abc" becomes "abc.vcf", while "abc.vcf" is
                    // left unchanged.
                    if (sync_cid != null && !sync_cid.endsWith(".vcf")) {
                        sync_cid += ".vcf";
                    }
                }
            } finally {
                cur.close();
            }
        }
        cardInfo.setSyncCID(sync_cid);
        return cardInfo;
    }

    /**
     * Returns six strings describing the own card, or null when there is no own card. Slot 0 is
     * the profile data file path, 1 the account uid, 2 the hypercard timestamp, and 3, 4 and 5 the
     * values of content types 1, 5 and 2.
     */
    public static String[] buildMyCardFields(Application app) {
        BcrApplication bcrApplication = (BcrApplication) app;
        String[] tmp = new String[6];

        BcrApplication.AccountState accountState = bcrApplication.getCurrentAccount();
        long meCardId = Util.getMyCardId(bcrApplication);
        Util.d("", "mycard " + meCardId);
        if (meCardId < 0) {
            return null;
        }
        // The path points into the per-uid profile directory under PathConstants.ROOT_DIR.
        tmp[0] = PathConstants.ROOT_DIR + accountState.getUid() + File.separator + ".CamCard_Profile" + File.separator + "mycard_5d.dat";

        Uri meCardUri = ContentUris.withAppendedId(CardsColumns.CONTENT_URI, meCardId);
        Cursor cursor = bcrApplication.getContentResolver().query(meCardUri, new String[]{"hypercard_id", "hypercard_timestamp"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                tmp[1] = cursor.getString(0);
                Util.d("MyCardUtil", "tmp[1]=" + tmp[1]);
                // The hypercard_id just read is only logged; slot 1 ends up holding the account
                // uid, and it is set only when the cursor had a row.
                tmp[1] = accountState.getUid();
                tmp[2] = cursor.getString(1);
            }
            cursor.close();
        }
        Util.d("MyCardUtil", "tmp[1]=" + tmp[1] + "  tmp[2]=" + tmp[2]);


        Uri personUri = ContentUris.withAppendedId(ContactsDataColumns.PERSON_URI, meCardId);
        // Rows come with is_primary DESC, so primary values are read first.
        cursor = bcrApplication.getContentResolver().query(personUri, null, "content_mimetype IN (1,5,2)", null, "is_primary DESC");
        if (cursor != null) {
            final int col_mimetype = cursor.getColumnIndex("content_mimetype");
            final int col_data1 = cursor.getColumnIndex("data1");
            int type, name_idx_value = -1;
            String value;
            name_idx_value = -1;
            while (cursor.moveToNext()) {
                type = cursor.getInt(col_mimetype);
                value = cursor.getString(col_data1);
                // Types 1 and 2 are overwritten by every later row, so the last row of each type
                // wins; type 5 keeps its first value.
                if (type == 1) {
                    tmp[3] = value;
                } else if (type == 5) {
                    // only the first value of this type is kept
                    if (name_idx_value != type) {
                        tmp[4] = value;
                        name_idx_value = type;
                    }
                } else if (type == 2) {
                    tmp[5] = value;
                }
            }
            cursor.close();
        }

        // Any slot whose data is missing stays null.
        return tmp;
    }

    /**
     * Unlike getProfileKey, the key here uses the user_id argument rather than the current
     * account.
     */
    public static void saveProfileKey(Context context, String user_id, String profile_key) {
        String key = "EXTRA_PROFILE_KEY_" + user_id;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = pref.edit();
        e.putString(key, profile_key).commit();
    }

    /**
     * 创建信息流的任务
     */
    public static BackgroundWorkService.Job createInfoFlowJob(int what, JSONObject msgObject) {
        // Returns null for a null msgObject, for an unknown what, or when building the operation
        // throws.
        BackgroundWorkService.Job job = null;
        // Because of this early return, even case 5210, which ignores msgObject, needs a non-null
        // msgObject to get a job.
        if (msgObject == null) {
            return job;
        }
        try {
            // Each code maps to one job type, which parses msgObject in its own constructor.
            switch (what) {
                case 5000:
                    job = new FastCreateMyCardActivity.SendMessageTask(new FastCreateMyCardActivity.Operation(msgObject));
                    break;
                case 5208:
                    job = new PostShareInfoJob(new PostShareInfoJob.Operation(msgObject));
                    break;
                case 5200:
                    job = new EntitySubmitTask(new InfoFlowList.InfoFlowEntity(msgObject));
                    break;
                case 5201:
                    job = new ViewInfoFlowJob(new InfoFlowList.InfoFlowEntity(msgObject));
                    break;
                case 5213:
                    job = new SetInfoFlowBlackListJob(new SetInfoFlowBlackListJob.Operation(msgObject));
                    break;
                case 5206:
                    job = new PostLikeInfoFlowJob(new PostLikeInfoFlowJob.Operation(msgObject));
                    break;
                case 5209:
                    job = new PostCommentInfoFlowJob(new PostCommentInfoFlowJob.Operation(msgObject));
                    break;
                case 5210:
                    job = new QueryInfoTypeListJob(null, false);
                    break;
                case 5212:
                    job = new SetChatScopeJob(new SetChatScopeJob.Operation(msgObject));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any construction failure, such as a missing field in msgObject, is turned into a
            // null job.
            e.printStackTrace();
            job = null;
        }
        return job;
    }

    /**
     * Stores the flag per uid and commits it at once; isBossCardsViewShown reads it back.
     */
    public static void saveBossCardsViewShow(Context context, boolean show) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        BcrApplication.AccountState accountState = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
        pref.edit().putBoolean("KEY_TAKE_BOSS_CARDS_VIEW_SHOW_" + accountState.getUid(), show).commit();
    }

    /**
     * Clears only the first-query flag for the current uid and leaves the cached balance alone.
     */
    public static void clearFirstQueryFlag(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
        String key_dps_balance_first_query = "key_dps_balance_first_query_" + uid;
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(key_dps_balance_first_query, false).commit();
    }

    /**
     * Returns those given sync cids that exist in the cards table; an empty input makes no query
     * and returns an empty list.
     */
    public static ArrayList<String> findSyncCids(Context context, ArrayList<String> sync_cids) {
        StringBuilder sb = new StringBuilder();
        for (String string : sync_cids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Quotes are doubled in the same way as in findCardIdBySyncCids.
            sb.append("'" + String.valueOf(string).replace("'", "''") + "'");
        }

        ArrayList<String> exist_syncCids = new ArrayList<String>();
        if (sb.length() > 0) {
            String where = "sync_cid IN (" + sb.toString() + ")";
            Cursor c = context.getContentResolver().query(CardsColumns.CONTENT_URI,
                    new String[]{"sync_cid"},
                    where,
                    null, null);
            if (c != null) {
                try {
                    // Results come in provider order, not input order, and one cid appears once
                    // for each row that has it.
                    while (c.moveToNext()) {
                        exist_syncCids.add(c.getString(0));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return exist_syncCids;
    }

    public static String syncCardPhotos(Context context, String path,
                                        String back_path, long cardId, boolean back, int index) {
        // Passes a null ecardId, so the server edit does not name an e-card.
        return syncCardPhotos(context, path, back_path, cardId, back, index, null);
    }

    /** The same for the e-card ecardId when it is given (the request then names it), else the own card. */
    public static String syncCardPhotos(Context context, String path,
                                        String back_path, long cardId, boolean back, int index, String ecardId) {
        // Uploads a card photo, registers it with the server edit call and then replaces the
        // matching local image rows of cardId. It returns the image id, or null when the file is
        // missing, the edit fails or a JSONException occurs.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!AppUtils.fileExists(path)) {
            return null;
        }
        String imageId = null;
        try {
            // If the upload throws TianShuException, the catch at the end returns the still-null
            // imageId.
            imageId = TianShuAPI.uploadCardImage(path);
            // A null or empty id from the upload is returned as it is, and nothing else is done.
            if (TextUtils.isEmpty(imageId)) {
                return imageId;
            }
            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                // The server receives a two-element array: the image id and the index as a string.
                array.put(imageId);
                array.put("" + index);
                if (back) {
                    json.put("backphoto", array);
                } else {
                    json.put("cardphoto", array);
                }
                if (!TextUtils.isEmpty(ecardId)) {
                    json.put("ecard_id", ecardId);
                }

                // Local rows are changed only after the server accepts the edit.
                if (CardServiceApi.submitECardEdit(json).ret != 0) {
                    return null;
                }

                // The delete and the insert go in one batch so the old rows are replaced in a
                // single provider call.
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsDataColumns.CONTENT_URI);
                if (back) {
                    // A back photo replaces type 13 rows; a front photo removes both type 12 and
                    // type 14 rows but inserts only a type 12 row.
                    builder.withSelection("contact_id=" + cardId + " AND content_mimetype=13", null);
                } else {
                    builder.withSelection("contact_id=" + cardId + " AND content_mimetype IN(12,14)", null);
                }
                operations.add(builder.build());


                builder = ContentProviderOperation.newInsert(ContactsDataColumns.CONTENT_URI);
                builder.withValue("contact_id", cardId);
                if (back) {
                    builder.withValue("content_mimetype", 13);
                } else {
                    builder.withValue("content_mimetype", 12);
                }

                // The stored file is named after the image id; for example, id "x1" gives
                // CARD_IMAGE_DIR + "x1.jpg", and the thumbnail uses the same name in
                // CARD_THUMB_DIR.
                String frontPath, thumbPath, newPath = PathConstants.CARD_IMAGE_DIR + imageId + ".jpg";
                // back_path, when it exists, is the file moved into place; otherwise path is used.
                if (!TextUtils.isEmpty(back_path) && new File(back_path).exists()) {
                    frontPath = back_path;
                } else {
                    frontPath = path;
                }
                if (!TextUtils.isEmpty(frontPath) && new File(frontPath).exists()) {
                    // The source file is moved rather than copied, so it no longer exists at its
                    // old path afterwards.
                    new File(frontPath).renameTo(new File(newPath));
                    frontPath = newPath;
                    thumbPath = PathConstants.CARD_THUMB_DIR + imageId + ".jpg";
                    Bitmap orgBmp = Util.decodeFile(frontPath);
                    // A thumbnail is written only when the image decodes, but thumbPath is stored
                    // either way.
                    if (orgBmp != null) {
                        Bitmap bmp = Util.createThumbnail(context, orgBmp);
                        Util.saveBitmap(thumbPath, bmp);
                        orgBmp.recycle();
                        bmp.recycle();
                    }
                } else {
                    thumbPath = null;
                }

                // Both branches store the same fields and differ only in content type; data1 is
                // set to newPath whether or not a file was moved there.
                if (back) {
                    builder.withValue("data1", newPath); //front path
                    builder.withValue("data5", thumbPath); //thumb path
                    builder.withValue("data4", index); //orientation
                    builder.withValue("data6", imageId);
                    builder.withValue("content_mimetype", 13);
                } else {
                    builder.withValue("data1", newPath); //front path
                    builder.withValue("data5", thumbPath); //thumb path
                    builder.withValue("data4", index); //orientation
                    builder.withValue("data6", imageId);
                    builder.withValue("content_mimetype", 12);
                }
                operations.add(builder.build());
                // A failed batch is only logged, and the method still goes on to update the
                // recognize state and returns the image id.
                try {
                    context.getContentResolver().applyBatch(com.pelrofen.camcard.provider.ProviderSyncHelper.authority, operations);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After a photo change, the own card's recognize state is normalized and pushed to
                // the server.
                updateRecognizeState(context);

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        } catch (TianShuException e) {

            e.printStackTrace();
            e.getErrorCode();
        }
        return imageId;
    }

    /**
     * Compares two millisecond strings by the chosen calendar fields in the default time zone.
     * Each enabled field must match, and so must every enabled field before it. Both strings empty
     * gives true, only one empty gives false, and no field enabled gives false.
     */
    public static boolean isSameDate(String value1, String value2, boolean isYear, boolean isMonth, boolean isDay) {
        boolean isSameDate = false;
        // Non-numeric text parses to 0, so it is compared as the epoch rather than rejected.
        if (!TextUtils.isEmpty(value1) && !TextUtils.isEmpty(value2)) {
            Calendar calendar1 = Calendar.getInstance();
            long time1 = parseTimeMillis(value1);
            calendar1.setTimeInMillis(time1);
            Calendar calendar2 = Calendar.getInstance();
            long time2 = parseTimeMillis(value2);
            calendar2.setTimeInMillis(time2);
            if (isYear) {
                if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
                    isSameDate = true;
                } else {
                    isSameDate = false;
                }
            } else {
                isSameDate = false;
            }

            // With isYear false the month is compared on its own; for example, March of two
            // different years matches when only isMonth is set.
            if (isMonth) {
                if (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) && (!isYear || isSameDate)) {
                    isSameDate = true;
                } else {
                    isSameDate = false;
                }
            }

            // The day matches on its own only when neither year nor month is enabled; otherwise
            // the earlier result must already be true, so the same day in different years fails
            // when all three flags are set.
            if (isDay) {
                if (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
                        && ((!isYear && !isMonth) || isSameDate)) {
                    isSameDate = true;
                } else {
                    isSameDate = false;
                }
            }
        } else if (TextUtils.isEmpty(value1) && TextUtils.isEmpty(value2)) {
            // Two empty values count as the same date, while one empty value leaves false.
            isSameDate = true;
        }

        return isSameDate;
    }

    /**
     * Returns 0 for empty or non-numeric text and does not throw; for example, "1500" gives 1500.
     */
    public static long parseTimeMillis(String rawTimeValue) {
        long time = 0;
        if (!TextUtils.isEmpty(rawTimeValue)) {
            try {
                time = Long.parseLong(rawTimeValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    //dateformat = 0 ,to format Year; dateformat = 1 ,to format yearMonth; dateformat = 2 ,to format yearMonthDay
    public static String formatDate(String rawTimeValue, int dateformat) {
        // Empty input gives "" rather than a formatted epoch.
        if (TextUtils.isEmpty(rawTimeValue)) {
            return "";
        }
        String formatedTime = "";
        long time = parseTimeMillis(rawTimeValue);
        // Any dateformat value other than 1 or 2 falls back to the year alone.
        String pattern = "yyyy";
        if (dateformat == 1) {
            pattern = "yyyy/MM";
        } else if (dateformat == 2) {
            pattern = "yyyy/MM/dd";
        }
        // The pattern is applied with the default locale and time zone, so the same millisecond
        // value can fall on a different day or year on another device.
        SimpleDateFormat formate = new SimpleDateFormat(pattern);
        formatedTime = formate.format(new Date(time));
        return formatedTime;
    }

    //format a period by month, supporting "up to now"
    public static String formatPeriod(Context context, String start_date, String end_date, int upToNow) {
        // Joins the month-formatted start and end with " - ", leaving out whatever part is
        // missing.
        StringBuilder date = new StringBuilder();
        if (!TextUtils.isEmpty(start_date)) {
            date.append(CloudUtil.formatDate(start_date, 1));
        }
        // upToNow equal to 1 replaces end_date with the localized up-to-now text; for example, a
        // start with upToNow 1 gives "yyyy/MM - " followed by that text, and with no start the
        // text stands alone.
        if (upToNow == 1) {
            if (date.length() > 0) {
                date.append(" - ");
            }
            date.append(context.getString(R.string.cc_ecard_11_up_to_now));
        } else if (!TextUtils.isEmpty(end_date)) {
            if (date.length() > 0) {
                date.append(" - ");
            }
            date.append(CloudUtil.formatDate(end_date, 1));
        }
        return date.toString();
    }

    //to formate the period date by year , such as 1990-1999
    public static String formatYearRange(String start_date, String end_date) {
        // Years are joined with a bare "-"; an empty start gives only the end year and an empty
        // end gives only the start year.
        StringBuilder date = new StringBuilder();
        if (!TextUtils.isEmpty(start_date)) {
            date.append(CloudUtil.formatDate(start_date, 0));
        }
        if (!TextUtils.isEmpty(end_date)) {
            if (date.length() > 0) {
                date.append("-");
            }
            date.append(CloudUtil.formatDate(end_date, 0));
        }
        return date.toString();
    }

    /**
     * Looks up a label in two parallel resource arrays by position. The first id equal to major_id
     * wins, and "" comes back when none matches.
     */
    public static String getMajorLabel(Context context, String major_id) {
        Resources resource = context.getResources();
        String[] major_ids = resource.getStringArray(R.array.major_id);
        String[] major_labels = resource.getStringArray(R.array.major_label);
        // The loop is bounded by the label array, so the id array must be at least as long.
        for (int i = 0, size = major_labels.length; i < size; i++) {
            if (TextUtils.equals(major_ids[i], major_id)) {
                return major_labels[i];
            }
        }
        return "";
    }
}
