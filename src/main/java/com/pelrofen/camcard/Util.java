package com.pelrofen.camcard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Shared helper of the app: preferences, locale and language, files, paths and images, logging,
 * network state, activity state, dialogs and account state. Many members are several names for
 * one job; those hand on to one another.
 */
public class Util {

    private static final String TAG = "Util";

    /** The application context, set by the init members that the application and first screens call. */
    private static Context sAppContext;

    static Context appContext() {
        return sAppContext;
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : appContext());
    }

    public static void initAppContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void initialize(Application application) {
        initAppContext(application);
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void d(String tag, String msg) {
        com.pelrofen.log.Logger.debug(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debugLog(String tag, String msg) {
        d(tag, msg);
    }

    public static void logD(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        com.pelrofen.log.Logger.info(tag, String.valueOf(msg));
    }

    public static void infoLog(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void logI(String tag, String msg) {
        info(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        info(tag, msg);
    }

    public static void logDetail(String tag, String msg) {
        info(tag, msg);
    }

    public static void logEvent(String tag, String msg) {
        info(tag, msg);
    }

    public static void printLog(String tag, String msg) {
        info(tag, msg);
    }

    public static void v(String tag, String msg) {
        com.pelrofen.log.Logger.log(tag, String.valueOf(msg));
    }

    public static void logVerbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void trace(String tag, String msg) {
        v(tag, msg);
    }

    public static void logTrace(String tag, String msg) {
        v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        com.pelrofen.log.Logger.warn(tag, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        com.pelrofen.log.Logger.error(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        com.pelrofen.log.Logger.error(tag, String.valueOf(msg), e);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void logE(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void logException(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    /** Error logger that callers reach as Util.Logger and Util.logger. */
    public static class Logger {
        public static void error(String tag, String msg, Throwable e) {
            Util.error(tag, msg, e);
        }
    }

    public static final Logger logger = new Logger();

    // ---- closing ----
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    public static void closeSilently(Closeable c) {
        closeQuietly(c);
    }

    public static void closeStream(Closeable c) {
        closeQuietly(c);
    }

    public static void safeClose(Closeable c) {
        closeQuietly(c);
    }

    public static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    // ---- files ----
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            error(TAG, "copyFile " + src + " -> " + dst, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        return copyFile(new File(src), new File(dst));
    }

    public static boolean copyFileByPath(String src, String dst) {
        return copyFile(src, dst);
    }

    public static boolean copyImage(String src, String dst) {
        return copyFile(src, dst);
    }

    public static boolean copyImageTo(String src, String dst) {
        return copyFile(src, dst);
    }

    public static boolean moveFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File s = new File(src);
        File d = new File(dst);
        if (d.getParentFile() != null) {
            d.getParentFile().mkdirs();
        }
        if (s.renameTo(d)) {
            return true;
        }
        boolean ok = copyFile(s, d);
        if (ok) {
            s.delete();
        }
        return ok;
    }

    public static boolean renameFile(String src, String dst) {
        return moveFile(src, dst);
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.delete();
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    static boolean deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteRecursively(c);
                }
            }
        }
        return f.delete();
    }

    public static boolean writeBytes(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            error(TAG, "writeBytes " + path, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveBytes(byte[] data, String path) {
        return writeBytes(data, path);
    }

    public static boolean saveImage(byte[] data, String path) {
        return writeBytes(data, path);
    }

    public static boolean saveToFile(byte[] data, String path) {
        return writeBytes(data, path);
    }

    public static boolean writeTextFile(String path, String text) {
        return writeBytes(text == null ? new byte[0] : text.getBytes(), path);
    }

    /** The file's name after the last separator. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf('/');
        return i >= 0 ? path.substring(i + 1) : path;
    }

    public static String extractFileName(String path) {
        return getFileName(path);
    }

    public static String getImageName(String path) {
        return getFileName(path);
    }

    public static String getCacheFileName(String url) {
        return md5(url) + ".jpg";
    }

    public static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    /** A unique time-stamped name for a new file, without extension. */
    public static String generateFileName() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date())
                + "-" + (System.nanoTime() % 1000000);
    }

    public static String newFileName() {
        return generateFileName();
    }

    public static String getUniqueName() {
        return generateFileName();
    }

    public static String createTimeStamp() {
        return generateFileName();
    }

    public static String createImageFileName() {
        return generateFileName() + ".jpg";
    }

    public static String generateImageFileName() {
        return createImageFileName();
    }

    public static String generateImageName() {
        return createImageFileName();
    }

    public static String newImageName() {
        return createImageFileName();
    }

    public static String getFilePrefix() {
        return generateFileName() + "_";
    }

    public static String fileNamePrefix() {
        return getFilePrefix();
    }

    public static String getExportFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateToken() {
        return generateUuid();
    }

    public static String getNonce() {
        return generateUuid().substring(0, 16);
    }

    /**
     * Copies the image at path, under one new name (keeping its extension), into origDir (the
     * original) and into frontDir (the copy that is trimmed; null: the images folder); returns
     * the name.
     */
    public static String createImageName(String path, String frontDir, String origDir) {
        String ext = ".jpg";
        if (path != null && path.lastIndexOf('.') > path.lastIndexOf('/')) {
            ext = path.substring(path.lastIndexOf('.'));
        }
        String name = generateFileName() + ext;
        if (path != null) {
            if (origDir != null) {
                copyFile(path, origDir + name);
            }
            copyFile(path, (frontDir != null ? frontDir : PathConstants.imgsDir + "/") + name);
        }
        return name;
    }

    /** Copies the image into dir under name (null: its own file name) and returns the copy's name. */
    public static String saveSyncImage(String path, String name, String dir) {
        String n = name != null ? name : getFileName(path);
        File f = new File(dir, n);
        copyFile(new File(path), f);
        return n;
    }

    /**
     * Copies a card's original image into originalDir and its trimmed image into the card images
     * folder, under one new name, which it returns.
     */
    public static String copyImageFiles(String imagePath, String trimmedPath, String originalDir) {
        String name = generateFileName() + ".jpg";
        copyFile(imagePath, originalDir + name);
        copyFile(trimmedPath, PathConstants.CARD_IMAGE_DIR + name);
        return name;
    }

    /** As copyImageFiles, with the trimmed image in the IMAGE_CARD folder. */
    public static String storeCardImages(String imagePath, String trimmedPath, String dir) {
        String name = generateFileName() + ".jpg";
        copyFile(imagePath, dir + name);
        copyFile(trimmedPath, PathConstants.IMAGE_CARD + name);
        return name;
    }

    // ---- storage ----
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        return isSdCardAvailable();
    }

    public static long getAvailableStorageSize() {
        try {
            File dir = appContext() != null ? appContext().getFilesDir() : Environment.getDataDirectory();
            StatFs fs = new StatFs(dir.getPath());
            return fs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getSdcardFreeSpace() {
        return getAvailableStorageSize();
    }

    /** Below this many free bytes no new card images are written. */
    public static final long MIN_FREE_STORAGE = 5L * 1024 * 1024;

    public static boolean hasEnoughStorage() {
        return getAvailableStorageSize() > MIN_FREE_STORAGE;
    }

    public static boolean hasSpaceAvailable() {
        return hasEnoughStorage();
    }

    public static boolean hasRoomForImport() {
        return hasEnoughStorage();
    }

    public static boolean isStorageAvailable(Context context) {
        return hasEnoughStorage();
    }

    /** Whether the storage holds needed more bytes (needed < 0: the usual margin); shows a toast if not. */
    public static boolean isStorageAvailable(Context context, boolean showToast, long needed) {
        boolean ok = needed < 0 ? hasEnoughStorage() : getAvailableStorageSize() > needed + MIN_FREE_STORAGE;
        if (!ok && showToast && context != null) {
            Toast.makeText(context, "No storage space", Toast.LENGTH_LONG).show();
        }
        return ok;
    }

    public static boolean hasEnoughStorage(Context context, boolean showToast, long needed) {
        return isStorageAvailable(context, showToast, needed);
    }

    /** The folder that holds the apps' data folders (callers append "/<package>/databases/..."). */
    public static String getDataRootPath(Context context) {
        return new File(context.getApplicationInfo().dataDir).getParent();
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            warn(TAG, "getPathFromUri " + e);
        } finally {
            closeCursor(c);
        }
        return null;
    }

    // ---- the trim record kept at the end of a card's original image ----
    private static final byte[] TRIM_MAGIC = {'C', 'C', 'T', 'R'};

    /**
     * Appends info (comma-separated numbers) to the image file, after the image data, followed by
     * its length and a marker, so that readImageInfo finds it again.
     */
    public static boolean appendImageInfo(String path, String info) {
        if (path == null || info == null || !new File(path).exists()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            byte[] b = info.getBytes("UTF-8");
            out = new FileOutputStream(path, true);
            out.write(b);
            out.write(new byte[]{(byte) (b.length >> 24), (byte) (b.length >> 16), (byte) (b.length >> 8), (byte) b.length});
            out.write(TRIM_MAGIC);
            return true;
        } catch (IOException e) {
            error(TAG, "appendImageInfo " + path, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean writeImageInfo(String path, String info) {
        return appendImageInfo(path, info);
    }

    public static boolean saveTrimInfo(String path, String info) {
        return appendImageInfo(path, info);
    }

    public static boolean saveTrimData(String path, String info) {
        return appendImageInfo(path, info);
    }

    /** The info appended by appendImageInfo, or null. */
    public static String readImageInfo(String path) {
        if (path == null) {
            return null;
        }
        java.io.RandomAccessFile f = null;
        try {
            f = new java.io.RandomAccessFile(path, "r");
            long len = f.length();
            if (len < 8) {
                return null;
            }
            byte[] tail = new byte[8];
            f.seek(len - 8);
            f.readFully(tail);
            for (int i = 0; i < 4; i++) {
                if (tail[4 + i] != TRIM_MAGIC[i]) {
                    return null;
                }
            }
            int n = ((tail[0] & 0xff) << 24) | ((tail[1] & 0xff) << 16) | ((tail[2] & 0xff) << 8) | (tail[3] & 0xff);
            if (n <= 0 || n > len - 8) {
                return null;
            }
            byte[] b = new byte[n];
            f.seek(len - 8 - n);
            f.readFully(b);
            return new String(b, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(f);
        }
    }

    /** The last eight numbers of the image's trim record: the four x,y corners of the card. */
    public static int[] loadTrimBorder(String path) {
        String info = readImageInfo(path);
        if (info == null) {
            return new int[0];
        }
        String[] s = info.split(",");
        if (s.length < 8) {
            return new int[0];
        }
        int[] p = new int[8];
        try {
            for (int i = 0; i < 8; i++) {
                p[i] = Integer.parseInt(s[s.length - 8 + i].trim());
            }
        } catch (NumberFormatException e) {
            return new int[0];
        }
        return p;
    }

    public static int[] getTrimPositions(String path) {
        int[] p = loadTrimBorder(path);
        return p.length == 8 ? p : null;
    }

    // ---- images ----
    /** Width and height of the image file, or null. */
    public static int[] getImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        return new int[]{o.outWidth, o.outHeight};
    }

    /** The power-of-two sample size that brings the image within maxSide and maxPixels (either <= 0: no limit). */
    public static int computeSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels) {
        int w = options.outWidth;
        int h = options.outHeight;
        int sample = 1;
        while ((maxSide > 0 && Math.max(w, h) / sample > maxSide)
                || (maxPixels > 0 && (long) (w / sample) * (h / sample) > maxPixels)) {
            sample *= 2;
        }
        return sample;
    }

    public static int calcSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels) {
        return computeSampleSize(options, maxSide, maxPixels);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            error(TAG, "rotateBitmap out of memory");
            return bitmap;
        }
    }

    public static Bitmap decodeFile(String path) {
        return decodeFile(path, null);
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            error(TAG, "decodeFile out of memory " + path);
            return null;
        }
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap loadBitmapFromFile(File file) {
        return file == null ? null : decodeFile(file.getPath());
    }

    public static Bitmap loadAvatarBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap loadBitmap(String path, BitmapFactory.Options options) {
        return decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        return decodeFile(path, options);
    }

    /** Decodes the image with the options and turns it by rotation degrees. */
    public static Bitmap loadBitmap(String path, BitmapFactory.Options options, int rotation) {
        return rotateBitmap(decodeFile(path, options), rotation);
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options, int rotation) {
        return loadBitmap(path, options, rotation);
    }

    public static Bitmap decodeBitmapWithRotation(String path, BitmapFactory.Options options, int rotation) {
        return loadBitmap(path, options, rotation);
    }

    public static Bitmap loadRotatedBitmap(String path, BitmapFactory.Options options, int rotation) {
        return loadBitmap(path, options, rotation);
    }

    public static Bitmap loadBitmapRotated(String path, int rotation, BitmapFactory.Options options) {
        return loadBitmap(path, options, rotation);
    }

    public static Bitmap loadRotatedBitmap(String path, int rotation) {
        return loadBitmap(path, null, rotation);
    }

    /** Decodes the image within maxSide pixels on its longer side. */
    public static Bitmap loadBitmap(String path, int maxSide) {
        int[] size = getImageSize(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = size[0];
        o.outHeight = size[1];
        o.inSampleSize = computeSampleSize(o, maxSide, -1);
        return decodeFile(path, o);
    }

    public static Bitmap decodeBitmap(String path, int maxSide) {
        return loadBitmap(path, maxSide);
    }

    /** Decodes the image at 1/sampleSize and turns it by rotation degrees. */
    public static Bitmap loadBitmap(String path, int sampleSize, int rotation) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = Math.max(1, sampleSize);
        return loadBitmap(path, o, rotation);
    }

    public static Bitmap decodeBitmap(String path, int sampleSize, int rotation) {
        return loadBitmap(path, sampleSize, rotation);
    }

    public static Bitmap decodeRotatedBitmap(String path, int sampleSize, int rotation) {
        return loadBitmap(path, sampleSize, rotation);
    }

    /** Decodes the image to fit width x height and turns it by rotation degrees. */
    public static Bitmap loadBitmap(String path, int width, int height, int rotation) {
        int[] size = getImageSize(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = size[0];
        o.outHeight = size[1];
        o.inSampleSize = computeSampleSize(o, Math.max(width, height), width > 0 && height > 0 ? width * height : -1);
        Bitmap b = decodeFile(path, o);
        return rotateBitmap(b, rotation);
    }

    public static Bitmap loadRotatedBitmap(String path, int width, int height, int rotation) {
        return loadBitmap(path, width, height, rotation);
    }

    public static Bitmap decodeThumbnail(String path, int width, int height, int rotation) {
        return loadBitmap(path, width, height, rotation);
    }

    /** As loadBitmap(path, sampleSize, rotation): at 1/sampleSize, turned by rotation degrees. */
    public static Bitmap loadScaledBitmap(String path, int sampleSize, int rotation) {
        return loadBitmap(path, sampleSize, rotation);
    }

    /** Decodes the image within maxSide and maxPixels; outScale[0] gets the scale used. */
    public static Bitmap decodeScaledFile(String path, int maxSide, int maxPixels, float[] outScale) {
        int[] size = getImageSize(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = size[0];
        o.outHeight = size[1];
        o.inSampleSize = computeSampleSize(o, maxSide, maxPixels);
        if (outScale != null && outScale.length > 0) {
            outScale[0] = 1f / o.inSampleSize;
        }
        return decodeFile(path, o);
    }

    /** A card-image bitmap of the given height (decoded within it). */
    public static Bitmap loadCardBitmap(String path, BitmapFactory.Options options, int height) {
        int[] size = getImageSize(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options o = options != null ? options : new BitmapFactory.Options();
        o.inJustDecodeBounds = false;
        o.outWidth = size[0];
        o.outHeight = size[1];
        o.inSampleSize = height > 0 ? Math.max(1, Integer.highestOneBit(Math.max(1, size[1] / height))) : 1;
        return decodeFile(path, o);
    }

    /** The EXIF orientation of a JPEG file, in degrees. */
    public static int getImageRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
        if (path == null || bitmap == null) {
            return false;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            error(TAG, "saveBitmap " + path, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap, 90);
    }

    public static boolean saveBitmapToFile(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap);
    }

    public static boolean saveBitmapToFile(String path, Bitmap bitmap, int quality) {
        return saveBitmap(path, bitmap, quality);
    }

    public static boolean saveBitmapWithQuality(String path, Bitmap bitmap, int quality) {
        return saveBitmap(path, bitmap, quality);
    }

    public static boolean compressBitmapToFile(String path, Bitmap bitmap, int quality) {
        return saveBitmap(path, bitmap, quality);
    }

    public static boolean saveThumbnail(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap, 85);
    }

    public static boolean writeThumbnail(String path, Bitmap bitmap) {
        return saveThumbnail(path, bitmap);
    }

    /** Width of a card thumbnail, in pixels. */
    public static final int THUMBNAIL_WIDTH = 320;

    /** Scales the bitmap to the given width, keeping its aspect. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= 0) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return scaleBitmap(bitmap, width);
    }

    /** A card thumbnail: the bitmap turned by rotation degrees and scaled to THUMBNAIL_WIDTH. */
    public static Bitmap createThumbnail(Bitmap bitmap, int rotation) {
        if (bitmap == null) {
            return null;
        }
        Bitmap r = rotateBitmap(bitmap, rotation);
        if (r == bitmap && r.getWidth() <= THUMBNAIL_WIDTH) {
            // a bitmap of its own: the callers recycle their input
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return r.getWidth() > THUMBNAIL_WIDTH ? scaleBitmap(r, THUMBNAIL_WIDTH) : r;
    }

    public static Bitmap createThumb(Bitmap bitmap, int rotation) {
        return createThumbnail(bitmap, rotation);
    }

    public static Bitmap getThumbnail(Bitmap bitmap, int rotation) {
        return createThumbnail(bitmap, rotation);
    }

    public static Bitmap createThumbnail(Context context, Bitmap bitmap) {
        return createThumbnail(bitmap, 0);
    }

    public static Bitmap createCacheBitmap(Context context, Bitmap bitmap) {
        return createThumbnail(bitmap, 0);
    }

    public static Bitmap processCardBitmap(Context context, Bitmap bitmap) {
        return createThumbnail(bitmap, 0);
    }

    /**
     * Turns the image at path by rotation degrees and writes it as JPEG to outPath; returns the
     * bitmap when returnBitmap is set (else recycles it and returns null).
     */
    public static Bitmap processImage(String path, int rotation, String outPath, boolean returnBitmap) {
        return processImage(path, rotation, outPath, returnBitmap, 0);
    }

    /** As above; an image whose longer side passes maxSide (when above 0) is first scaled down to it. */
    static Bitmap processImage(String path, int rotation, String outPath, boolean returnBitmap, int maxSide) {
        Bitmap b = loadBitmap(path, null, rotation);
        if (b == null) {
            return null;
        }
        float ratio = maxSide > 0 ? (float) maxSide / Math.max(b.getWidth(), b.getHeight()) : 1f;
        if (ratio < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * ratio), Math.round(b.getHeight() * ratio), true);
            b.recycle();
            b = scaled;
        }
        if (!saveBitmap(outPath, b, 90) && outPath != null) {
            error(TAG, "processImage could not write " + outPath);
            b.recycle();
            return null;
        }
        if (returnBitmap) {
            return b;
        }
        b.recycle();
        return null;
    }

    public static Bitmap rotateImage(String path, int rotation, String outPath, boolean returnBitmap) {
        return processImage(path, rotation, outPath, returnBitmap);
    }

    public static Bitmap rotateAndSave(String path, int rotation, String outPath, boolean returnBitmap) {
        return processImage(path, rotation, outPath, returnBitmap);
    }

    public static Bitmap rotateAndSaveImage(String path, int rotation, String outPath, boolean returnBitmap) {
        return processImage(path, rotation, outPath, returnBitmap);
    }

    public static Bitmap rotateAndScaleImage(String path, int rotation, String outPath, boolean returnBitmap) {
        return processImage(path, rotation, outPath, returnBitmap, 1536);
    }

    public static Bitmap scaleImageFile(String path, int rotation, String outPath, boolean returnBitmap) {
        return processImage(path, rotation, outPath, returnBitmap, 1536);
    }

    public static Bitmap compressImage(String path, int rotation, String outPath, boolean returnBitmap) {
        return processImage(path, rotation, outPath, returnBitmap);
    }

    public static Bitmap resaveImage(String path, int rotation, String outPath, boolean returnBitmap) {
        return processImage(path, rotation, outPath, returnBitmap);
    }

    /** Rewrites the image file in place (normalises its encoding). */
    public static void updateImageFile(String path) {
        processImage(path, 0, path, false);
    }

    /** The image's format when it is not JPEG ("png", "gif", "webp"), else null. */
    public static String getSpecialFormat(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        String mime = o.outMimeType;
        if (mime == null || "image/jpeg".equals(mime)) {
            return null;
        }
        return mime.substring(mime.indexOf('/') + 1);
    }

    /** Writes the (JPEG) image at path back in the format that getSpecialFormat found. */
    public static boolean restoreFormat(String path, String format, boolean deleteOnFail) {
        if (format == null) {
            return true;
        }
        Bitmap b = decodeFile(path);
        if (b == null) {
            if (deleteOnFail) {
                deleteFile(path);
            }
            return false;
        }
        Bitmap.CompressFormat f = "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
                : "webp".equalsIgnoreCase(format) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return b.compress(f, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
            b.recycle();
        }
    }

    // ---- card geometry ----
    /** Whether point (x, y) lies inside the quadrilateral quad (x0,y0..x3,y3). */
    public static boolean isInsideQuad(int[] quad, int x, int y) {
        if (quad == null || quad.length < 8) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = 3; i < 4; j = i++) {
            int xi = quad[2 * i], yi = quad[2 * i + 1], xj = quad[2 * j], yj = quad[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (long) (xj - xi) * (y - yi) / (double) (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The rectangle {x, y, width, height} that holds the points of position (a recognised item's
     * four corners, x,y pairs) once mapped from the box of src's points into the box of dst's
     * (each four corners, or left, top, right, bottom), as the editor's highlights and the stored
     * field positions read it.
     */
    public static int[] mapBounds(int[] position, int[] src, int[] dst) {
        int[] b = normalizeBounds(mapPoints(position, src, dst));
        return b == null || b.length < 4 ? b : new int[]{b[0], b[1], b[2] - b[0], b[3] - b[1]};
    }

    /** The points of position (x,y pairs) mapped from the box of src's points into the box of dst's. */
    static int[] mapPoints(int[] position, int[] src, int[] dst) {
        if (position == null || src == null || dst == null || src.length < 4 || dst.length < 4) {
            return position;
        }
        src = normalizeBounds(src);
        dst = normalizeBounds(dst);
        float sx = (src[2] - src[0]) == 0 ? 1f : (dst[2] - dst[0]) / (float) (src[2] - src[0]);
        float sy = (src[3] - src[1]) == 0 ? 1f : (dst[3] - dst[1]) / (float) (src[3] - src[1]);
        int[] r = new int[position.length];
        for (int i = 0; i + 1 < position.length; i += 2) {
            r[i] = Math.round(dst[0] + (position[i] - src[0]) * sx);
            r[i + 1] = Math.round(dst[1] + (position[i + 1] - src[1]) * sy);
        }
        return r;
    }

    public static int[] transformPosition(int[] position, int[] src, int[] dst) {
        return mapBounds(position, src, dst);
    }

    /** The bounding rectangle (left, top, right, bottom) of points (x,y pairs). */
    public static int[] normalizeBounds(int[] points) {
        if (points == null || points.length < 2) {
            return points;
        }
        int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = Integer.MIN_VALUE, b = Integer.MIN_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            l = Math.min(l, points[i]);
            r = Math.max(r, points[i]);
            t = Math.min(t, points[i + 1]);
            b = Math.max(b, points[i + 1]);
        }
        return new int[]{l, t, r, b};
    }

    /**
     * Maps a field position string "x0,y0,x1,y1,..." from the target rectangle of the source image
     * (source_rect within source_size) into target_rect.
     */
    public static String convertPosition(String pos, int[] targetRect, int[] sourceRect, int[] sourceSize) {
        if (TextUtils.isEmpty(pos) || targetRect == null || sourceRect == null) {
            return pos;
        }
        String[] s = pos.split(",");
        int[] p = new int[s.length];
        try {
            for (int i = 0; i < s.length; i++) {
                p[i] = Integer.parseInt(s[i].trim());
            }
        } catch (NumberFormatException e) {
            return pos;
        }
        int[] m = mapPoints(p, sourceRect, targetRect);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(m[i]);
        }
        return sb.toString();
    }

    /**
     * Parses a field's stored places "x,y,w,h[,x,y,w,h...]" into one {x, y, width, height} per four
     * numbers: an address keeps its street's and its postcode's, an organization its company's,
     * department's and title's (-1,-1,-1,-1 for a part the card lacks).
     */
    public static int[][] parsePoints(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        String[] v = s.split(",");
        int[][] r = new int[v.length / 4][4];
        for (int i = 0; i < r.length * 4; i++) {
            try {
                r[i / 4][i % 4] = Integer.parseInt(v[i].trim());
            } catch (NumberFormatException e) {
                r[i / 4][i % 4] = 0;
            }
        }
        return r;
    }

    public static int[][] parseCoords(String s) {
        return parsePoints(s);
    }

    public static int[][] parseRegions(String s) {
        return parsePoints(s);
    }

    // ---- network ----
    static NetworkInfo activeNetwork(Context context) {
        Context c = context != null ? context : appContext();
        if (c == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo ni = activeNetwork(context);
        return ni != null && ni.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(null);
    }

    /**
     * Whether a register notice goes to the message list: only for a holder of at least 5 cards
     * (MessageUtil.saveLoginMessage marks it given under key_has_notice_5_cards).
     */
    public static boolean isLoginMessageEnabled(Context context) {
        return getCardCount(context) >= 5;
    }

    /** Whether the card provider (com.pelrofen.BCRLite.provider) is installed and can be queried. */
    public static boolean isProviderAvailable(Context context) {
        return context.getPackageManager().resolveContentProvider("com.pelrofen.BCRLite.provider", 0) != null;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnectOk(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    /** The connected network's type (ConnectivityManager.TYPE_WIFI is 1, mobile 0), or -1 when offline. */
    public static int getNetworkState(Context context) {
        NetworkInfo ni = activeNetwork(context);
        return ni != null && ni.isConnected() ? ni.getType() : -1;
    }

    public static int getImageRotationMode(Context context) {
        return getNetworkState(context);
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkState(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected() {
        return isWifiConnected(null);
    }

    // ---- activity state ----
    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityFinishing(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isActivityInvalid(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isActivityUnavailable(Activity activity) {
        return isActivityFinished(activity);
    }

    // ---- screen ----
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenOrientation(Context context) {
        return getOrientation(context);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void applyBackgroundResource(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setViewBackground(int resId, View view) {
        applyBackgroundResource(view, resId);
    }

    public static boolean isOsLevelSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // ---- toasts and dialogs ----
    public static void showToast(Context context, String msg, int duration) {
        if (context != null && !(context instanceof Activity && isActivityFinished((Activity) context))) {
            Toast.makeText(context, msg, duration).show();
        }
    }

    public static void showToast(Context context, String msg, boolean longToast) {
        showToast(context, msg, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String msg, boolean longToast) {
        showToast(context, msg, longToast);
    }

    public static void showToastMessage(Context context, int duration, String msg) {
        showToast(context, msg, duration);
    }

    public static void showToastRes(Context context, int resId, int duration) {
        if (context != null) {
            showToast(context, context.getString(resId), duration);
        }
    }

    /** A message with OK and Cancel; listener gets the OK click. */
    /** The listener hears which 0 for the first button (OK) and 1 for the second (log in). */
    public static void showTwoButtonMsg(Context context, String msg, final DialogInterface.OnClickListener listener) {
        if (context instanceof Activity && isActivityFinished((Activity) context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, 0);
                    }
                })
                .setNegativeButton(com.pelrofen.BCRLite.R.string.login_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, 1);
                    }
                })
                .show();
    }

    public static void showSoftInput(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- intents and system screens ----
    public static void sendSms(Context context, String number, String text) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        i.putExtra("sms_body", text);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(i);
        } catch (android.content.ActivityNotFoundException e) {
            warn(TAG, "no SMS app");
        }
    }

    public static ComponentName getDefaultSmsComponent(Context context) {
        String pkg = android.provider.Telephony.Sms.getDefaultSmsPackage(context);
        if (pkg == null) {
            return null;
        }
        Intent i = context.getPackageManager().getLaunchIntentForPackage(pkg);
        return i == null ? null : i.getComponent();
    }

    /** Opens this app's page in the system settings (to grant permissions). */
    public static void goToSettings(Activity activity) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(i);
    }

    /** The storage and camera permissions that capture needs. */
    static final String[] CAPTURE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldRequestPermissions(Activity activity) {
        return !hasPermissions(activity, CAPTURE_PERMISSIONS);
    }

    public static void requestPermissions(Activity activity, int requestCode) {
        activity.requestPermissions(CAPTURE_PERMISSIONS, requestCode);
    }

    /**
     * Whether the device has a camera to take a picture with. The caller then asks for the camera
     * permission, which the system answers at once when it is already granted.
     */
    public static boolean checkCamera(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isSystemCameraSupported() {
        return appContext() != null
                && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(appContext().getPackageManager()) != null;
    }

    public static boolean canCaptureToFile(Activity activity) {
        return hasEnoughStorage() && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(activity.getPackageManager()) != null;
    }

    // ---- web views ----
    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.clearCache(true);
        webView.clearHistory();
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    // ---- text ----
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    public static boolean textEquals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isStringEqual(String a, String b) {
        return isEqual(a, b);
    }

    /** Doubles single quotes, for a value pasted into SQL between quotes. */
    public static String escapeSql(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    public static String sqlEscape(String s) {
        return escapeSql(s);
    }

    /** Index of keyword in text, ignoring case, or -1. */
    public static int indexOfKeyword(String text, String keyword) {
        if (text == null || TextUtils.isEmpty(keyword)) {
            return -1;
        }
        return text.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
    }

    /** Whether buf already holds entry as one of its lines (ignoring case when asked). */
    public static boolean containsEntry(String buf, String entry, boolean ignoreCase) {
        if (buf == null || entry == null) {
            return false;
        }
        for (String line : buf.split("\n")) {
            if (ignoreCase ? line.trim().equalsIgnoreCase(entry.trim()) : line.trim().equals(entry.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsItem(String buf, String entry, boolean ignoreCase) {
        return containsEntry(buf, entry, ignoreCase);
    }

    /** Appends "label: value" as a line of buf. */
    public static void appendLabeledValue(StringBuffer buf, String label, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (buf.length() > 0) {
            buf.append('\n');
        }
        if (!TextUtils.isEmpty(label)) {
            buf.append(label).append(": ");
        }
        buf.append(value);
    }

    /** Removes text from value and trims the rest (used to take a title out of a company line). */
    public static String removeText(String value, String text, String replacement) {
        if (value == null || TextUtils.isEmpty(text)) {
            return value;
        }
        return value.replace(text, replacement == null ? "" : replacement).trim();
    }

    public static String joinIds(Collection<Long> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    public static String joinAccountIds(Collection<?> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    /** Fills the positions of filter that are set (non-zero) from v1, the others from v2. */
    public static int[] mergeValues(int[] filter, int[] v1, int[] v2) {
        if (v1 == null) {
            return v2;
        }
        if (v2 == null || filter == null) {
            return v1;
        }
        int n = Math.min(filter.length, Math.min(v1.length, v2.length));
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = filter[i] != 0 ? v1[i] : v2[i];
        }
        return r;
    }

    public static String appendUrlParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        String v = value == null ? "" : Uri.encode(value);
        return url + (url.contains("?") ? "&" : "?") + key + "=" + v;
    }

    /** An error text shown in red in an EditText's error popup. */
    public static Spanned formatErrorText(String text) {
        return Html.fromHtml("<font color='#ff0000'>" + TextUtils.htmlEncode(text == null ? "" : text) + "</font>");
    }

    public static Spanned toErrorText(String text) {
        return formatErrorText(text);
    }

    public static String formatDate(long millis) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new Date(millis));
    }

    /** The date in the java.text.DateFormat style (0 full .. 3 short). */
    public static String formatDate(long millis, int style) {
        return java.text.DateFormat.getDateInstance(style).format(new Date(millis));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static int getCpuCount() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    // ---- character classes ----
    public static boolean isCjk(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            Character.UnicodeBlock b = Character.UnicodeBlock.of(s.charAt(i));
            if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || b == Character.UnicodeBlock.HIRAGANA
                    || b == Character.UnicodeBlock.KATAKANA || b == Character.UnicodeBlock.HANGUL_SYLLABLES
                    || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChinese(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.UnicodeBlock.of(s.charAt(i)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text is all ASCII. */
    public static boolean isAsciiText(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }

    /** Whether the name is written in Latin letters only (with spaces, dots, hyphens, apostrophes). */
    public static boolean isLatinName(String s) {
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetter(c)) {
                if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN
                        && Character.UnicodeBlock.of(c) != Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                        && Character.UnicodeBlock.of(c) != Character.UnicodeBlock.LATIN_EXTENDED_A) {
                    return false;
                }
            } else if (!(c == ' ' || c == '.' || c == '-' || c == '\'')) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEnglish(String s) {
        return isLatinName(s);
    }

    public static boolean isEnglishName(String s) {
        return isLatinName(s);
    }

    public static boolean isWesternName(String s) {
        return isLatinName(s);
    }

    // ---- account and contact formats ----
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValidEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isEmail(String s) {
        return isValidEmail(s);
    }

    /** A password of 6 to 32 characters, without spaces. */
    public static boolean isValidPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 32 && !s.contains(" ");
    }

    /** Digits (7 to 15) with an optional leading +, ignoring spaces, dashes and brackets. */
    public static boolean isPhoneNumber(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String d = s.replaceAll("[\\s\\-()]", "");
        return d.matches("\\+?\\d{7,15}");
    }

    public static boolean isPhoneNumber(String s, Context context) {
        return isPhoneNumber(s);
    }

    public static boolean isMobileNumber(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isMobileNumber(String s, Context context) {
        return isPhoneNumber(s);
    }

    /** Mainland China mobile numbers (country code 86) are 11 digits from 13 to 19; others as isPhoneNumber. */
    public static boolean isValidPhone(String s, int countryCode) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String d = s.replaceAll("[\\s\\-()]", "");
        if (countryCode == 86) {
            if (d.startsWith("+86")) {
                d = d.substring(3);
            }
            return d.matches("1[3-9]\\d{9}");
        }
        return isPhoneNumber(d);
    }

    public static boolean isValidPhone(String s, Integer countryCode) {
        return isValidPhone(s, countryCode == null ? 0 : countryCode.intValue());
    }

    public static boolean isValidPhone(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isValidPhoneNumber(String s, int countryCode) {
        return isValidPhone(s, countryCode);
    }

    public static boolean isValidPhoneNumber(String s, Integer countryCode) {
        return isValidPhone(s, countryCode);
    }

    public static boolean isValidMobileForCountryCode(String s, Integer countryCode) {
        return isValidPhone(s, countryCode);
    }

    public static boolean isValidPhoneForCountry(String s, int countryCode) {
        return isValidPhone(s, countryCode);
    }

    public static String formatPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String f = android.telephony.PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return f == null ? number : f;
    }

    /** The phone number with only its digits and a leading +. */
    public static String normalizePhone(String number) {
        return number == null ? null : android.telephony.PhoneNumberUtils.normalizeNumber(number);
    }

    public static String normalizePhoneNumber(String number) {
        return normalizePhone(number);
    }

    public static boolean isUrl(String s) {
        return s != null && android.util.Patterns.WEB_URL.matcher(s.trim()).matches();
    }

    public static boolean isWebUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://") || s.startsWith("www.")) && isUrl(s);
    }

    /** IM protocols as the card data stores them (data2): the index, 0 is a custom protocol. */
    static final String[] IM_PROTOCOLS = {"", "AIM", "MSN", "Yahoo", "Skype", "QQ", "Google Talk", "ICQ", "Jabber", "NetMeeting"};

    /** SNS kinds as the card data stores them (data2) and vCards carry them: the index, 0 is a custom kind. */
    static final String[] SNS_TYPES = {"", "Facebook", "Twitter", "LinkedIn", "MySpace", "Flickr", "Bebo", "Orkut",
            "StudiVZ", "Xing", "Skyrock", "Tuenti", "Netlog", "Badoo", "Renren", "Weibo", "Kaixin", "Wretch", "Mixi",
            "GREE", "Cyworld", "me2day", "Google+", "WeChat", "WhatsApp"};

    /** Web site kinds as the card data stores them (data2) and vCards carry them: the index. */
    static final String[] WEB_TYPES = {"", "Homepage", "Blog", "Profile", "Home", "Work", "FTP", "Other"};

    /** The label part of recognised "label: account" text, or null. */
    static String accountLabel(String content) {
        if (content == null) {
            return null;
        }
        int i = indexOfSeparator(content);
        return i > 0 ? content.substring(0, i).trim() : null;
    }

    static int indexOfSeparator(String content) {
        int a = content.indexOf(':');
        int b = content.indexOf('\uff1a');
        if (a < 0) {
            return b;
        }
        return b < 0 ? a : Math.min(a, b);
    }

    static int typeOf(String[] names, String content) {
        String label = accountLabel(content);
        String probe = (label != null ? label : content == null ? "" : content).toLowerCase(Locale.US);
        for (int i = 1; i < names.length; i++) {
            if (probe.contains(names[i].toLowerCase(Locale.US))) {
                return i;
            }
        }
        return 0;
    }

    public static int getImType(String content) {
        return typeOf(IM_PROTOCOLS, content);
    }

    public static int getImProtocol(String content) {
        return getImType(content);
    }

    /** The card data's IM protocol of a phone contact's (Im.PROTOCOL: -1 custom, 0 AIM ... 8 NetMeeting, one below IM_PROTOCOLS). */
    public static int convertImType(int type) {
        return type >= 0 && type + 1 < IM_PROTOCOLS.length ? type + 1 : 0;
    }

    public static int toImType(int type) {
        return convertImType(type);
    }

    public static int getSnsType(String content) {
        return typeOf(SNS_TYPES, content);
    }

    public static int getWeiboProtocol(String content) {
        return getSnsType(content);
    }

    public static int getAccountSubtype(String content) {
        return getSnsType(content);
    }

    public static int getLinkSubtype(String content) {
        return getSnsType(content);
    }

    /** The account part of recognised "label: account" text. */
    public static String extractAccount(String content) {
        if (content == null) {
            return null;
        }
        int i = indexOfSeparator(content);
        return i >= 0 ? content.substring(i + 1).trim() : content.trim();
    }

    public static String getAccountValue(String content) {
        return extractAccount(content);
    }

    public static String extractContent(String content) {
        return extractAccount(content);
    }

    public static String formatAccountContent(String content) {
        return extractAccount(content);
    }

    public static String formatLinkContent(String content) {
        return extractAccount(content);
    }

    public static String getItemText(String content) {
        String l = accountLabel(content);
        return l != null ? l : content;
    }

    // ---- names ----
    static String joinNonEmpty(String sep, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(p.trim())) {
                if (sb.length() > 0) {
                    sb.append(sep);
                }
                sb.append(p.trim());
            }
        }
        return sb.toString();
    }

    /**
     * A display name from its parts: "prefix given middle family suffix" for Latin names,
     * "family given" without spaces for CJK names.
     */
    public static String buildDisplayName(String prefix, String given, String middle, String family, String suffix) {
        if (isCjk(family) || isCjk(given)) {
            return joinNonEmpty("", prefix, family, middle, given, suffix);
        }
        return joinNonEmpty(" ", prefix, given, middle, family, suffix);
    }

    public static String buildFullName(String prefix, String given, String middle, String family, String suffix) {
        return buildDisplayName(prefix, given, middle, family, suffix);
    }

    /** The name for search: given first when givenFirst, else family first. */
    public static String buildSearchName(String prefix, String given, String middle, String family, String suffix, boolean givenFirst) {
        return givenFirst ? joinNonEmpty(" ", prefix, given, middle, family, suffix)
                : joinNonEmpty(" ", prefix, family, middle, given, suffix);
    }

    /** Whether the plain display order applies: no phonetic parts and no middle name. */
    public static boolean useDefaultNameOrder(String phoneticLast, String middle, String first, String last, String phoneticMiddle) {
        return TextUtils.isEmpty(phoneticLast) && TextUtils.isEmpty(middle) && TextUtils.isEmpty(phoneticMiddle);
    }

    /** The name as "last first" (CJK, without space) or "first last"; reversed swaps the order. */
    public static String buildName(String phoneticLast, String last, String first, String middle, String phoneticFirst, boolean reversed) {
        boolean cjk = isCjk(last) || isCjk(first);
        String sep = cjk ? "" : " ";
        if (cjk != reversed) {
            return joinNonEmpty(sep, last, middle, first);
        }
        return joinNonEmpty(sep, first, middle, last);
    }

    /** Trims the name and collapses its inner whitespace. */
    public static String normalizeName(String s) {
        return s == null ? null : s.trim().replaceAll("\\s+", " ");
    }

    public static String normalizeText(String s) {
        return normalizeName(s);
    }

    public static String normalizeSearchText(String s) {
        return s == null ? null : normalizeName(s).toLowerCase(Locale.getDefault());
    }

    public static String formatSearchKey(String s) {
        return s == null ? null : escapeSql(s.trim());
    }

    /** Company names without legal-form words and punctuation, for sorting and matching. */
    public static String normalizeCompanyName(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("(?i)\\b(co\\.?|ltd\\.?|inc\\.?|llc|corp\\.?|limited|company)\\b", "")
                .replaceAll("[\\p{Punct}\\s]+", " ").trim();
    }

    public static String normalizeCompany(String s) {
        return normalizeName(s);
    }

    /** A one-line address in its seven vCard parts, as the card export builds its address rows from it. */
    public static List<String> normalizeAddress(String s) {
        return splitAddress(s);
    }

    /** Whether the text is a company id (all digits) rather than a name. */
    public static boolean isCompanyId(String s) {
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    public static boolean isCompanyName(String s) {
        return !TextUtils.isEmpty(s) && !isCompanyId(s.trim());
    }

    public static boolean isValidCompanyName(String s) {
        return isCompanyName(s) && s.trim().length() > 1;
    }

    // ---- addresses ----
    /**
     * The address in one line from its parts; Chinese style (country, region, city, street)
     * when the parts are CJK, else street, city, region, postcode, country.
     */
    public static String formatAddress(String pobox, String street, String city, String region, String postcode, String country) {
        if (isCjk(street) || isCjk(city) || isCjk(region)) {
            return joinNonEmpty("", country, region, city, street, pobox) + (TextUtils.isEmpty(postcode) ? "" : " " + postcode);
        }
        return joinNonEmpty(", ", pobox, street, city, joinNonEmpty(" ", region, postcode), country);
    }

    public static String buildAddress(String pobox, String street, String city, String region, String postcode, String country) {
        return formatAddress(pobox, street, city, region, postcode, country);
    }

    // ---- passwords kept on the device ----
    /**
     * The card-holder lock password as it is kept in the preferences ("encript_cardHolder_Password"
     * 1): encode turns the plain text into its stored form, !encode turns it back.
     */
    public static String encodePassword(String s, boolean encode) {
        if (s == null) {
            return null;
        }
        try {
            if (encode) {
                return android.util.Base64.encodeToString(s.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
            }
            return new String(android.util.Base64.decode(s, android.util.Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String encryptPassword(String s, boolean encode) {
        return encodePassword(s, encode);
    }

    public static String cryptPassword(String s, boolean encode) {
        return encodePassword(s, encode);
    }

    public static String decrypt(String s, boolean encode) {
        return encodePassword(s, encode);
    }

    // ---- types callers hold ----
    /** How a card's fields came to be. */
    public enum RecognizieType {
        UNKNOWN, LOCAL, CLOUD, DPS, MANUAL
    }

    /** Answer of a confirm dialog. */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /** Gets a value (a scheme, a url) once it is ready. */
    public interface ResultCallback {
        void onResult(String result);
    }

    /** Gets the login token once it is ready; implementors take one of the two names. */
    public interface TokenCallback {
        default void onToken(String token) {
            onTokenReady(token);
        }

        default void onTokenReady(String token) {
            onToken(token);
        }
    }

    /** Label names and their type values for one kind of contact field. */
    public static class LabelInfo {
        public final String[] labels;
        public final int[] types;
        /** The same arrays under the names that the edit screens use. */
        public final String[] names;
        public final int[] values;

        public LabelInfo(String[] labels, int[] types) {
            this.labels = labels;
            this.types = types;
            this.names = labels;
            this.values = types;
        }
    }

    /** One row of the card list. */
    public static class CardSummary {
        public long cardId;
        public String name;
        public String alternateName;
        public String createdTime;
        public String tagText;
        public String highlightText;
        public String cardImagePath;
        public String cardThumbPath;
        public String avatarPath;
        public String imAvatarPath;
        public String imAvatarUrl;
        public int avatarIcon;
        public int imAvatarIcon;
    }

    /** Screen-side state holder that a card page keeps: the picture it shows and its rotation. */
    public static class Helper {
        public String path;
        public int rotation;
    }

    /** Maps of codes to texts that some screens read (filled by nothing yet: empty). */
    public static final HashMap<Integer, String> TYPE_LABELS = new HashMap<Integer, String>();

    public static final HashMap<Integer, String> codeMessages = TYPE_LABELS;

    public static final HashMap<Integer, String> idStringMap = TYPE_LABELS;

    // ---- settings in the default preferences ----
    /** Name sort order (NameOrderActivity): 0 default, 1 last-first, 2 first-last. */
    public static final String KEY_NAME_SORT_ORDER = "KEY_NAME_SORT_ORDER";

    /** Name display order (NameOrderActivity): 1 last-first (default), 2 first-last. */
    public static final String KEY_NAME_DISPLAY_ORDER = "KEY_NAME_DISPLAY_ORDER";

    static int sortOrder(Context context) {
        return prefs(context).getInt(KEY_NAME_SORT_ORDER, 0);
    }

    static int displayOrder(Context context) {
        return prefs(context).getInt(KEY_NAME_DISPLAY_ORDER, 1);
    }

    public static boolean isSortLastFirst(Context context) {
        return sortOrder(context) == 1;
    }

    public static boolean isSortFirstLast(Context context) {
        return sortOrder(context) == 2;
    }

    public static boolean isDisplayLastFirst(Context context) {
        return displayOrder(context) == 1;
    }

    public static boolean isDisplayFirstLast(Context context) {
        return displayOrder(context) == 2;
    }

    public static boolean isDefaultNameSort(Context context) {
        return sortOrder(context) == 0;
    }

    public static boolean isDefaultSortOrder(Context context) {
        return isDefaultNameSort(context);
    }

    public static boolean useDefaultSortColumn(Context context) {
        return isDefaultNameSort(context);
    }

    public static boolean useSortNameColumn(Context context) {
        return isDefaultNameSort(context);
    }

    public static boolean isFamilyNameSort(Context context) {
        return isSortLastFirst(context);
    }

    public static boolean isSortByFamilyName(Context context) {
        return isSortLastFirst(context);
    }

    public static boolean isSortByFamilyNamePinyin(Context context) {
        return isSortLastFirst(context);
    }

    public static boolean isGivenNameSort(Context context) {
        return isSortFirstLast(context);
    }

    public static boolean isSortByGivenName(Context context) {
        return isSortFirstLast(context);
    }

    public static boolean isSortByGivenNamePinyin(Context context) {
        return isSortFirstLast(context);
    }

    public static boolean isSortByFullName(Context context) {
        return isDefaultNameSort(context);
    }

    public static boolean isFamilyNameFirst(Context context) {
        return isDisplayLastFirst(context);
    }

    public static boolean isGivenNameFirst(Context context) {
        return isDisplayFirstLast(context);
    }

    /** The list shows the other name form (first-last) when the display order asks for it. */
    public static boolean useAlternateName(Context context) {
        return isDisplayFirstLast(context);
    }

    /** The font size choice of FontSizeSettingActivity: 0 standard, 1 big, 2 large. */
    public static final String KEY_FONT_SIZE_INDEX = "KEY_FONT_SIZE_INDEX";

    public static final String KEY_FONT_SCALE = "KEY_FONT_SCALE";

    public static int getFontSizeIndex() {
        return prefs(null).getInt(KEY_FONT_SIZE_INDEX, 0);
    }

    public static void setFontSizeIndex(int index) {
        prefs(null).edit().putInt(KEY_FONT_SIZE_INDEX, index).apply();
    }

    public static float getFontScale() {
        return prefs(null).getFloat(KEY_FONT_SCALE, 1f);
    }

    public static void setFontScale(float scale) {
        prefs(null).edit().putFloat(KEY_FONT_SCALE, scale).apply();
    }

    /** Auto sync switch; no screen of this build turns it off, so a signed-in user's sync is on. */
    public static final String KEY_SYNC = "KEY_SYNC";

    /** Sync on Wi-Fi only (default on). */
    public static final String KEY_SYNC_ON_WIFI = "KEY_SYNC_ON_WIFI";

    public static boolean isSyncEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SYNC, true);
    }

    public static boolean isAutoSyncAllowed() {
        return isSyncEnabled(null);
    }

    public static boolean isSyncOnWifiOnly(Context context) {
        return prefs(context).getBoolean(KEY_SYNC_ON_WIFI, true);
    }

    /** Whether a sync may run now: online, and on Wi-Fi when the setting asks for it. */
    public static boolean isSyncAllowed() {
        if (!isNetworkAvailable(null)) {
            return false;
        }
        return !isSyncOnWifiOnly(null) || isWifiConnected(null);
    }

    /** A running card sync stops when the user has turned sync off. */
    public static boolean isSyncStopped(Context context) {
        return !isSyncEnabled(context);
    }

    /** First launch: no first-launch time kept yet (BcrApplication stores it right after). */
    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getLong("first_launch_time", -1L) < 0;
    }

    /** The device id that BcrApplication.initDeviceId keeps under "ID". */
    public static String getDeviceId() {
        return appContext() == null ? null : prefs(null).getString("ID", null);
    }

    /** Reports this device (model, Android version, device id) once to the log agent; AppInitRunnable keeps the once-only flag. */
    public static void trackDevice() {
        com.pelrofen.logagent.LogAgent.trace("CCApplication", "track_device", com.pelrofen.logagent.LogAgent.json()
                .add("model", Build.MODEL).add("os_version", Build.VERSION.RELEASE).add("device_id", getDeviceId()).get());
    }

    public static String getMachineCode() {
        return getDeviceId();
    }

    public static String getId() {
        return getDeviceId();
    }

    /** The client id that BcrApplication.initClientId keeps under "TS_CLIENT_ID". */
    public static String getClientId() {
        return appContext() == null ? null : prefs(null).getString("TS_CLIENT_ID", null);
    }

    // ---- locale and language ----
    /** The UI language: "zh-cn", "zh-tw" for Chinese, else the language alone ("en", "ja"). */
    public static String getLanguageCode() {
        Locale l = Locale.getDefault();
        String lang = l.getLanguage().toLowerCase(Locale.US);
        if ("zh".equals(lang)) {
            String c = l.getCountry().toLowerCase(Locale.US);
            if ("tw".equals(c) || "hk".equals(c) || "mo".equals(c) || "Hant".equals(l.getScript())) {
                return "zh-tw";
            }
            return "zh-cn";
        }
        return lang;
    }

    public static String getLanguageCode(Context context) {
        return getLanguageCode();
    }

    public static String getLanguage() {
        return getLanguageCode();
    }

    /** The UI locale as "language-COUNTRY", e.g. "zh-CN", or the language alone. */
    public static String getLocaleCode() {
        Locale l = Locale.getDefault();
        return TextUtils.isEmpty(l.getCountry()) ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry();
    }

    /** The locale sent to the servers: "language-country" in lower case. */
    public static String getLocaleString() {
        return getLocaleCode().toLowerCase(Locale.US);
    }

    private static String sLocale;

    /** Notes the current UI locale; returns whether it changed since the last call. */
    public static boolean updateLocale() {
        String now = getLocaleString();
        boolean changed = sLocale != null && !sLocale.equals(now);
        sLocale = now;
        return changed;
    }

    public static boolean isChineseLocale(Context context) {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean useChineseMarket() {
        return isChinaRegion();
    }

    /** Chinese, Japanese and Korean write addresses from the region down to the street. */
    public static boolean isRegionFirstOrder() {
        String l = Locale.getDefault().getLanguage();
        return "zh".equals(l) || "ja".equals(l) || "ko".equals(l);
    }

    public static boolean useAlternateAddressFormat() {
        return isRegionFirstOrder();
    }

    /** An address entry that the user adds in the editor can be deleted. */
    public static boolean isSplitAddressMode() {
        return true;
    }

    public static boolean useLocalAddressFormat() {
        return isSplitAddressMode();
    }

    public static boolean isAddressCompact() {
        return isSplitAddressMode();
    }

    public static boolean isCompactLayout() {
        return isSplitAddressMode();
    }

    public static boolean getAddressStyle() {
        return isSplitAddressMode();
    }

    public static boolean addressViewMode() {
        return isSplitAddressMode();
    }

    public static boolean getCountryCode() {
        return isSplitAddressMode();
    }

    // ---- labels of contact fields (codes as content_mimetype: 2 phone, 3 address, 4 organization,
    // 5 email, 6 IM, 10 SNS, 11 event) ----
    public static String getTypeLabel(Resources res, int kind, int type) {
        CharSequence s;
        switch (kind) {
            case 2:
                s = android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, type, "");
                break;
            case 3:
                s = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(res, type, "");
                break;
            case 4:
                s = android.provider.ContactsContract.CommonDataKinds.Organization.getTypeLabel(res, type, "");
                break;
            case 5:
                s = android.provider.ContactsContract.CommonDataKinds.Email.getTypeLabel(res, type, "");
                break;
            case 6:
                s = type > 0 && type < IM_PROTOCOLS.length ? IM_PROTOCOLS[type] : "IM";
                break;
            case 10:
                s = type > 0 && type < SNS_TYPES.length ? SNS_TYPES[type] : "";
                break;
            case 7:
                s = type > 0 && type < WEB_TYPES.length ? WEB_TYPES[type] : "";
                break;
            case 11:
                s = res.getString(android.provider.ContactsContract.CommonDataKinds.Event.getTypeResource(type));
                break;
            case 27:
                s = "";
                int[] linkTypes = res.getIntArray(com.pelrofen.BCRLite.R.array.type_link_ids);
                for (int i = 0; i < linkTypes.length; i++) {
                    if (type != 0 && linkTypes[i] == type) {
                        s = res.getStringArray(com.pelrofen.BCRLite.R.array.type_link_label)[i];
                    }
                }
                break;
            default:
                s = "";
        }
        return s == null ? "" : s.toString();
    }

    public static String getLabel(Resources res, int kind, int type) {
        return getTypeLabel(res, kind, type);
    }

    public static String getLabelText(Resources res, int kind, int type) {
        return getTypeLabel(res, kind, type);
    }

    public static String getLabelString(Resources res, int kind, int type) {
        return getTypeLabel(res, kind, type);
    }

    public static String getECardLabel(Resources res, int kind, int type) {
        return getTypeLabel(res, kind, type);
    }

    public static String getECardTypeLabel(Resources res, int kind, int type) {
        return getTypeLabel(res, kind, type);
    }

    /** Phone type 0 is a custom label. */
    public static boolean isCustomType(int type) {
        return type == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
    }

    public static boolean isCustomPhoneType(int type) {
        return isCustomType(type);
    }

    public static int getTypeLabelRes(int type) {
        return android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
    }

    public static int getPhoneTypeLabel(int type) {
        return getTypeLabelRes(type);
    }

    static final int[] PHONE_TYPES = {2, 1, 3, 4, 5, 6, 7, 12, 17, 0};

    static final int[] EMAIL_TYPES = {1, 2, 3, 0};

    static final int[] POSTAL_TYPES = {2, 1, 3, 0};

    static final int[] EVENT_TYPES = {1, 3, 2, 0};

    static final int[] IM_TYPES = {5, 4, 2, 1, 3, 6, 7, 8, 9, 0};

    static final int[] SNS_TYPE_VALUES = {1, 2, 3, 15, 23, 24, 0};

    static final int[] WEB_TYPE_VALUES = {5, 4, 1, 2, 3, 6, 7, 0};

    /** The label choices of a contact field kind, with their type values (0 is "custom"). */
    public static LabelInfo getLabelInfo(Resources res, int kind) {
        int[] types;
        switch (kind) {
            case 2:
                types = PHONE_TYPES;
                break;
            case 3:
                types = POSTAL_TYPES;
                break;
            case 5:
                types = EMAIL_TYPES;
                break;
            case 6:
                types = IM_TYPES;
                break;
            case 10:
                types = SNS_TYPE_VALUES;
                break;
            case 7:
                types = WEB_TYPE_VALUES;
                break;
            case 11:
                types = EVENT_TYPES;
                break;
            case 27:
                types = res.getIntArray(com.pelrofen.BCRLite.R.array.type_link_ids);
                break;
            default:
                types = new int[]{0};
        }
        String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = types[i] == 0
                    ? res.getString(android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(0))
                    : getTypeLabel(res, kind, types[i]);
        }
        return new LabelInfo(labels, types);
    }

    public static LabelInfo getAltLabelInfo(Resources res, int kind) {
        return getLabelInfo(res, kind);
    }

    // ---- login account names kept on the device ----
    /** The account name of the last login, as the login screens keep it. */
    public static final String KEY_ACCOUNT_NAME = "KEY_ACCOUNT_NAME";

    /** Account names used to log in, newest first, one a line. */
    public static final String KEY_ACCOUNT_HISTORY = "KEY_ACCOUNT_HISTORY";

    static final int MAX_ACCOUNT_HISTORY = 5;

    public static ArrayList<String> getAccountHistory(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        if (context == null && appContext() == null) {
            return list;
        }
        String s = prefs(context).getString(KEY_ACCOUNT_HISTORY, "");
        for (String a : s.split("\n")) {
            if (!TextUtils.isEmpty(a.trim())) {
                list.add(a.trim());
            }
        }
        return list;
    }

    static void putAccountHistory(Context context, ArrayList<String> list) {
        while (list.size() > MAX_ACCOUNT_HISTORY) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(KEY_ACCOUNT_HISTORY, TextUtils.join("\n", list)).apply();
    }

    /** Puts the account first in the history and keeps it as the last login name. */
    public static void saveLoginAccount(String account) {
        if (TextUtils.isEmpty(account) || appContext() == null) {
            return;
        }
        ArrayList<String> list = getAccountHistory(null);
        list.remove(account.trim());
        list.add(0, account.trim());
        putAccountHistory(null, list);
        prefs(null).edit().putString(KEY_ACCOUNT_NAME, account.trim()).apply();
    }

    public static void saveRecentAccount(String account) {
        saveLoginAccount(account);
    }

    public static void saveAccountName(String account) {
        saveLoginAccount(account);
    }

    public static void removeSavedAccount(String account) {
        if (account == null || appContext() == null) {
            return;
        }
        ArrayList<String> list = getAccountHistory(null);
        list.remove(account.trim());
        putAccountHistory(null, list);
        if (account.trim().equals(prefs(null).getString(KEY_ACCOUNT_NAME, null))) {
            prefs(null).edit().remove(KEY_ACCOUNT_NAME).apply();
        }
    }

    public static ArrayList<String> getRecentAccounts(Context context) {
        return getAccountHistory(context);
    }

    public static ArrayList<String> getCachedAccounts(Context context) {
        return getAccountHistory(context);
    }

    public static ArrayList<String> getAccountList(Context context) {
        return getAccountHistory(context);
    }

    public static ArrayList<String> getLocalAccounts(Context context) {
        return getAccountHistory(context);
    }

    /** The e-mail addresses among the account history. */
    public static ArrayList<String> getEmailHistory(Context context) {
        ArrayList<String> r = new ArrayList<String>();
        for (String a : getAccountHistory(context)) {
            if (isValidEmail(a)) {
                r.add(a);
            }
        }
        return r;
    }

    public static ArrayList<String> getAccountEmails(Context context) {
        return getEmailHistory(context);
    }

    /** The last account name used to log in, or null. */
    public static String getLastLoginAccount(Context context) {
        if (context == null && appContext() == null) {
            return null;
        }
        String name = prefs(context).getString(KEY_ACCOUNT_NAME, null);
        if (TextUtils.isEmpty(name)) {
            ArrayList<String> list = getAccountHistory(context);
            name = list.isEmpty() ? null : list.get(0);
        }
        return name;
    }

    public static String getLastAccount() {
        return getLastLoginAccount(null);
    }

    public static String getSavedAccountName() {
        return getLastLoginAccount(null);
    }

    /** The last login name when it is an e-mail address, or null. */
    public static String getLastLoginEmail(Context context) {
        String a = getLastLoginAccount(context);
        return isValidEmail(a) ? a : null;
    }

    public static String getLastLoginEmail() {
        return getLastLoginEmail(null);
    }

    public static String getLoginEmail(Context context) {
        return getLastLoginEmail(context);
    }

    public static String getLoginEmail() {
        return getLastLoginEmail(null);
    }

    public static String getSavedLoginEmail() {
        return getLastLoginEmail(null);
    }

    /** An account of the device (the first Google account) to offer for login, or null. */
    public static String getDefaultAccount() {
        if (appContext() == null) {
            return null;
        }
        try {
            android.accounts.Account[] a = android.accounts.AccountManager.get(appContext()).getAccountsByType("com.google");
            return a.length > 0 ? a[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    // ---- requests from other apps ----
    /** Actions with which other apps ask this one to capture or recognise a card. */
    static final String[] EXTERNAL_ACTIONS = {"com.pelrofen.bcr.CAPTURE_NEW_CONTACT", "com.pelrofen.bcr.NEW_CONTACT",
            "com.pelrofen.camcard.RECOG_CARD"};

    public static boolean isExternalRequest(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        for (String a : EXTERNAL_ACTIONS) {
            if (a.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFromExternalApp(Intent intent) {
        return isExternalRequest(intent);
    }

    public static boolean isFromOpenApi(Intent intent) {
        return isExternalRequest(intent);
    }

    public static boolean isThirdPartyIntent(Intent intent) {
        return isExternalRequest(intent);
    }

    /** Cards saved for another app skip the cloud check offer. */
    public static boolean shouldSkipCCheck(Intent intent) {
        return isExternalRequest(intent);
    }

    public static boolean skipsCardLimit(Intent intent) {
        return isExternalRequest(intent);
    }

    /** Extra key under which recognised values of a field type go back to the calling app. */
    public static String getContactTypeKey(int type) {
        return CardUtils.getFieldKey((byte) type);
    }

    public static String getExtraKeyForType(int type) {
        return getContactTypeKey(type);
    }

    // ---- activity set-up ----
    public static void enableHomeAsUp(Activity activity) {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (activity instanceof androidx.appcompat.app.AppCompatActivity
                && ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar() != null) {
            ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void setupActionBar(Activity activity) {
        enableHomeAsUp(activity);
    }

    public static void setupActivity(Activity activity) {
        enableHomeAsUp(activity);
    }

    public static void applyActivitySettings(Activity activity) {
        enableHomeAsUp(activity);
    }

    /** Before setContentView: phones keep the portrait orientation. */
    public static void initActivity(Activity activity) {
        initAppContext(activity);
        if (!isTablet(activity)) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void prepareActivity(Activity activity) {
        initActivity(activity);
    }

    /** A dialog-styled activity fills the width of the screen. */
    public static void initWindow(Activity activity) {
        initActivity(activity);
        activity.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void initContentView(Activity activity) {
        enableHomeAsUp(activity);
    }

    // ---- sort keys ----
    /** Sort key: lower case, letters and digits only; other texts sort under "#". */
    public static String toSortKey(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String k = s.trim().toLowerCase(Locale.US);
        if (k.length() > 0 && !Character.isLetterOrDigit(k.charAt(0))) {
            k = "#" + k;
        }
        return k;
    }

    public static String getSortKey(String s) {
        return toSortKey(s);
    }

    public static String formatCompanyPinyin(String s) {
        return toSortKey(s);
    }

    public static String formatNamePinyin(String s) {
        return toSortKey(s);
    }

    /**
     * The condition that leaves out cards in the recycle bin. The card table has no recycle bin (a
     * deleted card is sync_state 2, which getHiddenCardIds leaves out), so no card is in it.
     */
    public static String getRecycleStateFilter(int recycleState) {
        return "";
    }

    // ---- card status codes (a status / 10 of 100 or 110 is complete) ----
    public static boolean isCompleteMark(int mark) {
        return mark / 10 == 100 || mark / 10 == 110 || mark / 10 == 101;
    }

    public static boolean isCompletenessFull(int completeness) {
        return completeness >= 1000;
    }

    /** A company-verified status (110x). */
    public static boolean isQiyeStatus(int status) {
        return status / 10 == 110;
    }

    /** How many of the organization fields are filled (ranks organizations). */
    public static int countFilledFields(String company, String title, String department) {
        int n = 0;
        for (String s : new String[]{company, title, department}) {
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.trim())) {
                n++;
            }
        }
        return n;
    }

    public static int getOrganizationScore(String company, String title, String department) {
        return countFilledFields(company, title, department);
    }

    /** A company line that names a branch or department of a company. */
    public static boolean isSubCompany(String company) {
        return company != null && company.matches("(?i).*(branch|division|\u5206\u516c\u53f8|\u5206\u884c|\u4e8b\u4e1a\u90e8).*");
    }

    public static String getTimestamp(Context context) {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // ---- stored image paths ----
    /** Stored photo paths may be file urls: the plain path. */
    public static String decodePath(String path) {
        if (path == null) {
            return null;
        }
        return path.startsWith("file://") ? Uri.decode(path.substring(7)) : path;
    }

    public static String normalizePhotoPath(String path) {
        return decodePath(path);
    }

    public static String resolveImagePath(String path) {
        return decodePath(path);
    }

    public static String getImagePath(String path) {
        return decodePath(path);
    }

    /** The name of a stored thumbnail: its file name without folders. */
    public static String toThumbnailName(String path) {
        return getFileName(decodePath(path));
    }

    /** The cache file of a downloaded image, under the app's cache folder. */
    public static String getCacheFilePath(String key) {
        if (appContext() == null || key == null) {
            return null;
        }
        return new File(appContext().getCacheDir(), md5(key)).getPath();
    }

    // ---- account state (the current account that BcrApplication keeps) ----
    /** The uid of the local account that stands for "no account". */
    public static final String DEFAULT_ACCOUNT_UID = "noaccount@default";

    /** The login token of the current session, or null. */
    public static String getToken() {
        String t = com.pelrofen.tianshu.TianShuAPI.getUserInfo().getToken();
        return TextUtils.isEmpty(t) ? null : t;
    }

    public static String getToken(Context context) {
        return getToken();
    }

    public static String getSessionKey() {
        return getToken();
    }

    /** Runs callback with the login token on the UI thread (token null when there is none). */
    public static void runWithToken(final Activity activity, final TokenCallback callback) {
        final String token = getToken();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityFinished(activity)) {
                    callback.onToken(token);
                }
            }
        });
    }

    public static void fetchTokenAndRun(final Activity activity, final ResultCallback callback) {
        final String token = getToken();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityFinished(activity)) {
                    callback.onResult(token);
                }
            }
        });
    }

    // ---- the user's own card (accounts.def_mycard of the current account) ----
    static long queryLong(Context context, Uri uri, String column, String selection, String[] args, long def) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (RuntimeException e) {
            warn(TAG, "query " + uri + " " + e);
        } finally {
            closeCursor(c);
        }
        return def;
    }

    static String queryString(Context context, Uri uri, String column) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            warn(TAG, "query " + uri + " " + e);
        } finally {
            closeCursor(c);
        }
        return null;
    }

    /** A table of the app's own card provider; its authority is the package name plus ".provider". */
    static Uri providerUri(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".provider/" + path);
    }

    /**
     * One column of the current account's row, picked as the application picks it: the first
     * account with a state above 0, else the first with state -1, else the default account.
     */
    static String currentAccountValue(Context context, String column) {
        Context c = context != null ? context : appContext();
        if (c == null) {
            return null;
        }
        Uri uri = providerUri(c, "accounts");
        String[] selections = {"account_state>0", "account_state=-1", "account_uid='" + DEFAULT_ACCOUNT_UID + "'"};
        for (String selection : selections) {
            Cursor cursor = null;
            try {
                cursor = c.getContentResolver().query(uri, new String[]{column}, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                warn(TAG, "account query " + e);
                return null;
            } finally {
                closeCursor(cursor);
            }
        }
        return null;
    }

    /** True unless the current account is a real account that is logged in (account_state 1). */
    public static boolean isNotLoggedIn(Context context) {
        String uid = currentAccountValue(context, "account_uid");
        return isAnonymousUid(uid) || !"1".equals(currentAccountValue(context, "account_state"));
    }

    static boolean isAnonymousUid(String uid) {
        return TextUtils.isEmpty(uid) || DEFAULT_ACCOUNT_UID.equals(uid);
    }

    /** True when the user turned card update notices off (CARD_UPDATE_NOTIFICATION_STATE of the user id is 2). */
    public static boolean isCardUpdateDisabled(Context context) {
        String uid = com.pelrofen.tianshu.TianShuAPI.getUserInfo().getUserID();
        return prefs(context).getInt("CARD_UPDATE_NOTIFICATION_STATE" + uid, 0) == 2;
    }

    /** True while the app runs on the default local account, with no account logged in or waiting for a new login. */
    public static boolean isAnonymousUser(Context context) {
        return isAnonymousUid(currentAccountValue(context, "account_uid"));
    }

    /** True when an account has logged in on this device before, so login is offered rather than registration. */
    public static boolean hasAccount(Context context) {
        Context c = context != null ? context : appContext();
        if (!getAccountHistory(c).isEmpty()) {
            return true;
        }
        return queryLong(c, providerUri(c, "accounts"), "_id", "account_uid IS NOT NULL AND account_uid<>?",
                new String[]{DEFAULT_ACCOUNT_UID}, -1) > 0;
    }

    /** The login name (e-mail or mobile) of the current account, or null. */
    public static String getAccountEmail(Context context) {
        return currentAccountValue(context, "account_name");
    }

    /** The id of the user's own card (def_mycard of the current account), or -1. */
    public static long getMyCardId(Context context) {
        String id = currentAccountValue(context, "def_mycard");
        try {
            return id == null ? -1 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** As getMyCardId; with checkExists the card must also still stand in the card holder (not deleted). */
    public static long getMyCardId(Context context, boolean checkExists) {
        long id = getMyCardId(context);
        if (!checkExists || id <= 0) {
            return id;
        }
        return queryLong(context, providerUri(context, "cards"), "_id", "_id=? AND sync_state<>2",
                new String[]{String.valueOf(id)}, -1);
    }

    /** The e-card id that the server gave a card (contacts.ecardid), or null. */
    public static String getEcardId(Context context, long contactId) {
        if (contactId <= 0) {
            return null;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(android.content.ContentUris.withAppendedId(providerUri(context, "cards"), contactId),
                    new String[]{"ecardid"}, null, null, null);
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            warn(TAG, "ecardid " + e);
            return null;
        } finally {
            closeCursor(c);
        }
    }

    /** The e-card id of the user's own card. */
    public static String getEcardId(Context context) {
        return getEcardId(context, getMyCardId(context));
    }

    /**
     * Whether a card holds what a usable own card needs: a name, and a company with a title. With
     * checkAll it also needs a phone; with companyAuth the company must be one that is not yet
     * authenticated by a company e-mail.
     */
    public static boolean isMyCardComplete(Context context, long contactId, boolean checkAll, boolean companyAuth) {
        if (contactId <= 0) {
            return false;
        }
        boolean name = false, company = false, phone = false;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(providerUri(context, "contacts_data"),
                    new String[]{"content_mimetype", "data1", "data4", "data6", "data14"},
                    "contact_id=? AND content_mimetype IN(1,2,4)", new String[]{String.valueOf(contactId)}, null);
            while (c != null && c.moveToNext()) {
                int type = c.getInt(0);
                if (type == 1) {
                    name |= !TextUtils.isEmpty(c.getString(1)) || !TextUtils.isEmpty(c.getString(2));
                } else if (type == 2) {
                    phone |= !TextUtils.isEmpty(c.getString(1));
                } else if (type == 4 && (!companyAuth || TextUtils.isEmpty(c.getString(4)))) {
                    company |= !TextUtils.isEmpty(c.getString(3)) && !TextUtils.isEmpty(c.getString(2));
                }
            }
        } catch (RuntimeException e) {
            warn(TAG, "card data " + e);
        } finally {
            closeCursor(c);
        }
        return name && company && (!checkAll || phone);
    }

    /** The number of cards in the card holder (deleted cards and the user's own card left out). */
    public static int getCardCount(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(providerUri(context, "cards"), new String[]{"_id"},
                    "sync_state<>2 AND _id<>?", new String[]{String.valueOf(getMyCardId(context))}, null);
            return c == null ? 0 : c.getCount();
        } catch (RuntimeException e) {
            warn(TAG, "card count " + e);
            return 0;
        } finally {
            closeCursor(c);
        }
    }

    /** A card's recognize_state: its cloud-check state times 10 plus its card state (3004 is 300 and 4). */
    public static int getRecognizeState(long contactId, Context context) {
        return (int) queryLong(context, providerUri(context, "cards"), "recognize_state", "_id=?",
                new String[]{String.valueOf(contactId)}, 0);
    }

    public static void updateRecognizeState(long contactId, Context context, int state) {
        updateCard(contactId, context, "recognize_state", state);
    }

    /** A card's sync_state (2: deleted, 3: changed since the last sync). */
    public static int getSyncState(long contactId, Context context) {
        return (int) queryLong(context, providerUri(context, "cards"), "sync_state", "_id=?",
                new String[]{String.valueOf(contactId)}, 0);
    }

    /** Whether the cloud check's result is shown on a card (contacts.cloud_task_display). */
    public static int getCloudDisplay(long contactId, Context context) {
        return (int) queryLong(context, providerUri(context, "cards"), "cloud_task_display", "_id=?",
                new String[]{String.valueOf(contactId)}, 0);
    }

    public static void setCloudDisplay(long contactId, Context context, int display) {
        updateCard(contactId, context, "cloud_task_display", display);
    }

    /** A card can go to the cloud check while none of its checks is under way or done (cloud-check state 0). */
    public static boolean canCloudCheck(long contactId, Context context) {
        return getRecognizeState(contactId, context) / 10 == 0;
    }

    static int updateCard(long contactId, Context context, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else {
            values.put(column, (String) value);
        }
        try {
            return context.getContentResolver().update(
                    android.content.ContentUris.withAppendedId(providerUri(context, "cards"), contactId), values, null, null);
        } catch (RuntimeException e) {
            warn(TAG, "update " + column + " " + e);
            return 0;
        }
    }

    /** Gives a card the sync id uid; returns the number of rows changed. */
    public static int updateSyncCid(Context context, long contactId, String uid) {
        return updateCard(contactId, context, "sync_cid", uid);
    }

    /** The number of cards in a group. */
    public static int getGroupMemberCount(long groupId, Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(providerUri(context, "relationship"), new String[]{"contact_id"},
                    "group_id=?", new String[]{String.valueOf(groupId)}, null);
            return c == null ? 0 : c.getCount();
        } catch (RuntimeException e) {
            warn(TAG, "group count " + e);
            return 0;
        } finally {
            closeCursor(c);
        }
    }

    /** The ids of the user's own cards: the default own card and the own e-cards (cardtype 0 with an e-card id). */
    public static List<Long> getMultiCardIds(Context context) {
        List<Long> ids = new ArrayList<Long>();
        long def = getMyCardId(context);
        if (def > 0) {
            ids.add(def);
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(providerUri(context, "cards"), new String[]{"_id"},
                    "cardtype=0 AND ecardid IS NOT NULL AND ecardid<>'' AND sync_state<>2", null, null);
            while (c != null && c.moveToNext()) {
                if (!ids.contains(c.getLong(0))) {
                    ids.add(c.getLong(0));
                }
            }
        } catch (RuntimeException e) {
            warn(TAG, "own cards " + e);
        } finally {
            closeCursor(c);
        }
        return ids;
    }

    /** The system contact (raw contact id) a card was saved to, or -1 when it was not. */
    public static long getRawContactId(long contactId, Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(android.content.ContentUris.withAppendedId(providerUri(context, "cards"), contactId),
                    new String[]{"sys_contact_id"}, null, null, null);
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return Long.parseLong(c.getString(0).trim());
            }
        } catch (RuntimeException e) {
            warn(TAG, "sys_contact_id " + e);
        } finally {
            closeCursor(c);
        }
        return -1;
    }

    /**
     * An SQL set of the cards that the card holder's lists leave out: deleted cards (sync_state 2)
     * and the exchanged e-cards (cardtype 1) that only back a local card.
     */
    public static String getHiddenCardIds(Context context) {
        return "(SELECT _id FROM contacts WHERE sync_state=2 OR cardtype=1)";
    }

    /** The exchanged e-card (cardtype 1) whose e-card id is coreId, or -1. */
    public static long getContactIdByCoreId(String coreId, Context context) {
        if (TextUtils.isEmpty(coreId)) {
            return -1;
        }
        return queryLong(context, providerUri(context, "cards"), "_id", "ecardid=? AND cardtype=1",
                new String[]{coreId}, -1);
    }

    /** A card kept from an e-card (cardtype other than 0), as the card view tells it; the cloud's own cards are cardtype 0. */
    public static boolean isLocalCard(long contactId, Context context) {
        return queryLong(context, android.content.ContentUris.withAppendedId(providerUri(context, "cards"), contactId),
                "cardtype", null, null, 0) != 0;
    }

    /** A card's sync id (sync_cid), or null. */
    public static String getCardSyncId(long contactId, Context context) {
        return queryString(context, android.content.ContentUris.withAppendedId(providerUri(context, "cards"), contactId), "sync_cid");
    }

    /** The card of the exchanged e-card that stands for the card of sync id syncId (its friend row's user), or -1. */
    public static int findContactIdBySyncId(String syncId, Context context) {
        if (TextUtils.isEmpty(syncId)) {
            return -1;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(com.pelrofen.camcard.provider.CardContract.Friend.CONTENT_URI,
                    new String[]{"user_id"}, "sync_cid=? AND type=0", new String[]{syncId}, null);
            if (c != null && c.moveToFirst()) {
                return (int) com.pelrofen.tsapp.sync.ContactSyncUtil.findContactByEcardId(context.getContentResolver(), c.getString(0));
            }
        } catch (RuntimeException e) {
            warn(TAG, "friend " + e);
        } finally {
            closeCursor(c);
        }
        return -1;
    }

    /** Files and images come from the default server until a logged-in account has its own API host. */
    public static boolean useDefaultApiServer(Context context) {
        return isNotLoggedIn(context) || TextUtils.isEmpty(com.pelrofen.tianshu.TianShuAPI.getUserInfo().getSAPI());
    }

    /** Whether the app can start its work: the card folders can be had (external storage mounted); makes the app's own folders. */
    public static boolean checkAppState(Context context) {
        ensureAppDirs(context);
        return isSdCardAvailable();
    }

    /** Marks a card as updated now (sync_timestamp) without writing its data again. */
    public static void markCardUpdated(Context context, long contactId) {
        updateCard(contactId, context, "sync_timestamp", System.currentTimeMillis());
    }

    /** Tells the card lists that a card (or, for an id of 0 or less, any card) changed, so they load again. */
    public static void notifyContactUpdated(Context context, long contactId) {
        Uri uri = providerUri(context, "cards");
        context.getContentResolver().notifyChange(contactId > 0 ? android.content.ContentUris.withAppendedId(uri, contactId) : uri, null);
    }

    /** Fills the given-name and family-name sort keys (pinyin) of every card from its name. */
    public static void updateSortLastName(Context context) {
        rewriteNameSortKeys(context, false);
    }

    /** Western names sort by given name then family name: rewrites sort_name_pinyin of the cards with such names. */
    public static void updateEnglishNameFormat(Context context) {
        rewriteNameSortKeys(context, true);
    }

    static void rewriteNameSortKeys(Context context, boolean westernOnly) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(providerUri(context, "contacts_data"), new String[]{"contact_id", "data2", "data3"},
                    "content_mimetype=1", null, null);
            while (c != null && c.moveToNext()) {
                String given = c.getString(1), family = c.getString(2);
                String pyFamily = getPinyin(family, true), pyGiven = getPinyin(given, false);
                pyFamily = pyFamily == null ? "" : pyFamily;
                pyGiven = pyGiven == null ? "" : pyGiven;
                ContentValues values = new ContentValues();
                if (westernOnly) {
                    if (!isLatinName(family) || !isLatinName(given)) {
                        continue;
                    }
                    values.put("sort_name_pinyin", pyGiven + pyFamily);
                } else {
                    values.put("sort_given_name_pinyin", pyGiven + pyFamily);
                    values.put("sort_family_name_pinyin", pyFamily + pyGiven);
                }
                resolver.update(android.content.ContentUris.withAppendedId(providerUri(context, "cards"), c.getLong(0)), values, null, null);
            }
        } catch (RuntimeException e) {
            warn(TAG, "name sort keys " + e);
        } finally {
            closeCursor(c);
        }
    }

    /**
     * The text region of a trim (left, top, right, bottom, in the captured image's coordinates)
     * as the four corners, clockwise from top-left, in the coordinates of the image that the card
     * fields were recognized on: turned by rotation degrees within the capture of captureSize
     * (width, height) and scaled by scale.
     */
    public static int[] transformRegion(float scale, int[] roi, int[] captureSize, int rotation) {
        if (roi == null || roi.length < 4 || captureSize == null || captureSize.length < 2) {
            return roi;
        }
        int w = captureSize[0], h = captureSize[1];
        int[] corners = {roi[0], roi[1], roi[2], roi[1], roi[2], roi[3], roi[0], roi[3]};
        int[] r = new int[8];
        int turn = ((rotation % 360) + 360) % 360;
        for (int i = 0; i < 8; i += 2) {
            int x = corners[i], y = corners[i + 1], tx = x, ty = y;
            if (turn == 90) {
                tx = h - y;
                ty = x;
            } else if (turn == 180) {
                tx = w - x;
                ty = h - y;
            } else if (turn == 270) {
                tx = y;
                ty = w - x;
            }
            r[i] = Math.round(tx * scale);
            r[i + 1] = Math.round(ty * scale);
        }
        return r;
    }

    /** The label of a stored gender value (array_gender_index) from array_gender_description; the value itself when it is not listed. */
    public static String getGenderLabel(Resources res, String gender) {
        String[] values = res.getStringArray(R.array.array_gender_index);
        String[] labels = res.getStringArray(R.array.array_gender_description);
        for (int i = 0; i < values.length && i < labels.length; i++) {
            if (values[i].equals(gender)) {
                return labels[i];
            }
        }
        return gender;
    }

    /** A share channel picked on a share panel, logged as the share panel logs it. */
    public static void handleShareWay(com.pelrofen.share.Consts.Way way) {
        com.pelrofen.logagent.LogAgent.action("CCShareCardOS", "click_share_way",
                com.pelrofen.logagent.LogAgent.json().add("way", way.name()).get());
    }

    /** Whether a share dialog closes on back and outside taps. */
    public static void setupShareDialog(android.app.Dialog dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * The share link of the user's own card for a channel: the link kept for the account
     * (KEY_MYCARD_SHARE_URL_uid) with the channel's statistics parameters, or else a new one from
     * the server, kept when the server made it. Asks the network on a cache miss.
     */
    public static com.pelrofen.jcard.SharedCardUrl getShareInfo(Context context, com.pelrofen.util.SharedCardUtil.SHARE_TYPE type) {
        String uid = currentAccountValue(context, "account_uid");
        SharedPreferences p = prefs(context);
        String cached = p.getString("KEY_MYCARD_SHARE_URL_" + uid, null);
        if (!TextUtils.isEmpty(cached)) {
            return new com.pelrofen.jcard.SharedCardUrl(com.pelrofen.util.SharedCardUtil.getShareUrl(cached, type, true), cached);
        }
        com.pelrofen.jcard.SharedCardUrl url = com.pelrofen.camcard.channel.CardServiceApi.createSharedCardUrl(null, null, null);
        if (url != null && url.ret == 0 && !TextUtils.isEmpty(url.short_url)) {
            p.edit().putString("KEY_MYCARD_SHARE_URL_" + uid, url.short_url)
                    .putLong("KEY_MYCARD_SHARE_URL_TIME_" + uid, System.currentTimeMillis()).apply();
        }
        return url;
    }

    /** The folder (under the card folder) that keeps an account's files: the account's uid, or the default account's. */
    public static String getAccountDirName(Context context, long accountId) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(android.content.ContentUris.withAppendedId(providerUri(context, "accounts"), accountId),
                    new String[]{"account_uid"}, null, null, null);
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            warn(TAG, "account uid " + e);
        } finally {
            closeCursor(c);
        }
        return DEFAULT_ACCOUNT_UID;
    }

    // ---- application start ----
    public static void initDefaultSettings(Context context) {
        initAppContext(context);
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor e = p.edit();
        if (!p.contains(KEY_SYNC_ON_WIFI)) {
            e.putBoolean(KEY_SYNC_ON_WIFI, true);
        }
        if (!p.contains(KEY_NAME_SORT_ORDER)) {
            e.putInt(KEY_NAME_SORT_ORDER, 0);
        }
        e.apply();
    }

    public static void initOnStartup(Context context) {
        initAppContext(context);
        updateLocale();
    }

    public static void init(Context context) {
        initAppContext(context);
    }

    public static void prepareApplication(Application application) {
        initAppContext(application);
    }

    // ---- phonetic spelling (pinyin) ----
    /**
     * The pinyin of a name or company (pinyin.PinyinUtil, readings joined without spaces); other
     * characters stay as they are. familyName asks for the surname readings, which the pinyin
     * table does not tell apart.
     */
    public static String getPinyin(String s, boolean familyName) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        return pinyin.PinyinUtil.toPinyin(s, "");
    }

    public static String toPinyin(String s, boolean familyName) {
        return getPinyin(s, familyName);
    }

    public static String toPinyin(String s) {
        return getPinyin(s, false);
    }

    public static String getNamePinyin(String s, boolean familyName) {
        return getPinyin(s, familyName);
    }

    public static String toPinyinName(String s, boolean familyName) {
        return getPinyin(s, familyName);
    }

    public static String toPhonetic(String s, boolean familyName) {
        return getPinyin(s, familyName);
    }

    public static String getPhonetic(String s, boolean familyName) {
        return getPinyin(s, familyName);
    }

    public static String getSpelling(String s, boolean familyName) {
        return getPinyin(s, familyName);
    }

    public static String getCompanyPinyin(String company) {
        return getPinyin(company, false);
    }

    public static String toCompanyPinyin(String company) {
        return getPinyin(company, false);
    }

    public static String toNamePinyin(String name) {
        return getPinyin(name, true);
    }

    public static String getSortPinyin(String s) {
        return toSortKey(getPinyin(s, false));
    }

    /** The sort string of a name: its spelling as a sort key. */
    public static String getSortString(String s, boolean familyName) {
        return toSortKey(getPinyin(s, familyName));
    }

    /**
     * Sort weight of an organization for a card's company list, higher first: the number of its
     * parts (company, title, department) that are filled.
     */
    public static int organizationSortKey(String company, String title, String department) {
        return (TextUtils.isEmpty(company) ? 0 : 1) + (TextUtils.isEmpty(title) ? 0 : 1)
                + (TextUtils.isEmpty(department) ? 0 : 1);
    }

    /** Whether recognised CJK names are to be written in Latin letters. */
    public static boolean needConvertName(boolean convert) {
        return convert;
    }

    public static String convertName(String s) {
        return getPinyin(s, false);
    }

    // ---- countries ----
    public static String getCountryCode(Context context) {
        return com.pelrofen.util.CountryCodeHelper.getInstance().getSimCountryCode(context);
    }

    public static String getCountryIso(Context context) {
        return getCountryCode(context);
    }

    public static String getRegion(Context context) {
        return getCountryCode(context);
    }

    public static List<com.pelrofen.camcard.entity.CountryCode> getCountryCodes(Context context) {
        return com.pelrofen.util.CountryCodeHelper.getInstance().getCountryCodes(context);
    }

    /** The dialling entry of a country ISO code (default the SIM's), or null. */
    static com.pelrofen.camcard.entity.CountryCode findCountryCode(Context context, String iso) {
        String want = TextUtils.isEmpty(iso) ? getCountryCode(context) : iso.toUpperCase(Locale.US);
        for (com.pelrofen.camcard.entity.CountryCode cc : getCountryCodes(context)) {
            if (want.equals(cc.getCcIso())) {
                return cc;
            }
        }
        return null;
    }

    public static boolean isValidPhoneForCountry(String number, String iso) {
        com.pelrofen.camcard.entity.CountryCode cc = appContext() == null ? null : findCountryCode(appContext(), iso);
        int code = 0;
        try {
            code = cc == null ? 0 : Integer.parseInt(cc.getCode());
        } catch (NumberFormatException e) {
            code = 0;
        }
        return isValidPhone(number, code);
    }

    // ---- app flags ----
    /** The lite edition works without the cloud. */
    public static boolean isLiteMode(Context context) {
        return !app.cloud.AppConfig.getInstance().isCloud();
    }

    public static boolean isLocalVersion(Context context) {
        return isLiteMode(context);
    }

    public static boolean isLocalRecognition() {
        return !app.cloud.AppConfig.getInstance().isCloud();
    }

    public static boolean isTrimEnabled() {
        return app.cloud.AppConfig.getInstance().isUseScanner();
    }

    /** Batch scanning is offered in the China region. */
    public static boolean isBatchScanEnabled() {
        return isChinaRegion();
    }

    public static boolean isCaptureSwitcherEnabled() {
        return true;
    }

    /** Card images go with the synced cards unless the lite edition runs without the cloud. */
    public static boolean isImageSyncEnabled() {
        return app.cloud.AppConfig.getInstance().isCloud();
    }

    public static boolean isUploadEnabled() {
        return app.cloud.AppConfig.getInstance().isCloud();
    }

    public static boolean isSyncHidden(Context context) {
        return !app.cloud.AppConfig.getInstance().isCloud();
    }

    public static boolean hasSyncedContacts(Context context) {
        return prefs(context).getLong("last_sync_time", 0) != 0;
    }

    public static boolean hasSyncRecord(Context context) {
        return hasSyncedContacts(context);
    }

    public static boolean isCaptureAllowed(Context context) {
        return hasEnoughStorage();
    }

    public static void ensureAppDirs(Context context) {
        context.getFilesDir().mkdirs();
        context.getCacheDir().mkdirs();
    }

    /** Clears the head (avatar) images that a card download left in the cache. */
    public static void clearHeadTemp() {
        if (appContext() == null) {
            return;
        }
        File[] files = appContext().getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("headTemp")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Splits a one-line address into the seven vCard ADR parts (post box, extended, street,
     * locality, region, postcode, country) with the engine's address parser; the whole text is
     * the street when the parser finds nothing.
     */
    public static List<String> splitAddress(String s) {
        String[] p = TextUtils.isEmpty(s) ? null : com.pelrofen.nativelib.BCREngine.ParseAddress(s);
        if (p == null || p.length == 0) {
            return new ArrayList<String>(java.util.Arrays.asList("", "", s == null ? "" : s.trim(), "", "", "", ""));
        }
        // ParseAddress gives country, region, city, postcode, street; the vCard order is pobox,
        // extended, street, locality, region, postcode, country
        return new ArrayList<String>(java.util.Arrays.asList("", "", p[4], p[2], p[1], p[3], p[0]));
    }

    public static List<String> formatAddress(String s) {
        return splitAddress(s);
    }

    /** Follows the redirects of a download url and returns where it ends (the url itself on failure). */
    public static String getRedirectedUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        java.net.HttpURLConnection c = null;
        try {
            c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setRequestMethod("HEAD");
            c.setInstanceFollowRedirects(true);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.getResponseCode();
            return c.getURL().toString();
        } catch (IOException e) {
            return url;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    // ---- addresses of card data ----
    /** The label of an address: its custom label, or the type's (1 home, 2 work, 3 other). */
    public static String getPostalLabel(Context context, com.pelrofen.jcard.PostalData pd) {
        if (pd.getSubType() == 0 && !TextUtils.isEmpty(pd.LABEL)) {
            return pd.LABEL;
        }
        return getTypeLabel(context.getResources(), 3, pd.getSubType());
    }

    public static String getPostalDetail(Context context, com.pelrofen.jcard.PostalData pd) {
        String s = pd.getFormatedAddress();
        return TextUtils.isEmpty(s) ? pd.getValue() : s;
    }

    public static String getAddressText(Context context, com.pelrofen.jcard.PostalData pd) {
        return getPostalDetail(context, pd);
    }

    public static String getAddressString(Context context, com.pelrofen.jcard.PostalData pd) {
        return getPostalDetail(context, pd);
    }

    public static String getPostalAddress(Context context, com.pelrofen.jcard.PostalData pd) {
        return getPostalDetail(context, pd);
    }

    /** What the caller display and the search results show of a card. */
    public static class ContactInfo {
        public String name;
        public String company;
        public String title;
        public String displayName;
        public String formattedName;
        public String reversedName;
        public String jobTitle;
        public String extraText;
        public String extraLabel;
        public String cardImagePath;
        public int cardImageId;
        public String ecardImagePath;
        public int ecardImageId;
        public String ecardImage;
        public String userId;
        public List<com.pelrofen.jcard.PhoneData> phones;
    }

    /**
     * Reads a card's name (content_mimetype 1, data1) and first organization (4: company data6,
     * title data4) from a cursor over data1, data4, data6, content_mimetype; closes it.
     */
    public static ContactInfo getContactInfo(Cursor cursor) {
        ContactInfo info = new ContactInfo();
        if (cursor == null) {
            return info;
        }
        try {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex("content_mimetype"));
                if (type == 1 && TextUtils.isEmpty(info.name)) {
                    info.name = cursor.getString(cursor.getColumnIndex("data1"));
                } else if (type == 4 && TextUtils.isEmpty(info.company) && TextUtils.isEmpty(info.title)) {
                    info.company = cursor.getString(cursor.getColumnIndex("data6"));
                    info.title = cursor.getString(cursor.getColumnIndex("data4"));
                }
            }
        } finally {
            cursor.close();
        }
        info.displayName = info.name;
        info.jobTitle = info.title;
        return info;
    }

    public static boolean isSimpleMode(Context context) {
        return isLiteMode(context);
    }

    /** Registration by mobile number is offered where the SIM is from mainland China. */
    public static boolean isPhoneRegisterSupported(Context context) {
        return "CN".equals(getCountryCode(context));
    }

    public static boolean isExchangeBlocked(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isActionBlocked(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean shouldSkipReplyCheck(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isLogoDisabled(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isLoadingBlocked(Context context) {
        return context instanceof Activity && isActivityFinished((Activity) context);
    }

    public static boolean isLoadAllowed(Activity activity) {
        return !isActivityFinished(activity) && isNetworkAvailable(activity);
    }

    /**
     * The country code of the build's sales channel, which BcrApplication.initChannel puts in place
     * of the device's country. This build is sold in no channel of its own (the vendor id is no
     * country), so it returns null and the device's locale decides the region.
     */
    public static String getChannel(Context context) {
        return null;
    }

    public static String getClientInfo() {
        return getClientId();
    }

    /**
     * The "Use system camera" setting (off by default) is on and a camera app takes the shot, as
     * every capture start reads it.
     */
    public static boolean isSystemCameraEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_use_system_camera", false)
                && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * The background pass for an upgrade from an old launcher version (8 or lower): the app's
     * folders are made again and the avatar leftovers of old downloads cleared, as nothing names
     * more for it.
     */
    public static void runBackgroundTask() {
        prepareDirs();
        clearHeadTemp();
    }

    public static void prepareDirs() {
        if (appContext() != null) {
            ensureAppDirs(appContext());
        }
    }

    /** After logout: the cached login token and the last account's session are dropped. */
    public static void clearAccountCache(Context context) {
        com.pelrofen.tianshu.TianShuAPI.getUserInfo().clear();
    }

    public static void clearLocalSession(Context context) {
        clearAccountCache(context);
    }

    public static void resetLoginState(Context context) {
        clearAccountCache(context);
    }

    public static void showToast(Context context, int resId, boolean longToast) {
        if (context != null) {
            showToast(context, context.getString(resId), longToast);
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            showToast(context, context.getString(resId), duration);
        }
    }

    public static void showToast(Context context, int duration, String msg) {
        showToast(context, msg, duration);
    }

    // ---- mobile numbers with their country ----
    /**
     * The number split into its country (from a leading +code, else countryCode when > 0, else
     * the SIM's country) and its national digits (trunk 0 dropped).
     */
    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity parsePhoneNumber(Context context, int countryCode, String number) {
        com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity e = new com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity();
        String digits = number == null ? "" : normalizePhone(number.trim());
        com.pelrofen.camcard.entity.CountryCode cc = null;
        if (digits.startsWith("+")) {
            for (com.pelrofen.camcard.entity.CountryCode c : getCountryCodes(context)) {
                if (!TextUtils.isEmpty(c.getCode()) && digits.startsWith("+" + c.getCode())
                        && (cc == null || c.getCode().length() > cc.getCode().length())) {
                    cc = c;
                }
            }
            digits = cc == null ? digits.substring(1) : digits.substring(1 + cc.getCode().length());
        } else if (countryCode > 0) {
            for (com.pelrofen.camcard.entity.CountryCode c : getCountryCodes(context)) {
                if (String.valueOf(countryCode).equals(c.getCode())) {
                    cc = c;
                    break;
                }
            }
        }
        if (cc == null) {
            cc = findCountryCode(context, null);
        }
        while (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        e.mData = digits;
        e.mCountryCode = cc;
        return e;
    }

    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity parsePhoneNumber(Context context, String number) {
        return parsePhoneNumber(context, -1, number);
    }

    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity parsePhoneNumber(Context context, String number, int countryCode) {
        return parsePhoneNumber(context, countryCode, number);
    }

    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity normalizePhoneNumber(Context context, String number) {
        return parsePhoneNumber(context, -1, number);
    }

    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity normalizePhoneNumber(Context context, String number, int countryCode) {
        return parsePhoneNumber(context, countryCode, number);
    }

    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity parseMobile(Context context, String number) {
        return parsePhoneNumber(context, -1, number);
    }

    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity getMobileEntity(Context context, String number) {
        return parsePhoneNumber(context, -1, number);
    }

    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity formatMobileEntity(Context context, String number, Integer countryCode) {
        return parsePhoneNumber(context, countryCode == null ? -1 : countryCode, number);
    }

    /** An e-mail stays as typed; a phone number is split into country and national digits. */
    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity normalizeContact(Context context, String input) {
        if (isValidEmail(input)) {
            com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity e = new com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity();
            e.mData = input.trim();
            e.mCountryCode = findCountryCode(context, null);
            return e;
        }
        return parsePhoneNumber(context, -1, input);
    }

    /** The number (or, when null, just the country of the SIM) with its country. */
    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity getLocaleInfo(Context context, String number) {
        return parsePhoneNumber(context, -1, number);
    }

    // ---- local files of stored images ----
    /** The local file of a synced image key (it may not be downloaded yet), or null. */
    public static String getImageFilePath(Context context, String key) {
        return TextUtils.isEmpty(key) ? null : PathConstants.syncImgsDir + key;
    }

    /** The local file of a synced card image when it is there, else null. */
    public static String getCardImageFilePath(Context context, String key) {
        String p = getImageFilePath(context, key);
        return p != null && new File(p).exists() ? p : null;
    }

    public static String getLocalImagePath(Context context, String key) {
        return getCardImageFilePath(context, key);
    }

    public static String getThumbPath(Context context, String key) {
        return TextUtils.isEmpty(key) ? null : PathConstants.thumbnailDir + key;
    }

    /** A stored avatar value: a full path stays, a bare name is a file in the thumbnail folder. */
    public static String getImagePath(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String p = decodePath(value);
        return p.startsWith("/") ? p : PathConstants.thumbnailDir + p;
    }

    public static String getAvatarPath(Context context, String value) {
        return getImagePath(context, value);
    }

    public static String getPhotoPath(Context context, String value) {
        return getImagePath(context, value);
    }

    public static com.pelrofen.camcard.mycard.SelectEmailOrMobileEntity parseContactData(Context context, String number) {
        return parsePhoneNumber(context, -1, number);
    }

    /** The full name of a card from its parts. */
    public static String formatName(String prefix, String given, String middle, String family, String suffix, Context context) {
        return buildDisplayName(prefix, given, middle, family, suffix);
    }

    /** Recognised names are tidied unless the user has already edited them. */
    public static boolean shouldNormalizeName(boolean dirty) {
        return !dirty;
    }

    /**
     * Copies a card's original image into the sync folder and its trimmed image into the images
     * folder, both under name.
     */
    public static void copyTrimmedImage(String original, String trimmed, String syncDir, String name) {
        copyFile(original, syncDir + name);
        copyFile(trimmed, PathConstants.imgsDir + "/" + name);
    }

    /** Like copyTrimmedImage under a new name, which it returns. */
    public static String buildFileName(String original, String trimmed, String syncDir) {
        String name = generateFileName() + ".jpg";
        copyTrimmedImage(original, trimmed, syncDir, name);
        return name;
    }

    /** Asks the user to confirm the e-mail address before it is used; true while the dialog is up. */
    public static boolean confirmEmail(String email, Activity activity, final ConfirmCallback callback) {
        if (isActivityFinished(activity)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(email)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
        return true;
    }

    static <T> List<T> listOf(List<T> l) {
        return l == null ? java.util.Collections.<T>emptyList() : l;
    }

    /** The card as vCard text (VCardBuilder); withPhoto adds the embedded photos. */
    public static String toVCardString(com.pelrofen.vcard.VCardEntry e, boolean withPhoto) {
        com.pelrofen.vcard.VCardBuilder b = new com.pelrofen.vcard.VCardBuilder();
        HashMap<Integer, String> names = new HashMap<Integer, String>();
        names.put(com.pelrofen.vcard.Contacts.StructuredName.FAMILY_NAME, e.getFamilyName());
        names.put(com.pelrofen.vcard.Contacts.StructuredName.GIVEN_NAME, e.getGivenName());
        names.put(com.pelrofen.vcard.Contacts.StructuredName.MIDDLE_NAME, e.getMiddleName());
        names.put(7, e.getPrefix());
        names.put(8, e.getSuffix());
        names.put(com.pelrofen.vcard.Contacts.StructuredName.DISPLAY_NAME, e.getFullName());
        b.appendNameProperties(names);
        for (com.pelrofen.vcard.VCardEntry.NickNameData n : listOf(e.getNickNames())) {
            b.appendNickName(n.nickName);
        }
        for (com.pelrofen.vcard.VCardEntry.PhoneData p : listOf(e.getPhoneList())) {
            b.appendPhone(p.type, p.label, p.data, p.isPrimary);
        }
        for (com.pelrofen.vcard.VCardEntry.EmailData m : listOf(e.getEmailList())) {
            b.appendEmail(m.type, m.label, m.data, m.isPrimary);
        }
        for (com.pelrofen.vcard.VCardEntry.PostalData a : listOf(e.getPostalList())) {
            HashMap<Integer, String> adr = new HashMap<Integer, String>();
            adr.put(1, a.postalCode);
            adr.put(2, a.street);
            adr.put(3, a.localty);
            adr.put(4, a.region);
            adr.put(5, a.country);
            adr.put(6, a.pobox);
            adr.put(7, a.extendedAddress);
            b.appendPostal(a.type, a.label, adr, a.isPrimary);
        }
        for (com.pelrofen.vcard.VCardEntry.OrganizationData o : listOf(e.getOrganizationList())) {
            b.appendOrganization(o.type, o.label, o.companyName, o.departmentName, o.titleName, o.isPrimary);
        }
        for (com.pelrofen.vcard.VCardEntry.ImData im : listOf(e.getImList())) {
            b.appendIm(im.protocol, im.customProtocol, im.data, im.isPrimary);
        }
        for (com.pelrofen.vcard.VCardEntry.WebSiteData w : listOf(e.getWebsiteList())) {
            b.appendWebsite(w.type, w.label, w.data);
        }
        for (com.pelrofen.vcard.VCardEntry.SnsData s : listOf(e.getSnsList())) {
            b.appendSNS(s.type, s.label, s.data);
        }
        for (com.pelrofen.vcard.VCardEntry.EventData ev : listOf(e.getAnniversaryList())) {
            b.appendAnniversary(ev.type, ev.label, ev.data);
        }
        if (!TextUtils.isEmpty(e.getBirthday())) {
            b.appendBirthday(e.getBirthday());
        }
        for (com.pelrofen.vcard.VCardEntry.NoteData n : listOf(e.getNotesList())) {
            b.appendNote(n.note);
        }
        if (withPhoto) {
            for (com.pelrofen.vcard.VCardEntry.PhotoData p : listOf(e.getPhotoList())) {
                b.appendPhoto(p.photoBytes);
            }
        }
        return b.toString();
    }

    public static String toChineseVCardString(com.pelrofen.vcard.VCardEntry e, boolean withPhoto) {
        return toVCardString(e, withPhoto);
    }

    public static String buildVCard(com.pelrofen.vcard.VCardEntry e, boolean withPhoto) {
        return toVCardString(e, withPhoto);
    }

    public static String buildLocalVCard(com.pelrofen.vcard.VCardEntry e, boolean withPhoto) {
        return toVCardString(e, withPhoto);
    }

    /** A shared card's content as a VCardEntry, to be saved as a card. */
    public static com.pelrofen.vcard.VCardEntry toVCardEntry(com.pelrofen.jcard.SharedCardInfo.CardInfoData d) {
        com.pelrofen.vcard.VCardEntry e = new com.pelrofen.vcard.VCardEntry();
        if (d.name != null && d.name.length > 0) {
            com.pelrofen.jcard.NameData n = d.name[0];
            e.addNames(n.getFamilyName(), n.getGivenName(), n.getMiddleName(), n.getSuffix(), n.getPrefix());
        }
        if (d.org != null) {
            for (com.pelrofen.jcard.OrganizationData o : d.org) {
                e.addNewOrganization(o.getSubType(), o.getCustomLabel(), o.getCompany(), o.getDepartment(), o.getTitle(), null, false);
            }
        }
        if (d.telephone != null) {
            for (com.pelrofen.jcard.PhoneData p : d.telephone) {
                e.addPhone(p.getSubType(), p.getValue(), p.getCustomLabel(), false);
            }
        }
        if (d.email != null) {
            for (com.pelrofen.jcard.EmailData m : d.email) {
                e.addEmail(m.getSubType(), m.getValue(), m.getCustomLabel(), false);
            }
        }
        if (d.address != null) {
            for (com.pelrofen.jcard.PostalData a : d.address) {
                e.addPostal(a.getSubType(), a.getStreet(), a.getExtendedStree(), a.getCity(), a.getProvince(),
                        a.getCountry(), a.getPostcode(), a.getCustomLabel(), false);
            }
        }
        if (d.im != null) {
            for (com.pelrofen.jcard.IMData im : d.im) {
                e.addIm(im.getSubType(), im.getSubType() == 0 ? im.getCustomLabel() : null, 2, im.getValue(), false);
            }
        }
        if (d.sns != null) {
            for (com.pelrofen.jcard.SnsData s : d.sns) {
                e.addSns(s.getSubType(), s.getValue(), s.getCustomLabel(), false);
            }
        }
        if (d.weburl != null) {
            for (com.pelrofen.jcard.WebSiteData w : d.weburl) {
                e.addWebSite(w.getSubType(), w.getCustomLabel(), w.getValue());
            }
        }
        if (d.nickname != null) {
            for (com.pelrofen.jcard.NickNameData n : d.nickname) {
                e.addNickName(n.getValue());
            }
        }
        if (d.anniversary != null) {
            for (com.pelrofen.jcard.EventData ev : d.anniversary) {
                e.addEvent(ev.getSubType(), ev.getValue(), ev.getCustomLabel(), false);
            }
        }
        if (d.birthday != null && d.birthday.length > 0 && !TextUtils.isEmpty(d.birthday[0].getValue())) {
            e.addEvent(3, d.birthday[0].getValue(), null, false);
        }
        if (!TextUtils.isEmpty(d.getCardPhoto())) {
            e.addPhoto(d.getCardPhoto());
        }
        if (!TextUtils.isEmpty(d.getCardBackPhoto())) {
            e.addBackPhoto(d.getCardBackPhoto());
        }
        return e;
    }

    /** The system contact that a raw contact belongs to, or -1. */
    public static int getLinkedContactId(long rawContactId, Context context) {
        if (rawContactId <= 0) {
            return -1;
        }
        return (int) queryLong(context, android.content.ContentUris.withAppendedId(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                rawContactId), android.provider.ContactsContract.RawContacts.CONTACT_ID, null, null, -1);
    }

    /**
     * Writes the cards to the device's contacts on a worker thread (ContactManager.saveContact: a
     * card keeps its link in sys_contact_id, so a card saved before updates its own contact) and
     * toasts the failure when one could not be written. listener, when given, hears onTaskFinished
     * on the main thread. alreadySaved tells that the (single) card stands in the device's contacts
     * already.
     */
    public static void saveToSystemContacts(final Activity activity, final ArrayList<Long> cardIds,
            final com.pelrofen.camcard.main.fragments.RemoveGroupListener listener, boolean alreadySaved) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (Long id : cardIds) {
                    ok &= new com.pelrofen.util.ContactManager(context).saveContact(id);
                }
                final boolean saved = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!saved) {
                            Toast.makeText(context, R.string.c_text_save2_system_failed, Toast.LENGTH_LONG).show();
                        }
                        if (listener != null) {
                            listener.onTaskFinished();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes a card that has no local row (a synced card's data) to the device's contacts on a
     * worker thread, with the same rows and failure toast as saveToSystemContacts.
     */
    public static void saveCardDataToContacts(final Activity activity,
            final com.pelrofen.camcard.cardinfo.data.CardInfoData data,
            final com.pelrofen.camcard.main.fragments.RemoveGroupListener listener) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<>();
                ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                addContactRow(ops, android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, data.getFullName());
                if (!TextUtils.isEmpty(data.getCompany()) || !TextUtils.isEmpty(data.getTitleAndDepartment())) {
                    ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue("mimetype", android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                            .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY, data.getCompany())
                            .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.TITLE, data.getTitleAndDepartment()).build());
                }
                for (com.pelrofen.jcard.PhoneData d : data.getPhones()) {
                    addContactRow(ops, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, d.getValue());
                }
                for (com.pelrofen.jcard.EmailData d : data.getEmails()) {
                    addContactRow(ops, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, d.getValue());
                }
                for (com.pelrofen.jcard.PostalData d : data.getPostals()) {
                    addContactRow(ops, android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, d.getValue());
                }
                for (com.pelrofen.jcard.LinkData d : data.getLinks()) {
                    addContactRow(ops, android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, d.getValue());
                }
                boolean ok;
                try {
                    context.getContentResolver().applyBatch(android.provider.ContactsContract.AUTHORITY, ops);
                    ok = true;
                } catch (Exception e) {
                    warn(TAG, "save to contacts " + e);
                    ok = false;
                }
                final boolean saved = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!saved) {
                            Toast.makeText(context, R.string.c_text_save2_system_failed, Toast.LENGTH_LONG).show();
                        }
                        if (listener != null) {
                            listener.onTaskFinished();
                        }
                    }
                });
            }
        }).start();
    }

    /** One data row of the raw contact inserted first; the value goes in data1 (name, number, mail, address, URL). */
    private static void addContactRow(ArrayList<android.content.ContentProviderOperation> ops, String mimeType, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ops.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue("mimetype", mimeType).withValue("data1", value).build());
    }

    /**
     * Wakes the message service to query for new messages (its QUERY_MSG action); the 90-minute
     * alarm and the notify service's timer call it.
     */
    public static void invokeMessageService(Context context) {
        try {
            context.startService(new Intent("com.pelrofen.camcard.QUERY_MSG")
                    .setClassName(context, "com.pelrofen.tsapp.message.MessageService"));
        } catch (RuntimeException e) {
            warn(TAG, "message service " + e);
        }
    }
}
