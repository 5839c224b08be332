/*
 * Lets the user adjust a crop region on a card image, then produces a trimmed and enhanced copy
 * for the caller. onCreate wires up the views and, when the network is available, starts a
 * TrimSaveTask thread. loadOriginalImage detects positions in the background and loads the image
 * into the editor. Each region edit is rechecked and copied into trimPositions. startTrim writes
 * the bitmap to a timestamped file, and TrimTask trims it while TrimProgressListener renders
 * half-size preview frames on a thread pool and posts them to the handler. The result intent
 * carries both paths, the positions and the output size, or the activity finishes with
 * RESULT_CANCELED.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.view.GroupImageTextLayout;
import com.pelrofen.view.ImageEditView;
import com.pelrofen.view.MagnifierView;

import ui.progress.ProgressDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ManualScannerTrimActivity extends AppCompatActivity implements ImageEditView.EditListener {

	protected final static String TAG = "ScannerTrimActivity";
	
	/**
	 * Outline color used when dewarpImage accepts the current region; invalidColor below is used
	 * when it rejects it.
	 */
	private static int validColor = 0xFF1DA9FF;

	private static int invalidColor = 0xFFFF0000;
	
	private ProgressDialog2 loadingDialog;
	
	ImageEditView imageEditView;
	
	private MagnifierView magnifierView;

    private GroupImageTextLayout errorLayout;

	TextView cancelButton;
	
	TextView doneButton;
	
	/**
	 * Scanner context for the UI thread, created in onCreate and destroyed in onDestroy; each
	 * background trim creates and releases its own context.
	 */
	int scannerContext;
	
	String fileName;
	
	String originFilePath;

	/**
	 * Ratio of the width reported by Util.getImageSize to the bounds-decoded width, handed to
	 * setRegion together with the detected positions.
	 */
	private float imageScale = 1;
	
	/**
	 * Filled by ScannerEngine.calculateNewSize with the trimmed output width and height, then
	 * returned to the caller as EXTRA_MANUAL_TRIM_SIZE.
	 */
	private int[] trimSize = new int[2];
	
	boolean regionChanged = false;
	
	boolean isFileNameMine;
	
	boolean imageLoaded = false;
	
	/**
	 * Flat array of region coordinates, replaced by detection on load, by getCropBounds(false) on
	 * each edit and by getCropBounds(true) just before trimming.
	 */
	int[] trimPositions;
	
	String imagePath;
	
	String trimmedPath;

	private int imageWidth;

	private int imageHeight;
	
	Bitmap bitmap;
	
	/**
	 * Counts touch releases on the editor; the total is logged only when the trim succeeds.
	 */
	private int moveCount = 0;

	/**
	 * Bitmap that TrimTask checks before working and from which the preview source is scaled;
	 * startTrim sets it to the displayed bitmap.
	 */
	Bitmap trimSourceBitmap;
	
	private View.OnClickListener clickListener = new TrimClickListener(this);
	
	Handler handler = new TrimHandler(this);

	private TrimProgressListener progressListener;
	
	/**
	 * Highest progress whose preview frame has been sent; read and written under progressLock so
	 * pool threads finishing out of order cannot send an older frame.
	 */
	int maxProgress = 0;
	
	/**
	 * Monitor for maxProgress and for TrimTask's wait on trimFinished. Whatever sets trimFinished
	 * to true must notify on this lock, or the trimming thread keeps waiting.
	 */
	final Object progressLock = new Object();
	
	boolean trimFinished = false;
	
	/**
	 * Created on the first progress callback with notice 3 and shut down in onDestroy.
	 */
	private ExecutorService executor;
	
	final void showLoadingDialog() {
		// Shows nothing once Util.isActivityFinished reports the activity finished, and never
		// calls show on a dialog that is already visible.
		if (!Util.isActivityFinished(this)) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}
	
	private void loadImage() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels; these sizes
		// are taken before Util.processImage runs on the same path.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		imageHeight = options.outHeight;
		this.imageWidth = options.outWidth;

		Util.processImage(imagePath, 0, imagePath, false);
		int[] size = Util.getImageSize(imagePath);
		options.inJustDecodeBounds = false;
		// The full-resolution decode (sample size 1) uses RGB_565, two bytes per pixel instead of
		// four for ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 1;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// For example, a width of 2000 from getImageSize and 1000 from the bounds decode give an
		// imageScale of 2.0; equal widths leave it at 1.
		imageScale = size[0] * 1f / this.imageWidth;

		int size_scaled[] = new int[2];
		size_scaled[0] = imageWidth;
		size_scaled[1] = imageHeight;
		imageEditView.setImageSize((size_scaled));
		imageEditView.setBitmap(bitmap);

		// The bitmap's bounds are mapped through the editor's current image matrix, and the
		// magnifier receives that on-screen rectangle with the bitmap.
		RectF rectBitmap = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Matrix m = imageEditView.getImageMatrix();
		m.mapRect(rectBitmap);
		magnifierView.updateSource(bitmap, rectBitmap);
	    imageEditView.setImageBitmap(bitmap);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling and deletes the working image file if there is one.
		cancelAndFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_scanner);
		loadingDialog = new ProgressDialog2(this);
		loadingDialog.setCancelable(false);
		scannerContext = ScannerEngine.initThreadContext();
		cancelButton = (TextView) findViewById(R.id.manual_trim_cancel);
		doneButton = (TextView) findViewById(R.id.manual_trim_done);
		imageEditView = (ImageEditView) findViewById(R.id.manual_edit_image);
		magnifierView = (MagnifierView) findViewById(R.id.magnifier_view);
        errorLayout = (GroupImageTextLayout) findViewById(R.id.download_image_error);

		// Done stays disabled until loading finishes or the missing-file path enables it.
		doneButton.setEnabled(false);

		imageEditView.createRegion(R.drawable.icon_quan);
		imageEditView.setCropEnabled(false);
		imageEditView.setOnBitmapRecycledListener(this);
		// The 40 dp margin is converted to pixels for the current screen density.
		imageEditView.setMargin((float)Util.dip2px(this, 40));
		
		cancelButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		Intent intent = getIntent();
        if (intent != null) {
			fileName = intent.getStringExtra("MANUAL_TRIM_FILE_NAME");
			originFilePath = intent.getStringExtra("MANUAL_TRIM_ORIGIN_FILE_PATH");
			isFileNameMine = intent.getBooleanExtra("MANUAL_TRIM_FILE_NAME_MINE", false);
			// The screen closes here only when both the file name and the origin path are empty.
			if (TextUtils.isEmpty(fileName) ) {
				if(TextUtils.isEmpty(originFilePath)) {
					finish();
				}
			}
			// Without a network, the user sees a toast and the screen closes before any background
			// work starts.
			if (Util.isNetworkAvailable(this)) {
				Thread thread = new Thread(new TrimSaveTask(this));
				thread.start();
			} else {
				Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
				finish();
			}
        } else {
            finish();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the UI-thread context. shutdown lets preview jobs already queued finish but
		// rejects new ones.
		ScannerEngine.destroyThreadContext(scannerContext);
		if (magnifierView != null) {
			magnifierView.recycleIcon();
		}
		if (executor != null) {
			executor.shutdown();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        LogAgent.pageView("CardCutEdge", null);
	}
	
	/**
	 * Names have the form IMG_ plus yyyyMMdd_HHmmss in PathConstants.imgsDir, with _trim before
	 * .jpg when trimed is true; two calls in the same second return the same name.
	 */
	final String createOutputFileName(boolean trimed) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
		String timeStamp = simpleDateFormat.format(new Date());
		if (trimed) {
			return PathConstants.imgsDir + timeStamp + "_trim" + ".jpg";
		}

		return PathConstants.imgsDir + timeStamp + ".jpg";
	}

	final void cancelAndFinish() {
		// The file is deleted only when a path is set and the file exists, so cancelling before
		// the image loads is harmless.
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			new File(imagePath).delete();
		}
		setResult(RESULT_CANCELED);
		finish();
	}
	
	final void dismissLoadingDialog() {
		if (!Util.isActivityFinished(this)) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	
	final void loadOriginalImage() {
		// For a missing file, the error layout replaces the editor, Done is still enabled and
		// imageLoaded stays false, and no task is started.
		if (!new File(imagePath).exists()) {
			dismissLoadingDialog();
			showOriginalImageFailed();
			doneButton.setEnabled(true);
			imageLoaded = false;
			return;
		}

		new LoadImageTask().execute();
	}

	/**
	 * Runs corner detection on a background thread, then decodes and shows the image on the UI
	 * thread; the loading dialog is shown first.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, Void> {
		final ManualScannerTrimActivity activity = ManualScannerTrimActivity.this;

		@Override
		protected Void doInBackground(Void... params) {
			trimPositions = Util.getTrimPositions(imagePath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadImage();
			// The region is set after loadImage, so imageScale and the editor's image size already
			// match the decoded bitmap.
			imageEditView.setRegion(toFloatArray(trimPositions), imageScale);
			imageEditView.setCropEnabled(true);
			doneButton.setEnabled(true);
			imageLoaded = true;
			// TrimRefreshTask is queued on the view and runs on the UI thread after the current
			// work.
			imageEditView.post(new TrimRefreshTask(this));
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
	}
	final void showOriginalImageFailed() {
		LogAgent.action("CardCutEdge", "show_original_image_failed", null);
		imageEditView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onTouchDown() {

	}
	
	@Override
	public void onTouchUp() {
		hideMagnifier();
		moveCount++;
	}

	@Override
	public void onRegionEdited() {
		regionChanged = true;
		if(null != imageEditView) {
			if (imageEditView.dewarpImage(scannerContext)) {
				imageEditView.setRegionColor(validColor);
			} else {
				imageEditView.setRegionColor(invalidColor);
			}
			
			trimPositions = imageEditView.getCropBounds(false);
			imageEditView.invalidate();
		}
	}

	// Saves the current image to a new file and starts trimming it.
	static void startTrim(ManualScannerTrimActivity activity) {
		// Only a valid region replaces trimPositions with getCropBounds(true); otherwise the
		// positions from the last edit or from detection are trimmed.
		if (activity.imageEditView.isRegionValid()) {
			activity.trimPositions = activity.imageEditView.getCropBounds(true);
		} else {
			Log.d(TAG, "getTrimRegions while mImageView.isRegionValid() = false");
		}
		activity.trimmedPath = activity.createOutputFileName(true);
		String path = activity.trimmedPath;
		try {
			// The displayed bitmap is saved at JPEG quality 100 to trimmedPath. TrimTask decodes
			// this file as its input and later overwrites it with the result. A write error is
			// only printed.
			FileOutputStream stream = new FileOutputStream(path);
			activity.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.trimSourceBitmap = activity.bitmap;
		// Because startTrim is static, activity.new is needed to bind the inner TrimTask to this
		// activity instance.
		activity.new TrimTask().execute();
	}
	
	private class TrimTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			imageEditView.setCropEnabled(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// An invalid region or a null source skips all work and returns false, which finishes
			// the screen with RESULT_CANCELED.
			if (imageEditView.isRegionValid() && trimSourceBitmap != null) {
				progressListener = new TrimProgressListener(handler);
				// Message 1006 gives the handler the step label and the source bitmap before any
				// engine work starts.
				handler.sendMessage(handler.obtainMessage(1006, R.string.step_trim, 0, trimSourceBitmap));
				progressListener.prepareScaledBitmap(trimSourceBitmap);

				// A context private to this worker thread; each exit after this point clears the
				// listener and destroys the context.
				int scannerContext = ScannerEngine.initThreadContext();
				Log.d(TAG, "dewarpImagePlane beign");
				long time = System.currentTimeMillis();
				trimFinished = false;
				ScannerEngine.setProcessListener(scannerContext, progressListener);
				Log.d(TAG, "dewarpImagePlane ok consume " + (int)(System.currentTimeMillis() - time) + ", finish at " + System.currentTimeMillis());
				int image = ScannerEngine.decodeImageS(trimmedPath);
				// A handle of zero or less means the saved JPEG could not be decoded.
				if (image <= 0) {
					ScannerEngine.setProcessListener(scannerContext, null);
					ScannerEngine.destroyThreadContext(scannerContext);
					return false;
				}
				int result = ScannerEngine.trimImageS(scannerContext, image, trimPositions);
				if (result < 0) {
					ScannerEngine.setProcessListener(scannerContext, null);
					ScannerEngine.destroyThreadContext(scannerContext);
					return false;
				}
				
				// trimImageS can return before the preview frames are done. The thread then waits
				// on progressLock until trimFinished becomes true, rechecking in a loop after each
				// wakeup. An interrupt ends the wait and the remaining steps still run.
				if (!trimFinished) {
					synchronized (progressLock) {
						try {
							while (!trimFinished) {
								progressLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
                    Util.d(TAG, "wait trim over cost time="
							+ (System.currentTimeMillis() - time) + "ms");
				}
				
                ScannerEngine.setProcessListener(scannerContext, null);
				// Enhances the trimmed image in place, then writes it over trimmedPath at JPEG
				// quality 80.
				ScannerEngine.enhanceImageS(scannerContext, image, 1);
				ScannerEngine.encodeImageS(image, trimmedPath, 80);
				ScannerEngine.destroyThreadContext(scannerContext);  

				String trimData = null;

				// Builds "width,height,trimWidth,trimHeight" followed by each position. For
				// example, a 1000x600 image with a 800x500 trim and positions 10,20,... gives
				// "1000,600,800,500,10,20,...".
				StringBuilder sb = new StringBuilder();
				int[] size = Util.getImageSize(imagePath);
				// When the size is unknown, a default of 1536x1152 is used (1024 and 768 each
				// times 1.5).
				if (size == null)
					size = new int[] {
							(int) (1024 * 1.5f), (int) (768 * 1.5f) };
				sb.append(size[0]).append(",");
				sb.append(size[1]).append(",");
				// A negative result leaves trimData null, and the task returns false.
				if (ScannerEngine.calculateNewSize(ManualScannerTrimActivity.this.scannerContext,
						size[0], size[1], trimPositions, trimSize) < 0)
					;
				else {
					sb.append(trimSize[0]).append(",");
					sb.append(trimSize[1]);
					for (int i = 0; i < trimPositions.length; i++) {
						sb.append(",");
						sb.append(trimPositions[i]);
					}
					trimData = sb.toString();
					if (!TextUtils.isEmpty(trimData)) {
						// The task result is what Util.appendImageInfo returns for the original
						// image path and this string.
						return Util.appendImageInfo(imagePath, trimData);
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "TrimAnimTask" + " requestStoreImage after task");
			// On success, the trimmed file is shown in the editor and both paths, the final
			// positions and trimSize go back with RESULT_OK.
			if (result) {
				LogAgent.action("CardCutEdge", "move_cut_point", LogAgent.json().add("times", moveCount).get());
				if (!TextUtils.isEmpty(trimmedPath) && new File(trimmedPath).exists()) {
					Bitmap tempBitmap = BitmapFactory.decodeFile(trimmedPath);
					imageEditView.setImageBitmap(tempBitmap);
				}

				Intent resultIntent = new Intent();
				resultIntent.putExtra("image_path", imagePath);
				resultIntent.putExtra("trimed_image_path", trimmedPath);
				resultIntent.putExtra("EXTRA_MANUAL_TRIM_POSITON",
						trimPositions);
				resultIntent.putExtra("EXTRA_MANUAL_TRIM_SIZE", trimSize);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
	
	public void hideMagnifier() {
		if (magnifierView != null) {
			magnifierView.setVisibility(View.GONE);
			magnifierView.hide();
		}
	}
	
	public Bitmap.Config chooseBitmapConfig() {

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

		activityManager.getMemoryInfo(memoryInfo);
		long availMen = memoryInfo.availMem;
		long maxMemory = Runtime.getRuntime().maxMemory();

		// ARGB_8888 is chosen only when both the system's available memory and this process's heap
		// limit are at least 48 MiB (50,331,648 bytes); otherwise RGB_565.
		return (availMen >= 48 * 1024 * 1024) && (maxMemory >= 48 * 1024 * 1024) ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
	}

	public void showMagnifier(float x, float y) {
		magnifierView.setVisibility(View.VISIBLE);
		Matrix matrix = imageEditView.getImageMatrix();
        magnifierView.updateTouch(x, y, 0, matrix);
	}

	public Bitmap copyBitmap(Bitmap src, Bitmap.Config config) {
		Bitmap newBitmap = null;
		if (null != src) {
			try {
				// The config falls back from the argument to the source's own config, then to
				// chooseBitmapConfig.
				if (config == null) {
					config = src.getConfig();
				}

				if (config == null) {
					config = chooseBitmapConfig();
				}

				// Returns a mutable copy. On OutOfMemoryError the error is logged, a GC is
				// requested and null is returned, as it is for a null src.
				newBitmap = src.copy(config, true);
			} catch (OutOfMemoryError ex) {
				Log.d("ScannerTrimActivity", "copyBitmap", ex);
				System.gc();
			}
		}

		return newBitmap;
	}
	
	@Override
	public void setRegionPointMoved(float x, float y) {
		showMagnifier(x, y);
	}
	
    private float[] toFloatArray(int[] src) {
        float[] des = new float[src.length];
        for (int i = 0; i < src.length; i++) {
            des[i] = src[i];
        }
        return des;
    }

    /**
     * Receives the engine's progress callbacks on the trimming thread and turns each notice-3
     * callback into a half-size preview frame rendered on the pool.
     */
    private class TrimProgressListener implements
            ScannerEngine.ScannerProcessListener {

        private int[] scaledTrimPositions = new int[8];
	   
        private Bitmap scaledBitmap;
	   
        private Handler handler;
	   
        public TrimProgressListener(Handler handler) {
		   this.handler = handler;
        }
		
        @Override
        public boolean onProcess(int progressNotice, int progress) {
		   // Queues nothing and returns false while the activity is finishing.
		   if (isFinishing()) {
			   return false;
        	}
            if (progressNotice == 3) {
                // Each progress step is trimmed on the worker pool.
                synchronized (this) {
                    // Pool creation is synchronized on the listener, so callbacks arriving at the
                    // same time create only one three-thread pool.
                    if (executor == null) {
                        executor = Executors.newFixedThreadPool(3);
                    }
                }
                executor.execute(new TrimRunnable(progress));
            }
            return !Util.isActivityFinished(ManualScannerTrimActivity.this);
        }
		
        class TrimRunnable implements Runnable {
            
            private int progress;
            
            TrimRunnable(int progress) {
                this.progress = progress;
            }

            @Override
            public void run() {
                long timemM = System.currentTimeMillis();
                // Each job trims into its own copy of the half-size source, so frames from
                // different jobs never share pixels.
                Bitmap target = copyBitmap(scaledBitmap, null);
                int scannerContext = ScannerEngine.initThreadContext();
                // Every pass writes into its own copy using a context created for its own
                // thread.
                ScannerEngine.trimBitmap(scannerContext, scaledBitmap,
                        scaledTrimPositions, target, progress, 100);
                ScannerEngine.destroyThreadContext(scannerContext);
                // Late frames are dropped. For example, after progress 60 is sent, a job for 40
                // finishing later returns here without posting; an equal value is still sent.
                synchronized (progressLock) {
                    if (progress < maxProgress) {
                        return;
                    }
                    maxProgress = progress;
                }
                Util.info(TAG, "trim consume " + (System.currentTimeMillis() - timemM) + " progress " + progress);
                // Message 1005 passes the progress and the rendered frame to the handler.
                handler.sendMessage(handler.obtainMessage(1005, progress, 0, target));
            }
        }

        public void prepareScaledBitmap(Bitmap sourceBitmap) {
            // Halves with integer division: a 1001x801 source becomes 500x400, and each position
            // is halved the same way (333 becomes 166). scaledTrimPositions holds eight entries,
            // so trimPositions must have no more than eight.
            scaledBitmap = Bitmap.createScaledBitmap(trimSourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, false);
            for (int i = 0; i < trimPositions.length; i++) {
                scaledTrimPositions[i] = trimPositions[i] / 2;
            }
        }
    }
}
