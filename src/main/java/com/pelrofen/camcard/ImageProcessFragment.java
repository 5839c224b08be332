/*
 * Takes an image file named by the launching intent, checks its type, and on a background thread
 * (run) rotates that file in place, optionally posts the recognized card feature, detects card
 * borders with ScannerEngine, trims and enhances the image, and stores a copy of the pre-trim
 * image with trim metrics appended. When a recognition result is usable, computeCorners picks the
 * detected border and maps it back to original-image coordinates. While the engine trims,
 * ScanProgressListener renders animation frames on a small thread pool and posts progress to the
 * handler. trimLock, trimDone and trimProgress coordinate the worker with those frames, and
 * destroyed, read through shouldAbort, lets the worker stop between stages. Results leave either
 * through setResult or through goToEdit into EditContactActivity2, and the nested Activity hosts
 * the fragment.
 */
package com.pelrofen.camcard;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.api.AuthInfo;
import com.pelrofen.camcard.capture.CaptureFragment;
import com.pelrofen.camcard.mycard.VerifyCardPrefs;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.CardWidgetInfo;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.view.AnimationImageView2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is its own Runnable: onActivityCreated hands it to a new Thread, so run() executes
 * off the main thread while the layout's Save and Discard buttons come back through onClick.
 */
public class ImageProcessFragment extends Fragment implements Runnable, View.OnClickListener {
    private static final String TAG = "ImageProcessFragment";
    /**
     * Path of the input file. run() rewrites this file in place, first rotated and later with the
     * encoded engine image, so after processing it no longer holds the original picture.
     */
    String imagePath;
    /**
     * Maps coordinates in the processed file to the animation thumbnail: 1/inSampleSize times
     * 0.75. For example, inSampleSize 2 gives 0.5 * 0.75 = 0.375.
     */
    float scaleFactor;
    Bitmap enhancedBitmap;  //Object of Bitmap
    /**
     * Width and height of the file read before it is rotated, swapped when the file's recorded
     * rotation is 90 or 270. computeCorners uses it as the original-image frame.
     */
    int[] imageSize;
    /**
     * Correction angle from the recognition result, computed as (360 - r) % 360. A recognized
     * rotation of 90 gives 270, and 0 stays 0.
     */
    int rotation = 0;
    /**
     * Long side of the processed file divided by the long side of the original, capped at 1. For
     * example, 1536 / 4000 = 0.384.
     */
    float scaleRatio = 1.0f;
    BCREngine.ResultCard resultCard;

    /**
     * First a display-sized preview. run() later replaces it with a sampled, 0.75-scaled decode of
     * the rotated file, which the trim animation draws into and the enhance step copies.
     */
    Bitmap thumbnail;   //bmp object
    ScanProgressListener processListener;

    /**
     * Null until run() reaches its end. It then names a new file in imgsDir copied from the
     * temporary copy taken before decoding, and each result path prefers it for "image_path".
     */
    String croppedImagePath;

    AnimationImageView2 imageView;
    TextView stepText;
    ProgressBar progressBar;

    /**
     * Created lazily by the listener on the first trim-frame step as a pool of three threads, and
     * shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * When set, checkSameCard skips both the duplicate dialog and the editor and returns the paths
     * through finishWithResult.
     */
    boolean frontImageOnly = false;

    boolean fromWhatIsIt = false;
    boolean fromMyCard = false;
    private String myCardImagePath = null;
    boolean myCardExper = false;
    boolean verifyMyCard = false;
    /**
     * Defaults to 2 when the intent has no "edit_contact_from". goToEdit adds "from_take_photo"
     * only in that mode.
     */
    int mEditmode;
    /** The first mobile number among the recognized phones, for the card widget. */
    String mobileNumber;
    /**
     * Set only when the feature is posted together with an account uid, and forwarded to the
     * editor as EXTRA_NEW_VCF_ID.
     */
    String newVcfId = null;
    /**
     * run() resets this to null before the feature step. It stays null when nothing is posted or
     * posting throws, and checkSameCard dereferences it without a null check.
     */
    PostFeatureTask.FeatureTaskState featureResult;

    /**
     * Forwarded to the editor as its toString() when non-null.
     */
    CardWidgetInfo cardWidgetInfo;

    /**
     * Monitor shared by run() and TrimRunnable: it guards trimProgress and is the object run()
     * waits on until trimDone turns true.
     */
    Object trimLock = new Object();
    /**
     * run() sets this to false just before the trim starts. It is set to true outside run(), which
     * then stops waiting.
     */
    boolean trimDone = false;
    /**
     * Highest trim progress whose frame has been rendered. A frame that finishes with a lower
     * value is dropped, so the animation does not step backwards.
     */
    int trimProgress =0;

    /**
     * Receives what codes from run() and the listener: 0 after each thumbnail load, 6 with a step
     * string resource, 3, 4 and 5 from the listener, 2 on abort, and 1 on failure (no object) or
     * at the end (with bigCorners).
     */
    Handler handler = new ImageProcessHandler(this);

    /**
     * Set by onDestroy, by the host Activity's home button, and when scaling the thumbnail runs
     * out of memory. run() and the listener read it through shouldAbort.
     */
    public boolean destroyed = false;

    String fromTakePhoto = null;

    /**
     * Returns the rotated or processed file as "trimed_image_path" with its rotation, and uses the
     * cropped copy as "image_path" when one exists, otherwise the same file.
     */
    final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("trimed_image_path", imagePath);
        intent.putExtra("image_degree", rotation);
        if (croppedImagePath == null) {
            intent.putExtra("image_path", imagePath);
        } else {
            intent.putExtra("image_path", croppedImagePath);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * run() checks this between stages, and ScanProgressListener returns its negation to the
     * engine from each callback.
     */
    boolean shouldAbort() {
        return isRemoving() || destroyed || getActivity().isFinishing();
    }

    /**
     * Requires featureResult to be set. A duplicate is any saved contact with the same hypercard
     * id, unless the feature task was cancelled.
     */
    void checkSameCard() {
        Util.d(TAG, " hcdata " + featureResult.result.getHcdata());
        String hcUserId = featureResult.result.getHcUserId();
        Cursor cursor;
        int count;
        // look for a saved contact that already has this hypercard
        if (!TextUtils.isEmpty(hcUserId) && !featureResult.cancelled && (cursor = getActivity().getContentResolver()
                .query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[]{"_id"}, "hypercard_id=?",
                new String[]{hcUserId}, null)) != null) {
            count = cursor.getCount();
            cursor.close();
        } else {
            count = 0;
        }
        // The duplicate dialog appears only for an ordinary capture: not in my-card experience
        // mode, not for an external request and not for front-image-only. Both buttons get
        // listeners that hold this fragment.
        if (count > 0 && !myCardExper && !Util.isExternalRequest(getActivity().getIntent()) && !frontImageOnly) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dlg_title);
            builder.setMessage(R.string.capture_find_same_card_dialog_title);
            builder.setNegativeButton(R.string.capture_find_same_card_dialog_ok, new SameCardConfirmListener(this));
            builder.setCancelable(false);
            AppUtils.showDialogPositive(builder, R.string.capture_find_same_card_dialog_cancel,
                    new SameCardCancelListener(this));
        } else if (frontImageOnly) {
            finishWithResult();
        } else {
            goToEdit(featureResult, null, null);
        }
    }

    /**
     * Reads the launch intent, rejects unusable input, then starts run(). rotation, imagePath and
     * the mode flags must all be set before the thread starts, because run() reads them without
     * synchronization.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Intent intent = getActivity().getIntent();
        Uri imageUri = intent.getData();
        if (imageUri == null) {
            getActivity().finish();
            return;
        }

        // An image already marked as trimmed is not processed again: the activity finishes and
        // control goes straight to the editor.
        if(intent.getBooleanExtra("image_trimed", false)) {
            getActivity().finish();
            goToEdit(featureResult, null, null);
            return;
        }

        frontImageOnly = intent.getBooleanExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", false);

        BcrApplication.AccountState mAccountState = ((BcrApplication) getActivity().getApplication()).getCurrentAccount();
        String mMycardImagePath = PathConstants.bcrDir + mAccountState.uid + File.separator
                + ".CamCard_Profile" + File.separator + "mycard_front.jpg";

        resultCard = (BCREngine.ResultCard) intent.getSerializableExtra("result_card_object");
        // Only a non-negative result code makes the recognition data usable. Otherwise rotation
        // stays 0 and run() skips the feature step and the corner matching.
        if (resultCard != null && resultCard.getResultCode() >= 0) {
            rotation = resultCard.getRotation();
            //fix image degree
            rotation = (360 - rotation) % 360;
        }
        Util.info(TAG, "roation " + rotation);

        fromWhatIsIt = intent.getBooleanExtra("what_is_it", false);
        fromMyCard = intent.getBooleanExtra("add_my_card", false);

        intent.getBooleanExtra("add_my_card_exchange", false);
        myCardExper = intent.getBooleanExtra("my_card_exper", false);

        verifyMyCard = intent.getBooleanExtra("verify_my_card", false);
        mEditmode = intent.getIntExtra("edit_contact_from", 2);
        Util.info(TAG, "mIsFromMyCard "+fromMyCard+ " mIsFromVerify "+verifyMyCard+", mEditmode "+mEditmode);

        String path = null;
        // checkImageType results 0 and -1 reject the image, each with its own message. The
        // dialog's button goes to FinishOnClickListener, and run() is not started.
        int sertifyResult = ColorResolver.checkImageType(getActivity(), imageUri);
        if (sertifyResult == 0 || sertifyResult == (-1)) {
            int resId;
            if (sertifyResult == 0) {
                resId = R.string.CC61_jpeg_error;
            } else {
                resId = R.string.CC61_pic_error;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dlg_title);
            builder.setMessage(resId);
            AppUtils.showDialogPositive(builder, R.string.ok_button,
                    new FinishOnClickListener(this));
            return;
        }
        // Only file: URIs are processed, because the path is used directly as a file. Any other
        // scheme closes the activity.
        if (imageUri.getScheme().equals("file")) {
            path = imageUri.getPath();
            imagePath = path;      //mImagePath
            Util.d(TAG, "mImagePath=" + imagePath);
            if (fromMyCard) {  //mCardImage1024
                // Target that run() copies the rotated file to in the add-my-card flow.
                myCardImagePath = PathConstants.tmpDir + ".jpg";
            }
            new Thread(this).start();
        } else {
            getActivity().finish();
        }

    }

    /**
     * Discard deletes both the processed file and the cropped copy before closing. Save returns
     * paths like finishWithResult but without "image_degree", and sets "trimed_image_path" only
     * when a cropped copy exists.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.deal_image_discardButton) {
            Util.deleteFile(imagePath);
            Util.deleteFile(croppedImagePath);
            getActivity().finish();
        } else if (id == R.id.deal_image_saveButton) {
            Intent intent = new Intent();
            if (croppedImagePath == null) {
                intent.putExtra("image_path", imagePath);  //mImagePath
            } else {
                intent.putExtra("trimed_image_path", imagePath);
                intent.putExtra("image_path", croppedImagePath);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_process, null);

        imageView = (AnimationImageView2) view.findViewById(R.id.deal_imageview);
        progressBar = (ProgressBar) view.findViewById(R.id.deal_progressbar);
        stepText = (TextView) view.findViewById(R.id.deal_step);
        view.findViewById(R.id.deal_image_saveButton).setOnClickListener(this);
        view.findViewById(R.id.deal_image_discardButton).setOnClickListener(this);

        final Intent it = getActivity().getIntent();

        // The logo is shown only for open-API launches whose AuthInfo extra has showLogo equal to
        // 1.
        if (it.getBooleanExtra("com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", false)
                && ((AuthInfo) it.getExtras().getSerializable("com.pelrofen.camcard.openapi.AuthInfo")).showLogo == 1) {
            view.findViewById(R.id.openApi_logo).setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Setting destroyed makes run() and the listener stop at their next check. After shutdown the
     * pool still runs frames already queued but accepts no new tasks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if(executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Works in a fixed order: preview, in-place rotation, optional feature post, animation
     * thumbnail, engine decode, border detection, corner choice, trim with a wait for the
     * animation, enhance, encode, and the cropped copy. Every early return after initThreadContext
     * clears the listener and destroys the context.
     */
    @Override
    public void run() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        // A quick preview rotated by -rotation, posted with what 0 so something is shown before
        // the slower steps below.
        thumbnail = Util.loadBitmap(imagePath, displayWidth, displayHeight, -rotation);
        handler.sendEmptyMessage(0);
        if (thumbnail != null) {
            Util.d(TAG, "mThumb " + thumbnail.getWidth() + "x" + thumbnail.getHeight());
        }

        int origRotation = Util.getImageRotation(imagePath);
        imageSize = Util.getImageSize(imagePath);
        // For example, a 4000x3000 file recorded with rotation 90 is stored here as 3000x4000.
        if (imageSize != null && ((origRotation % 360 == 90) || (origRotation % 360 == 270))) {
            int tmpData = imageSize[0];
            imageSize[0] = imageSize[1];
            imageSize[1] = tmpData;
        }

        // Rewrites imagePath rotated by rotation. Every later read of imagePath, including the
        // engine decode, sees the rotated file.
        Util.processImage(imagePath, rotation, imagePath, false);
        if (fromMyCard) {
            File copyFrom = new File(imagePath);
            File copyTo = new File(myCardImagePath);
            Util.copyFile(copyFrom, copyTo);
        }

        // The feature is posted only for an ordinary capture with a usable recognition result. Any
        // exception is printed and leaves featureResult null.
        if (!fromWhatIsIt && !fromMyCard) {
            featureResult = null;
            if (resultCard != null && resultCard.getResultCode() >= 0) {

                if (!shouldAbort()) {
                    try {
                        // CardWidgetRunnable runs on its own thread, in parallel with the feature
                        // post below.
                        new Thread(new CardWidgetRunnable(this)).start();

                        byte[] fullFeature = resultCard.getFeature();
                        if (fullFeature != null) {
                            BcrApplication.AccountState mAccountState = ((BcrApplication) getActivity()
                                    .getApplication()).getCurrentAccount();
                            // A real account uid, meaning not the default no-account id, combined
                            // with isNotLoggedIn leads to a fresh vcf id and a post tagged with
                            // the uid. Every other case takes the plain post.
                            if (Util.isNotLoggedIn(getActivity()) && mAccountState.uid != null
                                    && !"noaccount@default".equals(mAccountState.uid)) {
                                newVcfId = IdGenerator.generateId();
                                featureResult = BcrApplication
                                        .postFeature(fullFeature, mAccountState.uid, newVcfId);
                                BcrApplication application = (BcrApplication) getActivity().getApplication();
                                String vcfId = newVcfId;
                            } else {
                                featureResult = BcrApplication.postFeature(fullFeature);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        int[] scaleBitmapSize = Util.getImageSize(imagePath);
        Util.d(TAG, "original_imgSize " + Arrays.toString(imageSize));
        Util.d(TAG, "scaleBitmap1536 " + Arrays.toString(scaleBitmapSize));
        Util.d(TAG, "display w " + displayWidth + " h " + displayHeight);
        // Example: a processed file of 1536x1152 against an original of 4000x3000 gives 1536 /
        // 4000 = 0.384.
        float viewDisScal = (float) Math.max(scaleBitmapSize[0], scaleBitmapSize[1])
                / Math.max(imageSize[1], imageSize[0]);
        scaleRatio = (float) viewDisScal;
        if (scaleRatio > 1) {
            scaleRatio = 1;
        }
        // A bounds-only decode, so computeSampleSize sees the file's dimensions without loading
        // pixels.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = 1;

        BitmapFactory.decodeFile(imagePath, opts);
        int screenWidth = displayWidth;
        int screenHeight = displayHeight;

        // The budget uses the shorter display side. A 1080x1920 display gives 1080 and a limit of
        // 1080 * 1080 pixels.
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }

        int SCREEN_PIXELS = screenWidth * screenWidth;
        opts.inSampleSize = Util.computeSampleSize(opts, screenWidth, SCREEN_PIXELS);
        scaleFactor = 1.0f / opts.inSampleSize;
        opts.inJustDecodeBounds = false;
        thumbnail = Util.decodeFile(imagePath, opts);
        if (thumbnail != null) {
            Util.d(TAG, "mThumb image w " + thumbnail.getWidth() + " h " + thumbnail.getHeight()
                    + " inSampleSize " + opts.inSampleSize);
            // The thumbnail is shrunk by a further 0.75. If that scaling throws OutOfMemoryError,
            // thumbnail ends up null and destroyed is set, so the abort check below ends the run.
            int w = (int) (thumbnail.getWidth() * 0.75f);
            int h = (int) (thumbnail.getHeight() * 0.75f);
            try {
                enhancedBitmap = Bitmap.createScaledBitmap(thumbnail, w, h, false);
            } catch (OutOfMemoryError memEx) {
                memEx.printStackTrace();
                destroyed = true;
            }
            thumbnail.recycle();
            thumbnail = enhancedBitmap;
            enhancedBitmap = null;
            if (thumbnail != null) {
                Util.d(TAG, "mThumb scale w " + thumbnail.getWidth() + " h " + thumbnail.getHeight());
            }
            scaleFactor *= 0.75f;
        }
        handler.sendEmptyMessage(0);

        if (shouldAbort()) {
            Util.d(TAG, "getActivity is null and cancel the process");
            handler.sendEmptyMessage(2);
            return;
        }
        ScannerEngine.setProcessDelay(10);
        //Listener to trim bitmap show
        processListener = new ScanProgressListener(handler);
        /**
         * enhance
         */
        StringBuilder metrics = new StringBuilder();

        // A copy of the rotated file taken before decoding. At the end it becomes the cropped copy
        // that carries the metrics.
        String tmpEnhanceFile = PathConstants.bcrDir + "/imgs/.tmp.jpg";

        Util.copyFile(imagePath, tmpEnhanceFile);
        //decode
        int enhanceFile = ScannerEngine.decodeImageS(imagePath);
        // Results from -4 to 0 count as a failed decode. Any other value is used as the engine
        // image handle.
        if (enhanceFile <= 0 && enhanceFile >= -4) {
            handler.sendEmptyMessage(1);
            Util.d(TAG, "decodeImageS() failed:" + enhanceFile);
            return;
        }
        // The listener is registered on this context so that the engine's step callbacks reach
        // onProcess.
        int context = ScannerEngine.initThreadContext();
        ScannerEngine.setProcessListener(context, processListener);

        //border detect
        int[] corners = new int[10 * 8];
        handler.sendMessage(Message.obtain(handler, 6, R.string.step_detect_bound,
                0));
        int contoursFound = ScannerEngine.detectImageS(context,
                enhanceFile, corners);
        Util.d(TAG, "xxxxxxxxxxxy  scanner " + Arrays.toString(corners));
        // Size of the rotated file. It starts the metrics string and is passed to
        // calculateNewSize.
        int[] detectImageSize = Util.getImageSize(imagePath);
        if (detectImageSize != null) {
            metrics.append(detectImageSize[0] + "," + detectImageSize[1] + ",");
        }

        if (shouldAbort()) {
            Util.d(TAG, "getActivity is null and cancel the process");
            handler.sendEmptyMessage(2);
            ScannerEngine.releaseImageS(enhanceFile);
            ScannerEngine.setProcessListener(context, null);
            ScannerEngine.destroyThreadContext(context);
            return;
        }

        int[] bigCorners = new int[8];
        int[] finalCorners = new int[8];
        int[][] computeBigCorners;
        // With a usable recognition result, computeCorners chooses the border, and a null source
        // array means no border was chosen. Otherwise at least one detected border is required and
        // the first one is used.
        if (!fromWhatIsIt && resultCard != null && resultCard.getResultCode() >= 0) {
            computeBigCorners = computeCorners(contoursFound, corners, scaleRatio, rotation,
                    imageSize, resultCard);
            bigCorners = computeBigCorners[0];
            finalCorners = computeBigCorners[1];

            if (finalCorners == null) {
                handler.sendEmptyMessage(1);
                Util.d(TAG, "bcr rect not inside scanner");
                ScannerEngine.releaseImageS(enhanceFile);
                ScannerEngine.setProcessListener(context, null);
                ScannerEngine.destroyThreadContext(context);
                return;
            }
        } else {
            if (contoursFound < 1) {
                handler.sendEmptyMessage(1);
                Util.d(TAG, "detectBorder() no border:" + contoursFound);
                ScannerEngine.releaseImageS(enhanceFile);
                ScannerEngine.setProcessListener(context, null);
                ScannerEngine.destroyThreadContext(context);
                return;
            } else {
                for (int i = 0; i < finalCorners.length; i++) {
                    finalCorners[i] = corners[i];
                }
            }
        }
        trimDone = false;
        trimProgress = 0;
        // Corners moved into thumbnail coordinates for the animation. For example, x = 1200 with
        // scaleFactor 0.375 becomes 450.
        int[] smallCorners = new int[8];
        for (int i = 0; i < smallCorners.length; i++) {
            smallCorners[i] = (int) (finalCorners[i] * scaleFactor);
        }
        Util.d(TAG, "finish detectbound " + System.currentTimeMillis());

        if (shouldAbort()) {
            handler.sendEmptyMessage(2);
            ScannerEngine.releaseImageS(enhanceFile);
            ScannerEngine.setProcessListener(context, null);
            ScannerEngine.destroyThreadContext(context);
            return;
        }
        // TrimRunnable reads from this copy and renders each frame into thumbnail, the destination
        // it later posts.
        enhancedBitmap = thumbnail.copy(thumbnail.getConfig(), true);
        processListener.setBitmaps(enhancedBitmap, thumbnail, smallCorners);

        handler.sendMessage(Message.obtain(handler, 6, R.string.step_trim, 0));
        long time = System.currentTimeMillis();
        ScannerEngine.trimImageS(context, enhanceFile, finalCorners);
        Util.d(TAG, "xxxxxxxxxxxy  final " + Arrays.toString(finalCorners));
        int[] finalImageSize = new int[2];
        int res;
        // When it succeeds, metrics reads "w,h,newW,newH,c0,...,c7": the rotated file's size, the
        // size after trimming and the eight corner values.
        res = ScannerEngine.calculateNewSize(context, detectImageSize[0], detectImageSize[1], finalCorners, finalImageSize);
        if (res >= 0) {
            metrics.append(finalImageSize[0] + "," + finalImageSize[1]);
            for (int i = 0; i < finalCorners.length; i++) {
                metrics.append("," + finalCorners[i]);
            }
        } else {
            // With no computed size, metrics stays null and no trim record is appended to the
            // cropped image.
            metrics = null;
        }

        Util.d(TAG, "finish trimimage " + (System.currentTimeMillis() - time));

        // Blocks until the trim animation has finished (trimDone, set to false again just before
        // the trim starts); it is checked again under trimLock, so a finish that comes between the
        // first check and the wait is not missed.
        if (!trimDone) {
            time = System.currentTimeMillis();
            synchronized (trimLock) {
                try {
                    while (!trimDone) {
                        trimLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Util.d(TAG, "wait trim over cost time=" + (System.currentTimeMillis() - time)
                    + "ms");
        }
        // The listener is cleared while the bitmap is enhanced and registered again before the
        // file is enhanced.
        ScannerEngine.setProcessListener(context, null);
        if (enhancedBitmap != null) {
            enhancedBitmap.recycle();
        }
        // A fresh mutable ARGB_8888 copy of thumbnail, which by now holds the trimmed frames. It
        // is enhanced and set as the view's overlay.
        enhancedBitmap = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
        handler.sendMessage(Message.obtain(handler, 6, R.string.step_enhance,
                10));

        ScannerEngine.enhanceImage(context, enhancedBitmap, 1);
        ScannerEngine.setProcessListener(context, processListener);
        if (shouldAbort()) {
            handler.sendEmptyMessage(2);
            ScannerEngine.encodeImageS(enhanceFile, imagePath, 80);
            ScannerEngine.setProcessListener(context, null);
            ScannerEngine.destroyThreadContext(context);
            return;
        }
        imageView.setOverlayBitmap(enhancedBitmap);

        Util.d(TAG, "enhanceFile " + ScannerEngine.enhanceImageS(context, enhanceFile, 1));
        // Writes the enhanced engine image back into imagePath, so that file becomes the trimmed,
        // enhanced result.
        ScannerEngine.encodeImageS(enhanceFile, imagePath, 80);
        croppedImagePath = PathConstants.imgsDir + "/" + Util.generateFileName() + ".jpg";
        Util.copyFile(tmpEnhanceFile, croppedImagePath);
        if (metrics != null) {
            Util.appendImageInfo(croppedImagePath, metrics.toString());
        }
        // what 1 carrying bigCorners, the chosen border in original-image coordinates, follows the
        // file writes above, so the receiver sees both files in place.
        handler.obtainMessage(1, bigCorners).sendToTarget();
        Util.d(TAG, "finish enhance \tend " + System.currentTimeMillis());
        ScannerEngine.setProcessListener(context, null);
        ScannerEngine.destroyThreadContext(context);

    }

    /**
     * Bridges engine callbacks to the UI. Step 3 queues an animation frame at the given progress
     * on the pool, steps 4 and 2 are posted as what 4 and 3, and each callback returns false once
     * shouldAbort is true.
     */
    class ScanProgressListener implements ScannerEngine.ScannerProcessListener {
        private Bitmap scr;
        private Bitmap clip;
        private int[] bound;
        private List<Long> trimTimes = new ArrayList<Long>();
        Handler leakHandler;

        public ScanProgressListener(Handler leakHandler) {
            this.leakHandler = leakHandler;
        }

        @Override
        public boolean onProcess(int step, int progress) {
            if (step == 3) {
                // The lock keeps concurrent callbacks from creating more than one pool.
                synchronized (this) {
                    if (executor == null) {
                        executor = Executors.newFixedThreadPool(3);
                    }
                }
                executor.execute(new TrimRunnable(progress));
            } else if (step == 4) {
                leakHandler.sendMessage(Message.obtain(leakHandler, 4,
                        progress, 0));
            } else if (step == 2) {
                leakHandler.sendMessage(Message.obtain(leakHandler, 3,
                        progress, 0));
            }
            if (shouldAbort()) {
                return false;
            }
            return true;
        }

        /**
         * src is the bitmap read from, desk the bitmap drawn into, and bound the corners in
         * thumbnail coordinates.
         */
        public void setBitmaps(Bitmap src, Bitmap desk, int[] bound) {
            this.scr = src;
            this.bound = bound;
            this.clip = desk;
        }

        /**
         * Renders one frame at progress out of 100 in its own engine context. Three pool threads
         * can finish frames out of order, so under trimLock a frame below trimProgress is dropped,
         * while an equal value is still posted.
         */
        class TrimRunnable implements Runnable {

            private int progress;

            public TrimRunnable(int progress) {
                this.progress = progress;
            }

            @Override
            public void run() {
                long time = System.currentTimeMillis();
                int locallock = ScannerEngine.initThreadContext();
                ScannerEngine.trimBitmap(locallock, scr, bound, clip, progress, 100);
                ScannerEngine.destroyThreadContext(locallock);
                synchronized (trimLock) {
                    if(progress < trimProgress) {
                        return;
                    }
                    trimProgress = progress;
                }

                time = System.currentTimeMillis() - time;
                Util.v(TAG, "trim consume " + time + " progress " + progress);
                try {
                    // Keeps the durations of the first ten frames. At progress 100 or more it logs
                    // their count, total and average.
                    synchronized (trimTimes) {
                        if (trimTimes != null && trimTimes.size() < 10) {
                            trimTimes.add(time);
                        }
                        if (progress >= 100) {
                            long total = 0;
                            if (trimTimes != null) {
                                for (long t : trimTimes) {
                                    total += t;
                                }
                                long avg = total / trimTimes.size();
                                Util.v(TAG, "frame number " + trimTimes.size() + " total " + total
                                        + " avg " + avg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // what 5 carries the progress and the destination bitmap.
                leakHandler.sendMessage(leakHandler.obtainMessage(5, progress, 0, clip));
            }
        }

    }

    /**
     * The verify and add-my-card flows pass a different flag combination to showRecaptureDialog
     * than an ordinary capture does.
     */
    void launchSave(String mobile, String wechat) {
        if (verifyMyCard || fromMyCard) {
            SchemeJumpHelper.showRecaptureDialog(getActivity(), mobile, wechat, true, false, true, 0);
        } else {
            SchemeJumpHelper.showRecaptureDialog(getActivity(), mobile, wechat, true, true, false, 0);
        }
    }

    /**
     * Builds the forward transform from original image to processed file: scale by cropRatio,
     * rotate, then translate so the rotated bounds start at 0,0. Detected corners are mapped
     * through its inverse. Example: 4000x3000, ratio 0.5, 90 degrees; the processed point (0,0)
     * maps back to (0,3000). Returns {mapped corners, raw detected corners}.
     */
    public static int[][] computeCorners(int scannerCardNumber, int[] scannerCoordinates,
                                         float cropRatio, int orientationDegrees, int[] imageDimensions,
                                         BCREngine.ResultCard cardData) {
        int[] targetCoords = new int[8];
        int[] mappedCoords = new int[8];
        int[] sourceCoords = null;
        Matrix transformMatrix = new Matrix();
        transformMatrix.postScale(cropRatio, cropRatio);
        transformMatrix.postRotate(orientationDegrees);
        RectF boundRect = new RectF(0, 0, imageDimensions[0], imageDimensions[1]);
        transformMatrix.mapRect(boundRect);
        transformMatrix.postTranslate(-boundRect.left, -boundRect.top);
        Matrix inverseMatrix = new Matrix();
        transformMatrix.invert(inverseMatrix);

        // No more than three detected borders are compared.
        if (scannerCardNumber > 3) {
            scannerCardNumber = 3;
        }

        // The search runs when the count is at most 0 or the result code is positive. With a count
        // of 0 or below the loop does nothing and sourceCoords stays null, which run() treats as
        // failure. Otherwise the first border is mapped.
        if (scannerCardNumber <= 0 || (cardData != null && cardData.getResultCode() > 0)) {
            // pick the detected border that contains most of the recognized items
            int currentAccuracy = Integer.MAX_VALUE;

            for (int i = 0; i < scannerCardNumber; i++) {
                float[] floatCoords = new float[8];
                for (int j = 0; j < 8; j++) {
                    floatCoords[j] = scannerCoordinates[i * 8 + j];
                }
                inverseMatrix.mapPoints(floatCoords);

                for (int j = 0; j < 8; j++) {
                    mappedCoords[j] = (int) Math.round(floatCoords[j]);
                }
                BCREngine.ResultItem[] resultItems = cardData.getItems();
                int pointLength = resultItems.length;
                // When the only item is of type 100, the first border is taken without scoring.
                if (pointLength == 1 && resultItems[0].getType() == 100) {
                    sourceCoords = new int[8];
                    for (int k = 0; k < 8; k++) {
                        targetCoords[k] = mappedCoords[k];
                        sourceCoords[k] = scannerCoordinates[i * 8 + k];
                    }
                    break;
                }
                int tmpAccuracy = 0;

                // Each item outside types 13, 100, 2 and 1 with non-empty content counts as a miss
                // unless at least three of its four corners lie inside the quad. An item whose
                // first bound is negative always counts as a miss.
                for (int j = 0; j < pointLength; j++) {
                    int type = resultItems[j].getType();
                    if (type == 13 || type == 100 || type == 2 || type == 1
                            || android.text.TextUtils.isEmpty(resultItems[j].getContent())) {
                        continue;
                    }
                    int[] coords = resultItems[j].getBounds();
                    boolean contain = false;

                    if (coords[0] >= 0) {
                        int test = 0;
                        if (Util.isInsideQuad(mappedCoords, coords[0], coords[1])) {
                            test++;
                        }
                        if (Util.isInsideQuad(mappedCoords, coords[2], coords[3])) {
                            test++;
                        }
                        if (Util.isInsideQuad(mappedCoords, coords[4], coords[5])) {
                            test++;
                        }
                        if (Util.isInsideQuad(mappedCoords, coords[6], coords[7])) {
                            test++;
                        }
                        if (test >= 3) {
                            contain = true;
                        }
                    }
                    if (!contain) {
                        tmpAccuracy++;
                    }
                }

                // The border with the fewest misses wins, and ties keep the earlier border. For
                // example, 2 misses against 0 picks the second.
                if (currentAccuracy > tmpAccuracy) {
                    if (sourceCoords == null) {
                        sourceCoords = new int[8];
                    }
                    for (int k = 0; k < 8; k++) {
                        targetCoords[k] = mappedCoords[k];
                        sourceCoords[k] = scannerCoordinates[i * 8 + k];
                    }
                    currentAccuracy = tmpAccuracy;
                }
            }
        } else {
            float[] floatCoords = new float[8];
            for (int i = 0; i < 8; i++) {
                floatCoords[i] = scannerCoordinates[i];
            }

            inverseMatrix.mapPoints(floatCoords);
            for (int i = 0; i < 8; i++) {
                mappedCoords[i] = (int) Math.round(floatCoords[i]);
            }

            sourceCoords = new int[8];
            for (int i = 0; i < 8; i++) {
                targetCoords[i] = mappedCoords[i];
                sourceCoords[i] = scannerCoordinates[i];
            }
        }

        return new int[][]{targetCoords, sourceCoords};
    }

    /**
     * Given corners, it copies their first eight values and pairs them with imagePath's full
     * frame. Given null, it maps the processed file's frame corners back through the inverse
     * scale-rotate-translate, which requires resultCard to be set.
     */
    final int[][] buildCorners(int[] corner) {
        int[] bcrCorners;
        int[] smallImageCorner;
        if(corner != null){
            bcrCorners = new int[8];
            for (int i = 0; i < bcrCorners.length; i+=2) {
                bcrCorners[i] = corner[i];
                bcrCorners[i + 1] = corner[i + 1];
            }
            int[] imgSize = Util.getImageSize(imagePath);
            smallImageCorner = new int[]{0,0,imgSize[0],0,imgSize[0],imgSize[1],0,imgSize[1]};
        }else {
            int rotation = (360 - resultCard.getRotation()) % 360;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRatio, scaleRatio);
            matrix.postRotate(rotation);
            RectF boundRect = new RectF(0, 0, imageSize[0], imageSize[1]);
            matrix.mapRect(boundRect);
            int[] smallImageSize = Util.getImageSize(imagePath);
            float[] srcPoint = new float[8];
            srcPoint[0] = srcPoint[6] = 0;
            srcPoint[1] = srcPoint[3] = 0;
            srcPoint[2] = srcPoint[4] = smallImageSize[0];
            srcPoint[5] = srcPoint[7] = smallImageSize[1];
            matrix.postTranslate(-boundRect.left, -boundRect.top);
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(srcPoint);

            bcrCorners = new int[8];
            for (int j = 0; j < bcrCorners.length;j+=2) {
                bcrCorners[j] = Math.round(srcPoint[j]);
                bcrCorners[j + 1] = Math.round(srcPoint[j + 1]);
            }
            int[] bigImageSize = Util.getImageSize(imagePath);
            smallImageCorner = new int[]{0,0,bigImageSize[0],0,bigImageSize[0],bigImageSize[1],0,bigImageSize[1]};
        }
        int[][] result = new int[2][8];
        result[0] = bcrCorners;
        result[1] = smallImageCorner;
        return result;
    }

    /**
     * The verify flow stores the built vCard and both image paths in VerifyCardPrefs, then
     * finishes. Otherwise it builds the editor intent from the launch extras with capture extras
     * cleared, adds the processing results, and finishes after starting the editor or, for the
     * open API, after returning it.
     */
    final void goToEdit(PostFeatureTask.FeatureTaskState result, int[] bigreCorners, int[] scannerCorners) {
        if (verifyMyCard && resultCard != null) {
            String vcf = VCardUtil.buildFromScanResult(getActivity(), resultCard).toString();
            VerifyCardPrefs.setVerifyCardVcfPath(getActivity(), vcf);
            VerifyCardPrefs.setVerifyCardImagePath(getActivity(), imagePath);
            VerifyCardPrefs.setVerifyRawImagePath(getActivity(), croppedImagePath);
            VerifyCardPrefs.setVerifyCardToken(getActivity(), null);
            Util.d(TAG, "mImagePath " + imagePath);
            Util.d(TAG, "mCardImage1024 " + croppedImagePath);
            getActivity().finish();
        } else {
            final Intent it = new Intent(getActivity(),
                    EditContactActivity2.class);

            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                it.putExtras(bundle);
                CaptureFragment.clearCaptureExtras(it);
            }
            it.putExtra("image_trimed", true);
            it.putExtra("EXTRA_FROM_TAKE_PHOTO", fromTakePhoto);
            if(!it.hasExtra("edit_contact_from")) {
                it.putExtra("edit_contact_from", 2);
            }

            if (result != null) {
                // A finished task with a result switches "edit_contact_from" to 9 and passes its
                // vCard and hypercard data. An unfinished task passes only its createdAt as
                // "feature_task_id".
                if (result.done) {
                    TianShuAPI.FeatureResult fullTask = result.result;
                    if(fullTask != null) {
                        // Add whatis result to edit
                        it.putExtra("edit_contact_from", 9);
                        if(mEditmode == 2) {
                            it.putExtra("from_take_photo", true);
                        }
                        if (fullTask.getVcf() != null) {
                            it.putExtra("vcf_content", fullTask.getVcf());
                        }
                        if (fullTask.getHcUserId() != null) {
                            it.putExtra("hypercard_id", fullTask.getHcUserId());
                        }
                        if (fullTask.getHcdata() != null) {
                            it.putExtra("hypercard_path", fullTask.getHcdata());
                        }
                        it.putExtra("hypercard_timpstamp", fullTask.getTimestamp());
                    }
                } else {
                    it.putExtra("feature_task_id", result.createdAt);
                }
            }
            if (croppedImagePath == null) {
                it.putExtra("image_path", imagePath);  //mImagePath
            } else {
                it.putExtra("trimed_image_path", imagePath);  //mImagePath
                it.putExtra("image_path", croppedImagePath);   //mCardImage1024
            }
            it.putExtra("EXTRA_SRC_BIG_CORNERS", bigreCorners);
            it.putExtra("EXTRA_DST_BIG_CORNERS", scannerCorners);
            it.putExtra("EXTRA_DEAL_TO_EDIT", true);
            if (null != newVcfId) {
                it.putExtra("EXTRA_NEW_VCF_ID", newVcfId);
            }
            if (cardWidgetInfo != null) {
                it.putExtra("EXTRA_CARDWIDGET_INFO", cardWidgetInfo.toString());
            }
            if (getActivity().getIntent().getBooleanExtra("com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", false)) {
                getActivity().setResult(getActivity().RESULT_OK, it);
                getActivity().finish();
            } else {
                startActivity(it);
            }
            getActivity().overridePendingTransition(R.anim.slide_top_in, R.anim.slide_top_out);
            getActivity().finish();
        }
    }

    /**
     * Hosts the fragment in R.id.content. Its home button sets the fragment's destroyed flag so
     * the worker stops at its next check.
     */
    public static class Activity extends ActionBarActivity {
        private ImageProcessFragment fragment;
        private String capturedImagePath;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK opens the captured image; any result for request 100 closes this
            // activity.
            if (resultCode == RESULT_OK && requestCode == 100) {
                Uri uri = Uri.parse("file://" + capturedImagePath);
                if (uri != null) {
                    Intent viewIntent = new Intent(this, ViewImageActivity.class);
                    viewIntent.setData(uri);
                    Util.d(TAG, "Start viewImage activity by URI:" + uri);
                    startActivity(viewIntent);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 100) {
                finish();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_content);
            // After recreation the manager already holds the restored fragment, so a new one is
            // added only when none is found, which avoids two workers.
            fragment = (ImageProcessFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment == null) {
                fragment = new ImageProcessFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content, fragment);
                transaction.commit();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                Util.d(TAG, "onOptionsItemSelected Activity click actionbar home");
                fragment.destroyed = true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

}
