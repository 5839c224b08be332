/*
 * Serves recognition intents. The action picks a mode, and the extras pick recognition languages,
 * image enhancement and local contact saving. After permissions, camera requests launch a capture
 * whose image returns through onActivityResult, while other actions start RecognizeTask at once on
 * the intent's image. The task recognizes a card or QR code, can process the image and save a
 * contact, and finishes with the text or a cancel result. Both listener classes feed its progress
 * bar and stop the work through isCancelledOrFinishing.
 */
package com.pelrofen.camcard.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import app.capture.CaptureLauncher;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.VCardUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardBuilder;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.IOException;

public class OpenRecognitionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	private static final int REQ_CAM_REG = 100;
	private static final int REQ_PERM = 101;

	/**
	 * These equal Activity.RESULT_CANCELED and RESULT_OK, which are the values the caller
	 * receives.
	 */
	private static final int CANCEL = 0;
	private static final int OK = -1;

	/**
	 * REQ_CAMERA is set once a capture is launched, and it runs the same card recognition as
	 * REGIST_CARD, which is also the default because mode starts at 0.
	 */
	private static final int REGIST_CARD = 0;
	private static final int REGIST_QR = 1;
	private static final int RECOG_TEXT = 2;
	private static final int REQ_CAMERA = 3;

	private int mode;
	private Uri imageUri;
	private String imagePath;
	/**
	 * One byte per entry of PathConstants.languageIds; a 1 selects that language, and null leaves
	 * the engine's current languages in place.
	 */
	private byte[] languages = null;
	private boolean cropEnhance = false;
	private boolean saveLocal = false;
	private boolean returnImage = false;
	ImageView cardImageView;
	boolean cancelled = false;
	private ProgressBar progressBar;

	/**
	 * Saves the first vCard entry in result as a contact with the processed image attached: the
	 * image is copied into imgsDir, and a sync thumbnail becomes the photo and is registered with
	 * the image sync folder. A cid is generated if the entry has none. Any exception, such as an
	 * empty parse result, is printed and ends the import.
	 */
	void importVCard(String result, String orgImgPath) {
		try {
			VCardEntry entry = (VCardEntry) VCard.parse(result
					.getBytes()).get(0);
			if (entry != null) {

				String syncImgFolder = PathConstants.syncImgsDir;
				ContactSyncUtil.FileSyncFolder imageSyncFolder = new ContactSyncUtil.ImageSync(
						getApplicationContext());
				File src = new File(orgImgPath);
				File dest = new File(PathConstants.imgsDir + src.getName());
				Util.copyFile(src, dest);

				String syncThumbPath = Util.saveSyncImage(
						dest.getAbsolutePath(), null, syncImgFolder);
				entry.addPhoto(syncThumbPath);
				imageSyncFolder.addFileByName(null,
						Util.getFileName(syncThumbPath));
				if (TextUtils.isEmpty(entry.getCid())) {
					entry.setCid(IdGenerator.generateId());
				}
				ContactSyncUtil.saveContact(entry, -1, getContentResolver(), getApplicationContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture finishes with CANCEL, while a successful REQ_PERM result handles the
		// original intent again.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case REQ_CAM_REG:
						imageUri = data.getData();
						updateImagePath();
						startRecognizeTask();
						break;
					case REQ_PERM:
						Intent intent = getIntent();
						handleIntentAction(intent, intent.getAction());
						break;
					default:
						break;
				}
				break;
			case RESULT_CANCELED:
				if (requestCode == REQ_CAM_REG) {
					setResult(CANCEL);
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super, so the listeners see it on their next progress callback.
		cancelled = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.initActivity(this);

		setContentView(R.layout.all_in_one);
		cardImageView = (ImageView) findViewById(R.id.cardImageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		final Intent intent = getIntent();
		final String action = intent.getAction();
 
		languages = intent.getByteArrayExtra("com.pelrofen.camcard.EXTRA_LANGUAGES");
		cropEnhance = intent.getBooleanExtra("com.pelrofen.camcard.EXTRA_CROPENHANCE",
				false);
		saveLocal = intent.getBooleanExtra("com.pelrofen.camcard.EXTRA_SAVE_LOCAL", false);

		imageUri = intent.getData();
		updateImagePath();
 
		if (Util.shouldRequestPermissions(this)) {
			Util.requestPermissions(this, REQ_PERM); // the intent is handled again in onActivityResult
		} else {
			handleIntentAction(intent, action);
		}
	}

	private static final int REQ_CALLBACK = 123;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){

			case REQ_CALLBACK: {
				// Starts the capture on the first CAMERA entry that is now granted, checking the
				// live permission rather than grantResults; otherwise the activity finishes.
				if (grantResults.length > 0){
					for (int i = 0;i < permissions.length;i++){
						if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)
								&& androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
							CaptureLauncher.startImageCapture(this, REQ_CAM_REG);
							mode = REQ_CAMERA;
							return;
						}
					}
				}
				finish();
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	void updateImagePath() {
		if (imageUri != null) {
			imagePath = imageUri.getPath();
		}
	}

	void startRecognizeTask() {
		new RecognizeTask().execute();
	}

	private void handleIntentAction(Intent intent, String action) {
		if ("com.pelrofen.camcard.ACTION_CAM_REG".equals(action)) {
			// The capture starts from onRequestPermissionsResult; returnImage is set only on this
			// path, so only camera requests can get the image URI back.
			PermissionRequester.requestPermission(this, Manifest.permission.CAMERA, REQ_CALLBACK, true,
					getString(R.string.cc659_open_camera_permission_warning));
			returnImage = intent.getBooleanExtra("com.pelrofen.camcard.EXTRA_RETURN_IMAGE", false);

		} else if ("com.pelrofen.camcard.RECOG_CARD".equals(action)) {
			mode = REGIST_CARD;
			startRecognizeTask();
		} else if ("com.pelrofen.camcard.RECOG_TEXT".equals(action)) {
			mode = RECOG_TEXT;
			// With both turned off, text requests skip image processing and contact import.
			saveLocal = false;
			cropEnhance = false;
			startRecognizeTask();
		} else if ("com.pelrofen.camcard.RECOG_QR".equals(action)) {
			mode = REGIST_QR;
			startRecognizeTask();
		}
	}

	boolean isCancelledOrFinishing() {
		return cancelled || isFinishing();
	}

	public static String emptyResult() {
		return null;
	}

	/**
	 * Recognizes in the background and reports progress as {stage, position} pairs; outer gives
	 * the listener classes access to the activity.
	 */
	class RecognizeTask extends AsyncTask<Boolean, Object, String> {
		final OpenRecognitionActivity outer = OpenRecognitionActivity.this;
		String resultPath;

		// lets the progress listeners outside this class publish progress
		void updateProgress(Integer... values) {
			publishProgress(values);
		}

		protected String doInBackground(Boolean... params) {
			String result = null;
			String outputPath = PathConstants.tmpDir
					+ new File(imagePath).getName();

			Display display = getWindowManager().getDefaultDisplay();
			int dw = display.getWidth();
			int dh = display.getHeight();
			// Passes the shorter screen side and the screen's pixel area, e.g. 1080 and 2073600
			// for a 1080x1920 display.
			int max = Math.min(dw, dh);
			int min = dw * dh;
			final Bitmap bitmap = Util.decodeScaledFile(imagePath, max, min, null);
			runOnUiThread(new SetBitmapRunnable(this, bitmap));

			// Cleared to null after recognition, so only this run reports into the task.
			BCREngine.setBCRProgressCallback(new BcrProgressListener(this));
			int ret = -1;
			int rotation = 0;
			if (mode == REQ_CAMERA || mode == REGIST_CARD) {
				final BCREngine.ResultCard cardResult = new BCREngine.ResultCard();
				
				// Two passes turn languages into engine ids: first count the 1 bytes, then fill;
				// e.g. {1,0,1} gives {languageIds[0], languageIds[2]}.
				int count = 0;
				for (int i = 0; languages != null && i < languages.length; i++) {
					if (languages[i] == 1)
						++count;
				}
				int[] recogLangs = new int[count];
				for (int i = 0, j = 0; languages != null && i < languages.length; i++) {
					if (languages[i] == 1) {
						recogLangs[j++] = PathConstants.languageIds[i];
					}
				}

				// The engine's previous languages are restored after the call, so this request's
				// choice does not persist in the static engine.
				int[] preLangs = BCREngine.getLangs();
				if (languages != null)
					BCREngine.setLangs(recogLangs);

				ret = BCREngine.RecognizeCardFile(imagePath,
						cardResult, 0);

				BCREngine.setLangs(preLangs);
				Util.d("CaptureRecogActivity",
						"recognizeBusinessCardFromFile "+ret);

				// Only a non-negative ret builds a result; a null builder also yields null, which
				// ends as CANCEL.
				if (ret >= 0) {
					VCardBuilder vcf = VCardUtil.buildFromScanResult(outer, cardResult);
					result = vcf != null ? vcf.toString() : emptyResult();
				}

				rotation = cardResult.getRotation();
			} else if (mode == RECOG_TEXT) {

			} else if (mode == REGIST_QR) {
				result = QREngine.decodeFile(imagePath);
				// QR decoding gives only a string, so a non-null one sets ret to 0 to pass the
				// check below.
				if (result != null) {
					ret = 0;
				}
			}
			BCREngine.setBCRProgressCallback(null);
			if(ret < 0) {
				return null;
			}
			if (cropEnhance || saveLocal) {
				// Turns the reported rotation into the opposite turn, e.g. 90 becomes 270 and 270
				// becomes 90; 0 stays 0.
				if (rotation != 0) {
					rotation = 360 - rotation;
					rotation %= 360;
				}

				int scanHandle = ScannerEngine.initThreadContext();

				ScannerEngine
						.setProcessListener(
								scanHandle,
								new ScanProgressListener(
										this));

				// The order matters: processImage writes the rotated copy to outputPath,
				// decodeImageS loads it and returns the handle flag, trim and enhance work on that
				// handle, and encodeImageS writes it back over outputPath; the statuses are only
				// logged.
				Util.processImage(imagePath, rotation, outputPath,
						false);
				File src = new File(outputPath);
				Util.d("CaptureRecogActivity",
						src.getAbsolutePath() + " "
								+ src.isFile());
				int flag = ScannerEngine
						.decodeImageS(outputPath);
				Util.d("CaptureRecogActivity",
						"decodeImageS " + flag);

				int status = ScannerEngine.trimImageS(scanHandle,
						flag, null);
				Util.d("CaptureRecogActivity",
						"trimImageS " + status);
				status = ScannerEngine.enhanceImageS(scanHandle, flag,
						1);
				Util.d("CaptureRecogActivity",
						"enhanceImageS " + status);
				status = ScannerEngine.encodeImageS(flag,
						outputPath, 90);
				Util.d("CaptureRecogActivity",
						"encodeImageS " + status);
				resultPath = outputPath;

				ScannerEngine.destroyThreadContext(scanHandle);
			}
			// saveLocal means the block above ran, so outputPath holds the processed image that is
			// stored with the contact.
			if (saveLocal) {
				importVCard(result, outputPath);
			}

			if (resultPath == null) {
				resultPath = imagePath;
			}
			publishProgress(new Integer[] { 3, 100 });
			return result;
		}

		@Override
		protected void onCancelled() {
			cancelled = true;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_RETURN_RESULT, result);
				if (returnImage && resultPath != null) {
					Uri uri = Uri.fromFile(new File(resultPath));
					intent.setData(uri);
				}
				setResult(OK, intent);
			} else {
				setResult(CANCEL);
			}
			finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object[] progressValues) {
			Integer[] values = (Integer[]) progressValues;
			// Each stage adds 30 points plus a third of its position, using integer division:
			// stage 1 at 60 gives 20, stage 2 at 90 gives 60, and the final stage 3 at 100 gives
			// 93. The secondary bar shows the raw position.
			progressBar.setProgress((values[0] - 1) * 30 + values[1] / 3);
			progressBar.setSecondaryProgress(values[1]);
		}
	}
}
