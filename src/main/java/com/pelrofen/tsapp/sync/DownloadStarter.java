package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.PathConstants;

import java.io.File;

/**
 * Prepares the downloader once, at class load: the picture and thumbnail folders that the
 * downloaded files and their thumbnails are saved into are created when missing.
 */
class DownloadStarter {
    DownloadStarter() {
        new File(PathConstants.imgsDir).mkdirs();
        new File(PathConstants.thumbnailDir).mkdirs();
    }
}
