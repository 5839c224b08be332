/*
 * Runs a full-screen camera preview for photographing a business card, then hands the photo and
 * recognition results on to other screens. onCreate sizes guide overlays and a popup from the
 * screen dimensions and starts patchThread. onResume opens the camera and registers the activity
 * as the BCREngine OCR listener and as the accelerometer listener. surfaceChanged picks 4:3
 * preview and picture sizes, applies the saved flash mode, and starts the preview and frame
 * callback; onPause and surfaceDestroyed release the camera. Capture is gated by the shared flags
 * focusOk, captureRequested and shutterBusy, which key handlers, camera callbacks and lifecycle
 * methods set and clear.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bcr.AddressContactItem;
import com.android.bcr.BCREngine;
import com.android.bcr.ContactItem;
import com.pelrofen.camcard.cardholder.CardHolderList;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import log.Logger;
import com.pelrofen.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so the preview surface's lifecycle drives camera configuration
 * and teardown, and BCREngine.OnOcrListener so recognition progress reaches uiHandler.
 */
public class BizCardReaderPreview extends Activity implements
        android.view.SurfaceHolder.Callback, BCREngine.OnOcrListener
{
    private final int mode = 2;
    Logger logger = LoggerFactory.getLogger("BizCardReaderPreview");
    private SurfaceHolder surfaceHolder;
    boolean previewRunning;
    boolean paused;
    Camera camera;
    ViewfinderView viewfinder;
    ProgressBar progressBar;
    TextView tipText;
    ProgressDialog progressDialog;
    boolean whatIsIt;
    /**
     * When true, previewCallback receives preview frames while the preview runs; every place that
     * installs or removes that callback checks this flag first.
     */
    boolean usePreviewCallback = true;
    boolean fromCardHolder;
    boolean canExit;
    SharedPreferences prefs;
    private ToneGenerator toneGenerator;
    MediaPlayer mediaPlayer;
    long defaultCateId;
    /**
     * Set to 0 in onCreate; pendingState is never assigned in the code shown.
     */
    int state;
    private int pendingState;
    ImageButton flashButton;
    VerticalSeekBar zoomBar;
    boolean flashSupported;
    private SurfaceView surfaceView;
    /**
     * Written by savePatchCard only after the image file and database rows exist; volatile makes
     * each write visible to any other thread that reads it.
     */
    volatile String patchCardFile;
    /**
     * Holds the id of the last card row savePatchCard inserted, and is also appended to the next
     * generated file name, so consecutive saves get distinct names.
     */
    volatile long patchCardId;

    /**
     * Result of isStorageReady from the latest onResume; finishWithResult adds image_path to the
     * edit intent only when this is true.
     */
    public boolean sdCardReady;
    public boolean ready = true;
    boolean ocrOngoing;
    boolean resumed = true;
    /**
     * True while the hardware keyboard is reported hidden; onResume then skips opening the camera
     * and showing the shutter.
     */
    private boolean keyboardHidden;

    private final int portraitWidth = 320;
    private final int portraitHeight = 240;
    private final int popupHeightLow = 123;
    private final int popupWidthLow = 180;
    private final int popupXLow = -177;
    private final int popupYLow = -30;

    private final int landscapeWidth = 480;
    private final int landscapeHeight = 320;

    private final int wideWidth = 800;
    private final int wideHeight = 480;
    private final int wideWidthAlt = 854;

    private final int popupHeightMid = 163;
    private final int popupWidthMid = 225;
    private final int popupXMid = -220;
    private final int popupYMid = -42;

    /**
     * popupHeight and popupWidth are overwritten from dimension resources in onCreate when the
     * screen is neither 240 pixels high nor exactly 480x320.
     */
    private int defaultHeight = 480;
    private int popupHeight = 244;
    private int popupWidth = 330;
    private final int popupXDefault = -322;
    private final int popupYDefault = -60;
    /**
     * Popup offsets chosen in onCreate from the same three screen cases as the popup size.
     */
    int popupOffsetX;
    int popupOffsetY;
    private final int marginTop = 87;
    private final int marginBottom = 13;

    // Display type
    private boolean screen240 = false;
    /**
     * These flags are first set from the screen size in onCreate; screen240 and screen320 are then
     * set a second time by the popup sizing step, which uses different tests.
     */
    private boolean screen320 = false;
    private boolean screen800 = false;
    private boolean screen854 = false;
    private boolean screenOther = false;

    SensorManager sensorManager;
    Sensor accelerometer;
    /**
     * Tilt fields sit beside the accelerometer; sensorListener is registered in onResume and
     * resumePreview and unregistered before every capture and in onPause.
     */
    float tiltX;
    float tiltY;
    float tiltZ;

    private int screenWidth;
    private int screenHeight;

    private final int zeroA = 0;
    private final int zeroB = 0;
    private final int modeTwoA = 2;
    private final int modeTwoB = 2;
    private final int modeTwoC = 2;
    private int zoomLevel = 1;

    /**
     * Preview size last chosen by findBestPreviewSize; it is left unchanged when no size is found.
     */
    Size previewSize = null;
    /**
     * Tracks whether previewCallback is installed. It is cleared just before takePicture and set
     * again by enablePreviewCallback or surfaceChanged; volatile makes the change visible to any
     * thread that reads it.
     */
    volatile boolean previewCallbackOn = false;

    /**
     * 0 on screens 240 or 320 pixels high and 2 on all others. It controls how the horizontal
     * space left beside a 4:3 area is split between the left and right overlays.
     */
    private int marginSlots = 0;

    private boolean addToMyCard = false;

    /**
     * Fixed once per activity instance. It is the file passed to DealImage, the rotation step, the
     * system-camera fallback (request 17) and openViewImage.
     */
    String imagePath = PathConstants.imageDir + CardUtils.makeFileName()
            + ".jpg";
    /**
     * Read from the hide_batch_mode extra at the end of onCreate; showControls hides the zoom
     * controls while it is true.
     */
    private boolean hideBatch = false;
    View popupView;
    ListView popupList;
    PopupWindow popupWindow;
    View shutterView;
    View maskView;
    /**
     * Both indicator runnables are posted with a 1000 ms delay by showIndicator, which first
     * cancels any pending copy of either.
     */
    Runnable resetIndicatorTask = new ResetIndicatorTask(this);
    Runnable hideIndicatorTask = new CardHandler(this);
    /**
     * Capture gate. It is true after onCreate and onResume, cleared by doTakePicture once it
     * starts focusing or shooting, and set back to true by capturePhoto when takePicture throws.
     */
    boolean focusOk;
    private OnItemClickListener popupItemClickListener = new CardClickListener(
            this);
    private OnClickListener zoomClickListener = new CardListAdapter(this);
    private OnClickListener flashClickListener = new ExportTask(this);

    Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);
    Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
    Camera.ShutterCallback shutterCallback = new ShutterSoundCallback(this);
    Camera.AutoFocusCallback focusCallback = new AutoFocusCallbackImpl(this);
    private final OnCompletionListener playbackCompleteListener = new PlaybackCompleteListener(
            this);

    /**
     * Receives ocr_progress_handler messages from onOcrProgressUpdated and do_stuff_for_ocr_result
     * from setOcrProgress, and runs the delayed indicator and CardItem runnables.
     */
    public Handler uiHandler = new UiHandler(this);

    /**
     * Started once in onCreate and quit in onDestroy; it receives uiHandler as well as this
     * activity.
     */
    PatchThread patchThread = new PatchThread(this, uiHandler);
    int retryCount = 0;

    boolean active = false;
    /**
     * doTakePicture returns early unless this is true. It is set in onCreate, in onResume, by the
     * focus key, and by requestAutoFocus when the camera is null.
     */
    volatile boolean captureRequested = false;
    /**
     * True from the moment a shot starts; it is cleared on the failure paths of doTakePicture, in
     * onPause and at the end of onResume.
     */
    volatile boolean shutterBusy = false;

    SensorEventListener sensorListener = new SensorListener(this);
    private Camera.ErrorCallback cameraErrorCallback = new CameraErrorListener(
            this);

    /**
     * Starts autofocus with a fresh FocusRequestCallback. With a null camera the call throws
     * NullPointerException, which is caught, and captureRequested is left true so a later capture
     * is still allowed.
     */
    void requestAutoFocus()
    {
        try
        {
            camera.autoFocus(new FocusRequestCallback(this));
        } catch (NullPointerException e)
        {
            captureRequested = true;
            e.printStackTrace();
        }
    }

    void doTakePicture()
    {
        // Marked busy before any checks; each path that does not end in a started autofocus or
        // takePicture clears it again at the bottom.
        shutterBusy = true;
        logger.debug("doTakePicture mFocusState_ok=" + focusOk + " isTake="
                + captureRequested);
        // Needs an open camera and focusOk. Otherwise control falls through to clear shutterBusy.
        if (camera != null && focusOk)
        {
            if (!captureRequested)
            {
                // This early return leaves shutterBusy set to true.
                return;
            }
            if (usePreviewCallback)
            {
                // Frame delivery is stopped before the shot, so previewCallback receives no frames
                // during capture.
                previewCallbackOn = false;
                camera.setPreviewCallback(null);
            }
            // The accelerometer listener stays off until resumePreview or onResume registers it
            // again.
            sensorManager.unregisterListener(sensorListener);
            String focusMode = camera.getParameters().getFocusMode();
            try
            {
                // fixed-focus cameras take the picture right away
                if (focusMode == null
                        || (!focusMode.equals("fixed") && !focusMode
                                .equals("infinity")))
                {
                    // A null focus mode counts as a focusing camera. The picture is then left to
                    // focusCallback, which receives the autofocus result.
                    camera.autoFocus(focusCallback);
                } else
                {
                    // Hides the shutter, zoom and flash controls first, so no second tap can reach
                    // the camera while takePicture runs.
                    hideControls();
                    try
                    {
                        camera.takePicture(shutterCallback, null,
                                pictureCallback);
                    } catch (RuntimeException e)
                    {
                        e.printStackTrace();
                        shutterBusy = false;
                    }
                }
                // Cleared on both branches, so key presses and this method do nothing until
                // focusOk is set true again.
                focusOk = false;
                return;
            } catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
        // Reached when the camera is null, when focusOk is false, or when getParameters or
        // autoFocus threw.
        shutterBusy = false;
    }

    /**
     * Converts 7 dp to pixels, truncated. For example, density 1.5 gives 10.5, which becomes 10.
     */
    private static int getMarginPx(DisplayMetrics dm)
    {
        return (int) (7 * dm.density);
    }

    /**
     * A 4:3 area as tall as the screen is heightPixels*4/3 wide, and the leftover width is split
     * into slots. For example, on an 800x480 screen 480*4/3=640, so 160 is left over, and with 2
     * slots the left margin is 80. Zero or fewer slots gives 0.
     */
    private static int getSlotWidth(DisplayMetrics dm, int slots)
    {
        if (slots <= 0)
        {
            return 0;
        } else
        {
            int w = dm.heightPixels * 4 / 3;
            return (dm.widthPixels - w) / slots;

        }
    }

    /**
     * Right-side share of the same leftover width: (slots-1)/slots of it, or all of it when slots
     * is 0 or less. For example, 854x480 with 2 slots gives 214*1/2=107, and 800x480 with 0 slots
     * gives 160.
     */
    private static int getSideMargin(DisplayMetrics dm, int slots)
    {
        if (slots <= 0)
        {
            int w = dm.heightPixels * 4 / 3;
            return dm.widthPixels - w;
        } else
        {
            int w = dm.heightPixels * 4 / 3;
            return (dm.widthPixels - w) * (slots - 1) / slots;

        }
    }

    /**
     * Picks the camera picture size. An exact 1600x1200 wins at once; otherwise 4:3 sizes are
     * scored by distance from 1600x1200, and a null list gives null.
     */
    private Size findBestPictureSize(List<Size> sizes)
    {
        if (sizes == null)
        {
            return null;
        }

        int byValue = 1600;
        int byPropor = 1200;
        Size result = null;
        int score = Integer.MAX_VALUE;
        int index = 0;
        int total = sizes.size();
        // The first pass only looks for the exact 1600x1200 match and logs every supported size on
        // the way.
        for (Iterator<Size> itr = sizes.iterator(); itr.hasNext();)
        {
            Size size = itr.next();
            logger.debug("support picture size width=" + size.width + " height="
                    + size.height);
            if (size.height == 1200 && size.width == 1600)
            {
                result = size;
                break;
            }
        }

        if (result == null)
        {
            for (int i = 0; i < total; i++)
            {
                Size size = sizes.get(i);
                // The score is |1600-width| + |1200-height|. For example, 2048x1536 scores
                // 448+336=784.
                int k1 = Math.abs(byValue - size.width);
                int k2 = Math.abs(byPropor - size.height);
                double ratio = (double) size.width / size.height;
                logger.debug("ratio=" + ratio);
                // Ratio test written as not-greater-than, so a ratio exactly 0.05 away from 4:3
                // still passes. For example, 1.38 passes and 1.5 fails.
                if (!(Math.abs(ratio - 4.0f / 3) > 0.05f)
                        && score > k1 + k2)
                {
                    // Only sizes at least 1600x1200 become result. Smaller sizes lower score and
                    // move index without replacing result. For example, [2048x1536, 1280x960]
                    // gives result 2048x1536 (score 784); 1280x960 then lowers score to 560, but
                    // 2048x1536 is still returned.
                    if (size.height >= 1200 && size.width >= 1600)
                    {
                        result = size;
                        score = k1 + k2;
                        index = i;
                    } else
                    {
                        score = k1 + k2;
                        index = i;
                    }
                }
            }
            // Used when no qualifying size reached 1600x1200: index points at the best-scoring 4:3
            // size, or stays 0 when no size passes the ratio test. An empty list makes
            // sizes.get(0) throw IndexOutOfBoundsException, which surfaceChanged's
            // RuntimeException handler catches.
            if (result == null)
            {
                result = sizes.get(index);
            }
        }
        return result;
    }

    /**
     * Positions one overlay view. A positive rule2 marks a corner image, which gets WRAP_CONTENT
     * size plus margins. A rule2 of -1 marks a ruler strip, which gets a fixed width and the full
     * parent height. It reads marginSlots, so that field must be set first.
     */
    private void placeOverlay(View v, DisplayMetrics dm, int rule1, int rule2)
    {
        RelativeLayout.LayoutParams p;
        final int marginPx = getMarginPx(dm);
        if (rule2 > 0)
        {
            p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(rule1, RelativeLayout.TRUE);
            p.addRule(rule2, RelativeLayout.TRUE);
            // Corner margins: left corners are inset by getSlotWidth and right corners by
            // getSideMargin, and each is inset 7 dp from the top or bottom edge. For example,
            // top-left on 800x480 at density 1.5 gets a left margin of 80 and a top margin of 10.
            if (rule1 == RelativeLayout.ALIGN_PARENT_LEFT
                    && rule2 == RelativeLayout.ALIGN_PARENT_TOP)
            {
                p.setMargins(getSlotWidth(dm, marginSlots), marginPx, 0, 0);
            } else if (rule1 == RelativeLayout.ALIGN_PARENT_LEFT
                    && rule2 == RelativeLayout.ALIGN_PARENT_BOTTOM)
            {
                p.setMargins(getSlotWidth(dm, marginSlots), 0, 0, marginPx);
            } else if (rule1 == RelativeLayout.ALIGN_PARENT_RIGHT
                    && rule2 == RelativeLayout.ALIGN_PARENT_TOP)
            {
                p.setMargins(0, marginPx, getSideMargin(dm, marginSlots), 0);
            } else if (rule1 == RelativeLayout.ALIGN_PARENT_RIGHT
                    && rule2 == RelativeLayout.ALIGN_PARENT_BOTTOM)
            {
                p.setMargins(0, 0, getSideMargin(dm, marginSlots), marginPx);
            }
        } else
        {
            int w;
            if (rule1 == RelativeLayout.ALIGN_PARENT_LEFT)
            {
                // With 0 slots there is no left band, so the left rulers are removed from layout,
                // and the right rulers take the whole leftover width.
                if (marginSlots == 0)
                {
                    v.setVisibility(View.GONE);
                    return;
                } else
                {
                    w = getSlotWidth(dm, marginSlots);
                }
                if (v.getId() == R.id.ruler_left_inner)
                {
                    // Inner rulers are 2 pixels wider than their outer pair.
                    w += 2;
                }

            } else
            {
                w = getSideMargin(dm, marginSlots);
                if (v.getId() == R.id.ruler_right_inner)
                {
                    w += 2;
                }
            }
            // FILL_PARENT makes the ruler span the full height of the parent.
            p = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.FILL_PARENT);
            p.addRule(rule1, RelativeLayout.TRUE);

        }
        v.setLayoutParams(p);
    }

    /**
     * Shows one of two indicators and schedules its follow-up task after 1000 ms. Removing both
     * pending tasks first means only the latest request's task runs. Values other than 1 or 2 only
     * cancel pending tasks.
     */
    void showIndicator(int which)
    {
        uiHandler.removeCallbacks(resetIndicatorTask);
        uiHandler.removeCallbacks(hideIndicatorTask);
        switch (which)
        {
            case 1:
                findViewById(R.id.indicator_secondary).setVisibility(View.GONE);
                findViewById(R.id.indicator_primary).setVisibility(View.VISIBLE);
                uiHandler.postDelayed(resetIndicatorTask, 1000);
                break;
            case 2:
                findViewById(R.id.indicator_secondary).setVisibility(View.VISIBLE);
                findViewById(R.id.indicator_primary).setVisibility(View.GONE);
                uiHandler.postDelayed(hideIndicatorTask, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Saves one captured JPEG as a new card. It writes the image and a thumbnail, then inserts a
     * card row, an image data row linked by contact_id, and, when the intent has a positive
     * group_id, a relationship row. Nothing is inserted when saveImage returns 0 or less.
     */
    void savePatchCard(byte[] data)
    {
        String name = CardUtils.makeFileName() + patchCardId;
        String imageFile = PathConstants.imageDir + name + ".jpg";
        String thumbFile = PathConstants.thumbnailDir + name;
        if (CardUtils.saveImage(data, imageFile) > 0)
        {
            CardUtils.afterImageSaved();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 of the width and height; for example, 1600x1200 becomes 200x150.
            // RGB_565 uses 2 bytes per pixel, which keeps the temporary bitmap small.
            options.inSampleSize = 8;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try
            {
                Bitmap thumb = CardUtils.createThumbnail(this,
                        BitmapFactory.decodeByteArray(data, 0, data.length,
                                options));
                CardUtils.saveBitmap(thumbFile, thumb);
                // createThumbnail may return null, so recycle is guarded.
                if (thumb != null)
                {
                    thumb.recycle();
                }
            } catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                // When memory runs out only the thumbnail is skipped; the database rows below are
                // still inserted.
                System.gc();
            }
            ContentValues values = new ContentValues();
            values.put("recognize_state", 1);
            values.put("card_source", 3);
            values.put("sync_state", -1);
            // The new row's id is parsed from the URI returned by insert and becomes contact_id
            // for the data row.
            long cardId = ContentUris.parseId(getContentResolver().insert(
                    ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
            // The same ContentValues is reused, so it is cleared first; otherwise the card columns
            // would be sent with the data row.
            values.clear();
            values.put("data1", imageFile);
            values.put("data2", imageFile);
            values.put("data5", thumbFile);
            values.put("contact_id", cardId);
            values.put("content_mimetype", 12);
            getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
            // Both fields are published only after the rows exist, so a reader never sees an id
            // without its image.
            patchCardFile = imageFile;
            patchCardId = cardId;
            logger.debug(" patchCardId =" + patchCardId + " patchCardFile="
                    + patchCardFile + " mDefaultCateId=" + defaultCateId);
            // -1 is the default when the extra is absent, so only a caller-supplied positive group
            // links the card.
            long groupId = getIntent().getLongExtra("group_id", -1);
            if (groupId > 0)
            {
                values.clear();
                values.put("contact_id", cardId);
                values.put("group_id", groupId);
                getContentResolver().insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
            }
        }
    }

    /**
     * Chooses the preview size. Among sizes within 0.05 of 4:3 it keeps the one whose height is
     * closest to the display's shorter side, and returns 640x480 as soon as it is reached. If no
     * size is close to 4:3, it falls back to the closest height at any ratio. A null list gives
     * null.
     */
    private Size findBestPreviewSize(List<Size> sizes)
    {
        Size result = null;
        double minDiff = Double.MAX_VALUE;
        if (sizes == null)
        {
            return result;
        }
        double targetRatio = 4.0 / 3;
        logger.debug("targetRatio=" + targetRatio);
        Display display = getWindowManager().getDefaultDisplay();
        // The shorter display side is the target whichever way the screen is oriented; if that
        // reads 0 or less, the window service's display height is used.
        int targetHeight = Math.min(display.getHeight(), display.getWidth());
        if (targetHeight <= 0)
        {
            targetHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
        }
        double bestDiff = Double.MAX_VALUE;
        for (Size size : sizes)
        {
            logger.debug(size.width + ", " + size.height);
            double ratio = (double) size.width / size.height;
            logger.debug("ratio=" + ratio);
            if (!(Math.abs(ratio - targetRatio) > 0.05))
            {
                // A strict less-than keeps the earlier size when two heights are equally close.
                // For example, with target 480, 720x540 and 640x420 both differ by 60 and the
                // first one stays.
                if (Math.abs(size.height - targetHeight) < bestDiff)
                {
                    bestDiff = Math.abs(size.height - targetHeight);
                    result = size;
                }
                // Returns 640x480 immediately when it is reached, even over a closer size found
                // earlier.
                if (size.height == 480 && size.width == 640)
                {
                    return size;
                }
            }
        }
        if (result == null)
        {
            logger.warn("No preview size match the aspect ratio");
            for (Size size : sizes)
            {
                if (Math.abs(size.height - targetHeight) < minDiff)
                {
                    minDiff = Math.abs(size.height - targetHeight);
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * True only when external storage is mounted and at least 2*1024*1024 = 2,097,152 bytes are
     * free; each failure shows its own long toast.
     */
    final boolean isStorageReady()
    {
        boolean ready = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File dir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            // Casting to long before multiplying avoids int overflow. For example, 1,000,000
            // blocks of 4096 bytes is about 4.1e9, which is beyond the int range.
            long free = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();

            if (free < 2 * 1024 * 1024)
            {
                Toast.makeText(BizCardReaderPreview.this,
                        R.string.no_sd_card_memery, Toast.LENGTH_LONG).show();
            } else
            {
                ready = true;
            }
        } else
        {
            Toast.makeText(BizCardReaderPreview.this,
                    R.string.no_sd_card_mounted, Toast.LENGTH_LONG).show();
        }
        return ready;
    }

    /**
     * Restores the preview look after capture or resume: mask, viewfinder, and the progress bar
     * and text hidden. The shutter, flash and zoom controls return only when no OCR is running.
     */
    final void showControls()
    {
        maskView.setVisibility(View.VISIBLE);
        maskView.setBackgroundColor(getResources().getColor(
                R.color.transaparent_text));
        viewfinder.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        TextView analyzing = (TextView) findViewById(R.id.rl_progress_text);
        if (analyzing != null)
        {
            analyzing.setVisibility(View.GONE);
        }
        if (!ocrOngoing)
        {
            shutterView.setVisibility(View.VISIBLE);
            if (flashSupported)
            {
                flashButton.setVisibility(View.VISIBLE);
            }
            // hide_batch_mode hides the zoom controls. Otherwise, unless whatIsIt is set, the
            // capture-mode label is shown, and zoom appears only when not adding to the user's own
            // card.
            if (hideBatch)
            {
                zoomBar.setVisibility(View.GONE);
                findViewById(R.id.zoom_out).setVisibility(View.GONE);
                findViewById(R.id.zoom_in).setVisibility(View.GONE);
            } else if (!whatIsIt)
            {
                if (!addToMyCard)
                {
                    zoomBar.setVisibility(View.VISIBLE);
                    findViewById(R.id.zoom_out).setVisibility(View.VISIBLE);
                    findViewById(R.id.zoom_in).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.textView_capture_mode).setVisibility(
                        View.VISIBLE);
            }
        }
    }

    /**
     * Takes the picture at once, used by the camera key. Unlike doTakePicture it checks neither
     * focusOk nor captureRequested and does no autofocus. If takePicture throws, focusOk is set
     * back to true so another shot can be tried.
     */
    final void capturePhoto()
    {
        if (usePreviewCallback)
        {
            previewCallbackOn = false;
            camera.setPreviewCallback(null);
        }
        sensorManager.unregisterListener(sensorListener);
        hideControls();
        try
        {
            camera.takePicture(shutterCallback, null, pictureCallback);
        } catch (RuntimeException rte)
        {
            rte.printStackTrace();
            focusOk = true;
        }
    }

    /**
     * Delivers an intent with BCRService.killService set to true through startService; how the
     * service reacts is decided by BCRService.
     */
    void stopBcrService()
    {
        Intent intent = new Intent(this, BCRService.class);
        intent.putExtra("BCRService.killService", true);
        startService(intent);
    }

    /**
     * Routes the finished capture, and does nothing when no engine instance exists. For the
     * NEW_CONTACT action it returns parsed fields as extras; otherwise it opens DealImage when
     * storage is ready, or rotates the image and opens EditContactActivity2. finish() ends every
     * route except NEW_CONTACT with no items, which returns without setting a result.
     */
    public final void finishWithResult()
    {
        BCREngine bcr = BCREngine.getInstance();
        if (bcr != null)
        {
            String action = getIntent().getAction();
            if ("com.pelrofen.bcr.NEW_CONTACT".equals(action))
            {
                ArrayList<ContactItem> contactItems = bcr.parseBcrResults();

                Intent data = new Intent();
                ArrayList<String> alist = new ArrayList<String>();
                if (contactItems != null && contactItems.size() > 0)
                {
                    // Items are grouped by consecutive runs of getDefaultId, and each finished run
                    // becomes a String[] extra keyed by CardUtils.getFieldKey. For example, ids
                    // [1,1,3] give two values under key 1 and one under key 3. A later run of an
                    // id already written replaces that extra.
                    byte key = contactItems.get(0).getDefaultId();
                    int i = 0;
                    while (i < contactItems.size())
                    {
                        ContactItem item = contactItems.get(i);
                        if (key != item.getDefaultId())
                        {
                            String[] stiArray = alist
                                    .toArray(new String[alist.size()]);
                            String sKey = CardUtils.getFieldKey(key);
                            data.putExtra(sKey, stiArray);
                            alist.clear();
                            key = item.getDefaultId();
                        }

                        // Id 11 items are cast to AddressContactItem and their text is split by
                        // BCREngine.ParseAddress into at least five parts. A null parse result
                        // adds nothing for that item.
                        if (item.getDefaultId() == 11)
                        {
                            AddressContactItem aItem = (AddressContactItem) item;
                            String[] ades = BCREngine.ParseAddress(aItem.getContent());
                            if (ades != null)
                            {
                                // Part 3 is filled from the attached postcode item only when it is
                                // present but empty.
                                if (ades[3] != null
                                        && ades[3].length() <= 0
                                        && aItem.postCodeItem != null)
                                {
                                    ades[3] = new String(
                                            aItem.postCodeItem.getContent());
                                }
                                // Joins the five parts with ';'. StringBuilder writes a null part
                                // as the text null.
                                StringBuilder sb = new StringBuilder();
                                sb.append(ades[0]).append(";");
                                sb.append(ades[1]).append(";");
                                sb.append(ades[2]).append(";");
                                sb.append(ades[3]).append(";");
                                sb.append(ades[4]);
                                alist.add(sb.toString());
                            }
                        } else
                        {
                            alist.add(item.getContent());
                        }
                        i++;
                    }
                    // Flushes the last run, which the loop never closes because no later id
                    // differs from it.
                    String[] stiArray = alist.toArray(new String[alist.size()]);
                    String sKey = CardUtils.getFieldKey(key);
                    data.putExtra(sKey, stiArray);
                    setResult(Activity.RESULT_OK, data);
                } else
                {
                    return;
                }
            } else if (isStorageReady())
            {
                Intent intent = new Intent(BizCardReaderPreview.this,
                        DealImage.class);
                intent.setData(Uri.parse("file://" + imagePath));
                intent.putExtra("from_capture_activity", true);
                intent.putExtra("edit_contact_from", 2);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null)
                {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            } else
            {
                // Turns the engine's card rotation into the opposite turn. For example, 90 becomes
                // 360-90=270, and 0 stays 0 so the image is left unturned. The file is rotated in
                // place.
                int img_rotation = BCREngine.getInstance().getCardRotation();
                if (img_rotation != 0)
                {
                    img_rotation = 360 - img_rotation;
                }
                CardUtils.rotateImage(imagePath, img_rotation, imagePath, false);

                Intent intent = new Intent(BizCardReaderPreview.this,
                        EditContactActivity2.class);
                intent.putExtra("edit_contact_from", 2);
                boolean isSdcard = sdCardReady;
                if (isSdcard)
                {
                    intent.putExtra("image_path", imagePath);
                }
                Bundle bundle = getIntent().getExtras();
                if (bundle != null)
                {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Maps OCR steps 0..10 onto the bar by multiplying by 10, so n=4 shows 40. Reaching 10 sends
     * do_stuff_for_ocr_result to uiHandler.
     */
    public final void setOcrProgress(int n)
    {
        progressBar.setProgress(10 * n);
        if (n == 10)
        {
            uiHandler.sendEmptyMessage(R.id.do_stuff_for_ocr_result);
        }
    }

    /**
     * Returns false here; being protected, it can be overridden by a subclass.
     */
    protected boolean onSpecialResult(String content, boolean valid)
    {
        return false;
    }

    /**
     * Clears the screen for capture. Zoom, flash and the card title are hidden, and the shutter
     * becomes INVISIBLE, which makes onKeyDown ignore keys. A progress bar reset to 0 is shown
     * only when neither whatIsIt nor fromCardHolder is set.
     */
    public final void hideControls()
    {
        findViewById(R.id.card_item_title).setVisibility(View.GONE);
        shutterView.setVisibility(View.INVISIBLE);
        zoomBar.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        findViewById(R.id.zoom_out).setVisibility(View.GONE);
        findViewById(R.id.zoom_in).setVisibility(View.GONE);
        if (!fromCardHolder)
        {
            shutterView.setVisibility(View.INVISIBLE);
        }
        if (!whatIsIt && !fromCardHolder)
        {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            TextView analyzing = (TextView) findViewById(R.id.rl_progress_text);
            if (analyzing != null)
            {
                analyzing.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets previewCallbackOn even when the camera is null; the callback itself is installed only
     * on an open camera.
     */
    public final void enablePreviewCallback()
    {
        if (usePreviewCallback)
        {
            previewCallbackOn = true;
            if (camera != null)
            {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    /**
     * Restarts the preview after a capture. A startPreview failure shows a toast and calls
     * finish(), which does not return, so the sensor, CardItem, engine reset and ocrOngoing steps
     * still run. CardItem is posted 100 ms later.
     */
    public final void resumePreview()
    {
        try
        {
            if (camera != null)
            {
                camera.startPreview();
            }
        } catch (RuntimeException rte)
        {
            rte.printStackTrace();
            Toast.makeText(this, R.string.go_wrong,
                    Toast.LENGTH_LONG).show();
            finish();
        }
        sensorManager.registerListener(sensorListener, accelerometer,
                SensorManager.SENSOR_DELAY_UI);
        uiHandler.postDelayed(new CardItem(this), 100);
        BCREngine bcr = BCREngine.getInstance();
        if (bcr != null)
        {
            bcr.resetStates();
        }
        ocrOngoing = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 17 is the system-camera fallback started from onResume or surfaceChanged:
        // success opens the viewer on imagePath, and failure just finishes. Request 19 forwards
        // the returned data and 15 returns an empty OK; other cancelled results are ignored.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 19)
            {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (requestCode == 15)
            {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else if (requestCode == 17)
            {
                BcrMainActivity.openViewImage(this, imagePath, addToMyCard);
                finish();
            }
        } else
        {
            if (requestCode == 17)
            {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        logger.debug("onConfigurationChanged newConfig=" + newConfig);
        logger.debug("onConfigurationChanged newConfig.hardKeyboardHidden="
                + newConfig.hardKeyboardHidden + " newConfig.keyboard="
                + newConfig.keyboard + " newConfig.keyboardHidden="
                + newConfig.keyboardHidden + " newConfig.navigation="
                + newConfig.navigation + " newConfig.navigationHidden="
                + newConfig.navigationHidden);
        // Only the hard-keyboard state is kept; onResume reads it to decide whether to open the
        // camera.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
            keyboardHidden = true;
        } else
        {
            keyboardHidden = false;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle instance)
    {
        super.onCreate(instance);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Real pixel sizes are read before setContentView because the screen-type tests and
        // overlay margins below depend on them.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        // A translucent window format lets the camera surface show through the layout's views.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.bcr_preview);

        // Display Type

        if (displaymetrics.heightPixels == 240)
        {
            screen240 = true;
            screen320 = false;
            screen800 = false;
            screen854 = false;
            screenOther = false;
            ImageView imageRight = (ImageView) findViewById(R.id.ruler_right);
            imageRight.setImageResource(R.drawable.ruler_240_right);
        } else if (displaymetrics.heightPixels == 320)
        {
            screen240 = false;
            screen320 = true;
            screen800 = false;
            screen854 = false;
            screenOther = false;

            ImageView imageRight = (ImageView) findViewById(R.id.ruler_right);
            imageRight.setImageResource(R.drawable.ruler_240_right);

        } else if (displaymetrics.widthPixels == wideWidth
                && displaymetrics.heightPixels == wideHeight)
        {
            screen240 = false;
            screen320 = false;
            screen800 = true;
            screen854 = false;
            screenOther = false;

        } else if (displaymetrics.widthPixels == wideWidthAlt
                && displaymetrics.heightPixels == wideHeight)
        {
            screen240 = false;
            screen320 = false;
            screen800 = false;
            screen854 = true;
            screenOther = false;
        } else
        {
            screen240 = false;
            screen320 = false;
            screen800 = false;
            screen854 = false;
            screenOther = true;
        }

        PreviewFrameLayout frame = (PreviewFrameLayout) findViewById(R.id.frame);
        frame.resetAspectRatio();

        // Set layout based on different screen resolution
        if (screen800)
        {
            frame.setAlignment(2);
            marginSlots = 2;
        } else if (screen854)
        {
            frame.setAlignment(2);
            marginSlots = 2;
        } else if (screenOther)
        {
            frame.setAlignment(2);
            marginSlots = 2;
        } else
        {
            frame.setAlignment(0);
            marginSlots = 0;
        }
        // The overlays must be placed after marginSlots is set because placeOverlay reads it. Each
        // call fixes one view's params for the life of the activity.
        placeOverlay((ImageView) findViewById(R.id.top_left),
                displaymetrics, RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.ALIGN_PARENT_TOP);
        placeOverlay((ImageView) findViewById(R.id.bottom_left),
                displaymetrics, RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.ALIGN_PARENT_BOTTOM);
        placeOverlay((ImageView) findViewById(R.id.top_right),
                displaymetrics, RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.ALIGN_PARENT_TOP);
        placeOverlay((ImageView) findViewById(R.id.bottom_right),
                displaymetrics, RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.ALIGN_PARENT_BOTTOM);
        placeOverlay(findViewById(R.id.ruler_left_inner), displaymetrics,
                RelativeLayout.ALIGN_PARENT_LEFT, -1);
        placeOverlay(findViewById(R.id.ruler_left), displaymetrics,
                RelativeLayout.ALIGN_PARENT_LEFT, -1);
        placeOverlay(findViewById(R.id.ruler_right_inner), displaymetrics,
                RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        placeOverlay(findViewById(R.id.ruler_right), displaymetrics,
                RelativeLayout.ALIGN_PARENT_RIGHT, -1);

        surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are what the camera preview needs on older Android releases.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        maskView = findViewById(R.id.bcr_preview_mask);
        viewfinder = (ViewfinderView) findViewById(R.id.rl_viewfinder);

        progressBar = (ProgressBar) findViewById(R.id.rl_progress_bar);
        progressBar.setProgress(0);

        // -1 is the default when no category has been saved.
        defaultCateId = PreferenceManager.getDefaultSharedPreferences(this)
                .getLong("default_cate_id", -1);

        usePreviewCallback = true;
        captureRequested = true;

        keyboardHidden = false;
        ocrOngoing = false;
        resumed = true;
        ready = true;
        shutterView = findViewById(R.id.shutter_btn);
        focusOk = true;
        Intent intent = getIntent();
        whatIsIt = intent.getBooleanExtra("what_is_it", false);
        addToMyCard = intent.getBooleanExtra("add_my_card", false);
        fromCardHolder = false;
        state = 0;
        shutterView.setOnClickListener(new ShutterClickListener(this));
        // Thread.start may be called only once, so each activity instance runs one patchThread
        // until onDestroy quits it.
        patchThread.start();
        tipText = (TextView) findViewById(R.id.tip_text);
        zoomBar = (VerticalSeekBar) findViewById(R.id.zoom_bar);
        // The zoom bar starts at 100 and moves in steps of 13.
        zoomBar.setProgress(100);
        zoomBar.setStep(13);
        zoomBar.setListener(new ZoomSeekListener(this));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int flashPos = prefs.getInt("setting_flash_mode", 0);
        flashButton = (ImageButton) findViewById(R.id.flash_button);
        // Flash preference 0, 1 and 2 map to the auto, on and off icons, the same order
        // surfaceChanged uses for the camera modes; any other value keeps the layout's icon.
        switch (flashPos)
        {
            case 0:
                flashButton.setImageResource(R.drawable.flash_auto_icon);
                break;
            case 1:
                flashButton.setImageResource(R.drawable.flash_on_icon);
                break;
            case 2:
                flashButton.setImageResource(R.drawable.flash_off_icon);
                break;
        }
        flashButton.setOnClickListener(flashClickListener);
        findViewById(R.id.zoom_out).setOnClickListener(zoomClickListener);
        findViewById(R.id.zoom_in).setOnClickListener(zoomClickListener);
        popupView = getLayoutInflater().inflate(
                R.layout.capture_setting_mode_view, null);
        popupList = (ListView) popupView
                .findViewById(R.id.video_mode_list);
        popupList.setOnItemClickListener(popupItemClickListener);
        popupWindow = new PopupWindow(this);
        Drawable d = getResources().getDrawable(R.drawable.capture_mode_bg);

        popupWindow.setBackgroundDrawable(d);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // The popup is sized for three cases: a 240-pixel height gets the low constants, exactly
        // 480x320 gets the mid constants, and any other screen gets size and offsets from
        // dimension resources. These tests overwrite screen240 and screen320 from the first pass.
        if (displaymetrics.heightPixels == portraitHeight)
        {
            screen240 = true;
            screen320 = false;
            popupWindow.setHeight(popupHeightLow);
            popupWindow.setWidth(popupWidthLow);
            popupOffsetX = popupXLow;
            popupOffsetY = popupYLow;
        } else if (displaymetrics.widthPixels == landscapeWidth
                && displaymetrics.heightPixels == landscapeHeight)
        {
            screen240 = false;
            screen320 = true;
            popupWindow.setHeight(popupHeightMid);
            popupWindow.setWidth(popupWidthMid);
            popupOffsetX = popupXMid;
            popupOffsetY = popupYMid;
        } else
        {
            screen240 = false;
            screen320 = false;
            popupHeight = getResources().getDimensionPixelSize(
                    R.dimen.capture_mode_view_height);
            popupWidth = getResources().getDimensionPixelSize(
                    R.dimen.capture_mode_view_width);
            popupOffsetX = getResources().getDimensionPixelSize(
                    R.dimen.capture_X);
            popupOffsetY = getResources().getDimensionPixelSize(
                    R.dimen.capture_Y);
            popupWindow.setHeight(popupHeight);
            popupWindow.setWidth(popupWidth);
        }
        // update() applies the new width and height to the popup.
        popupWindow.update();
        hideBatch = intent.getBooleanExtra("hide_batch_mode", false);
    }

    /**
     * Ids 6, 7 and 8 build spinner dialogs that cannot be cancelled, each with a message from a
     * string resource. Only id 6 is kept in progressDialog; other ids go to the framework.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        ProgressDialog waitDialog;
        switch (id)
        {
            case 6:
                progressDialog = new ProgressDialog(BizCardReaderPreview.this);
                progressDialog.setMessage(getString(R.string.str_get_book_info));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
                dialog = progressDialog;
                break;
            case 7:
                waitDialog = new ProgressDialog(BizCardReaderPreview.this);
                dialog = waitDialog;
                waitDialog
                        .setMessage(getString(R.string.str_exec_card_reognize));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setCancelable(false);
                break;
            case 8:
                waitDialog = new ProgressDialog(BizCardReaderPreview.this);
                dialog = waitDialog;
                waitDialog.setMessage(getString(R.string.str_exec_saving));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setCancelable(false);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy()
    {
        patchThread.quit();
        super.onDestroy();
    }

    /**
     * Repeat events are swallowed. While shutterView is not VISIBLE, for example after
     * hideControls, every key including BACK is consumed and ignored. Otherwise the focus key
     * prefocuses, the camera key shoots, and BACK leaves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        logger.debug("keyCode is " + keyCode + " isShut=" + shutterBusy
                + " mFocusState_ok=" + focusOk);
        if (event.getRepeatCount() > 0)
        {
            return true;
        }
        if (shutterView.getVisibility() == View.VISIBLE)
        {

            if (keyCode == KeyEvent.KEYCODE_FOCUS)
            {
                logger.debug("focus or camera key was pressed..."
                        + "0keyCode =" + keyCode);
                // A null autofocus callback only focuses the lens. Setting captureRequested then
                // lets a later doTakePicture shoot.
                if (camera != null && focusOk)
                {
                    try
                    {
                        camera.autoFocus(null);
                    } catch (RuntimeException e1)
                    {
                        e1.printStackTrace();
                    }
                    captureRequested = true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_CAMERA)
            {
                logger.debug("camera key was pressed..."
                        + "keyCode =" + keyCode);
                if (camera != null && focusOk)
                {
                    // Pending autofocus is cancelled first, so the shot goes through capturePhoto
                    // without waiting for focus.
                    shutterBusy = true;
                    try
                    {
                        camera.cancelAutoFocus();
                    } catch (RuntimeException e1)
                    {
                        e1.printStackTrace();
                    }
                    capturePhoto();
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                logger.debug("KEYCODE_BACK pressed!");
                // From the card holder, once canExit is set, BACK resets the saved sort
                // preferences. It then either returns an OK result flagged as patch mode when a
                // card-holder password is saved, or opens CardHolderList. That happens only when
                // the intent did not come from CardHolderList itself.
                if (fromCardHolder && canExit)
                {
                    Intent intent = getIntent();
                    boolean fromCardHolderList = intent.getBooleanExtra(
                            "CardHolderList.isFromCardHolder", false);
                    if (!fromCardHolderList)
                    {
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putInt("setting_sort_type", 1)
                                .putInt("setting_sort_sequence", 1)
                                .putLong("setting_select_group_id", -1)
                                .commit();
                        String Password = prefs.getString(
                                "cardHolder_Password", null);
                        if (!TextUtils.isEmpty(Password))
                        {
                            Intent patchCardData = new Intent();
                            patchCardData
                                    .putExtra(
                                            "BcrMainActivity.from_patch_mode",
                                            true);
                            setResult(RESULT_OK, patchCardData);
                        } else
                        {
                            BizCardReaderPreview.this.startActivity(new Intent(
                                    BizCardReaderPreview.this,
                                    CardHolderList.class));
                        }
                    }
                } else
                {
                    // Otherwise BACK reports RESULT_CANCELED.
                    this.setResult(RESULT_CANCELED);
                }
                BizCardReaderPreview.this.finish();
                LogAgent2.logEvent(1065);
            } else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    /**
     * Consumes key-up for the three keys onKeyDown handles, so the framework's default key-up
     * handling does not act on them a second time.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (event.getRepeatCount() > 0)
        {
            return true;
        }
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onOcrProgressUpdated(int progress)
    {
        // The progress value is sent as arg1 of an ocr_progress_handler message, so uiHandler
        // handles it on its own looper; true is always returned.
        uiHandler
                .obtainMessage(R.id.ocr_progress_handler, progress, 0)
                .sendToTarget();
        return true;
    }

    @Override
    protected void onPause()
    {
        try
        {
            // OCR is cancelled and the listener is detached only when BCRService is not running; a
            // null engine throws NullPointerException, which is caught.
            if (!BCRService.running)
            {
                BCREngine bcr = BCREngine.getInstance();
                bcr.cancelOcrProgress();
                bcr.setOnOcrListener(null);
            }
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        if (sensorManager != null)
        {
            sensorManager.unregisterListener(sensorListener);
        }
        active = false;
        logger.debug("preview,onPause() ");
        if (previewRunning)
        {
            // Clearing previewRunning before release means a later surfaceDestroyed will not touch
            // the released camera.
            previewRunning = false;
        }

        try
        {
            if (camera != null)
            {
                // The callback is removed, the preview stopped, and then the camera released. The
                // field is set to null so onResume and surfaceChanged open it again.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // paused makes surfaceChanged return at once until onResume clears it.
        paused = true;
        shutterBusy = false;
        resumed = false;
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (toneGenerator != null)
        {
            toneGenerator.release();
            toneGenerator = null;
        }

        super.onPause();
        shutterView.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Without ready storage the zoom controls are disabled; the storage toast comes from
            // isStorageReady itself.
            sdCardReady = isStorageReady();
            if (!sdCardReady)
            {
                this.zoomBar.setEnabled(false);
                findViewById(R.id.zoom_out).setEnabled(false);
                findViewById(R.id.zoom_in).setEnabled(false);
            } else
            {
                this.zoomBar.setEnabled(true);
                findViewById(R.id.zoom_out).setEnabled(true);
                findViewById(R.id.zoom_in).setEnabled(true);
            }
            paused = false;

            try
            {
                BCREngine bcr = BCREngine.getInstance();
                bcr.setOnOcrListener(this);
                // ocrOngoing is read before showControls so that a running recognition keeps the
                // shutter and zoom hidden.
                ocrOngoing = bcr.isBcrOnGoing();
                bcr.resetStates();
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }

            resumed = true;
            showControls();

            if (!keyboardHidden)
            {
                // The camera opens only when none is held. onPause always sets it to null, so each
                // resume after a pause opens it again.
                if (camera == null)
                {
                    camera = Camera.open();
                    surfaceHolder = surfaceView.getHolder();
                    surfaceHolder.addCallback(this);
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters.getSupportedFlashModes() == null)
                    {
                        flashSupported = false;
                        flashButton.setVisibility(View.GONE);
                    } else
                    {
                        // Fewer than three flash modes counts as no usable flash, and the flash
                        // button is hidden.
                        if (parameters.getSupportedFlashModes().size() < 3)
                        {
                            flashSupported = false;
                            flashButton.setVisibility(View.GONE);
                        } else
                        {
                            flashSupported = true;
                            flashButton.setVisibility(View.VISIBLE);
                        }
                    }
                    Display display = getWindowManager().getDefaultDisplay();
                    Size best = findBestPreviewSize(parameters
                            .getSupportedPreviewSizes());
                    if (best != null)
                    {
                        parameters.setPreviewSize(best.width, best.height);
                        previewSize = best;
                    } else
                    {
                        // With no best size, the display's own width and height are used as the
                        // preview size.
                        parameters.setPreviewSize(display.getWidth(),
                                display.getHeight());
                    }

                    logger.debug("BizCardReaderPreview",
                            "onResume preview size width="
                                    + parameters.getPreviewSize().width
                                    + " height="
                                    + parameters.getPreviewSize().height);
                    // A rejected setParameters is logged and the preview still starts with
                    // whatever the camera had.
                    try
                    {
                        camera.setParameters(parameters);
                        camera.setErrorCallback(cameraErrorCallback);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        logger.debug("camera.setParameters failed ", e);
                    }
                    try
                    {
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        logger.debug("camera.setPreviewDisplay failed ", e);
                    }
                    camera.startPreview();
                }
                shutterView.setVisibility(View.VISIBLE);
                shutterView.requestFocus();
            }
            // The sensor is registered on every resume to pair with the unregister in onPause.
            sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
            // All three capture flags are reset so the first shutter press after resuming can
            // shoot.
            focusOk = true;
            captureRequested = true;
            shutterBusy = false;
        } catch (RuntimeException rt)
        {
            logger.debug("RuntimeException", rt);
            rt.printStackTrace();
            // Any RuntimeException in resuming, such as Camera.open failing, switches to the
            // system camera with request 17 when CardUtils allows it; otherwise a toast is shown
            // and the activity finishes.
            if (CardUtils.canUseSystemCamera())
            {
                BcrMainActivity.startCameraCapture(this, imagePath, 17);
            } else
            {
                Toast.makeText(this, R.string.go_wrong,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
        logger.debug("onResume");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        logger.debug("onWindowFocusChanged hasFocus=" + hasFocus);
        // Regaining focus restores the shutter, and the flash button when supported; losing focus
        // changes nothing here.
        if (hasFocus)
        {
            shutterView.setVisibility(View.VISIBLE);
            shutterView.requestFocus();
            if (flashSupported)
            {
                flashButton.setVisibility(View.VISIBLE);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {

        logger.debug("surfaceChanged" + width + "," + height + " mIsPaused=" + paused
                + " mPreviewRunning=" + previewRunning);
        // Ignored while paused, because onPause has already released the camera.
        if (paused)
        {
            return;
        }
        try
        {
            if (camera == null)
            {
                camera = Camera.open();
                camera.setErrorCallback(cameraErrorCallback);
            }

            // A running preview must be stopped before parameters and the display are changed.
            if (previewRunning)
            {
                camera.stopPreview();
            }
            surfaceHolder = holder;
            Camera.Parameters parameter = camera.getParameters();
            Size bestSize = findBestPreviewSize(parameter
                    .getSupportedPreviewSizes());
            if (bestSize != null)
            {
                parameter.setPreviewSize(bestSize.width, bestSize.height);
                previewSize = bestSize;
            } else
            {
                parameter.setPreviewSize(width, height);
            }
            if (parameter.getSupportedFlashModes() == null)
            {
                flashSupported = false;
                flashButton.setVisibility(View.GONE);
            } else
            {
                if (parameter.getSupportedFlashModes().size() < 3)
                {
                    flashSupported = false;
                    flashButton.setVisibility(View.GONE);
                } else
                {
                    flashSupported = true;
                    flashButton.setVisibility(View.VISIBLE);
                    // -1 is the default here, so with no saved preference the flash mode is left
                    // as the camera has it; each saved mode is applied only if the camera lists
                    // it.
                    int flashPos = prefs.getInt("setting_flash_mode", -1);
                    List<String> supportFlash = parameter
                            .getSupportedFlashModes();
                    switch (flashPos)
                    {
                        case 0:
                            if (supportFlash != null
                                    && supportFlash
                                            .contains(Camera.Parameters.FLASH_MODE_AUTO))
                            {
                                parameter
                                        .setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            }
                            break;
                        case 1:
                            if (supportFlash != null
                                    && supportFlash
                                            .contains(Camera.Parameters.FLASH_MODE_ON))
                            {
                                parameter
                                        .setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            }
                            break;
                        case 2:
                            if (supportFlash != null
                                    && supportFlash
                                            .contains(Camera.Parameters.FLASH_MODE_OFF))
                            {
                                parameter
                                        .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            }
                            break;
                    }
                }
            }
            logger.debug("preview size width="
                    + parameter.getPreviewSize().width + " height="
                    + parameter.getPreviewSize().height + " white balance="
                    + parameter.getWhiteBalance());
            Size bestPicSize = findBestPictureSize(parameter
                    .getSupportedPictureSizes());
            if (bestPicSize != null)
            {
                parameter
                        .setPictureSize(bestPicSize.width, bestPicSize.height);
            } else
            {
                // 1600x1200 is requested when findBestPictureSize returns null.
                parameter.setPictureSize(1600, 1200);
            }
            camera.setParameters(parameter);
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            // Frame delivery starts only after startPreview.
            if (usePreviewCallback)
            {
                previewCallbackOn = true;
                camera.setPreviewCallback(previewCallback);
            }
        } catch (RuntimeException rt)
        {
            logger.debug("RuntimeException", rt);
            // A RuntimeException takes the same system-camera or finish fallback as onResume.
            // Other exceptions, such as an IOException from setPreviewDisplay, are only logged.
            if (CardUtils.canUseSystemCamera())
            {
                BcrMainActivity.startCameraCapture(this, imagePath, 17);
            } else
            {
                Toast.makeText(this, R.string.go_wrong,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception ex)
        {
            logger.debug("surfaceChanged()", ex);
            ex.printStackTrace();
        }
        // Set after every attempt, so surfaceDestroyed will release the camera.
        previewRunning = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        logger.debug("surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        logger.debug("surfaceDestroyed");
        // Releases only while previewRunning is true; after onPause has cleared that flag and
        // released the camera, nothing is done here.
        if (previewRunning)
        {
            camera.cancelAutoFocus();
            camera.stopPreview();
            previewRunning = false;
            camera.release();
            camera = null;
        }
    }

}
