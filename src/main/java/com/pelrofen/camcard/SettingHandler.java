package com.pelrofen.camcard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * The old settings' progress and result messages from the backup and import threads: 5 no
 * storage, 6 read-only storage, 7 the backup folder could not be made, 9 no room, 8 and 10 the
 * import and backup progress, 12 the old cards are cleared, then the import or backup result.
 */
final class SettingHandler extends Handler {
    static final int IMPORT_DONE = 13;
    static final int EXPORT_DONE = 14;
    private final BcrSettingActivity activity;

    SettingHandler(BcrSettingActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                toast(R.string.msg_sdcard_unavailable);
                break;
            case 6:
                toast(R.string.msg_sdcard_not_writable);
                break;
            case 7:
            case 9:
                toast(R.string.no_sd_card_memery);
                break;
            case 8:
            case 10:
            case 12:
                if (activity.progressDialog != null) {
                    activity.progressDialog.setProgress(msg.what == 12 ? 10 : msg.arg1);
                }
                break;
            case IMPORT_DONE:
                activity.isImporting = false;
                activity.removeDialog(1);
                toast(msg.arg1 == 1 ? R.string.import_finish : R.string.a_msg_import_backup_data_failed);
                break;
            case EXPORT_DONE:
                activity.removeDialog(1);
                toast(msg.arg1 == 1 ? R.string.cc_base_4_7_export_success : R.string.no_sd_card_memery);
                break;
            default:
                break;
        }
    }

    private void toast(int text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
