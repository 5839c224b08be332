/*
 * Streams an image into a caller's output stream. It serves the image from a local file when one
 * exists, and otherwise downloads it over HTTP while saving a copy to that file. As a Task, name()
 * gives the key the task is known by, and write(OutputStream) does the work: it tries the file at
 * filePath first, then falls back to HttpUtil.get(url). When useCache is true, the file is never
 * read and every call downloads. If a download stops part-way, the partly written file is deleted,
 * so a later call finds either a complete file or none.
 */
package com.pelrofen.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.CardImageImporter;

import app.imageloader.Task;
import app.util.net.http.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class CachedImageSource extends Task {
    private String url;
    private String filePath;
    /**
     * When true, write() skips reading filePath and always downloads, and name() adds the url to
     * the key.
     */
    private boolean useCache = false;
    private static final String SPLASH_IMG_DIR = CardImageImporter.externalStoragePath + "/bcr/imgs/oauth";

    public CachedImageSource(Context context, String url, String filePath, boolean useCache) {
        this.url = url;
        this.filePath = filePath;
        this.useCache = useCache;
    }

    @Override
    public String name() {
        // With useCache the key joins path and url, so one path fetched from two urls gives two
        // keys; without it the path alone is the key.
        if (useCache) {
            return filePath + url;
        } else {
            return filePath;
        }
    }

    @Override
    public void write(OutputStream os) {
        // The path is both where the file is read and where the download is saved, and the url is
        // the download source; with either one empty, nothing reaches os.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url)) return;

        //read data from the cached file
        if (!useCache) {
            boolean readFromFileSuc = false;
            File cacheFile = new File(filePath);
            if (cacheFile.exists()) {
                // A zero-length file is treated as a broken entry and deleted, so control falls
                // through to download it again.
                if (cacheFile.length() != 0) {
                    InputStream is = null;
                    try {
                        is = new FileInputStream(filePath);
                        byte[] buffer = new byte[1024];
                        int length = 0;

                        // Copies 1024 bytes at a time into the caller's stream until read returns
                        // -1.
                        while ((length = is.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // a non-empty cache file is used even when reading it failed
                    readFromFileSuc = true;

                } else {
                    //删除文件
                    cacheFile.delete();
                }

                if (readFromFileSuc) {
                    return;
                }
            }
        }

        //request from server and write to disk
        FileOutputStream fos = null;
        Response response = null;
        boolean downloaded = false;
        try {
            response = HttpUtil.get(url);
            // Only a 200 response is copied; any other status writes nothing to os and creates no
            // file, because fos is only opened inside this branch.
            if (response.code() == 200) {
                byte[] buffer = new byte[1024];
                if (!TextUtils.isEmpty(filePath)) {
                    fos = new FileOutputStream(filePath);
                }
                InputStream is = response.body().byteStream();
                int len = 0;
                // Each chunk goes to the caller's stream and to the file in the same pass, so the
                // response body is read only once.
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    if (fos != null) {
                        fos.write(buffer, 0, len);
                    }
                }
                is.close();
                // The caller's stream is closed here once the full body has been copied.
                os.close();
                if (fos != null) {
                    fos.close();
                }
                downloaded = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            // fos is open while downloaded is still false only when an IOException came after the
            // file was opened; the partial file is closed and deleted so it is never served later
            // as a complete image.
            if (fos != null && !downloaded) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                new File(filePath).delete();
            }
        }
    }
}
