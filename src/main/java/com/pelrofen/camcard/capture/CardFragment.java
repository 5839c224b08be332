/*
 * Runs batch capture of business cards inside a CameraActivity whose control panel is a
 * PhotoModule. The camera reports preview frames to onPreviewBuffer, which picks a focus point,
 * and delivers each shot as a JPEG to onPreviewFrame, which writes it to disk and shows it for
 * review. captureMode records whether the next shot is a front, a back or a retake, and the button
 * handlers switch between the capture and review layouts. A shot waits in pendingCapture until
 * Next followed by another front shot, or Done, writes it to the card provider and starts
 * BCRService on it. A front image must be saved before its back, because the back reuses the
 * cardId that the front insert produced.
 */
package com.pelrofen.camcard.capture;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.FrameCallback;
import com.pelrofen.camera.PhotoModule;
import com.pelrofen.camera.PreviewFrameLayout;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.FocusAreaUtil;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.util.GAUtil;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.view.ImageProcessView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Serves as the click listener for its own buttons and as the frame callback for the camera. The
 * host must be a CameraActivity, since several methods cast getActivity() to it and cast its
 * control panel to PhotoModule.
 */
public class CardFragment extends Fragment implements View.OnClickListener, FrameCallback {


    private ImageProcessView photoPreview;
    private Button btnDone;
    private Button btnNext;
    private Button btnCancel;
    private Button btnRetake;
    private Button btnTakeBack;
    private TextView moreButton;
    /**
     * Built in onAttach from a string resource; it turns a capture time into the base name of the
     * saved JPEG.
     */
    private FileNameFormatter fileNameFormatter;
    /**
     * Counts shots taken in modes 0 and 2, which are new front images. The count is shown on the
     * Done button and reported when Done is pressed.
     */
    private int captureCount = 0;
    /**
     * Refreshed from the live permission state on every front save and passed to BCRService as
     * SAVE_TO_SYSTEM.
     */
    private boolean writeContactsGranted = true;
    /**
     * Role of the next shot: 0 is a front, 1 a retake of the front, 2 a front after a back was
     * taken, -1 a back and -2 a retake of the back. Negative values mean a back image, which is
     * why the layouts test the sign.
     */
    private int captureMode = 0;
    private boolean fromCardHolder = false;
    /**
     * When non-null, it receives each new card id and is stopped on detach. onAttach asks for
     * location permission only while it is null.
     */
    LocationMarker locationMarker = null;
    /**
     * The last captured JPEG and its rotation at capture time, kept so showReviewLayout(true) can
     * show the shot again after Cancel.
     */
    private byte[] jpegData;
    private int displayRotation;
    /**
     * The latest preview size, recorded by onPreviewBuffer and used when the captured JPEG is
     * drawn in the review view.
     */
    private int previewWidth;
    private int previewHeight;
    private int[] focusArea = new int[8];
    /**
     * Sample points for focus detection. They are generated once from the first preview size and
     * refilled from each frame.
     */
    private int[] focusPoints;

    /**
     * Shots waiting to be stored: a front image path plus an optional back path. Each new front
     * shot replaces it, and savePending writes it.
     */
    private PendingCapture pendingCapture;
    /**
     * Set by Next and cleared by Cancel. A new front shot writes the previous pendingCapture only
     * when this is true; otherwise the earlier shot is simply replaced, which is how Retake
     * discards it.
     */
    private boolean pendingSave = false;
    /**
     * Makes sure the preview aspect ratio is set only once, on the first frame whose view parent
     * is a PreviewFrameLayout.
     */
    private boolean firstPreview = true;

    /**
     * Id of the card inserted most recently. A back image saved afterwards is sent to BCRService
     * under this id.
     */
    private long cardId;
    /**
     * Runs once location permission is granted under request code 123, or is handed to
     * LocationMarker again under 124.
     */
    private Runnable locationRunnable = new ApplicationUtilInitializer(this);

    public static CardFragment newInstance() {
        return new CardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them the fragment acts as if it was not opened from the
        // card holder, so Done may start the main screen.
        Bundle data = getArguments();
        if (data != null) {
            fromCardHolder = data.getBoolean("CardHolderList.isFromCardHolder", false);
        }
        firstPreview = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fileNameFormatter = new FileNameFormatter(this, activity.getString(R.string.image_file_name_format));
        // Asks for WRITE_CONTACTS under request code 106 when it is missing or a rationale should
        // be shown. The result only updates writeContactsGranted, and each save checks the
        // permission again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CONTACTS)
                || !PermissionRequester.hasPermission(Manifest.permission.WRITE_CONTACTS, activity)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 106
            );
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                !PermissionRequester.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity)) {
            // Location is only requested while locationMarker is null.
            if (locationMarker == null) {
                LocationMarker.requestPermissionForFragment(this, locationRunnable);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch scans the returned permissions and acts on the first one that is now
        // granted, checking the live permission state rather than grantResults.
        switch (requestCode) {
            case 106:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (TextUtils.equals(permission, Manifest.permission.WRITE_CONTACTS)
                                && PermissionChecker.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                            writeContactsGranted = true;
                            break;
                        }
                    }
                }
                break;
            // Code 123 runs locationRunnable directly, while 124 goes through
            // LocationMarker.requestPermissionForActivity again.
            case 123:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)
                                && PermissionChecker.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                            locationRunnable.run();
                            break;
                        }
                    }
                }
                break;
            case 124:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)
                                && PermissionChecker.checkSelfPermission(getActivity(), permission)
                                == PackageManager.PERMISSION_GRANTED) {
                            LocationMarker.requestPermissionForActivity(getActivity(), locationRunnable);
                            break;
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (locationMarker != null) {
            locationMarker.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_batch_capture, container, false);
        btnTakeBack = (Button) view.findViewById(R.id.btn_take_back);
        btnDone = (Button) view.findViewById(R.id.btn_done);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnRetake = (Button) view.findViewById(R.id.btn_retake);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        photoPreview = (ImageProcessView) view.findViewById(R.id.iv_photo_preview);

        // The review buttons and Cancel start hidden; onPreviewFrame and showCaptureLayout later
        // decide which ones appear.
        btnDone.setVisibility(View.GONE);
        btnTakeBack.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnRetake.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);

        btnDone.setOnClickListener(this);
        btnTakeBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnRetake.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        moreButton = (TextView) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Done disables the buttons while the activity finishes. The pending shot is written even
        // if Next was never pressed.
        if (id == R.id.btn_done) {
            btnNext.setEnabled(false);
            btnRetake.setEnabled(false);
            btnDone.setEnabled(false);
            btnTakeBack.setEnabled(false);
            if (pendingCapture != null) {
                savePending(pendingCapture);
            }
            // Outside the card holder, the main screen is started only if no app task already has
            // it as its root; the camera activity closes either way.
            if (!fromCardHolder && !isMainActivityStarted(getActivity())) {
                Class cls = BcrApplication.getAppInstance().getMainActivityClass();
                Intent activity = new Intent(getActivity(), cls);
                startActivity(activity);
            }
            getActivity().finish();
            // Reports how many front shots were taken in this session.
            CloudUtil.sendStringBehavior(getActivity(), 110056, String.valueOf(this.captureCount));
        } else if (id == R.id.btn_next) {
            // Store image path and change modes
            pendingSave = true;
            // Next from a back shot (-1 or -2) sets mode 2, and from any other mode sets 0. Both
            // capture a new front, and the confirmed shot is written when that front arrives.
            captureMode = (captureMode == -1 || captureMode == -2) ? 2 : 0;
            showCaptureLayout();
        } else if (id == R.id.btn_retake) {
            // Retake keeps the side: front modes 0 and 2 become 1, and back mode -1 becomes -2.
            // Modes 1 and -2 are left as they are.
            if (captureMode == 0 || captureMode == 2) {
                captureMode = 1;
            } else if (captureMode == -1) {
                captureMode = -2;
            }
            showCaptureLayout();
        } else if (id == R.id.btn_take_back) {
            // Take Back makes the next shot the back of the current pendingCapture.
            captureMode = -1;
            showCaptureLayout();
        } else if (id == R.id.btn_cancel) {
            // mark pending to not save
            pendingSave = false;

            // Returns to reviewing the last shot, which is reloaded from jpegData.
            revertMode();
        } else if (v.getId() == R.id.btn_more) {
            Intent intent = new Intent(getActivity(), ChooseImageActivity.class);
            intent.putExtra("ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_ADD_CARDS", true);
            intent.putExtra("ChooseImageActivity.EXTRA_MAX_SIZE", 100);
            // Started through the activity, so the image-picker result for request 51 goes to the
            // activity, not to this fragment.
            getActivity().startActivityForResult(intent, 51);
            ShareUtil.sendUserBehavior(getActivity(), System.currentTimeMillis() / 1000, 110052, null);
        }
    }

    /**
     * Stops the preview and disables the shutter, then shows the last shot with Done, Next and
     * Retake. With discard true the image view is refilled from the stored JPEG; otherwise
     * onPreviewFrame has already filled it.
     */
    private void showReviewLayout(boolean discard) {
        setCaptureEnabled(false);
        setPreviewEnabled(false);

        if (discard) {
            photoPreview.setData(jpegData, focusArea, previewWidth, previewHeight, displayRotation);
        } else {
            photoPreview.setVisibility(View.VISIBLE);
        }

        btnDone.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnRetake.setVisibility(View.VISIBLE);

        btnCancel.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);

        Util.info("CardFragment", "mPatchCaptureMode pauseCapture " + captureMode);
        // Take Back is offered only when reviewing a front; when reviewing a back, the Retake
        // label changes instead.
        if (captureMode >= 0) {
            btnTakeBack.setVisibility(View.VISIBLE);
            btnRetake.setText(R.string.c_msg_capture_recapture);
        } else {
            btnTakeBack.setVisibility(View.GONE);
            btnRetake.setText(R.string.c_msg_capture_recapture_back);
        }
    }

    /** Whether the main screen (BcrApplication.getMainActivityClass) is the root of one of the app's tasks. */
    public static boolean isMainActivityStarted(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        String main = ((BcrApplication) activity.getApplication()).getMainActivityClass().getName();
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            // Compares the class name of each task's root activity; tasks without a base activity
            // are skipped.
            ComponentName base = task.getTaskInfo().baseActivity;
            if (base != null && main.equals(base.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reverse of showReviewLayout: it restarts the preview and shutter, hides the review
     * buttons and image, and offers Cancel and the image picker.
     */
    private void showCaptureLayout() {
        setCaptureEnabled(true);
        setPreviewEnabled(true);

        btnDone.setVisibility(View.GONE);
        btnTakeBack.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnRetake.setVisibility(View.GONE);
        photoPreview.setVisibility(View.GONE);

        btnCancel.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the mode change made by Next, Retake or Take Back. Modes -1 and 1 fall back to front
     * review (0), 2 and -2 fall back to back review (-1), and mode 0 is left unchanged. The method
     * always ends on the review layout.
     */
    private void revertMode() {
        Util.info("CardFragment", "mPatchCaptureMode " + captureMode);
        if (captureMode == -1 || captureMode == 1) {
            captureMode = 0; // mode = capture front
        } else if (captureMode == 2 || captureMode == -2) {
            captureMode = -1;// mode = capture back
        }

        showReviewLayout(true);
    }

    /**
     * Back during a retake (mode 1 or -2) returns to reviewing the earlier shot and consumes the
     * event. Otherwise it returns false so the caller handles it.
     */
    public final boolean handleBackPressed() {
        if (captureMode == -2 || captureMode == 1) {
            revertMode();
            return true;
        } else
            return false;
    }

    /**
     * Enables capture
     */
    private void setCaptureEnabled(boolean enable) {
        // The cast fails unless the host is a CameraActivity whose control panel is a PhotoModule.
        final CameraActivity activity = (CameraActivity) getActivity();
        ((PhotoModule) activity.getControlPanel()).setShutterEnabled(enable);
    }

    /**
     * Starts/Stops the camera preview
     */
    private void setPreviewEnabled(boolean enable) {
        final CameraActivity activity = (CameraActivity) getActivity();
        PhotoModule photoModule = (PhotoModule) activity.getControlPanel();
        if (enable) {
            photoModule.startPreview();
        } else {
            photoModule.stopPreview();
        }
    }

    /** The picture taken (PhotoModule hands the JPEG on through onPreviewFrame). */
    @Override
    public final boolean onPreviewFrame(byte[] jpeg, int previewWidth, int previewHeight) {
        LogAgent2.log(1064);
        LogAgent2.log(4600);
        ShareUtil.sendUserBehavior(getActivity(), System.currentTimeMillis() / 1000, 110002, null);
        GAUtil.sendEvent(getActivity(), "BcrCaptureActivity", "Click_on_capture", "", 0L);

        // Kept for showReviewLayout(true) after Cancel.
        jpegData = jpeg;
        CameraActivity activity = (CameraActivity) getActivity();
        int rotation = ((PhotoModule) activity.getControlPanel()).getDisplayRotation();
        this.displayRotation = rotation;

        // Draws with the preview size stored by onPreviewBuffer; this method's own parameters
        // shadow those field names.
        photoPreview.setData(jpeg, focusArea, this.previewWidth, this.previewHeight, rotation);
        // Only new front shots (modes 0 and 2) are counted; retakes and backs are not. For
        // example, after two fronts and a back the button reads Done (2).
        if (captureMode >= 0 && captureMode != 1) {
            btnDone.setText(getString(R.string.c_btn_capture_done) + " (" + String.valueOf(++this.captureCount) + ")");
        }
        // Passes false because the image view was filled just above.
        showReviewLayout(false);

        final long dateTaken = System.currentTimeMillis();
        String title = fileNameFormatter.format(dateTaken);
        // The file is saved as IMAGE_DIR/<formatted time>.jpg, and its file URI becomes the stored
        // path.
        String path = PathConstants.IMAGE_DIR + "/" + title + ".jpg";
        FileOutputStream fout = null;
        Uri uri = null;
        try {
            fout = new FileOutputStream(path);
            fout.write(jpeg);
            uri = Uri.fromFile(new File(path));

        } catch (final Exception ex) {
            Log.e("CardFragment", "Failed to write image", ex);
        } finally {
            try {
                // fout is null if opening the file failed; the resulting exception is ignored
                // along with any close error.
                fout.close();
            } catch (final Exception ex) {/* Ignore */}
        }

        if (uri != null) {
            // are we capturing a back image?
            if (captureMode == -1 || captureMode == -2) {
                // A back shot or a back retake overwrites backImagePath on the current pending
                // front.
                pendingCapture.backImagePath = uri.toString().toString();
            } else {
                // save the previous capture if it was confirmed
                if (pendingCapture != null) {
                    if (pendingSave) {
                        savePending(pendingCapture);
                        pendingSave = false;
                    }
                }
                // Any new front shot, whether first, after Next or a retake, starts a new pending
                // capture. When pendingSave was false, the old one is dropped.
                pendingCapture = new PendingCapture();
                pendingCapture.imagePath = uri.toString();
            }
        }
        return true;
    }

    /**
     * The front is saved first: saveCardImage(front) sets cardId, which the back save then sends
     * with its image.
     */
    private void savePending(PendingCapture pending) {
        saveCardImage(pending.imagePath, false);
        if (pending.backImagePath != null) {
            saveCardImage(pending.backImagePath, true);
        }
    }

    /**
     * For a front image, creates the card, links it to a group when the activity intent has a
     * group_id above 0, writes a thumbnail and an image data row, then starts BCRService on it.
     * For a back image, it only asks BCRService to handle the image under cardId.
     */
    private void saveCardImage(String jpegPath, boolean isTakeBackPic) {
        Util.info("CardFragment", "onCapture jpegPath " + jpegPath + " isTakeBackPic " + isTakeBackPic);
        final Activity context = getActivity();
        final ContentResolver cr = context.getContentResolver();
        final ContentValues values = new ContentValues();
        // Paths arrive as file URI strings; removing the scheme gives the file system path that
        // the decoders and provider receive.
        jpegPath = jpegPath.replaceFirst("file://", "");
        if (!isTakeBackPic) {
            BcrApplication app = (BcrApplication) context.getApplication();
            values.put("cloud_task_display", 1);
            values.put("recognize_state", 1);
            values.put("card_source", 8);
            values.put("sync_state", -1);
            // The card row is flagged for display, recognition and sync, and its new id is parsed
            // from the returned URI.
            final String cardUri = cr.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values).toString();
            cardId = ContentUris.parseId(Uri.parse(cardUri));
            // Update card id of permission helper
            if (locationMarker != null) {
                locationMarker.enqueueContactId(cardId);
            }
            // If add to group
            final long groupId = context.getIntent().getLongExtra("group_id", -1);
            if (groupId > 0) {
                values.clear();
                values.put("contact_id", cardId);
                values.put("group_id", groupId);
                cr.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
            }

            String thumb = null;

            try {
                thumb = PathConstants.THUMB_DIR + Util.generateFileName() + cardId;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(jpegPath, options);
                int width = options.outWidth;
                int height = options.outHeight;
                Resources res = getResources();

                int thumbWidth = res.getDimensionPixelSize(R.dimen.card_thumb_width);
                int thumbHeight = res.getDimensionPixelSize(R.dimen.card_thumb_height);
                // Integer ratio of the longer sides. For example, a 3264x2448 image with a 300x180
                // thumbnail gives 10. BitmapFactory treats values below 1 as 1 and rounds down to
                // a power of two, so the decode uses 8.
                options.inSampleSize = Math.max(width, height) / Math.max(thumbWidth,
                        thumbHeight);
                options.inJustDecodeBounds = false;

                Bitmap oldBitmap = BitmapFactory.decodeFile(jpegPath, options);
                Bitmap newBitmap = null;
                // Scales the decoded bitmap so its longer side equals the larger thumbnail
                // dimension. For example, 408 px down to 300 gives about 0.735.
                float scale =
                        Math.max((float) thumbWidth, (float) thumbHeight) / Math.max(
                                oldBitmap.getWidth(), oldBitmap.getHeight());

                Matrix matrix = new Matrix();
                // Portrait images are turned 90 degrees so the thumbnails come out landscape.
                if (width < height) {
                    matrix.postRotate(90);
                }
                matrix.postScale(scale, scale);
                newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,
                        oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);

                oldBitmap.recycle();
                Util.saveBitmap(thumb, newBitmap, 85);
                newBitmap.recycle();
            } catch (final Exception ex) {
                ex.printStackTrace();
                // Any decode or save failure leaves the card without a thumbnail path.
                thumb = null;
            }

            ScannerEngine.scaleImage(jpegPath, thumb, 0.3f, 0, 80);

            // update card data
            values.clear();
            // The image data row (mimetype 12) ties the full image and the thumbnail to the card.
            values.put("data1", jpegPath);
            values.put("data2", jpegPath);
            values.put("data5", thumb);
            values.put("contact_id", cardId);
            values.put("content_mimetype", 12);
            cr.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

            // start bcr service to process image
            final Intent intent = new Intent(context, BCRService.class);
            intent.putExtra("BCRService.cardId", cardId);
            intent.putExtra("BCRService.fileName", jpegPath);
            // The permission is read again here because it may have changed since onAttach. The
            // result tells BCRService whether to save to the system.
            if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                writeContactsGranted = true;
            } else {
                writeContactsGranted = false;
            }
            intent.putExtra("BCRService.SAVE_TO_SYSTEM", writeContactsGranted);
            context.startService(intent);
        } else {
            // A back image creates no new card; it goes to the card made by the preceding front
            // save.
            final Intent intent = new Intent(context, BCRService.class);
            intent.putExtra("BCRService.cardId", cardId);
            intent.putExtra("BCRService.fileName", jpegPath);
            intent.putExtra("BCRService.is_back_image", true);
            context.startService(intent);
        }
    }

    @Override
    public void onPreviewSize(int width, int height) {
    }

    /** A preview frame: focus follows the point with the most detail. */
    @Override
    public final void onPreviewBuffer(byte[] data, int previewWidth, int previewHeight) {
        // The aspect ratio is set only once, from the first frame's size.
        if ((firstPreview) && photoPreview != null) {
            ViewParent v = photoPreview.getParent();
            if (v instanceof PreviewFrameLayout) {
                ((PreviewFrameLayout) v).setAspectRatio((double) previewWidth / previewHeight);
                firstPreview = false;
            }

        }
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        // The points are laid out for the first preview size only.
        if (focusPoints == null)
            focusPoints = FocusAreaUtil.generatePoints(previewWidth, previewHeight);
        FocusAreaUtil.FindFocusPoints(data, previewWidth, previewHeight, focusPoints);

        // Frames can still arrive after the fragment is detached; in that case the focus is not
        // updated.
        if (getActivity() == null) {
            return;
        }
        CameraActivity activity = (CameraActivity) getActivity();
        int[] size = ((PhotoModule) activity.getControlPanel()).getFocusArea();

        // Picks the best point for a focus area of the size PhotoModule reports; null means no
        // point was chosen.
        int[] loc = FocusAreaUtil.findBestPoint(focusPoints, size[0], size[1], previewWidth, previewHeight);
        if (loc != null) {
            // Measures the point's y from the opposite edge. For example, a height of 480 and a y
            // of 100 give 380.
            int areaTop = previewHeight - loc[1];
            int areaLeft = loc[0];
            if (getActivity() != null) {
                ((CameraActivity) getActivity()).getControlPanel().setSizes(areaTop, areaLeft, previewWidth);
            }

        }
        // The focus control is shown again on every frame while the fragment is attached.
        if (getActivity() != null) {
            ((CameraActivity) getActivity()).getControlPanel().setShowing(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            ((CameraActivity) getActivity()).getControlPanel().setShowing(true);
        }
    }

}
