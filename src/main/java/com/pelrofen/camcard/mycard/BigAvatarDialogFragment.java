/*
 * Shows a contact's avatar enlarged in a dialog and, for the user's own card or in edit mode, lets
 * the user take or pick a replacement. onActivityCreated reads the arguments and the contact's
 * avatar row (content_mimetype 15) into the path fields, then shows the image. Taking a photo runs
 * through four steps: camera permission (123), camera (3023), crop (3021), then SaveAvatarTask.
 * SaveAvatarTask runs on a background thread and moves the cropped file into new cached paths. For
 * the user's own card it may upload the image and write the row, and on success it reloads the
 * image and dismisses. On dismiss in edit mode, the listener receives the cached paths, or the
 * original ones when no save succeeded.
 */
package com.pelrofen.camcard.mycard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.GetImageTask;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.util.ImagePickCropUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.view.RoundRectImageView;
import ui.progress.ProgressDialog2;
import app.util2.CommonUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class BigAvatarDialogFragment extends DialogFragment implements View.OnClickListener {
    private String avatarPath;
    private String bigAvatarPath;
    /**
     * Filled by SaveAvatarTask for the file it just saved and reset to null by onPostExecute when
     * that save fails, so onDismiss can tell a new avatar from the original paths.
     */
    private String cachedAvatarPath;
    private String cachedBigAvatarPath;
    private String bigAvatarUrl;
    Button captureButton;

    /**
     * -1 means no card, and the avatar row is then never queried, so contactRowId stays -1.
     */
    private long cardId = -1;
    /**
     * Row id of the avatar data row; while it is -1, saveAvatarPath and saveBigAvatar insert a new
     * row instead of updating.
     */
    private long contactRowId = -1;
    /**
     * 1 means the row also has a big avatar in data3, and only then does loadAvatar try the big
     * path before the small one; 0 means only data1 is used.
     */
    private int avatarSource = 0;
    boolean isMycard = false;
    private boolean isEdit = false;
    /**
     * New file in imgsDir created for each granted camera request; the camera writes into it and
     * the 3023 result crops it.
     */
    private File captureFile;
    private RoundRectImageView avatarView;
    private AvatarChangeListener avatarChangeListener = null;
    /**
     * Set through setLoggingEnabled; gates only the 100720/100721/100722 action logs.
     */
    private boolean loggingEnabled = false;
    /**
     * Lets a non-own card in edit mode still write the new avatar path to the database during
     * SaveAvatarTask.
     */
    private boolean isEditAndAutoSave = false;
    private ImageLoader2 mainImageLoader = null;
    /**
     * When set, the database is skipped and the path and URL passed in the arguments are shown
     * directly.
     */
    private boolean isTempMode = false;
    /**
     * Filled only for the user's own card; showBigAvatar passes it to the loader and saveBigAvatar
     * names the chat avatar copy after it.
     */
    private String userId = null;
    private boolean isRecognition = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();

        String Tag = "BigAvatarDialogFragment";
        // Neither factory sets the temp-mode or URL keys, so through them isTempMode is false and
        // bigAvatarUrl starts null.
        isTempMode = extras.getBoolean("INTENT_IS_TEMP_MODE", false);
        bigAvatarUrl = extras.getString("INTENT_BIGAVATAR_URL");

        bigAvatarPath = extras.getString("intent_bigAvatarPath");

        cardId = extras.getLong("intent_cardid", -1);
        isMycard = extras.getBoolean("intent_is_mycard", false);

        if (isMycard) {
            userId = ((BcrApplication) getActivity().getApplicationContext()).getUserId(getActivity());
        }

        isEdit = extras.getBoolean("intent_is_edit", false);
        isEditAndAutoSave = extras.getBoolean("intent_edit_and_auto_save", false);
        isRecognition = extras.getBoolean("intent_recognition", false);

        Util.d(Tag, "cardId " + cardId + " isMycard "
                + isMycard + " isEdit " + isEdit);

        // Outside edit mode avatarPath comes from the row's data1 instead, so arguments never
        // override stored data there.
        if (isEdit) {
            avatarPath = extras.getString("intent_avatarPath");
            Util.d(Tag, "avatarPath=" + avatarPath + " bigAvatarPath="
                    + bigAvatarPath);
        }

        if (isTempMode) {
            showBigAvatar(bigAvatarPath, bigAvatarUrl);
        } else {
            // Only the first matching row is read; its data1 is the small avatar path, data2 the
            // source flag, data3 the big path and data5 the big avatar URL.
            if (cardId > 0) {
                Cursor contactDataCursor = getActivity()
                        .getContentResolver()
                        .query(
                                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                null,
                                "content_mimetype=15 AND contact_id=" + cardId, null, null);

                if (contactDataCursor != null) {
                    if (contactDataCursor.moveToFirst()) {
                        contactRowId = contactDataCursor
                                .getLong(contactDataCursor
                                        .getColumnIndex("_id"));
                        if (!isEdit) {
                            avatarPath = contactDataCursor
                                    .getString(contactDataCursor
                                            .getColumnIndex("data1"));
                        }
                        /****双头像策略逻辑****/
                        InfoFlowUtil.getMultimediaUrl(contactDataCursor.getString(contactDataCursor
                                .getColumnIndex("data4")));
                        /****双头像策略逻辑end****/
                        avatarSource = contactDataCursor
                                .getInt(contactDataCursor
                                        .getColumnIndex("data2"));

                        // For other cards in edit mode, bigAvatarPath keeps the value from the
                        // arguments, so an unsaved edit still shows the image being edited.
                        if (isMycard
                                || (avatarSource == 1 && !isEdit)) {
                            bigAvatarPath = contactDataCursor
                                    .getString(contactDataCursor
                                            .getColumnIndex("data3"));
                            Util.d(Tag, "bigAvatarPath = " + bigAvatarPath);

                            bigAvatarUrl = InfoFlowUtil.getMultimediaUrl(contactDataCursor
                                    .getString(contactDataCursor
                                            .getColumnIndex("data5")));
                            Util.d(Tag, "mBigAvatarUrl = " + bigAvatarUrl);
                            if (isMycard) {
                                // 个人名片头像在头像库里，没有抠图的以后
                                avatarSource = 1;
                            }
                        }
                    }
                    contactDataCursor.close();
                }
            }

            // The user's own card loads through ImageLoader2 (local path, then URL), while other
            // cards decode local files at once in loadAvatar.
            if (isMycard) {
                showBigAvatar(bigAvatarPath, bigAvatarUrl);
            } else {
                loadAvatar(false);
            }
        }

        View view = getView();
        // Retake and pick stay active only when the avatar may change; otherwise they are hidden
        // with their divider, so the dialog only displays.
        if (isMycard || isEdit) {
            captureButton.setOnClickListener(this);
            View btnPick = view.findViewById(R.id.activity_bigavatar_pick);
            btnPick.setOnClickListener(this);
        } else {
            View splitView = view.findViewById(R.id.v_divider);
            splitView.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            View btnPick = view.findViewById(R.id.activity_bigavatar_pick);
            btnPick.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, crop or picker result leaves every field as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Crop result: the crop helper's temp file wins; otherwise the path comes from the
        // returned URI. If neither exists, imagePath stays null, SaveAvatarTask fails its
        // empty-path check and the file-load error toast appears.
        if (requestCode == 3021) {
            String imagePath = null;
            File file = new File(ImagePickCropUtil.tempPhotoPath);
            if (file.exists()) {
                imagePath = ImagePickCropUtil.tempPhotoPath;
            } else {
                if (data == null) {
                    return;
                }
                if (data.getData() != null) {
                    imagePath = CommonUtils.getPathFromUri(getActivity(), data.getData());
                }
            }

            new SaveAvatarTask(getActivity(), imagePath).execute();
        } else if (requestCode == 3022) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                GetImageTask getImageTask = new GetImageTask(getActivity());
                getImageTask.setListener(new FileLoadCallback(this));
                getImageTask.execute(imageUri);
            }
        } else if (requestCode == 3023) {
            ImagePickCropUtil.cropImage(captureFile, this,
                    3021, isMycard);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons need external storage, since captured and cropped files are written there;
        // without it only a toast is shown.
        if (id == R.id.btn_capture) {
            if (Util.isSdCardAvailable()) {
                if (isMycard) {
                    LogAgent.action("OS_Me", "avatar_retake", null);
                }
                if (isRecognition) {
                    LogAgent2.logAction(5507);
                }
                if (loggingEnabled) {
                    LogAgent2.logAction(100720);
                }
                // The camera opens only after the permission step; code 123 matches the check in
                // onRequestPermissionsResult.
                String permission = Manifest.permission.CAMERA;
                PermissionRequester.requestPermission(this, permission, 123,
                        false,
                        getString(R.string.cc659_open_camera_permission_warning));
            } else {
                Toast.makeText(getActivity(),
                        R.string.sdcard_not_enough,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.activity_bigavatar_pick) {
            if (Util.isSdCardAvailable()) {
                if (isMycard) {
                    LogAgent.action("OS_Me", "avatar_load", null);
                }
                if (isRecognition) {
                    LogAgent2.logAction(5508);
                }
                if (loggingEnabled) {
                    LogAgent2.logAction(100721);
                }
                ImagePickCropUtil.pickImage(this, 3022);
            } else {
                Toast.makeText(getActivity(),
                        R.string.sdcard_not_enough,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content view is set, so this comes
        // before the layout is inflated and attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View root = inflater.inflate(R.layout.activity_bigavatar, container, false);
        avatarView = (RoundRectImageView) root.findViewById(R.id.activity_bigavatar_avatar);
        captureButton = (Button) root.findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        root.findViewById(R.id.activity_bigavatar_pick).setOnClickListener(this);
        // The loader is bound to a Handler made on the calling thread, so its callbacks come back
        // to that thread.
        mainImageLoader = ImageLoader2.getInstance(new Handler());
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only edit mode reports a result. A failed or skipped save leaves the cached paths null,
        // so the listener gets the original paths back.
        if (isEdit && avatarChangeListener != null)
            avatarChangeListener.onAvatarChanged(
                    cachedAvatarPath == null ? avatarPath : cachedAvatarPath,
                    cachedBigAvatarPath == null ? bigAvatarPath : cachedBigAvatarPath);
        super.onDismiss(dialog);
    }


    /**
     * Moves the cropped image into place on a background thread, showing a progress dialog
     * meanwhile. It writes the fragment's cachedAvatarPath, cachedBigAvatarPath, avatarSource and
     * avatarPath directly, and onPostExecute reads them on the main thread.
     */
    private class SaveAvatarTask extends AsyncTask<Void, Void, Boolean> {
        private Context context = null;
        private ProgressDialog2 progressDialog = null;
        private String cropFilePath = null;

        public SaveAvatarTask(Context context, String cropfilePath) {
            this.context = context;
            progressDialog = new ProgressDialog2(context);
            this.cropFilePath = cropfilePath;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String Tag = "BigAvatarDialogFragment";
            Util.d(Tag, "mCropFilePath >>> " + cropFilePath + ", isEdit >>> " + isEdit);
            boolean isSuccess = false;
            if (!TextUtils.isEmpty(cropFilePath)) {
                try {
                    // One UUID names both candidate files, for example thumbnailDir + uuid +
                    // ".jpg" for the small avatar and tmpDir + uuid + ".jpg" for the big one.
                    String uuid = Util.generateUuid();

                    cachedAvatarPath = PathConstants.thumbnailDir + uuid + ".jpg";
                    cachedBigAvatarPath = PathConstants.tmpDir + uuid + ".jpg";

                    if (isMycard) {
                        String largeavatar = null;
                        // Outside edit mode the image is uploaded first and its URL submitted as
                        // "largeavatar"; an empty URL, a non-zero ret or any exception returns
                        // false before any local file is touched.
                        if (!isEdit) {
                            String url = TianShuAPI.uploadHeadImage(cropFilePath);
                            Util.d(Tag, "uploadHeadImage url >>> " + url);
                            if (!TextUtils.isEmpty(url)) {
                                //update URL_Large to server
                                try {
                                    JSONObject jsonBody = new JSONObject();
                                    largeavatar = url;
                                    jsonBody.put("largeavatar", largeavatar);

                                    if (CardServiceApi.submitECardEdit(jsonBody).ret != 0) {
                                        return false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return false;
                                }
                                //update local
                                cachedAvatarPath = PathConstants.thumbnailDir + url;
                            } else {
                                return false;
                            }
                        }
                        // For the user's own card the big and small paths point to the same file,
                        // so a single moved file serves both.
                        cachedBigAvatarPath = cachedAvatarPath;

                        Util.ensureAppDirs(getActivity().getApplication());
                        // renameTo moves the crop instead of copying it; when it returns false,
                        // isSuccess stays false and no row is written.
                        if (new File(cropFilePath).renameTo(new File(cachedBigAvatarPath))) {
                            avatarSource = 1;
                            isSuccess = true;
                        }
                        // In edit mode the row is left alone and the new paths reach the caller
                        // through onDismiss.
                        if (isSuccess && !isEdit) {
                            saveBigAvatar(cachedAvatarPath, cachedBigAvatarPath, largeavatar);
                        }
                        Util.notifyContactUpdated(context, Util.getMyCardId(context));
                    } else {
                        // For other cards only the small avatar file is created;
                        // cachedBigAvatarPath keeps its tmpDir name, and avatarSource 0 makes
                        // loadAvatar skip it.
                        if (!new File(cropFilePath).renameTo(new File(cachedAvatarPath))) {
                            return false;
                        }
                        isSuccess = true;

                        avatarSource = 0;
                        // The row is written when not editing, or when editing with auto-save. The
                        // previous avatar file is deleted and avatarPath points to the new file
                        // before it is stored.
                        if (!isEdit || isEditAndAutoSave) {
                            if (!TextUtils.isEmpty(cachedAvatarPath)
                                    && new File(cachedAvatarPath).exists()) {
                                if (!TextUtils.isEmpty(avatarPath)) {
                                    // Delete the previous avatar file.
                                    File previousFile = new File(avatarPath);
                                    if (previousFile.exists())
                                        previousFile.delete();
                                }
                                avatarPath = cachedAvatarPath;
                            }

                            saveAvatarPath(avatarPath);
                        }
                    }
                } catch (Exception e1) {
                    Util.d(Tag, "PHOTO_PICKED_WITH_DATA e1=" + e1.getMessage());
                    e1.printStackTrace();
                }
            }
            Util.d(Tag, "isSuccess = " + isSuccess);
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Clearing the cached paths makes onDismiss and later loads fall back to the original
            // paths.
            if (!isSuccess) {
                cachedAvatarPath = null;
                cachedBigAvatarPath = null;
            }
            // Once the fragment is detached, no dialog, toast or view work is attempted.
            Context ctx = getContext();
            if (ctx == null) {
                return;
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            if (isSuccess) {
                // isForce true makes loadAvatar read the cached paths of the file just saved.
                loadAvatar(true);
                if (getActivity() != null) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (loggingEnabled) {
                    LogAgent2.logAction(100722);
                }
            } else {
                boolean isNetworkError = false;
                // The network message is shown only for the user's own card, whose save depends on
                // the upload; every other failure shows the file-load error.
                if (isMycard && !Util.isNetworkAvailable(ctx)) {
                    isNetworkError = true;
                }
                if (isNetworkError) {
                    Toast.makeText(ctx, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ctx, getString(R.string.c_msg_file_load_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    public interface AvatarChangeListener {
        void onAvatarChanged(String fileName, String bigAvatarPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each camera entry is checked again through checkSelfPermission rather than by reading
        // grantResults; the loop stops after the first granted one, so the camera starts once.
        if (requestCode == 123) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                        int result = ActivityCompat.checkSelfPermission(getActivity(), permission);
                        //判断是否拥有权限
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            try {
                                File sdCardDir0 = new File(PathConstants.imgsDir);
                                sdCardDir0.mkdirs();
                                // A fresh UUID name per capture keeps a new photo from overwriting
                                // an earlier one.
                                captureFile = new File(sdCardDir0, Util.generateUuid() + ".jpg");

                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                                // The camera writes its full-size image into captureFile through
                                // this output URI instead of returning it in the result intent.
                                CommonUtils.attachFileUri(getActivity(), captureFile, intent);

                                startActivityForResult(intent, 3023, null);
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(getActivity(),
                                        R.string.photoPickerNotFoundText,
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Wrap-content size and centre gravity are set here, after the dialog window exists,
            // and are applied again on every resume.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Picks the first image that decodes. When avatarSource is 1 it tries the big path, then the
     * small path, then the bundled default drawable. isForce true uses the cached paths from the
     * last save and false the original ones. The capture button's label records whether a custom
     * avatar was found.
     */
    private void loadAvatar(boolean isForce) {
        Bitmap avatar = null;
        boolean hasCustomAvatar = false;
        if (avatarSource == 1) {
            String filePath = isForce ? cachedBigAvatarPath : bigAvatarPath;
            avatar = ChatMediaUtils.loadRotatedBitmap(filePath);
        }
        if (avatar == null) {
            String filePath = isForce ? cachedAvatarPath : avatarPath;
            avatar = ChatMediaUtils.loadRotatedBitmap(filePath);
            if (avatar == null) {
                avatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_big);
                Util.d("BigAvatarDialogFragment", "load default avatar");
            } else {
                hasCustomAvatar = true;
                Util.d("BigAvatarDialogFragment", "load avatarPath");
            }
        } else {
            hasCustomAvatar = true;
            Util.d("BigAvatarDialogFragment", "load bigAvatarPath size: " + avatar.getWidth() + "x" + avatar.getHeight());
        }

        if (hasCustomAvatar) {
            captureButton.setText(R.string.a_label_recapture);
        } else {
            captureButton.setText(R.string.cc_62_0106a);
        }
        avatarView.setImageBitmap(avatar);
    }

    /**
     * Delegates to ImageLoader2, which takes the local path and the URL together, and passes
     * RecaptureImageCallback as the result callback.
     */
    private void showBigAvatar(String localUrl, String url) {
        mainImageLoader.loadImage(localUrl,
                url,
                userId,
                avatarView,
                new RecaptureImageCallback(this),
                false,
                null, null, 0, 2);
    }
    public void setAvatarChangeListener(AvatarChangeListener avatarChangeListener) {
        this.avatarChangeListener = avatarChangeListener;
    }

    /**
     * Edit-mode factory: "intent_is_edit" is always true here, and the isEdit parameter is stored
     * as the auto-save flag, which decides whether SaveAvatarTask writes the row for other cards.
     */
    public static BigAvatarDialogFragment newInstance(long cardId, boolean isMycard, String avatarPath,
                                                      String bigAvatarPath, boolean recognition, boolean isEdit) {
        BigAvatarDialogFragment fragment = new BigAvatarDialogFragment();
        Bundle args = new Bundle();
        args.putLong("intent_cardid", cardId);
        args.putBoolean("intent_is_mycard", isMycard);
        args.putBoolean("intent_is_edit", true);
        args.putString("intent_avatarPath", avatarPath);
        args.putString("intent_bigAvatarPath", bigAvatarPath);
        args.putBoolean("intent_recognition", recognition);
        args.putBoolean("intent_edit_and_auto_save", isEdit);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Writes a single insert or update for the avatar row with the new data1 path and data2 0,
     * marking it as having no big avatar. Batch exceptions are only printed and the sync state
     * update runs either way.
     */
    private void saveAvatarPath(String fullPath) {
        // update change to array
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        if (contactRowId < 0) {
            builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
        } else {
            builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                    ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, contactRowId));
        }

        builder.withValue("contact_id", cardId);
        builder.withValue("content_mimetype", 15);
        builder.withValue("data1", fullPath);

        // set default value
        builder.withValue("data2", 0);

        operations.add(builder.build());

        // execute patch
        try {
            getActivity().getContentResolver().applyBatch(ProviderSyncHelper.authority, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sync card data
        ProviderSyncHelper.updateSyncState(getActivity(), cardId, 3, true);
    }

    /**
     * Called only after a successful non-edit save for the user's own card, which already required
     * a non-empty upload URL, so largeAvatarUrl is never empty here. The row gets data2 1, the
     * shared file in data1 and data3, and the URL in data4 and data5.
     */
    private void saveBigAvatar(String fullPath, String bigPath, String largeAvatarUrl) {
        // copy the avatar for the chat module and drop its cached copy
        if (!TextUtils.isEmpty(userId)) {
            String chatAvatarPath = Const.AVATAR_DIR + userId;
            Util.copyFile(fullPath, chatAvatarPath);
            AvatarLoader.getInstance(null).removeFromCache(chatAvatarPath);
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        if (contactRowId < 0) {
            builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
        } else {
            builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                    ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, contactRowId));
        }

        builder.withValue("contact_id", cardId);
        builder.withValue("content_mimetype", 15);
        builder.withValue("data1", fullPath);
        builder.withValue("data2", 1);
        builder.withValue("data3", bigPath);
        builder.withValue("data4", largeAvatarUrl);
        builder.withValue("data5", largeAvatarUrl);

        operations.add(builder.build());

        try {
            getActivity().getContentResolver().applyBatch(ProviderSyncHelper.authority, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set before showing; only gates the extra action logs.
     */
    public void setLoggingEnabled(boolean isLoggingEnabled) {
        this.loggingEnabled = isLoggingEnabled;
    }

    /**
     * View factory with "intent_is_edit" false: the buttons are active only when isMycard is true,
     * and then a save writes the row directly.
     */
    public static BigAvatarDialogFragment newInstance(long cardId, boolean isMycard) {
        BigAvatarDialogFragment fragment = new BigAvatarDialogFragment();
        Bundle args = new Bundle();
        args.putLong("intent_cardid", cardId);
        args.putBoolean("intent_is_mycard", isMycard);
        args.putBoolean("intent_is_edit", false);
        fragment.setArguments(args);
        return fragment;
    }
}
