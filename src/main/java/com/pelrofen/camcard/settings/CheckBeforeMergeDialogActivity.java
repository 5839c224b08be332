/*
 * Guards the entry to the merge-contacts screen. Merging is offered when no sync is running and
 * either last_sync_time is nonzero or Util.hasSyncedContacts reports synced contacts. In that case
 * a marker is cleared according to how the screen was entered, MergeContactActivity starts and
 * this activity finishes. Otherwise a syncing alert is shown, and its OK button closes it.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.assistant.AssistantUtil;

public class CheckBeforeMergeDialogActivity extends Activity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isSyncing = ((BcrApplication) this.getApplication()).isSyncing();
        boolean isSynced = false;
        if (!isSyncing) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // A missing key reads as 0, which counts as never synced.
            isSynced = sp.getLong("last_sync_time", 0) == 0 ? false
                    : true;
            if (!isSynced && Util.hasSyncedContacts(this)) {
                isSynced = true;
            }
        }
        // merging is only offered when no sync is running and a sync has happened before
        if (!isSyncing && isSynced) {
            // The header-entry extra selects AssistantUtil.deleteByData5 with 1; any other entry
            // clears the duplicate red-dot flag instead.
            if (getIntent().getBooleanExtra("EXTRA_IS_FROM_HEADER_BLUE", false)) {
                AssistantUtil.deleteByData5(this, 1);
            } else {
                MergeContactUtil.saveDuplicateRedDotFlag(this, false);
            }
            Intent intent = new Intent(this, MergeContactActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.dlg_alert_is_syncing);
            findViewById(R.id.btn_ok).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_ok:
                finish();
                break;
        }
    }
}
