/*
 * Runs a card-scanning request that another app sends through an intent. It first checks the
 * caller's app key, signing certificate, API version and stored quota. It then drives a chain of
 * child activities: optional login, capture, the image viewer, optional trimming and the optional
 * contact editor. At the end it returns a vCard string, and optionally an image path, to the
 * caller. onCreate checks the key and starts UsageUpdateTask, and authenticate runs either at
 * once, when an auth record is already stored, or later from the task's callback. Each child is
 * started with startActivityForResult, and onActivityResult merges its returned extras into the
 * shared extras bundle before choosing the next step, so that bundle carries the AuthInfo and
 * data-uri from step to step.
 */
package com.pelrofen.camcard.api;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.capture.CaptureLauncher;
import ui.progress.ProgressDialog2;
import app.util2.CommonUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.ImageProcessFragment;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.settings.LanguageSettingDelegate;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.vcard.Contacts;
import com.pelrofen.vcard.VCardBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes 1001 to 1007 tag the child activities, and 123, 102 and 103 tag the permission
 * requests. onActivityResult and onRequestPermissionsResult dispatch on these codes.
 */
public class OpenApiActivity extends Activity implements
    ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Outcome of the last authenticate run; finishWithCardResult passes it on to finishWithResult.
     */
    ErrorType errorType;
    /**
     * Auth record parsed from the string stored under the caller's app identity.
     * finishWithCardResult lowers its credit and writes it back under the same key.
     */
    AuthInfo authInfo;
    /**
     * Auth values built from authInfo and the launching intent's extras. They are placed in extras
     * under the AuthInfo key, so child activities and the later result steps read the same
     * settings.
     */
    AuthInfo serverAuthInfo;
    /**
     * Shared ApiInfo instance. onCreate overwrites its appId, appKey and subAppKey with this
     * caller's values, and UsageUpdateTask reads the same instance to build its URL.
     */
    ApiInfo params;
    private UploadBackEnd uploader;
    /**
     * Extras carried from step to step: each child activity's returned extras are merged in, and
     * each new child intent is started with all of them.
     */
    private Bundle extras = new Bundle();
    /**
     * Set only when the app-key check passes, and only when the returnCropImage intent extra is 1.
     */
    private boolean returnCropImage = false;
    boolean finishOnResult = false;
    /**
     * Cleared for callers whose key check passed, which skips the login step in authenticate.
     */
    private boolean checkLogin = true;
    /**
     * 0 means the key had no checked suffix, 1 means the suffix matched and -1 means it did not.
     * Only 1 lets authenticate copy the trim, save and crop flags from the intent.
     */
    private int keyCheckState = 0;
    /**
     * Guards requestPermissions on Android 6 and later, so the prompt logic runs at most once per
     * activity instance.
     */
    private boolean permissionRequested = false;

    /**
     * Chooses between capturing a new image and viewing a given one. With no data URI, it checks
     * the camera and storage permissions and starts capture once both are held. With a URI, it
     * skips capture and opens the image viewer on it.
     */
    private void requestPermissions() {
        if (getIntent().getData() == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionRequested) {
                    return;
                } else {
                    permissionRequested = true;
                    // Holds only the permissions not yet granted, or stays null when both are
                    // granted.
                    String[] requestPermission = null;
                    int checkResult = ContextCompat.checkSelfPermission(this
                            , Manifest.permission.CAMERA);
                    int checkResult2 = ContextCompat.checkSelfPermission(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (checkResult != PackageManager.PERMISSION_GRANTED) {
                        if (checkResult2 != PackageManager.PERMISSION_GRANTED) {
                            requestPermission = new String[]{
                                    Manifest.permission.CAMERA
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                        } else {
                            requestPermission = new String[]{
                                    Manifest.permission.CAMERA};
                        }
                    } else if (checkResult2 != PackageManager.PERMISSION_GRANTED) {
                        requestPermission = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }

                    // When both are missing, it marks the prompt as shown, stores a true flag
                    // under each permission name and requests both with code 123. When one is
                    // missing, it asks through PermissionRequester with code 102, but only while
                    // the shown flag is still unset.
                    if (requestPermission != null) {
                        if (requestPermission.length > 1) {
                            markPermissionShown(OpenApiActivity.this);

                            SharedPreferences.Editor editor = PreferenceManager
                                    .getDefaultSharedPreferences(this).edit();
                            for (String permission : requestPermission) {
                                editor.putBoolean(permission, true);
                            }
                            editor.apply();
                            ActivityCompat.requestPermissions(OpenApiActivity.this
                                    , requestPermission, 123);
                        } else {
                            if (!isPermissionShown(OpenApiActivity.this)) {
                                markPermissionShown(OpenApiActivity.this);
                                PermissionRequester.requestPermission(this
                                        , Manifest.permission.CAMERA
                                        , 102, true
                                        , getString(R.string.cc659_open_camera_permission_warning));
                            }
                        }
                    } else {
                        // When both are already granted, capture starts here only while the shown
                        // flag is unset; onStop clears that flag.
                        if (!isPermissionShown(OpenApiActivity.this)) {
                            startCapture();
                        }
                    }
                }
            } else {
                // Before Android 6 permissions are granted at install, so capture starts at once.
                startCapture();
            }
        } else {
            // A supplied image goes straight to the viewer; openImageViewer reads it from extras
            // under data-uri.
            extras.putParcelable("data-uri", getIntent().getData());
            openImageViewer();
        }
    }

    /**
     * Checks the caller against its stored auth record, then either continues to login or capture,
     * or ends with an error. The checks run in a fixed order and the first failing one wins:
     * stored error codes, then credit, then deadline, then API version, then signing certificate.
     * The flow goes on when the checks pass or when finishOnResult is set. It then saves the
     * allowance once, may save the upgrade flag, and opens the login screen or calls
     * requestPermissions.
     */
    @SuppressWarnings("deprecation")
    final void authenticate() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        synchronized (this) {
            // An empty default is passed when no record is stored under the app identity; AuthInfo
            // parses whatever string it is given.
            String authInfoStr = pref.getString(this.params.getAppIdentity(), "");
            this.authInfo = new AuthInfo(authInfoStr);
            this.serverAuthInfo = this.authInfo
                    .makeClientFromServerAndIntent(getIntent().getExtras());
            // Only callers whose key suffix matched may set these three flags. The trim and save
            // extras default to 1 when absent.
            if (keyCheckState == 1) {
                serverAuthInfo.trim_enhance = getIntent().getIntExtra("is_trim_enhance", 1);
                serverAuthInfo.saveCard = getIntent().getIntExtra("saveCard", 1);
                serverAuthInfo.returnCorpImage = returnCropImage ? 1 : 0;
            }
        }

        // Stored only if absent, so a later call keeps the AuthInfo already placed in extras.
        if (!extras.containsKey("com.pelrofen.camcard.openapi.AuthInfo")) {
            extras.putSerializable("com.pelrofen.camcard.openapi.AuthInfo", serverAuthInfo);
            extras.putBoolean("com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", true);
        }
        ErrorType tmpErrorType;
        if (this.authInfo == null) {
            tmpErrorType = ErrorType.AUTHINFO_INVALID;
        } else if (this.authInfo.error == ErrorType.ERROR_DEVICEID.code) {
            tmpErrorType = ErrorType.ERROR_DEVICEID;
        } else if (this.authInfo.error == ErrorType.ERROR_APPID.code) {
            tmpErrorType = ErrorType.ERROR_APPID;
        } else if (this.authInfo.error == ErrorType.ERROR_APPKEY.code) {
            tmpErrorType = ErrorType.ERROR_APPKEY;
        } else if (this.authInfo.error == ErrorType.ERROR_TIME_EXCEEDED.code) {
            tmpErrorType = ErrorType.ERROR_TIME_EXCEEDED;
        } else if (this.authInfo.error == ErrorType.ERROR_DEVICE_EXCEEDED.code) {
            tmpErrorType = ErrorType.ERROR_DEVICE_EXCEEDED;
        } else if (this.authInfo.error == ErrorType.ERROR_CARD_EXCEEDED.code) {
            tmpErrorType = ErrorType.ERROR_CARD_EXCEEDED;
        } else if (this.authInfo.error == ErrorType.ERROR_SUBAPPKEY.code) {
            tmpErrorType = ErrorType.ERROR_SUBAPPKEY;
        } else if (this.authInfo.credit <= 0) {
            tmpErrorType = ErrorType.ERROR_CARD_EXCEEDED;
        } else if (this.authInfo.deadLine <= System.currentTimeMillis() / 1000) {
            tmpErrorType = ErrorType.ERROR_TIME_EXCEEDED;
        } else {
                boolean versionUnmatch;
                Intent intent = getIntent();
                // The openapilib_version extra wins; api_version is read only when it is absent.
                String version = intent.getStringExtra("openapilib_version");
                if (version == null) {
                    version = intent.getStringExtra("api_version");
                }
                // Versions are compared as floats against the first entry of
                // OpenApiProvider.versions. Only a caller newer than that, an unparsable value
                // (result 2) or a missing value counts as a mismatch. For example, 1.2 against 1.3
                // gives a negative result and passes, while 1.4 gives a positive one and fails.
                if (!TextUtils.isEmpty(version)) {
                    int result;
                    try {
                        Float intent_version = new Float(version);
                        Float current_version = new Float(OpenApiProvider.versions[0]);
                        result = intent_version.compareTo(current_version);
                    } catch (Exception e) {
                        result = 2;
                    }
                    versionUnmatch = (result > 0);
                } else {
                    versionUnmatch = true;
                }
                if (versionUnmatch) {
                    tmpErrorType = ErrorType.VERSION_UNMATCH;
                } else {
                    // The calling package's signing certificates are matched against the stored
                    // signature. That signature may be either an MD5 digest of the certificate
                    // bytes or the certificate's char string. One match is enough, and a package
                    // the manager cannot find fails the check.
                    String caller = getCallingPackage();
                    String app_signature = authInfo.signature;
                    boolean validated = false;
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(
                            caller, PackageManager.GET_SIGNATURES);
                        for (Signature sig : packageInfo.signatures) {
                            String md5_sig = Md5Util.bytesMd5(sig.toByteArray());
                            if (TextUtils.equals(md5_sig, app_signature)
                                || TextUtils.equals(sig.toCharsString(), app_signature)) {
                                validated = true;
                                break;
                            }
                        }
                        if (!validated) {
                            tmpErrorType = ErrorType.SIGNATURE_INVALID;
                        } else {
                            tmpErrorType = ErrorType.OK;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        tmpErrorType = ErrorType.SIGNATURE_INVALID;
                    }
                }
            }
        errorType = tmpErrorType;
        if (errorType.isSuccess() || this.finishOnResult) {
            synchronized (this) {
                // The server's allowance is written only the first time. Later runs keep the
                // counter that finishWithCardResult lowers.
                if (!pref.contains("key_open_api_allow_num")) {
                    pref.edit()
                        .putInt("key_open_api_allow_num", this.serverAuthInfo.allowNum).commit();
                }
            }
            if (this.serverAuthInfo.upgrade != 0) {
                BcrApplication bcrApplication = (BcrApplication)getApplication();
                // The upgrade flag is stored only for edition 0 (the base edition).
                if (bcrApplication.getEdition() == 0) {
                    pref.edit()
                        .putInt("key_open_api_upgrade", this.serverAuthInfo.upgrade).commit();
                }
            }
            // The login screen opens only when login checks apply and the user is logged out, and
            // only if the server requires login or a free caller's stored allowance is 0 or
            // absent. The intent carries extras and the data URI, so the REQUEST_LOGIN result can
            // resume with requestPermissions.
            pref = PreferenceManager.getDefaultSharedPreferences(this);
            //需要登录，allow_num>0则可以继续操作，不弹出登录窗
            if (checkLogin && Util.isNotLoggedIn(this)
                && (serverAuthInfo.mustLogin != 0 || (serverAuthInfo.free == 1
                && pref.getInt("key_open_api_allow_num", 0) == 0))) {
                Intent intent = new Intent();
                intent.putExtras(extras);
                if (extras.containsKey("data-uri")) {
                    intent.setData((Uri)extras.getParcelable("data-uri"));
                }

                // When Util.hasAccount is true the login screen opens; otherwise the registration
                // screen does.
                if (Util.hasAccount(this)) {
                    intent.setClass(this, LoginAccountActivity.class);
                } else {
                    intent.setClass(this, RegisterAccountActivity.class);
                }
                startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                requestPermissions();
            }
        } else {
            // A failed check ends the activity. finishWithResult attaches the error code and
            // message unless finishOnResult is set.
            Intent intent = new Intent();
            finishWithResult(intent, errorType);
        }
    }

    /**
     * Starts ViewImageActivity with all accumulated extras and the data URI, after applying the
     * caller's recognition languages to the engine.
     */
    private void openImageViewer() {
        Intent intent2 = new Intent();
        intent2.putExtras(extras);
        if (extras.containsKey("data-uri")) {
            intent2.setData((Uri)extras.getParcelable("data-uri"));
        }
        // Read access to the URI is granted to the viewer only above Android 6.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        setRecognizeLanguages(serverAuthInfo.language);
        intent2.setClass(this, ViewImageActivity.class);
        startActivityForResult(intent2, REQUEST_IMAGE_VIEWER);
    }

    /**
     * Request codes for the child activities, checked in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1001;
    private static final int REQUEST_CAPTURE = 1003;
    private static final int REQUEST_BROWSE_IMAGE = 1004;
    private static final int REQUEST_IMAGE_VIEWER = 1005;
    private static final int REQUEST_TRIM_IMAGE = 1006;
    private static final int REQUEST_PREVIEW_CARD = 1007;
    /**
     * Keys of intent extras read from the caller or returned to it.
     */
    private static final String EXTRA_RETURN_CROP_IMAGE = "returnCropImage";
    private static final String EXTRA_TRIMED_IMAGE = "result_trimed_image";
    private static final String EXTRA_ERROR_CODE = "error-code"; // int
    private static final String EXTRA_ERROR_MESSAGE = "error-message"; // string
    private static final String EXTRA_VCF = "result_vcf";
    /**
     * Same key as the literal used in authenticate; finishWithCardResult uses it too.
     */
    static final String KEY_ALLOW_NUM = "key_open_api_allow_num";

    /**
     * Moves the flow one step forward when a child activity returns. On RESULT_OK it merges the
     * child's extras into extras and then acts on the request code. Login leads to permissions and
     * capture, and capture or browse leads to the viewer. The viewer leads to trimming, the
     * contact editor or a direct result, trimming leads to the editor or a result, and the editor
     * leads to the final result. Any other result code ends the activity with an error.
     */
    @Override
    protected void onActivityResult(int req, int code, Intent data) {
        // openImageViewer put the caller's languages on the engine, so the user's stored language
        // setting is reapplied whenever the viewer returns, whatever its result.
        if (REQUEST_IMAGE_VIEWER == req) {
            LanguageSettingDelegate.applyLanguages(PreferenceManager.getDefaultSharedPreferences(OpenApiActivity.this), false);
        }
        if (code == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                extras.putAll(data.getExtras());
            }
            // clear data-uri now, will get it again if need
            extras.remove("data-uri");
            switch (req) {
                case REQUEST_LOGIN:
                    requestPermissions();
                    break;

                case REQUEST_CAPTURE:
                case REQUEST_BROWSE_IMAGE:
                    if (data != null) {
                        ContentResolver resolver = getContentResolver();
                        // The capture screen may return a file path directly. Otherwise a path is
                        // recovered from the returned URI: the path of a file URI, or the DATA
                        // column of a content URI's first row.
                        String path = data.getStringExtra("image_path");
                        Uri uri = data.getData();
                        if (TextUtils.isEmpty(path) && uri != null) {
                            String scheme = uri.getScheme();
                            String pathUri = null;
                            if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                                pathUri = uri.getPath();
                            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                                Cursor cursor = resolver.query(
                                        uri, new String[] { MediaColumns.DATA }, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        pathUri = cursor.getString(0);
                                    }
                                    cursor.close();
                                }
                            }
                            if (pathUri != null) {
                                // An image taken by the system camera is used where it lies. Any
                                // other image is first copied to a new time-stamped file in
                                // imgsDir. A failed copy is only logged, and the flow goes on
                                // with that path.
                                if (data.getBooleanExtra("capture_by_sys_camera", false)) {
                                    path = pathUri;
                                } else {
                                    path = PathConstants.imgsDir + System.currentTimeMillis() + ".jpg";
                                    File from = new File(pathUri);
                                    File to = new File(path);
                                    Util.copyFile(from, to);
                                }
                            }
                        }
                        // The image file name and the request JSON are queued for upload before
                        // the viewer opens.
                        CommonUtils.attachFileUri(this, new File(path), data);
                        uploader.enqueue(new File(path).getName(), params.toJson());

                        // open image viewer
                        extras.putParcelable("data-uri", data.getData());

                        openImageViewer();
                    }
                    break;

                // A trim_enhance other than 0 sends the image to the trimming screen first.
                // Otherwise a saveCard of 1 opens the contact editor, and any other value builds
                // the vCard here and returns it.
                case REQUEST_IMAGE_VIEWER:
                    if (data != null) {
                        extras.putParcelable("data-uri", data.getData());
                    }

                    AuthInfo auth = (AuthInfo)extras.getSerializable("com.pelrofen.camcard.openapi.AuthInfo");
                    if (auth.trim_enhance != 0) {
                        Intent intent2 = new Intent();
                        intent2.putExtras(extras);
                        if (extras.containsKey("data-uri")) {
                            intent2.setData((Uri)extras.getParcelable("data-uri"));
                        }
                        intent2.setClass(this, ImageProcessFragment.Activity.class);
                        startActivityForResult(intent2, REQUEST_TRIM_IMAGE);
                    } else {
                        if (auth.saveCard == 1) {
                            openContactEditor();
                        } else {
                            String path = data.getStringExtra("image_path");
                            String trimedImagePath = data.getStringExtra("trimed_image_path");
                            String vcf = buildVCardFromResult(data);
                            uploader.enqueue(new File(path).getName(), params.toJson());

                            auth = (AuthInfo)extras.getSerializable("com.pelrofen.camcard.openapi.AuthInfo");
                            Intent resultData = new Intent();
                            String resultImage = null;
                            // The image path is returned when a key-checked caller asked for it
                            // through the intent, or when the auth record's returnCorpImage is
                            // set, and the trimmed image wins when present. For example, with a
                            // trimmed path, returnCorpImage 0 and no intent flag, only the vCard
                            // is returned.
                            if (returnCropImage && finishOnResult) {
                                if (!TextUtils.isEmpty(trimedImagePath)) {
                                    resultImage = trimedImagePath;
                                } else {
                                    resultImage = path;
                                }
                            } else if (auth.returnCorpImage != 0) {
                                if (!TextUtils.isEmpty(trimedImagePath)) {
                                    resultImage = trimedImagePath;
                                } else {
                                    resultImage = path;
                                }
                            }

                            if (resultImage != null) {
                                resultData.putExtra(EXTRA_TRIMED_IMAGE, resultImage);
                            }
                            resultData.putExtra(EXTRA_VCF, vcf);
                            finishWithCardResult(resultData);
                        }
                    }
                    break;

                // Same ending as the viewer case without trimming: the editor when saveCard is 1,
                // otherwise a vCard and optional image built from the trimming screen's result.
                case REQUEST_TRIM_IMAGE:
                    auth = (AuthInfo)extras.getSerializable("com.pelrofen.camcard.openapi.AuthInfo");
                    if (auth.saveCard == 1) {
                        openContactEditor();
                    } else {
                        String path = data.getStringExtra("image_path");
                        String trimedImagePath = data.getStringExtra("trimed_image_path");
                        String vcf = buildVCardFromResult(data);
                        uploader.enqueue(new File(path).getName(), params.toJson());

                        auth = (AuthInfo)extras.getSerializable("com.pelrofen.camcard.openapi.AuthInfo");
                        Intent resultData = new Intent();
                        String resultImage = null;

                        if (returnCropImage && finishOnResult) {
                            if (!TextUtils.isEmpty(trimedImagePath)) {
                                resultImage = trimedImagePath;
                            } else {
                                resultImage = path;
                            }
                        } else if (auth.returnCorpImage != 0) {
                            if (!TextUtils.isEmpty(trimedImagePath)) {
                                resultImage = trimedImagePath;
                            } else {
                                resultImage = path;
                            }
                        }

                        if (resultImage != null) {
                            resultData.putExtra(EXTRA_TRIMED_IMAGE, resultImage);
                        }
                        resultData.putExtra(EXTRA_VCF, vcf);

                        finishWithCardResult(resultData);
                    }
                    break;

                // The editor's result has already been merged into extras, so the vCard and image
                // path are read from there and only those two are passed back.
                case REQUEST_PREVIEW_CARD:
                    Intent editorData = new Intent();
                    editorData.putExtras(extras);
                    if (extras.containsKey("data-uri")) {
                        editorData.setData((Uri)extras.getParcelable("data-uri"));
                    }

                    Intent resultData = new Intent();
                    if (editorData.hasExtra(EXTRA_VCF)) {
                        String vcf = editorData.getStringExtra(EXTRA_VCF);
                        resultData.putExtra(EXTRA_VCF, vcf);
                    }
                    if (editorData.hasExtra(EXTRA_TRIMED_IMAGE)) {
                        String resultImage = editorData.getStringExtra(EXTRA_TRIMED_IMAGE);
                        resultData.putExtra(EXTRA_TRIMED_IMAGE, resultImage);
                    }
                    finishWithCardResult(resultData);
                    break;
            }
        } else {
            Intent intent = new Intent();
            // A cancelled viewer or trimming screen counts as a failed recognition. Any other
            // non-OK result, including a cancelled login or capture, counts as a cancel.
            if (code == RESULT_CANCELED
                && (req == REQUEST_TRIM_IMAGE ||
                    req == REQUEST_IMAGE_VIEWER)) {
                finishWithResult(intent, ErrorType.REGNIZE_FAILED);
            }
            else {
                finishWithResult(intent, ErrorType.CANCELED);
            }
        }
        super.onActivityResult(req, code, data);
    }

    /**
     * Fills the shared ApiInfo with the caller's package, app key and user id, checks an optional
     * app-key suffix, and starts authentication. A failed suffix check ends the activity with
     * ERROR_APPKEY at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.initActivity(OpenApiActivity.this);
        setContentView(R.layout.openapi);
        BcrApplication bcrApplication = (BcrApplication)getApplication();
        // In offline mode a reconnect is started before the usage request below goes out.
        if (bcrApplication.isOfflineMode()) {
            bcrApplication.reconnectTianShu();
        }
        params = ApiInfo.getInstance(getApplicationContext());
        params.appId = getCallingPackage();
        params.appKey = getIntent().getStringExtra("app_key");
        params.subAppKey = getIntent().getStringExtra("user_id");

        String appKey = params.appKey;
        boolean beginWithAppkey = false;
        // Null keys, keys with one of the three listed prefixes and keys of 24 characters or fewer
        // skip the suffix check and keep keyCheckState 0.
        if (appKey != null && !appKey.startsWith("fanwei_") && !appKey.startsWith("m1_")
                && !appKey.startsWith("dev_") && appKey.length() > 24) {
            beginWithAppkey = true;
        }
        // the 8 characters after the first 24 must match a digest of the caller's package and signature
        if (beginWithAppkey) {
            String appId = params.appId;
            String key = params.appKey;
            if (key.length() > 24) {
                key = key.substring(24);
                // A suffix of any length other than 8 fails the check.
                if (key.length() == 8) {
                    PackageManager pm = getPackageManager();
                    String md5 = null;
                    try {
                        md5 = Md5Util.bytesMd5(pm.getPackageInfo(appId, PackageManager.GET_SIGNATURES)
                                .signatures[0].toByteArray());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The expected suffix comes from a digest of the caller's package name joined
                    // to a digest of its first signing certificate. Every fourth character of that
                    // digest is taken, starting at index 3. For a 32-character digest that gives
                    // the characters at 3, 7, 11 and so on up to 31, which is 8 characters.
                    md5 = Md5Util.bytesMd5((appId + md5).getBytes());
                    StringBuilder key2 = new StringBuilder();
                    int start = 4;
                    if (start > md5.length()) {
                        key2.append(md5.charAt(0));
                    }
                    for (int i = start; i <= md5.length(); i++) {
                        if (i % 4 == 0) {
                            key2.append(md5.charAt(i - 1));
                        }
                    }
                    boolean checkRes = TextUtils.equals(key, key2.toString());
                    keyCheckState = checkRes ? 1 : -1;
                } else {
                    this.keyCheckState = -1;
                }
            }
        }
        // finishOnResult is still false at this point, so the error code and message go back to
        // the caller.
        if (keyCheckState == -1) {
            finishWithResult(new Intent(), ErrorType.ERROR_APPKEY);
        } else {
            if (keyCheckState == 1) {
                //finish intent,return result back to calling App
                returnCropImage = getIntent().getIntExtra(EXTRA_RETURN_CROP_IMAGE, 0) == 1;
                //通用版intent方式调用时 返回值默认true
                finishOnResult = true;
                // not check account login status if coming from generic client
                checkLogin = false;
                // Only the first 24 characters are kept as the app key, so the usage request and
                // later uses of params carry the key without its suffix.
                params.appKey = params.appKey.substring(0, 24);
            }
            // Shared upload queue; the capture and result steps add to it.
            uploader = UploadBackEnd.getInstance(getApplicationContext());

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // With an auth record already stored, authentication runs now and the usage update
            // runs without a dialog. Without one, the task shows a progress dialog that cannot be
            // cancelled, and authentication waits for its callback.
            boolean needUpdateUsage = !pref.contains(this.params.getAppIdentity());
            if (!needUpdateUsage) {
                authenticate();
            }

            // The body sent is params.toString(); the callback receives the server's reply, or
            // null when the request failed.
            UsageUpdateTask task = new UsageUpdateTask(this.params.toString(), needUpdateUsage);
            task.setCallback(new AuthResultCallback(this, needUpdateUsage));
            task.execute();
        }
    }

    /**
     * Continues the flow after a permission prompt. Code 123 is the joint camera and storage
     * request, and 102 is the single request from requestPermissions. 103 is the storage request
     * that follows a granted 102. Capture starts only once both permissions are granted, and an
     * empty result array is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            if (grantResults == null || grantResults.length <= 0) {
                return;
            }
            // Results are looked up by permission name rather than by position.
            ArrayMap<String, Integer> map = new ArrayMap<>(2);
            for (int i = 0; i < permissions.length; i++) {
                map.put(permissions[i], grantResults[i]);
            }
            if (map.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && map.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startCapture();
            } else {
                if (map.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.showPermissionWarning(this
                            , getString(R.string.cc659_open_camera_permission_warning), true, true);
                } else if (map.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.showPermissionWarning(this
                        , getString(R.string.cc659_open_storage_permission_warning), true, true);
                }
            }
        } else if (requestCode == 102) {
            if (grantResults == null || grantResults.length <= 0) {
                return;
            }

            // A denied permission at 102 ends here with no further prompt.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startCapture();
                } else {
                    PermissionRequester.requestPermission(this
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , 103, true
                            , getString(R.string.cc659_open_storage_permission_warning));
                }
            }
        } else if (requestCode == 103) {
            if (grantResults == null || grantResults.length <= 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCapture();
            }
        }
    }

    /**
     * Clearing the shown flag lets the next start of this activity prompt again and start capture
     * from requestPermissions.
     */
    @Override
    protected void onStop() {
        super.onStop();
        clearPermissionShown(OpenApiActivity.this);
    }

    /**
     * Opens EditContactActivity2 with all accumulated extras; its result comes back as
     * REQUEST_PREVIEW_CARD.
     */
    private void openContactEditor() {
        Intent data = new Intent();
        data.putExtras(extras);
        if (extras.containsKey("data-uri")) {
            data.setData((Uri)extras.getParcelable("data-uri"));
        }
        data.setClass(this, EditContactActivity2.class);
        startActivityForResult(data, REQUEST_PREVIEW_CARD);
    }

    /**
     * Sets the result and finishes. A null or successful type gives RESULT_OK with data. A failure
     * gives RESULT_CANCELED with the error code and localized message in data, but when
     * finishOnResult is set no data is attached.
     */
    void finishWithResult(Intent data, ErrorType errorType) {
        if (errorType != null && !errorType.isSuccess()) {
            if (finishOnResult) {
                setResult(RESULT_CANCELED);
            } else {
                data.putExtra(EXTRA_ERROR_CODE, errorType.code);
                data.putExtra(EXTRA_ERROR_MESSAGE, errorType.getString(this));
                setResult(RESULT_CANCELED, data);
            }
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Builds a vCard string from the result_card_object extra, or returns null when that extra or
     * its item list is missing. Field limits come from the JSON in serverAuthInfo.vcf, keyed by
     * vCard property name with a count as value. With no limits every recognized field is written.
     * Once any limit is given, only the listed fields are written, each up to its count.
     */
    private String buildVCardFromResult(Intent intent) {
        BCREngine.ResultCard resultCard = (BCREngine.ResultCard)intent.getSerializableExtra("result_card_object");
        VCardBuilder builder = new VCardBuilder();

        // three fields for each of up to three organizations
        String[] orgFields = new String[9];
        // Indexes 0, 1 and 2 hold the items of type 0, 1 and 2; index 2 becomes the family name
        // and index 1 the given name.
        String[] nameParts = new String[3];
        int[][] ints = new int[9][];
        if (resultCard == null || resultCard.getItems() == null) {
            builder = null;
        } else {
            // Maps a field number to its remaining count; it is filled from the vcf JSON through
            // vcfConst and counted down as fields are written.
            Map<Integer, Integer> limitTemp = new HashMap<Integer, Integer>();
            // vCard property name -> field type used for the per-type limits
            Map<String, Integer> vcfConst = new HashMap<String, Integer>();
            vcfConst.put("N", 1);
            vcfConst.put("NOTE", 8);
            vcfConst.put("TEL", 2);
            vcfConst.put("NICKNAME", 9);
            vcfConst.put("EMAIL", 5);
            vcfConst.put("ADR", 3);
            vcfConst.put("X-IS-IM", 6);
            vcfConst.put("URL", 7);
            vcfConst.put("X-IS-SNS", 10);
            vcfConst.put("ORG", 4);
            vcfConst.put("ANNIVERSARY", 11);
            try {
                // A value that is not valid JSON is logged and leaves limitTemp empty, which turns
                // limits off. optInt gives 0 for a value it cannot read as a number, so that field
                // is listed but never written.
                JSONObject jsonObject = new JSONObject(serverAuthInfo.vcf);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int limit = jsonObject.optInt(key);
                    limitTemp.put(vcfConst.get(key), limit);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Phones are collected only while a phone limit is set, so they can be sorted before
            // the count is applied at the end.
            List<PhoneEntry> phoneEntries = new ArrayList<PhoneEntry>();
            // For example, with vcf {"TEL":2,"EMAIL":1} the first e-mail is written and a second
            // is dropped. Names, addresses, URLs and organizations are all dropped because they
            // are not listed.
            boolean limitSwitch = limitTemp.size() > 0;
            for (BCREngine.ResultItem item : resultCard.getItems()) {
                String content = item.getContent();
                switch (item.getType()) {
                case 0:
                    nameParts[0] = content;
                    break;
                case 1:
                    nameParts[1] = content;
                    break;
                case 2:
                    nameParts[2] = content;
                    break;
                // Item types 3 to 6 map to phone entry types 2, 1, 0 and 3. Each entry type is
                // later written with the same vCard phone type as the direct call here, so the
                // limited and unlimited paths agree.
                case 3:
                    if (limitSwitch && limitTemp.containsKey(2)) {
                        phoneEntries.add(new PhoneEntry(content, 2));
                    } else {
                        builder.appendPhone(3, getLabel(2, 3), content, false);
                    }
                    break;
                case 4:
                    if (limitSwitch && limitTemp.containsKey(2)) {
                        phoneEntries.add(new PhoneEntry(content, 1));
                    } else {
                        builder.appendPhone(1, getLabel(2, 1), content, false);
                    }
                    break;
                case 5:
                    if (limitSwitch && limitTemp.containsKey(2)) {
                        phoneEntries.add(new PhoneEntry(content, 0));
                    } else {
                        builder.appendPhone(4, getLabel(2, 4), content, false);
                    }
                    break;
                case 6:
                    if (limitSwitch && limitTemp.containsKey(2)) {
                        phoneEntries.add(new PhoneEntry(content, 3));
                    } else {
                        builder.appendPhone(2, getLabel(2, 2), content, false);
                    }
                    break;
                // Each limited field follows the same pattern: with limits on, a field that is not
                // listed or has a count of 0 is skipped; otherwise its count drops by one.
                case 7: {
                    boolean result = true;
                    if (limitSwitch) {
                        if (limitTemp.containsKey(5)) {
                            int limit = limitTemp.get(5);
                            if (limit > 0) {
                                limit--;
                                limitTemp.put(5, limit);
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                    if (result) {
                        builder.appendEmail(2, getLabel(5, 2), content, false);
                    }
                    break;
                }
                case 8: {
                    boolean result = true;
                    if (limitSwitch) {
                        if (limitTemp.containsKey(7)) {
                            int limit = limitTemp.get(7);
                            if (limit > 0) {
                                limit--;
                                limitTemp.put(7, limit);
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                    if (result) {
                        builder.appendWebsite(5, getLabel(7, 5), content);
                    }
                    break;
                }
                // Organization items fill the nine-slot array in groups of three, one group per
                // organization: type 10 at offset 0, type 16 at offset 1 and type 9 at offset 2.
                // Each item takes the first free slot of its column, so a fourth item of one type
                // overwrites the third group's slot.
                case 9:
                    if (orgFields[2] == null) {
                        orgFields[2] = content;
                    } else if (orgFields[5] == null) {
                        orgFields[5] = content;
                    } else {
                        orgFields[8] = content;
                    }
                    break;
                case 10:
                    if (orgFields[0] == null) {
                        orgFields[0] = content;
                    } else if (orgFields[3] == null) {
                        orgFields[3] = content;
                    } else {
                        orgFields[6] = content;
                    }
                    break;
                case 11: {
                    // A null address item is skipped without using up the address count.
                    if (content != null) {
                        boolean result = true;
                        if (limitSwitch) {
                            if (limitTemp.containsKey(3)) {
                                int limit = limitTemp.get(3);
                                if (limit > 0) {
                                    limit--;
                                    limitTemp.put(3, limit);
                                } else {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        }
                        if (result) {
                            String zipCode = null;
                            // A postal code recognized with the address takes precedence over one
                            // parsed from the address text.
                            if ((item instanceof BCREngine.AddressItem)) {
                                BCREngine.ResultItem ri = ((BCREngine.AddressItem)item).postCodeItem;
                                if (ri != null) {
                                    zipCode = ri.getContent();
                                }
                            }
                            appendAddress(content, zipCode, builder);
                        }
                    }
                    break;
                }
                case 14: {
                    boolean result = true;
                    if (limitSwitch) {
                        if (limitTemp.containsKey(6)) {
                            int limit = limitTemp.get(6);
                            if (limit > 0) {
                                limit--;
                                limitTemp.put(6, limit);
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                    if (result) {
                        // Util derives both the IM type and its text from the item content.
                        int type = Util.getImType(content);
                        String label = Util.getItemText(content);
                        builder.appendIm(type, getLabel(6, type), label, false);
                    }
                    break;
                }
                case 15: {
                    boolean result = true;
                    if (limitSwitch) {
                        if (limitTemp.containsKey(10)) {
                            int limit = limitTemp.get(10);
                            if (limit > 0) {
                                limit--;
                                limitTemp.put(10, limit);
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                    if (result) {
                        int type = Util.getSnsType(content);
                        String label = Util.getItemText(content);
                        builder.appendSNS(type, getLabel(10, type), label);
                    }
                    break;
                }
                case 16:
                    if (orgFields[1] == null) {
                        orgFields[1] = content;
                    } else if (orgFields[4] == null) {
                        orgFields[4] = content;
                    } else {
                        orgFields[7] = content;
                    }
                    break;
                case 17: {
                    boolean result = true;
                    if (limitSwitch) {
                        if (limitTemp.containsKey(9)) {
                            int limit = limitTemp.get(9);
                            if (limit > 0) {
                                limit--;
                                limitTemp.put(9, limit);
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                    if (result) {
                        builder.appendNickName(content);
                    }
                    break;
                }
                default:
                    break;
                }
            }

            // The name counts as one field against the N limit and is written at most once, after
            // all items are read.
            boolean appending_name = true;
            if (limitSwitch) {
                if (limitTemp.containsKey(1)) {
                    int limit = limitTemp.get(1);
                    if (limit > 0) {
                        limit--;
                        limitTemp.put(1, limit);
                    } else {
                        appending_name = false;
                    }
                } else {
                    appending_name = false;
                }
            }
            if (appending_name) {
                // With no item of type 1, the type 0 text becomes the given name.
                if (nameParts[1] == null) {
                    nameParts[1] = nameParts[0];
                }

                HashMap<Integer, String> parts = new HashMap<Integer, String>();
                parts.put(Contacts.StructuredName.FAMILY_NAME, nameParts[2]);
                parts.put(Contacts.StructuredName.GIVEN_NAME, nameParts[1]);
                builder.appendNameProperties(parts);
            }

            // Each group with at least one filled slot is written as one organization and uses one
            // from the ORG count; empty groups use none.
            if (limitSwitch) {
                if (limitTemp.containsKey(4)) {
                    for (int i = 0; i < 3; i += 1) {
                        int limit = limitTemp.get(4);
                        if (limit > 0) {
                            int base = i * 3;
                            if (orgFields[base] != null || orgFields[base + 1] != null || orgFields[base + 2] != null) {
                                int[][] orgInts = new int[][] {ints[base], ints[base + 1], ints[base + 2]};
                                builder.appendOrganization(1, getLabel(4, 1), orgFields[base], orgFields[base + 1],
                                    orgFields[base + 2], false);
                                limit--;
                                limitTemp.put(4, limit);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < 3; i += 1) {
                    int base = i * 3;
                    if (orgFields[base] != null || orgFields[base + 1] != null || orgFields[base + 2] != null) {
                        int[][] orgInts = new int[][] {ints[base], ints[base + 1], ints[base + 2]};
                        builder.appendOrganization(1, getLabel(4, 1), orgFields[base], orgFields[base + 1],
                            orgFields[base + 2], false);
                    }
                }
            }

            // Phones are written in the order ItemOrderComparator gives, up to the TEL count. With
            // a count of 2 and three phones, the first two after sorting are written.
            if (limitSwitch) {
                if (limitTemp.containsKey(2)) {
                    int limit = limitTemp.get(2);
                    if (limit > 0) {
                        Collections.sort(phoneEntries, new ItemOrderComparator(this));
                        for (int i = 0; i < phoneEntries.size(); i += 1) {
                            PhoneEntry entry = phoneEntries.get(i);
                            if (entry.type == 3) {
                                builder.appendPhone(2, getLabel(2, 2), entry.content, false);
                            } else if (entry.type == 2) {
                                builder.appendPhone(3, getLabel(2, 3), entry.content, false);
                            } else if (entry.type == 1) {
                                builder.appendPhone(1, getLabel(2, 1), entry.content, false);
                            } else if (entry.type == 0) {
                                builder.appendPhone(4, getLabel(2, 4), entry.content, false);
                            }
                            limit--;
                            if (limit == 0) {
                                break;
                            }
                        }
                    }
                }
            }
            // The card's rotation is added whatever limits apply.
            builder.appendAngle(resultCard.getRotation());
        }

        String vcf = null;
        if (builder != null) {
            vcf = builder.toString();
        }
        return vcf;
    }

    /**
     * The result code is set before the quota step, so it stands even when finishWithResult is not
     * reached. For any use other than free base-edition use, one credit is taken from authInfo and
     * the call time is recorded in seconds. With finishOnResult the activity finishes with that
     * result. Otherwise finishWithResult sets the result again with errorType and finishes, except
     * when isCaptureLimited handled the limit, which leaves the activity open here.
     */
    private void finishWithCardResult(Intent data) {
        setResult(RESULT_OK, data);
        boolean limitHandled;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        synchronized (this) {
            BcrApplication bcrApplication = (BcrApplication)getApplication();
            // Free use on edition 0 (the base edition) goes through isCaptureLimited. Only when that
            // does not handle the limit is the stored allowance decremented, and it never drops below 0.
            if (this.serverAuthInfo.free == 1 && bcrApplication.getEdition() == 0) {
                limitHandled = bcrApplication.isCaptureLimited(this);
                if (!limitHandled) {
                    int allowNum = pref.getInt(KEY_ALLOW_NUM, 0);
                    if (allowNum > 0) {
                        pref.edit().putInt(KEY_ALLOW_NUM, allowNum - 1).commit();
                    }
                }
            } else {
                authInfo.credit--;
                long time = System.currentTimeMillis() / 1000;
                params.recordInvokeTime(time);
                limitHandled = false;
            }

            pref = PreferenceManager.getDefaultSharedPreferences(this);
            // The record is written under the key authenticate reads, so the lowered credit
            // applies to the next call from this app.
            pref.edit().putString(params.getAppIdentity(), authInfo.toString()).commit();
        }
        if (finishOnResult) {
            finish();
        } else if (!limitHandled) {
            finishWithResult(data, errorType);
        }
    }

    /**
     * Records that a permission prompt was shown, under a key named after this class.
     * isPermissionShown reads the key and clearPermissionShown removes it.
     */
    public void markPermissionShown(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(OpenApiActivity.class.getSimpleName(), true).apply();
    }

    /**
     * Writes one postal address. The engine parses the text into a five-element array, read by
     * index 0 to 4 as street, city, province, postal code and country; any other shape leaves
     * those parts null. A given zipCode is kept, and only otherwise is the parsed one used. A
     * formatted address built from the parts is stored under key 8.
     */
    void appendAddress(String addressText, String zipCode, VCardBuilder builder) {
        String city = null;
        String provinece = null;
        String country = null;
        String street = null;
        String[] addressDetail = null;
        if (addressText != null) {
            addressDetail = BCREngine.ParseAddress(addressText);
        }

        if ((addressDetail != null) && (addressDetail.length == 5)) {
            country = (addressDetail[4] != null) ? addressDetail[4].trim() : null;
            provinece = (addressDetail[2] != null) ? addressDetail[2].trim() : null;
            city = (addressDetail[1] != null) ? addressDetail[1].trim() : null;
            street = (addressDetail[0] != null) ? addressDetail[0].trim() : null;
            zipCode = (zipCode == null) ? ((addressDetail[3] != null) ? addressDetail[3].trim()
                    : null) : zipCode;
        }

        HashMap<Integer, String> parts = new HashMap<Integer, String>();
        parts.put(5, street);
        parts.put(4, city);
        parts.put(3, provinece);
        parts.put(2, country);
        parts.put(1, zipCode);
        parts.put(8, Util.formatAddress(null, country, provinece,
            city, zipCode, street));
        builder.appendPostal(2, getLabel(3, 2), parts, false);
    }

    /**
     * Looks up the display label for a field number and type from the app resources.
     */
    private String getLabel(int field, int type) {
        return Util.getTypeLabel(getResources(), field, type);
    }

    /**
     * Posts the usage request body off the main thread and returns the response text, or null. The
     * host depends on whether the device language code contains zh. The query carries the appId
     * and appKey from the shared ApiInfo, which onCreate has already filled.
     */
    class UsageUpdateTask extends AsyncTask<String, Void, String> {
        private String baseUrl = "https://bcrs1.service.example/bcr";
        /**
         * Created in onPreExecute only when showProgress is set; the user cannot cancel it.
         */
        private ProgressDialog2 progressDialog;
        private ResultCallback callback;
        private String requestBody;
        private boolean showProgress;

        public UsageUpdateTask(String requestBody, boolean showProgress) {
            this.requestBody = requestBody;
            this.showProgress = showProgress;
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            String requestBody = this.requestBody;
            HttpURLConnection conn = null;
            String result = null;
            if (Util.getLanguageCode().contains("zh")) {
                baseUrl = "https://bcrs1.service.example/bcr";
            } else {
                baseUrl = "https://bcrs.service.example/bcr";
            }
            ApiInfo apiInfo = ApiInfo.getInstance(OpenApiActivity.this.getApplicationContext());
            try {
                URL url = new URL(baseUrl + "/BCRSDK_Update_Usage_2?app_id=" + apiInfo.appId + "&app_key="
                        + apiInfo.appKey);
                conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                // Connect and read each time out after 5 seconds. A timeout, like any other
                // exception, is logged and gives a null result.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestMethod("POST");
                conn.connect();
                OutputStream os = conn.getOutputStream();
                os.write(requestBody.getBytes());
                os.flush();
                int statusCode = conn.getResponseCode();
                // the query carries the app key, so it is left out of the log
                Util.d("OpenApiActivity", "statusCode:" + statusCode + "  URL:"
                        + url.getProtocol() + "://" + url.getHost() + url.getPath());
                // Only a 200 response body is read; any other status gives null.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    result = TianShuAPI.readLines(conn.getInputStream());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (conn != null)
                    conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Once the activity is finishing, neither the dialog nor the callback is touched.
            if (!OpenApiActivity.this.isFinishing()) {
                if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The callback is cast to AuthResultCallback, so setCallback must be given an
                // object of that type.
                if (callback != null) {
                    ((AuthResultCallback)callback).onAuthResult(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                progressDialog = new ProgressDialog2(OpenApiActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

    }

    /**
     * Receives the usage response text, or null when the request failed.
     */
    interface ResultCallback {
        void onAuthResult(String result);
    }

    /**
     * Capture starts only when there is enough free storage. Otherwise a toast is shown and the
     * activity stays open without capturing.
     */
    private void startCapture() {
        if (Util.hasEnoughStorage()) {
            CaptureLauncher.startImageCapture(this, REQUEST_CAPTURE);
        } else {
            Toast.makeText(this, R.string.db_full_capture, Toast.LENGTH_LONG).show();
        }
    }

    public void clearPermissionShown(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        preferences.edit().remove(OpenApiActivity.class.getSimpleName()).apply();
    }

    /**
     * False when no prompt has been marked since the last onStop.
     */
    public boolean isPermissionShown(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(OpenApiActivity.class.getSimpleName(), false);
    }

    /**
     * A phone number held back for sorting while a phone limit is set. Its type is 0 to 3, chosen
     * from the item type in buildVCardFromResult.
     */
    public static class PhoneEntry {

        public String content;
        public int type = 0;

        public PhoneEntry(String content, int type) {
            this.content = content;
            this.type = type;
        }
    }

    /**
     * Applies the caller's language string to the engine: a 1 at character j enables the j-th
     * entry of languageIds. The array keeps one slot per language, holding 0 for a disabled one,
     * and ends with -1. For example, with three languages and "101" the engine gets the first id,
     * 0, the third id, then -1. An empty or null string leaves the engine unchanged, and positions
     * past the string's end count as disabled.
     */
    protected void setRecognizeLanguages(String languages) {
        if (TextUtils.isEmpty(languages)) {
            return;
        }

        int[] lanIds = new int[PathConstants.languageSettingKeys.length + 1];
        int i = 0;
        for (int j = 0; j < PathConstants.languageSettingKeys.length; j++) {
            if (j < languages.length() && languages.charAt(j) == '1') {
                lanIds[i] = PathConstants.languageIds[j];
            }
            i++;
        }
        lanIds[i] = -1;
        BCREngine.setLangs(lanIds);
    }
}
