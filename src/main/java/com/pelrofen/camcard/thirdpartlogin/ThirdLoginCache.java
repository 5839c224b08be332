/*
 * Classifies account strings by provider and keeps login bind results in a process-wide static map
 * keyed by caller-chosen strings; nothing here removes entries.
 */
package com.pelrofen.camcard.thirdpartlogin;

import android.text.TextUtils;

import com.pelrofen.tianshu.base.BindThirdResult;

import java.util.HashMap;

public class ThirdLoginCache {

    private static HashMap<String, BindThirdResult> cache = new HashMap<>();

    public static String getProviderOf(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        if (account.contains("@")) {
            if (account.startsWith("fb_") && account.endsWith("facebook")) {
                return "facebook";
            } else if (account.startsWith("gg_") && account.endsWith("google")) {
                return "google";
            } else if (account.startsWith("lk_") && account.endsWith("linkedIn")) {
                return "linkedIn";
            } else {
                return "email";
            }
        } else {
            return "mobile";
        }
    }

    public static boolean isThirdPartyAccount(String account) {
        String provider = getProviderOf(account);
        // The empty string returned for an empty account matches no case and gives false.
        switch (provider) {
            case "facebook":
            case "google":
            case "linkedIn": {
                return true;
            }
        }
        return false;
    }

    /** The third-party account that the last sign-in with this provider bound, or null. */
    public static String getBindAccount(String key) {
        BindThirdResult result = cache.get(key);
        return result != null ? result.third_bind_account : null;
    }

    public static void cacheResult(String key, BindThirdResult result) {
        // Empty keys and null results are ignored, and a repeated key replaces the earlier result.
        if (!TextUtils.isEmpty(key) && result != null) {
            cache.put(key, result);
        }
    }

}
