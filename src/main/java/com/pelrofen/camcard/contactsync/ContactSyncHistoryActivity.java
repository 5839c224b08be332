/*
 * Lists the cloud backup records of the contact book and restores one of them on request. onResume
 * starts QueryHistoryTask on a new thread, and that task fills histories and signals the handler.
 * A restore tap opens a confirm dialog, and confirming calls startRecover. startRecover asks for
 * WRITE_CONTACTS if it is missing; otherwise it shows a progress dialog and starts
 * DownloadContactsTask, which fills contacts and calls startReplaceThread to run
 * ReplaceContactsTask. Progress from ContactSyncManager arrives through onProgress, errors through
 * onError, and both become handler messages; tapping a record opens ContactSyncDetailActivity with
 * that record.
 */
package com.pelrofen.camcard.contactsync;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.contactsync.data.ContactSyncData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.contactsync.ContactSyncHistory;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.vcard.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncHistoryActivity extends ActionBarActivity implements ContactSyncHistoryAdapter.HistoryActionListener, ContactSyncManager.ProgressListener {

    ContactSyncManager syncManager;
    ProgressDialog progressDialog;
    RelativeLayout emptyView;
    private RecyclerView historyList;
    ContactSyncHistoryAdapter adapter;
    private TextView historyNumText;

    /**
     * histories is the same list the adapter was given, and QueryHistoryTask refills it in place
     * through a Runnable posted to the handler.
     */
    List<ContactSyncHistory> histories = new ArrayList<>();
    private int localContactNumber;
    final String TAG = ContactSyncHistoryActivity.class.getSimpleName();
    LinearLayout historyLayout;
    /**
     * contacts is reassigned by DownloadContactsTask and read by ReplaceContactsTask, both on
     * worker threads.
     */
    List<ContactSyncData> contacts = new ArrayList<>();
    /**
     * Receives the numbered messages sent by the worker tasks and by onProgress and onError.
     */
    Handler handler = new SyncHistoryHandler(this);
    private Button vipButton;

    /**
     * Called from DownloadContactsTask's thread once contacts holds data, and starts the replace
     * on a further thread.
     */
    final void startReplaceThread() {
        new Thread(new ReplaceContactsTask( this )).start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.ac_contact_sync_history );
        historyNumText = findViewById( R.id.sync_history_num );
        emptyView = findViewById( R.id.sync_history_empty_view );
        historyLayout = findViewById( R.id.layout_history );
        RelativeLayout vipLayout = findViewById( R.id.sync_history_vip_layout );
        vipButton = findViewById( R.id.sync_history_vip );
        TextView hintText1 = findViewById( R.id.sync_history_hint_1 );
        historyList = findViewById( R.id.sync_history_list );
        historyList.setLayoutManager( new LinearLayoutManager( this, RecyclerView.VERTICAL, false ) );
        adapter = new ContactSyncHistoryAdapter( histories, this, getIntent().getIntExtra( "local_contact_number", 0 ) );

        localContactNumber = getIntent().getIntExtra("local_contact_number", 0);
        // The int is turned into a String because setText(int) would treat the number as a
        // resource id. A missing extra shows 0.
        historyNumText.setText(localContactNumber+"");
        historyList.setAdapter( adapter );

        syncManager = ContactSyncManager.getInstance( this );

        vipButton.setOnClickListener( new BackupUpgradeListener( this ) );

    }

    /**
     * Sends the value as message 8 with the progress in arg1, so the UI update runs on the
     * handler's thread rather than on the caller's.
     */
    @Override
    public void onProgress(int progress) {
        Message msg = new Message();
        msg.what = 8;
        msg.arg1 = progress;
        handler.sendMessage( msg );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Code 2 is the request code that startRecover passes when it asks for WRITE_CONTACTS.
        if (requestCode == 2) { //恢复通信录
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals( permissions[i], Manifest.permission.WRITE_CONTACTS )) {
                        int hasPermission = PermissionChecker.checkSelfPermission( this, permissions[i] );
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新拉取数据
        Log.e( TAG, "query history" );
        // A fresh query starts on every resume, so the list reloads whenever the screen returns to
        // the front, for example after the detail page closes.
        new Thread( new QueryHistoryTask( this )).start();
    }

    /**
     * When the permission is missing, only the request is made and no download starts from this
     * call.
     */
    void startRecover(int version) {
        if (!PermissionRequester.hasPermission( this, Manifest.permission.WRITE_CONTACTS )) {
            PermissionRequester.requestPermission( this,
                    Manifest.permission.WRITE_CONTACTS,
                    2,
                    false,
                    getString( R.string.cc659_open_contacts_permission_warning ) );
        } else {
            progressDialog = new ProgressDialog( this );
            progressDialog.setTitle( getString( R.string.cc_base_4_6_contact_sync_wait ) );
            progressDialog.setMessage( getString( R.string.cc_base_4_6_contact_sync_get_list ) );
            progressDialog.setMax( 100 );
            progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
            // The dialog can't be dismissed by the user while the download and replace run. A new
            // dialog is created for each restore.
            progressDialog.setCancelable( false );
            progressDialog.getWindow().setGravity( Gravity.CENTER );
            progressDialog.show();
            new Thread(new DownloadContactsTask( this, version )).start();
        }
    }

    @Override
    public void onRecoverClick(int version) {
        LogAgent.action( "CCBackupHistory", "click_backup_history_recover", null );
        // The later setCancelable and setNegativeButton calls replace the earlier ones, so the
        // dialog is not cancelable and its cancel button goes to RecoverCancelListener.
        final AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setCancelable( true );
        builder.setNegativeButton( getString( R.string.cancel ), null );
        builder.setMessage( getString( R.string.cc_base_4_6_contact_sync_warming ) );
        builder.setCancelable( false );
        builder.setPositiveButton( getString( R.string.ok_button ), new RecoverConfirmListener( this, version ) );
        builder.setNegativeButton( getString( R.string.cancel ), new RecoverCancelListener( this ) );
        builder.create().show();
    }

    @Override
    public void onHistoryClick(ContactSyncHistory history) {
        LogAgent.action( "CCBackupHistory", "click_backup_history_detail", null );
        LogAgent.pageView( "CCContactsList", LogAgent.json().add( "from", "backup" ).get() );
        Intent intent = new Intent( this, ContactSyncDetailActivity.class );
        // ContactSyncDetailActivity reads the record back from this same "history_bean" key.
        intent.putExtra( "history_bean", history );
        startActivity( intent );
    }

    @Override
    public void onError() {
        // Message 5 is the same code the worker tasks send when a download or replace fails.
        handler.sendEmptyMessage( 5 );
    }

}
