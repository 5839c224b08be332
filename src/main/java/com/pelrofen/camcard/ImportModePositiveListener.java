/*
 * Holds one backup's import inputs and, when the mode dialog's button is pressed, passes them to
 * showImportConfirmDialog together with the replace flag; the subclass sets replace to true.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

/** Import mode "add": the backup's cards join the ones the card holder has. */
class ImportModePositiveListener implements DialogInterface.OnClickListener {
    private final BcrSettingActivity activity;
    private final String dataFile;
    private final boolean isCamCard30;
    private final String password;
    private final String zipFile;
    private final boolean replace;

    ImportModePositiveListener(BcrSettingActivity activity, String dataFile, boolean isCamCard30, boolean isReplace,
            String password, String zipFile) {
        this(activity, dataFile, isCamCard30, password, zipFile, false);
    }

    /**
     * The subclass reaches this constructor with replace true; the field is final, so a listener's
     * mode never changes.
     */
    ImportModePositiveListener(BcrSettingActivity activity, String dataFile, boolean isCamCard30, String password,
            String zipFile, boolean replace) {
        this.activity = activity;
        this.dataFile = dataFile;
        this.isCamCard30 = isCamCard30;
        this.password = password;
        this.zipFile = zipFile;
        this.replace = replace;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag after replace is true for any non-null password, even an empty one, and false
        // only when no password is held.
        BcrSettingActivity.showImportConfirmDialog(activity, dataFile, isCamCard30, replace, password != null, password,
                zipFile);
    }
}
