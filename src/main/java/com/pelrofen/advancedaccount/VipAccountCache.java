/*
 * Caches the current user's account info as a JSON file on external storage, with one file per
 * user ID under a vip/account directory. A single lazily created instance builds and ensures that
 * directory once. Saving writes the info's JSON form, and loading parses it back, returning a
 * default free-account record instead of null.
 */
package com.pelrofen.advancedaccount;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.isshare.ShareUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VipAccountCache {
    private static VipAccountCache instance = null;
    private String accountDir=null;

    private VipAccountCache(Context context) {
        accountDir = ShareUtil.getOrCreateExternalDir(context, "vip")
                + File.separator + "account" + File.separator;
        ShareUtil.ensureDirectory(accountDir);
    }

    /**
     * Only the first call's context is used to build the directory; later calls return the same
     * instance whatever context they pass.
     */
    public static VipAccountCache getInstance(Context context) {
        if (instance == null) {
            synchronized (VipAccountManager.class) {
                if (instance == null) {
                    instance = new VipAccountCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载最后一次保存在本地的账户信息。<br/>
     * 本地数据不存在或解析失败时，返回免费账户的默认信息。
     */
    public VipOrAdvancedAccountInfo loadAccountInfo() {
        // The file name is the current user ID, so each signed-in user reads and writes a separate
        // cache file.
        String baseStr = ShareUtil.readFileToString(accountDir + ChatHelper.getUserId());
        VipOrAdvancedAccountInfo accountInfo = null;
        try {
            if (!TextUtils.isEmpty(baseStr)) {
                JSONObject base64 = new JSONObject(baseStr);
                accountInfo = new VipOrAdvancedAccountInfo(base64);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Covers a missing or empty file, unparsable JSON, and parsed info whose data field is
        // null.
        if (accountInfo == null || accountInfo.data == null) {
                accountInfo = new VipOrAdvancedAccountInfo(0, -1, 0L, 0);
        }
        return accountInfo;
    }

    /**
     * 保存相关账户信息 <br/>
     * 将账户信息缓存到本地 <br/>
     */
    public void saveAccountInfo(VipOrAdvancedAccountInfo accountInfo) {
        // A null argument is ignored, and any failure while serializing or writing is only
        // printed, so the previous file stays as it was.
        if (accountInfo != null) {
            try {
                String strData = accountInfo.toJSONObject().toString();
                ShareUtil.writeStringToFile(strData, accountDir + ChatHelper.getUserId(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
