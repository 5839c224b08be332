/*
 * Shows a chosen or captured card image, then recognizes it and hands the result on. onCreate
 * works out the image path from extras, a file or content URI, or a copied source, loads a
 * downsampled bitmap into the zoomable view, and initViews auto-clicks a hidden recognize button
 * that runs startRecognition. That either sends a vCard or MeCard QR code to the preview screen or
 * starts RecognizeTask, whose background result goes to openEditor or, in front-only trim mode,
 * back to the caller as a result. Gesture and scale listeners pan and zoom the image meanwhile,
 * and onPause cancels native recognition.
 */
package com.pelrofen.camcard;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.api.AuthInfo;
import com.pelrofen.camcard.capture.CaptureFragment;
import com.pelrofen.camcard.qrexchange.CardPreviewActivity;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.QRUtil;
import com.pelrofen.view.ImageViewTouch;
import com.pelrofen.view.ImageViewTouchBase;
import com.pelrofen.view.RotatedBitmap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.capture.CaptureLauncher;
import app.util.AppUtils;
import log.Log2;
import log.Logger;
import com.pelrofen.gesture.ScaleDetector;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.io.IOException;

public class ViewImageActivity extends ActionBarActivity
  implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback
{
  ScaleDetector scaleDetector;
  Logger logger = Log2.getLogger("ViewImageActivity");
  GestureDetector gestureDetector;
  private ImageViewTouch imageView;
  /**
   * Working image path, set in onCreate and then read by recognition, the editor intent and
   * onBackPressed, which deletes the file.
   */
  private String imagePath;
  private ProgressDialog2 progressDialog;
  /**
   * In open-API mode results go back through setResult instead of starting the editor, the QR
   * preview shortcut is skipped, and RecognizeTask may write a trimmed copy.
   */
  private boolean openApiMode = false;
  private AuthInfo authInfo = null;
  /**
   * Set by RecognizeTask on its worker thread and forwarded by openEditor only when trimSucceeded
   * is true.
   */
  private String trimmedImagePath = null;
  private boolean trimSucceeded = false;
  private boolean useImageProcessor;
  private boolean fromCaptureActivity;
  /**
   * Front-only trim mode returns the recognized card to the caller instead of opening the editor
   * and shows a plain progress dialog.
   */
  private boolean frontImageOnlyTrim = false;
  private boolean fromTakePhoto = false;
  /**
   * Stays -1 when the launching intent has no group_id extra; it is forwarded to the QR preview
   * and editor screens.
   */
  private long groupId = -1L;

  /**
   * Rejects images that are too small, diverts contact QR codes to the preview screen, and
   * otherwise starts RecognizeTask on this image.
   */
  void startRecognition()
  {
    String path = this.imagePath;
    // A missing file skips the size check, and QR decoding and recognition still run on the path.
    if (new File(path).exists())
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Decoding bounds only fills outWidth and outHeight without allocating pixels, so the check
      // is cheap even for large photos.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      int width = options.outWidth;
      int height = options.outHeight;
      Util.info("ViewImageActivity", "opts.outWidth=" + width + " opts.outHeight=" + height);
      // Images this small cannot be recognized
      if ((width < 300) || (height < 300))
      {
        showDialog(5);
        return;
      }
    }
    String qrText = QREngine.decodeFile(this.imagePath);
    QRUtil.QRTYPE qrType = ColorResolver.getQrType(qrText);
    // Only a vCard or MeCard QR code goes to the preview screen, and never in open-API or
    // front-only trim mode, because both of those must return a result from this activity.
    if ((qrText != null) && ((qrType == QRUtil.QRTYPE.MECARD) || (qrType == QRUtil.QRTYPE.VCARD)) && (!this.openApiMode) && (!this.frontImageOnlyTrim))
    {
      Intent previewIntent = new Intent(this, CardPreviewActivity.class);
      previewIntent.putExtra("group_id", this.groupId);
      previewIntent.putExtra("EXTRA_VCARD", qrText);
      startActivity(previewIntent);
      finish();
      return;
    }
    // Sends BCRService an intent with the BCRService.killService flag set to true before
    // recognition starts.
    Intent serviceIntent = new Intent(this, BCRService.class);
    serviceIntent.putExtra("BCRService.killService", true);
    startService(serviceIntent);
    // The QR text, possibly null, is passed as the second parameter so the task can attach it to
    // the card and mark the card as recognized.
    new RecognizeTask().execute(new String[] { this.imagePath, qrText });
  }

  @Override
  public void onBackPressed()
  {
    String path = this.imagePath;
    File imageFile = new File(path);
    // The working image is deleted on back, even when it is the original file passed with
    // capture_by_sys_camera rather than a copy.
    if (imageFile.exists())
    {
      this.logger.debug("onKeyDown:delete the temporary jpg file");
      imageFile.delete();
    }
    if (this.fromCaptureActivity)
    {
      // Request code 123 is the one onRequestPermissionsResult handles; if the camera permission
      // is granted it relaunches capture.
      PermissionRequester.requestPermission(this, "android.permission.CAMERA", 123, true, getString(R.string.cc659_open_camera_permission_warning));
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.recogCardBtn)
    {
      LogAgent2.trace(4601);
      // Removing the listener means later clicks on the button do nothing, so recognition starts
      // at most once from it.
      view.setOnClickListener(null);
      startRecognition();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.viewimage);
    getToolbar().setVisibility(View.GONE);
    Intent intent = getIntent();
    // Each extra falls back to the field's current value, so a missing extra keeps the default
    // declared above.
    this.groupId = intent.getLongExtra("group_id", this.groupId);
    this.fromTakePhoto = intent.getBooleanExtra("EXTRA_IS_FROM_TAKE_PHOTO", this.fromTakePhoto);
    this.frontImageOnlyTrim = intent.getBooleanExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", this.frontImageOnlyTrim);
    if (this.frontImageOnlyTrim)
      setTitle(R.string.cc_61_update_front);
    this.openApiMode = intent.getBooleanExtra("com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", this.openApiMode);
    if (this.openApiMode)
      this.authInfo = ((AuthInfo)intent.getExtras().getSerializable("com.pelrofen.camcard.openapi.AuthInfo"));
    this.imagePath = intent.getStringExtra("image_path");
    Uri data = intent.getData();
    String sourcePath = intent.getStringExtra("addCardsImgPath");
    Logger startLogger = this.logger;
    String startMessage = this.imagePath + ";" + data;
    startLogger.debug(startMessage);
    // Without image_path, the source comes from the data URI or addCardsImgPath; a data URI wins,
    // because its branch overwrites sourcePath.
    if ((this.imagePath == null) && ((data != null) || (sourcePath != null)))
    {
      if (data != null)
      {
        String scheme = data.getScheme();
        if ("file".equals(scheme))
        {
          sourcePath = data.getPath();
        }
        else
        {
          // Any scheme other than file or content leaves sourcePath null, so the activity finishes
          // further down.
          boolean isContent = "content".equals(scheme);
          sourcePath = null;
          if (isContent)
          {
            String[] projection = new String[1];
            projection[0] = "_data";
            ContentResolver resolver = getContentResolver();
            // Reads the _data column of the first row; a null or empty cursor leaves sourcePath
            // null.
            Cursor cursor = resolver.query(data, projection, null, null, null);
            if (cursor != null)
            {
              if (cursor.moveToFirst())
                sourcePath = cursor.getString(0);
              cursor.close();
            }
          }
        }
      }
      // Files inside the app's own data directory are refused as a source.
      if ((sourcePath != null) && isInAppDataDir(sourcePath))
        sourcePath = null;
      if (sourcePath != null)
        if (intent.getBooleanExtra("capture_by_sys_camera", false))
        {
          this.imagePath = sourcePath;
        }
        else
        {
          // Work on a copy so the original picture is left untouched
          String copyPath = AppUtils.concatStrings(new StringBuilder(), PathConstants.imgsDir, ".jpg");
          this.imagePath = copyPath;
          File sourceFile = new File(sourcePath);
          File targetFile = new File(this.imagePath);
          if (!sourceFile.exists())
          {
            Toast.makeText(this, R.string.alert_dialog_title_no_file, Toast.LENGTH_LONG).show();
            finish();
            return;
          }
          // A failed copy finishes the activity with no toast, unlike the missing-source case
          // above.
          if (!Util.copyFile(sourceFile, targetFile))
          {
            finish();
            return;
          }
        }
    }
    if (this.imagePath == null)
    {
      finish();
      return;
    }
    this.fromCaptureActivity = intent.getBooleanExtra("from_capture_activity", this.fromCaptureActivity);
    intent.getAction();
    PreferenceManager.getDefaultSharedPreferences(this);
    this.useImageProcessor = true;
    String path = this.imagePath;
    if (path == null)
    {
      this.logger.debug("No file has specified error!");
      Toast.makeText(this, R.string.alert_dialog_title_no_file, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    // Dialog 2's OK button uses NoFileDialogListener; returning here skips initViews, so
    // recognition never starts.
    if (!AppUtils.fileExists(path))
    {
      showDialog(2);
      return;
    }
    ((BcrApplication)getApplication()).getDeviceToken(this);
    // initViews must run first because it assigns imageView, used just below, and its auto-click
    // starts recognition before the preview bitmap is set.
    initViews();
    ImageViewTouch touchView = this.imageView;
    String imageFile = this.imagePath;
    // Resetting the support matrix shows the new bitmap unzoomed and unpanned.
    touchView.suppMatrix.reset();
    touchView.setImageMatrix(touchView.getImageViewMatrix());
    try
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(imageFile, options);
      int height = options.outHeight;
      int width = options.outWidth;
      // Downsample so the longer side is roughly 800 pixels
      int sampleSize = Math.max(height, width) / 800;
      options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      options.inDither = false;
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(imageFile, options);
      if (bitmap != null)
      {
        Logger imageLogger = this.logger;
        String imageMessage = "Set the image here..." + bitmap.getWidth();
        imageLogger.info(imageMessage);
        RotatedBitmap rotatedBitmap = new RotatedBitmap(bitmap);
        this.imageView.setRotatedBitmap(rotatedBitmap, true);
      }
    }
    catch (OutOfMemoryError outOfMemoryError)
    {
      outOfMemoryError.printStackTrace();
      this.logger.error("oom", outOfMemoryError);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Id 1 is the recognition progress dialog, 2 the missing-file alert and 5 the
    // unrecognizable-image alert; 3, 4 and any other id go to the superclass.
    switch (id)
    {
    case 3:
    case 4:
    default:
      return super.onCreateDialog(id);
    case 1:
      this.progressDialog = new ProgressDialog2(this);
      // In front-only trim mode the dialog keeps its defaults, and onProgressUpdate never updates
      // it.
      if (!this.frontImageOnlyTrim)
      {
        this.progressDialog.setHorizontal(true);
        this.progressDialog.setCancelable(false);
        Drawable logo = getResources().getDrawable(R.drawable.ic_progress_cc_logo);
        int width = logo.getIntrinsicWidth();
        int height = logo.getIntrinsicHeight();
        this.progressDialog.setSize(width, height);
        this.progressDialog.setIndeterminateDrawable(logo);
        String message = getString(R.string.string_recog_progress_title);
        this.progressDialog.setMessage(message);
      }
      return this.progressDialog;
    case 2:
      AlertDialog.Builder noFileBuilder = new AlertDialog.Builder(this);
      noFileBuilder.setTitle(R.string.dlg_title);
      noFileBuilder.setMessage(R.string.alert_dialog_title_no_file);
      noFileBuilder.setCancelable(false);
      noFileBuilder.setPositiveButton(R.string.alert_dialog_ok, new NoFileDialogListener(this));
      return noFileBuilder.create();
    // Case 5 leaves the switch and reaches the unrecognizable-image builder below.
    case 5:
    }
    AlertDialog.Builder unrecognizableBuilder = new AlertDialog.Builder(this);
    unrecognizableBuilder.setTitle(R.string.dlg_title);
    unrecognizableBuilder.setMessage(R.string.ocr_err_msg_image_not_recognizable);
    unrecognizableBuilder.setCancelable(false);
    unrecognizableBuilder.setPositiveButton(R.string.alert_dialog_ok, new UnrecognizableImageDialogListener(this));
    return unrecognizableBuilder.create();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Stops native recognition whenever the activity leaves the foreground.
    BCREngine.cancelRecog();
  }

  /**
   * Decides whether a path lies in the app's private data directory, comparing canonical paths so
   * that symbolic links and .. segments cannot disguise the location.
   */
  private boolean isInAppDataDir(String path)
  {
    try
    {
      String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // Appending the separator stops a sibling such as dataDir plus "x" from matching; only the
      // directory itself or paths below it count.
      return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }
    catch (IOException ioException)
    {
      // If either path cannot be resolved, the path is treated as inside, so onCreate rejects that
      // source.
      return true;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only request 123, raised by onBackPressed, is handled here; other codes go to the
    // superclass.
    if (requestCode != 123)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    if (grantResults.length > 0)
    {
      for (int i = 0; i < permissions.length; i++)
      {
        // Compares against 0, PERMISSION_GRANTED, and asks checkSelfPermission for the live state
        // rather than reading grantResults.
        if ((TextUtils.equals(permissions[i], "android.permission.CAMERA")) && (ContextCompat.checkSelfPermission(this, permissions[i]) == 0))
        {
          Intent captureIntent = new Intent();
          Bundle extras = getIntent().getExtras();
          if (extras != null)
            captureIntent.putExtras(extras);
          // Capture is relaunched with this activity's original extras, and no further permissions
          // are checked.
          CaptureLauncher.startCapture(this, -1, captureIntent);
          return;
        }
      }
    }
  }

  void initViews()
  {
    this.imageView = ((ImageViewTouch)findViewById(R.id.view_image));
    View recognizeButton = findViewById(R.id.recogCardBtn);
    recognizeButton.setOnClickListener(this);
    // The button is hidden and clicked at once, so recognition starts automatically as soon as the
    // views are set up.
    recognizeButton.setVisibility(View.GONE);
    recognizeButton.performClick();
    View touchArea = findViewById(R.id.view_image);
    this.gestureDetector = new GestureDetector(this, new GestureListener());
    this.scaleDetector = new ScaleDetector(this, new ScaleListener());
    PassThroughTouchListener passThroughListener = new PassThroughTouchListener(this);
    // The pass-through listener never consumes touches itself; it is handed to
    // ViewImageTouchListener together with this activity.
    touchArea.setOnTouchListener(new ViewImageTouchListener(this, passThroughListener));
  }

  /**
   * Builds the intent for the next screen from the recognition result, which is null when
   * recognition failed, and passes it to finishWithResult.
   */
  void openEditor(BCREngine.ResultCard card)
  {
    int editFrom;
    if (this.fromTakePhoto)
      editFrom = 2;
    else
      editFrom = 7;
    Intent intent;
    if (this.useImageProcessor)
    {
      Class activityClass = ImageProcessFragment.Activity.class;
      intent = AppUtils.intentWithIntExtra(this, activityClass, "edit_contact_from", editFrom);
      StringBuilder uriBuilder = AppUtils.newBuilderOf("file://");
      uriBuilder.append(this.imagePath);
      Uri uri = Uri.parse(uriBuilder.toString());
      intent.setData(uri);
      intent.putExtra("image_path", this.imagePath);
      intent.putExtra("from_capture_activity", this.fromCaptureActivity);
      intent.putExtra("result_card_object", card);
    }
    else
    {
      int rotation = 0;
      if (card != null)
      {
        rotation = card.getRotation();
        // Reverses the card's rotation, so 90 becomes 270; 0 stays 0 and the image is left
        // unrotated.
        if (rotation != 0)
          rotation = 360 - rotation;
      }
      String path = this.imagePath;
      // The image is rotated in place, writing over the working file before the editor opens it.
      Util.processImage(path, rotation, path, false);
      intent = new Intent(this, EditContactActivity2.class);
      intent.putExtra("group_id", this.groupId);
      intent.putExtra("edit_contact_from", editFrom);
      intent.putExtra("image_path", this.imagePath);
    }
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      // Incoming extras are merged after the ones set above, so a key present in both takes the
      // incoming value before the capture extras are cleared.
      intent.putExtras(extras);
      CaptureFragment.clearCaptureExtras(intent);
    }
    if ((this.openApiMode) && (this.trimSucceeded))
    {
      // The trimmed image path is forwarded only in open-API mode and only after RecognizeTask's
      // trimming ran without an exception.
      intent.putExtra("trimed_image_path", this.trimmedImagePath);
    }
    finishWithResult(intent, card);
    finish();
  }

  /**
   * In open-API mode it returns RESULT_CANCELED (0) when there is no card, or RESULT_OK (-1) with
   * the intent, then finishes; otherwise it starts the intent's activity.
   */
  public void finishWithResult(Intent intent, BCREngine.ResultCard card)
  {
    if (this.openApiMode)
    {
      if (card == null)
        setResult(0);
      else
        setResult(-1, intent);
      finish();
    }
    else
    {
      startActivity(intent);
    }
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener
  {
    private GestureListener()
    {
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
      ImageViewTouchBase touchBase = ViewImageActivity.this.imageView;
      if (touchBase.getCurrentScale() > 2.0F)
        touchBase.zoomTo(1.0F);
      else
        touchBase.zoomToPoint(3.0F, event.getX(), event.getY());
      return true;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY)
    {
      return super.onFling(downEvent, moveEvent, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY)
    {
      ImageViewTouch touchView = ViewImageActivity.this.imageView;
      // Pans only while zoomed in; the scroll distances are the previous position minus the
      // current one, so negating them moves the image with the finger.
      if (touchView.getCurrentScale() > 1.0F)
      {
        float dx = -distanceX;
        float dy = -distanceY;
        touchView.translateBy(dx, dy);
      }
      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
      // Returning true consumes single taps so they do not trigger other handling.
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
      return true;
    }
  }

  /**
   * Runs recognition on a worker thread with the parameters [imagePath, qrText], reports engine
   * progress to the dialog, and returns the ResultCard to onPostExecute.
   */
  class RecognizeTask extends AsyncTask
    implements BCREngine.BCRProgress
  {
    RecognizeTask()
    {
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
      String[] paths = (String[])params;
      // Registering this task routes engine progress to onBCRProgress during the blocking call; it
      // is cleared right after recognition.
      BCREngine.setBCRProgressCallback(this);
      String imageFile = paths[0];
      StringBuilder trimInfo = new StringBuilder();
      long startTime = System.currentTimeMillis();
      BCREngine.ResultCard card = BCREngine.RecognizeCardFile(imageFile, 2);
      Util.d("ViewImageActivity", AppUtils.newBuilderOf("recognize result ").append(card.getResultCode()).toString());
      long elapsed = System.currentTimeMillis() - startTime;
      String timeMessage = "for bcr test,pick image pick from gallery,recognize card , time=" + elapsed + "ms";
      Util.d("ViewImageActivity", timeMessage);
      BCREngine.setBCRProgressCallback(null);
      if (paths[1] != null)
      {
        String qrText = paths[1];
        card.appendQRNote(qrText);
        // A QR text is added to the card as a note and forces result code 0, so the card counts as
        // recognized downstream.
        card.setResultCode(0);
      }
      // Trimming runs only in open-API mode with a non-negative result, trim_enhance 0, and
      // saveCard or returnCorpImage equal to 1.
      if ((ViewImageActivity.this.openApiMode) && (card.getResultCode() >= 0) && (ViewImageActivity.this.authInfo.trim_enhance == 0)
          && ((ViewImageActivity.this.authInfo.saveCard == 1) || (ViewImageActivity.this.authInfo.returnCorpImage == 1)))
      {
        try
        {
          int[] originalSize = Util.getImageSize(imageFile);
          // Turns the card's rotation into the correcting angle: 90 gives 270, and 0 gives 0
          // instead of 360.
          int rotation = (360 - card.getRotation()) % 360;
          Util.processImage(imageFile, rotation, imageFile, false);
          int[] rotatedSize = Util.getImageSize(imageFile);
          float ratio;
          if (rotatedSize != null)
          {
            // Compares the longer side after rotation with the longer side before; a 1600x1200
            // image rotated to 1200x1600 gives 1600/1600 = 1.0.
            ratio = (float)Math.max(rotatedSize[0], rotatedSize[1]) / Math.max(originalSize[0], originalSize[1]);
          }
          else
          {
            ratio = 1.0F;
          }
          // The scale passed to processCardImage is capped at 1, so it can only shrink
          // coordinates, never enlarge them.
          float scale = ratio > 1.0F ? 1.0F : ratio;
          // Trim info: rotated size, trimmed size, then the corner coordinates
          trimInfo.append(rotatedSize[0] + "," + rotatedSize[1] + ",");
          String fileName = IdGenerator.generate() + ".jpg";
          // The trimmed image is a copy under a generated name, so imageFile keeps the rotated
          // full image and receives the trim info.
          ViewImageActivity.this.trimmedImagePath = (PathConstants.imgsDir + fileName);
          Util.copyFile(imageFile, ViewImageActivity.this.trimmedImagePath);
          int[][] trimResult = BCRService.processCardImage(ViewImageActivity.this.trimmedImagePath, scale, originalSize, rotatedSize, card, false);
          if (trimResult != null)
          {
            int[] corners = trimResult[0];
            int[] trimmedSize = trimResult[2];
            // Trim info is appended only when the first value of the fourth array is non-negative;
            // the string then reads rotated width, height, trimmed width, height, and each corner
            // value in turn.
            if (trimResult[3][0] >= 0)
            {
              trimInfo.append(trimmedSize[0] + "," + trimmedSize[1]);
              int count = corners.length;
              for (int i = 0; i < count; i++)
              {
                trimInfo.append("," + corners[i]);
              }
              Util.appendImageInfo(imageFile, trimInfo.toString());
            }
          }
          // Set once the steps above complete without throwing, whether or not trim info was
          // appended.
          ViewImageActivity.this.trimSucceeded = true;
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
          ViewImageActivity.this.trimSucceeded = false;
        }
      }
      return card;
    }

    @Override
    public int onBCRProgress(int progress)
    {
      // Called from the engine on the worker thread; publishProgress hands the value to
      // onProgressUpdate on the UI thread.
      Integer[] values = new Integer[1];
      values[0] = Integer.valueOf(progress);
      publishProgress(values);
      return 1;
    }

    @Override
    protected void onPostExecute(Object result)
    {
      BCREngine.ResultCard card = (BCREngine.ResultCard)result;
      try
      {
        // Removal is wrapped in try so that a failure to close the dialog cannot stop the result
        // from being delivered.
        ViewImageActivity.this.removeDialog(1);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      if (ViewImageActivity.this.frontImageOnlyTrim)
      {
        Intent resultIntent = new Intent();
        // A negative result code sends a null card, and the result is still RESULT_OK with the
        // image URI, so the caller must check the card.
        resultIntent.putExtra("result_card_object", card.getResultCode() < 0 ? null : card);
        String path = ViewImageActivity.this.imagePath;
        Uri uri = Uri.parse("file://" + path);
        resultIntent.setData(uri);
        ViewImageActivity.this.setResult(-1, resultIntent);
        ViewImageActivity.this.finish();
      }
      else if (card.getResultCode() >= 0)
      {
        // Failed recognitions still open the next screen, with a null card.
        ViewImageActivity.this.openEditor(card);
      }
      else
      {
        ViewImageActivity.this.openEditor((BCREngine.ResultCard)null);
      }
    }

    @Override
    protected void onPreExecute()
    {
      AppUtils.logBuilderBoolean(AppUtils.newBuilderOf("onPreExecute isOnlyTrim="), ViewImageActivity.this.frontImageOnlyTrim, "ViewImageActivity");
      // showDialog(1) creates progressDialog through onCreateDialog, so it must come before
      // setProgress here.
      ViewImageActivity.this.showDialog(1);
      ViewImageActivity.this.progressDialog.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Object[] values)
    {
      Integer[] progressValues = (Integer[])values;
      if (!ViewImageActivity.this.frontImageOnlyTrim)
        ViewImageActivity.this.progressDialog.setProgress(progressValues[0].intValue() * 10);
    }
  }

  private class ScaleListener extends ScaleDetector.OnScaleListener
  {
    private ScaleListener()
    {
    }

    @Override
    public boolean onScale(ScaleDetector detector)
    {
      Float scaleFactor = detector.getScaleFactor();
      // A NaN factor is rejected so the zoom never becomes NaN.
      if (scaleFactor.isNaN())
        return false;
      float factor = scaleFactor.floatValue();
      Float newScale = Float.valueOf(ViewImageActivity.this.imageView.getCurrentScale() * factor);
      float scale = newScale.floatValue();
      // Snap values just above 1.0 back to the original size
      if ((scale > 1.0F) && (newScale.floatValue() < 1.05D))
        newScale = Float.valueOf(1.0F);
      // Rejects any zoom below the original size; a factor of 0.9 at scale 1.0 leaves the image
      // unchanged.
      if (newScale.floatValue() < 1.0F)
        return false;
      ViewImageActivity.this.imageView.zoomTo(newScale.floatValue());
      return true;
    }
  }
}
