package com.pelrofen.camcard.thirdpartlogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * What a third-party login left in the preferences, for showing the account: the name and mail
 * given by the party (Google, Facebook or LinkedIn, the first that has one) and the login account.
 */
public class ThirdPartLoginPrefs {
    private static final String[] THIRDS = {"google", "facebook", "linkedIn"};
    private static SharedPreferences prefs;

    public static void load(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences prefs(Context context) {
        if (prefs == null) {
            load(context);
        }
        return prefs;
    }

    public static String getDisplayName(Context context) {
        return first(context, OauthLoginHelper.KEY_DISPLAY_NAME);
    }

    public static String getEmail(Context context) {
        return first(context, OauthLoginHelper.KEY_ACCOUNT);
    }

    /** The login account when it is a mobile number, otherwise null. */
    public static String getPhone(Context context) {
        String account = getAccountName(context);
        return "mobile".equals(ThirdLoginCache.getProviderOf(account)) ? account : null;
    }

    public static String getAccountName(Context context) {
        return prefs(context).getString("KEY_ACCOUNT_NAME", null);
    }

    private static String first(Context context, String keyPrefix) {
        for (String third : THIRDS) {
            String value = prefs(context).getString(keyPrefix + third, null);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
