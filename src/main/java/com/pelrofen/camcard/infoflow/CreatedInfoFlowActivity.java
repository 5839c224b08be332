/*
 * Composes an info-flow post from text plus either a grid of up to nine images or a single
 * web-link card, and `showGridLayout` selects which of the two is used. onCreate reads the
 * launching intent to pick the mode: a plain launch, a text share, one or several shared images,
 * or the custom share-to-infoflow action. Images arrive from the picker dialog, from the camera
 * through an image preview, or from shared URIs that are resolved on worker threads. Web cards are
 * built by `WebLinkTask` off the main thread. Every activity result only edits `selectedImages`,
 * and onResume then rebuilds the grid from that list. The send click checks the length,
 * empty-content and limit flags before starting `ThumbnailLoader` on a thread.
 */
package com.pelrofen.camcard.infoflow;


import com.pelrofen.camcard.Util;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.gridlayout.widget.GridLayout;

import ui.progress.ProgressDialog2;
import app.cloud.ImageLoader2;
import app.util2.CommonUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.ProgressCallback;
import com.pelrofen.camcard.chooseimage.ImagePreviewActivity;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.view.DrawableCenterTextView;
import com.pelrofen.camcard.infoflow.view.ImageDimTouchListener;
import com.pelrofen.camcard.infoflow.view.InfoTypeDialogFragment;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.tianshu.infoflow.InfoTypeList;
import com.pelrofen.tianshu.infoflow.InfoflowLimit;
import com.pelrofen.tianshu.infoflow.WebPageData;
import com.pelrofen.webview.WebViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * info flow发布页面
 */
public class CreatedInfoFlowActivity extends ActionBarActivity implements View.OnClickListener, ProgressCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, DialogInterface.OnDismissListener {

    /**
     * Request codes passed to startActivityForResult. onActivityResult tells the results apart by
     * these values alone, so each one must stay distinct.
     */
    private static final int REQUEST_CODE_CREATED_INFO_FLOW_RECOMMEND = 503;
    private static final int REQUEST_CODE_CREATED_INFO_FLOW_IMAGE = 501;
    private static final int REQUEST_CODE_EDIT_INFO_FLOW_IMAGE = 502;
    private static final int REQUEST_CODE_TAKE_CAPTURE_ACTIVITY_RESULT = 500;
    private static final int REQUEST_CODE_PREVIEW_CREATE_CARD_ACTIVITY_RESULT = 504;

    private static final String TAG = "CreatedInfoFlowActivity";
    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState. Apart from the mode flag,
     * they are written and read only in grid mode.
     */
    private static final String EXTRAKEY_SHOW_GRIDE_LAYOUT = "CreatedInfoFlowActivity_mIsShowGrideLayout";
    private static final String EXTRAKEY_IMAGES = "CreatedInfoFlowActivity_mImages";
    private static final String EXTRAKEY_IS_RECOMMEND_STRANGERS = "CreatedInfoFlowActivity_mIsRecommendStranger";
    private static final String EXTRAKEY_TAKE_CAPTURE_IMAGE_PATH = "CreatedInfoFlowActivity_mTakeCaptureImagePath";

    /**
     * Public extra that onCreate reads with a default of 0. While the type is 0, onResume shows
     * the type dialog and onDismiss closes the activity.
     */
    public final static String EXTRA_KEY_INFO_FLOW_TYPE = "CreatedInfoFlowActivity.EXTRA_KEY_INFO_FLOW_TYPE";

    /**
     * Extra key for the list of image positions that the image viewer returns as removed.
     * onActivityResult reads it under the edit-image request code.
     */
    public final static String INFO_FLOW_IMAGE_INDEX_LIST = "CreatedInfoFlowActivity.extraDeletePositionList";

    /**
     * True means the image grid is inflated and `selectedImages` is posted; false means the
     * web-link card is inflated and `webPageData` is posted. The default of true is what a plain
     * launch uses.
     */
    boolean showGridLayout = true;
    EditText contentEdit;
    /**
     * Checked only by onClick. While it is true, pressing send shows the over-length toast and
     * returns before any other check.
     */
    boolean beyondLimit = false;
    TextView beyondContentView;
    /**
     * Stays null until an onCreate branch, a restore or a failed web link assigns it. onResume and
     * onClick check for null, and the other readers touch it only in grid mode.
     */
    ArrayList<Image> selectedImages;
    /**
     * Created in the constructor so that it already exists when onCreate passes it to
     * ImageLoader2.getInstance.
     */
    Handler handler;

    //plus button
    private DrawableCenterTextView addPhotoButton;
    /**
     * The add button is always this grid's last child, and image views are inserted in front of
     * it.
     */
    private GridLayout photoGrid;
    private ImageLoader2 imageLoader;
    private ViewStub innerViewStub;
    private View innerView;
    private TextView webContentView;
    private ImageView webImageView;
    ProgressDialog2 progressDialog;
    /**
     * Info-flow type id taken from the intent extra. 0 means no type has been chosen yet.
     */
    int infoFlowType;

    //info flow Type类型dialog
    private InfoTypeDialogFragment infoFlowTypeDialog;
    private ChoosePicDialog choosePicDialog;

    /**
     * File the camera is told to write to. It is kept across recreation so the capture result can
     * still fall back to it when the camera returns no Uri.
     */
    private String captureImagePath;

    /**
     * Null until onCreateOptionsMenu runs, and onPrepareOptionsMenu does nothing with it while it
     * is null.
     */
    MenuItem sendMenuItem;

    /**
     * Written by `WebLinkTask` on its worker thread and displayed in onPostExecute. It stays null
     * when no thumbnail could be made.
     */
    private Bitmap thumbBitmap;
    WebPageData webPageData;
    /**
     * Starts from a per-user preference in onCreate and is overwritten by the recommend-screen
     * result.
     */
    boolean recommendStranger;
    private int screenWidth;
    private int imageSpacing;
    /**
     * Edge length in pixels of each grid cell. It is computed in setupInnerLayout and is 0 before
     * the grid is inflated.
     */
    private int imageSize;

    private int gridLeftSpacing;
    /**
     * Set by every onCreate branch that handles an incoming share or the custom share action.
     */
    boolean isShareStart = false;
    //miui 分享图片时附带的链接是否可作为网页链接发布
    private boolean isWebShareImage = false;
    /**
     * Makes onProgress build the kickoff dialog only once for this activity instance.
     */
    boolean kickoffShown = false;

    //为 true 时，点击发送只弹出限制提示
    private boolean limitedNext = false;

    boolean cameraPermissionGranted = false;

	/**
	 * The handler has to exist before onCreate, which hands it to the image loader.
	 */
	public CreatedInfoFlowActivity() {
        handler = new CreatedInfoFlowHandler(this);
    }

    /**
     * Names the capture file by the current time in milliseconds under the original-image
     * directory. The Uri of that file is attached to the capture intent, and the result comes back
     * under request code 500.
     */
    final void takePhoto() {
	    captureImagePath = Const.imOriginalDir + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(captureImagePath);
        CommonUtils.attachFileUri(this, file, intent);
        startActivityForResult(intent, REQUEST_CODE_TAKE_CAPTURE_ACTIVITY_RESULT);
    }

    /**
     * Adds one view per selected image in list order; the caller must clear the old image views
     * first, as onResume does. Each view's tag holds its list index for ImageClickListener. The
     * add button is hidden here once 9 images are selected, but it is never shown again here.
     */
    final void refreshImageGrid() {
        if (selectedImages.size() >= 9) {
            addPhotoButton.setVisibility(View.GONE);
        }
        int index = 0;
        for (Image image : selectedImages) {
            ImageView imageView = new ImageView(this);
            imageView.setOnClickListener(new ImageClickListener());
            imageView.setOnTouchListener(new ImageDimTouchListener());
            imageView.setBackgroundColor(getResources().getColor(R.color.color_gray));
            // An id of -1 means the image has no media-store row, so it is loaded from its file
            // path and scaled to the cell size instead.
            if (-1L != image.getId()) {
                imageLoader.loadId(image.getId(), getContentResolver(), imageView,
                        new CreatedInfoFlowPhotoCallback(this));
            } else {
                imageLoader.loadPathScaled(image.getPath(), imageView, imageSize, imageSize,
                        new CreatedInfoFlowAvatarCallback(this), true);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(Integer.valueOf(index++));
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.setMargins(imageSpacing, imageSpacing, imageSpacing, imageSpacing);
            param.width = imageSize;
            param.height = imageSize;
            // Inserting just before the last child keeps the add button last and the list order
            // intact. With only the button present there is 1 child, so the first image goes in at
            // 0. With 2 children, the next image goes in at 1.
            int position = photoGrid.getChildCount() - 1;
            photoGrid.addView(imageView, position, param);
        }
    }

    /**
     * Removes every child except the last one, which is the add button. Walking down from
     * childCount-2 means each removal leaves the lower indexes unshifted. With 3 images plus the
     * button, it removes index 2, then 1, then 0.
     */
    final void clearImageViews() {
        if (null != photoGrid) {
            for (int i = photoGrid.getChildCount() - 2; i >= 0; i--) {
                photoGrid.removeViewAt(i);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch. OK goes to
     * CreatedInfoFlowFinishListener, and cancel only closes the dialog.
     */
    private void showExitConfirm() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.cc_659_sure_to_exit_body);
        builder.setPositiveButton(R.string.ok_button, new CreatedInfoFlowFinishListener(this));
        builder.setNegativeButton(R.string.cancle_button, null);
        builder.create().show();
    }

    static InfoFlowList.InfoFlowEntity buildInfoFlowEntity(CreatedInfoFlowActivity activity) {
        String content = activity.contentEdit.getText().toString();
        String keyId = IdGenerator.newId();
        InfoFlowList.InfoFlowEntity entity = new InfoFlowList.InfoFlowEntity(activity.infoFlowType, content,
                activity.recommendStranger, keyId);
        WebPageData data;
        // The assignment inside the condition only happens when web mode is active.
        if (!activity.showGridLayout && (data = activity.webPageData) != null) {
            entity.setMedia(data);
        } else if (activity.showGridLayout && activity.selectedImages.size() != 0) {
            int size = activity.selectedImages.size();
            String[] mediaPaths = new String[size];
            for (int i = 0; i < size; i++) {
                // One fresh id per image lets the full-size copy and the thumbnail share a file
                // name in two different directories.
                String fileName = IdGenerator.newId();
                String imagePath = Const.imOriginalDir + fileName;
                mediaPaths[i] = "file://" + imagePath;
                Image image = activity.selectedImages.get(i);
                int[] imageSize = ChatMediaUtils.getImageSize(image.getPath());
                float ratio = 0.0F;
                if (imageSize != null) {
                    // The long side is divided by the short side in int arithmetic before the
                    // result is widened. 4000x1000 gives 4, so the limit is 2048, while 3000x2000
                    // gives 1, so the limit is 1280. A null size leaves the ratio at 0, which also
                    // gives 1280.
                    ratio = imageSize[0] >= imageSize[1] ? imageSize[0] / imageSize[1] : imageSize[1] / imageSize[0];
                }
                // 长图使用更大的尺寸
                int maxSize = 1280;
                if (ratio >= 2.0F) {
                    maxSize = 2048;
                }
                // Writes the posted copy under the original-image directory, capped at maxSize.
                ChatMediaUtils.compressImageCached(maxSize, image.getPath(), imagePath, 50);
                // Writes a copy capped at 320 under the thumbnail directory, using the same file
                // name as the full-size copy.
                ChatMediaUtils.compressImageCached(320.0F, image.getPath(), Const.imThumbDir + fileName, 50);
            }
            entity.setMedia(mediaPaths);
        }
        // The fields not taken from the form are filled with the current user id, the current time
        // and zeroed counters and states.
        entity.uid = ChatHelper.getUserId();
        entity.time = System.currentTimeMillis();
        entity.op = 0;
        entity.examine_state = 0;
        entity.reliable_num = 0;
        entity.click_reliable = 0;
        entity.content.setKeyId(keyId);
        // The type description is looked up from the same type id that was passed to the
        // constructor.
        entity.setTypeDesc(InfoFlowUtil.getInfoTypeName(activity, activity.infoFlowType));
        return entity;
    }

    /**
     * With an EXTRA_STREAM present, the activity leaves grid mode and a worker thread resolves the
     * image. Without one, the intent is handled as a text share.
     */
    void handleSingleImageShare(Intent intent) {
        Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (null != sharedUri) {
            showGridLayout = false;
            new Thread(new ShareUriTask(sharedUri)).start();
        } else {
            handleTextShare(intent);
        }
    }

    /**
     * A missing stream list reaches ShareUriTask as null, and its run method then returns without
     * doing anything.
     */
    void handleMultiImageShare(Intent intent) {
        showGridLayout = false;
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        new Thread(new ShareUriTask(uris)).start();
    }

    /**
     * The shared text is used as the link URL twice: in the task's constructor and as params[0],
     * next to the subject as the title.
     */
    private void handleTextShare(Intent intent) {
        showGridLayout = false;
        String thumbPath = intent.getStringExtra("GroupInfoBaseFragment.EXTRA_GROUP_THUMB_PATH");
        String url = intent.getStringExtra(Intent.EXTRA_TEXT);
        String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String summary = intent.getStringExtra("EXTRA_INFOFLOW_GROUP_INTRODUCE");
        new WebLinkTask(url, thumbPath, summary).execute(
                new String[] { url, title });
    }

    /**
     * Runs on a ShareUriTask worker thread and appends at most one Image to `selectedImages`.
     * Paths that resolve inside the app's private data are skipped, except for the app's own image
     * directories.
     */
    private void addImageFromUri(Uri shareUri) {
        /* google photo 分享的单张图，转换为 media uri */
        String uriStr = shareUri.toString();
        // URIs from that photos app are rewritten to the media authority, keeping only the path
        // from "external/" up to "/ACTUAL". For example, "/x/external/images/media/42/ACTUAL"
        // becomes "external/images/media/42".
        if (uriStr.contains("com.google.android.apps.photos")) {
            String path = shareUri.getPath();
            int indexStart = path.indexOf("external/");
            int endIndex = path.indexOf("/ACTUAL");
            String afterFormat = path.substring(indexStart, endIndex);
            shareUri = shareUri.buildUpon().path(afterFormat).authority("media").build();
        }
        Cursor cursor = getContentResolver().query(shareUri, null, null, null, null);
        // When there is no cursor, the URI's raw path is used and the image gets id -1, so the
        // grid later loads it by path.
        if (null == cursor) { //查询不到时直接使用 uri 的路径
            String path = shareUri.getPath();
            if (isAppPrivatePath(path)) {
                return;
            }
            Image image = new Image(-1L, path);
            selectedImages.add(image);
        } else {
            long id;
            String path;
            try {
                int albumId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The method returns without adding anything if there is no row or either column
                // is missing, and the finally block still closes the cursor.
                if (!cursor.moveToFirst() || albumId < 0 || dataColumn < 0) {
                    return;
                }
                id = cursor.getLong(albumId);
                path = cursor.getString(dataColumn);
            } finally {
                cursor.close();
            }
            // The private-path check runs after the cursor is closed, on the path the media store
            // returned.
            if (isAppPrivatePath(path)) {
                return;
            }
            Image imgItem = new Image(id, path);
            selectedImages.add(imgItem);
        }
    }

    /**
     * The path is canonicalised first so that ".." segments and links cannot hide where the file
     * really is. The app's two image directories count as not private even though they may sit
     * inside the data directory. An empty path gives false, and a path that cannot be resolved
     * gives true, so that file is rejected.
     */
    private boolean isAppPrivatePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String canonical = new File(path).getCanonicalPath();
            if (isInsideDir(canonical, Const.imOriginalDir) || isInsideDir(canonical, Const.imThumbDir)) {
                return false;
            }
            return isInsideDir(canonical, getApplicationInfo().dataDir);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * A path counts as inside when it equals the base or starts with the base plus a separator.
     * This keeps "/data/app2/x" from matching the base "/data/app". An empty dir always gives
     * false.
     */
    private static boolean isInsideDir(String canonicalPath, String dir) throws IOException {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        String base = new File(dir).getCanonicalPath();
        return canonicalPath.equals(base) || canonicalPath.startsWith(base + File.separator);
    }

    /**
     * Each branch only updates state. onResume runs after this callback and rebuilds the grid and
     * the menu from that state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CREATED_INFO_FLOW_RECOMMEND) {
            if (data != null) {
                // Falls back to the current value when the result carries no flag.
                boolean isRecommend = data.getBooleanExtra("isRecommendKey", recommendStranger);
                recommendStranger = isRecommend;
            }
        } else if (requestCode == REQUEST_CODE_CREATED_INFO_FLOW_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("result_selected_image");
                    for (Image image : images) {
                        selectedImages.add(image);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_INFO_FLOW_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<Integer> indexList = data.getIntegerArrayListExtra(INFO_FLOW_IMAGE_INDEX_LIST);
                    // The add button is shown again because removing images brings the count back
                    // under nine, and refreshImageGrid only ever hides it.
                    addPhotoButton.setVisibility(View.VISIBLE);
                    for (Integer index : indexList) {
                        // intValue forces the remove-by-position overload. Passing the Integer
                        // itself would call remove(Object) and search for an equal element
                        // instead.
                        selectedImages.remove(index.intValue());
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKE_CAPTURE_ACTIVITY_RESULT) {
            if (resultCode == RESULT_OK) {
                String imagePath = null;
                //没有返回Uri时使用拍照前指定的路径
                if (data != null && data.getData() != null) {
                    imagePath = ChatMediaUtils.getFilePathFromUri(this, data.getData());
                }
                // Cameras that return no Uri still write to the file requested in takePhoto, so
                // that path is used instead.
                if (imagePath == null) {
                    imagePath = captureImagePath;
                }
                // A missing or unsupported file shows the load-error toast and stops without
                // opening the preview.
                if (imagePath == null || !ConnectionUtils.isSupportedImageFile(imagePath)) {
                    Toast.makeText(this, R.string.c_msg_file_load_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, ImagePreviewActivity.class);

                // The image's size and byte length are read so the preview can be opened in
                // single-image mode. Its result comes back under request code 504.
                int[] size = ChatMediaUtils.getImageSize(imagePath);
                long length = new File(imagePath).length();
                Image takeImage = new Image(-1L, size[0], size[1], length, null, imagePath);
                ArrayList<Image> takeImages = new ArrayList<>();
                takeImages.add(takeImage);
                intent.putExtra("intent_selected_image", takeImages);
                intent.putExtra("intent_single", true);
                intent.putExtra("ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_INFO_FLOW", true);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW_CREATE_CARD_ACTIVITY_RESULT);
            }
        } else if (requestCode == REQUEST_CODE_PREVIEW_CREATE_CARD_ACTIVITY_RESULT) {
            // This result counts only when the preview returns RESULT_FIRST_USER, not RESULT_OK.
            if (resultCode == RESULT_FIRST_USER && data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<Image> ls = (ArrayList<Image>) data.getSerializableExtra("result_selected_image");
                selectedImages.addAll(ls);
            }
        }
    }

    /**
     * In grid mode, the activity closes without asking only when both the text and the image list
     * are empty. In web mode, it asks whenever a card has been loaded.
     */
    @Override
    public void onBackPressed() {
        if (showGridLayout) {
            if (TextUtils.isEmpty(contentEdit.getText()) && (selectedImages.size() == 0)) {
                finish();
            } else {
                showExitConfirm();
            }
        } else {
            if (webPageData != null) {
                showExitConfirm();
            } else {
                finish();
            }
        }
    }

    /**
     * Handles two views: the add button in the grid and the send text view inside the menu action
     * view.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_gridlayout_pluse) {
            choosePicDialog = ChoosePicDialog.newInstance(new CreatedInfoFlowImagePicker(this));
            choosePicDialog.show(getSupportFragmentManager(), "CreatedInfoFlowActivity_ChoosePicDialog");
        } else if (viewId == R.id.tv_send_infoflow) {
            LogAgent2.logAction(101265);
            if (beyondLimit) {
                Toast.makeText(this, getResources().getString(R.string.cc_660_toast_info_beyond_thousand),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Sending is blocked only when there are no images, no web data and fewer than 15
            // characters. For example, 14 characters with no images shows the toast, while one
            // image with empty text passes.
            boolean textIsNull = (selectedImages == null
                    || selectedImages.size() == 0)
                    && webPageData == null && contentEdit.getText().length() < 15;
            if (textIsNull) {
                Toast.makeText(this, R.string.cc_info_1_0_infoflow_text_less, Toast.LENGTH_LONG).show();
                return;
            }
            if (limitedNext) {
                showLimitDialog();
            } else {
                // Image work happens on a separate thread once every check has passed.
                new Thread(new ThumbnailLoader(this)).start();
            }
        }
    }

    void showLimitDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.cc_info_1_0_infoflow_limited_next);
        builder.setPositiveButton(R.string.ok_button, null);
        builder.create().show();
    }

    /**
     * Finishes at once when there is no user id. setContentView must come before the view lookups.
     * Only the plain-launch branch inflates the inner layout here; a link share inflates it when
     * WebLinkTask finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_created_infoflow);
        String myId = ChatHelper.getUserId();
        if (TextUtils.isEmpty(myId)) {
            finish();
            return;
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        gridLeftSpacing = getResources().getDimensionPixelOffset(R.dimen.iv_gridlayout_horizontal_spacing_left);
        imageSpacing = getResources().getDimensionPixelOffset(R.dimen.iv_gridlayout_horizontal_spacing);
        imageLoader = ImageLoader2.getInstance(handler);

        innerViewStub = (ViewStub) findViewById(R.id.pnl_vs_info_flow);
        findViewById(R.id.ll_content);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        contentEdit = (EditText) findViewById(R.id.et_edit_info_flow);
        contentEdit.setOnTouchListener(new InfoFlowEditTouchListener(this));

        beyondContentView = (TextView) findViewById(R.id.tv_beyond_content);
        TextView infoFlowHint = (TextView) findViewById(R.id.tv_infoflow_hint);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference key is suffixed with the user id, so each account keeps its own setting,
        // and the default is true.
        recommendStranger = prefs.getBoolean("setting_swticher_preference" + myId, true);

        Intent i = getIntent();
        if (null != i) {
            infoFlowType = i.getIntExtra(EXTRA_KEY_INFO_FLOW_TYPE, 0);

            String infoFlowTypeName = InfoFlowUtil.getInfoTypeName(this, infoFlowType);
            ChatMediaUtils.logInfo(TAG, new StringBuilder().append("Created InfoFlow TypeId= ").append(infoFlowType)
                    .append(" TypeName: ").append(infoFlowTypeName).toString());
            if (!TextUtils.isEmpty(infoFlowTypeName)) {
                setTitle(infoFlowTypeName);
            } else {
                setTitle(null);
            }
            String contentHint = InfoFlowUtil.getInfoTypeHint(this, infoFlowType);

            if (!TextUtils.isEmpty(contentHint)) {
                contentEdit.setHint(contentHint);
            }

            // Any locale other than the two listed tags is mapped to "en-us". For example, "fr-fr"
            // becomes "en-us" before the cached types are loaded.
            String localeTag = ChatMediaUtils.getLocaleTag();
            if (!localeTag.equals("zh-tw") && !localeTag.equals("zh-cn")) {
                localeTag = "en-us";
            }
            InfoTypeList infoTypeList = InfoFlowCacheManager.getInstance().loadInfoTypes(localeTag);
            String info = null;
            if (infoTypeList != null) {
                info = infoTypeList.info_hint;
            }
            if (info == null) {
                info = "";
            }

            // Repeats the same locale mapping to load the extra hint text.
            String hintLocalTag = ChatMediaUtils.getLocaleTag();
            if (!hintLocalTag.equals("zh-tw") && !hintLocalTag.equals("zh-cn")) {
                hintLocalTag = "en-us";
            }
            InfoTypeList infoTypeListForLocal = InfoFlowCacheManager.getInstance().loadInfoTypes(hintLocalTag);
            String extra = null;
            if (infoTypeListForLocal != null) {
                extra = infoTypeListForLocal.info_hint_extra;
            }
            if (extra == null) {
                extra = "";
            }
            // When either part is non-empty, the hint becomes the info text followed by an anchor
            // that wraps the extra text.
            if (!TextUtils.isEmpty(info) || !TextUtils.isEmpty(extra)) {
                String htmlHint = info + "<a href=\"https://short.example/info-help\" >";
                htmlHint += extra + "</a>";
                Spanned spanned = Html.fromHtml(htmlHint);
                infoFlowHint.setMovementMethod(LinkMovementMethod.getInstance());
                infoFlowHint.setText(spanned);
                // Once a movement method is set, the TextView stores its text as a Spannable, so
                // the URL spans can be read back from it. clearSpans drops every span on the copy,
                // and each URLSpan range is then covered by a CreatedInfoFlowLinkClickListener
                // instead.
                CharSequence text = infoFlowHint.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();
                    for (int i1 = 0; i1 < urls.length; i1++) {
                        String url = urls[i1].getURL();
                        CreatedInfoFlowLinkClickListener listener =
                                new CreatedInfoFlowLinkClickListener(this, url);
                        style.setSpan(listener, sp.getSpanStart(urls[i1]),
                                sp.getSpanEnd(urls[i1]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    infoFlowHint.setText(style);
                }
            } else {
                infoFlowHint.setVisibility(View.GONE);
            }


            String action = i.getAction();
            String type = i.getType();
            // Dispatches on the intent's action and MIME type. The order of these branches decides
            // which share path wins.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.equals("text/plain")) {
                    isShareStart = true;
                    handleTextShare(i);
                } else if (type.startsWith("image/")) {
                    isShareStart = true;

                    // miui 分享图片时，链接放在 com.miui.share.extra.url 中
                    Bundle extras = i.getExtras();
                    isWebShareImage = false;
                    if (extras != null) {
                        // A valid web URL under that extra key makes the shared image be posted as
                        // a link card rather than as an image.
                        if (extras.keySet().contains("com.miui.share.extra.url")) {
                            String shareUrl = extras.getString("com.miui.share.extra.url");
                            isWebShareImage = Util.isWebUrl(shareUrl);
                        }
                    }
                    if (isWebShareImage) { //按网页链接分享
                        Bundle tmpExtras = i.getExtras();
                        if (tmpExtras != null) {
                            // getExtras returns a copy, so the original EXTRA_TEXT is read into
                            // the subject before the next line overwrites EXTRA_TEXT with the
                            // share URL that handleTextShare reads.
                            i.putExtra(Intent.EXTRA_SUBJECT, tmpExtras.getString("android.intent.extra.TEXT"));
                            i.putExtra(Intent.EXTRA_TEXT, tmpExtras.getString("com.miui.share.extra.url"));
                        }
                        handleTextShare(i);
                    } else {
                        // The list must exist before the worker thread started inside
                        // handleSingleImageShare adds to it.
                        selectedImages = new ArrayList<>();
                        handleSingleImageShare(i);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    isShareStart = true;
                    selectedImages = new ArrayList<>();
                    handleMultiImageShare(i);
                }
            } else if (TextUtils.equals("com.pelrofen.camcard.ACTION_SHARE_TO_INFOFLOW", action)) {
                isShareStart = true;
                showGridLayout = false;
                String thumb = i.getStringExtra("web_thumb");
                String url = i.getStringExtra("web_url");
                String summary = i.getStringExtra("web_description");
                String title = i.getStringExtra("web_title");
                startWebShare(url, title, thumb, summary);
            } else {
                selectedImages = new ArrayList<>();
                setupInnerLayout(showGridLayout);
            }
        }
        // The limit check only runs when the device is online, a user id exists and the user is
        // not kicked out.
        boolean available = ChatMediaUtils.isNetworkAvailable(this);
        final String userId = ChatHelper.getUserId();
        if (available && !TextUtils.isEmpty(userId) && !CCIMPolicy.isKickedOut()) {
            new Thread(new LimitCheckTask()).start();
        }
    }

    /**
     * Fetches the posting limit on a worker thread. It shows the dialog only when the response
     * succeeded, is limited and carries a template, and only if the activity is not finishing. The
     * dialog is built on the UI thread through runOnUiThread.
     */
    class LimitCheckTask implements Runnable {
        final CreatedInfoFlowActivity activity = CreatedInfoFlowActivity.this;

        @Override
        public void run() {
            InfoflowLimit limit = InfoFlowApi.getInfoFlowLimit();
            if (limit != null && limit.isSuccess() && limit.data != null && limit.data.isLimited()
                    && limit.data.template != null) {
                if (!isFinishing()) {
                    runOnUiThread(new LimitDialogRunnable(this, limit.data));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_info_flow, menu);
        sendMenuItem = menu.findItem(R.id.menu_send_info_flow);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When a dialog reporting to this listener is dismissed while no type is set, the activity
     * closes instead of staying open without a type.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (infoFlowType == 0) {
            finish();
        }
    }

    /**
     * The home button goes through onBackPressed, so it gets the same exit confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The action view is set again on every call, so the send click listener has to be re-bound
     * each time. In grid mode, text that trims to empty with no images gives the disabled view; "
     * " counts as empty. In web mode the send view is always enabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean firstCondition = (null != sendMenuItem);
        if (firstCondition) {
            if (showGridLayout && TextUtils.isEmpty(contentEdit.getText().toString().trim())
                    && selectedImages.size() == 0) {
                sendMenuItem.setActionView(R.layout.pnl_menu_infoflow_send_disable);
                sendMenuItem.setEnabled(false);
                return true;
            } else {
                sendMenuItem.setActionView(R.layout.pnl_menu_infoflow_send);
                sendMenuItem.setEnabled(true);
                TextView tv = (TextView) sendMenuItem.getActionView().findViewById(R.id.tv_send_infoflow);
                if (tv != null) {
                    tv.setOnClickListener(this);
                }
                return super.onPrepareOptionsMenu(menu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request code 123 is matched here. The actual permission state is checked with
     * checkSelfPermission rather than trusting grantResults, and a granted camera permission
     * starts the capture at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA) &&
                                ActivityCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                            takePhoto();
                            cameraPermissionGranted = true;
                            return;
                        }
                    }
                }
                cameraPermissionGranted = false;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restores the same fields that onSaveInstanceState wrote in grid mode. It does so before
     * calling super, so they are set before the remaining restore steps.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        showGridLayout = savedInstanceState.getBoolean(EXTRAKEY_SHOW_GRIDE_LAYOUT);
        if (showGridLayout) {
            selectedImages = (ArrayList<Image>) savedInstanceState.getSerializable(EXTRAKEY_IMAGES);
            recommendStranger = savedInstanceState.getBoolean(EXTRAKEY_IS_RECOMMEND_STRANGERS);
            captureImagePath = savedInstanceState.getString(EXTRAKEY_TAKE_CAPTURE_IMAGE_PATH);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // While no type is chosen, the same type dialog instance is shown on resume unless it is
        // already added.
        if (infoFlowType == 0) {
            if (infoFlowTypeDialog == null) {
                infoFlowTypeDialog = InfoTypeDialogFragment.newInstance(new CreatedInfoFlowTypeListener(this));
            }
            if (!infoFlowTypeDialog.isAdded()) {
                infoFlowTypeDialog.show(getSupportFragmentManager(), "CreatedInfoFlowActivity_ChooseCreatedInfoFlowTypeDialog");
            }
        }
        // Rebuilds the grid from `selectedImages` on every resume, which picks up results from the
        // picker, the camera and the viewer. It then invalidates the menu so the send state is
        // updated.
        if (showGridLayout && selectedImages != null) {
            clearImageViews();
            refreshImageGrid();
            invalidateOptionsMenu();
        }
        boolean available = ChatMediaUtils.isNetworkAvailable(this);
        final String userId = ChatHelper.getUserId();
        // This is the reverse of the onCreate test: when the user is kicked out, the channel
        // service is started again.
        if (available && !TextUtils.isEmpty(userId) && CCIMPolicy.isKickedOut()) {
            GroupHeadUtil.startChannelService(this);
        }
        super.onResume();
    }

    /**
     * Writes the capture path only when it has been set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRAKEY_SHOW_GRIDE_LAYOUT, showGridLayout);
        if (showGridLayout) {
            outState.putSerializable(EXTRAKEY_IMAGES, selectedImages);
            outState.putBoolean(EXTRAKEY_IS_RECOMMEND_STRANGERS, recommendStranger);
            if (!TextUtils.isEmpty(captureImagePath)) {
                outState.putString(EXTRAKEY_TAKE_CAPTURE_IMAGE_PATH, captureImagePath);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses the progress dialog and the picture chooser if they are showing when the activity
     * stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (null != choosePicDialog && null != choosePicDialog.getDialog()
                && choosePicDialog.getDialog().isShowing()) {
            choosePicDialog.dismiss();
        }
    }

    private void startWebShare(String url, String title, String thumbPath, String summary) {
        new WebLinkTask(url, thumbPath, summary).execute(new String[]{url, title});
    }

    /**
     * Exactly one of the two constructors sets a field. run adds the images on this worker thread
     * and then sends what 1 to the activity's handler.
     */
    private class ShareUriTask implements Runnable {

        Uri shareUri;
        ArrayList<Uri> shareUris;

        ShareUriTask(Uri u) {
            shareUri = u;
        }

        ShareUriTask(ArrayList<Uri> us) {
            shareUris = us;
        }

        @Override
        public void run() {
            if (null == shareUri && null == shareUris) {
                return;
            }
            if (null != shareUri) {
                addImageFromUri(shareUri);
                handler.sendEmptyMessage(1);
            } else if (null != shareUris) { //多图分享时，只选九张图
                // At most the first nine URIs are used. With 12 shared URIs, indexes 0 to 8 are
                // added; with 5, all 5 are added.
                if (shareUris.size() < 9) {
                    for (Uri uri : shareUris) {
                        addImageFromUri(uri);
                    }
                } else {
                    for (int i = 0; i < 9; i++) {
                        addImageFromUri(shareUris.get(i));
                    }
                }
                handler.sendEmptyMessage(1);
            }
        }

    }

    /**
     * The listener is only attached through newInstance. The chooser's item clicks go to
     * CameraPermissionClickListener.
     */
    public static class ChoosePicDialog extends DialogFragment {

        ChoosePicListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            build.setItems(getResources().getStringArray(R.array.array_created_choose_or_takephoto),
                    new CameraPermissionClickListener(this));
            return build.create();
        }

        public static ChoosePicDialog newInstance(ChoosePicListener l) {
            ChoosePicDialog dialog = new ChoosePicDialog();
            dialog.listener = l;
            return dialog;
        }
    }

    public interface ChoosePicListener {
        /** Opens the picture chooser for the pictures still allowed. */
        void pickImages();
    }

    /**
     * Reads the list index stored in the view tag by refreshImageGrid and opens the viewer with
     * the whole list. Removals come back under request code 502.
     */
    private class ImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            //InfoFlow需要查看大图
            Intent intent = new Intent(CreatedInfoFlowActivity.this, ShowMediaInfoActivity.class);
            intent.putExtra("infoFlowImagePath", selectedImages);
            intent.putExtra("infoFlowImageIndex", tag);
            startActivityForResult(intent, REQUEST_CODE_EDIT_INFO_FLOW_IMAGE);
        }

    }

    /**
     * 文字的链接分享
     */
    class WebLinkTask extends AsyncTask {

        /**
         * True only when the URL passes Util.isWebUrl. It decides whether onPostExecute shows a
         * link card or falls back to grid mode with the link as text.
         */
        boolean succeeded;
        String url;
        String summary;
        String thumbPath;

        public WebLinkTask(String url, String thumbPath, String summary) {
            this.url = url;
            this.thumbPath = thumbPath;
            this.summary = summary;
        }

        /**
         * Picks a thumbnail source. With no thumb path and no summary, it uses the shared image
         * stream when the share is a web image share, and otherwise the calling app's icon. In the
         * remaining case it decodes thumbPath. Thumbnails are cut to the grid cell dimensions and
         * saved to a file, and the icon field is set only if that file exists.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            String[] resultParams = (String[]) params;
            int height = getResources().getDimensionPixelSize(R.dimen.iv_gridlayout_height);
            int width = getResources().getDimensionPixelSize(R.dimen.iv_gridlayout_width);

            succeeded = Util.isWebUrl(resultParams[0]);
            WebPageData data = new WebPageData(null);
            data.title = resultParams[1];
            data.url = resultParams[0];
            String uri = "";
            if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(summary)) {
                if (isWebShareImage) {
                    String webThumb = TianShuAPI.getFileName(url);
                    uri = Const.imOriginalDir + webThumb;
                    Intent intent = getIntent();
                    Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    Bitmap bmp = null;
                    if (stream != null) {
                        try {
                            bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bmp != null) {
                        // OPTIONS_RECYCLE_INPUT recycles the source bitmap once the thumbnail has
                        // been cut from it.
                        thumbBitmap = ThumbnailUtils.extractThumbnail(bmp, width, height,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        ChatMediaUtils.saveBitmap(uri, thumbBitmap);
                    } else {
                        try {
                            PackageManager packageManager = getPackageManager();
                            String callingPackage = getCallingPackage();
                            ApplicationInfo info = packageManager.getApplicationInfo(callingPackage, 0);
                            // 使用调用方应用的图标
                            Drawable d = info.loadIcon(packageManager);
                            if (d != null) {
                                // The icon file is named after the application class name under
                                // the original-image directory.
                                uri = Const.imOriginalDir + info.className;
                                Bitmap bitmap = InfoFlowUtil.drawableToBitmap(d);
                                if (bitmap != null) {

                                    thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                            width, height,
                                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                                    ChatMediaUtils.saveBitmap(uri, thumbBitmap);

                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "From WebLink share--Get App ICON ERROR", e);
                        }
                    }
                } else {
                    try {

                        PackageManager packageManager = getPackageManager();
                        String callingPackage = getCallingPackage();
                        // getCallingPackage is null when the activity was not started for a
                        // result, so the icon lookup is skipped in that case.
                        if (callingPackage != null) {
                            ApplicationInfo info = packageManager.getApplicationInfo(callingPackage, 0);
                            // 使用调用方应用的图标
                            Drawable d = info.loadIcon(packageManager);
                            if (d != null) {
                                uri = Const.imOriginalDir + info.className;
                                Bitmap bitmap = InfoFlowUtil.drawableToBitmap(d);
                                if (bitmap != null) {

                                    thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                            width, height,
                                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                                    ChatMediaUtils.saveBitmap(uri, thumbBitmap);

                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "From WebLink share--Get App ICON ERROR", e);
                    }
                }
            } else {
                String webThumb = TianShuAPI.getFileName(url);
                uri = Const.imOriginalDir + webThumb;
                // A path inside private app data is not decoded, so no thumbnail is made from it.
                Bitmap bitmap = isAppPrivatePath(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath);
                if (bitmap != null) {
                    thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap,
                            width, height,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    if (thumbBitmap != null) {
                        // A PNG source is saved as PNG; any other source goes through the default
                        // save.
                        if (ConnectionUtils.isPngFile(thumbPath)) {
                            ChatMediaUtils.saveBitmap(uri, thumbBitmap, Bitmap.CompressFormat.PNG);
                        } else {
                            ChatMediaUtils.saveBitmap(uri, thumbBitmap);
                        }

                    }
                }
            }
            // The icon field is set only when a thumbnail file was actually written, and is null
            // otherwise.
            if (!TextUtils.isEmpty(uri) && new File(uri).exists()) {
                data.icon = "file://" + uri;
            } else {
                data.icon = null;
            }
            if (!TextUtils.isEmpty(summary)) {
                data.setSummery(summary);
            }
            return data;
        }

        @Override
        protected void onPostExecute(Object resultWebPageData) {
            WebPageData webPageData = (WebPageData) resultWebPageData;
            CreatedInfoFlowActivity.this.webPageData = webPageData;
            if (succeeded) {
                showGridLayout = false;
                setupInnerLayout(showGridLayout);
                if (null == thumbBitmap) {
                    webImageView.setImageDrawable(getResources().getDrawable(R.drawable.unknown_link));
                } else {
                    webImageView.setImageBitmap(thumbBitmap);
                    if (thumbBitmap.isRecycled()) {
                        thumbBitmap.recycle();
                    }

                }
                // The card text is the title plus the summary on a new line, or the title alone,
                // or just the URL when there is no title.
                if (!TextUtils.isEmpty(CreatedInfoFlowActivity.this.webPageData.getTitle())) {
                    if (!TextUtils.isEmpty(webPageData.getSummery())) {
                        webContentView.setText(CreatedInfoFlowActivity.this.webPageData.getTitle() + "\n" + webPageData.getSummery());
                    } else {
                        webContentView.setText(CreatedInfoFlowActivity.this.webPageData.getTitle());
                    }
                } else if (!TextUtils.isEmpty(CreatedInfoFlowActivity.this.webPageData.getUrl())) {
                    webContentView.setText(CreatedInfoFlowActivity.this.webPageData.getUrl());
                }
            } else {
                selectedImages = new ArrayList<Image>();
                showGridLayout = true;
                if (!TextUtils.isEmpty(CreatedInfoFlowActivity.this.webPageData.getTitle()) && !TextUtils.isEmpty(CreatedInfoFlowActivity.this.webPageData.getUrl())) {
                    // When both are present, the URL and the title are joined with no separator;
                    // otherwise whichever one exists is used.
                    contentEdit.setText(webPageData.getUrl() + webPageData.getTitle());
                } else if (!TextUtils.isEmpty(CreatedInfoFlowActivity.this.webPageData.getTitle())) {
                    contentEdit.setText(CreatedInfoFlowActivity.this.webPageData.getTitle());
                } else if (!TextUtils.isEmpty(CreatedInfoFlowActivity.this.webPageData.getUrl())) {
                    contentEdit.setText(CreatedInfoFlowActivity.this.webPageData.getUrl());
                }
                setupInnerLayout(showGridLayout);
            }
        }

    }

    /**
     * Inflates one of two stub layouts and caches its views. A ViewStub can only be inflated once,
     * so this must run at most once per activity instance. Each call also adds another text
     * watcher to the content field.
     */
    void setupInnerLayout(boolean isShowGridLayout) {
        if (isShowGridLayout) {
            innerViewStub.setLayoutResource(R.layout.pnl_stub_inner_info_flow);
            innerView = innerViewStub.inflate();
            photoGrid = (GridLayout) innerView.findViewById(R.id.photo_grid_infoflow);
            photoGrid.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams photoGridParams = (RelativeLayout.LayoutParams) photoGrid.getLayoutParams();
            photoGridParams.leftMargin = 0;
            photoGridParams.rightMargin = 0;
            photoGrid.setLayoutParams(photoGridParams);

            //set up plus
            addPhotoButton = (DrawableCenterTextView) innerView.findViewById(R.id.iv_gridlayout_pluse);
            GridLayout.LayoutParams addParams = (GridLayout.LayoutParams) addPhotoButton.getLayoutParams();
            // 每行三张图，每张图左右各有一个间距
            int width = screenWidth - imageSpacing * 6;
            imageSize = (width - gridLeftSpacing * 2) / 3;
            imageSize -= ChatMediaUtils.dpToPx(getApplicationContext(), 1.0F);
            addParams.setMargins(imageSpacing, imageSpacing, imageSpacing, imageSpacing);
            addParams.height = imageSize;
            addParams.width = imageSize;
            addPhotoButton.setLayoutParams(addParams);
            addPhotoButton.setOnClickListener(this);

        } else {
            innerViewStub.setLayoutResource(R.layout.pnl_stub_outer_transmit);
            innerView = innerViewStub.inflate();
            webImageView = (ImageView) innerView.findViewById(R.id.iv_image_from_web);
            webContentView = (TextView) innerView.findViewById(R.id.tv_web_content);
        }
        contentEdit.addTextChangedListener(new CreatedInfoFlowTextWatcher(this));
    }

    //链接使用链接颜色，不显示下划线
    abstract class LinkSpan extends ClickableSpan {

        /**
         * Subclasses supply onClick; this override only changes how the link is painted.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }


    }

    /**
     * Shows the kickoff dialog only for the "IM" type with progress 1. kickoffShown stops it from
     * being built a second time for this activity.
     */
    @Override
    public void onProgress(String type, int progress) {
    final String IM = "IM";
        if (TextUtils.equals(IM, type)
                && progress == 1
                && !kickoffShown) {
            kickoffShown = true;
            androidx.appcompat.app.AlertDialog.Builder alertDlg = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDlg.setTitle(R.string.c_im_kickoff_dialog_title);
            alertDlg.setCancelable(false);
            alertDlg.setMessage(R.string.cc_670_tips_infoflow_kickoff);
            alertDlg.setPositiveButton(R.string.ok_button, new CreatedInfoFlowConfirmListener(this));
            alertDlg.setNegativeButton(R.string.cancle_button, new CreatedInfoFlowCloseListener(this));
            Dialog kickoffDialog = alertDlg.create();
            kickoffDialog.setOnDismissListener(new CreatedInfoFlowDismissListener(this));
            kickoffDialog.show();

        }
    }

    /**
     * A web button opens its target and then closes this screen. An app button leaves the screen
     * open. Any other button just closes it.
     */
    void handleLimitButton(InfoflowLimit.ButtonContent button) {
        if (button.isJump2Web()) {
            WebViewActivity.start(this, button.target);
            finish();
        } else if (!button.isJump2App()) {
            finish();
        }
    }
}
