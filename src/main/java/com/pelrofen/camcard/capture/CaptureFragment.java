/*
 * Runs the card camera screen: it scans live preview frames for QR codes and focus points, then
 * recognises and processes a captured photo before the contact editor opens. onPreviewBuffer runs
 * for each preview frame. onPreviewFrame takes the shot, tries a QR decode and starts a
 * RecognizeTask thread, which runs card recognition and, when trimming is enabled, calls
 * handleResult on that same thread. handleResult rotates and scales the image file, may post the
 * recognised feature, detects the card edges, trims and enhances, and reports each stage to
 * uiHandler by message id. Trim previews come from a small thread pool fed by engine callbacks,
 * and trimLock with its flags coordinates that pool with the worker. Flags such as isFromMyCard,
 * isVerifyMyCard and isTakeBossCards come partly from the activity intent and decide whether
 * results go to the editor, a confirm screen, preferences or the caller.
 */
package com.pelrofen.camcard.capture;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.ImageProcessFragment;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.PostFeatureTask;
import com.pelrofen.camcard.SchemeJumpHelper;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.TrimAndEnhanceConfirmActivity;
import com.pelrofen.camcard.mycard.VerifyCardPrefs;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.FrameCallback;
import com.pelrofen.camera.PhotoModule;
import com.pelrofen.camera.PreviewFrameLayout;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.nativelib.FocusAreaUtil;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.CardWidgetInfo;
import com.pelrofen.util.PropertyReader;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.view.AnimationImageView2;
import com.pelrofen.view.ImageProcessView2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptureFragment extends Fragment implements FrameCallback,
        View.OnClickListener {
    private static final String TAG = "CaptureFragment";
    /**
     * Message ids the worker sends to uiHandler: 2 when processing stops because the capture was
     * cancelled, 6 with a string id in arg1 naming the current step, and 8 at the start of
     * handleResult. Other ids are sent as plain numbers: 0 and 1 from handleResult, 3 and 4 from
     * engine progress, and 5 from trim tasks.
     */
    private static final int HANDLER_MSGID_CANCELED = 2;
    private static final int HANDLER_MSGID_UPDATE_STEP = 6;
    private static final int HANDLER_MSGID_DISMISS_UI = 0x8;

    /**
     * Views bound in onCreateView; the processing views and mainContent's background are reset in
     * onActivityResult when the editor is cancelled.
     */
    View mainContent;
    ImageProcessView2 animationView;
    ProgressBar progressBar;
    TextView moreButton;
    AnimationImageView2 dealImageView;
    ProgressBar dealProgressBar;
    TextView dealStepView;
    View dealLayout;
    LinearLayout modeChangePanel;
    TextView commonModeView;
    TextView secretaryModeView;

    /**
     * Set in onDestroy, and also when the 0.75 thumbnail downscale runs out of memory; either one
     * makes isCaptureCancelled true, so the worker stops at its next check. Trim callbacks also
     * read it to shut down a pool created after destruction.
     */
    public boolean isDestroyed = false;

    /**
     * Display-sized copy of the capture. handleResult replaces it with a sampled, 0.75-scaled
     * decode, trim tasks draw into that decode, and onDestroy recycles it.
     */
    Bitmap thumbBitmap;
    /**
     * Generated once for the first preview size and reused for every later frame.
     */
    int[] focusPoints;
    /**
     * Size of the latest preview buffer, handed with the captured frame to animationView in
     * onPreviewFrame.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Four x,y corner pairs passed with the captured frame to animationView.
     */
    private int[] lastCorners = new int[8];

    /**
     * Created lazily by the first trim callback and shut down in onDestroy.
     */
    private ExecutorService trimExecutor;
    /**
     * Scratch bitmap reused across steps: first the 0.75 downscale result, then the source copy
     * that trim tasks read, then the enhanced overlay.
     */
    private Bitmap trimmedBitmap;
    private CardWidgetInfo cardWidgetInfo;

    /**
     * Server feature task state returned by BcrApplication.postFeature. It is null when nothing
     * was posted or the post threw. Its done flag and result decide which extras startEditContact
     * adds.
     */
    PostFeatureTask.FeatureTaskState scanResult;
    BCREngine.ResultCard resultCard;
    /**
     * Path of the scaled image kept from before enhancement. It stays null until handleResult
     * reaches its end, and while it is null, imagePath is used as the image path.
     */
    String cardImagePath;

    private boolean isThirdParty = false;
    /**
     * Turned off for my card and in boss-card mode; it gates QR decoding of both preview buffers
     * and the captured photo.
     */
    boolean qrScanEnabled = true;
    private boolean jumpToScanner = false;
    boolean isFromMyCard = false;
    int cameraRotation = 0;
    /**
     * Stays true until a preview buffer can set the preview frame's aspect ratio.
     */
    private boolean aspectPending = true;

    /**
     * Path of the captured file; handleResult rewrites it in place, first rotated and scaled, then
     * trimmed and enhanced.
     */
    String imagePath;
    /**
     * Width and height of the capture before scaling, used for corner mapping and passed to the
     * editor.
     */
    private int[] originalSize;

    private String takePhotoSource = null;

    /**
     * Generated only for a logged-in feature post and forwarded to the editor as EXTRA_NEW_VCF_ID.
     */
    private String newVcfId = null;
    /**
     * Longer side of the scaled file divided by the longer side of the original, capped at 1.
     */
    private float scaleRatio = 1;

    private boolean isVerifyMyCard = false;
    /**
     * edit_contact_from of the result intent, 2 by default; a finished feature result adds
     * from_take_photo only in mode 2.
     */
    int editFromMode;
    /**
     * When set, checkDuplicateCard returns the paths to the caller instead of showing the dialog
     * or the editor.
     */
    boolean frontImageOnlyTrim = false;
    private boolean isMyCardExper = false;
    private boolean isFromCardHolder;
    private CaptureProcessListener scanListener;
    /**
     * trimDone is set once the thumbnail is ready, and trimLock is notified at that point.
     * trimLock also guards maxTrimProgress, and the worker waits on it after trimming while
     * trimFinished is false. maxTrimProgress is the highest progress any trim task has finished,
     * so older tasks are discarded.
     */
    boolean trimDone = false;
    Object trimLock = new Object();
    boolean trimFinished = false;
    int maxTrimProgress = 0;

    /**
     * Read from the activity extras when the editor opens; when true, the capture activity is kept
     * instead of finished.
     */
    private boolean captureFromCardHolder = false;
    boolean isTakeBossCards = false;

    /**
     * switchModeSecret is copied into the next intent's extras as EXTRA_SWITCH_MODE_SECRET by
     * RecognizeTask.
     */
    boolean isSecretaryMode = false;
    boolean switchModeSecret = false;

    /**
     * Receives step messages and posted runnables from worker threads; it is bound to the looper
     * of the thread that constructs the fragment.
     */
    Handler uiHandler = new CaptureHandler(this);


    /**
     * Removes the extras that one capture adds for the editor. Copying an older intent's extras
     * therefore cannot carry over a previous vcf, hypercard data, feature task or new vcf id. A
     * null intent is ignored.
     */
    public static void clearCaptureExtras(Intent intent) {
        if (intent != null) {
            intent.removeExtra("from_take_photo");
            intent.removeExtra("vcf_content");
            intent.removeExtra("hypercard_id");
            intent.removeExtra("hypercard_path");
            intent.removeExtra("hypercard_timpstamp");
            intent.removeExtra("feature_task_id");
            intent.removeExtra("EXTRA_NEW_VCF_ID");
        }
    }

    /**
     * Forwarded to the my-card confirm screen as IS_NEED_SHOW_SAVE_MENU.
     */
    boolean showSaveMenu = false;

    public CaptureFragment() {
    }

    /**
     * Shows the camera control panel once the hosting activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            ((CameraActivity) getActivity()).getControlPanel().setShowing(true);
        }
    }

    /**
     * Handles two request codes: 100 for a picked image and 104 for the contact editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Uri uri = data.getData();
            int imageType = ColorResolver.getImageType(getActivity(), uri);
            // Image type 1 opens the image viewer with the group id and my-card flag, and this
            // activity closes. Type -1 shows the picture error toast; any other type shows the
            // JPEG error toast.
            if (imageType == 1) {
                if (uri != null) {
                    Intent in = new Intent(getActivity(), ViewImageActivity.class);
                    in.setData(uri);
                    in.putExtra("group_id",
                            ((BcrCaptureActivity) getActivity()).getGroupId());
                    in.putExtra("add_my_card", isFromMyCard);
                    Util.d(TAG, "Start viewImage activity by URI:" + uri);
                    startActivity(in, null);
                    getActivity().finish();
                }
            } else {
                if (imageType == -1) {
                    AppUtils.showFragmentToast(this, R.string.CC61_pic_error, Toast.LENGTH_SHORT);
                } else {
                    AppUtils.showFragmentToast(this, R.string.CC61_jpeg_error, Toast.LENGTH_SHORT);
                }
            }
        } else if (requestCode == 104) {
            // A cancelled edit puts the camera back: processing views are hidden, the shutter is
            // re-enabled, the more button is shown and the background is cleared. The mode switch
            // returns only outside my-card and secretary mode.
            if (resultCode == Activity.RESULT_CANCELED) {
                animationView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                dealLayout.setVisibility(View.GONE);
                ((PhotoModule) ((CameraActivity) getActivity()).getControlPanel()).setShutterEnabled(true);
                moreButton.setVisibility(View.VISIBLE);
                mainContent.setBackgroundResource(R.color.color_transparent);
                if (!isFromMyCard && !isSecretaryMode) {
                    ((CameraActivity) getActivity()).setModeSwitchVisible(true);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // A successful edit records KEY_IS_OR_NOT_CAPTURE with a synchronous commit, then
                // closes the activity.
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).edit().putBoolean("KEY_IS_OR_NOT_CAPTURE", true).commit();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

    }

    /**
     * The chooser is started from the activity, so request 51 comes back to the activity's
     * onActivityResult, not this fragment's. My-card captures allow one image; all others allow up
     * to 100.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_more) {
            Intent intent = new Intent(getActivity(), ChooseImageActivity.class);
            intent.putExtra("ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_ADD_CARDS", true);
            int max = 0;
            if (isFromMyCard) {
                max = 1;
            } else {
                max = 100;
            }
            intent.putExtra("ChooseImageActivity.EXTRA_MAX_SIZE", max);
            getActivity().startActivityForResult(intent, 51);
            AppUtils.reportWithTimestamp(1000L, getActivity(), 110052, null);
        }
    }

    /**
     * getArguments must be non-null here. My-card capture turns QR scanning off, and aspectPending
     * is reset so the next preview buffer sets the frame aspect again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        isThirdParty = bundle.getBoolean("EXTRA_IS_THIRD_PARTY", false);
        isFromMyCard = bundle.getBoolean("add_my_card", false);
        showSaveMenu = bundle.getBoolean("IS_NEED_SHOW_SAVE_MENU", false);
        if (isFromMyCard) {
            qrScanEnabled = false;
        }
        jumpToScanner = bundle.getBoolean("jump_to_scanner", false);
        isFromCardHolder = bundle.getBoolean("CardHolderList.isFromCardHolder", false);
        isDestroyed = false;
        aspectPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture, container, false);
        mainContent = view.findViewById(R.id.main_content);
        animationView = (ImageProcessView2) view
                .findViewById(R.id.animation_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_reg);
        moreButton = (TextView) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        dealImageView = (AnimationImageView2) view.findViewById(R.id.deal_imageview);
        dealProgressBar = (ProgressBar) view.findViewById(R.id.deal_progressbar);
        dealStepView = (TextView) view.findViewById(R.id.deal_step);
        dealLayout = view.findViewById(R.id.rl_deal_layout);
        modeChangePanel = (LinearLayout) view.findViewById(R.id.mode_change_panel);
        commonModeView = (TextView) view.findViewById(R.id.common_mode);
        secretaryModeView = (TextView) view.findViewById(R.id.secretary_mode);
        // Boss-card mode is entered after moreButton is bound, because enterBossCardMode hides it
        // and needs the activity.
        isTakeBossCards = getArguments().getBoolean("EXTRA_IS_TAKE_BOSS_CARDS", false);
        if (isTakeBossCards) {
            enterBossCardMode();
        }
        return view;
    }

    /**
     * Marks the fragment destroyed so the worker and engine callbacks stop at their next check,
     * then recycles both bitmaps. The trim pool is shut down and uiHandler's pending callbacks and
     * messages are dropped only when a pool was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;

        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }
        if (trimmedBitmap != null && !trimmedBitmap.isRecycled()) {
            trimmedBitmap.recycle();
        }
        if (trimExecutor != null) {
            trimExecutor.shutdown();
            uiHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * The mode panel is shown only for card-holder captures when CloudUtil reports the boss cards
     * view as shown; its click listeners are set again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogAgent.pageView("OS_CCCamera", null);

        if (isFromCardHolder && CloudUtil.isBossCardsViewShown(getActivity())) {
            LogAgent.trace("OS_CCCamera", "scan_for_boss_show", null);
            modeChangePanel.setVisibility(View.VISIBLE);
            commonModeView.setOnClickListener(new ToggleClickListener(this));
            secretaryModeView.setOnClickListener(new ScanBossClickListener(this));
        } else {
            modeChangePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Static forwarder to the private computeCorners.
     */
    static int[][] computeCornersOf(CaptureFragment fragment, int[] corners) {
        return fragment.computeCorners(corners);
    }

    /**
     * In boss-card mode the more button stays GONE whatever visibility is requested.
     */
    final void setMoreButtonVisible(int visibility) {
        if (isTakeBossCards) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(visibility);
        }
    }

    /**
     * Returns imagePath as trimed_image_path, and the pre-enhancement copy as image_path when it
     * exists; otherwise imagePath fills both extras.
     */
    final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("trimed_image_path", imagePath);
        if (cardImagePath == null) {
            intent.putExtra("image_path", imagePath);
        } else {
            intent.putExtra("image_path", cardImagePath);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Polled by the worker between pipeline stages and by engine progress callbacks; true once the
     * fragment is being removed or destroyed, or the activity is finishing.
     */
    boolean isCaptureCancelled() {
        if (isRemoving() || isDestroyed || getActivity().isFinishing()) return true;
        return false;
    }

    /**
     * scanResult and its result must be non-null, because the hypercard data is read before any
     * check.
     */
    void checkDuplicateCard() {

        int count = 0;
        Util.d(TAG, " hcdata " + scanResult.result.getHcdata());
        String hcUserId = scanResult.result.getHcUserId();
        // Duplicates are looked up only for a non-empty hypercard id on a result not cancelled.
        if (!TextUtils.isEmpty(hcUserId) && !this.scanResult.cancelled) {
            // Counts saved cards that carry the same hypercard id; a null cursor leaves the count
            // at 0.
            Cursor c = this.getActivity().getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    new String[]{"_id"},
                    "hypercard_id=?",
                    new String[]{hcUserId}, null);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        }
        // The non-cancelable same-card dialog appears only when a match exists and the capture is
        // not a my-card experiment, an external request or a front-only trim. Example: count 1
        // with frontImageOnlyTrim set skips the dialog and takes the returnResult branch.
        if (count > 0 && !isMyCardExper && !Util.isExternalRequest(this.getActivity().getIntent()) && !frontImageOnlyTrim) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dlg_title)

                    .setMessage(R.string.capture_find_same_card_dialog_title)

                    .setNegativeButton(R.string.capture_find_same_card_dialog_ok,
                            new CancelFinishClickListener(this))

                    .setCancelable(false);
            AppUtils.showDialogPositive(builder,
                    R.string.capture_find_same_card_dialog_cancel,
                    new RetryClickListener(this));
        } else if (frontImageOnlyTrim) {
            returnResult();
        } else {
            startEditContact(scanResult, null, null);
        }

    }

    /**
     * Turns QR scanning off, hides the more button and the mode switch, and writes
     * EXTRA_IS_TAKE_BOSS_CARDS true into the activity intent. That intent's extras are later
     * copied into the intents that RecognizeTask and startEditContact build.
     */
    public void enterBossCardMode() {
        isTakeBossCards = true;
        qrScanEnabled = false;
        if (isTakeBossCards) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        ((BcrCaptureActivity) getActivity()).setModeSwitchVisible(false);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            intent.putExtra("EXTRA_IS_TAKE_BOSS_CARDS", true);
        }
    }

    /**
     * "Save as new" on the same-card dialog: the result goes on to the editor as a new card.
     */
    static void retryWithResult(CaptureFragment fragment, PostFeatureTask.FeatureTaskState scanResult) {
        fragment.startEditContact(scanResult, null, null);
    }

    /**
     * Static forwarder that passes both corner arrays through to startEditContact.
     */
    static void startEditContactOf(CaptureFragment fragment, PostFeatureTask.FeatureTaskState scanResult,
                                   int[] bigCorners, int[] validCorners) {
        fragment.startEditContact(scanResult, bigCorners, validCorners);
    }

    @Override
    public void onPreviewBuffer(byte[] data, int width, int height) {
        // The aspect ratio is set on the first buffer whose animationView parent is a
        // PreviewFrameLayout, and retried on each frame until then. Example: 1280x720 gives 1.777.
        if (aspectPending && animationView != null) {
            ViewParent parent = animationView.getParent();
            if (parent instanceof PreviewFrameLayout) {
                ((PreviewFrameLayout) parent).setAspectRatio(width
                        / (double) height);
                aspectPending = false;
            }
        }
        // Stored for onPreviewFrame, which hands the captured frame to animationView with this
        // size.
        previewWidth = width;
        previewHeight = height;

        // Live QR text goes to tryScanCard when jumpToScanner is set, otherwise to handleQrText;
        // if the activity accepts it, the activity closes and focus work is skipped.
        if (qrScanEnabled) {
            String resultTxt = QREngine
                    .decode(data, width, height);

            Util.d(TAG, "resultTxt " + resultTxt);
            if (!TextUtils.isEmpty(resultTxt)) {
                AppUtils.logStringPair("qr_code regnizate ", resultTxt, TAG);
                if (jumpToScanner) {
                    if (getActivity() != null && ((BcrCaptureActivity) getActivity()).tryScanCard(resultTxt, true)) {
                        getActivity().finish();
                        return;
                    }
                } else {
                    if (getActivity() != null && ((BcrCaptureActivity) getActivity()).handleQrText(resultTxt)) {
                        getActivity().finish();
                        return;
                    }
                }
            }
        }

        // Points are generated only for the first frame's size; later frames reuse them.
        if (focusPoints == null) {
            focusPoints = FocusAreaUtil.generatePoints(width, height);
        }
        FocusAreaUtil.FindFocusPoints(data, width, height,
                focusPoints);
        int[] focusArea;
        if (getActivity() == null) {
            return;
        }
        CameraActivity cameraActivity = (CameraActivity) getActivity();
        PhotoModule photoModule = (PhotoModule) cameraActivity.getControlPanel();
        focusArea = photoModule.getFocusArea();

        // The focus-area point picks from focusPoints. Its y is flipped against the height before
        // setSizes. Example: height 720 and point (400, 100) give v = 620 and u = 400.
        int[] point = FocusAreaUtil.findBestPoint(focusPoints, focusArea[0],
                focusArea[1], width, height);
        if (point != null) {
            int v = height - point[1];
            int u = point[0];
            if (getActivity() != null) {
                ((CameraActivity) getActivity()).getControlPanel().setSizes(v, u, width);
            }

        }
        if (getActivity() != null) {
            ((CameraActivity) getActivity()).getControlPanel().setShowing(true);
        }
    }

    /**
     * My-card and verification captures pass a different set of flags to the recapture dialog than
     * ordinary captures do.
     */
    void showSaveDialog(String srcPath, String destPath) {
        if (isVerifyMyCard || isFromMyCard) {
            SchemeJumpHelper.showRecaptureDialog(getActivity(),
                    srcPath, destPath, true, false, true, 0);
        } else {
            SchemeJumpHelper.showRecaptureDialog(getActivity(),
                    srcPath, destPath, true, true, false, 0);
        }
    }

    /**
     * Animates the mode panel and restyles its labels, then switches the capture mode. The offset
     * is minus half of each label's width, each halved with integer division. Example: widths 120
     * and 81 give -(60 + 40) = -100. The selected label gets 13dip white text and the other 12dip
     * grey.
     */
    static void switchSecretaryMode(CaptureFragment fragment, boolean secretary) {
        fragment.isSecretaryMode = secretary;
        float translationX = fragment.modeChangePanel.getTranslationX();
        if (fragment.isSecretaryMode) {
            // slide the panel so that the secretary mode label is centered
            ObjectAnimator.ofFloat(fragment.modeChangePanel, "translationX", translationX,
                    -(float) (fragment.secretaryModeView.getWidth() / 2 + fragment.commonModeView.getWidth() / 2))
                    .setDuration(300L).start();
        } else {
            // Leaving secretary mode slides the panel back to its resting offset of 0 over the
            // same 300 ms.
            ObjectAnimator.ofFloat(fragment.modeChangePanel, "translationX", translationX, 0.0F)
                    .setDuration(300L).start();
        }
        if (fragment.isSecretaryMode) {
            fragment.commonModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            AppUtils.setFragmentTextColor(fragment, R.color.color_D7D7D7, fragment.commonModeView);
            fragment.secretaryModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
            AppUtils.setFragmentTextColor(fragment, R.color.color_white, fragment.secretaryModeView);
        } else {
            fragment.secretaryModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            AppUtils.setFragmentTextColor(fragment, R.color.color_D7D7D7, fragment.secretaryModeView);
            fragment.commonModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
            AppUtils.setFragmentTextColor(fragment, R.color.color_white, fragment.commonModeView);
        }
        // Leaving secretary mode reverses enterBossCardMode: QR scanning on, more button visible,
        // mode switch shown, and the intent flag set to false.
        if (fragment.isSecretaryMode) {
            fragment.enterBossCardMode();
        } else {
            fragment.isTakeBossCards = false;
            fragment.qrScanEnabled = true;
            fragment.setMoreButtonVisible(View.VISIBLE);
            ((BcrCaptureActivity) fragment.getActivity()).setModeSwitchVisible(true);
            Intent intent = fragment.getActivity().getIntent();
            if (intent != null) {
                intent.putExtra("EXTRA_IS_TAKE_BOSS_CARDS", false);
            }
        }
    }

    /**
     * Handles the captured JPEG. The shutter stays disabled and the more button hidden until a
     * cancelled edit restores them in onActivityResult.
     */
    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        ((BcrCaptureActivity) getActivity()).dismissGuide();
        // INVISIBLE keeps the panel's layout space, unlike GONE.
        if (modeChangePanel.getVisibility() == View.VISIBLE) {
            modeChangePanel.setVisibility(View.INVISIBLE);
        }

        LogAgent2.report(1064);
        LogAgent2.report(4600);

        CloudUtil.sendUserhaviorEvent(getActivity(), System.currentTimeMillis() / 1000,
                110002, null);

        PhotoModule photoModule = (PhotoModule) ((CameraActivity) getActivity())
                .getControlPanel();
        // The display rotation and the last preview size let animationView draw the captured frame
        // in preview orientation.
        cameraRotation = photoModule.getDisplayRotation();
        animationView.setData(data, lastCorners, previewWidth,
                previewHeight, cameraRotation);
        photoModule.setShutterEnabled(false);
        moreButton.setVisibility(View.GONE);

        String zxingResult = null;

        // If the activity accepts the decoded QR text, the capture ends here. Text it rejects is
        // passed to RecognizeTask and attached to the card as a note.
        if (qrScanEnabled) {
            zxingResult = QREngine
                    .decodeJpgByte(data);
        }

        if (zxingResult != null && ((BcrCaptureActivity) getActivity()).handleQrText(zxingResult)) {
            getActivity().finish();
            return false;
        }

        // recognize in background
        Thread thread = new Thread(new RecognizeTask(getActivity(),
                isThirdParty, zxingResult, data));
        // Recognition runs on a new thread, with isThirdParty as the task's directEdit flag; this
        // method returns false without waiting.
        thread.start();
        return false;
    }


    public void setQrScanEnabled(boolean b) {
        this.qrScanEnabled = b;

    }


    /**
     * Runs on RecognizeTask's thread, and its progress reaches the UI through uiHandler. It
     * returns early on cancellation, an unusable image, a failed decode or a cancel between steps.
     * Each early return after decoding releases the engine handles taken so far.
     */
    private void handleResult(Intent newIntent, final Activity activity) {
        if (isCaptureCancelled()) return;
        Uri sourceUri;
        int rotation;
        uiHandler.sendEmptyMessage(HANDLER_MSGID_DISMISS_UI);
        dealImageView.setOverlayBitmap(null);


        // Making newIntent the activity intent means startEditContact later copies these extras,
        // including the original ones RecognizeTask carried over.
        activity.setIntent(newIntent);
        sourceUri = newIntent.getData();
        resultCard = (BCREngine.ResultCard) newIntent.getSerializableExtra("result_card_object");
        isFromMyCard = newIntent.getBooleanExtra("add_my_card", false);
        isVerifyMyCard = newIntent.getBooleanExtra("verify_my_card", false);
        editFromMode = newIntent.getIntExtra("edit_contact_from", 2);
        frontImageOnlyTrim = newIntent.getBooleanExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", false);
        isMyCardExper = newIntent.getBooleanExtra("my_card_exper", false);

        Util.info(TAG, "mIsFromMyCard " + isFromMyCard + " mIsFromVerify " + isVerifyMyCard
                + ", mEditmode " + editFromMode);
        int err = ColorResolver.getImageType(activity, sourceUri);
        // An unusable image stops processing here; the dialog's button closes the activity.
        if (err == 0 || err == -1) {
            final int msg;
            if (err == 0) {
                msg = R.string.CC61_jpeg_error;
            } else {
                msg = R.string.CC61_pic_error;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dlg_title).setMessage(msg);
            AppUtils.showDialogPositive(builder, R.string.ok_button,
                    new FinishActivityClickListener(this));

            return;
        }

        // The engine's rotation is reversed modulo 360. Example: 90 becomes 270, and 0 becomes 360
        // % 360 = 0; a missing or failed card gives 0.
        if (resultCard != null && resultCard.getResultCode() >= 0) {
            rotation = 360 - resultCard.getRotation();
            rotation = rotation % 360;
        } else {
            rotation = 0;
        }
        Util.info(TAG, "roation " + rotation);
        imagePath = sourceUri.getPath();
        AppUtils.logBuilder(AppUtils.newBuilderOf("mImagePath="), imagePath, TAG);
        // The first thumbnail is sized to the animation view and rotated by the negated angle.
        int thumbWidth = animationView.getWidth();
        int thumbHeight = animationView.getHeight();
        long costTime = System.currentTimeMillis();
        thumbBitmap = Util.loadBitmap(imagePath, thumbWidth,
                thumbHeight, -rotation);
        Util.d(TAG, "loadBitmap3 rotation cost time=" + (System.currentTimeMillis() - costTime) + "ms");
        // The preview runnable gets the same rotation; message 0 follows once the thumbnail
        // exists.
        new Thread(new WaitForPreviewRunnable(this, rotation)).start();
        uiHandler.sendEmptyMessage(0);
        if (thumbBitmap != null) {
            Util.d(TAG, "mThumb " + thumbBitmap.getWidth() + "x"
                    + thumbBitmap.getHeight());
        }

        // The original size must be read before scaleImageFile rewrites the same path.
        originalSize = Util.getImageSize(imagePath);
        long time = System.currentTimeMillis();
        // Rewrites the file in place with the rotation applied; its size before and after gives
        // scaleRatio.
        Util.scaleImageFile(imagePath, rotation, imagePath, false);
        Util.d(TAG, "scaleBitmap1536 cost time=" + (System.currentTimeMillis() - time) + "ms");
        time = System.currentTimeMillis();
        // My-card captures skip the feature post and keep whatever scanResult already held;
        // otherwise it is reset and posted only for a recognised card with feature bytes.
        if (!isFromMyCard) {
            scanResult = null;
            if (resultCard != null && resultCard.getResultCode() >= 0) {
                if (!isCaptureCancelled()) {
                    try {
                        byte[] feature = resultCard.getFeature();
                        if (feature != null) {
                            final BcrApplication.AccountState accountState = ((BcrApplication) getActivity().getApplication())
                                    .getCurrentAccount();
                            // Only a logged-in account with a real uid gets a new vcf id; every
                            // other case posts without an account. Any exception leaves scanResult
                            // null.
                            if (!Util.isNotLoggedIn(getActivity())
                                    && accountState.getUid() != null
                                    && !"noaccount@default".equals(accountState.getUid())) {
                                newVcfId = IdGenerator.generate();
                                scanResult = BcrApplication.postFeature(feature, accountState.getUid(), newVcfId);
                            } else {
                                scanResult = BcrApplication.postFeature(feature);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Util.d(TAG, "postFeature cost time=" + (System.currentTimeMillis() - time) + "ms");
        int scaleSize[] = Util.getImageSize(imagePath);
        Util.d(TAG, "original_imgSize " + Arrays.toString(originalSize));
        Util.d(TAG, "scaleBitmap1536 " + Arrays.toString(scaleSize));
        Util.d(TAG, "display w " + thumbWidth + " h " + thumbHeight);
        // Example: an original of 4000x3000 rewritten to 1536x1152 gives 1536 / 4000 = 0.384; a
        // file that grew is capped at 1.
        scaleRatio = (float) Math.max(scaleSize[0], scaleSize[1]) / Math.max
                (originalSize[1], originalSize[0]);
        if (scaleRatio > 1) {
            scaleRatio = 1;
        }
        // A bounds-only decode reads the file size. The sample size then targets the view's
        // shorter side, with its square as the pixel limit.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, options);
        int minBounds = thumbWidth;
        if (thumbWidth > thumbHeight) {
            minBounds = thumbHeight;
        }

        options.inSampleSize = Util.computeSampleSize(options, minBounds,
                minBounds * minBounds);
        // scale maps corners from file coordinates onto the thumbnail. Example: inSampleSize 2
        // gives 0.5, and 0.375 after the 0.75 downscale.
        float scale = 1 / ((float) options.inSampleSize);
        options.inJustDecodeBounds = false;
        thumbBitmap = Util.decodeFile(imagePath, options);
        time = System.currentTimeMillis();
        if (thumbBitmap != null) {
            AppUtils.logBuilderInt(AppUtils.newBuilderOf("mThumb image w ")
                    .append(thumbBitmap.getWidth())
                    .append(" h ")
                    .append(thumbBitmap.getHeight())
                    .append(" inSampleSize "), options.inSampleSize, TAG);
            // The thumbnail is shrunk to 75 percent. On OutOfMemoryError, thumbBitmap ends up null
            // and isDestroyed is set, so the worker stops at its next check.
            int requestWidth = (int) (thumbBitmap.getWidth() * 0.75F);
            int requestHeight = (int) (thumbBitmap.getHeight() * 0.75F);

            try {
                trimmedBitmap = Bitmap.createScaledBitmap(thumbBitmap, requestWidth, requestHeight, false);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                isDestroyed = true;
            }
            thumbBitmap.recycle();
            thumbBitmap = trimmedBitmap;
            trimmedBitmap = null;
            if (thumbBitmap != null) {
                Util.d(TAG, "mThumb scale w "
                        + thumbBitmap.getWidth() + " h "
                        + thumbBitmap.getHeight());
            }
            scale *= 0.75F;
        }
        Util.d(TAG, "scaleBitmap1536*ratio cost time=" + (System.currentTimeMillis() - time) + "ms");

        // trimDone is set before the notify, so a waiter that rechecks it after waking sees true.
        trimDone = true;
        synchronized (trimLock) {
            trimLock.notifyAll();
        }

        uiHandler.sendEmptyMessage(0);

        if (isCaptureCancelled()) {
            Util.d(TAG, "getActivity is null and cancel the process");
            uiHandler.sendEmptyMessage(HANDLER_MSGID_CANCELED);
            return;
        }

        // Each run takes its own engine thread context, which must be destroyed on every exit path
        // after this point.
        int imgS = 0;
        int thread = 0;
        int progressWidth = 15;
        thread = ScannerEngine.initThreadContext();
        Util.d(TAG, new StringBuilder().append("delay-->").append(progressWidth).toString());
        ScannerEngine.setProcessDelay(progressWidth);

        scanListener = new CaptureProcessListener(uiHandler);
        StringBuilder record = new StringBuilder();
        // A copy of the rotated, scaled file is kept before the engine rewrites imagePath; at the
        // end it is moved to cardImagePath.
        String scanCorner = AppUtils.appendAndBuild(new StringBuilder(), PathConstants.BCR_DIR, "/imgs/.tmp.jpg");
        Util.copyFile(imagePath, scanCorner);
        imgS = ScannerEngine.decodeImageS(imagePath);

        // A handle in the range -4..0 means decoding failed. Message 1 is sent and the thread
        // context is destroyed.
        if (imgS <= 0 && imgS >= -4) {
            uiHandler.sendEmptyMessage(1);
            Util.d(TAG, "decodeImageS() failed:" + imgS);
            ScannerEngine.destroyThreadContext(thread);
            return;
        }
        ScannerEngine.setProcessListener(thread, scanListener);
        // The engine fills up to 80 ints with corner values and returns the point count.
        int corner[] = new int[80];
        uiHandler
                .sendMessage(Message.obtain(
                        ((Handler) uiHandler),
                        HANDLER_MSGID_UPDATE_STEP,
                        R.string.step_detect_bound, 0));
        long initTime = System.currentTimeMillis();
        int pointCount = ScannerEngine.detectImageS(thread, imgS,
                corner);
        // record starts with the scaled image's width and height, followed by a comma.
        int[] imgS2Size = Util.getImageSize(imagePath);
        if (imgS2Size != null) {
            record.append(imgS2Size[0] + "," + imgS2Size[1] + ",");
        }
        if (isCaptureCancelled()) {
            Util.d(TAG, "getActivity is null and cancel the process");
            uiHandler.sendEmptyMessage(HANDLER_MSGID_CANCELED);

            ScannerEngine.releaseImageS(imgS);
            ScannerEngine.setProcessListener(thread, null);
            ScannerEngine.destroyThreadContext(thread);
            return;
        }
        // Unless the engine card was recognised, bigCorners stays all zeros.
        int bigCorners[] = new int[8]; // stretched corners
        int validCorners[] = new int[8]; // corners in the original image
        // A recognised card takes its corners from ImageProcessFragment.computeCorners. With no
        // detected points, validCorners is null and trimming is skipped. Otherwise the first four
        // x,y pairs are used.
        if (resultCard != null && resultCard.getResultCode() >= 0) {
            int[][] corners = ImageProcessFragment.computeCorners(pointCount, corner, scaleRatio, rotation,
                    originalSize, resultCard);
            bigCorners = corners[0];
            validCorners = corners[1];
        } else if (pointCount < 1) {
            validCorners = null;
        } else {
            for (int i = 0; i < 8; i++) {
                validCorners[i] = corner[i];
            }
        }
        // Both trim flags are reset before any trim callback can run for this capture.
        trimFinished = false;
        maxTrimProgress = 0;
        if (validCorners != null) {
            // Example: with scale 0.375, a corner x of 1000 becomes 375 on the thumbnail.
            int swifterCorners[] = new int[8];
            for (int i = 0; i < 8; i++) {
                swifterCorners[i] = (int) (validCorners[i] * scale);
            }
            Util.d(TAG, "finish detectbound cost time=" + (System.currentTimeMillis() - initTime) + "ms");
            if (isCaptureCancelled()) {
                uiHandler.sendEmptyMessage(HANDLER_MSGID_CANCELED);

                ScannerEngine.releaseImageS(imgS);
                ScannerEngine.setProcessListener(thread, null);
                ScannerEngine.destroyThreadContext(thread);
                return;
            }
            // Trim tasks read from this copy and draw into thumbBitmap, so their source and target
            // are separate bitmaps.
            trimmedBitmap = thumbBitmap.copy(thumbBitmap.getConfig(), true);
            scanListener.setTrimInputs(trimmedBitmap, thumbBitmap, swifterCorners);
            Message message = Message.obtain(
                    uiHandler,
                    HANDLER_MSGID_UPDATE_STEP,
                    R.string.step_trim, 0);
            uiHandler.sendMessage(message);
            time = System.currentTimeMillis();
            // While trimImageS runs on this thread, each type 3 progress callback queues a
            // TrimTask on the pool.
            ScannerEngine.trimImageS(thread, imgS, validCorners);
            Util.d(TAG, "trimimage cost time=" + (System.currentTimeMillis() - time) + "ms");
            int newSize[] = new int[2];
            time = System.currentTimeMillis();
            // On success record gains the new size and the eight corners, for example
            // "1536,1152,1400,900,10,20,..."; on failure record is dropped and no info is
            // appended.
            int result = ScannerEngine.calculateNewSize(thread, imgS2Size[0],
                    imgS2Size[1], validCorners, newSize);
            Util.d(TAG, "calculateNewSize cost time=" + (System.currentTimeMillis() - time) + "ms");
            if (result >= 0) {
                record.append(newSize[0] + "," + newSize[1]);
                for (int i = 0; i < 8; i++) {
                    record.append(("," + validCorners[i]));
                }
            } else {
                record = null;
            }

            // The worker blocks on trimLock while trimFinished is false. The flag is read again
            // under the lock, so a change made under trimLock before the wait is not missed. An
            // interrupt ends the wait and processing goes on.
            if (!trimFinished) {
                time = System.currentTimeMillis();
                synchronized (trimLock) {
                    try {
                        if (!trimFinished) {
                            trimLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Util.d(TAG, "wait trim over cost time=" + (System.currentTimeMillis() - time) + "ms");
            }
        }
        time = System.currentTimeMillis();
        // The listener is detached during bitmap enhancement, so that step reports no progress and
        // queues no trim tasks.
        ScannerEngine.setProcessListener(thread, null);
        if (trimmedBitmap != null) {
            trimmedBitmap.recycle();
        }
        // An ARGB_8888 copy of the trimmed thumbnail is enhanced and shown as the overlay.
        trimmedBitmap = thumbBitmap.copy(Bitmap.Config.ARGB_8888,
                true);
        Message message = Message.obtain(
                uiHandler,
                HANDLER_MSGID_UPDATE_STEP,
                R.string.step_enhance, 10);
        uiHandler.sendMessage(message);
        int result = ScannerEngine.enhanceImage(thread, trimmedBitmap, 1);
        Util.d(TAG, "enhanceImage cost time=" + (System.currentTimeMillis() - time) + "ms");
        // The listener is reattached so the file enhancement reports progress and can be
        // cancelled.
        ScannerEngine.setProcessListener(thread, scanListener);

        // Even when cancelled, the image is encoded back to imagePath before the handles are
        // released.
        if (isCaptureCancelled()) {
            uiHandler.sendEmptyMessage(HANDLER_MSGID_CANCELED);
            result = ScannerEngine.encodeImageS(imgS,
                    imagePath, 80);
            ScannerEngine.releaseImageS(imgS);
            ScannerEngine.setProcessListener(thread, null);

            ScannerEngine.destroyThreadContext(thread);
            return;
        }
        dealImageView.setOverlayBitmap(trimmedBitmap);
        {
            time = System.currentTimeMillis();
            // The full image is enhanced and re-encoded over imagePath, which becomes the trimmed,
            // enhanced result.
            result = ScannerEngine.enhanceImageS(thread, imgS, 1);
            Util.d(TAG, "enhanceFile " + result);
            Util.d(TAG, "enhanceImageS cost time=" + (System.currentTimeMillis() - time) + "ms");
            time = System.currentTimeMillis();
            result = ScannerEngine.encodeImageS(imgS,
                    imagePath, 80);
            Util.d(TAG, "encodeImageS cost time=" + (System.currentTimeMillis() - time) + "ms");
        }
        // The unenhanced copy gets a fresh name in IMGS_DIR and becomes the card image.
        cardImagePath = PathConstants.IMGS_DIR + "/" + Util.generateFileName() + ".jpg";
        Util.moveFile(scanCorner, cardImagePath);
        if (record != null) {
            Util.appendImageInfo(cardImagePath, record.toString());
        }
        // Message 1 carries bigCorners; the image handle, listener and thread context are then
        // released in that order.
        uiHandler.obtainMessage(1, bigCorners).sendToTarget();
        Util.d(TAG, "finish enhance \tend " + (System.currentTimeMillis() - time) + "ms");

        ScannerEngine.releaseImageS(imgS);
        ScannerEngine.setProcessListener(thread, null);
        ScannerEngine.destroyThreadContext(thread);
    }


    /**
     * With corners given, the input becomes bigCorners and validCorners becomes the whole scaled
     * file's rectangle. With none, the scaled file's corners are mapped back into original-image
     * coordinates using scaleRatio and the card's reversed rotation, and validCorners is again the
     * whole rectangle.
     */
    private int[][] computeCorners(int validCorners[] ) {

        int bigCorners[] = new int[8];
        int scaleSize[] = null;
        if (validCorners != null) {
            for (int i = 0; i < 8; i += 2) {
                bigCorners[i] = validCorners[i];
                bigCorners[i + 1] = validCorners[i + 1];
            }
            scaleSize = Util.getImageSize(imagePath);
            validCorners = new int[]{0, 0, scaleSize[0], 0, scaleSize[0],
                    scaleSize[1], 0, scaleSize[1]};
        } else {
            // rotation
            int rotation = 360 - resultCard.getRotation();

            rotation = rotation % 360;
            Matrix matrix = new Matrix();
            // The original rectangle is scaled and rotated to find its bounds, whose top-left is
            // moved to the origin; inverting the matrix maps file corners back. Example: ratio
            // 0.5, rotation 0, original 3000x2000, file 1500x1000: the corner (1500,1000) maps to
            // (3000,2000).
            matrix.postScale(scaleRatio, scaleRatio);
            matrix.postRotate(rotation);
            RectF rectF = new RectF(0, 0, originalSize[0], originalSize[1]);
            matrix.mapRect(rectF);
            scaleSize = Util.getImageSize(imagePath);
            float[] validCorners2 = new float[]{
                    0, 0, scaleSize[0], 0, scaleSize[0], scaleSize[1],
                    0, scaleSize[1]
            };
            matrix.postTranslate(-rectF.left, -rectF.top);
            android.graphics.Matrix matrixInvert = new android.graphics.Matrix();
            matrix.invert(matrixInvert);
            matrixInvert.mapPoints(validCorners2);
            for (int i = 0; i < 8; i += 2) {
                bigCorners[i] = Math.round(validCorners2[i]);
                bigCorners[i + 1] = Math.round(validCorners2[i + 1]);
            }
            scaleSize = Util.getImageSize(imagePath);
            validCorners = new int[]{0, 0, scaleSize[0], 0, scaleSize[0],
                    scaleSize[1], 0, scaleSize[1]};
        }
        return new int[][]{bigCorners, validCorners};
    }

    /**
     * Static forwarder that opens the editor with no corner extras.
     */
    static void startEditContactWithoutCorners(CaptureFragment fragment, PostFeatureTask.FeatureTaskState scanResult) {
        fragment.startEditContact(scanResult, null, null);
    }

    /**
     * Verification only stores the vcf and image paths in preferences and closes. A recognised
     * card for my card goes to its confirm screen. Otherwise the editor is opened with the
     * activity's extras, stale capture extras removed, and fresh ones added.
     */
    private void startEditContact(PostFeatureTask.FeatureTaskState scanResult, int[] bigCorners, int[] validCorners) {
        // Verification needs resultCard. It stores the vcf text built from the card, both image
        // paths, and a cleared token in VerifyCardPrefs, then closes.
        if (isVerifyMyCard && resultCard != null) {
            String vcf = VCardUtil.buildFromScanResult(getActivity(), resultCard).toString();
            VerifyCardPrefs.setVerifyCardVcfPath(getActivity(), vcf);
            VerifyCardPrefs.setVerifyCardImagePath(getActivity(), imagePath);
            VerifyCardPrefs.setVerifyRawImagePath(getActivity(), cardImagePath);
            VerifyCardPrefs.setVerifyCardToken(getActivity(), null);
            Util.d(TAG, "mImagePath " + imagePath);
            Util.d(TAG, "mCardImage1024 " + cardImagePath);
            getActivity().finish();
        } else if (isFromMyCard && resultCard != null && resultCard.getResultCode() >= 0) {
            // my card is confirmed and saved as a recognised picture from the gallery is
            // (ImageProcessHandler)
            Intent intent = new Intent(getActivity(), TrimAndEnhanceConfirmActivity.class);
            intent.putExtra("result_card_object", resultCard);
            // Falls back to imagePath when the pre-enhancement copy was never made.
            intent.putExtra("image_path", cardImagePath == null ? imagePath : cardImagePath);
            intent.putExtra("trimed_image_path", imagePath);
            intent.putExtra("IS_NEED_SHOW_SAVE_MENU", showSaveMenu);
            startActivity(intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), EditContactActivity2.class);
            // The activity's extras are copied first, captureFromCardHolder is read from them, and
            // stale capture extras are stripped before fresh ones are added.
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
                captureFromCardHolder = bundle.getBoolean("INTENT_CAPTURE_CARD_FROM_CH", false);
                clearCaptureExtras(intent);
            }
            intent.putExtra("image_trimed", true);
            intent.putExtra("EXTRA_FROM_TAKE_PHOTO", takePhotoSource);
            // Default mode 2 applies only when the copied extras have no edit_contact_from.
            if (!intent.hasExtra("edit_contact_from")) {
                intent.putExtra("edit_contact_from", 2);
            }
            // A feature task still running passes its createdAt as feature_task_id. A finished one
            // with a result sets edit_contact_from 9, adds each non-null vcf and hypercard field,
            // and always adds the timestamp.
            if (scanResult != null) {
                if (!scanResult.done) {
                    intent.putExtra("feature_task_id", scanResult.createdAt);
                } else if (scanResult.result != null) {
                    intent.putExtra("edit_contact_from", 9);
                    if (editFromMode == 2) {
                        intent.putExtra("from_take_photo", true);
                    }
                    TianShuAPI.FeatureResult result = scanResult.result;
                    if (result.getVcf() != null) {
                        intent.putExtra("vcf_content", result.getVcf());
                    }
                    if (result.getHcUserId() != null) {
                        intent.putExtra("hypercard_id", result.getHcUserId());
                    }
                    if (result.getHcdata() != null) {
                        intent.putExtra("hypercard_path", result.getHcdata());
                    }
                    intent.putExtra("hypercard_timpstamp", result.getTimestamp());
                }
            }
            if (cardImagePath == null) {
                intent.putExtra("image_path", imagePath);
            } else {
                intent.putExtra("trimed_image_path", imagePath);
                intent.putExtra("image_path", cardImagePath);
            }
            // The corner arrays are null when the editor is opened through the forwarders that
            // pass no corners.
            intent.putExtra("EXTRA_SRC_BIG_CORNERS", bigCorners);
            intent.putExtra("EXTRA_DST_BIG_CORNERS", validCorners);
            intent.putExtra("EXTRA_CAPTURE_ORIGIN_IMAGE_SIZE", originalSize);
            intent.putExtra("EXTRA_DEAL_TO_EDIT", true);
            if (newVcfId != null) {
                intent.putExtra("EXTRA_NEW_VCF_ID", newVcfId);
            }
            if (cardWidgetInfo != null) {
                intent.putExtra("EXTRA_CARDWIDGET_INFO", cardWidgetInfo.toString());
            }
            // An open-API caller gets the editor intent back as its result instead of the editor
            // being launched.
            if (getActivity().getIntent().getBooleanExtra("com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", false)) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                startActivityForResult(intent, 104);
            }
            getActivity().overridePendingTransition(R.anim.slide_top_in, R.anim.slide_top_out);
            // Keeping the activity alive for card-holder captures is what lets request 104 return
            // to onActivityResult here.
            if (captureFromCardHolder == false) {
                getActivity().finish();
            }
        }
    }

    /**
     * Preview size is taken from each buffer in onPreviewBuffer instead.
     */
    @Override
    public void onPreviewSize(int previewWidth, int previewHeight) {

    }

    /**
     * Engine progress listener: type 4 and type 2 callbacks become messages 4 and 3 with the
     * progress in arg1, and each type 3 callback queues a TrimTask. Its return value turns false
     * once the capture is cancelled.
     */
    class CaptureProcessListener implements ScannerEngine.ScannerProcessListener {

        /**
         * Set by setTrimInputs before trimImageS starts, and read by every TrimTask.
         */
        private int trimCorners[];
        private Bitmap sourceBitmap;
        private Bitmap targetBitmap;
        /**
         * Per-task trim durations, summarised when a task reaches progress 100.
         */
        private List<Long> trimTimes = new ArrayList<Long>(11);
        Handler handler;

        public CaptureProcessListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public boolean onProcess(int type, int progress) {
            if (type == 4) {
                Message message = Message.obtain(this.handler, 4, progress, 0);
                this.handler.sendMessage(message);
            } else if (type == 3) {
                synchronized (this) {
                    // The pool is created lazily on the first trim callback; once onDestroy shuts
                    // it down, or it is created after onDestroy and shut down at once, later
                    // callbacks start no new tasks.
                    if (trimExecutor == null) {
                        trimExecutor = Executors.newFixedThreadPool(3);
                        if (isDestroyed) {
                            trimExecutor.shutdown();
                        }
                    }
                }
                if (!trimExecutor.isShutdown()) {
                    trimExecutor.execute(new TrimTask(progress));
                }
            } else if (type == 2) {
                Message message = Message.obtain(this.handler, 3, progress, 0);
                this.handler.sendMessage(message);
            }
            // 是否继续
            return !isCaptureCancelled();
        }

        /**
         * The parameter names cross: the copy passed as trimmedBitmap becomes the source, and
         * thumbBitmap becomes the target the tasks draw into.
         */
        public void setTrimInputs(Bitmap trimmedBitmap, Bitmap thumbBitmap, int[] swifterCorners) {
            this.sourceBitmap = trimmedBitmap;
            this.trimCorners = swifterCorners;
            this.targetBitmap = thumbBitmap;
        }

        /**
         * Trims the source into the target at this task's progress in its own engine context. It
         * then sends message 5 with the progress and target bitmap, unless a higher progress
         * already finished. Example: if the task for 60 ends after the task for 80,
         * maxTrimProgress stays 80 and the 60 task sends nothing.
         */
        class TrimTask implements Runnable {
            private int p;

            public TrimTask(int progress) {
                this.p = progress;
            }

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                int threadContext = ScannerEngine.initThreadContext();
                ScannerEngine.trimBitmap(threadContext, sourceBitmap, trimCorners, targetBitmap, p, 100);
                ScannerEngine.destroyThreadContext(threadContext);
                synchronized (trimLock) {
                    if (p < maxTrimProgress) return;
                    maxTrimProgress = p;
                }
                try {
                    long consume = System.currentTimeMillis() - time;
                    Util.v(TAG, "trim consume " + consume + " progress " + p);
                    synchronized (trimTimes) {
                        trimTimes.add(consume);
                        // Example: three trims of 30, 40 and 50 ms give total 120 and avg 40.
                        if (p >= 100) {
                            long total = 0;
                            for (Long c : trimTimes) {
                                total += c;
                            }
                            long avg = total / trimTimes.size();
                            Util.v(TAG, "frame number " + trimTimes.size() + " total " + total + " avg " + avg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage(5, p, 0, targetBitmap);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Recognises one captured JPEG on its own thread and routes the result; progress and the final
     * result code are posted to uiHandler as runnables.
     */
    class RecognizeTask implements Runnable, BCREngine.BCRProgress {
        final CaptureFragment fragment = CaptureFragment.this;
        boolean directEdit = false;
        Activity activity;
        byte[] imageData;
        String qrNote;
        boolean isBadImage = false;
        /**
         * File in IMGS_DIR where the raw capture bytes are written after recognition.
         */
        String savedPath;

        public RecognizeTask(Activity activity, boolean isDirectEdit,
                             String qrResult, byte[] data) {
            this.activity = activity;
            directEdit = isDirectEdit;
            qrNote = qrResult;
            imageData = data;
        }

        /**
         * Each engine progress step is posted to the UI thread; returning 1 lets recognition
         * continue.
         */
        @Override
        public int onBCRProgress(final int progress) {
            uiHandler.post(new ProgressUpdateRunnable(this, progress));
            return 1;
        }

        @Override
        public void run() {
            // Rotation mode 1 reports 2133, any other non-negative mode 2134, and -1 reports 2137;
            // other negative values report nothing.
            int from = Util.getImageRotationMode(activity);
            if (from == 1) {
                LogAgent2.report(2133);
            } else if (from >= 0) {
                LogAgent2.report(2134);
            } else if (from == -1) {
                LogAgent2.report(2137);
            }

            // The progress callback is installed only around RecognizeCard and cleared right after
            // it.
            BCREngine.setBCRProgressCallback(this);
            savedPath = AppUtils.appendAndBuild(new StringBuilder(), PathConstants.IMGS_DIR, Util.generateFileName(), ".jpg");
            long startTime = System.currentTimeMillis();
            // recognize card
            BCREngine.ResultCard rcard = BCREngine.RecognizeCard(imageData, 2);
            BCREngine.setBCRProgressCallback(null);
            Util.d(TAG, "recognize card cost time=" + (System.currentTimeMillis() - startTime) + "ms");
            Util.writeBytes(imageData, savedPath);
            Intent newIntent = activity.getIntent();
            String action = null;
            Bundle readMyCardBundle = null;
            if (newIntent != null) {
                action = newIntent.getAction();
                readMyCardBundle = newIntent.getExtras();
            }
            // The secret-mode flag is added to the bundle that the next intent copies.
            if (readMyCardBundle != null) {
                readMyCardBundle.putBoolean("EXTRA_SWITCH_MODE_SECRET", switchModeSecret);
            }
            // A QR note makes the card count as recognised: a negative result code such as -4 is
            // raised to 0, which the later >= 0 checks accept.
            if (qrNote != null) {
                rcard.appendQRNote(qrNote);
                if (rcard.getResultCode() < 0) {
                    rcard.setResultCode(0);
                }
            }

            // A failed result with no items and code -4 or -6 on a 320x240 image, while the camera
            // is restricted, marks the capture as bad. All routing is then skipped.
            if (rcard.getResultCode() < 0
                    && rcard.getItems() == null
                    && (rcard.getResultCode() == -4 || rcard
                    .getResultCode() == -6)) {// no items
                int size[] = Util.getImageSize(savedPath);
                if (size[0] == 320 && size[1] == 240
                        && ColorResolver.isCameraRestricted()) {
                    isBadImage = true;
                }
            }

            // Normal captures go to handleResult when trimming is enabled, or straight to the
            // editor otherwise. Direct-edit captures and the NEW_CONTACT action return the fields
            // to the caller.
            if (!isBadImage) {
                LogAgent2.report(5269);
                if (!directEdit
                        && !"com.pelrofen.bcr.NEW_CONTACT".equals(action)) {
                    // handleResult runs on this same thread with a file URI to the saved bytes and
                    // the recognised card attached.
                    if (Util.isTrimEnabled()) {
                        Intent intent = new Intent();
                        if (readMyCardBundle != null) {
                            intent.putExtras(readMyCardBundle);
                        }
                        String retStr = "file://" + savedPath;

                        intent.setData(Uri.parse(retStr));
                        intent.putExtra("from_capture_activity", true);
                        intent.putExtra("edit_contact_from", 2);
                        intent.putExtra("result_card_object", rcard);
                        handleResult(intent, activity);
                    } else {
                        Intent intent = new Intent(activity, EditContactActivity2.class);
                        intent.putExtra("edit_contact_from", 2);
                        if (readMyCardBundle != null) {
                            intent.putExtras(readMyCardBundle);
                            clearCaptureExtras(intent);
                        }
                        activity.startActivityForResult(intent, 104);
                        if (captureFromCardHolder == false) {
                            activity.finish();
                        }
                    }
                } else {
                    // return the recognized fields to the caller, grouped by item type
                    Intent intent = new Intent();
                    // Items are grouped by runs of equal type, and each run is stored under that
                    // type's key. Example: types 1, 1, 2, 1 store two values under key 1, then one
                    // under key 2, then a single value under key 1 that replaces the earlier pair.
                    ArrayList<String> list = new ArrayList<String>();
                    BCREngine.ResultItem[] items = rcard.getItems();
                    if (items != null) {
                        int type = items[0].getType();
                        for (int i = 0; i < items.length; i++) {
                            BCREngine.ResultItem item = items[i];
                            if (type != item.getType()) {
                                String[] values = list.toArray(new String[list.size()]);
                                intent.putExtra(Util.getContactTypeKey(type), values);
                                list.clear();
                                type = item.getType();
                            }
                            // Type 11 addresses are parsed into five fields joined by ";", and an
                            // empty fourth field is filled from the postcode item when one exists.
                            if (item.getType() == 11) {
                                BCREngine.AddressItem addressItem = (BCREngine.AddressItem) item;
                                String[] parts = BCREngine.ParseAddress(addressItem.getContent());
                                if (parts != null) {
                                    if (parts[3] != null && parts[3].length() < 1) {
                                        BCREngine.ResultItem postCodeItem = addressItem.postCodeItem;
                                        if (postCodeItem != null) {
                                            parts[3] = new String(postCodeItem.getContent());
                                        }
                                    }
                                    list.add(parts[0] + ";" + parts[1] + ";" + parts[2] + ";" + parts[3] + ";" + parts[4]);
                                }
                            } else {
                                list.add(item.getContent());
                            }
                        }
                        String[] values = list.toArray(new String[list.size()]);
                        intent.putExtra(Util.getContactTypeKey(type), values);
                        // With no items, no result is set and the activity is not finished.
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }
            // The result handler is posted on every path, including a bad image.
            int result = rcard.getResultCode();
            AppUtils.logStringInt("bcrRegTask result is ", result, TAG);
            uiHandler.post(new ResultHandlingRunnable(this, result, rcard));

        }

        /**
         * Builds a non-cancelable dialog whose settings button uses SettingsClickListener.
         */
        final void showMiDisableDialog() {
            AlertDialog.Builder title = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.c_tips_mi_disable_camera_disable_title);
            boolean isV6 = false;
            try {
                // The message variant depends on whether this system property equals V6, ignoring
                // case; a missing property or an IOException selects the other message.
                final String miuiName = PropertyReader.getInstance().getProperty("ro.miui.ui.version.name", null);
                if (miuiName != null) {
                    isV6 = miuiName.equalsIgnoreCase("V6");
                }
            } catch (IOException e) {
                // do nothing
            }
            int resMsgId;
            if (isV6) {
                resMsgId = R.string.c_tips_mi_disable_camera_disable_msg_v6;
            } else {
                resMsgId = R.string.c_tips_mi_disable_camera_disable_msg_not_v6;
            }
            title.setMessage(resMsgId).setPositiveButton(R.string.c_tips_mi_disable_camera_disable_ok_button, new SettingsClickListener(this));
            title.show();
        }
    }
}
