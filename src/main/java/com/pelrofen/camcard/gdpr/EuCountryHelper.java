/*
 * Decides whether the GDPR consent dialog should appear and records consent. The methods share the
 * preference KEY_EU_AUTH_WINDOW_SHOWN: markAuthWindowShown sets it, clearAuthWindowFlag removes
 * it, and reportConsent sets it after a successful consent report. showGdprDialogIfNeeded reads it
 * together with the SIM country and a server check.
 */
package com.pelrofen.camcard.gdpr;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.CountryCodeHelper;
import app.util.AppUtils;

public class EuCountryHelper {
    /**
     * These are two-letter upper-case ISO codes, and isEuCountry matches them exactly, so "de" is
     * not found.
     */
    String[] euCountries = new String[]{"AT","BE","BG","CY","CZ","DE","DK","EE","ES","FI","FR","GB","GR","HR","HU","IE","IT","LT","LU","LV","MT","NL","PL","PT","RO","SE","SI","SK"};
    private static EuCountryHelper instance;
    private EuCountryHelper(){

    }
    public static EuCountryHelper getInstance(){
        if(instance == null){
            instance = new EuCountryHelper();
        }
        return instance;
    }

    public void markAuthWindowShown(Context context){
        AppUtils.saveBooleanPref(context, "KEY_EU_AUTH_WINDOW_SHOWN", true);
    }

    public boolean isEuCountry(String countryIso){
        boolean isEuCountry = false;
        for(String euCountry : euCountries){
            // countryIso must not be null, since equals is called on it.
            if(countryIso.equals(euCountry)){
                isEuCountry = true;
                break;
            }
        }
        return isEuCountry;
    }

    public void reportConsent(Context context, String countryIso, String authType){
        boolean isEu = isEuCountry(countryIso);
        try {
            // If this throws TianShuException, the error is printed and the flag stays unchanged.
            // Only authType "1" sets the flag, so refusal "2" leaves it clear.
            TianShuAPI.reportGdprAuth(isEu, authType, countryIso, null);
            if("1".equals(authType)){
                markAuthWindowShown(context);
            }

        } catch (TianShuException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The server check TianShuAPI.isNeedShowGDPR runs only when the flag is unset and the SIM
     * country is in the list.
     */
    public synchronized void showGdprDialogIfNeeded(FragmentActivity activity){
        boolean alreadyShown = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_EU_AUTH_WINDOW_SHOWN", false);
        String countryCode = CountryCodeHelper.getInstance().getSimCountryCode(activity);
        boolean isEu = isEuCountry(countryCode);
        boolean naeded = false;
        if(!alreadyShown && isEu){
            naeded = TianShuAPI.isNeedShowGDPR();
        }
        if(naeded){
            GDPRConfirmFragmentDialog gdprConfirmFragmentDialog = GDPRConfirmFragmentDialog.getInstance();
            FragmentManager fm = activity.getSupportFragmentManager();
            // The tag lookup skips showing when a dialog with this tag is already in the manager.
            // An IllegalStateException from show, for example after the activity has saved its
            // state, is printed and ignored.
            if (fm != null && fm.findFragmentByTag("GDPRConfirmFragmentDialogTAG") == null) {
               if (null != gdprConfirmFragmentDialog) {
                  try {
                     gdprConfirmFragmentDialog.show(fm, "GDPRConfirmFragmentDialogTAG");
                  } catch (IllegalStateException e) {
                     e.printStackTrace();
                  }
               }

            }
        }
    }

    public void clearAuthWindowFlag(Context context){
        // commit writes synchronously, so the flag is already cleared when this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("KEY_EU_AUTH_WINDOW_SHOWN").commit();
    }
}
