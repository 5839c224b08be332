/*
 * Static helpers the sharing code calls, many of them other names for a few real methods. The
 * image checks read only the bounds of a Uri or file and sort it as JPEG, another readable image,
 * or unreadable. handleImageResult starts ViewImageActivity with the image and its options.
 * getQrType sorts scanned text by its start, and every feedback call ends in FeedbackFileManager
 * with a signed-in flag. The rest cover UTF-8 files, the clipboard, pixel sizes, resources, the
 * servers' language code and the app version.
 */
package com.pelrofen.isshare;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tmpmsg.robot.FeedbackFileManager;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.QRUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * The sharing module's helpers: picked images are checked and handed to the image screen, robot
 * message feedback is recorded, and small file, clipboard, screen and locale helpers.
 */
public class ColorResolver {

    /** Image check results: readable JPEG, readable image of another format, unreadable. */
    public static final int IMAGE_OK = 1;
    /**
     * isImageFile accepts anything except IMAGE_ERROR, and isJpeg accepts only IMAGE_OK.
     */
    public static final int IMAGE_NOT_JPEG = 0;
    public static final int IMAGE_ERROR = -1;

    /**
     * getQrType matches these prefixes as given, case-sensitive, unlike its vCard and MeCard
     * checks.
     */
    private static final String MICROWEB_PREFIX = "https://qrlogin.example/l/";
    /** The start of a secretary's (boss) code; the code is its qrcode parameter. */
    private static final String QRCODE_URL_PREFIX = "https://qrlogin.example/b?qrcode=";

    /**
     * Supplies the context for the helpers that take none as a parameter: the camera policy check
     * and the resource lookups.
     */
    private static Context context() {
        return ShareUtil.getContext();
    }

    // ---- picked and captured images ----

    /** 1 for a readable JPEG, 0 for a readable image of another format, -1 when it cannot be read. */
    public static int checkImage(Context context, Uri uri) {
        // A null Uri, a failed open (any exception) and an undecodable stream all give
        // IMAGE_ERROR, and the stream is closed in every case.
        if (uri == null) {
            return IMAGE_ERROR;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return checkStream(in);
        } catch (Exception e) {
            return IMAGE_ERROR;
        } finally {
            Util.closeQuietly(in);
        }
    }

    /**
     * checkImageUri, getImageType and checkImageType all run the same check.
     */
    public static int checkImageUri(Context context, Uri uri) {
        return checkImage(context, uri);
    }

    public static int getImageType(Context context, Uri uri) {
        return checkImage(context, uri);
    }

    public static int checkImageType(Context context, Uri uri) {
        return checkImage(context, uri);
    }

    private static int checkStream(InputStream in) {
        if (in == null) {
            return IMAGE_ERROR;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding only the bounds reads the header into opts without allocating pixels;
        // decodeStream then returns null, so the answer lies in outWidth, outHeight and
        // outMimeType.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, opts);
        // A stream that cannot be decoded leaves the size at -1, so it counts as unreadable.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return IMAGE_ERROR;
        }
        // Only the decoded MIME type decides JPEG, not the file name, so a PNG named .jpg gives
        // IMAGE_NOT_JPEG.
        return "image/jpeg".equals(opts.outMimeType) ? IMAGE_OK : IMAGE_NOT_JPEG;
    }

    private static int checkPath(String path) {
        // Empty paths, missing files and directories are rejected before any stream is opened.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return IMAGE_ERROR;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return checkStream(in);
        } catch (IOException e) {
            return IMAGE_ERROR;
        } finally {
            Util.closeQuietly(in);
        }
    }

    /** A readable image file of any format. */
    public static boolean isImageFile(String path) {
        return checkPath(path) != IMAGE_ERROR;
    }

    /**
     * checkImageFile and isValidPath accept any readable format, while isSupportedImage requires
     * JPEG.
     */
    public static boolean checkImageFile(String path) {
        return isImageFile(path);
    }

    public static boolean isValidPath(String path) {
        return isImageFile(path);
    }

    /** A readable JPEG file, the format the recognition takes. */
    public static boolean isJpeg(String path) {
        return checkPath(path) == IMAGE_OK;
    }

    public static boolean isSupportedImage(String path) {
        return isJpeg(path);
    }

    /** Opens the image screen on a saved image file. */
    public static void share(Activity activity, String path, boolean addMyCard, boolean finishCurrent, long groupId) {
        // An empty path does nothing; any other path goes to the image screen as a file Uri, with
        // open-API, trim and take-photo all off.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        handleImage(activity, Uri.fromFile(new File(path)), addMyCard, finishCurrent, groupId, false);
    }

    public static void handleImage(Activity activity, Uri uri, boolean addMyCard, boolean finishCurrent, long groupId,
            boolean openApi) {
        handleImageResult(activity, uri, addMyCard, finishCurrent, groupId, openApi, false, false);
    }

    /** Opens the image screen (ViewImageActivity) on a picked or captured image. */
    public static void handleImageResult(Activity activity, Uri uri, boolean addMyCard, boolean finishCurrent,
            long groupId, boolean openApi, boolean frontImageOnlyTrim, boolean fromTakePhoto) {
        // A null activity or Uri starts nothing.
        if (activity == null || uri == null) {
            return;
        }
        Intent intent = new Intent(activity, ViewImageActivity.class);
        intent.setData(uri);
        // The image travels as the intent's data, and the options go as extras under these keys.
        intent.putExtra("group_id", groupId);
        intent.putExtra("add_my_card", addMyCard);
        intent.putExtra("com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", openApi);
        intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", frontImageOnlyTrim);
        intent.putExtra("EXTRA_IS_FROM_TAKE_PHOTO", fromTakePhoto);
        activity.startActivity(intent);
        // The current screen closes after the start call, so it does not stay under the image
        // screen.
        if (finishCurrent) {
            activity.finish();
        }
    }

    /** Camera pictures of 320x240 on MIUI mean the camera permission was refused there. */
    public static boolean isCameraRestricted() {
        // True on every MIUI system whatever the policy; elsewhere true only when device policy
        // disables the camera.
        return ShareUtil.isMiuiSystem() || isCameraDisabledByPolicy();
    }

    private static boolean isCameraDisabledByPolicy() {
        Context c = context();
        if (c == null) {
            return false;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With a null admin, the policy check covers all active admins on the device.
        return dpm != null && dpm.getCameraDisabled(null);
    }

    // ---- QR codes ----

    public static String getMicrowebPrefix() {
        return MICROWEB_PREFIX;
    }

    public static String getQrCodeUrlPrefix() {
        return QRCODE_URL_PREFIX;
    }

    /** What a scanned QR text holds. */
    public static QRUtil.QRTYPE getQrType(String text) {
        // Checks run in order and the first match wins: vCard and MeCard ignore case, the two
        // fixed prefixes are case-sensitive, then come group links, then web addresses with a
        // non-empty tarkey parameter. For example, an https address whose query holds tarkey=K
        // gives SHARE_CARD, and the same address without tarkey gives OTHERS.
        if (text == null) {
            return QRUtil.QRTYPE.OTHERS;
        }
        // Trimming lets leading spaces through. The upper-cased copy uses Locale.US, so the vCard
        // and MeCard checks do not change with the device language (e.g. Turkish dotted i).
        String t = text.trim();
        String upper = t.toUpperCase(Locale.US);
        if (upper.startsWith("BEGIN:VCARD")) {
            return QRUtil.QRTYPE.VCARD;
        }
        if (upper.startsWith("MECARD:")) {
            return QRUtil.QRTYPE.MECARD;
        }
        if (t.startsWith(MICROWEB_PREFIX)) {
            return QRUtil.QRTYPE.MICROWEB;
        }
        if (t.startsWith(QRCODE_URL_PREFIX)) {
            return QRUtil.QRTYPE.BOSS_QRCODE;
        }
        // a group's invitation link (a gid parameter, as the chats read it), as a group's QR code shows it
        if (ChatHelper.isGroupShareLink(t)) {
            return QRUtil.QRTYPE.LINK_GROUP;
        }
        // a shared cards link: ...?tarkey=KEY&total=N (&profilekey=...), the key the save screens read;
        // other web addresses are plain text
        if ((upper.startsWith("HTTP://") || upper.startsWith("HTTPS://")) && !TextUtils.isEmpty(Uri.parse(t).getQueryParameter("tarkey"))) {
            return QRUtil.QRTYPE.SHARE_CARD;
        }
        return QRUtil.QRTYPE.OTHERS;
    }

    // ---- robot message feedback ----

    /**
     * Records the user's answer to a robot message; the records are uploaded with the next
     * message check. Before sign-in they go to the shared not-logged-in record.
     */
    public static void sendFeedback(Application app, MsgFeedbackEntity entity) {
        if (app == null || entity == null) {
            return;
        }
        // Counts as not signed in for any Application other than BcrApplication, when there is no
        // current account, or when the account id is zero or less.
        boolean noLogin = !(app instanceof BcrApplication)
                || ((BcrApplication) app).getCurrentAccount() == null
                || ((BcrApplication) app).getCurrentAccount().getId() <= 0;
        FeedbackFileManager.appendFeedbackEntry(app, entity, noLogin);
    }

    /**
     * Each feedback variant below records in the same way through sendFeedback, and none of them
     * changes the entity.
     */
    public static void addFeedback(Application app, MsgFeedbackEntity entity) {
        sendFeedback(app, entity);
    }

    public static void submitFeedback(Application app, MsgFeedbackEntity entity) {
        sendFeedback(app, entity);
    }

    public static void postFeedback(Application app, MsgFeedbackEntity entity) {
        sendFeedback(app, entity);
    }

    public static void uploadFeedback(Application app, MsgFeedbackEntity entity) {
        sendFeedback(app, entity);
    }

    public static void shareFeedback(Application app, MsgFeedbackEntity entity) {
        sendFeedback(app, entity);
    }

    public static void sendDeleteFeedback(Application app, MsgFeedbackEntity entity) {
        sendFeedback(app, entity);
    }

    public static void reportUpdate(Application app, MsgFeedbackEntity entity) {
        sendFeedback(app, entity);
    }

    public static void reportIgnore(Application app, MsgFeedbackEntity entity) {
        sendFeedback(app, entity);
    }

    /** Counts a usage event. */
    public static void reportKeyData(int eventId) {
        LogAgent2.onEvent(eventId);
    }

    // ---- files ----

    public static boolean copyFile(String src, String dst) {
        return Util.copyFile(src, dst);
    }

    public static boolean copyFile(File src, File dst) {
        return Util.copyFile(src, dst);
    }

    /** The app's folder of that name on external storage, or in its own files when there is none. */
    public static String getDirPath(Context context, String name) {
        // getExternalFilesDir(null) is null when external storage is unavailable, hence the
        // fallback to internal files. The folder itself is not created here; makeDirs does that.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, name).getAbsolutePath();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just created; an existing file at that path
        // gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            // The charset is named explicitly, so the text does not depend on the platform's
            // default.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[2048];
            int n;
            // Reads in 2048-char chunks until the end of the stream; an empty file gives an empty
            // string, not null.
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            // Any read error gives null, the same as a missing file.
            e.printStackTrace();
            return null;
        } finally {
            Util.closeQuietly(reader);
        }
    }

    public static boolean writeFile(String content, String path, boolean append) {
        Writer writer = null;
        try {
            File file = new File(path);
            // Parent folders are made first; if they cannot be made, opening the stream fails and
            // the method returns false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            // Null content writes nothing, but the file is still created (or, without append,
            // emptied) and the method returns true.
            writer.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Util.closeQuietly(writer);
        }
    }

    // ---- clipboard ----

    public static boolean copyText(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null text returns false without touching the clipboard, and any exception from the
            // service also gives false.
            if (cm == null || text == null) {
                return false;
            }
            // The clip carries no label, only the plain text.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyToClipboard(Context context, String text) {
        return copyText(context, text);
    }

    // ---- screen, resources, locale, version ----

    public static int pxToDp(Context context, float px) {
        // Rounds to the nearest dp: 300 px at density 2.0 gives 150, and 301 px gives 151 (150.5 +
        // 0.5, then truncated).
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * convertSize and calcColumnCount return the same dp value as pxToDp.
     */
    public static int convertSize(Context context, float px) {
        return pxToDp(context, px);
    }

    public static int calcColumnCount(Context context, float px) {
        return pxToDp(context, px);
    }

    /**
     * Resolves a color resource id to its color int through the shared context.
     */
    public static int resolve(int colorRes) {
        return ContextCompat.getColor(context(), colorRes);
    }

    public static String getString(int resId, Object... args) {
        return context().getString(resId, args);
    }

    /** The language sent to the servers, e.g. "en-us" or "zh-cn". */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Language and country are joined by a hyphen and lower-cased, so zh with CN gives zh-cn;
        // with no country, only the language is sent, e.g. de.
        return TextUtils.isEmpty(country) ? locale.getLanguage().toLowerCase(Locale.US)
                : (locale.getLanguage() + "-" + country).toLowerCase(Locale.US);
    }

    /**
     * Gives the same result as getLanguage; this resolve takes no arguments, unlike the color one.
     */
    public static String resolve() {
        return getLanguage();
    }

    public static String getVersionName(Context context) {
        try {
            // An unknown package name gives an empty version name instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getNonce() {
        return Util.getNonce();
    }
}
