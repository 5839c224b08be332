/*
 * Acts as the entry screen for outside requests: shared images, Excel files opened with the app,
 * contact insert or edit requests, still-image camera launches and viewed links. Startup runs from
 * the storage permission result: a pending 4.0 upgrade, or an optional one-time offline hint,
 * comes before processIntent and finishInit. handleIntent routes each intent. Shared images go to
 * ImportTask, which copies each image through saveCapturedImage, sends it to BCRService and
 * reports progress to the handler; afterwards it asks for the card holder password or opens the
 * main screen. Camera requests pass through the camera permission and come back through
 * onActivityResult; captureFilePath links the launch to that result and is kept across recreation.
 */
package com.pelrofen.camcard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.ExcelContactImporter;
import com.pelrofen.util.InitUtil;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.PermissionRequester;

import app.capture.CaptureLauncher;
import log.Log2;
import log.Logger;
import app.util2.CommonUtils;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both permission results in onRequestPermissionsResult move the screen forward; a request code it
 * does not handle goes to the superclass.
 */
public class OpenInterfaceActivity extends CcActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Replaced on each showPasswordDialog call; the dialog's button and checkbox listeners read
     * the current instance.
     */
    EditText pwdBox;
    /**
     * Built once by onCreateDialog(10); onPrepareDialog and handleIntent update its maximum from
     * progressMax.
     */
    ProgressDialog2 importDialog;

    public static String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * saveCapturedImage appends a unique name with no extension to this directory to get the
     * thumbnail path.
     */
    public static String thumbnailDir = sdcardPath + "/bcr/imgs/thumbnail/";

    Logger logger = Log2.getLogger("OpenInterfaceActivity");

    /**
     * Taken from the extra returned for request 11 and cleared by any non-OK result; finishInit
     * asks for the password only while it is true.
     */
    boolean fromPatchMode = false;
    SharedPreferences prefs = null;

    private Toast toast = null;
    private Uri imageUri = null;

    ProgressDialog2 loadingDialog;
    ProgressDialog2 upgradeDialog;

    /**
     * Holds the encoded password from preferences; showPasswordDialog compares it with the encoded
     * input.
     */
    String cardHolderPassword;
    /**
     * Defaults to 100, then holds the number of shared items; it is the maximum of both progress
     * dialogs.
     */
    int progressMax = 100;
    /**
     * sourceImagePath and cardId are set by saveCapturedImage for the image just saved, and read
     * right after into the BCRService intent; cardId also becomes part of the next saved file
     * name.
     */
    private String sourceImagePath;
    private long cardId;
    /**
     * Set once the camera permission is granted; onActivityResult then finishes the activity after
     * a capture, including a cancelled one.
     */
    private boolean finishAfterCapture = false;
    /**
     * The file the system camera writes to; onSaveInstanceState keeps it so a restored activity
     * can still find the photo under request 12.
     */
    public String captureFilePath;
    /**
     * Cleared after the first offline check, so a later permission result skips the hint.
     */
    boolean showNetHint = true;
    /**
     * Receives the progress (806) and storage-full (808) messages sent by ImportTask; the Excel
     * importer is given this handler too.
     */
    private Handler handler = new OpenInterfaceHandler(this);
    private AlertDialog netHintDialog = null;
    /**
     * Registered in onStart and unregistered in onStop.
     */
    private final BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);

    /**
     * Last startup step, run after processIntent; in patch mode it reloads the stored password and
     * blocks on the password dialog.
     */
    final void finishInit() {
        Util.checkAppState(getApplication());
        Util.initAppContext(getApplication());
        if (fromPatchMode) {
            cardHolderPassword = prefs.getString("cardHolder_Password", null);
            showPasswordDialog();
            return;
        } else {
            return;
        }
    }

    /**
     * The system camera is used only when it is enabled and there is enough storage; otherwise the
     * in-app capture is launched.
     */
    private boolean canUseSystemCamera() {
        return Util.isSystemCameraEnabled(getApplicationContext()) && Util.hasEnoughStorage();
    }

    /**
     * Calls reconnectTianShu before handling the intent that started the activity; onNewIntent
     * sends later intents straight to handleIntent.
     */
    final void processIntent()
    {
        BcrApplication application = (BcrApplication) getApplication();
        application.reconnectTianShu();
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
        }
    }

    /**
     * Cancel clears the checkbox and closes the activity. OK encodes the trimmed input and
     * compares it with cardHolderPassword: a match saves the checkbox choice and opens the main
     * activity, a mismatch shows a toast and closes.
     */
    final void showPasswordDialog()
    {
        final View textEntryView = this.getLayoutInflater().inflate(R.layout.group_editor_unlock, null);
        pwdBox = (EditText) textEntryView.findViewById(R.id.unlock_pwd_box);
        pwdBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.unlockCheckBox);

        AlertDialog.Builder builder = AppUtils.createAlertBuilder(this, R.string.input_pwd_hint);
        builder.setView(textEntryView, this.getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, this
                .getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        builder.setNegativeButton(R.string.cancle_button, new DialogInterface.OnClickListener() {

            public void onClick(
                    DialogInterface dialog, int which) {

                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
                OpenInterfaceActivity.this.finish();

            }

        });

        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            public void onClick(
                    DialogInterface dialog, int which) {
                // With an empty field the click ends here: no comparison is made and finish is not
                // called.
                if (TextUtils.isEmpty(pwdBox.getText().toString())) {
                    return;
                }
                String strEdit = pwdBox.getText().toString().trim();
                // The input is encoded with the same flag used when the stored value was encoded,
                // so two encoded strings are compared.
                if (TextUtils.equals(Util.encodePassword(strEdit, true), cardHolderPassword)) {

                    // The checkbox shows the password as plain text, so a checked box stores
                    // digit_password as false and an unchecked box as true.
                    if (checkBox.isChecked()) {
                        prefs.edit().putBoolean("digit_password", false).commit();
                    } else {
                        prefs.edit().putBoolean("digit_password", true).commit();
                    }

                    Intent i = new Intent(OpenInterfaceActivity.this,
                            ((BcrApplication) getApplication()).getMainActivityClass());
                    OpenInterfaceActivity.this.startActivity(i);
                    OpenInterfaceActivity.this.finish();
                } else {
                    Toast.makeText(OpenInterfaceActivity.this, R.string.change_pwd_fail,
                            Toast.LENGTH_SHORT).show();
                    OpenInterfaceActivity.this.finish();
                }

            }

        });

        AlertDialog dialog = builder.create();
        // Switches the field between plain text and masked password input while the dialog is
        // open.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdBox.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdBox.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }

        });
        // The keyboard is asked for 300 ms later on a timer thread, which leaves time for
        // dialog.show() to put the field on screen.
        showKeyboard(OpenInterfaceActivity.this, pwdBox);
        dialog.show();
    }

    /**
     * Opens ViewImageActivity for imageUri, then clears imageUri in every case so a later result
     * cannot reuse an old URI.
     */
    private void viewPickedImage() {
        if (imageUri != null) {
            Intent i = new Intent(this, ViewImageActivity.class);
            i.setData(imageUri);
            logger.debug("OpenInterfaceActivity",
                    "Start viewImage activity by URI:" + imageUri, null);
            startActivity(i);
        }
        imageUri = null;
    }

    /**
     * Request codes: 10 is a picked image, 11 returns the patch-mode flag, 12 is the system camera
     * started by doTakePhoto_V2, and 14 is the in-app capture started by CaptureLauncher.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        int intParaForGet = 0;
        logger.debug("onActivityResult resultCode=" + resultCode +
        " requestCode=" + requestCode);
        // Any cancelled or failed result clears patch mode and returns before
        // super.onActivityResult is reached; a cancelled camera capture still closes the activity
        // when finishAfterCapture is set.
        if (resultCode != Activity.RESULT_OK)
        {
            fromPatchMode = false;
            if (finishAfterCapture) {
                finish();
            }
            return;
        }
        switch (requestCode) {

            case 10:
                // Only when the application's flag is set is the picked URI checked: a result of 1
                // opens the image viewer and -1 shows a picture error.
                if (((BcrApplication) getApplication()).isFlagSet()) {
                    if (data != null) {
                        try {
                            imageUri = data.getData();
                            intParaForGet = ColorResolver.checkImageUri(this, imageUri);
                            if (1 == intParaForGet) {
                                viewPickedImage();
                            } else if (-1 == intParaForGet) {
                                Toast.makeText(this, R.string.CC61_pic_error, Toast.LENGTH_SHORT).show();
                            } else if (1 == intParaForGet) {
                                Toast.makeText(this, R.string.CC61_jpeg_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                logger.debug(new StringBuilder().append("Picked Image URI=").append(imageUri).toString());
                break;
            case 11:
                if (data != null) {
                    // Patch mode stays on only when the returned intent carries the extra as true;
                    // no data turns it off.
                    fromPatchMode = data.getBooleanExtra("OpenInterfaceActivity.from_patch_mode", false);
                } else {
                    fromPatchMode = false;
                    logger.debug("onActivityResult data null");
                }
                logger.debug(new StringBuilder().append("onActivityResult isFromPatch=").append(fromPatchMode).toString());
                break;
            case 12:
                Uri imageUri1 = null;
                if (data != null) {
                    imageUri1 = data.getData();
                }
                // If the camera returns a URI it is used; otherwise the photo is read from
                // captureFilePath, which onRestoreInstanceState brings back if the activity was
                // recreated.
                if (imageUri1 != null) {
                    startViewImage(this, imageUri1, false);
                } else {
                    File f = new File(captureFilePath);
                    imageUri1 = CommonUtils.getFileUri(this, f);
                    startViewImage(this, imageUri1, false);
                }
                if (finishAfterCapture) {
                    finish();
                }
                break;
            case 14:
                // After the in-app capture, whose intent asked to go to the card holder on
                // success, the main activity is opened.
                Intent intent = new Intent(this, ((BcrApplication) getApplication()).getMainActivityClass());
                startActivity(intent);
                break;

        }

        // Reached only for RESULT_OK; other results return early above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the layout, preferences and hidden action bar are set up here; the real work starts
     * when onResume asks for storage permission.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_interface);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        getSupportActionBar().hide();
    }

    /**
     * Managed dialogs: id 10 is the import progress and id 12 the database upgrade progress. Both
     * are horizontal, can't be cancelled and start at 0 of progressMax; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog returnDialog = null;
        switch (id) {
            case 10: {
                importDialog = new ProgressDialog2(this);
                importDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                importDialog.setMessage(getString(R.string.import_ing));
                importDialog.setCancelable(false);
                importDialog.setProgress(0);
                importDialog.setMax(progressMax);

                returnDialog = importDialog;
                break;
            }
            case 12:
                upgradeDialog = new ProgressDialog2(this);
                upgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                upgradeDialog.setMessage(getString(R.string.upgrade_database));
                upgradeDialog.setCancelable(false);
                upgradeDialog.setProgress(0);
                upgradeDialog.setMax(progressMax);
                returnDialog = upgradeDialog;
                break;
        }
        return returnDialog;
    }

    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * onCreateDialog runs only once per id, so each showDialog call applies the current
     * progressMax again here; a second import with a different item count then gets the right
     * maximum.
     */
    protected void onPrepareDialog(int id, Dialog d) {
        switch (id) {
            case 10: {
                if (importDialog != null) {
                    importDialog.setMax(progressMax);
                }
                break;
            }
            case 12:
                if (upgradeDialog != null) {
                    upgradeDialog.setMax(progressMax);
                }
                break;

        }
        super.onPrepareDialog(id, d);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            case 122:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (TextUtils.equals(permissions[i], Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // The live permission state is checked with ContextCompat, not
                            // grantResults; if no storage grant is found, the loop ends and the
                            // activity finishes after the switch.
                            if ((androidx.core.content.ContextCompat.checkSelfPermission(OpenInterfaceActivity.this, permissions[i]) == PackageManager.PERMISSION_GRANTED)) {

                                // Data of the 4.0 version still waiting to be moved: InitUtil's upgrade
                                // runs first.
                                if (prefs.getBoolean("setting_camcard40_to_camcard41", false)) {

                                    // This branch runs the upgrade in place of intent handling, so
                                    // processIntent and finishInit are not called from here.
                                    new InitUtil(this).checkUpgrades();
                                } else if (Util.checkAppState((Context) this)) {

                                    // In offline mode the hint comes before intent handling once
                                    // per instance, unless the user turned it off earlier.
                                    if (((BcrApplication) getApplication()).isOfflineMode() && showNetHint) {
                                        boolean showHint = prefs.getBoolean("setting_show_net_hint", true);
                                        if (showHint) {
                                            if (netHintDialog == null) {
                                                View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alertdialog_net_hint, null);
                                                final CheckBox netHintCheckBox = (CheckBox) alertDialogView.findViewById(R.id.alertDialog_net_hint_checkBox);

                                                AlertDialog.Builder builder = AppUtils.createAlertBuilder(this, R.string.dlg_title);
                                                builder.setView(alertDialogView, this.getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, this
                                                        .getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);

                                                builder.setPositiveButton(R.string.a_global_using_net_go, new DialogInterface.OnClickListener() {

                                                    public void onClick(
                                                            DialogInterface dialog, int i) {
                                                        if (netHintCheckBox != null) {
                                                            // A checked box means "don't show again", so
                                                            // setting_show_net_hint becomes false.
                                                            if (netHintCheckBox.isChecked()) {
                                                                prefs.edit().putBoolean("setting_show_net_hint", false).commit();
                                                            } else {
                                                                prefs.edit().putBoolean("setting_show_net_hint", true).commit();
                                                            }
                                                        }
                                                        // Accepting the hint goes on with the normal
                                                        // startup; declining closes the activity.
                                                        processIntent();
                                                        finishInit();
                                                    }
                                                });
                                                builder.setNegativeButton(getString(R.string.a_global_using_net_quit),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                finish();
                                                            }
                                                        });
                                                // The dialog can't be dismissed with Back, so one of
                                                // its two buttons must be chosen.
                                                builder.setCancelable(false);
                                                netHintDialog = builder.create();
                                                netHintDialog.show();
                                            }
                                        } else {
                                            processIntent();
                                            finishInit();
                                        }
                                        // Cleared whether or not the hint was shown, so later
                                        // storage results go straight to processIntent.
                                        showNetHint = false;
                                    } else {
                                        processIntent();
                                        finishInit();
                                    }
                                }
                                // Returning skips the finish() at the end of the method, which is
                                // kept for denied or missing grants.
                                return;
                            }
                        }
                    }
                }
                break;
            case 121:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {

                        if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)) {

                            if ((androidx.core.content.ContextCompat.checkSelfPermission(OpenInterfaceActivity.this, permissions[i]) == PackageManager.PERMISSION_GRANTED)) {

                                // Without enough storage neither camera starts and only a toast is
                                // shown.
                                if (Util.hasEnoughStorage()) {

                                    if (canUseSystemCamera()) {

                                        try {
                                            // The path is stored in captureFilePath before the
                                            // camera starts so that onActivityResult(12) and
                                            // onSaveInstanceState can find it.
                                            captureFilePath = PathConstants.imgsDir + "/" + Util.generateFileName()
                                                    + ".jpg";
                                            doTakePhoto_V2(captureFilePath);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The in-app capture is used when the system camera can't
                                        // be; its result comes back under request 14.
                                        Intent captureIntent = new Intent();
                                        captureIntent.putExtra("INTENT_TO_CARD_HOLDER_AFTER_SUCCESS", true);
                                        CaptureLauncher.startCapture(
                                                OpenInterfaceActivity.this, 14, captureIntent);
                                    }
                                } else {
                                    Toast.makeText(this, R.string.db_full_capture, Toast.LENGTH_LONG)
                                            .show();
                                }
                                // finishAfterCapture is set just before, so the check below
                                // finishes now only when canUseSystemCamera is false (in-app
                                // capture or a full store); with the system camera,
                                // onActivityResult(12) finishes the activity later.
                                finishAfterCapture = true;
                                if (!finishAfterCapture || !canUseSystemCamera()) {
                                    finish();
                                }
                                return;
                            }
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                return;
        }
        // Reached when the requested permission was not found granted: the screen closes with
        // nothing started.
        finish();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the camera file path saved by onSaveInstanceState.
        captureFilePath = savedInstanceState.getString("mCaptureFilePath");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Asked on every resume; the rest of startup runs from the handler for request code 122.
        PermissionRequester.requestPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                122, true, getString(R.string.cc659_open_storage_permission_warning));
    }

    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        String fileName = captureFilePath;
        // The key is written only when a capture path exists; after a restore without it,
        // captureFilePath stays null.
        if (fileName != null) {
            savedInstanceState.putString("mCaptureFilePath", fileName);
        }
    }

    protected void onStart() {
        super.onStart();
        IntentFilter localIntentFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        localIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        localIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        localIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        localIntentFilter.addDataScheme("file");
        // Listens for mount and media scanner events; the file scheme is added because these
        // broadcasts carry a file URI as data.
        registerReceiver(mediaReceiver, localIntentFilter);
    }

    protected void onStop()
    {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            unregisterReceiver(mediaReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handleIntent(Intent intent) {
        Util.initAppContext(getApplication());
        String action = intent.getAction();
        // an Excel file opened with the app (VIEW) comes as the intent's data, not as a stream
        if (intent.hasExtra(Intent.EXTRA_STREAM) || (Intent.ACTION_VIEW.equals(action) && "application/vnd.ms-excel".equals(intent.getType()))) {
            // The original intent is returned as the result to the caller.
            setResult(RESULT_OK, intent);
            ArrayList<Parcelable> uris = null;
            // SEND_MULTIPLE gives a list of URIs; a single SEND URI is wrapped in a one-item list,
            // and a missing one leaves uris null.
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            } else if (Intent.ACTION_SEND.equals(action)) {
                Parcelable uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    uris = new ArrayList<Parcelable>();
                    uris.add(uri);
                }
            } else if (Intent.ACTION_VIEW.equals(action) && intent.getType() != null && intent.getType().equals("application/vnd.ms-excel")) {

                if (intent.getData() != null) {
                    ExcelContactImporter importer = new ExcelContactImporter(OpenInterfaceActivity.this, handler);
                    Uri uri = intent.getData();
                    boolean isXlsFile = false;
                    // A file URI counts as Excel only with a case-insensitive ".xls" suffix after
                    // a dot that is not first, e.g. /sdcard/a.XLS passes but /sdcard/xls does not;
                    // a content URI is taken as is; any other scheme gets the unsupported dialog.
                    if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                        int idx = uri.getPath().lastIndexOf(".");
                        if (idx > 0) {
                            isXlsFile = uri.getPath().substring(idx).equalsIgnoreCase(".xls");
                        }
                    } else if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                        isXlsFile = true;
                    }

                    if (isXlsFile) {
                        BcrApplication app = (BcrApplication) getApplication();
                        // The import goes into the current account using the full data string; the
                        // importer was given the handler.
                        importer.startImport(app.getCurrentAccount().id, intent.getDataString());
                    } else {
                        importer.showUnsupportedDialog();
                    }

                }
                // Excel files end here and never reach the image import below.
                return;
            }
            if (uris != null && uris.size() > 0) {
                for (int i = 0; i < uris.size(); i++) {
                    // One action is logged for each shared item.
                    LogAgent2.logAction(4601);
                }
                // When shareParcelables returns false, this activity imports the items itself with
                // ImportTask.
                boolean fromIntent = ((BcrApplication) getApplication()).shareParcelables(uris,
                        OpenInterfaceActivity.this);
                if (!fromIntent) {
                    // progressMax is set before the task runs so an import dialog that already
                    // exists gets the item count as its maximum.
                    progressMax = uris.size();
                    if (importDialog != null) {
                        importDialog.setMax(progressMax);
                    }
                    ImportTask task = new ImportTask(uris);
                    task.execute();
                }

            }
            return;
        } else if (Intent.ACTION_INSERT.equals(action) || Intent.ACTION_INSERT_OR_EDIT.equals(action)) {
            Bundle extras = intent.getExtras();
            // Extras other than only finishActivityOnSaveCompleted go to the contact editor as
            // insert data; no extras, or only that key, start the camera path instead.
            if (extras != null
                    && (extras.size() != 1 || !extras
                    .containsKey("finishActivityOnSaveCompleted"))) {
                Intent editIntent = AppUtils.intentWithIntExtra(
                        this, EditContactActivity2.class, "edit_contact_from", 5);
                editIntent.putExtra("add_my_card", false);
                editIntent.putExtra("group_id", -1L);
                editIntent.putExtra("insert_contact_data", extras);
                startActivity(editIntent);
            } else
            {
                PermissionRequester.requestPermission(this,
                        Manifest.permission.CAMERA,
                        121, true, getString(R.string.cc659_open_camera_permission_warning));
            }
            // Finishes now unless an earlier camera grant set finishAfterCapture and the system
            // camera is usable.
            if (!finishAfterCapture || !canUseSystemCamera()) {
                finish();
            }
        } else if (action != null && MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.endsWith(action)) {

            PermissionRequester.requestPermission(this,
                    Manifest.permission.CAMERA,
                    121, true, getString(R.string.cc659_open_camera_permission_warning));
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                String dataString = intent.getDataString();
                // The exchange scheme sends the link data to the home activity with the
                // jump-card-view action, switched to the card holder fragment.
                if(TextUtils.equals(data.getScheme(), "camcardexchange")) {
                    Intent i = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                    i.setAction("com.pelrofen.camcard.ACTION_JUMP_CARD_VIEW_WECHAT");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("intent_switch_2_fragment", R.id.fragment_cardholder);
                    i.setData(data);
                    startActivity(i);
                    finish();
                } else if (dataString.startsWith("http://cc")) {
                    String dataStr = intent.getDataString();
                    // The card id is the text after the last '/', e.g. a link ending in /x9 gives
                    // "x9".
                    String syncId = dataStr.substring(dataStr.lastIndexOf("/") + 1, dataStr.length());
                    Util.d("OpenInterfaceActivity", "syncId=" + syncId);
                    long contactId = NoteUtil.getNoteIdBySyncCid(getApplicationContext(), syncId);
                    // A positive id means the card is known on this device, so the card view
                    // opens; otherwise the home activity opens.
                    if (contactId > 0) {
                        Intent i = new Intent(this, CardViewFragment.Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("contact_id", contactId);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                } else if (dataString.startsWith("http://www.downloads-one.example/app/download") || dataString
                        .startsWith("http://www.downloads-two.example/app/download")) {
                    Intent i = new Intent(this, ((BcrApplication) getApplication()).getHomeActivityClass());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        }
    }

    public void showToast(String text) {
        // The last toast shown is kept in the toast field.
        toast = Toast.makeText(OpenInterfaceActivity.this, text, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * The camera writes the full-size photo to the file attached to the intent; the result comes
     * back under request 12.
     */
    private void doTakePhoto_V2( String filePath) {
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File fullSizeImageFile = new File(filePath);
        CommonUtils.attachFileUri(this, fullSizeImageFile, intentPhoto);

        startActivityForResult(intentPhoto, 12);
    }

    /**
     * Marks the image as a system-camera photo for ViewImageActivity; on SDK levels above 23 read
     * access to the URI is granted with the intent.
     */
    private void startViewImage(Context ctx, Uri uri, boolean isFromAddMyCard) {

        Intent i = new Intent(ctx, ViewImageActivity.class);
        if(Build.VERSION.SDK_INT > 23){
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        i.setData(uri);
        i.putExtra("EXTRA_IS_FROM_TAKE_PHOTO", true);
        i.putExtra("add_my_card", isFromAddMyCard);
        i.putExtra("from_capture_activity", false);
        i.putExtra("capture_by_sys_camera", true);
        ctx.startActivity(i);
    }

    /**
     * The keyboard request is delayed 300 ms on a Timer thread so the view can be shown first.
     */
    public static void showKeyboard(final Context context,
                                    final EditText editText) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.RESULT_SHOWN);

            }

        }, 300);
    }

    /**
     * onPreExecute shows import dialog 10; doInBackground saves each shared image and starts
     * BCRService for it; onPostExecute closes the dialog, reports failures, then asks for the
     * password or opens the main activity.
     */
    class ImportTask extends AsyncTask<Void, Void, Integer> {
        private ArrayList<Parcelable> uris;

        public ImportTask(ArrayList<Parcelable> uris) {
            super();
            this.uris = uris;
        }

        // Returns the number of shared items that could not be imported.
        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Void... params) {
            // The result is the item count minus the images sent to BCRService, e.g. 3 items with
            // 2 images give 1.
            int errorCount = 0;
            if (uris != null) {
                int count = uris.size();
                // Each item adds 100/count percent, e.g. with 4 items the second one reports 50.
                float per = 100f / (float) count;
                int progress = 0;
                int i = 0;
                for (Parcelable uri : uris) {
                    // Storage is checked before each item; when full, message 808 carries the text
                    // and 0 is returned, so no format-error toast follows.
                    if (Util.hasEnoughStorage()) {

                        // progress advances before the item is checked, so skipped content items
                        // still move the bar.
                        progress++;
                        Uri uri2 = (Uri) uri;
                        if (uri2 != null) {
                            logger.debug(" uri=" + uri2);
                            if (uri2.getScheme() != null &&
                                    uri2.getScheme().equalsIgnoreCase("file")) {
                                String path = uri2.getPath();
                                path.toLowerCase();

                                // Only image files outside the app's own data directory are
                                // copied.
                                if (ColorResolver.isImageFile(path) && !isInAppDataDir(path)) {
                                    saveCapturedImage(path);
                                    // BCRService gets the card id and image path that
                                    // saveCapturedImage has just set.
                                    Intent serviceIntent = new Intent(OpenInterfaceActivity.this, BCRService.class);
                                    serviceIntent.putExtra("BCRService.cardId", cardId);
                                    serviceIntent.putExtra("BCRService.fileName", sourceImagePath);
                                    startService(serviceIntent);
                                    i++;
                                }
                                // file uris do not report progress
                                continue;
                            } else {
                                try {
                                    // For content URIs the file path and MIME type are queried; a
                                    // row whose path is not an image is skipped with no progress
                                    // message.
                                    String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.MIME_TYPE};
                                    Cursor cursor = getContentResolver().query(uri2, proj, null, null, null);
                                    if (cursor != null) {
                                        String path = null;
                                        if (cursor.moveToFirst()) {
                                            path = cursor.getString(0);
                                            if (!ColorResolver.isImageFile(path)) {
                                                cursor.close();
                                                continue;
                                            }
                                        }
                                        logger.debug("File Name: ", path, null);
                                        cursor.close();
                                        // path stays null when the cursor has no rows, and the
                                        // item counts as an error.
                                        if (path != null && !isInAppDataDir(path)) {
                                            saveCapturedImage(path);
                                            Intent serviceIntent = new Intent(OpenInterfaceActivity.this, BCRService.class);
                                            serviceIntent.putExtra("BCRService.cardId", cardId);
                                            serviceIntent.putExtra("BCRService.fileName", sourceImagePath);
                                            startService(serviceIntent);
                                            i++;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // arg1 carries the percent done for the handler.
                        handler.sendMessage(Message.obtain(
                                handler, 806,
                                (int) (per * progress), 0));
                    } else {
                        handler.sendMessage(Message.obtain(
                                handler, 808, getString(R.string.sdcard_full)));
                        return 0;
                    }
                }
                errorCount = count - i;
            }

            return errorCount;
        }

        @Override
        protected void onPostExecute(Integer errorCount) {
            try {
                // dismissDialog throws IllegalArgumentException when dialog 10 was never shown.
                dismissDialog(10);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            if(errorCount > 0){
                String note = getString(R.string.file_format_error);
                Toast.makeText(OpenInterfaceActivity.this, note, Toast.LENGTH_SHORT)
                        .show();
                // When the only shared item fails, the activity closes without opening the main
                // screen.
                if (uris.size() == 1) {
                    finish();
                    return;
                }
            }

            // Resets the selected group to -1 before opening the main screen.
            PreferenceManager
                    .getDefaultSharedPreferences(OpenInterfaceActivity.this)
                    .edit()
                    .putLong("setting_select_group_id", -1).commit();

            cardHolderPassword = prefs.getString("cardHolder_Password", null);
            // A password stored before encoding is encoded once and marked with
            // encript_cardHolder_Password = 1, so showPasswordDialog always compares encoded
            // values.
            if (cardHolderPassword != null
                    && cardHolderPassword.trim().length() > 0 && prefs
                    .getInt("encript_cardHolder_Password", 0) != 1) {
                cardHolderPassword = Util.encodePassword(cardHolderPassword, true);
                prefs.edit()
                        .putString("cardHolder_Password", cardHolderPassword)
                        .putInt("encript_cardHolder_Password", 1).commit();
            }

            // A non-blank password means the password dialog comes first; otherwise the main
            // activity opens and this one closes.
            if (cardHolderPassword != null
                    && cardHolderPassword.trim().length() > 0) {
                showPasswordDialog();
            } else {
                Intent i = new Intent(OpenInterfaceActivity.this,
                        ((BcrApplication) getApplication()).getMainActivityClass());
                startActivity(i);
                OpenInterfaceActivity.this.finish();
            }

        }

        @Override
        protected void onPreExecute() {
            if (uris != null) {
                // progressMax is set before showDialog(10) so onCreateDialog or onPrepareDialog
                // uses the item count.
                progressMax = uris.size();
            }
            showDialog(10);
        }

    }

    /**
     * Canonical paths resolve links and "..", and the separator check stops a sibling such as
     * /data/apple matching /data/app; an IOException returns true, so the path is not imported.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Copies the file into imgsDir under generateFileName() plus the current cardId, makes a
     * thumbnail, and adds a card row, an image data row and an optional group link. A missing file
     * changes nothing, and a failed copy returns before any insert.
     */
    private void saveCapturedImage(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            String uniqueName = Util.generateFileName()
                    + cardId;
            String desFileName = uniqueName + ".jpg";

            String desFilePath = PathConstants.imgsDir + desFileName;
            String thumbPath = thumbnailDir + uniqueName;
            File target = new File(desFilePath);

            if (!Util.copyFile(file, target)) {
                return;
            }

            // Directories are prepared before the thumbnail is saved under thumbnailDir.
            Util.prepareDirs();

            try {

                BitmapFactory.Options options = new BitmapFactory.Options();

                // A sample size of 8 decodes one eighth of each side, e.g. 4000x3000 becomes
                // 500x375.
                options.inSampleSize = 8;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);

                bitmap = Util.createThumbnail(OpenInterfaceActivity.this, bitmap);
                if (bitmap != null) {
                    Util.saveBitmap(thumbPath, bitmap);
                    bitmap.recycle();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ome) {
                ome.printStackTrace();
                System.gc();
            }

            ContentValues values = new ContentValues();
            values.put("card_source", 9);
            values.put("cloud_task_display", 1);
            values.put("recognize_state", 1);
            values.put("sync_state", -1);

            Uri uri = getContentResolver().insert(CardContract.Cards.CONTENT_URI,
                    values);
            // The new card's row id is parsed from the URI returned by the insert.
            long newCardId = ContentUris.parseId(uri);

            values.clear();
            // The image data row points to the copied file in both data1 and data2, and to the
            // thumbnail in data5, and is tied to the new card by contact_id.
            values.put("data1", desFilePath);
            values.put("data2", desFilePath);
            values.put("data5", thumbPath);
            values.put("contact_id", newCardId);
            values.put("content_mimetype", 12);
            getContentResolver().insert(CardContract.ContactsDataColumns.CONTENT_URI,
                    values);

            sourceImagePath = desFilePath;
            cardId = newCardId;

            // A stored default category of 0 or more also puts the card in that group; the -1
            // default skips this.
            long defCateId = prefs.getLong("default_cate_id", -1L);
            if (defCateId >= 0) {
                values.clear();
                values.put("contact_id", newCardId);
                values.put("group_id", defCateId);
                getContentResolver().insert(CardContract.RelationshipColumns.CONTENT_URI,
                        values);
            }
        }

    }
}
