package com.pelrofen.camcard;

import android.content.DialogInterface;

/** Import mode "replace": the card holder's cards are deleted before the backup's come in. */
final class ImportModeNeutralListener implements DialogInterface.OnClickListener {
    private final BcrSettingActivity activity;
    private final String dataFile;
    private final boolean isCamCard30;
    private final String password;
    private final String zipFile;

    ImportModeNeutralListener(BcrSettingActivity activity, String dataFile, boolean isCamCard30, boolean isReplace,
            String password, String zipFile) {
        this.activity = activity;
        this.dataFile = dataFile;
        this.isCamCard30 = isCamCard30;
        this.password = password;
        this.zipFile = zipFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BcrSettingActivity.showImportConfirmDialog(activity, dataFile, isCamCard30, true, password != null, password,
                zipFile);
    }
}
