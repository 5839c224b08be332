/*
 * Runs the camera screen for capturing business cards or scanning QR codes. onCreate reads intent
 * extras to choose QR mode or card mode, installs one fragment into the extra content panel and
 * records it in frameCallback, and onCheckedChanged later swaps between the single-card fragment
 * and a batch CardFragment. Decoded QR text goes to handleQrText, which classifies it with
 * ColorResolver.getQrType and hands it to another activity, a dialog or an on-screen hint, then
 * returns whether the camera may keep running. Album picks return through onActivityResult: one
 * image opens ViewImageActivity, while several go to CardImageImporter, whose progress arrives on
 * uiHandler and is shown in the IMPORT_PROGRESS dialog sized by importMax. A settings popup
 * toggles shutter sound and location tagging, and the permission callback and onResume keep the
 * location switch in step with the granted permission.
 */
package com.pelrofen.camcard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cloud.AppConfig;
import location.LocationClient;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.capture.CardFragment;
import com.pelrofen.camcard.capture.CaptureFragment;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.capture.QrPreviewFragment;
import com.pelrofen.camcard.capture.TextDialogFragment;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.group.ServerGroupInfoFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.microwebsite.activity.QRLoginActivity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.ScanAssistantActivity;
import com.pelrofen.camcard.qrexchange.CardPreviewActivity;
import com.pelrofen.camcard.qrexchange.QRSupportMoreResultActivity;
import com.pelrofen.camcard.scanner.ScannerUtils;
import com.pelrofen.camera.CameraActivity;
import com.pelrofen.camera.CameraSettings;
import com.pelrofen.camera.PhotoModule;
import com.pelrofen.camera.PreviewController;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.util.LocationMarker;
import com.pelrofen.util.NotchUtils;
import com.pelrofen.util.PreferenceUtil;
import com.pelrofen.util.QRUtil;
import com.pelrofen.util.RefreshCallback;
import com.pelrofen.view.GuideLayerManager;

import java.util.ArrayList;
import java.util.Timer;

public class BcrCaptureActivity extends CameraActivity implements androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback, RefreshCallback {

    /**
     * Dialog id shared by onCreateDialog and onPrepareDialog for the import progress dialog.
     */
    private static final int IMPORT_PROGRESS = 10;
    /**
     * Log tag, also read by the static UserIdFetchTask.
     */
    private static final String LINK_TAG = "BcrCaptureActivity";

    /**
     * Makes the version dialogs and the network error toasts appear at most once per activity
     * instance; showVersionTooLow, showOtherVersionTooLow and the offline branches of handleQrText
     * all set and test it.
     */
    private boolean versionDialogShown = false;
    /**
     * Banner added to controlPanel2 only when the no_card_to_capture extra is true; it stays null
     * otherwise, so every use checks for null first.
     */
    private LinearLayout noCardExperienceView;
    private RelativeLayout controlPanel2;

    /**
     * Must run before the progress dialog is created or shown, because onCreateDialog and
     * onPrepareDialog read importMax; picking 5 images sets it to 5.
     */
    public void setImportMax(int max) {
        importMax = max;
    }

    @Override
    public void onRefresh() {
        if (morePopup != null && morePopup.isShowing()) {
            pickLocationSwitch.setChecked(false);
            locationPending = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 51 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<Image> imageList = (ArrayList<Image>) data.getSerializableExtra("result_selected_image");
                if (imageList != null && imageList.size() != 0) {
                    // Reports the number of selected images as a behavior event before choosing
                    // between the single and multi paths.
                    CloudUtil.sendStringBehavior(BcrCaptureActivity.this, 110053, String.valueOf(imageList.size()));
                    if (imageList.size() == 1) {
                        if (imageList.get(0).getPath() == null) {
                            Toast.makeText(this, R.string.CC61_pic_error, Toast.LENGTH_SHORT).show();
                        }
                        // An unsupported image format shows a toast and returns, leaving the
                        // camera open.
                        if (!ColorResolver.isSupportedImage(imageList.get(0).getPath())) {
                            Toast.makeText(this, R.string.CC61_jpeg_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String mUriPath = imageList.get(0).getPath();
                        if (mUriPath != null) {
                            // The group id, the add_my_card flag and the save-menu flag are passed
                            // on so the image screen acts for the same caller, and finish()
                            // removes the camera from the back stack.
                            Intent intent = AppUtils.intentWithStringExtra(this, ViewImageActivity.class,
                                    "addCardsImgPath", mUriPath);
                            intent.putExtra("group_id", getGroupId());
                            intent.putExtra("add_my_card", addMyCard);
                            intent.putExtra("IS_NEED_SHOW_SAVE_MENU", getIntent().getBooleanExtra("IS_NEED_SHOW_SAVE_MENU", false));
                            intent.putExtra("EXTRA_FROM_ALBUM", true);

                            Util.d(LINK_TAG, "Start viewImage activity by path:" + mUriPath);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        // importMax is set before the import starts so the progress dialog's
                        // maximum equals the image count, e.g. 3 images give a maximum of 3; the
                        // importer reports back through uiHandler.
                        setImportMax(imageList.size());
                        CardImageImporter importer = new CardImageImporter();
                        importer.startImport(this, (ArrayList) imageList, true, uiHandler, getGroupId());
                        // Records the KEY_IS_OR_NOT_CAPTURE preference as true once a batch import
                        // has started.
                        AppUtils.saveBooleanPref(this, "KEY_IS_OR_NOT_CAPTURE", true);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The batch fragment sees the back press first, and only while it is the active frame; if
        // it returns true the activity stays open, otherwise the default back handling runs.
        if (frameCallback == batchFragment && batchFragment.handleBackPressed()) {
            // the batch fragment consumed the back press
            ;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Single-card capture fragment, created in onCreate only in card mode and null in QR mode;
     * onCheckedChanged swaps it back in when the switch is checked.
     */
    CaptureFragment captureFragment;
    /**
     * Built lazily on the first onClickSetting and reused afterwards; the two switches below stay
     * null until then.
     */
    PopupWindow morePopup;
    SwitchCompat shutterSoundSwitch;
    SwitchCompat pickLocationSwitch;
    /**
     * Created on the first granted fine-location result and released in onStop.
     */
    private LocationClient locationHelper = null;
    /**
     * Taken from the group_id extra, -1 when absent, and forwarded to ViewImageActivity, the
     * importer and the share-card save intents.
     */
    private long groupId = -1;
    boolean addMyCard;
    /**
     * Set by onRefresh; while true, onResume re-reads the location permission.
     */
    boolean locationPending = false;

    /**
     * Dismisses the guide shown in onStart and drops the reference, so later calls do nothing.
     */
    public void dismissGuide() {
        if (guideManager != null) {
            guideManager.dismiss();
            guideManager = null;
        }
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Logs an event, opens SimulateCaptureActivity and finishes this screen.
     */
    public void openSimulateCapture() {
        LogAgent2.logEvent(100691);
        Intent intent = new Intent(this, SimulateCaptureActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Restarts the preview only when the current controller is a PhotoModule; any other controller
     * is left alone.
     */
    public void refreshCamera() {
        PreviewController controller = getControlPanel();
        if (controller instanceof PhotoModule) {
            ((PhotoModule) controller).restartPreview();
        }
    }

    /**
     * Besides showing the second panel, marks the control panel as showing, which is the flag
     * onClickSetting reads to decide whether the shutter-sound switch appears.
     */
    public void showControlPanel() {
        controlPanel2.setVisibility(View.VISIBLE);
        getControlPanel().setShowing(true);
    }

    @Override
    public void onClickSetting(View v) {
        dismissGuide();
        if (morePopup == null) {
            View settingView = LayoutInflater.from(this).inflate(R.layout.camera_more_options_popup_layout, null);

            // A focusable popup with a background drawable and outside touch enabled closes when
            // the user touches outside it.
            morePopup = new PopupWindow(settingView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            morePopup.setTouchable(true);
            morePopup.setOutsideTouchable(true);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            View tipsView = settingView.findViewById(R.id.tv_view_photo_tips);
            View languageView = settingView.findViewById(R.id.tv_view_recognise_language);
            // MeasureSpec value 0 is UNSPECIFIED, so the content is measured at its natural size.
            settingView.measure(0, 0);

            View helpScan = settingView.findViewById(R.id.agency_photo_TextView);
            helpScan.setOnClickListener(new HelpScanClickListener(this));
            tipsView.setOnClickListener(new PhotoTipsClickListener(this));

            languageView.setOnClickListener(new RecognizeLanguageClickListener(this));

            shutterSoundSwitch = (SwitchCompat) settingView.findViewById(R.id.sc_shutter_sound);

            shutterSoundSwitch.setOnCheckedChangeListener(new ShutterSoundCheckedListener(this));
            pickLocationSwitch = (SwitchCompat) settingView.findViewById(R.id.sc_pick_location);
            // International builds hide the location switch and attach no listener to it; the
            // later refresh skips it for them as well.
            if (AppConfig.getInstance().isInternationalVersion()) {
                pickLocationSwitch.setVisibility(View.GONE);
            } else {
                pickLocationSwitch.setOnCheckedChangeListener(pickLocationListener);
            }
        }

        // i ends as the index of the current focus mode in the supported values, or as the array
        // length if none matches.
        String focusMode = CameraSettings.getFocusMode();
        String[] supportFocusModes = getResources().getStringArray(R.array.pref_camera_focusmode_entryvalues);
        int i = 0;
        for (final String f : supportFocusModes) {
            if (TextUtils.equals(focusMode, f)) {
                break;
            }
            i++;
        }
        getResources().getStringArray(R.array.pref_camera_focusmode_entries);

        // The shutter-sound switch is visible only while the control panel is showing.
        if (!getControlPanel().isShowing()) {
            shutterSoundSwitch.setVisibility(View.GONE);
        } else {
            shutterSoundSwitch.setVisibility(View.VISIBLE);

        }
        // setChecked fires the attached listener whenever the state actually changes, so reloading
        // the stored value here can trigger the shutter and location listeners.
        shutterSoundSwitch.setChecked(CameraSettings.isShutterSoundEnabled());
        if (!AppConfig.getInstance().isInternationalVersion()) {
            // Hidden when adding the user's own card; its checked state mirrors the stored address
            // permission.
            pickLocationSwitch.setVisibility(addMyCard ? View.GONE : View.VISIBLE);
            pickLocationSwitch.setChecked(LocationMarker.hasTakeAddrPermission(this));
        }

        // A second tap while the popup is open closes it.
        if (!morePopup.isShowing()) {
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            morePopup.showAsDropDown(v);
        } else {
            morePopup.dismiss();
        }
    }

    /**
     * Created during field initialization, before onCreate, and bound to this activity.
     */
    CompoundButton.OnCheckedChangeListener pickLocationListener = new PickLocationCheckedListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is rewritten and set back before super.onCreate, so anything reading
        // getIntent() during the base setup sees the EXTRA_SHOW_* flags.
        Intent intent = getIntent();

        isQrCodeMode = intent.getBooleanExtra("add_qr_code", false);
        groupId = intent.getLongExtra("group_id", -1);
        addMyCard = intent.getBooleanExtra("add_my_card", false);

        // QR mode hides the settings button, the control panel and the mode switcher.
        if (isQrCodeMode) {
            intent.putExtra("EXTRA_SHOW_SETTINGS", false);
            intent.putExtra("EXTRA_SHOW_CONTROLPANEL", false);
            intent.putExtra("EXTRA_SHOW_SWITCHER", false);
        }

        boolean isNewContact = false;
        // The NEW_CONTACT action hides the switcher and is passed to CaptureFragment as
        // EXTRA_IS_THIRD_PARTY.
        if ("com.pelrofen.bcr.NEW_CONTACT".equals(intent.getAction())) {
            isNewContact = true;
            intent.putExtra("EXTRA_SHOW_SWITCHER", false);
        }
        setIntent(intent);

        super.onCreate(savedInstanceState);

        // Exactly one fragment goes into the content panel, and frameCallback records which one so
        // onBackPressed and onCheckedChanged can tell them apart.
        if (isQrCodeMode) {
            qrCaptureFragment = new QrPreviewFragment();
            qrCaptureFragment.setArguments(intent.getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.extra_content_panel, qrCaptureFragment, null);
            ft.commit();
            frameCallback = qrCaptureFragment;
        } else {
            captureFragment = new CaptureFragment();
            // The flag is put before getExtras() so it lands in the fragment's arguments.
            intent.putExtra("EXTRA_IS_THIRD_PARTY", isNewContact);
            Bundle args = intent.getExtras();
            captureFragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.extra_content_panel, captureFragment, null);
            ft.commit();
            frameCallback = captureFragment;
        }

        // A failure to initialize the app context is only logged; creation continues.
        try {
            Util.initAppContext(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        controlPanel2 = (RelativeLayout) findViewById(R.id.control_panel2_layout);
        cardLine = findViewById(R.id.card_line);

        // The card outline is shown only in card mode.
        if (isQrCodeMode) {
            cardLine.setVisibility(View.GONE);
        } else {
            cardLine.setVisibility(View.VISIBLE);
        }

        // The banner is centered in controlPanel2; onCheckedChanged hides it in batch mode and
        // shows it again in single mode.
        if (intent.getBooleanExtra("no_card_to_capture", false)) {
            noCardExperienceView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.qr_no_card_experience_title, null);
            noCardExperienceView.findViewById(R.id.tv_experience_card).setOnClickListener(new BcrCaptureClickListener(this));
            final RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LP_WW.addRule(RelativeLayout.CENTER_IN_PARENT);
            controlPanel2.addView(noCardExperienceView, LP_WW);
        }

        // When BCRService is running, it is sent an intent with BCRService.killService set to
        // true; any failure is logged and ignored.
        if (BCRService.running) {
            try {
                Intent intentService = new Intent(this, BCRService.class);
                intentService.putExtra("BCRService.killService", true);
                startService(intentService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs only on Android P or later with a notch and an existing panel3Layout, and pushes
        // that panel down by the stored NOTCH_STATUS_BAR_HEIGHT, which defaults to 0; a stored 80
        // gives an 80 px top margin.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && NotchUtils.hasNotch() && panel3Layout != null) {
                NotchUtils.setupNotch(this);
                RelativeLayout.LayoutParams panelLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int statusBarHeight = (Integer) PreferenceUtil.getPreference("NOTCH_STATUS_BAR_HEIGHT", 0);
                panelLp.setMargins(0, statusBarHeight, 0, 0);
                panel3Layout.setLayoutParams(panelLp);
                NotchUtils.applyNotchMode(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case IMPORT_PROGRESS:
                progressDialog = new ProgressDialog2(this);
                progressDialog.setStyle(1);
                progressDialog.setMessage(getString(R.string.import_ing));
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
                progressDialog.setMax(importMax);
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Kept as a field so onPrepareDialog and the import handler can update it after creation.
     */
    ProgressDialog2 progressDialog;

    @Override
    protected void onPause() {
        // Clears the app-wide current-activity reference; onResume sets it again.
        super.onPause();
        ((BcrApplication) getApplication()).mCurrentActivity = null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case IMPORT_PROGRESS:
                if (progressDialog != null) {
                    progressDialog.setMax(importMax);
                }
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Stays at 100 until setImportMax is called.
     */
    int importMax = 100;
    /**
     * Created on the first switch to batch mode and reused afterwards.
     */
    private CardFragment batchFragment;
    private RelativeLayout.LayoutParams qrHintParams;
    private LinearLayout qrHintView;
    /**
     * Text of the code whose hint is currently shown; showQrHint compares against it to detect a
     * different code.
     */
    private String pendingQrText;
    /**
     * Event 100682 is logged only when the scanned text differs from this value; repeated frames
     * of the same code are not counted.
     */
    private String lastQrText = "";
    /**
     * True while qrHintView is attached to controlPanel2; onResume and onCheckedChanged remove the
     * hint and reset it.
     */
    boolean qrHintShown = false;
    private QrPreviewFragment qrCaptureFragment;
    private View cardLine;
    private boolean isQrCodeMode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // For request 123, the result is judged by checkSelfPermission rather than grantResults. A
        // granted fine-location permission stores the flag, starts a LocationClient if none exists
        // and returns; a denied one unchecks the switch and clears the flag.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION)
                                && androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                            LocationMarker.setTakeAddrPermission(this, true);
                            if (locationHelper == null) {
                                locationHelper = new LocationClient(this);
                                locationHelper.requestLocation();
                            }
                            return;
                        }
                        if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION)
                                && androidx.core.content.ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            pickLocationSwitch.setChecked(false);
                            LocationMarker.setTakeAddrPermission(this, false);
                        }
                    }
                }

                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops any QR hint left over from before the pause.
        if (qrHintShown) {
            controlPanel2.removeView(qrHintView);
            qrHintShown = false;
        }
        ((BcrApplication) getApplication()).mCurrentActivity = this;
        // Only on non-international builds with a pending refresh: a granted permission is stored
        // and the switch, if the popup has been built, is checked.
        if (!AppConfig.getInstance().isInternationalVersion() && locationPending) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationMarker.setTakeAddrPermission(this, true);
                if (pickLocationSwitch != null) {
                    pickLocationSwitch.setChecked(true);
                }
            }
        }
    }

    private GuideLayerManager guideManager;
    Toast toast;

    @Override
    protected void onStart() {
        // In card mode, each start shows a guide bubble under the settings button; the object
        // returned by show() is kept in the field for dismissGuide.
        super.onStart();
        if (!isQrCodeMode) {
            GuideLayerManager guideManager = new GuideLayerManager(this, "GUIDE_SECRETARY");
            guideManager.setShowMode(GuideLayerManager.SHOW_MODE.Mode_Single);
            guideManager.setRootView((RelativeLayout) findViewById(R.id.main_frame));
            guideManager.setGuideString(getString(R.string.cc_7_13_5_secretary_guide));
            guideManager.setAttachView(findSettingView());
            guideManager.setGuidePosition(GuideLayerManager.POSITION_BOTTOM);
            guideManager.setAnimate(true);
            this.guideManager = guideManager.show();
        }
    }

    @Override
    protected void onStop() {
        // Stops location updates and drops the client, so the next granted permission creates a
        // fresh one.
        super.onStop();
        if (locationHelper != null) {
            locationHelper.stopUpdates();
            locationHelper = null;
        }
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        FragmentManager manager = getSupportFragmentManager();
        if (!isChecked) {
            if (batchFragment == null) {
                batchFragment = new CardFragment();
                batchFragment.setArguments(getIntent().getExtras());
            }
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.extra_content_panel, batchFragment, null);
            ft.commit();
            frameCallback = batchFragment;
            if (noCardExperienceView != null) {
                noCardExperienceView.setVisibility(View.GONE);
            }
            // Dividing currentTimeMillis by 1000 gives the timestamp in whole seconds.
            CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000, 110055, null);

        } else {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.extra_content_panel, captureFragment, null);
            ft.commitAllowingStateLoss();
            frameCallback = captureFragment;
            getControlPanel().setShowing(true);
            if (noCardExperienceView != null) {
                noCardExperienceView.setVisibility(View.VISIBLE);
            }
        }

        // Cancels the previous mode toast so rapid toggles don't queue up messages.
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView textView = new TextView(this);
        textView.setText(isChecked ? R.string.a_preview_guide_single
                : R.string.a_preview_guide_batch);
        textView.setTextColor(getResources().getColor(R.color.color_white));
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        float mTextSize = getResources().getDimensionPixelOffset(R.dimen.text_size_22);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getResources().getColor(R.color.color_1da9ff));
        gd.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.round_corner_radius));
        textView.setBackgroundDrawable(gd);
        int padding = getResources().getDimensionPixelOffset(R.dimen.window_padding);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        toast.setView(textView);
        toast.show();

        if (qrHintShown) {
            controlPanel2.removeView(qrHintView);
            qrHintShown = false;
        }
    }

    /**
     * Returns false without trying when cloud features are off; otherwise returns whatever
     * ScannerUtils.handleScannerUrl reports about handling qrText as a scanner URL.
     */
    public boolean tryScanCard(String qrText, boolean isShowDialog) {
        if (!((BcrApplication) getApplication()).isCloudEnabled()) {
            return false;
        }
        return ScannerUtils.handleScannerUrl(qrText, isShowDialog, this,
                new ScanActionHandler(this, qrText), new CaptureDismissListener(this));
    }

    /**
     * QR scanning is turned off on every call, but the dialog is built only once; its OK button
     * goes through FinishDialogListener.
     */
    public void showVersionTooLow(Context context) {
        if (captureFragment != null) {
            captureFragment.setQrScanEnabled(false);
        }

        if (versionDialogShown) {
            return;
        } else {
            versionDialogShown = true;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.c_tips_version_low);
        builder.setCancelable(false);
        AppUtils.showDialogPositive(builder, R.string.ok_button, new FinishDialogListener(BcrCaptureActivity.this));
    }

    public void showOtherVersionTooLow(Context context) {
        if (captureFragment != null) {
            captureFragment.setQrScanEnabled(false);
        }
        // Shares the versionDialogShown guard with showVersionTooLow, so at most one of the two
        // dialogs appears per activity.
        if (versionDialogShown) {
            return;
        } else {
            versionDialogShown = true;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.c_tips_other_version_low);
        builder.setCancelable(false);
        AppUtils.showDialogPositive(builder, R.string.ok_button, new CaptureExitClickListener(BcrCaptureActivity.this));
    }

    void handleQrResult(String text, QRUtil.QRTYPE qrType) {
        // VCARD and MECARD open the contact preview; any other type opens
        // QRSupportMoreResultActivity with the text and all original extras. Each branch finishes
        // this screen.
        if (qrType == QRUtil.QRTYPE.VCARD) {
            openVcardPreview(text);
            finish();
        } else if (qrType == QRUtil.QRTYPE.MECARD) {
            openVcardPreview(text);
            finish();
        } else {
            Intent intent = new Intent(BcrCaptureActivity.this, QRSupportMoreResultActivity.class);
            // The window leaves fullscreen before the next activity starts, as it does before the
            // other launches in this class.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            intent.putExtra("EXTRA_qrText", text);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }


    /**
     * Shows a tappable, centered hint for a detected code in card mode. A code different from the
     * pending one detaches the old hint and schedules CaptureTimerTask 500 ms later on a Timer
     * thread, and the click listener is replaced on every call so a tap acts on the latest text
     * and type.
     */
    private void showQrHint(String text, QRUtil.QRTYPE qrType) {
        if (qrHintView == null) {
            qrHintView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.qr_hint, null);
        }
        if (pendingQrText != null && !pendingQrText.equals(text)) {
            controlPanel2.removeView(qrHintView);
            Timer timer = new Timer();
            timer.schedule(new CaptureTimerTask(this), 500L);
        }
        pendingQrText = text;
        QrTypeClickListener textOcClickListener = new QrTypeClickListener(this, text, qrType);
        qrHintView.setOnClickListener(textOcClickListener);
        if (qrHintParams == null) {
            qrHintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            qrHintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        if (!qrHintShown) {
            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // so the hint is detached first.
            ViewGroup parent = (ViewGroup) qrHintView.getParent();
            if (parent != null)
                parent.removeView(qrHintView);
            controlPanel2.addView(qrHintView, qrHintParams);
            qrHintShown = true;
        }
    }

    /**
     * All original extras are copied into the preview intent, so values such as group_id reach
     * CardPreviewActivity.
     */
    private void openVcardPreview(String text) {
        Intent intent = AppUtils.intentWithStringExtra(BcrCaptureActivity.this, CardPreviewActivity.class,
                "EXTRA_VCARD", text);
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    private Toast qrToast = null;

    /**
     * Each call replaces qrToast with a new long toast.
     */
    public void showToast(String text) {
        qrToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        qrToast.show();
    }

    /**
     * Receives the importer's progress messages; it is created during field initialization.
     */
    private Handler uiHandler = new ImportHandler(this);

    /**
     * Turns a profile key into a user id. onPreExecute shows a non-cancellable TextDialogFragment,
     * which requires a FragmentActivity context and only logs failures; doInBackground fetches the
     * contact off the main thread; onPostExecute dismisses the dialog and opens the card view or
     * shows a failure toast.
     */
    public static class UserIdFetchTask extends AsyncTask {
        String profileKey;
        TextDialogFragment progressFragment;
        Context context;
        /**
         * When false, the card view opens with FLAG_ACTIVITY_NO_ANIMATION.
         */
        boolean keepTask = true;

        public UserIdFetchTask(Context context, boolean keepTask) {
            this.context = context;
            this.keepTask = keepTask;
        }

        public UserIdFetchTask(Context context) {
            this.context = context;
            keepTask = true;
        }

        @Override
        protected void onPreExecute() {
            try {
                if (progressFragment == null)
                    progressFragment = new TextDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TITLE, "");
                bundle.putString(Intent.EXTRA_TEXT, "");
                progressFragment.setArguments(bundle);
                progressFragment.setCancelable(false);
                progressFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "getUid process");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute() must receive a String[], and only its first element is used.
            profileKey = ((String[]) params)[0];
            AppUtils.logBuilder(AppUtils.newBuilderOf("profileKey = "), profileKey, LINK_TAG);
            ContactInfo contactInfo = CardServiceApi.fetchContactByProfileKey(profileKey);
            String userId = null;
            // A null contact leaves userId null, which onPostExecute turns into the failure toast.
            if (contactInfo != null) {
                userId = contactInfo.user_id;
            }
            return userId;
        }

        @Override
        protected void onPostExecute(Object result) {
            String userId = (String) result;
            if (progressFragment != null) {
                try {
                    progressFragment.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(userId)) {
                openCardView(context, userId, keepTask);
            } else {
                Toast.makeText(context, context.getString(R.string.cc_ecard_get_info_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A local card with a contact id above 0 opens by contact_id. In every other case, the card
     * opens by EXTRA_USER_ID as a short card with source 3, and idKey is the same userId in both
     * of those paths.
     */
    static void openCardView(Context context, String userId, boolean keepTask) {

        String idKey = "";
        if (ChatHelper.hasLocalCard(userId, context)) {
            long contactId = ChatHelper.getContactIdByUserId(context, userId);
            if (contactId > 0) {
                Intent intent = new Intent(context, CardViewFragment.Activity.class);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
                intent.putExtra("contact_id", contactId);
                if (!keepTask)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
                return;
            } else {
                idKey = userId;
            }
        } else {
            idKey = userId;
        }

        Intent intent = new Intent(context, CardViewFragment.Activity.class);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        intent.putExtra("EXTRA_USER_ID", idKey);
        intent.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);
        intent.putExtra("EXTRA_FROM_SOURCE", 3);
        if (!keepTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Starts with canUseCamera true. The version and profile-link branches set it false, several
     * branches return false early, and the scanner branch returns true after finishing. The
     * MICROWEB, LINK_GROUP and SHARE_CARD branches, and VCARD in QR mode, fall through and return
     * true.
     */
    public boolean handleQrText(String qrText) {
        boolean canUseCamera = true;
        // Null text is not logged and does not change lastQrText.
        if (qrText != null && !qrText.equals(lastQrText)) {
            LogAgent2.logEvent(100682);
            lastQrText = qrText;
        }
        QRUtil.QRTYPE qrType = ColorResolver.getQrType(qrText);

        AppUtils.logStringPair("qrText:", qrText, LINK_TAG);
        // LINK_LOWER shows the other-version dialog and LINK_HIGHER shows the version-too-low
        // dialog; both keep the camera from continuing.
        if (qrType == QRUtil.QRTYPE.LINK_LOWER) {
            showOtherVersionTooLow(this);
            canUseCamera = false;
        } else if (qrType == QRUtil.QRTYPE.LINK_HIGHER) {
            showVersionTooLow(this);
            canUseCamera = false;
        } else if (qrType == QRUtil.QRTYPE.LINK_SUPPORT) {
            Util.d(LINK_TAG, "handlerQrExchangeLink : qrText = " + qrText);
            // When offline, shows the network toast once, finishes and returns false.
            if (!Util.isNetworkAvailable(this)) {
                if (!versionDialogShown) {
                    versionDialogShown = true;
                    Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                }
                finish();
                return false;
            }
            String userId = null;
            String profileKey = null;
            // For text ending in ?profile=abc_def&profilekey=k1, userId becomes abc and profileKey
            // becomes k1; a profile with no underscore is used whole.
            if (!TextUtils.isEmpty(qrText)) {
                Uri uri = Uri.parse(qrText);
                String profile = uri.getQueryParameter("profile");
                if (!TextUtils.isEmpty(profile)) {
                    String ownIds[] = profile.split("_");
                    if (ownIds != null && ownIds.length > 0)
                        userId = ownIds[0];
                }
                profileKey = uri.getQueryParameter("profilekey");
            }
            Util.d(LINK_TAG, "handlerQrExchangeLink : userId = " + userId);
            Util.d(LINK_TAG, "handlerQrExchangeLink : profileKey = " + profileKey);
            // The confirm dialog carries the parsed ids through PendingSaveCallback and is opened
            // with from-type 5.
            PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance(
                    new PendingSaveCallback(BcrCaptureActivity.this, userId, this, profileKey));
            fragment.setFromType(5);
            fragment.show(getSupportFragmentManager(), "BcrCaptureActivity_PreOperationDialogFragment");
            canUseCamera = false;

        } else if (qrType == QRUtil.QRTYPE.VCARD || qrType == QRUtil.QRTYPE.MECARD) {
            // In card mode, a contact code only raises the hint; in QR mode, the preview opens
            // without finishing this screen.
            if (!isQrCodeMode) {
                showQrHint(qrText, qrType);
                return false;
            }
            openVcardPreview(qrText);
        } else if (qrType == QRUtil.QRTYPE.MICROWEB) {
            // Every occurrence of the microweb prefix is removed to get the key. A user who is not
            // logged in goes to login if an account exists and to registration otherwise, with the
            // key attached; a logged-in user goes straight to QRLoginActivity.
            String microwebWeb_Key = qrText.replace(ColorResolver.getMicrowebPrefix(), "");
            Intent intent = new Intent();
            intent.putExtra("QRLoginActivity.intent_qrlogin_id", microwebWeb_Key);
            if (Util.isNotLoggedIn(this)) {
                if (Util.hasAccount(this)) {
                    intent.setClass(this, LoginAccountActivity.class);
                    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    intent.putExtra("LoginAccountFragment.Login_from", 106);
                } else {
                    intent.setClass(this, RegisterAccountActivity.class);
                    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
                startActivity(intent);
            } else {
                intent.setClass(this, QRLoginActivity.class);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                startActivity(intent);
            }
        } else if (qrType == QRUtil.QRTYPE.LINK_GROUP) {
            LogAgent2.logEvent(100515);

            // Members of the group go straight to its chat; anyone else gets the group info page
            // with an apply button.
            String link = ChatHelper.parseId(qrText);
            boolean inMyGroup = ChatHelper.isGroupMember(this, link);
            if (inMyGroup) {
                ChatHelper.openChatPageWithFlags(this, link, 1, true, true);
            } else {
                Intent intent = new Intent(this, ServerGroupInfoFragment.Activity.class);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                intent.putExtra("EXTRA_GROUP_LINK", qrText);
                intent.putExtra("EXTRA_FROM_TYPE", 1);
                intent.putExtra("EXTRA_SHOW_APPLY_BTN", true);
                startActivity(intent);
            }
        } else if (qrType == QRUtil.QRTYPE.OTHERS) {
            // Unknown text is first offered to the scanner handler. If not handled, QR mode shows
            // the generic result and finishes, while card mode shows the hint.
            boolean scanning = tryScanCard(qrText, false);
            if (scanning) {
                finish();
                return true;
            } else {
                if (isQrCodeMode) {
                    handleQrResult(qrText, qrType);
                    return false;
                } else {
                    showQrHint(qrText, qrType);
                    return false;
                }
            }
        } else if (qrType == QRUtil.QRTYPE.SHARE_CARD) {
            if (!Util.isNetworkAvailable(this)) {
                if (!versionDialogShown) {
                    versionDialogShown = true;
                    Toast.makeText(BcrCaptureActivity.this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A missing total makes Integer.valueOf(null) throw NumberFormatException, leaving
                // totalLen at 0, so nothing opens. total=1 without a profile key opens the
                // single-save action, total=1 with a key starts UserIdFetchTask, and total=3 opens
                // the multi-save action.
                String total = "0";
                String key = null;
                if (!TextUtils.isEmpty(qrText)) {
                    Uri uri = Uri.parse(qrText);
                    total = uri.getQueryParameter("total");
                    key = uri.getQueryParameter("profilekey");
                }
                int totalLen = 0;
                try {
                    totalLen = Integer.valueOf(total);
                } catch (NumberFormatException e) {

                }

                if (totalLen == 1) {
                    if (TextUtils.isEmpty(key)) {
                        Intent intent = new Intent("com.pelrofen.im.action_savecard");
                        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        intent.putExtra("share_card_url", qrText);
                        intent.putExtra("group_id", groupId);
                        startActivity(intent);
                    } else {
                        new UserIdFetchTask(BcrCaptureActivity.this).execute(new String[]{key});
                    }
                } else if (totalLen > 1) {
                    Intent intent = new Intent("com.pelrofen.im.action_savecards");
                    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    intent.putExtra("share_card_url", qrText);
                    intent.putExtra("group_id", groupId);
                    startActivity(intent);
                }
            }
        } else if (qrType == QRUtil.QRTYPE.BOSS_QRCODE) {
            // When offline, shows the network toast once and returns false but keeps the activity
            // open.
            if (!Util.isNetworkAvailable(this)) {
                if (!versionDialogShown) {
                    versionDialogShown = true;
                    Toast.makeText(BcrCaptureActivity.this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            Uri uri = Uri.parse(qrText);
            // The qrcode query parameter is passed on as EXTRA_BOSS_KEY; this branch always
            // returns false.
            String qrcode = uri.getQueryParameter("qrcode");
            Intent intent2 = AppUtils.intentWithStringExtra(BcrCaptureActivity.this, ScanAssistantActivity.class,
                    "EXTRA_BOSS_KEY", qrcode);
            intent2.putExtra("EXTRA_FROM_TYPE", 1);
            startActivity(intent2);
            return false;
        }
        return canUseCamera;
    }

}
