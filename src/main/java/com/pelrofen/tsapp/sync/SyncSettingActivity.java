/*
 * A preference screen for sync settings. It loads the basic preference XML for edition 0 and the
 * full one for any other edition, then attaches listeners to the Wi-Fi and card-recovery
 * preferences. updateSyncSummary shows either the sync progress or the last sync time on
 * syncPreference. While resumed, the activity is bound to the sync service with syncListener, and
 * it unbinds in onPause. The menu item opens a confirmation dialog. onCreateDialog builds three
 * dialogs, and their buttons hand off to separate listener classes.
 */
package com.pelrofen.tsapp.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.DrawableIds;
import com.pelrofen.camcard.PreferenceIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.log.LogAgent2;

import java.util.Date;

public class SyncSettingActivity extends PreferenceActivity {
    Logger logger = LoggerFactory.getLogger("SyncSettingActivity");
    /**
     * Found in onCreate, so updateSyncSummary must not run before that.
     */
    SyncPreference syncPreference;
    
    final int menuSettingsId = 1;
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    final int dialogConfirmId = 100;
    final int dialogRetryId = 101;
    final int dialogInfoId = 102;
    
    final void updateSyncSummary(int percent) {
        String summary;
        // A percent outside 0..100 means no progress is shown; for example, 42 gives the progress
        // string with "42%", while -1 falls back to the last sync time.
        if (percent < 0 || percent > 100) {
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            long lastSyncTime = prefs.getLong("last_sync_time", 0);
            Date d = new Date(lastSyncTime);
            // A stored time of 0, also the default when the key is absent, gives an empty summary.
            if (lastSyncTime == 0) {
                summary = "";
            } else {
                // toLocaleString formats the time in the device's locale.
                summary = getString(StringIds.STRING_LAST_SYNC_TIME, d.toLocaleString());
            }
        } else {
            summary = getString(StringIds.STRING_SYNC_PROGRESS, percent + "%");
        }
        
        syncPreference.setSummary(summary);
    }
    
    /**
     * Created at construction with this activity and handed to the service binding in onResume.
     */
    SyncService.SyncListener syncListener = new SyncStateListener(this);
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int editionType = ((BcrApplication) getApplication()).getEdition();
        if (editionType == 0) {
            addPreferencesFromResource(PreferenceIds.SYNC_SETTINGS_BASIC);
        } else {
            addPreferencesFromResource(PreferenceIds.SYNC_SETTINGS_FULL);
        }
        
        LogAgent2.log(1105);
        
        // Both preference XMLs must declare this key as a checkbox; it is the same setting that
        // MessageService reads.
        CheckBoxPreference syncOnWifiPref = (CheckBoxPreference) findPreference("KEY_SYNC_ON_WIFI");
        syncOnWifiPref.setOnPreferenceChangeListener(new WifiPreferenceChangeListener(this));
        
        Preference recoveryClickPreference = findPreference("setting_card_recovery");
        recoveryClickPreference.setOnPreferenceClickListener(new CardRecoveryClickListener(this));
        
        syncPreference = (SyncPreference) findPreference("setting_sync_click");
        
        // -1 makes the first summary show the last sync time, not progress.
        updateSyncSummary(-1);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The activity caches each managed dialog after its first creation; unknown ids are passed
        // to the superclass.
        switch (id) {
        // Continue goes to ConfirmDisableSyncListener, Recover goes to RecoverCardsListener, and
        // Cancel just dismisses; the message is rendered as HTML.
        case dialogConfirmId:
        {
            AlertDialog d = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(StringIds.STRING_TITLE_WARNING)
                .setMessage(Html.fromHtml(getString(StringIds.STRING_MSG_DELETE_ACCOUNT)))
                .setPositiveButton(StringIds.STRING_CONTINUE, new ConfirmDisableSyncListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(StringIds.STRING_RECOVER, new RecoverCardsListener(this))
                .create();
            dialog = d;
            break;
        }
        // A login-required warning; OK is handled by LoginRequiredOkListener.
        case dialogRetryId:
        {
            AlertDialog d = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(StringIds.STRING_TITLE_WARNING)
            .setMessage(Html.fromHtml(getString(StringIds.STRING_MSG_SYNC_NEED_LOGIN)))
            .setPositiveButton(android.R.string.ok, new LoginRequiredOkListener(this))
            .setNegativeButton(android.R.string.cancel, null)
            .create();
            dialog = d;
            break;
        }
        // A sync error notice with only a Close button.
        case dialogInfoId:
        {
            AlertDialog d = new AlertDialog.Builder(this)
            .setTitle(StringIds.STRING_TITLE_TIP)
            .setMessage(StringIds.STRING_MSG_SYNC_ERROR)
            .setNeutralButton(StringIds.STRING_CLOSE, null)
            .create();
            dialog = d;
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, menuSettingsId, 0, StringIds.STRING_TITLE_WARNING).setIcon(DrawableIds.ICON_SYNC_SETTINGS);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item selected, whatever its id, shows the confirmation dialog and reports the event
        // as handled.
        showDialog(dialogConfirmId);
        LogAgent2.log(1129);
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the bind in onResume, so the listener is attached only while the activity is
        // in the foreground.
        SyncServiceBinder.unbindSyncService(this);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        SyncServiceBinder.bindSyncService(this, syncListener);
        
        int editionType = ((BcrApplication) getApplication()).getEdition();
        // In every edition except 0, the lite status preference is greyed out and disabled if the
        // loaded XML contains it; the null check covers XMLs that do not.
        if (editionType != 0) {
            Preference syncStatusPreference = findPreference("setting_sync_lite_status");
            if (syncStatusPreference != null) {
                syncStatusPreference.setShouldDisableView(true);
                syncStatusPreference.setEnabled(false);
            }
        }
    }
    
}
