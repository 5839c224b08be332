/*
 * Shows per-user privacy settings and keeps two copies of each value: the one loaded from default
 * SharedPreferences and the one the user picked. Every key is a fixed prefix plus the user id.
 * onCreate and onDone load the values and set both copies equal. Preference changes, dialog
 * listeners and onResume update the current copies. onStop writes local changes, then compares a
 * snapshot of the loaded copies with one of the current copies. A background thread sends the
 * result to the server, either as a full add or as only the changed fields.
 */
package com.pelrofen.camcard.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.SchemeJumpHelper;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.entity.UpdatePrivacySettingsJob;
import com.pelrofen.preference.RecommendIntentPreference;
import com.pelrofen.preference.SwitchCompatPfeference;
import app.cloud.AppConfig;
import app.util.AppUtils;

public class PrivacySettingActivity extends CustomPreferenceActivity implements Preference.OnPreferenceChangeListener, BcrApplication.ActionCallback {

    /**
     * Set to an empty string when no user id is available, so every per-user key still gets a
     * non-null suffix.
     */
    private String userId;

    /**
     * Goes into both snapshots unchanged, so this field never differs between them.
     */
    private String infoFlag = "1";
    private boolean switcherEnabled;
    private boolean switcherSaved;
    private boolean showInEmployee;
    private boolean employeeSaved;
    boolean initialized;

    //setting_privacy_black_person(黑名单)
    private Preference blackListPref;

    // KEY_NOTIFY_5D
    private Preference notifyCardUpdatePref;
    /**
     * 2 shows the closed summary, 0 and 1 show the two update scopes; the saved copy is the
     * baseline onStop compares against.
     */
    private int cardUpdateState = 2;
    private int cardUpdateStateSaved = 2;

    // KEY_CONNECTION_RECOMMEND
    private RecommendIntentPreference connectionRecommendPref;
    /**
     * 1 means recommendation open and 0 means closed. The field is package-private, so other
     * classes in this package can set it.
     */
    int recommendPermission = 0;
    private int recommendPermissionSaved = 0;

    // KEY_PRIVACY_SEARCH_ME
    private com.pelrofen.preference.SwitchCompatPfeference searchMePref = null;
    private boolean searchMeEnabled;
    private boolean searchMeSaved;

    // 客户端隐私设置：消息接收范围
    private int msgScope = 0;
    private int msgScopeSaved = 0;
    private ListPreference msgScopePref;

    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CCIMPolicy.isKickedOut()) {
            GroupHeadUtil.startSyncSimple(getHostActivity());
        }
        userId = ChatHelper.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }

        addPreferencesFromResource(R.xml.setting_privacy_manager);

        //设置黑名单单击事件
        blackListPref = findPreference("setting_privacy_black_person");
        // The black-list entry only reacts to clicks; it has no stored value here.
        blackListPref.setOnPreferenceClickListener(new PrivacyClickListener(this));

        prefs = PreferenceManager.getDefaultSharedPreferences(getHostActivity());
        notifyCardUpdatePref = findPreference("KEY_NOTIFY_5D");
        notifyCardUpdatePref.setOnPreferenceClickListener(new PrivacyResetClickListener(this));
        // International builds hide this entry, and updateSummary returns early there, so the
        // removed preference is never updated.
        if (AppConfig.getInstance().isInternationalVersion()){
            PreferenceGroup mContainer = (PreferenceGroup) findPreference("pannel_setting");
            mContainer.removePreference(findPreference("KEY_NOTIFY_5D"));
        }

        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(getHostActivity());
        // Defaults are 1 (recommend open) and 2 (card update closed) when nothing is stored for
        // this user yet.
        recommendPermission = sharePrefs.getInt(AppUtils.newBuilderOf("KEY_RECOMMEND_PERMISSION_662").append(this.userId).toString(), 1);
        cardUpdateState = sharePrefs.getInt(AppUtils.newBuilderOf("CARD_UPDATE_NOTIFICATION_STATE").append(this.userId).toString(), 2);
        // Saved copies equal to the loaded values mean that onStop sees no change until the user
        // edits something.
        recommendPermissionSaved = recommendPermission;
        cardUpdateStateSaved = cardUpdateState;
        connectionRecommendPref = (RecommendIntentPreference) findPreference("KEY_CONNECTION_RECOMMEND");
        connectionRecommendPref.setOnPreferenceChangeListener(this);
        if (AppConfig.getInstance().isInternationalVersion()){
            PreferenceGroup mContainer = (PreferenceGroup) findPreference("pannel_setting");
            mContainer.removePreference(findPreference("KEY_CONNECTION_RECOMMEND"));
        }
        updateSummary(connectionRecommendPref, recommendPermission);

        searchMeEnabled = sharePrefs.getBoolean(AppUtils.newBuilderOf("KEY_PRIVACY_SEARCH_ME").append(this.userId).toString(), true);
        searchMeSaved = searchMeEnabled;
        this.searchMePref = ((SwitchCompatPfeference) findPreference("KEY_PRIVACY_SEARCH_ME"));
        // Rekeying the switch to the per-user key makes its persisted value land on the same key
        // that is read just above and in onDone.
        this.searchMePref.setKey(AppUtils.newBuilderOf("KEY_PRIVACY_SEARCH_ME").append(this.userId).toString());
        this.searchMePref.setChecked(searchMeEnabled);

        // 国际版隐藏信息流
        if (AppConfig.getInstance().isInternationalVersion()){
            PreferenceGroup mContainer = (PreferenceGroup) findPreference("setting");
            mContainer.removePreference(findPreference("setting_privacy_black_TA_infoflow"));
        }
        // The search-me switch is removed from the panel in every build. The field still holds it,
        // so onDone and onStop keep using its checked state.
        PreferenceGroup mContainer = (PreferenceGroup) findPreference("pannel_setting");
        mContainer.removePreference(searchMePref);

        SharedPreferences commonPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SchemeJumpHelper.syncPreferencesAsync(userId, commonPrefs, getApplication());
    }

    /**
     * Reloads every stored value and resets the saved copies, so any edit not yet written is
     * dropped from the next onStop comparison.
     */
    @Override
    public void onDone() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getHostActivity());
        recommendPermission = pref.getInt(AppUtils.newBuilderOf("KEY_RECOMMEND_PERMISSION_662").append(this.userId).toString(), 1);
        cardUpdateState = pref.getInt(AppUtils.newBuilderOf("CARD_UPDATE_NOTIFICATION_STATE").append(this.userId).toString(), 2);
        recommendPermissionSaved = recommendPermission;
        cardUpdateStateSaved = cardUpdateState;
        updateSummary(connectionRecommendPref, recommendPermissionSaved);
        updateSummary(notifyCardUpdatePref, cardUpdateStateSaved);

        searchMeEnabled = pref.getBoolean(AppUtils.newBuilderOf("KEY_PRIVACY_SEARCH_ME").append(this.userId).toString(), true);
        searchMeSaved = searchMeEnabled;
        this.searchMePref.setChecked(searchMeEnabled);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Choosing "open" takes effect at once. Choosing "close" only opens a confirmation dialog
        // and leaves recommendPermission for the dialog's listeners to change. Returning true lets
        // the preference accept the new value in both cases.
        String key = preference.getKey();
        if ("KEY_CONNECTION_RECOMMEND".equals(key)) {
            if (newValue.equals("open")) {
                recommendPermission = 1;
                preference.setSummary(R.string.cc_662_connection_open_tips);
            } else if (newValue.equals("close")) {
                AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(this, R.string.dlg_title, R.string.cc_662_connection_recommend_close_warning);
                builder.setPositiveButton(R.string.cc_662_close_connection_recommend, new RecommendCloseClickListener(this, preference));
                AppUtils.showDialogSingleButton(builder, R.string.cancle_button, new RecommendOpenClickListener(this, preference));
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks that the screen has reached onResume; onStop skips the server sync until this is
        // true.
        initialized = true;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getHostActivity());
        // Rereads the stored state on every resume, so a value written while the screen was in the
        // background shows in the summary.
        cardUpdateState = pref.getInt(AppUtils.newBuilderOf("CARD_UPDATE_NOTIFICATION_STATE").append(this.userId).toString(), 2);
        updateSummary(this.notifyCardUpdatePref, this.cardUpdateState);

        Preference ps = this.msgScopePref;
        int localSettings = this.msgScope;
        if (!AppConfig.getInstance().isInternationalVersion()) {
            // When no message-scope preference is held, the rest of onResume is skipped.
            if (ps == null) {
                return;
            }

            if (localSettings == 0) {
                ps.setSummary(R.string.cc_660_msg_send_total_scope);
            } else {
                ps.setSummary(R.string.cc_660_msg_send_has_mycard);
            }
            // msgScope is used directly as the list index, so 0 selects the first entry.
            msgScopePref.setValueIndex(localSettings);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save Local Settings
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes only when one of the two values differs from its saved copy. Only the recommend
        // permission is stored here; the card-update state only goes into the log line.
        if (recommendPermission != recommendPermissionSaved ||
                cardUpdateStateSaved != cardUpdateState) {
            pref.edit().putInt(AppUtils.newBuilderOf("KEY_RECOMMEND_PERMISSION_662").append(this.userId).toString(), recommendPermission).commit();
            AppUtils.logBuilderInt(new StringBuilder().append("Local Setting : ")
                    .append("recommend_permission")
                    .append(" = ")
                    .append(recommendPermission)
                    .append(", ")
                    .append("card_update_flag")
                    .append(" = "), cardUpdateState, "PrivacySettingActivity");
        }
        // Reads the switch's current state into the value that the new snapshot uses.
        searchMeEnabled = this.searchMePref.isChecked();

        if (msgScope != msgScopeSaved) {
            prefs.edit().putInt(AppUtils.newBuilderOf("privacy_setting_msg_receive_scope.data_update_key").append(this.userId).toString(), msgScope).apply();
        }

        // Without a prior onResume, nothing is sent to the server.
        if (!initialized) {
            return;
        }
        // Defaults are on for the switcher and off for show-in-employee when no value is stored.
        switcherEnabled = prefs.getBoolean(AppUtils.newBuilderOf("setting_swticher_preference").append(this.userId).toString(), true);
        showInEmployee = prefs.getBoolean(AppUtils.newBuilderOf("setting_show_in_employee").append(this.userId).toString(), false);
        String lastUpdateTimeKey = AppUtils.newBuilderOf("KEY_SYSTEME_PRIVACY_SETTING_UPDATE_TIME").append(this.userId).toString();
        // Reads 0 when no update time is stored, which makes the thread send a full add instead of
        // a diff.
        long lastUpdateTime = prefs.getLong(lastUpdateTimeKey, 0L);
        // The old snapshot is built from the saved copies and the new one from the current values.
        // For example, a saved recommend permission of 1 and a current one of 0 give "1" and "0".
        PrivacySnapshot oldConfig = new PrivacySnapshot(String.valueOf(employeeSaved ? 1 : 0), msgScopeSaved, infoFlag, String.valueOf(switcherSaved ? 1 : 0), cardUpdateStateSaved, recommendPermissionSaved, (searchMeSaved ? 1 : 0));
        PrivacySnapshot newConfig = new PrivacySnapshot(String.valueOf(showInEmployee ? 1 : 0), msgScope, infoFlag, String.valueOf(switcherEnabled ? 1 : 0), cardUpdateState, recommendPermission, (searchMeEnabled ? 1 : 0));
        new PrivacySyncThread(oldConfig, newConfig, lastUpdateTime).start();
    }

    /**
     * Keeps every value as a string, so each field can be compared with equals and sent as-is, or
     * replaced by null when unchanged.
     */
    private static class PrivacySnapshot {
        public String switcherFlag;
        public String searchMeFlag;
        public String employeeFlag;
        public String msgScope;
        public String infoFlag;
        public String cardUpdateState;
        public String recommendPermission;

        /**
         * Parameters come in a different order from the field declarations. Callers pass employee,
         * msgScope, info, switcher, cardUpdate, recom, searchMe.
         */
        PrivacySnapshot(String employee, int msgScope, String info, String switcher, int cardUpdate, int recom, int searchMe) {
            this.employeeFlag = employee;
            this.msgScope = String.valueOf(msgScope);
            this.infoFlag = info;
            this.switcherFlag = switcher;
            this.cardUpdateState = String.valueOf(cardUpdate);
            this.recommendPermission = String.valueOf(recom);
            this.searchMeFlag = String.valueOf(searchMe);
        }

        /**
         * Only six fields are compared. A change in searchMeFlag alone leaves the snapshots
         * equal, and the update branch then sends nothing.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            if (o instanceof PrivacySnapshot) {
                PrivacySnapshot other = (PrivacySnapshot) o;

                if (this.employeeFlag.equals(other.employeeFlag)
                        && this.msgScope.equals(other.msgScope)
                        && this.infoFlag.equals(other.infoFlag)
                        && this.switcherFlag.equals(other.switcherFlag)
                        && this.cardUpdateState.equals(other.cardUpdateState)
                        && this.recommendPermission.equals(other.recommendPermission)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Does nothing in international builds or for a null preference. For the card-update key, 2, 0
     * and 1 each pick a summary, and any other value leaves the summary unchanged. For the
     * recommend key, a stored 0 gives index 1 with the closed summary. A stored 1 gives index 0
     * with the open tips. Any other value, such as 5, still gives index 0 but leaves the summary
     * unchanged.
     */
    private void updateSummary(Preference preference, int localSettings) {
        if (AppConfig.getInstance().isInternationalVersion()) {
            return;
        }

        if (preference == null) {
            return;
        }

        int flag = 0;
        String key = preference.getKey();
        if ("KEY_NOTIFY_5D".equals(key)) {
            flag = localSettings;
            if (flag == 2) {
                preference.setSummary(R.string.cc_662_close);
            } else if (flag == 0) {
                preference.setSummary(R.string.c_msg_has_mycard_can_update);
            } else if (flag == 1) {
                preference.setSummary(R.string.c_msg_in_cardholder_can_update);
            }
        } else if ("KEY_CONNECTION_RECOMMEND".equals(key)) {
            // the preference's index is the inverse of the stored permission
            int index = (localSettings == 0) ? 1 : 0;
            if (localSettings == 1) {
                preference.setSummary(R.string.cc_662_connection_open_tips);
            } else if (localSettings == 0) {
                preference.setSummary(R.string.cc_662_close);
            }
            ((RecommendIntentPreference) preference).setSelectedIndex(index);
        }
    }

    /**
     * Makes the server call off the main thread with the two snapshots taken in onStop.
     */
    private static class PrivacySyncThread extends Thread { // Async Thread
        long lastUpdateTime;

        PrivacySettingActivity.PrivacySnapshot oldSnapshot;
        PrivacySettingActivity.PrivacySnapshot newSnapshot;

        PrivacySyncThread(PrivacySettingActivity.PrivacySnapshot oldSnapshot, PrivacySettingActivity.PrivacySnapshot newSnapshot, long lastUpdateTime) {
            this.oldSnapshot = oldSnapshot;
            this.newSnapshot = newSnapshot;
            this.lastUpdateTime = lastUpdateTime;
        }

        @Override
        public void run() {
            // The timestamp is taken once when the thread starts and goes with whichever request
            // is sent.
            long updateTime = System.currentTimeMillis();
            UpdatePrivacySettingsJob.Operation.OP_ENUM opEnum;

            if (lastUpdateTime == 0) {
                opEnum = UpdatePrivacySettingsJob.Operation.OP_ENUM.OP_ADD;
            } else {
                opEnum = UpdatePrivacySettingsJob.Operation.OP_ENUM.OP_UPDATE;
            }

            if (opEnum == UpdatePrivacySettingsJob.Operation.OP_ENUM.OP_ADD) {
                // A first sync sends every field of the new snapshot, including searchMeFlag.
                InfoFlowApi.updatePrivacySettings(newSnapshot.cardUpdateState, newSnapshot.employeeFlag, newSnapshot.msgScope, newSnapshot.infoFlag, newSnapshot.switcherFlag, newSnapshot.recommendPermission, newSnapshot.searchMeFlag, updateTime);
            } else if (opEnum == UpdatePrivacySettingsJob.Operation.OP_ENUM.OP_UPDATE) { // previous data exist
                // Sends only when equals reports a difference, and each unchanged field is sent as
                // null. For example, if only msgScope went from 0 to 1, every argument is null
                // except msgScope "1" and the timestamp.
                if (!oldSnapshot.equals(newSnapshot)) {
                    InfoFlowApi.updatePrivacySettings(
                            newSnapshot.cardUpdateState.equals(oldSnapshot.cardUpdateState) ? null : newSnapshot.cardUpdateState,
                            newSnapshot.employeeFlag.equals(oldSnapshot.employeeFlag) ? null : newSnapshot.employeeFlag,
                            newSnapshot.msgScope.equals(oldSnapshot.msgScope) ? null : newSnapshot.msgScope,
                            newSnapshot.infoFlag.equals(oldSnapshot.infoFlag) ? null : newSnapshot.infoFlag,
                            newSnapshot.switcherFlag.equals(oldSnapshot.switcherFlag) ? null : newSnapshot.switcherFlag,
                            newSnapshot.recommendPermission.equals(oldSnapshot.recommendPermission) ? null : newSnapshot.recommendPermission,
                            newSnapshot.searchMeFlag.equals(oldSnapshot.searchMeFlag) ? null : newSnapshot.searchMeFlag,
                            updateTime
                    );
                }
            }
        }
    }
}
