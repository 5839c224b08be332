package com.pelrofen.camcard;

/** Import mode "replace": the card holder's cards are deleted before the backup's come in. */
final class ImportModeNeutralListener extends ImportModePositiveListener {

    ImportModeNeutralListener(BcrSettingActivity activity, String dataFile, boolean isCamCard30, boolean isReplace,
            String password, String zipFile) {
        super(activity, dataFile, isCamCard30, password, zipFile, true);
    }
}
