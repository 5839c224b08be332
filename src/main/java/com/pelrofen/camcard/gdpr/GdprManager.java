/*
 * Decides when the consent dialog appears and records the outcome. A preference flag, set by
 * markAuthWindowShown and removed by clearAuthWindowShown, suppresses the dialog.
 * showGdprDialogIfNeeded combines that flag with the SIM country and a TianShuAPI check.
 * reportEuAuth uploads a result and sets the flag only for "1". The ISO list here decides which
 * countries are in scope, both for this class and for the confirm fragment.
 */
package com.pelrofen.camcard.gdpr;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.CountryCodeHelper;

public class GdprManager {

    private static GdprManager instance;

    // hardcoded list of countries that need the GDPR consent:
    // AUSTRIA,BELGIUM,BULGARIA,CROATIA,CYPRUS,CZECH REPUBLIC,DENMARK,ESTONIA,FINLAND,FRANCE,GERMANY,GREECE,HUNGARY,IRELAND,ITALY,LATVIA,LITHUANIA,LUXEMBOURG,MALTA,NETHERLANDS,POLAND,PORTUGAL,ROMANIA,SLOVAKIA,SLOVENIA,SPAIN,SWEDEN,UNITED KINGDOM
    String[] euCountryCodes = {"AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"};

    private GdprManager() {
    }

    public static GdprManager getInstance() {
        if (instance == null) {
            instance = new GdprManager();
        }
        return instance;
    }

    public void markAuthWindowShown(Context context) {
        // commit writes synchronously, so the flag is stored before the method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("KEY_EU_AUTH_WINDOW_SHOWN", true).commit();
    }

    /**
     * Exact, case-sensitive match against the list, so "de" is not found; countryIso must be
     * non-null.
     */
    public boolean isEuCountry(String countryIso) {
        for (String countryCode: euCountryCodes) {
            if (countryIso.equals(countryCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The EEA flag that is sent is derived from ccIso rather than given by the caller. On
     * TianShuException the error is printed and the flag stays unset.
     */
    public void reportEuAuth(Context ctx, String ccIso, String authResult) {
        boolean isEeaUser = isEuCountry(ccIso);
        try {
            TianShuAPI.uploadEuAuth(isEeaUser, authResult, ccIso, null);
            if ("1".equals(authResult)) {
                markAuthWindowShown(ctx);
            }
        } catch (TianShuException e) {
            e.printStackTrace();
        }
    }

    public synchronized void showGdprDialogIfNeeded(FragmentActivity fragmentActivity) {
        boolean shown = PreferenceManager.getDefaultSharedPreferences(fragmentActivity).getBoolean("KEY_EU_AUTH_WINDOW_SHOWN", false);
        String simCountryIso = CountryCodeHelper.getInstance().getSimCountryCode(fragmentActivity);
        boolean isEea = isEuCountry(simCountryIso);
        // TianShuAPI.isNeedShowGDPR is called only when the flag is unset and the SIM country is
        // listed; otherwise the ternary gives false without calling it.
        boolean needEuAuth = !shown && isEea ? TianShuAPI.isNeedShowGDPR() : false;
        if (needEuAuth) {
            GdprConfirmFragment gdprConfirmFragment = GdprConfirmFragment.getInstance();
            FragmentManager fragmentManager =  fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                // The tag check keeps a second copy from being shown while one is already
                // attached.
                if (fragmentManager.findFragmentByTag("GDPRConfirmFragmentDialogTAG") == null &&
                        gdprConfirmFragment != null) {
                    try {
                        gdprConfirmFragment.show(fragmentManager, "GDPRConfirmFragmentDialogTAG");
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public void clearAuthWindowShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("KEY_EU_AUTH_WINDOW_SHOWN").commit();
    }
}
