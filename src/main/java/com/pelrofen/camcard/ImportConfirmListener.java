/*
 * Turns a confirmed backup choice into a background import. The constructor fixes the files,
 * password and flags; onClick marks the activity as importing, opens dialog 1 and hands the result
 * to progressHandler as SettingHandler.IMPORT_DONE.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

/** The import is confirmed: it runs in the background behind the progress dialog. */
final class ImportConfirmListener implements DialogInterface.OnClickListener {
    private final BcrSettingActivity activity;
    private final String dataFile;
    private final boolean isCamCard30;
    private final boolean isReplace;
    private final String password;
    private final String zipFile;

    ImportConfirmListener(BcrSettingActivity activity, String dataFile, String camCard30Text, String passwordText,
            String replaceText, String password, String zipFile) {
        this.activity = activity;
        this.dataFile = dataFile;
        // Boolean.parseBoolean gives true only for "true" in any letter case, so null, "yes" or
        // "1" all leave isCamCard30 and isReplace false.
        this.isCamCard30 = Boolean.parseBoolean(camCard30Text);
        this.isReplace = Boolean.parseBoolean(replaceText);
        this.password = password;
        this.zipFile = zipFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.isImporting = true;
        activity.maxProgress = 100;
        activity.showDialog(1);
        new Thread(() -> {
            // Runs off the UI thread; the outcome comes back only as arg1, 1 on success and 0
            // otherwise, and progressHandler's thread reacts to it.
            boolean ok = activity.importInBackground(dataFile, isCamCard30, isReplace, password, zipFile);
            activity.progressHandler.sendMessage(activity.progressHandler.obtainMessage(SettingHandler.IMPORT_DONE, ok ? 1 : 0, 0));
        }).start();
    }
}
