/*
 * Screen that counts the phone's local contacts and uploads them as a cloud backup. On each resume
 * it either asks for contacts permission or starts the local count, and it starts background
 * loaders for backup counts and upload limits; these runnables and ContactSyncHandler are given
 * this activity, whose fields are package-visible. A rotating icon and the sync button's state
 * show when work is running. startBackup checks the contact count and the backup limit for the
 * account type before it starts an upload thread, and permission results route request code 1 to
 * the local check, 2 to the backup and 3 to the system contacts list.
 */
package com.pelrofen.camcard.contactsync;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.contactsync.ContactSyncHistory;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.RomUtil;
import com.pelrofen.vcard.TextUtils;

import app.util.AppUtils;

public class ContactSyncActivity extends ActionBarActivity {

    /**
     * Preference key for the one-time hint dialog; it reads as true until the dialog has been
     * shown once.
     */
    private static final String KEY_NEED_SHOW_XIAO_MI_TOAST = "KEY_NEED_SHOW_XIAO_MI_TOAST";
    final String TAG = ContactSyncActivity.class.getSimpleName();
    /**
     * While false, every onResume resets the local count view and runs the permission and check
     * flow again.
     */
    boolean loaded = false;
    ObjectAnimator rotateAnimator;
    ImageView syncAnimationView;
    private TextView syncButton;
    private LinearLayout localContactLayout;
    private LinearLayout backupHistoryLayout;
    TextView statusHintView;
    TextView localNumView;
    TextView detailView;
    TextView cloudBackupsView;
    /**
     * Manager taken from ContactSyncManager.getInstance and cancelled in onDestroy.
     */
    ContactSyncManager syncHelper;
    // 手机通讯录联系人数
    int contactCount;
    int backupCount;
    int uploadCount;
    int historyCount;
    ContactSyncHistory contactSyncHistory;
    private long lastSyncTime = 0;
    /**
     * True from showSyncAnimation until hideSyncAnimation.
     */
    boolean syncing = false;
    /**
     * Receives messages for this screen; startBackup sends it what=20 before the upload thread
     * starts.
     */
    Handler syncHandler = new ContactSyncHandler(this);

    /**
     * Uploads only when at least one local contact exists and backupCount is below the limit for
     * the account type; e.g. with a limit of 5, a count of 4 proceeds while 5 shows the
     * max-backups toast.
     */
    final void startBackup() {
        LogAgent.action("CCContactsBackup",
                "click_backup_contact", null);
        if (contactCount > 0) {
            if ((VipAccountManager.getInstance(this).isVip() && backupCount < ContactUploadLimits.vipUserUploadNum)
                    || (!VipAccountManager.getInstance(this).isVip() && backupCount < ContactUploadLimits.normalUserUploadNum)) {
                // 开始备份
                syncHandler
                        .sendEmptyMessage(20);
                // The spinner and the disabled "syncing" button are set before the thread starts,
                // so another tap on the button cannot start a second upload.
                showSyncAnimation();
                updateSyncButton(false, false);
                // The upload runs off the main thread; the task gets this activity so it can
                // report back.
                new Thread(new ContactSyncUploadTask(this)).start();
            } else {
                AppUtils.showToastWithContext(
                        this,
                        R.string.cc_base_4_6_reach_max_backups_limit,
                        this, 0);
            }
        } else {
            // With zero local contacts only a no-contact toast is shown.
            AppUtils.showToastWithContext(this, R.string.cc_base_4_6_contact_sync_no_contact,
                    this, 0);
        }
    }

    /**
     * The static helpers take the activity as an argument so that other classes in this package
     * can call them.
     */
    static void showReachMaxLimitToast(ContactSyncActivity activity) {
        Toast.makeText(activity, activity.getString(R.string.cc_base_4_6_reach_max_backups_limit),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Pauses the animator rather than ending it, so showSyncAnimation resumes it later instead of
     * starting it again.
     */
    static void hideSyncAnimation(ContactSyncActivity activity) {
        activity.syncing = false;
        activity.syncAnimationView.setVisibility(View.INVISIBLE);
        int sdkVersion = Build.VERSION.SDK_INT;
        activity.rotateAnimator.pause();
    }

    /**
     * Shows the current count greyed out and not clickable, a "checking" hint, the spinner and a
     * disabled button, then counts contacts on a worker thread.
     */
    private void checkLocalContacts() {
        localNumView.setEnabled(false);
        localNumView.setText(contactCount + "");
        localNumView.setTextColor(ContextCompat.getColor(this, R.color.color_A0A0A0));
        // 开始检测
        statusHintView
                .setText(getString(R.string.cc_base_4_6_contact_sync_checking));
        showSyncAnimation();
        // forbidden=true leaves the button grey and disabled but titled with the sync title rather
        // than "syncing".
        updateSyncButton(true, false);
        new Thread(new LocalContactCountTask(this)).start();
    }

    private void showSyncAnimation() {
        syncAnimationView.setVisibility(View.VISIBLE);
        syncing = true;
        int sdkVersion = Build.VERSION.SDK_INT;
        // A paused animator resumes from its current angle; otherwise it starts from the
        // beginning.
        if (rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        } else {
            rotateAnimator.start();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_contact_sync);
        syncButton = (TextView) findViewById(R.id.sync_action);
        localContactLayout = (LinearLayout) findViewById(R.id.layout_local_contact);
        backupHistoryLayout = (LinearLayout) findViewById(R.id.layout_backup_history);
        statusHintView = (TextView) findViewById(R.id.sync_status_hint);
        syncAnimationView = (ImageView) findViewById(R.id.sync_animation);
        localNumView = (TextView) findViewById(R.id.sync_local_num);
        detailView = (TextView) findViewById(R.id.sync_detail);
        cloudBackupsView = (TextView) findViewById(R.id.sync_cloud_backups);

        syncHelper = ContactSyncManager.getInstance(this);

        // With a single value, ofFloat rotates from the view's current rotation to 360 degrees,
        // taking 2 s per turn and repeating forever.
        rotateAnimator = ObjectAnimator.ofFloat(syncAnimationView, "rotation",
                360);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);

        localNumView.setOnClickListener(new NoOpClickListener(this));
        syncButton.setOnClickListener(new ContactsPermissionClickListener(this));
        localContactLayout.setOnClickListener(new LocalContactsClickListener(this));
        backupHistoryLayout.setOnClickListener(new BackupHistoryClickListener(this));
        detailView.setOnClickListener(new BackupDetailClickListener(this));

        String brand = RomUtil.getBrand();
        // The hint dialog appears only when RomUtil.getBrand returns an empty string, and only
        // once, because the flag is cleared right after it is shown.
        if (brand.equals("")) {// 小米手机中在这个备份联系人页面给
            // 一个权限弹出提示
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            if (preferences.getBoolean(KEY_NEED_SHOW_XIAO_MI_TOAST, true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.cc_base_4_6_xiao_mi_title));
                builder.setMessage(R.string.cc_base_4_6_xiao_mi_msg);
                builder.setPositiveButton(getString(R.string.ok), new DialogDismissListener(this));
                // Not cancelable, so it can only be closed with the OK button, which
                // DialogDismissListener handles.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
                // The flag is cleared as soon as the dialog is shown, not when it is dismissed.
                preferences.edit().putBoolean(KEY_NEED_SHOW_XIAO_MI_TOAST, false).apply();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the sync manager's work when the screen is destroyed.
        syncHelper.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in onResume and continues with the local check, code 2
        // continues with a backup, and code 3 opens the contacts app whatever the result.
        switch (requestCode) {
            case 1:
                // Checks the real permission state rather than trusting grantResults, and acts
                // only on READ_CONTACTS.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (TextUtils.equals(permission, Manifest.permission.READ_CONTACTS)) {
                            int checkPermission = PermissionChecker
                                    .checkSelfPermission(this, permission);
                            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                                checkLocalContacts();
                            }
                        }
                    }
                }
                break;
            case 2:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (TextUtils.equals(permission, Manifest.permission.READ_CONTACTS)) {
                            int checkPermission = PermissionChecker
                                    .checkSelfPermission(this, permission);
                            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                                startBackup();
                            }
                        }
                    }
                }
                break;
            case 3:
                // Opens the system contacts list with request code 0; no permission check is made
                // for this code.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while loaded is false.
        if (!loaded) {
            localNumView.setEnabled(true);
            localNumView.setText(getString(R.string.cc_base_4_6_contact_sync_authorize_contact));
            localNumView.setTextColor(ContextCompat.getColor(this, R.color.color_1da9ff));
            // 联系人权限未申请，则申请
            if (!PermissionRequester.hasPermission((Context) this, Manifest.permission.READ_CONTACTS)) {
                PermissionRequester.requestPermission(this, Manifest.permission.READ_CONTACTS,
                        1, false,
                        getString(R.string.cc659_open_contacts_permission_warning));
                LogAgent.trace("CCContactsBackup", "show_allow_access_contact", null);
            } else {
                // 已有权限，则开始检测通讯录
                checkLocalContacts();
            }

            detailView.setVisibility(View.GONE);
        }
        Log.e(TAG, "query history");
        // Both loaders run on each resume, each on a new thread, so history counts and upload
        // limits are refreshed every time the user returns to the screen.
        Thread t = new Thread(new ContactSyncCountLoader(this));
        t.start();
        Log.e(TAG, "query limit");
        t = new Thread(new ContactUploadLimitLoader(this));
        t.start();
    }

    /**
     * forSyncResult=true gives the enabled sync button; false gives the disabled "syncing" state.
     */
    static void resetSyncButton(ContactSyncActivity activity, boolean forSyncResult) {
        activity.updateSyncButton(false, forSyncResult);
    }

    /**
     * forSyncResult chooses between an enabled blue sync button and a disabled grey "syncing" one,
     * and forbidden then forces a disabled grey button with the sync title; e.g. (true, false)
     * from checkLocalContacts gives the grey, disabled sync title, and (false, true) gives the
     * active blue button.
     */
    final void updateSyncButton(boolean forbidden, boolean forSyncResult) {
        if (forSyncResult) {
            syncButton.setEnabled(true);
            syncButton.setText(getString(R.string.cc_base_4_6_contact_sync_title));
            syncButton.setBackgroundResource(R.drawable.shape_rect_blue_button);
        } else {
            syncButton.setEnabled(false);
            syncButton.setText(getString(R.string.cc_base_4_6_contact_sync_syncing));
            syncButton.setBackgroundResource(R.drawable.shape_rect_gray_button);
        }
        if (forbidden) {
            syncButton.setEnabled(false);
            syncButton.setText(getString(R.string.cc_base_4_6_contact_sync_title));
            syncButton.setBackgroundResource(R.drawable.shape_rect_gray_button);
        }
    }

}
