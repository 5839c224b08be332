package com.pelrofen.camcard;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The card helpers of the older screens: storage state, stored card and group ids, and small
 * image and geometry helpers. The file and image helpers they share with the newer screens are
 * Util's, reached through this class.
 */
public class CardUtils extends Util {

    private static final String KEY_CARD_ID = "setting_register_card_id";
    private static final String KEY_MY_CARD_ID = "setting_my_card_id";

    /** Last result of the storage check; null until checked, and again after files are written. */
    private static Boolean sStorageReady = null;

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Mounted and with enough free space for new images. */
    public static boolean isSdCardReady() {
        return isSdCardMounted() && hasEnoughStorage();
    }

    /** Mounted and the app folder exists or can be made. */
    public static boolean isSdCardWritable() {
        if (!isSdCardMounted()) {
            return false;
        }
        File dir = new File(PathConstants.bcrDir);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public static boolean isStorageWritable() {
        return isSdCardWritable();
    }

    public static boolean isStorageReady() {
        if (sStorageReady == null) {
            sStorageReady = isSdCardReady();
        }
        return sStorageReady;
    }

    /** Free space changes once an image is written: the next isStorageReady checks again. */
    public static void afterImageSaved() {
        sStorageReady = null;
    }

    public static void onFileCopied() {
        sStorageReady = null;
    }

    public static boolean isImageDirReady() {
        File dir = new File(PathConstants.imageDir);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Whether there is room to rewrite the card database. */
    public static boolean isDatabaseReady() {
        return hasEnoughStorage();
    }

    public static boolean hasSystemCamera() {
        return isSystemCameraSupported();
    }

    /** The system camera can take the picture: it exists and its file can be written. */
    public static boolean canUseSystemCamera() {
        return isSystemCameraSupported() && isSdCardWritable();
    }

    /** A group name is usable when it is not blank and at most 80 characters long. */
    public static boolean checkName(String name) {
        return name != null && name.trim().length() > 0 && name.length() <= 80;
    }

    public static String toSearchKeyword(String term) {
        return term == null ? "" : term.trim();
    }

    /** The intent extra key under which the recognized values of one field are returned. */
    public static String getFieldKey(byte fieldId) {
        return "com.pelrofen.BizCardReaderPreview.field_" + fieldId;
    }

    public static String makeFileName() {
        return generateFileName();
    }

    public static String getTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Eight bytes, most significant first (the size header of the shared-cards file). */
    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        return bytes;
    }

    public static void discardImage(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static String storeBackImage(String imagePath, String trimmedPath, String dir) {
        return storeCardImages(imagePath, trimmedPath, dir);
    }

    public static Bitmap loadAvatar(String path) {
        return decodeFile(path);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap loadResourceBitmap(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    /** Image rows count from the top; the engine's from the bottom. */
    public static float convertY(int y, int height) {
        return height - y;
    }

    /** Whether (x, y) lies inside the quadrilateral of four corners {x0, y0, ..., x3, y3}. */
    public static boolean containsPoint(int[] corners, int x, int y) {
        boolean inside = false;
        for (int i = 0, j = 3; i < 4; j = i++) {
            int xi = corners[i * 2], yi = corners[i * 2 + 1];
            int xj = corners[j * 2], yj = corners[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (double) (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The card chosen for registering an account with a card; -1 when none. */
    public static long getCardId(Context context) {
        return prefs(context).getLong(KEY_CARD_ID, -1L);
    }

    public static void setCardId(Context context, long cardId) {
        prefs(context).edit().putLong(KEY_CARD_ID, cardId).commit();
    }

    public static long getMyCardId(Context context) {
        return prefs(context).getLong(KEY_MY_CARD_ID, -1L);
    }

    public static void setMyCardId(Context context, long cardId) {
        prefs(context).edit().putLong(KEY_MY_CARD_ID, cardId).commit();
    }

    /** The group of a card added to one's own cards (openViewImage), as the other ways to add one give it: "MyCards". */
    public static long getCurrentGroupId(Context context) {
        return getMyCardGroupId(context);
    }

    /** The id of the "MyCards" group that holds the user's own cards; -1 when it does not exist. */
    public static long getMyCardGroupId(Context context) {
        long id = -1L;
        Cursor cursor = context.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                new String[] { "_id" }, "sync_gid=?", new String[] { "MyCards" }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    public static long getGroupId(Context context) {
        return getMyCardGroupId(context);
    }

    /** A user is registered once an account other than the default one is signed in. */
    public static boolean isRegisteredUser(Context context) {
        String uid = prefs(context).getString("Account_UID", Util.DEFAULT_ACCOUNT_UID);
        return uid != null && uid.length() > 0 && !Util.DEFAULT_ACCOUNT_UID.equals(uid);
    }

    /** A licence was stored by the activation (CCApplication.saveLicense). */
    public static boolean isLicensedUser(Context context) {
        String license = prefs(context).getString("setting_camcard_license", "");
        return license != null && license.length() > 0;
    }
}
