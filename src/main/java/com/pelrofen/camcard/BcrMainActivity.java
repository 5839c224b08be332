/*
 * Serves as the home screen: it wires the main buttons to capture, image import, card holder,
 * settings, help, app-star and sync flows, and turns share and insert intents into imports or
 * edits. onCreate assigns prefs and the views that the later methods read, and onResume handles
 * the launch intent once, binds the sync service (unbound in onPause), checks storage, and
 * refreshes the password indicator and the my-card name. Some fields carry state between calls:
 * captureFilePath links startCapture to the camera result and survives recreation through the
 * saved state, pendingImageUri links the pick result to openPickedImage, and importMaxCount sets
 * the import progress dialogs' maximum. onStart registers the media receiver and onStop
 * unregisters it.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.appstar.AppStarActivity;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.cardholder.CardHolderList;
import com.pelrofen.camcard.cardholder.CardHolderUris;
import com.pelrofen.camcard.cardholder.CrashHandler;
import com.pelrofen.camcard.mycard.MyCardActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.message.MessageService;
import com.pelrofen.tsapp.sync.SyncService.SyncListener;
import com.pelrofen.util.ImportDatabaseListener;
import com.pelrofen.util.SaveConfirmListener;
import com.pelrofen.tsapp.sync.SyncServiceBinder;
import com.pelrofen.tsapp.sync.SyncService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

public class BcrMainActivity extends CcActivity implements View.OnClickListener {

    // /sdcard/bcr
    public static String BCR_DIR = "/sdcard/bcr";

    // /sdcard/bcr/imgs
    public static String IMAGE_DIR = BCR_DIR + "/imgs";

    /**
     * Image directory with a trailing slash, so that file names can be appended directly.
     */
    public static String imageDirPath = IMAGE_DIR + "/";

    /**
     * Thumbnails sit in a subfolder of the image directory.
     */
    public static String thumbnailDirPath = IMAGE_DIR + "/thumbnail/";

    public static String cateThumbDirPath = BCR_DIR + "/Pelrofen_card_cate_thumb/";

    /**
     * Static, so every instance shares it; it holds the last value passed to updateProgress and
     * starts at -1 before any call.
     */
    static float progressValue = -1f;

    ProgressDialog loadingDialog;

    /**
     * Built by onCreateDialog for id 10; its maximum is refreshed from importMaxCount whenever a
     * share intent arrives or the dialog is prepared.
     */
    ProgressDialog importDialog;

    /**
     * Built by onCreateDialog for id 12, and also sized from importMaxCount.
     */
    ProgressDialog captureDialog;

    /**
     * Filled from preferences by loadCardHolderPassword or by the card-holder click; it holds the
     * decoded value when the stored flag says the preference is encoded.
     */
    String cardHolderPassword;

    /**
     * Set by saveCardImage to the destination path of the last copied image.
     */
    String savedImagePath;

    /**
     * Set by saveCardImage to the id of the last inserted card, and appended to the next generated
     * file name.
     */
    long savedCardId;

    /**
     * Created together with dialog 13 and handed to showSoftKeyboard.
     */
    EditText passwordInput;

    private ImageView avatarView;

    private TextView myCardNameView;

    /**
     * Target file for the system camera, set in startCapture, written to and read from the saved
     * instance state, and read when the camera result arrives.
     */
    public String captureFilePath;

    private final int REQUEST_PICK_IMAGE = 10;

    private final int REQUEST_CAPTURE_IMAGE = 12;// 调用系统相机拍照

    private final int SOURCE_TYPE_CAMERA = 2;

    private final int THUMBNAIL_QUALITY = 10;

    private final int JPEG_QUALITY = 90;

    private final int PREVIEW_QUALITY = 95;

    private final int MAX_QUALITY = 100;

    /**
     * Taken from the extra of the request-11 result; when true, onResume shows the password dialog
     * 13. It is cleared on any non-OK result and when no password is stored.
     */
    private boolean fromPatchMode = false;

    /**
     * Default shared preferences, assigned in onCreate before anything else reads them;
     * loadCardHolderPassword, updateMyCardName and saveCardImage all depend on it being set.
     */
    SharedPreferences prefs = null;

    private Toast currentToast = null;

    private Button cardHolderButton = null;

    /**
     * URI from the picker result, kept until openPickedImage consumes it.
     */
    private Uri pendingImageUri = null;

    private String titleText = "";

    private String emptyText = "";

    private final int RELEASE_DATE = 20100421;

    private final int REQUEST_CODE_A = 806;

    private final int REQUEST_CODE_B = 807;

    private final int REQUEST_CODE_C = 808;

    /**
     * Count of images in the current import; stays at 100 until a share intent sets it to the real
     * number.
     */
    int importMaxCount = 100;

    Logger logger = LoggerFactory.getLogger("BcrMainActivity");

    Handler handler = new MainHandler(this);

    /**
     * Makes onResume handle getIntent() only once; intents that arrive later come through
     * onNewIntent.
     */
    boolean isFirstResume = true;

    // 统计名片数量，useOwnProvider为false时查询BCRLite的名片
    static int countCards(BcrMainActivity activity, boolean useOwnProvider) {
        // Chooses the provider: false queries the other package's card table through its fixed
        // content URI instead of this app's own.
        Uri uri = useOwnProvider ? CardHolderUris.CONTENT_URI
                : Uri.parse("content://com.pelrofen.BCRLite.provider.CardHolder/cards");
        Cursor cursor = activity.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
        // A null cursor, as when the provider isn't available, counts as zero cards.
        int count;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * Non-cancelable alert with a single neutral button, so the user can only leave through
     * MessageDialogListener.
     */
    private void showMessageDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.alertTitle);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setNeutralButton(StringIds.ok, new MessageDialogListener(this));
        builder.create().show();
    }

    public static void showSoftKeyboard(Context context, EditText passwordInput) {

        // Runs ShowKeyboardTask on a Timer thread 300 ms later rather than immediately.
        Timer timer = new Timer();
        timer.schedule(new ShowKeyboardTask(context, passwordInput), 300);

    }

    /**
     * The context must be an Activity because of the cast, and the result comes back to its
     * onActivityResult with requestCode; if no camera app exists the exception is printed and
     * nothing starts.
     */
    public static void startCameraCapture(Context context, String captureFilePath, int requestCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + captureFilePath)); // 把图片寫到指定文件夹
            ((Activity)context).startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ViewImageActivity on a file URI and marks it as a system-camera capture, not a launch
     * from the capture activity.
     */
    public static void openViewImage(Context context, String captureFilePath, boolean addToMyCard) {
        Intent intent = new Intent(context, ViewImageActivity.class);
        intent.setData(Uri.parse("file://" + captureFilePath));
        intent.putExtra("add_my_card", addToMyCard);
        if (addToMyCard) {
            // The current group id is attached only when the image is meant for the user's own
            // card.
            intent.putExtra("group_id", CardUtils.getCurrentGroupId(context));
        }
        intent.putExtra("from_capture_activity", false);
        intent.putExtra("capture_by_sys_camera", true);
        context.startActivity(intent);
    }

    /**
     * Three kinds of intent lead somewhere: a multi-image share, a single-image share, and insert
     * or insert-or-edit; any other action is ignored.
     */
    private void handleIncomingIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                && intent.hasExtra(Intent.EXTRA_STREAM)) {
            // 处理多个名片
            setResult(Activity.RESULT_OK, intent);
            // The dialog's maximum is set to the number of shared items before the task starts, so
            // the progress bar ends exactly at the last image.
            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            if (list != null) {
                importMaxCount = list.size();
                if (importDialog != null) {
                    importDialog.setMax(importMaxCount);
                }
                new ImportImagesTask(BcrMainActivity.this, list)
                        .execute();
            }
        } else if (Intent.ACTION_SEND.equals(action)
                && intent.hasExtra(Intent.EXTRA_STREAM)) {
            // 处理一个名片
            setResult(Activity.RESULT_OK, intent);
            // A single shared item is wrapped in a one-element list so it follows the same
            // ImportImagesTask path, and importMaxCount becomes 1.
            Parcelable extraStream = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (extraStream != null) {
                ArrayList<Parcelable> imageUris = new ArrayList<Parcelable>();

                imageUris.add(extraStream);
                importMaxCount = imageUris.size();
                if (importDialog != null) {
                    importDialog.setMax(importMaxCount);
                }
                new ImportImagesTask(BcrMainActivity.this, imageUris)
                        .execute();
            }
        } else if (Intent.ACTION_INSERT.equals(action)
                || "android.intent.action.INSERT_OR_EDIT".equals(action)) {

            // Insert intents with no extras go straight to capture; otherwise the extras are
            // forwarded to the contact editor.
            Bundle insert_extras = intent.getExtras();
            // 无名片信息则直接进入拍照流程
            if (insert_extras == null) {
                startCapture();
            } else {
                Intent intent2 = new Intent(this, EditContactActivity2.class);

                // Source code 5 and group -1 tag the editor launch as an external insert that
                // isn't the user's own card.
                intent2.putExtra("edit_contact_from", 5);
                intent2.putExtra("add_my_card", false);
                intent2.putExtra("group_id", -1L);
                intent2.putExtra("insert_contact_data", insert_extras);
                startActivity(intent2);
            }
            // Runs after both insert branches, so this screen closes once capture or editing has
            // been handed off.
            finish();
        }
    }

    // 把导入的图片复制到名片目录，生成缩略图并插入一张新名片
    static void saveCardImage(BcrMainActivity activity, String imagePath) {
        // A missing source file makes the whole method do nothing.
        File srcFile = new File(imagePath);
        if (srcFile.exists()) {
            // The base name is the generated image name followed by the previous savedCardId; a
            // name "123" with savedCardId 7 gives "1237.jpg" in the image directory and a
            // thumbnail path ending in "1237" with no extension.
            String baseName = String.valueOf(CardUtils.createImageFileName()) + activity.savedCardId;
            String fileName = baseName + ".jpg";
            String destPath = PathConstants.imageDir + fileName;
            String thumbPath = thumbnailDirPath + baseName;
            File destFile = new File(destPath);
            // If the copy fails the method returns before any database row is written, so no card
            // points at a missing file.
            if (!CardUtils.copyFile(srcFile, destFile)) {
                return;
            }
            CardUtils.onFileCopied();
            try {
                // A sample size of 8 decodes at one eighth of the width and height, and RGB_565
                // uses 2 bytes per pixel; a 2048x1536 photo decodes as 256x192.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap thumbnail = CardUtils.createThumbnail(activity, BitmapFactory.decodeFile(imagePath, options));
                if (thumbnail != null) {
                    CardUtils.saveBitmap(thumbPath, thumbnail);
                    thumbnail.recycle();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }
            // Inserts the card row first, because its id, parsed from the returned URI, is needed
            // as contact_id for the data and group rows.
            ContentValues values = new ContentValues();
            values.put("card_source", Integer.valueOf(2));
            values.put("recognize_state", Integer.valueOf(1));
            values.put("sync_state", Integer.valueOf(-1));
            long cardId = ContentUris.parseId(activity.getContentResolver()
                    .insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
            // The same ContentValues is cleared and reused, so keys from the card row don't leak
            // into the data row.
            values.clear();
            values.put("data1", destPath);
            values.put("data2", destPath);
            values.put("data5", thumbPath);
            values.put("contact_id", Long.valueOf(cardId));
            values.put("content_mimetype", Integer.valueOf(12));
            activity.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
            // These two fields keep the results for later use; savedCardId also feeds the next
            // call's file name.
            activity.savedImagePath = destPath;
            activity.savedCardId = cardId;
            // A negative value, including the default -1, means no default group, so no
            // relationship row is added.
            long defaultGroupId = activity.prefs.getLong("default_cate_id", -1L);
            if (defaultGroupId >= 0L) {
                values.clear();
                values.put("contact_id", Long.valueOf(cardId));
                values.put("group_id", Long.valueOf(defaultGroupId));
                activity.getContentResolver().insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
            }
        }
    }

    /**
     * Returns true only when the directory exists or was created and is both readable and
     * writable. The empty ".nomedia" file keeps media scanners out of the folder; if creating it
     * throws, the error is printed and the result doesn't change.
     */
    private boolean ensureDirectory(String dirName) {
        boolean finalState = false;
        File dirFile = new File(dirName);
        if ((!dirFile.exists()) && (!dirFile.mkdirs())) {
            logger.warn("mkdirs failed:" + dirFile.getAbsolutePath());

        } else {

            File noMediaFile = new File(dirFile, ".nomedia");
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (dirFile.canWrite() && dirFile.canRead()) {

                finalState = true;
            }

        }
        return finalState;
    }

    /**
     * Does nothing while the SD card isn't ready. With no stored password it hides the indicator
     * and clears fromPatchMode, so onResume won't open the password prompt.
     */
    final void updatePasswordView() {
        if (CardUtils.isSdCardReady()) {
            boolean isSet = loadCardHolderPassword();
            if (isSet == true) {
                // 已经设置过密码
                findViewById(ViewIds.passwordIndicator).setVisibility(View.VISIBLE);
            } else {
                // 设置密码界面消失
                findViewById(ViewIds.passwordIndicator).setVisibility(View.GONE);
                fromPatchMode = false;
            }
        }

    }

    /**
     * Failure to create the root directory is only logged. Each later directory is checked only if
     * the one before it passed, and the combined result is stored on the application, where the
     * picker result handler reads it through isStorageReady.
     */
    final boolean checkStorageDirs() {//检查所有存储目录是否创建。

        File bcrDir = new File(BCR_DIR);
        if (!bcrDir.exists() && !bcrDir.mkdirs()) {
            logger.error("BcrMainActivity", "mkdirs() failed:"
                    + bcrDir.getAbsolutePath());
        }
        boolean result = ensureDirectory(PathConstants.imageDir);
        if (result) {
            result = ensureDirectory(PathConstants.cardDir);
        }
        if (result) {
            result = ensureDirectory(PathConstants.tempDir);
        }
        if (result) {
            result = ensureDirectory(PathConstants.accountDir
                    + "noaccount@default");
        }

        // The storage flag is stored even when it's false, so a check that later fails clears an
        // earlier success.
        BcrApplication app = (BcrApplication)getApplication();
        if (app != null) {
            app.setStorageReady(result);
        }
        return result;
    }

    /**
     * The system camera is used only when the preference is on, storage is writable and the image
     * directory is ready. Every other case starts the in-app capture action, limited to this
     * package by setPackage.
     */
    private void startCapture() {
        if (CardUtils.isSdCardReady()) {//确保SD卡可以使用
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_use_system_camera", false)) {
                if (!CardUtils.isStorageWritable()) {
                    Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                } else if (!CardUtils.isImageDirReady()) {
                    Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                } else {
                    // The file goes into the image directory as the generated name plus ".jpg";
                    // the path is kept in captureFilePath so the result handler can open it.
                    captureFilePath = PathConstants.imageDir + "/" + CardUtils.createImageFileName() + ".jpg";
                    startCameraCapture(this, captureFilePath, REQUEST_CAPTURE_IMAGE);
                }
            } else {
                Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
                intent.setPackage(getPackageName());
                startActivity(intent);
            }
        } else {
            Toast.makeText(BcrMainActivity.this, StringIds.sdCardUnavailableCapture, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears pendingImageUri afterwards, so each picked image opens at most once.
     */
    private void openPickedImage() {
        if (pendingImageUri != null) {

            Intent intent = new Intent(this, ViewImageActivity.class);

            intent.setData(pendingImageUri);

            logger.debug("BcrMainActivity", "Start viewImage activity by URI:" + pendingImageUri);
            startActivity(intent);
        }

        pendingImageUri = null;
    }

    /**
     * Returns true only when the other package is installed and its versionCode is above 25; if it
     * isn't installed, the exception is printed and the result is false.
     */
    final boolean isBcrLiteNewer() // 检查BCRLite的版本号是否大于25。
    {
        boolean result = false;

        final String pkgName = "com.pelrofen.BCRLite";

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(pkgName, 65536);
            int bcrVersionCode = info.versionCode;
            if (bcrVersionCode > 25) {
                result = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stored values that already have encode flag 1 are decoded; a plaintext value is encoded,
     * written back and flagged 1, so stored passwords move to the encoded form on first read. The
     * result is true for any non-null stored string, even a blank one, which skips both branches.
     */
    final boolean loadCardHolderPassword()// 读取智能名片夹的密码
    {
        this.cardHolderPassword = prefs
                .getString("cardHolder_Password", null);
        if (cardHolderPassword != null
                && cardHolderPassword.trim().length() > 0) {
            if (prefs.getInt("encript_cardHolder_Password", 0) == 1) {
                cardHolderPassword = CardUtils.encodePassword(
                        cardHolderPassword, false);
            } else {
                cardHolderPassword = CardUtils.encodePassword(
                        cardHolderPassword, true);
                prefs.edit()
                        .putString("cardHolder_Password",
                                cardHolderPassword)
                        .putInt("encript_cardHolder_Password", 1)
                        .commit();
            }
        }
        return cardHolderPassword != null;
    }

    /**
     * Resolves the card id in order: the account's def_mycard column, then the default-card
     * preference, then an existence check. It then shows the card's name row, or a no-name text
     * when that row is blank, or a not-set text when there's no card or no name row.
     */
    final void updateMyCardName() // 更新用户名称显示
    {
        long lookupCardId = -1;
        long accountId = prefs.getLong("Account_ID", -1);
        if (accountId != -1) {
            Uri uripath = ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            Cursor cur = getContentResolver().query(uripath,
                    new String[] { "def_mycard" },
                    null, null, null);
            if (cur.moveToNext()) {
                lookupCardId = cur.getLong(0);
            } else
                lookupCardId = -1;
            cur.close();
        }

        //检查id 对应的名片是否存在
        if (lookupCardId < 1) {
            lookupCardId = prefs.getLong("setting_my_card_default_id", -1);
        }
        if (lookupCardId > 0) {
            // 确保名片已添加

            Cursor cursor = getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    new String[] { "sync_state" },
                    "_id = " + lookupCardId + " AND sync_state!=2",
                    null, null);
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    lookupCardId = -1;
                }
                cursor.close();
            }
        }

        Cursor cursor2 = null;
        if (lookupCardId > 0) {
            Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, lookupCardId);
            cursor2 = getContentResolver().query(uri, new String[] {
                    "data1"
            }, "content_mimetype=1",
                    null, null);
        }

        // A null cursor happens only when no valid id was found, and it gets the same not-set text
        // as an empty result.
        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                String name = cursor2.getString(0);
                if (!TextUtils.isEmpty(name)) {
                    myCardNameView.setText(name);
                } else {
                    myCardNameView
                            .setText(StringIds.myCardNoName);
                }
            } else {
                myCardNameView
                        .setText(StringIds.myCardNotSet);
            }
            cursor2.close();
        } else {
            myCardNameView
                    .setText(StringIds.myCardNotSet);
        }
    }

    // 检测到旧版BCRLite的数据库时，提示导入
    static void checkImportDatabase(BcrMainActivity activity) {
        // The prompt appears only while the import setting is still false, this app isn't the
        // other package itself, the product type is non-zero and either old database file exists.
        if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("setting_import_database", false)) {
            File cardHolderDb = new File("/data/data/com.pelrofen.BCRLite/databases/card_holder.db");
            File camcardDb = new File("/data/data/com.pelrofen.BCRLite/databases/camcard.db");
            BcrApplication application = (BcrApplication) activity.getApplication();
            if (!"com.pelrofen.BCRLite".equals(activity.getPackageName()) && application.getProductType() != 0
                    && (camcardDb.exists() || cardHolderDb.exists())) {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(StringIds.importDatabaseTitle)
                        .setMessage(activity.getString(StringIds.importDatabaseMessage) + " "
                                + activity.getString(StringIds.importDatabaseHint) + " "
                                + activity.getString(StringIds.importDatabaseQuestion))
                        .setPositiveButton(StringIds.confirm, new SaveConfirmListener(activity, null, camcardDb))
                        .setNegativeButton(StringIds.cancel, new ImportDatabaseListener(activity))
                        .create().show();
            }
        } else {
            // Once the setting is true, it is simply committed as true again.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("setting_import_database", true)
                    .commit();
        }
    }

    public void openSettings() {
        Intent intent = new Intent();
        intent.setClass(BcrMainActivity.this, BcrSettingActivity.class);
        startActivity(intent);
    }

    public final void showToast(String textMessage) {
        // Keeps a reference to the toast last shown through this method.
        currentToast = Toast.makeText(this, textMessage, Toast.LENGTH_LONG);
        currentToast.show();
    }

    /**
     * Safe to call from a background task: the value is stored statically, and the UI update is
     * posted to the main thread through ProgressRunnable.
     */
    final void updateProgress(boolean show, final float progress) {
        progressValue = progress;
        runOnUiThread(new ProgressRunnable(this, show, progress));
    }

    @Override
    public boolean moveTaskToBack(boolean nonRootTasks) {
        logger.debug("moveTaskToBack " + nonRootTasks);
        return super.moveTaskToBack(nonRootTasks);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        logger.debug("onActivityResult resultCode=" + resultCode + " requestCode=" + requestCode);

        // Non-OK results clear fromPatchMode and return early, so super.onActivityResult isn't
        // called for them.
        if (resultCode != RESULT_OK) {
            fromPatchMode = false;
            return;
        }

        if (requestCode == REQUEST_PICK_IMAGE) {
            if (((BcrApplication)getApplication()).isStorageReady()) {
                if (data != null) {
                    try {
                        // A null data URI or scheme ends in the NullPointerException catch, and
                        // nothing opens.
                        pendingImageUri = data.getData();

                        if (pendingImageUri.getScheme().equals("file")) {

                            openPickedImage();
                        } else {
                            // Non-file URIs are checked through the resolver's MIME column; only
                            // "image/jpeg" goes on to the viewer, and other types show a toast and
                            // drop the URI.
                            Cursor mimeCursor = getContentResolver().query(pendingImageUri,
                                    new String[] {
                                        MediaStore.Images.Media.MIME_TYPE
                                    }, null, null, null);

                            if (mimeCursor != null
                                    && mimeCursor.moveToFirst()) {
                                String imageType = mimeCursor.getString(0);
                                logger.debug("mIME tYPE: " + imageType);

                                if (!"image/jpeg".equals(imageType)) {

                                    Toast.makeText(this, StringIds.unsupportedImageType,
                                            Toast.LENGTH_SHORT).show();
                                    pendingImageUri = null;
                                } else {
                                    openPickedImage();
                                }
                            }
                            if (mimeCursor != null) {
                                mimeCursor.close();
                            }

                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            logger.debug("Picked Image URI=" + pendingImageUri);
        } else if (requestCode == 11) {
            boolean isFromPatch = false;

            if (data != null) {
                isFromPatch = data.getBooleanExtra("BcrMainActivity.from_patch_mode", false);
            } else {
                isFromPatch = false;
                logger.debug("onActivityResult data null");
            }
            fromPatchMode = isFromPatch;
            logger.debug("onActivityResult isFromPatch=" + fromPatchMode);
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {

            // captureFilePath may have come from onRestoreInstanceState if the activity was
            // recreated while the camera was open.
            openViewImage(this, captureFilePath, false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Handle clicking events
        int id = v.getId();
        if (id == ViewIds.myCardButton) {
            // 打开我的名片
            Intent intent = new Intent(this, MyCardActivity.class);
            startActivity(intent);
        } else if (id == ViewIds.captureButton) {
            startCapture();
            LogAgent2.log(1001);
        } else if (id == ViewIds.selectPhotoButton) { // 导入已有名片
            try {
                // Picks from the internal images store, filtered to image types; the answer comes
                // back under REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                intent.setType("image/*");

                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
            LogAgent2.log(1002);
        } else if (id == ViewIds.cardHolderButton) { // 已识别名片
            if (CardUtils.isSdCardReady()) {

                // An encoded stored password (flag 1) is decoded so the password dialog can
                // compare it; with no password the list opens directly.
                cardHolderPassword = prefs.getString("cardHolder_Password", null);
                if (cardHolderPassword != null && cardHolderPassword.length() > 0) {
                    if (prefs.getInt("encript_cardHolder_Password", 0) == 1) {
                        cardHolderPassword = CardUtils.encodePassword(
                                cardHolderPassword, false);
                    }

                    showDialog(13);
                } else {
                    Intent intent = new Intent(this, CardHolderList.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(BcrMainActivity.this, StringIds.sdCardUnavailableCardHolder,
                        Toast.LENGTH_LONG).show();
            }
            LogAgent2.log(1003);
        } else if (id == ViewIds.settingsButton) {
            openSettings();
            LogAgent2.log(1004);
        } else if (id == ViewIds.helpButton) {
            if (CardUtils.isSdCardReady()) {

                Intent intent = new Intent(BcrMainActivity.this, HelpActivity4New.class);
                startActivity(intent);

            } else {
                Toast.makeText(BcrMainActivity.this, StringIds.sdCardUnavailableHelp,
                        Toast.LENGTH_LONG).show();
            }
            LogAgent2.log(1006);
        } else if (id == ViewIds.appStarButton) {
            if (CardUtils.isSdCardReady()) {
                final Intent intent = new Intent(this, AppStarActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(BcrMainActivity.this, StringIds.sdCardUnavailableAppStar,
                        Toast.LENGTH_LONG).show();
            }
            LogAgent2.log(1007);
        } else if (id == ViewIds.syncButton) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String account = prefs.getString("Account", null);
            boolean isSync = prefs.getBoolean("KEY_SYNC", false);
            String pwd = prefs.getString("Password", null);
            // The login screen opens when sync is off or the account or password is empty;
            // otherwise a manual sync request starts SyncService and isSyncing is set.
            if (!isSync || TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                //账号为空
                Intent intent = new Intent(this, LoginAccountActivity.class);
                intent.putExtra("forward", LoginAccountActivity.class);
                intent.setAction("com.pelrofen.camcard.LOGIN_SYNC");
                startActivity(intent);
            } else {
                final Intent intent = new Intent(this, SyncService.class);
                intent.setAction("com.pelrofen.camcard_SYNC_MANUNAL");

                startService(intent);
                isSyncing = true;
            }
            LogAgent2.log(1005);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // From here on, uncaught exceptions on every thread go to CrashHandler with the
        // crash-report strings.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getString(StringIds.crashReportTitle),
                getString(StringIds.crashReportMessage), this));

        setContentView(LayoutIds.main);

        findViewById(ViewIds.myCardButton).setOnClickListener(this); // MyCard
        findViewById(ViewIds.captureButton).setOnClickListener(this); // Capture
        findViewById(ViewIds.selectPhotoButton).setOnClickListener(this); // SelectPic
        findViewById(ViewIds.syncButton).setOnClickListener(this); // Sync

        cardHolderButton = (Button)findViewById(ViewIds.cardHolderButton);
        // Each "%" in the label becomes two spaces, so "Card%Holder" shows as "Card  Holder".
        cardHolderButton.setText(getString(StringIds.cardHolderButtonText).replaceAll("%", "  "));
        titleText = getString(StringIds.mainTitle);
        avatarView = (ImageView)findViewById(ViewIds.avatarImage);
        myCardNameView = (TextView)findViewById(ViewIds.myCardName);
        cardHolderButton.setOnClickListener(this);
        findViewById(ViewIds.helpButton).setOnClickListener(this); // help
        findViewById(ViewIds.settingsButton).setOnClickListener(this); // Setting
        findViewById(ViewIds.appStarButton).setOnClickListener(this); // appstar

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Cursor cur = null;
        try {

            // The cursor isn't read; the query only runs against CHECK_URI, any exception is
            // printed, and the cursor is closed.
            cur = getContentResolver().query(CardHolderUris.CHECK_URI, null,
                    null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null) {
            cur.close();
        }

        // Both early returns skip the first-launch dialog, the message service start and the
        // one-time auto-sync request below.
        boolean shouldStartUpdatingDatabase = prefs.getBoolean("should_update_database", false);

        if (shouldStartUpdatingDatabase && CardUtils.isSdCardReady()) {

            if (!CardUtils.isStorageWritable()) {
                showMessageDialog(StringIds.storageNotWritable);
                return;
            } else if (!CardUtils.isDatabaseReady()) {
                showMessageDialog(StringIds.databaseUpdateUnavailable);
                return;
            } else {
                new UpdateDatabaseTask(BcrMainActivity.this).execute();
            }
        }

        // Until FirstLaunchListener records the preference, the non-cancelable intro dialog
        // appears on every create.
        boolean firstLaunch = prefs.getBoolean("setting_first_lauching", false);
        if (firstLaunch == false) {

            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
            localBuilder.setTitle(StringIds.firstLaunchTitle);
            localBuilder.setMessage(getString(StringIds.firstLaunchIntro) + " \""
                    + ((BcrApplication) getApplication()).getAppName() + "\""
                    + getString(StringIds.firstLaunchIntroSuffix) + " "
                    + getString(StringIds.firstLaunchHint) + " \""
                    + getString(StringIds.firstLaunchHintTarget) + "\"" + getString(StringIds.firstLaunchHintSuffix)
                    + getString(StringIds.firstLaunchNote));

            localBuilder.setPositiveButton(StringIds.firstLaunchConfirm,
                    new FirstLaunchListener(this));

            localBuilder.setCancelable(false);
            localBuilder.create();
            localBuilder.show();

        }
        // 启动消息服务。
        startService(new Intent(this, MessageService.class));

        // The flag defaults to true and is then written false, so the auto-sync request happens
        // only once for each set of preferences.
        if (this.prefs.getBoolean("bug_fix_3.0.1", true)) {
            ProviderSyncHelper.requestAutoSync(getApplicationContext());
            this.prefs.edit().putBoolean("bug_fix_3.0.1", false).commit();
        }
    }

    // *********************************************************************************************************************
    /** Handling Dialogs **/
    // *********************************************************************************************************************
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 10 is the import progress dialog, 12 the capture progress dialog, 13 the password
        // prompt and 14 the server dialog; any other id returns null.
        Dialog dialog = null;

        switch (id) {
            case 10:
                importDialog = new ProgressDialog(this);
                importDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                importDialog.setMessage(getString(StringIds.importingImages));
                importDialog.setCancelable(false);
                importDialog.setProgress(0);
                importDialog.setMax(importMaxCount);
                dialog = importDialog;
                break;

            case 12:
                captureDialog = new ProgressDialog(BcrMainActivity.this);
                captureDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                captureDialog.setMessage(getString(StringIds.processingMessage));
                captureDialog.setCancelable(false);
                captureDialog.setProgress(0);
                captureDialog.setMax(importMaxCount);
                dialog = captureDialog;
                break;

            case 13: {
                LayoutInflater inflater = getLayoutInflater();
                final View passwordLayout = inflater.inflate(
                        LayoutIds.passwordDialog, null);

                passwordInput = (EditText)passwordLayout.findViewById(ViewIds.passwordInput);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                final CheckBox showPasswordCheckBox = (CheckBox)passwordLayout
                        .findViewById(ViewIds.showPasswordCheckBox);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(StringIds.enterPassword)
                        .setView(passwordLayout).create();

                showPasswordCheckBox
                        .setOnCheckedChangeListener(new ShowPasswordListener(this));

                View.OnClickListener clickListener = new PasswordClickListener(this, (AlertDialog) dialog, showPasswordCheckBox);

                passwordLayout.findViewById(ViewIds.passwordConfirmButton).setOnClickListener(clickListener);

                passwordLayout.findViewById(ViewIds.passwordCancelButton).setOnClickListener(clickListener);


                // Managed dialogs are created once per id, so the keyboard timer is scheduled only
                // the first time dialog 13 is built.
                showSoftKeyboard(this, passwordInput);
            }
                break;

            case 14: {
                String msg = null;
                // Host and path are shown only when both are set; otherwise a default message
                // string is used.
                if (BcrApplication.serverHost != null
                        && BcrApplication.serverPath != null) {
                    msg = BcrApplication.serverHost + " \n"
                            + BcrApplication.serverPath;
                } else {
                    msg = getString(StringIds.serverDialogMessage);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder
                        .setTitle(StringIds.serverDialogTitle)
                        .setMessage(msg)
                        .setPositiveButton(StringIds.confirm,
                                new ServerDialogListener(this))
                        .setNegativeButton(StringIds.cancel,
                                null).create();
            }

                break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("onDestory");
    }

    @Override
    protected void onNewIntent(Intent intent) {

        handleIncomingIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with bindSyncService in onResume, so the binding lasts only while the activity is
        // in the foreground.
        SyncServiceBinder.unbindSyncService(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        switch (id) {
            // showDialog reuses dialogs it created before, so the maximum is refreshed here in
            // case importMaxCount changed since creation.
            case 10: {
                if (importDialog != null) {
                    importDialog.setMax(importMaxCount);
                }
                break;
            }
            case 12: {
                if (captureDialog != null) {
                    captureDialog.setMax(importMaxCount);
                }
            }

        }

        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the pending camera target so a later camera result can still find its file.
        captureFilePath = savedInstanceState.getString("mCaptureFilePath");

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirstResume) {
            Intent intent = this.getIntent();
            if (intent != null) {
                handleIncomingIntent(intent);
            }
            isFirstResume = false;
        }
        SyncServiceBinder.bindSyncService(this, syncListener);
        // Free space is available blocks times block size; 200 blocks of 4096 bytes gives 819200
        // bytes, below 1048576 (1 MiB), so the warning appears.
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        long size = blocks * blockSize;
        if (size < 1 * 1024 * 1024) {
            Toast.makeText(this, StringIds.lowInternalStorage, Toast.LENGTH_LONG)
                    .show();
        }

        // The password indicator is refreshed before fromPatchMode is read below, because it can
        // clear that flag.
        updatePasswordView();
        checkStorageDirs();
        if (fromPatchMode) {

            showDialog(13);

        }

        // The server dialog appears whenever the application reports that it is needed.
        if (BcrApplication.isServerDialogNeeded()) {

            showDialog(14);

        }
        updateMyCardName();

        // The guide shows while its preference is still true; SyncGuideTouchListener gets the view
        // to handle touches.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_first_lauching_sync_guide", true)) {
            final View syncGuideView = findViewById(ViewIds.syncGuide);
            final View iconView = syncGuideView.findViewById(ViewIds.syncGuideIcon);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            Display display = getWindowManager().getDefaultDisplay();
            int height = getResources().getDimensionPixelSize(DimenIds.mainPadding);
            // The icon is centred three eighths of the way across the padded width; width 480,
            // padding 10 and icon width 40 give (460*3/8)+10-20 = 172+10-20 = 162.
            int right = (display.getWidth() - height * 2) * 3 / 8 + height
                    - getResources().getDimensionPixelSize(DimenIds.syncGuideIconWidth) / 2;
            params.setMargins(right, params.topMargin, params.rightMargin, params.bottomMargin);
            iconView.setLayoutParams(params);
            syncGuideView.setVisibility(View.VISIBLE);

            syncGuideView.setOnTouchListener(new SyncGuideTouchListener(this, syncGuideView));
        }

        logger.debug("onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a capture is pending, so restore reads null when nothing was saved.
        if (captureFilePath != null) {
            outState.putString("mCaptureFilePath", captureFilePath);

        }
    }

    @Override
    protected void onStart() {
        logger.debug("onStart");
        super.onStart();
        // Media broadcasts carry file: data URIs, so the filter needs the file scheme or none of
        // these actions would match.
        IntentFilter sdFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

        sdFilter.addDataScheme("file");

        registerReceiver(mediaReceiver,  sdFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException,
            // which is printed instead of crashing onStop.
            unregisterReceiver(mediaReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        logger.debug("onUserLeaveHint");
        super.onUserLeaveHint();
    }

    /**
     * Handed to bindSyncService in onResume to receive sync callbacks.
     */
    SyncListener syncListener = new MainSyncListener(this);

	private final BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);

    /**
     * Calls dismissPopup whenever it is posted and run.
     */
    private Runnable delayedTask = new Runnable() {

        @Override
        public void run() {
            dismissPopup();
        }
    };

    /**
     * Set when a manual sync is started from the sync button.
     */
    boolean isSyncing = false;

    PopupWindow popupWindow = null;

    TextView popupTextView = null;

    /**
     * Dismisses only a popup that exists and is showing; any exception from dismiss is printed.
     */
    final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
