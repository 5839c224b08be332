/*
 * Runs the screen of language checkboxes, hosted by either a fragment or an activity through the
 * two nested classes. onCreate loads the checkboxes and, until a one-time tip has been shown,
 * listens to clicks so onPreferenceClick can show that tip once six are checked. onStart maps the
 * device language to one key, stores it as SETTING_REG_LANG_LOCAL and moves that checkbox into the
 * local category. onDestroy calls the static applyLanguages, which turns the checked keys into an
 * id array for BCREngine.setLangs and logs them as locale codes.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;

import app.cloud.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LanguageSettingDelegate extends ActivityFragmentHelper implements Preference.OnPreferenceClickListener{
    private SharedPreferences sharedPreferences = null;
    /**
     * True once KEY_FIRST_DISPLAY_LANGUAGE_SETTING_TIPS is stored; then onCreate registers no
     * click listeners and onPreferenceClick returns at once.
     */
    private boolean tipShown = false;
    /**
     * The 17 keys set up in onCreate (the four asiaKeys, the twelve eurKeys and
     * languageSettingKeys[0]) that get listeners and are counted on each click.
     */
    private List<String> languageKeys;
    /**
     * Static, so the code stored by the latest onStart of any instance is what the static
     * applyLanguages logs; it stays null until some onStart finds a default locale.
     */
    private static String currentLanguage;

    public LanguageSettingDelegate(Activity activity, Object preferenceMiniIml) {
        super(activity, preferenceMiniIml);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addPreferences(R.xml.setting_language);
        setContentView(R.layout.preference_screen);
        String from = "general";
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // EXTRA_FROM defaults to 2; only 1 counts as coming from capture and also sends
            // behavior 110113, while any other value keeps "general".
            final int fromFlag = intent.getIntExtra("EXTRA_FROM", 2);
            if (fromFlag == 1) {
                CloudUtil.sendBehavior(getActivity(), 110113);
                from = "capture";
            }
        } else {
            // With no intent the log's from field is left empty.
            from = "";
        }
        LogAgent.action("OS_General", "recog_langs", LogAgent.json().add("from", from).get());
        getActivity().getIntent().getIntExtra("EXTRA_FROM", 2);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String[] asiaKeys = {"setting_language_chinese_simple", "setting_language_chinese_traditional", "setting_language_japanese", "setting_language_korean"};
        String[] eurKeys = {"setting_language_french", "setting_language_german", "setting_language_spanish", "setting_language_hungarian",
                            "setting_language_italian", "setting_language_norwegian", "setting_language_portuguese", "setting_language_swedish",
                            "setting_language_russia", "setting_language_danish", "setting_language_dutch", "setting_language_finnish" };
        // Order has no effect here, since the list is only walked to register listeners and to
        // count checked boxes.
        languageKeys = new ArrayList<String>();
        Collections.addAll(languageKeys, asiaKeys);
        Collections.addAll(languageKeys, eurKeys);
        languageKeys.add(PathConstants.languageSettingKeys[0]);

        // Listeners go on only while the tip is unseen; each key must name a CheckBoxPreference in
        // setting_language, because the lookup is cast and used directly.
        tipShown = sharedPreferences.getBoolean("KEY_FIRST_DISPLAY_LANGUAGE_SETTING_TIPS", false);
        if (!tipShown) {
            for (String key : languageKeys) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference)findPreference(key);
                checkBoxPreference.setOnPreferenceClickListener(this);
            }
        }
    }

    /**
     * Fragment host: passes its activity and itself to the delegate.
     */
    public static class LanguageSettingFragmentHD extends TemplateDelegatePreferenceFragment {
        @Override
        public ActivityFragmentHelper createDelegate() {
            return new LanguageSettingDelegate(getActivity(), this);
        }
    }

    /**
     * Activity host: passes itself and null as the second argument.
     */
    public static class LanguageSettingActivity extends TemplateDelegatePreferenceActivity {
        @Override
        public ActivityFragmentHelper createDelegate() {
            return new LanguageSettingDelegate(this, null);
        }
    }

    @Override
    public void onStart() {
        // Picks a default key from the device language: each matching branch commits that key's
        // languageSettingKeys entry as SETTING_REG_LANG_LOCAL, and a language with no branch
        // leaves whatever was stored before.
        Locale mLocale = Locale.getDefault();
        if (mLocale != null) {
            currentLanguage = mLocale.getLanguage();
            Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage language local=" + currentLanguage);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            String language = currentLanguage;
            if (language != null) {
                // getLanguage() gives a bare code, so the comparisons are against codes like "en";
                // example: a French device yields "fr", matches Locale.FRENCH and stores
                // languageSettingKeys[5]. Any Chinese locale yields "zh" and lands on index 1.
                if (Locale.ENGLISH.toString().equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[0]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[0]).commit();
                } else if (Locale.CHINESE.toString().equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[1]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[1]).commit();
                } else if (Locale.JAPANESE.toString().equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[3]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[3]).commit();
                } else if (Locale.KOREAN.toString().equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[4]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[4]).commit();
                } else if (Locale.FRENCH.toString().equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[5]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[5]).commit();
                } else if ("es".equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[6]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[6]).commit();
                } else if ("pt".equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[7]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[7]).commit();
                } else if (Locale.GERMAN.toString().equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[8]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[8]).commit();
                } else if (Locale.ITALIAN.toString().equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[9]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[9]).commit();
                } else if ("nl".equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[10]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[10]).commit();
                } else if ("ru".equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[11]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[11]).commit();
                } else if ("sv".equals(language)) {
                    // Indices 2, 12 and 13 have no branch: index 2 is moved along with index 1
                    // below, and a device whose language is "el" or "tr" keeps the stored key
                    // unchanged.
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[14]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[14]).commit();
                } else if ("fi".equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[15]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[15]).commit();
                } else if ("da".equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[16]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[16]).commit();
                } else if ("nb".equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[17]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[17]).commit();
                } else if ("hu".equals(language)) {
                    Util.d("LanguageSettingDelegate", "  setDefaultRecognizedLanguage Const.SETTING_REG_LANG_LOCAL=" + PathConstants.languageSettingKeys[18]);
                    sharedPreferencesEditor.putString("SETTING_REG_LANG_LOCAL", PathConstants.languageSettingKeys[18]).commit();
                }
            } else {
                Util.d("LanguageSettingDelegate", "language is null");
            }
        } else {
            Util.d("LanguageSettingDelegate", "mLocale is null");
        }

        // Reads back the stored key, which may date from an earlier run; empty means no local
        // language, and both categories stay as the XML built them.
        String key = sharedPreferences.getString("SETTING_REG_LANG_LOCAL", "");
        Util.d("LanguageSettingDelegate", "  changeLanguageOrder key=" + key);
        if (!TextUtils.isEmpty(key)) {
            Preference pref = findPreference(key);
            // The local key's checkbox is taken out of the others category before being added to
            // the local one, so it shows in only one place.
            PreferenceCategory catecory_other = (PreferenceCategory) findPreference("SETTING_KEY_LANGUAGE_PANEL_OTHERS");
            if (catecory_other != null && pref != null) {
                catecory_other.removePreference(pref);
            }
            Preference taiPreference = null;
            // When the key is index 1 (mapped to Locale.SIMPLIFIED_CHINESE in applyLanguages), the
            // index 2 checkbox is fetched too, so both end up in the local category.
            if (TextUtils.equals(key, PathConstants.languageSettingKeys[1])) {
                String taiKey = PathConstants.languageSettingKeys[2];
                taiPreference = findPreference(taiKey);
            }
            PreferenceCategory catecory_others = (PreferenceCategory) findPreference("SETTING_KEY_LANGUAGE_PANEL_LOCAL");
            // catecory_others holds the SETTING_KEY_LANGUAGE_PANEL_LOCAL category; removeAll
            // empties it first, so a repeated onStart re-adds the same checkbox instead of
            // stacking entries.
            catecory_others.removeAll();
            if (pref != null) {
                catecory_others.addPreference(pref);
            }
            if (TextUtils.equals(key, PathConstants.languageSettingKeys[1]) && taiPreference != null) {
                catecory_other.removePreference(taiPreference);
                catecory_others.addPreference(taiPreference);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Applies the final checkbox state as the screen closes, with the exit log turned on.
        applyLanguages(getPreferenceManager().getSharedPreferences(), true);
    }

    /**
     * Returns false in every path, so the click is never consumed; it only counts checked keys to
     * decide on the one-time tip.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Listeners stay registered after the tip is shown, so this early return is what keeps it
        // one-time within the same screen.
        if (tipShown) {
            return false;
        }
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        int selectCount = 0;
        // Counts checked keys in list order and stops at the sixth; example: with six of the 17
        // checked, selectCount reaches 6 on the sixth one found and the tip is shown, while with
        // five the loop ends without effect.
        for (String key : languageKeys) {
            if (sharedPreferences.getBoolean(key, false)) {
                selectCount ++;
            }
            if (selectCount == 6) {
                // The flag is committed and tipShown set before the dialog, so later clicks and
                // later onCreate calls skip the tip.
                this.sharedPreferences.edit().putBoolean("KEY_FIRST_DISPLAY_LANGUAGE_SETTING_TIPS", true).commit();
                tipShown = true;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.dlg_title));
                builder.setMessage(getResources().getString(R.string.cc_base_1_3_alert_content));
                builder.setNeutralButton(getResources().getString(R.string.cc_base_1_3_alert_know), null);
                builder.create().show();
                // Behavior 110114 is sent once, together with the tip.
                CloudUtil.sendBehavior(getActivity(), 110114);
                break;
            }
        }
        return false;
    }

    /**
     * Static, so it can run on any SharedPreferences holding the checkbox keys; fromDestroy only
     * controls the exit log.
     */
    public static void applyLanguages(SharedPreferences settings, boolean fromDestroy) {
        // Outside the international version the index 11 key ("ru" below) is forced off and
        // committed before the loop reads it, so its id never reaches setLangs there.
        if (!AppConfig.getInstance().isInternationalVersion()) {
            boolean ru = settings.getBoolean(PathConstants.languageSettingKeys[11], false);
            if (ru) {
                settings.edit().putBoolean(PathConstants.languageSettingKeys[11],false).commit();
            }
        }

        StringBuilder langBuilder = new StringBuilder();
        // One slot per key plus one, so even with every key checked there is room for the -1
        // terminator; slots after it stay 0.
        int[] langs = new int[PathConstants.languageSettingKeys.length + 1];
        int count = 0;
        int n = PathConstants.languageSettingKeys.length;
        for (int i = 0; i < n; i++) {
            // Walks the keys in languageSettingKeys order and copies the languageIds entry at the
            // same index, so languageIds must be at least as long as languageSettingKeys.
            if (settings.getBoolean(PathConstants.languageSettingKeys[i], false)) {
                langs[count] = PathConstants.languageIds[i];
                String langStr = null;
                // Picks the code used only in the log: for example, 1 gives "zh_CN" and 2 gives
                // "zh_TW", and any index past 18 falls back to "en".
                switch(i) {
                case 0:
                    langStr = Locale.ENGLISH.toString();
                    break;
                case 1:
                    langStr = Locale.SIMPLIFIED_CHINESE.toString();
                    break;
                case 2:
                    langStr = Locale.TRADITIONAL_CHINESE.toString();
                    break;
                case 3:
                    langStr = Locale.JAPANESE.toString();
                    break;
                case 4:
                    langStr = Locale.KOREAN.toString();
                    break;
                case 5:
                    langStr = Locale.FRENCH.toString();
                    break;
                case 6:
                    langStr = "es";
                    break;
                case 7:
                    langStr = "pt";
                    break;
                case 8:
                    langStr = Locale.GERMAN.toString();
                    break;
                case 9:
                    langStr = Locale.ITALIAN.toString();
                    break;
                case 10:
                    langStr = "nl";
                    break;
                case 11:
                    langStr = "ru";
                    break;
                case 12:
                    langStr = "el";
                    break;
                case 13:
                    langStr = "tr";
                    break;
                case 14:
                    langStr = "sv";
                    break;
                case 15:
                    langStr = "fi";
                    break;
                case 16:
                    langStr = "da";
                    break;
                case 17:
                    langStr = "nb";
                    break;
                case 18:
                    langStr = "hu";
                    break;
                default:
                    langStr = Locale.ENGLISH.toString();
                    break;
                }

                if (!TextUtils.isEmpty(langStr)) {
                    // A comma goes before every code but the first; example: keys 0 and 5 checked
                    // give "en,fr".
                    if (!TextUtils.isEmpty(langBuilder)) {
                        langBuilder.append(",");
                    }
                    langBuilder.append(langStr);
                }
                count++;
            }
        }
        // Ends the id list; example: keys 0 and 5 checked give langs = [languageIds[0],
        // languageIds[5], -1, 0, ...].
        langs[count] = -1;
        BCREngine.setLangs(langs);

        if (fromDestroy) {
            // currentLanguage is whatever the latest onStart stored and may be null.
            LogAgent.action("OS_General", "recog_langs_exit", LogAgent.json().add("langs", langBuilder.toString()).add("current_lang", currentLanguage).get());
        }

    }
}
