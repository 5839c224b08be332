/*
 * Runs a camera capture screen that reads business cards. Each preview frame is checked for a QR
 * code and used to pick an autofocus point, and the next frame is requested only when that work
 * ends. A taken picture is first tried as a QR result. Otherwise RecognizeTask runs card
 * recognition on its own thread and then does one of three things: returns the contact fields,
 * opens the editor, or calls handleIncomingIntent. That method rotates and scales the image, posts
 * its feature, and has ScannerEngine find the border, trim and enhance the image. Worker threads
 * share imagePath, cardImagePath, thumbBitmap and the trim flags, guarded by trimLock, and report
 * progress and results to the UI thread through uiHandler.
 */
package com.pelrofen.camcard.fragment;

import com.pelrofen.camcard.mycard.CloudUtil;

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

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.EditLauncher;
import com.pelrofen.camcard.ImageProcessFragment;
import com.pelrofen.camcard.PostFeatureTask;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.mycard.MyCardSaver;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.CameraControl;
import com.pelrofen.camera.CameraFrameCallback;
import com.pelrofen.camera.PreviewFrameLayout;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.nativelib.FocusAreaUtil;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.connection.CardWidgetInfo;
import com.pelrofen.util.ResultCardConverter;
import com.pelrofen.util.SystemPropertyReader;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.view.AnimationImageView2;
import com.pelrofen.view.ImageProcessView2;
import app.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Capture page: recognizes the taken card picture, then trims and enhances it before editing.
 */
public class CaptureFragment extends Fragment implements CameraFrameCallback, View.OnClickListener {
	
    /**
     * Feature-upload holder set by handleIncomingIntent; checkDuplicateCard dereferences it, so it
     * must be set before that call.
     */
    PostFeatureTask.PostFeatureHolder featureResult;
	private static final String EXTRA_IS_TAKE_BOSS_CARDS = "EXTRA_IS_TAKE_BOSS_CARDS";
	public boolean isDestroyed = false;
    private ScanProcessListener processListener;
	View mainContent;
	ImageProcessView2 animationView; 
	ProgressBar progressBar;
	TextView moreButton;

    AnimationImageView2 dealImageView;
	TextView dealStepView;
	ProgressBar dealProgressBar;
	View dealLayout;
	LinearLayout modeChangePanel;
	TextView commonModeView;
	TextView secretaryModeView;

	static final String TAG = "CaptureFragment";
	/**
	 * Candidate focus points, built once from the first frame's size and refilled in place on
	 * every later frame.
	 */
	int[] focusPoints;
	private int[] originalImageSize;
	private int previewWidth, previewHeight;
	/**
	 * Preview quad handed to the animation view with the taken picture; it starts as eight zeros.
	 */
	private int[] previewPoints = new int[8];

	private boolean isThirdParty = false;
	private boolean isQrEnabled = true;
	private boolean isJumpToScanner = false;

	boolean isFromMyCard = false;
	boolean showSaveMenu = false;
	int cameraOrientation = 0;
	
	private boolean isFirstFrame = true;
	/**
	 * Edit source read from the incoming intent, default 2; startEdit adds from_take_photo only
	 * when this is 2.
	 */
	int editContactFrom;

	private String newVcfId = null;
	/**
	 * Size of the scaled working image over the original's longer side, capped at 1 so it never
	 * enlarges.
	 */
	private float scaleRatio = 1;
	
	private boolean isVerifyMyCard = false;
	boolean isFrontImageOnly = false;
	private ExecutorService trimExecutor;
	boolean trimDone = false;
	/**
	 * Monitor shared by the scanner thread and the trim tasks; it guards trimProgress and is what
	 * the scanner thread waits on for trimming to finish.
	 */
	Object trimLock = new Object();
	boolean trimFinished = false;
	/**
	 * Highest trim progress accepted so far; a TrimTask that reports a lower value drops its
	 * result.
	 */
	int trimProgress = 0;

	private boolean isFromCardHolderCapture = false;
    private boolean isMyCardExper = false;

	
	BCREngine.ResultCard resultCard;
	String imagePath;
    String cardImagePath;
    Bitmap thumbBitmap;
    private Bitmap scaledBitmap;

	private boolean isTakeBossCards = false;
	boolean isSecretaryMode = false;
    private boolean isFromCardHolder;
	boolean isSecretMode = false;
    private CardWidgetInfo cardWidgetInfo;
    /**
     * Every message and Runnable from worker threads goes through this handler, so the UI work it
     * triggers runs on the main thread.
     */
    Handler uiHandler = new CaptureMessageHandler(this);


	public CaptureFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Asks for the first preview frame; onPreviewFrame asks for each following one.
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			((CameraActivity) getActivity()).getCameraControl().requestPreviewFrame(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is an image picked from outside; checkUriIsImage returns 1 for a usable
		// image and -1 for a picture error, and any other value is shown as a JPEG error.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			Uri imageUri = data.getData();
			int ret = ShareUtil.checkUriIsImage(getActivity(), imageUri);
			if (ret == 1) {
				if (imageUri != null) {
					Intent i = new Intent(getActivity(), ViewImageActivity.class);
					i.setData(imageUri);
					i.putExtra("group_id",
							((BcrCaptureActivity) getActivity()).getGroupId());
					i.putExtra("add_my_card", isFromMyCard);
					Util.debug(TAG, "Start viewImage activity by URI:"
							+ imageUri);
					startActivity(i);
					getActivity().finish();
				}
			} else if (ret == -1) {
                AppUtils.showFragmentToast(this, R.string.CC61_pic_error, Toast.LENGTH_SHORT);
			} else {
                AppUtils.showFragmentToast(this, R.string.CC61_jpeg_error, Toast.LENGTH_SHORT);
			}
		} else if (requestCode == 104) {
			if (resultCode == Activity.RESULT_CANCELED) {
				restorePreviewUi();
			}
			else if(resultCode == Activity.RESULT_OK){
				PreferenceManager.getDefaultSharedPreferences(getActivity())
							.edit().putBoolean("KEY_IS_OR_NOT_CAPTURE", true).commit();
				Activity a = getActivity();
				if (a != null) {
					a.finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_more) {
			Intent gptaIntent = new Intent(getActivity(), ChooseImageActivity.class);
			gptaIntent.putExtra("ChooseImageActivity.EXTRA_CHOOSE_IMAGE_BY_ADD_CARDS", true);
            // My-card flows allow one image; other flows allow up to 100.
            gptaIntent.putExtra("ChooseImageActivity.EXTRA_MAX_SIZE", isFromMyCard ? 1 : 100);
			// The request is started from the activity, so its result goes to the activity's
			// onActivityResult and not to this fragment's.
			getActivity().startActivityForResult(gptaIntent, 51);
			
			CloudUtil.sendUserhaviorEvent(getActivity(), System.currentTimeMillis() / 1000L, 110052, null);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Arguments must be set before the fragment is created, since they are read here with no
    	// null check.
    	Bundle arguments = getArguments();
        isThirdParty = arguments.getBoolean(
                "EXTRA_IS_THIRD_PARTY", false);
		isFromMyCard = arguments.getBoolean(
                "add_my_card", false);
		showSaveMenu = arguments.getBoolean("IS_NEED_SHOW_SAVE_MENU", false);
		// QR decoding is turned off for my-card capture, so a QR code there cannot cut the card
		// flow short.
		if (isFromMyCard)
			isQrEnabled = false;
		isJumpToScanner = arguments.getBoolean(
                "jump_to_scanner", false);
        isFromCardHolder = arguments.getBoolean("CardHolderList.isFromCardHolder", false);
		isDestroyed = false;
		isFirstFrame = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_capture, container, false);
        mainContent = (View) root.findViewById(R.id.main_content);
		animationView = (ImageProcessView2) root.findViewById(R.id.animation_view);
		progressBar = (ProgressBar) root.findViewById(R.id.progressbar_reg);

		moreButton = (TextView) root.findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);

		dealImageView = (AnimationImageView2) root.findViewById(R.id.deal_imageview);
		dealProgressBar = (ProgressBar) root.findViewById(R.id.deal_progressbar);
		dealStepView = (TextView) root.findViewById(R.id.deal_step);
		dealLayout = root.findViewById(R.id.rl_deal_layout);
        
        modeChangePanel = (LinearLayout) root.findViewById(R.id.mode_change_panel);
        commonModeView = (TextView) root.findViewById(R.id.common_mode);
        secretaryModeView = (TextView) root.findViewById(R.id.secretary_mode);
        
        // Boss模式
        isTakeBossCards = getArguments().getBoolean(EXTRA_IS_TAKE_BOSS_CARDS, false);
        if (isTakeBossCards) {
        	enterBossMode();
		}

		return root;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		// Bitmaps made on worker threads are recycled here; the isRecycled checks keep a second
		// recycle from happening.
		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			thumbBitmap.recycle();
		}

		if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
			scaledBitmap.recycle();
		}
		// Pending handler messages are removed only when a trim pool was created, and that pool is
		// then shut down.
		if (trimExecutor != null) {
			trimExecutor.shutdown();
			uiHandler.removeCallbacksAndMessages(null);
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        LogAgent.pageView("OS_CCCamera", null);
        
        // The mode switch panel appears only when capturing from the card holder and the
        // boss-cards view has been shown; its two labels switch between common and secretary mode.
        if (isFromCardHolder && CloudUtil.isBossCardsViewShown(getActivity())) {
        	LogAgent.trace("OS_CCCamera", "scan_for_boss_show", null);
        	modeChangePanel.setVisibility(View.VISIBLE);
        	commonModeView.setOnClickListener(new ScanModeOffListener(this));
        	secretaryModeView.setOnClickListener(new ScanModeOnListener(this));
        } else {
        	modeChangePanel.setVisibility(View.GONE);
        }
    }

	/**
	 * The trimmed image always goes back under trimed_image_path, while image_path carries the
	 * untrimmed card copy when it exists and the trimmed image otherwise.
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

	boolean isActivityGone() {
		// getActivity() must not be null here; the first two checks short-circuit, so a removed or
		// destroyed fragment returns true without reading the activity.
		return isRemoving() || isDestroyed || getActivity().isFinishing();
	}
	
	/**
	 * What-codes of messages sent to uiHandler from worker threads.
	 */
	private static final int WHAT_PROGRESS = 0;
	private static final int WHAT_TRIM = 5;
	private static final int WHAT_CANCEL = 2;
	private static final int WHAT_RESULT_CARD = 1;
    private static final int WHAT_CLEAR_PREVIEW_DONE = 8;
	static final int WHAT_DEAL_STEP = 6;
	
	void checkDuplicateCard() {
		Util.debug(TAG, AppUtils.newBuilderOf(" hcdata ")
				.append(featureResult.featureResult.getHcdata()).toString());
		Cursor query = null;
		String hcUserId = featureResult.featureResult.getHcUserId();
		int count = 0;
		// The provider is queried only when the feature upload produced a hypercard id and did not
		// fail; otherwise count stays 0 and the card goes straight on.
		if (!TextUtils.isEmpty(hcUserId) && !featureResult.failed) {
			query = getActivity().getContentResolver().query(
					ProviderSyncHelper.CardsColumns.CONTENT_URI,
					new String[] { "_id" },
					"hypercard_id=?",
					new String[] { hcUserId }, null);
			if (query != null){
				count = query.getCount();
				query.close();
			}
		}
        // The duplicate dialog shows only for a real match found outside my-card trials,
        // external-app launches and front-image-only captures; its two buttons finish the capture
        // or retry it.
        if (count > 0 && !isMyCardExper && !Util.isFromExternalApp(
                getActivity().getIntent()) && !isFrontImageOnly) {
			AppUtils.showDialogPositive(new AlertDialog.Builder(getActivity()).setTitle(R.string.dlg_title)
							.setMessage(R.string.capture_find_same_card_dialog_title)
							.setNegativeButton(R.string.capture_find_same_card_dialog_ok,
									new FinishCaptureDialogListener(this))
							.setCancelable(false),
					R.string.capture_find_same_card_dialog_cancel,
					new RetryCaptureClickListener(this));
		} else {
            // Front-image-only captures return the image paths to the caller instead of opening
            // the editor, and no corner arrays are sent.
            if (isFrontImageOnly) {
                returnResult();
            } else {
                startEdit(featureResult, null, null);
            }
        }
			
	}
	
	public void exitBossMode() {
		isTakeBossCards = false;
        isQrEnabled = true;
		if (isTakeBossCards) {
			moreButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.VISIBLE);
		}
		
		((BcrCaptureActivity)getActivity()).setMenuVisible(true);
		
		// The flag is also written into the activity intent, so later reads of that intent, such
		// as the extras copied in startEdit, see the current mode.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			intent.putExtra(EXTRA_IS_TAKE_BOSS_CARDS, false);
		}
	}
	
	public void enterBossMode() {
    	isTakeBossCards = true;
        isQrEnabled = false;
        if (isTakeBossCards) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        
        ((BcrCaptureActivity) getActivity()).setMenuVisible(false);
        
        Intent intent = getActivity().getIntent();
        if (intent != null) {
			intent.putExtra(EXTRA_IS_TAKE_BOSS_CARDS, true);
		}
	}

	// Slides the mode panel and switches between common and secretary capture mode.
	void setSecretaryMode(boolean secretary) {
		isSecretaryMode = secretary;
		float translationX = modeChangePanel.getTranslationX();
		if (isSecretaryMode) {
			// In secretary mode the panel moves left by half of each label's width, so with labels
			// 100 and 120 wide it slides to -110 over 300 ms; common mode slides it back to 0.
			int halfCommonWidth = commonModeView.getWidth() / 2;
			ObjectAnimator.ofFloat(modeChangePanel, "translationX", new float[] { translationX,
					-(float) (secretaryModeView.getWidth() / 2 + halfCommonWidth) }).setDuration(300L).start();
		} else {
			ObjectAnimator.ofFloat(modeChangePanel, "translationX", new float[] { translationX, 0.0F })
					.setDuration(300L).start();
		}
		// The chosen label becomes 13dp white and the other 12dp grey.
		if (isSecretaryMode) {
			commonModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
			AppUtils.setFragmentTextColor(this, R.color.color_D7D7D7, commonModeView);
			secretaryModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
			AppUtils.setFragmentTextColor(this, R.color.color_white, secretaryModeView);
		} else {
			secretaryModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
			AppUtils.setFragmentTextColor(this, R.color.color_D7D7D7, secretaryModeView);
			commonModeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
			AppUtils.setFragmentTextColor(this, R.color.color_white, commonModeView);
		}
		// Secretary mode is carried out through boss mode, so it also changes QR decoding, the
		// import button and the menu.
		if (isSecretaryMode) {
			enterBossMode();
		} else {
			exitBossMode();
		}
	}

	public void restorePreviewUi() {
		animationView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		
        dealLayout.setVisibility(View.GONE);
		
		CameraControl cameraControl = (CameraControl) ((CameraActivity)getActivity()).getCameraControl(); 
		// Preview was turned off in onPictureTaken; turning it back on lets frames flow again.
		cameraControl.setPreviewEnabled(true); // 重新开启预览
		moreButton.setVisibility(View.VISIBLE);
		mainContent.setBackgroundResource(R.color.color_transparent);

		// The menu stays hidden for my-card and secretary captures.
		if (isFromMyCard || isSecretaryMode) {
		} else {
			((CameraActivity) getActivity()).setMenuVisible(true);
		}
	}

	void openImageEditor(String path, String secondPath) {
		// Normal captures and my-card or verify flows open the editor with different boolean
		// flags.
		if (!isVerifyMyCard && !isFromMyCard) {
			EditLauncher.start(getActivity(), path, secondPath, true, true, false, 0);
		} else {
			EditLauncher.start(getActivity(), path, secondPath, true, false, true, 0);
		}
	}
	
	@Override
	public void onPreviewFrame(byte[] data, int width, int height) {
		// The aspect ratio is set once, from the first frame whose view parent is a
		// PreviewFrameLayout; until then it is tried again on each frame.
		if (isFirstFrame && animationView != null) {
			ViewParent parent = animationView.getParent();
			if (parent instanceof PreviewFrameLayout) {
				((PreviewFrameLayout) parent).setAspectRatio((double) width / height);
				isFirstFrame = false;
			}
		}
		previewWidth = width;
		previewHeight = height;
		// A decoded QR text goes either to the scanner hand-off or to the normal QR handler; when
		// either accepts it the activity finishes and no further frame is requested.
		if (isQrEnabled) {
			final String resultTxt = QREngine.decode(data, width, height);
			Util.debug(TAG, "resultTxt " + resultTxt);
			if (!TextUtils.isEmpty(resultTxt)) {
				AppUtils.logStringPair("qr_code regnizate ", resultTxt, TAG);
				if (isJumpToScanner) {
					if (getActivity() != null) {
						boolean flag = ((BcrCaptureActivity)getActivity()).tryScanner(resultTxt, true);
						if (flag) {
							getActivity().finish();
							return;
						}
					}
				} else {
					if (getActivity() != null) {
						boolean flag = ((BcrCaptureActivity)getActivity()).handleQrResult(resultTxt);
						if (flag) {
							getActivity().finish();
							return;
						}
					}
				}
			}
		}

		if (focusPoints == null) {
			// Focus points are created lazily because the frame size is known only once frames
			// arrive.
			focusPoints = FocusAreaUtil.generatePoints(width, height);
		}
		FocusAreaUtil.FindFocusPoints(data, width, height, focusPoints);
		// Returning here skips the frame request below, so frames stop once the fragment is
		// detached.
		if (getActivity() == null) {
			return;
		}
		int[] focusCenter = ((CameraControl) ((CameraActivity) getActivity()).getCameraControl()).getFocusCenter();
		final int[] bestPoint = FocusAreaUtil.findBestPoint(focusPoints,
				focusCenter[0],
				focusCenter[1],
				width, height);
		if (null != bestPoint) {
			int y = bestPoint[1];
			// The best point's y is flipped against the frame height and passed as the first
			// coordinate, so with height 720 and y 200 the value given is 520, and its x is passed
			// second.
			int x =  height - y;
			if (getActivity() != null) {
				((CameraActivity) getActivity()).getCameraControl().focusOnPoint(x, bestPoint[0],
						width);
			}
		}
		// Each frame is requested one at a time; this request keeps the preview callbacks going.
		if (getActivity() != null) {
			((CameraActivity) getActivity()).getCameraControl().requestPreviewFrame(true);
		}
	}

	/**
	 * Runs card recognition off the UI thread on the taken JPEG, saves the image, and sends the
	 * result on to one of three flows; it also receives the engine's progress callbacks.
	 */
	class RecognizeTask implements Runnable, BCREngine.BCRProgress {
		String savedPath;
		boolean autoReturn = false;
		boolean qrFallback = false;
		Activity activity;
		String qrNote;
		byte[] imageData;

		public RecognizeTask(Activity acti, boolean isThirdParty, String qrNote, byte[] data) {
			activity = acti;
			autoReturn = isThirdParty;
			this.qrNote = qrNote;
			imageData = data;
		}

		@Override
		public int onBCRProgress(int pct) {
			// Progress is posted to the UI thread because the engine calls this on the recognition
			// thread.
			uiHandler.post(new ProgressUpdateRunnable(this, pct));
			return 1;
		}

		@Override
		public void run() {
			int state = Util.getNetworkState(activity);
			
			// Records one of three log events by network state; other negative states are not
			// recorded.
			if (state == 1) {
				LogAgent2.record(2133);
			} else if (state >= 0) {
				LogAgent2.record(2134);
			} else if (state == -1) {
				LogAgent2.record(2137);
			}
			
			// The callback is registered only around RecognizeCard and cleared right after, so
			// later recognitions do not report into this task.
			BCREngine.setBCRProgressCallback(this);
			savedPath = AppUtils.buildWithUtilId(new StringBuilder(), PathConstants.IMAGE_DIR, ".jpg");
			long s = System.currentTimeMillis();
			BCREngine.ResultCard mResultCard = BCREngine.RecognizeCard(imageData, 2);
			BCREngine.setBCRProgressCallback(null);
			Util.debug(TAG, "recognize card cost time="
					+ (System.currentTimeMillis() - s) + "ms");
			// The JPEG is saved only after recognition, at a path built before it, and the later
			// flows read the image from this file.
			Util.saveToFile(imageData, savedPath);

			// deal extra result
			String actionType = null;
			Intent dataIntent = activity.getIntent();
			Bundle bundle = null;
			if (dataIntent != null) {
				actionType = dataIntent.getAction();
				bundle = dataIntent.getExtras();
			}
			if (bundle != null) {
				// Secret mode is put into the extras bundle, which is then copied into each intent
				// built below.
				bundle.putBoolean("EXTRA_SWITCH_MODE_SECRET", isSecretMode);
			}
			
			// A QR text that was read but not handled is appended to the card, and a negative
			// result code is raised to 0 so the card counts as recognised.
			if (qrNote != null) {
				mResultCard.appendQRNote(qrNote);
				if (mResultCard.getResultCode() < 0) {
					mResultCard.setResultCode(0);
				}
			}

			// qrFallback is set only when recognition failed with code -4 or -6, gave no items,
			// the saved image is exactly 320x240 and the system is MIUI; when set, none of the
			// three flows below runs.
			if (mResultCard.getResultCode() < 0) {
				if (mResultCard.getItems() == null) {
					if (mResultCard.getResultCode() == -4
							|| mResultCard.getResultCode() == -6) {
						int[] imageSize = Util.getImageSize(savedPath);
						if (imageSize[0] == 320 && imageSize[1] == 240) {
							if (ShareUtil.isMiuiSystem()) {
								qrFallback = true;
							}
						}
					}
				}
			}
			
			if (!qrFallback) {
				LogAgent2.record(5269);
				
				// Third-party callers and the NEW_CONTACT action get the fields back as a result;
				// local recognition goes on to trimming in this thread; otherwise the editor opens
				// with request 104.
				if (autoReturn || "com.pelrofen.bcr.NEW_CONTACT".equals(actionType)) {
					Intent newContact = new Intent();
					ArrayList<String> items = new ArrayList<String>();
					BCREngine.ResultItem[] ris = mResultCard.getItems();
					if (ris != null) {
						// Runs of items with the same type are collected into one String array
						// under that type's key; items typed 1,1,2 give two entries under key(1)
						// and one under key(2). A type that comes back after another one replaces
						// its earlier array.
						int con_type = ris[0].getType();
						for (int i = 0; i < ris.length; i++) {
							BCREngine.ResultItem item = ris[i];
							if (con_type != item.getType()) {
								String[] contacts = (String[]) items
										.toArray(new String[items.size()]);
								newContact.putExtra(Util.getContactTypeKey(con_type),
										contacts);
								items.clear();
								con_type = item.getType();
							}

							// Address items are split into five parts and joined with semicolons;
							// an empty fourth part is filled from the address's postcode item when
							// one exists.
							if (item.getType() == 11) {
								BCREngine.AddressItem addr = (BCREngine.AddressItem) item;
								StringBuilder sb = new StringBuilder();
								String[] str_addArr = BCREngine
										.ParseAddress(addr.getContent());
								if (str_addArr != null) {
									if (str_addArr[3] != null) {
										if (str_addArr[3].length() < 1) {
											if (addr.postCodeItem != null)
												str_addArr[3] = new String(
														addr.postCodeItem
																.getContent());
										}
									}
									sb.append(str_addArr[0]).append(";");
									sb.append(str_addArr[1]).append(";");
									sb.append(str_addArr[2]).append(";");
									sb.append(str_addArr[3]).append(";");
									sb.append(str_addArr[4]);
									items.add(sb.toString());
								}
							} else {
								items.add(item.getContent());
							}

						}
						String[] contacts = (String[]) items.toArray(new String[items.size()]);
						newContact.putExtra(Util.getContactTypeKey(con_type), contacts);
						activity.setResult(Activity.RESULT_OK, newContact);
						activity.finish();
					}
				} else if (Util.isLocalRecognition()) {
                    Intent newIntent = new Intent();
                    if (bundle != null) newIntent.putExtras(bundle);
                    newIntent.setData(Uri.parse(AppUtils.newBuilderOf("file://").append(savedPath).toString()));
                    newIntent.putExtra("from_capture_activity", true);
                    newIntent.putExtra("edit_contact_from", 2);
                    newIntent.putExtra("result_card_object", mResultCard);
                    // handleIncomingIntent runs here on the recognition thread, so its long image
                    // work does not block the UI.
                    handleIncomingIntent(newIntent, activity);
                } else {
                    Intent newIntent = new Intent(activity, EditContactActivity2.class);
                    newIntent.putExtra("edit_contact_from", 2);
					if (bundle != null) {
                        newIntent.putExtras(bundle);
                        CaptureFragment.clearExtras(newIntent);
                    }

					activity.startActivityForResult(newIntent, 104);
					// The activity stays open for card-holder captures so it can receive the
					// editor's result.
					if (!isFromCardHolderCapture) {
                        activity.finish();
                    }

				}
			}

			int resultCode = mResultCard.getResultCode();
			AppUtils.logStringInt("bcrRegTask result is ", resultCode, TAG);
			// The result code is always posted to the UI, including after the activity was
			// finished above.
			uiHandler.post(new ResultCardRunnable(this, resultCode, mResultCard));
		}

		final void showCameraDisabledDialog() {
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setCancelable(false);
			b.setTitle(R.string.c_tips_mi_disable_camera_disable_title);
			int msg;
			boolean isV6 = false;
			// Reads the MIUI version name; a V6 match, ignoring case, chooses the V6 message, and
			// a read error falls back to the other message.
			try {
				String version = SystemPropertyReader.getInstance().get(
						"ro.miui.ui.version.name", null);
				if (version != null && version.equalsIgnoreCase("V6")) {
					isV6 = true;
				}
			} catch (IOException e) {
			}
			if (isV6) {
				msg = R.string.c_tips_mi_disable_camera_disable_msg_v6;
			} else {
				msg = R.string.c_tips_mi_disable_camera_disable_msg_not_v6;
			}

			b.setMessage(msg)
					.setPositiveButton(
							R.string.c_tips_mi_disable_camera_disable_ok_button,
							new GoToSettingsClickListener(this)).show();
		}
	}

	@Override
	public void onFocusMove(int moveState, int focusState) {
	}

    @Override
    public boolean onPictureTaken(final byte[] jpegData, int width, int height) {
        ((BcrCaptureActivity) getActivity()).dismissGuide();
        
        // The mode panel is hidden while the picture is being handled.
        if (modeChangePanel.getVisibility() == View.VISIBLE) {
        	modeChangePanel.setVisibility(View.INVISIBLE);
        }
        LogAgent2.record(1064);
        LogAgent2.record(4600);
        
        long currentSecond = System.currentTimeMillis() / 1000;
        ShareUtil.sendUserBehavior(getActivity(),
                currentSecond, 110002, null);

        CameraControl cameraControl = (CameraControl) ((CameraActivity) getActivity()).getCameraControl();
        cameraOrientation = cameraControl.getOrientation();
        animationView.setPicture(jpegData, previewPoints, previewWidth,
                previewHeight, cameraOrientation);

        // Preview stays off until restorePreviewUi turns it back on.
        cameraControl.setPreviewEnabled(false); // 关闭预览
        moreButton.setVisibility(View.GONE);

		String resultTxt = null;
		if (isQrEnabled) {
			// A QR text is looked for in the full JPEG only when QR is enabled; if the handler
			// does not take it, the text goes to RecognizeTask as a note.
			resultTxt = QREngine.decodeJpgByte(jpegData);
		}
        boolean handled = resultTxt != null
                && ((BcrCaptureActivity) getActivity())
                        .handleQrResult(resultTxt);
		if (handled) {
			getActivity().finish();
		} else {
		    Thread f = new Thread(new RecognizeTask(getActivity(), isThirdParty, resultTxt, jpegData));
		    f.start();
		}
		
        // Returns false after either finishing the activity or starting recognition on a new
        // thread.
        return false;
    }

    public void setQrEnabled(boolean enabled) {
    	isQrEnabled = enabled;
    }
    
    /**
     * Must run off the UI thread: it blocks on file work, the feature post and the native scanner,
     * and it waits on trimLock. UI changes are sent as uiHandler messages, and every
     * isActivityGone check cancels with WHAT_CANCEL and frees the native handles it has made so
     * far.
     */
    private void handleIncomingIntent(Intent dataIntent, Activity activity) {
        if (isActivityGone()) {
        	return;
        }
        uiHandler.sendEmptyMessage(WHAT_CLEAR_PREVIEW_DONE);
        dealImageView.updateBitmap(null);
        
        // The activity intent is replaced so later reads of it, such as startEdit copying its
        // extras, see this recognition's data.
        activity.setIntent(dataIntent);
        Uri uri = dataIntent.getData();
        resultCard = (BCREngine.ResultCard) dataIntent.getSerializableExtra("result_card_object");
        isFromMyCard = dataIntent.getBooleanExtra("add_my_card", false);
        isVerifyMyCard = dataIntent.getBooleanExtra("verify_my_card", false);
        editContactFrom = dataIntent.getIntExtra(
                "edit_contact_from", 2);
        isFrontImageOnly = dataIntent.getBooleanExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", false); 
        isMyCardExper = dataIntent.getBooleanExtra("my_card_exper", false); 
        Util.info(TAG, AppUtils.newBuilderOf("mIsFromMyCard ").append(isFromMyCard)
        		.append(" mIsFromVerify ").append(isVerifyMyCard).append(", mEditmode ").append(editContactFrom).toString());
        
        int checkResult = ShareUtil.checkUriIsImage(activity, uri);
        // 0 means a bad JPEG and -1 a bad picture; either one shows a dialog that ends the
        // capture.
        if (checkResult == 0 || checkResult == -1) {
        	int errorMsgId = checkResult == 0 ? R.string.CC61_jpeg_error : R.string.CC61_pic_error;
        	
            AppUtils.showDialogPositive(new AlertDialog.Builder(getActivity()).setTitle(R.string.dlg_title).setMessage(errorMsgId),
            				R.string.ok_button, new FinishCaptureClickListener(this));
            return;
        }
        int rotation;
        // Rotation undoes the engine's reported angle, for example 90 gives 270 and 0 gives 0; a
        // failed or missing result uses 0.
        if (resultCard == null || resultCard.getResultCode() < 0) {
        	rotation = 0;
        } else {
        	rotation = (360 - resultCard.getRotation()) % 360;
        }
        Util.info(TAG, "roation " + rotation);
        imagePath = uri.getPath();
        AppUtils.logBuilder(AppUtils.newBuilderOf("mImagePath="), imagePath, TAG);
        int width = animationView.getWidth();
        int height = animationView.getHeight();
        long time = System.currentTimeMillis();
        // The first thumbnail is loaded already rotated for display, before the file itself is
        // rotated below.
        thumbBitmap = Util.loadRotatedBitmap(imagePath, width, height, -rotation);
        Util.debug(TAG, AppUtils.newBuilderOf("loadBitmap3 rotation cost time=")
				.append(System.currentTimeMillis() - time).append("ms").toString());

        Runnable runnable = new DeferredRotationRunnable(this, rotation);
		Thread f = new Thread(runnable);
		f.start();

        uiHandler.sendEmptyMessage(WHAT_PROGRESS);
        
        if (thumbBitmap != null) {
			Util.debug(TAG, AppUtils.newBuilderOf("mThumb ").append(thumbBitmap.getWidth()).append("x").append(thumbBitmap.getHeight())
					.toString());
		}
		// The original size must be read before rotateAndScaleImage overwrites imagePath in place,
		// because scaleRatio and corner mapping both use it.
		originalImageSize = Util.getImageSize(imagePath); //返回原始图片的宽高，
		long s = System.currentTimeMillis();
		Util.rotateAndScaleImage(imagePath, rotation, imagePath, false);
		Util.debug(TAG, "scaleBitmap1536 cost time=" + (System.currentTimeMillis() - s)
				+ "ms");
        long postFeatureTime = System.currentTimeMillis();
    	// Features are posted only for non-my-card captures with a successful result and a
    	// feature. Not-logged-in or default accounts post anonymously; others post with a new vcf
    	// id. Any exception leaves featureResult null.
    	if (!isFromMyCard) {
    		featureResult = null;
    		if (resultCard != null && resultCard.getResultCode() >= 0 && !isActivityGone()) {
				try {
					byte[] feature = resultCard.getFeature();
					if (feature != null) {
						BcrApplication bcrApp = ((BcrApplication) getActivity().getApplication());
						BcrApplication.AccountState accountState = bcrApp.getCurrentAccount(); 
						if (Util.isNotLoggedIn(getActivity()) || accountState.getUid() == null || "noaccount@default".equals(accountState.getUid())) {
							featureResult = BcrApplication.postFeature(feature);
						} else {
							newVcfId = IdGenerator.generate();
							featureResult = BcrApplication.postFeature(feature, accountState.getUid(), newVcfId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
        }
        Util.debug(TAG, AppUtils.newBuilderOf("postFeature cost time=").append(System.currentTimeMillis() - postFeatureTime).append("ms").toString());

        int[] size = Util.getImageSize(imagePath);
		Util.debug(TAG, AppUtils.newBuilderOf("original_imgSize ").append(Arrays.toString(originalImageSize)).toString());
		Util.debug(TAG, "scaleBitmap1536 " + Arrays.toString(size));
		Util.debug(TAG, "display w " + width + " h " + height);
		// Example: a scaled file of 1536x1152 from a 4000x3000 original gives 1536/4000 = 0.384.
		scaleRatio = Math.max(size[0], size[1])
				/ (float) Math.max(originalImageSize[1], originalImageSize[0]); //缩放比例
		if (scaleRatio > 1) {
			scaleRatio = 1;
		}

        float scale = 1;
        
        // This first decode reads only the bounds, which computeSampleSize needs to choose a
        // power-of-two style sample size for the view's shorter side.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, options);

        //原始图片需要Bitmap制作缩略图；
        int maxWidth = Math.min(width, height);
		int maxPix = maxWidth * maxWidth;
		options.inSampleSize = Util.computeSampleSize(options, maxWidth, maxPix);
		// scale tracks thumbnail size against the file; a sample size of 2 gives 0.5, and after
		// the 0.75 reduction below 0.375.
		scale = 1.0F / options.inSampleSize;
		options.inJustDecodeBounds = false;
		
		thumbBitmap = Util.decodeFile(imagePath, options);
		
		s = System.currentTimeMillis();
		if (thumbBitmap != null) {
			AppUtils.logBuilderInt(AppUtils.newBuilderOf("mThumb image w ").append(thumbBitmap.getWidth()).append(" h ")
					.append(thumbBitmap.getHeight()).append(" inSampleSize "), options.inSampleSize, TAG);
			int w = (int) (thumbBitmap.getWidth() * 0.75F);
			int h = (int) (thumbBitmap.getHeight() * 0.75F);
			try {
				scaledBitmap = Bitmap.createScaledBitmap(thumbBitmap, w, h, false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// On out-of-memory isDestroyed is set, so the next isActivityGone check cancels
				// before the thumbnail, now null, is used.
				isDestroyed = true;
			}
			thumbBitmap.recycle();
			thumbBitmap = scaledBitmap;
			scaledBitmap = null;
			if (thumbBitmap != null) {
				Util.debug(TAG, AppUtils.newBuilderOf("mThumb scale w ").append(thumbBitmap.getWidth()).append(" h ")
						.append(thumbBitmap.getHeight()).toString());
			}
			scale *= 0.75F;
		}
		Util.debug(TAG, AppUtils.newBuilderOf("scaleBitmap1536*ratio cost time=").append((System.currentTimeMillis() - s)).append("ms").toString());
		
		// Marks the thumbnail ready and wakes any thread waiting on trimLock.
		trimDone = true;
		synchronized (trimLock) {
			trimLock.notifyAll();
		}
    	
		uiHandler.sendEmptyMessage(WHAT_PROGRESS);
		
		if (isActivityGone()) {
			Util.debug(TAG, "getActivity is null and cancel the process");
			uiHandler.sendEmptyMessage(WHAT_CANCEL);
			return;
		}
		
		int engineId = ScannerEngine.initThreadContext();
		// Fixed processing delay passed to the scanner engine.
		int delay = 15;
		Util.debug(TAG, new StringBuilder().append("delay-->").append(delay).toString());
		ScannerEngine.setProcessDelay(delay);
		processListener = new ScanProcessListener(uiHandler);
		StringBuilder sb = new StringBuilder();
        // The scaled image is copied before the engine trims and enhances imagePath in place; the
        // copy later becomes cardImagePath, so cardImagePath keeps the untrimmed image.
        String tmpPath = AppUtils.buildStringTwo(new StringBuilder(), //需要处理的图片先拷贝到临时文件夹
                PathConstants.ROOT_DIR, "/imgs/.tmp.jpg");
        Util.copyFile(imagePath, tmpPath);
		int imageS = ScannerEngine.decodeImageS(imagePath);
		// Decode results from -4 through 0 count as failure and finish with a plain
		// WHAT_RESULT_CARD and no corners.
		if (imageS <= 0 && imageS >= -4) {
			uiHandler.sendEmptyMessage(WHAT_RESULT_CARD);
			Util.debug(TAG, "decodeImageS() failed:" + imageS);
			ScannerEngine.destroyThreadContext(engineId);
			return;
		}
		ScannerEngine.setProcessListener(engineId, processListener);
		int[] border = new int[80];
        uiHandler.sendMessage(Message.obtain(uiHandler, WHAT_DEAL_STEP, R.string.step_detect_bound, 0));
		s = System.currentTimeMillis();
		int count = ScannerEngine.detectImageS(engineId, imageS, border);
		int normalSize[] = Util.getImageSize(imagePath);
		if (normalSize != null) {
			// Image info starts as "width,height,"; after trimming it grows to "w,h,newW,newH"
			// plus the eight corner values, for example "1536,1152,1000,600,12,30,...".
			sb.append(normalSize[0] + "," + normalSize[1] + ",");
		}
		
		if (isActivityGone()) {
			Util.debug(TAG, "getActivity is null and cancel the process");
			uiHandler.sendEmptyMessage(WHAT_CANCEL);
			ScannerEngine.releaseImageS(imageS);
			ScannerEngine.setProcessListener(engineId, null);
			ScannerEngine.destroyThreadContext(engineId);
			return;
		}

		int[] displayPoints = new int[8];
		int[] testPoints = new int[8];
		// On successful recognition, mapCorners gives both the display and trim corners; otherwise
		// the first detected quad is used, and when nothing was detected testPoints becomes null,
		// trimming is skipped and displayPoints stays eight zeros.
		if (resultCard != null && resultCard.getResultCode() >= 0) {
            int[][] corners = ImageProcessFragment.mapCorners(count, border, scaleRatio, rotation,
                    originalImageSize, resultCard);
            displayPoints = corners[0];
            testPoints = corners[1];
		} else {
			if (count < 1) {
				testPoints = null;
			} else {
				for (int i = 0; i < 8; i++) {
					testPoints[i] = border[i];
				}
			}
		}

		trimFinished = false;
		trimProgress = 0;
		if (testPoints != null) {
			// crop the image
			int[] scaleTestPoints = new int[8];
			// Corners are scaled to thumbnail pixels for the preview trim animation; 1000 becomes
			// 375 at scale 0.375.
			for (int i = 0; i < 8; i++) {
				scaleTestPoints[i] = (int) (testPoints[i] * scale);
			}
			Util.debug(TAG, AppUtils.newBuilderOf("finish detectbound cost time=")
					.append(System.currentTimeMillis() - s).append("ms").toString());

			if (isActivityGone()) {
				uiHandler.sendEmptyMessage(WHAT_CANCEL);
				ScannerEngine.releaseImageS(imageS);
				ScannerEngine.setProcessListener(engineId, null);
				ScannerEngine.destroyThreadContext(engineId);
				return;
			}
			scaledBitmap = thumbBitmap.copy(thumbBitmap.getConfig(), true);
			// The thumbnail and its mutable copy are handed to the listener before trimImageS,
			// because its progress events start TrimTasks that draw with them.
			processListener.setTrimInput(scaledBitmap, thumbBitmap, scaleTestPoints);
			uiHandler.sendMessage(Message.obtain(uiHandler, WHAT_DEAL_STEP, R.string.step_trim, 0));
			s = System.currentTimeMillis();
			ScannerEngine.trimImageS(engineId, imageS, testPoints);
			Util.debug(TAG, AppUtils.newBuilderOf("trimimage cost time=")
					.append(System.currentTimeMillis() - s).append("ms").toString());

			int[] newsize = new int[2];
			s = System.currentTimeMillis();
			count = ScannerEngine.calculateNewSize(engineId, normalSize[0],
					normalSize[1], testPoints, newsize);
			Util.debug(TAG, AppUtils.newBuilderOf("calculateNewSize cost time=")
					.append(System.currentTimeMillis() - s).append("ms").toString());

			if (count >= 0) {
				sb.append(newsize[0] + "," + newsize[1]);
				for (int i = 0; i < 8; i++) {
					sb.append(AppUtils.newBuilderOf(",").append(testPoints[i]).toString());
				}
			} else {
				// A negative size result drops the image info, so nothing is written for this
				// card.
				sb = null;
			}
			// Blocks on trimLock until another thread notifies it, so the preview trim is over
			// before enhancement reuses the thumbnail.
			if (!trimFinished) {
				s = System.currentTimeMillis();
				synchronized (trimLock) {
					try {
						trimLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Util.debug(TAG, AppUtils.newBuilderOf("wait trim over cost time=")
						.append(System.currentTimeMillis() - s).append("ms").toString());
			}
		}

        long startTime = System.currentTimeMillis();
		// The listener is detached while the preview bitmap is enhanced so that step's engine
		// progress is not forwarded, then attached again for the file enhancement.
		ScannerEngine.setProcessListener(engineId, null);
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
		}
		scaledBitmap = thumbBitmap.copy(Bitmap.Config.ARGB_8888, true);
		uiHandler.sendMessage(Message.obtain(uiHandler, WHAT_DEAL_STEP, R.string.step_enhance, 10));
		ScannerEngine.enhanceImage(engineId, scaledBitmap, 1);
        long currentTime = System.currentTimeMillis();// Bitmap增强时间
        Util.debug(TAG, "enhanceImage cost time=" + (currentTime - startTime) + "ms");
		ScannerEngine.setProcessListener(engineId, processListener);

		if (isActivityGone()) {
			uiHandler.sendEmptyMessage(WHAT_CANCEL);
			// Even when cancelling, the trimmed image is encoded back to imagePath before the
			// native image is released.
			ScannerEngine.encodeImageS(imageS, imagePath, 80);
			ScannerEngine.releaseImageS(imageS);
			ScannerEngine.setProcessListener(engineId, null);
			ScannerEngine.destroyThreadContext(engineId);
			return;
		}

		dealImageView.updateBitmap(scaledBitmap);

        startTime = System.currentTimeMillis();
		int enhanceS = ScannerEngine.enhanceImageS(engineId, imageS, 1);
		Util.debug(TAG, "enhanceFile " + enhanceS);
        Util.debug(TAG, "enhanceImageS cost time=" + (System.currentTimeMillis() - startTime) + "ms");
        startTime = System.currentTimeMillis();
		// Overwrites imagePath with the trimmed, enhanced image at quality 80.
		ScannerEngine.encodeImageS(imageS, imagePath, 80); // encode the image file
		Util.debug(TAG, "encodeImageS cost time=" + (System.currentTimeMillis() - startTime) + "ms");
		cardImagePath = PathConstants.IMAGE_DIR + "/" + Util.newFileName()
				+ ".jpg";
		Util.moveFile(tmpPath, cardImagePath);

		if (sb != null) {
			Util.writeImageInfo(cardImagePath, sb.toString());
		}

		// The final message carries displayPoints for the UI; native image, listener and thread
		// context are then released in that order.
		uiHandler.obtainMessage(WHAT_RESULT_CARD, displayPoints).sendToTarget();
		Util.debug(TAG, "finish enhance \tend " + (System.currentTimeMillis() - startTime) + "ms");
		ScannerEngine.releaseImageS(imageS);
		ScannerEngine.setProcessListener(engineId, null);
		ScannerEngine.destroyThreadContext(engineId);
    }

    /**
     * Returns display corners and trim corners. Trim corners are always the full current image
     * rectangle, clockwise from the top-left. With outPoint, the display corners are its first
     * eight values. Without it, they are the current image's corners mapped back through the
     * inverse of scale, rotation and the shift that brings the rotated bounds to the origin,
     * giving original-image coordinates. That path needs resultCard and originalImageSize to be
     * set.
     */
    int[][] computeCorners(int[] outPoint) {
    	int[] displayPoints = new int[8];
        int[] testPoints = new int[8];
        if (outPoint != null) {
            for (int i = 0; i < displayPoints.length; i += 2) {
                displayPoints[i] = outPoint[i];
                displayPoints[i + 1] = outPoint[i + 1];
            }

            int[] imgSize = Util.getImageSize(imagePath);

            testPoints[0] = 0;
            testPoints[1] = 0;

            testPoints[2] = imgSize[0];
            testPoints[3] = 0;

            testPoints[4] = imgSize[0];
            testPoints[5] = imgSize[1];

            testPoints[6] = 0;
            testPoints[7] = imgSize[1];

        } else {
        	int rotation = (360 - resultCard.getRotation()) % 360;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleRatio, scaleRatio);
            matrix.postRotate(rotation);

            RectF r = new RectF(0, 0, originalImageSize[0], originalImageSize[1]);
            matrix.mapRect(r);

            int[] imgSizeTest = Util.getImageSize(imagePath);
            float[] temp = {
                    0,
                    0,
                    imgSizeTest[0],
                    0,
                    imgSizeTest[0],
                    imgSizeTest[1],
                    0,
                    imgSizeTest[1]};

            // Rotating about the origin can give negative coordinates; for example 90 degrees puts
            // the box left of the y axis, and this shift brings its left and top to zero before
            // the inverse is taken.
            matrix.postTranslate(-r.left, -r.top);
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(temp);

            for (int i = 0; i < displayPoints.length; i += 2) {
                displayPoints[i] = Math.round(temp[i]);
                displayPoints[i + 1] = Math.round(temp[i + 1]);
            }

            int[] imgSize = Util.getImageSize(imagePath);

            testPoints[0] = 0;
            testPoints[1] = 0;

            testPoints[2] = imgSize[0];
            testPoints[3] = 0;

            testPoints[4] = imgSize[0];
            testPoints[5] = imgSize[1];

            testPoints[6] = 0;
            testPoints[7] = imgSize[1];

        }

        return new int[][] {
                displayPoints, testPoints
        };
    }
	/**
	 * Removes the extras of a previous recognition result from the intent.
	 */
	public static void clearExtras(Intent intent) {
		// These are the feature and take-photo keys that startEdit sets again from the current
		// upload, so copying old extras cannot carry stale values over.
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


	private String takePhotoSource = null;

	void startEdit(PostFeatureTask.PostFeatureHolder mPostFeatureHolder,
                           int[] displayPoints, int[] testPoints) {
			
        // Verifying a my-card saves the converted vCard and both image paths directly and skips
        // the editor.
        if (isVerifyMyCard && resultCard != null) {
            String tmp = ResultCardConverter.convert(getActivity(), resultCard)
                    .toString();
            MyCardSaver.saveCardVcf(getActivity(), tmp);
            MyCardSaver.saveImagePath(getActivity(), imagePath);
            MyCardSaver.saveCardImagePath(getActivity(), cardImagePath);
            MyCardSaver.saveExtraInfo(getActivity(), null);
            Util.debug(TAG, "mImagePath " + imagePath);
            Util.debug(TAG, "mCardImage1024 " + cardImagePath);
            getActivity().finish();
        } else {
            Intent newIntent = new Intent(getActivity(), EditContactActivity2.class);
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                newIntent.putExtras(extras);
                isFromCardHolderCapture = extras
                        .getBoolean("INTENT_CAPTURE_CARD_FROM_CH", false);
                clearExtras(newIntent);
            }
            newIntent.putExtra("image_trimed", true);
            newIntent.putExtra("EXTRA_FROM_TAKE_PHOTO", takePhotoSource);
            // Keeps any edit source copied from the incoming extras, defaulting to 2 only when it
            // is absent.
            if (!newIntent.hasExtra("edit_contact_from")) {
                newIntent.putExtra("edit_contact_from", 2);
            }
            if (mPostFeatureHolder != null) {
                // A finished upload with a result switches the source to 9 and passes the vcf and
                // hypercard data; an unfinished upload passes only its start time under
                // feature_task_id.
                if (mPostFeatureHolder.done) {
                    TianShuAPI.FeatureResult featureResult = mPostFeatureHolder.featureResult;
                    if (featureResult != null) {
                        newIntent.putExtra("edit_contact_from", 9);
                        if (editContactFrom == 2) {
                            newIntent.putExtra("from_take_photo", true);
                        }
                        if ((featureResult.getVcf() != null)) {
                            newIntent.putExtra("vcf_content", featureResult.getVcf());
                        }
                        if (featureResult.getHcUserId() != null) {
                            newIntent.putExtra("hypercard_id", featureResult.getHcUserId());
                        }
                        if (featureResult.getHcdata() != null) {
                            newIntent.putExtra("hypercard_path", featureResult.getHcdata());
                        }
                        newIntent.putExtra("hypercard_timpstamp", featureResult.getTimestamp());
                    }
                } else {
                    newIntent.putExtra("feature_task_id", mPostFeatureHolder.startTime);
                }
            }
            if (cardImagePath == null) {
                newIntent.putExtra("image_path", imagePath);
            } else {
                newIntent.putExtra("trimed_image_path", imagePath);
                newIntent.putExtra("image_path", cardImagePath);
            }

            // Corner arrays may be null, as when called from checkDuplicateCard.
            newIntent.putExtra("EXTRA_SRC_BIG_CORNERS", displayPoints);
            newIntent.putExtra("EXTRA_DST_BIG_CORNERS", testPoints);
            newIntent.putExtra("EXTRA_CAPTURE_ORIGIN_IMAGE_SIZE", originalImageSize);
            newIntent.putExtra("EXTRA_DEAL_TO_EDIT", true);
            if (newVcfId != null) {
                newIntent.putExtra("EXTRA_NEW_VCF_ID", newVcfId);
            }
            if (cardWidgetInfo != null) {
                newIntent.putExtra("EXTRA_CARDWIDGET_INFO", cardWidgetInfo.toString());
            }
            // Open-API launches return the editor intent as this activity's result instead of
            // starting it.
            if (getActivity().getIntent().getBooleanExtra(
                    "com.pelrofen.camcard.api.OpenApiActivity.EXTRA_OPEN_API", false)) {
                getActivity().setResult(Activity.RESULT_OK, newIntent);
                getActivity().finish();
            } else {
                startActivityForResult(newIntent, 104);
            }
            getActivity().overridePendingTransition(R.anim.slide_top_in,
                    R.anim.slide_top_out);
            // Card-holder captures keep the activity alive to receive the editor's request-104
            // result.
            if (!isFromCardHolderCapture) {
                getActivity().finish();
            }
        }
    }

    /**
     * Passes ScannerEngine progress to the handler and turns trim progress into TrimTasks that
     * animate the thumbnail trim; returning false tells the engine the fragment is gone.
     */
    class ScanProcessListener implements ScannerEngine.ScannerProcessListener {
        private int[] testPoints;
    	private Bitmap p128;
        private Bitmap d128;
    	private List<Long> test = new ArrayList<Long>(11);
        Handler h;

        public ScanProcessListener(Handler h) {
            this.h = h;
        }

        @Override
        public boolean onProcess(int process, int value) {
            // Engine process 4 becomes handler message 4 and process 2 becomes message 3, each
            // carrying the value as arg1.
            if (process == 4) {
                h.sendMessage(Message.obtain(h, 4, value, 0));
            } else if (process == 3) {
                // The pool of three threads is created lazily under this listener's lock; if the
                // fragment is already destroyed it is shut down at once and no task is submitted.
                synchronized (this) {
                    if (trimExecutor == null) {
                        trimExecutor = Executors.newFixedThreadPool(3);
                        if (isDestroyed) {
                            trimExecutor.shutdown();
                        }
                    }
                }
                if (!trimExecutor.isShutdown()) {
                    trimExecutor.execute(new TrimTask(value));
				}
            } else if (process == 2) {
				h.sendMessage(Message.obtain(h, 3, value, 0));
			}
        	return !isActivityGone();
        }

        /**
         * Set before trimImageS starts so every TrimTask sees the same bitmaps and thumbnail-scale
         * corners.
         */
        public void setTrimInput(Bitmap p128, Bitmap d128, int[] scaleTestPoints) {
        	this.p128 = p128;
            this.testPoints = scaleTestPoints;
        	this.d128  =d128;
        }
        
		class TrimTask implements Runnable {
			private int progress;
			
			public TrimTask (int progress) {
				this.progress = progress;
			}
			@Override
			public void run() {
				long s = System.currentTimeMillis();
				// Each task makes and destroys its own engine thread context, because tasks run on
				// pool threads.
				int engine = ScannerEngine.initThreadContext();
				ScannerEngine.trimBitmap(engine, p128, testPoints, d128, progress, 100);
				
				ScannerEngine.destroyThreadContext(engine);

				synchronized (trimLock) {
					// Tasks can finish out of order on the pool.
					if (progress < trimProgress) { // 脏数据不接受
						return;
					}
					trimProgress = progress;
				}
					
				try {
					long consume = (System.currentTimeMillis() - s);
					Util.trace(TAG, "trim consume " + consume + " progress " + progress);
					synchronized (test) {
						test.add(consume);
						// At 100 the average trim time is logged; times of 30, 40 and 50 ms give a
						// total of 120 and an average of 40.
						if (progress >= 100) {
							long sum = 0;
							for (Long value : test) {
								sum += value;
							}
							long avg = sum / test.size();
							Util.trace(TAG, "frame number " + test.size() + " total " + sum + " avg " + avg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sends WHAT_TRIM with the progress as arg1 and the drawn bitmap as obj.
				h.sendMessage(h.obtainMessage(WHAT_TRIM, progress, 0, d128));
			}
			
		}
	}
}
