/*
 * Builds a general settings screen from preferences, removes entries that do not apply to the
 * version, region or air card state, and wires listeners to the rest. Each resume rebuilds the
 * contact merge title, with a red dot drawn by RedDotSpan when duplicates are flagged, and
 * refreshes the sort and display order summaries. Caller display needs two steps.
 * showCallerDisplayTip's OK button requests READ_PHONE_STATE with code 123; once that is granted
 * on Android M or later, the overlay settings page opens with overlayRequestCode. Its result sets
 * the switch, and onResume unchecks the switch while overlayGranted is false.
 */
package com.pelrofen.camcard.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.cloud.AppConfig;
import app.cloud.RegionHelper;
import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.PermissionRequester;

public class OcrManagerActivity extends CustomPreferenceActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Assigned only in onResume, on the non-international path.
     */
    Preference contactMergePref;

    /**
     * Starts true and is only set true here, by the permission steps; onResume reads it to keep
     * caller display off while it is false.
     */
    boolean overlayGranted = true;
    /**
     * Request code for the overlay settings page, matched in onActivityResult.
     */
    public static int overlayRequestCode = 1234;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Below Android M overlays need no runtime grant, so the switch is checked; on M and later
        // it follows what the user chose on the settings page, and event 5218 is logged only on
        // success.
        if (requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                overlayGranted = true;
                final SwitchPreference open = ((SwitchPreference) findPreference("setting_open_callerdisplay"));
                open.setChecked(true);
                LogAgent2.logEvent(5218);
            } else {
                final SwitchPreference open = ((SwitchPreference) findPreference("setting_open_callerdisplay"));
                open.setChecked(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_ocr_recognize);
        // && binds tighter than ||, so the buy entry goes for every international build. Otherwise
        // it goes only when the air card state is not 0 and either cloud cost is off or buying is
        // unavailable.
        if (AppConfig.getInstance().isInternationalVersion() || (!CloudUtil.isCloudCostEnabled(this) || !((BcrApplication) getApplicationContext()).isBuyAvailable()) && ((BcrApplication) getApplication()).getAirCardState() != 0) {
            Preference buypreference = findPreference("setting_buy");
            PreferenceCategory buypanel = (PreferenceCategory) findPreference("SETTING_KEY_BUY_PANEL");
            buypanel.removePreference(buypreference);
            buypanel.setLayoutResource(R.layout.empty_layout);
        }
        if (AppConfig.getInstance().isInternationalVersion()) {
            Preference mContactMergePreference = findPreference("setting_contact_merge");
            PreferenceCategory mMiddlePanel = (PreferenceCategory) findPreference("SETTING_KEY_TOP_PANEL");
            mMiddlePanel.removePreference(mContactMergePreference);
            mMiddlePanel.setLayoutResource(R.layout.empty_layout);
        }
        // The activate-pay entry stays only for air card states 0 and 4; e.g. state 2 removes it.
        if (((BcrApplication) getApplication()).getAirCardState() != 0 && ((BcrApplication) getApplication()).getAirCardState() != 4) {
            Preference mAirCardUsage = findPreference("setting_activate_pay_vertion");
            PreferenceCategory mMiddlePanel = (PreferenceCategory) findPreference("SETTING_KEY_ACTIVATE_PAY_VERTION_PANEL");
            mMiddlePanel.removePreference(mAirCardUsage);
            mMiddlePanel.setLayoutResource(R.layout.empty_layout);
        }

        // Only the international version in South Korea keeps the Chinese-to-Korean switch and
        // listens for its changes; everywhere else it is removed from the middle panel.
        if (AppConfig.getInstance().isInternationalVersion() && RegionHelper.isSouthKorea()) {
            Preference zhKoPreference = findPreference("setting_turn_chinese_to_korean");
            zhKoPreference.setOnPreferenceChangeListener(new ZhKoPreferenceChangeListener(this));
        } else {
            Preference zhKoPreference = findPreference("setting_turn_chinese_to_korean");
            PreferenceCategory mMiddlePanel = (PreferenceCategory) findPreference("SETTING_KEY_MIDDLE_PANEL");
            mMiddlePanel.removePreference(zhKoPreference);
        }

        findPreference("KEY_SHOW_SELECT_GROUP_TIPS").setOnPreferenceChangeListener(new ShowGroupPreferenceListener(this));
        findPreference("setting_use_system_camera").setOnPreferenceChangeListener(new CameraPreferenceChangeListener(this));
        findPreference("setting_open_callerdisplay").setOnPreferenceChangeListener(new CallerInfoChangeListener(this));
        // The summaries of both order entries are left to onResume, which sets them each time the
        // screen returns.
        final Preference sortOrderPreference = findPreference("setting_sort_order");
        sortOrderPreference.setOnPreferenceClickListener(new NameOrderTypeOneClickListener(this));
        final Preference displayOrderPreference = findPreference("setting_display_order");
        displayOrderPreference.setOnPreferenceClickListener(new NameOrderTypeTwoClickListener(this));
    }


    /**
     * ImageSpan whose draw moves the canvas by its own y offset rather than using the default
     * placement, and whose getSize reshapes the line's font metrics around the drawable.
     */
    public static class RedDotSpan extends ImageSpan {

        /**
         * A constructor for the ImageSpan.
         *
         * @param d The Drawable to be used for the span
         */
        public RedDotSpan(Drawable d) {
            super(d);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                         int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            // transY is the full line height from top to bottom; AppUtils.scaledDivide combines it
            // with the drawable's bottom bound, 2 and top to get the y the canvas moves to.
            int transY = bottom - top;
            // save and restore keep the translation from shifting anything drawn later on the same
            // canvas.
            canvas.save();
            final int dotHeight = drawable.getBounds().bottom;
            int centerY = AppUtils.scaledDivide(transY, dotHeight, 2, top);
            canvas.translate(x, centerY);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            final Rect bounds = getDrawable().getBounds();
            // fm is null when only the width is requested; the metrics are then left untouched.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = bounds.bottom - bounds.top;

                // Ascent is half the drawable height plus a quarter of the font height above the
                // baseline, and descent is half the height minus that quarter. E.g. drawable 20
                // and font 40 give centerY 10 and lineH 10, so top and ascent are -20 and bottom
                // and descent 0.
                int centerY = (int) (drHeight * 0.5);
                int lineH = (int) (fontHeight * 0.25);

                fm.top = fm.ascent = -(centerY + lineH);
                fm.bottom = centerY - lineH;
                fm.descent = fm.bottom;
            }
            // The width is bounds.right, which is the intrinsic width because onResume sets the
            // bounds from 0.
            return bounds.right;
        }

    }

    @Override
    protected void onResume() {
        LogAgent.pageView("OS_General", null);
        // Keeps caller display off while the overlay step has not been granted.
        if (!overlayGranted) {
            final SwitchPreference open = ((SwitchPreference) findPreference("setting_open_callerdisplay"));
            open.setChecked(false);
        }

        if (AppConfig.getInstance().isInternationalVersion()) {
            // Repeats the removal done in onCreate; the null check skips it once the entry is
            // already gone.
            if (((BcrApplication) getApplication()).getAirCardState() != 0 && ((BcrApplication) getApplication()).getAirCardState() != 4) {
                Preference preference = findPreference("setting_activate_pay_vertion");
                PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("SETTING_KEY_ACTIVATE_PAY_VERTION_PANEL");
                if (preference != null) {
                    preferenceCategory.removePreference(preference);
                    preferenceCategory.setLayoutResource(R.layout.empty_layout);
                }
            }
        } else {
            // Outside the international version the merge title is rebuilt on every resume, so the
            // red dot follows the current duplicate flag and the click listener is swapped with
            // it.
            boolean duplicateRedDotNeeded = MergeContactUtil.isDuplicateRedDotNeeded(this);
            contactMergePref = findPreference("setting_contact_merge");
            final String mergeLabel = getString(R.string.cc_base_10_contact_merge_label);
            if (duplicateRedDotNeeded) {
                final Drawable dot = getResources().getDrawable(R.drawable.red_hot);
                int w = dot.getIntrinsicWidth();
                int h = dot.getIntrinsicHeight();
                // Bounds start at 0,0, so the bottom and right that RedDotSpan reads are the
                // intrinsic height and width.
                dot.setBounds(0, 0, w, h);
                // The title is the label, a space and a placeholder word that the span covers;
                // e.g. a 5-character label puts the dot over indices 6 up to 12.
                final String concat = AppUtils.concatThreeStrings(mergeLabel, " ", "reddot");
                SpannableString spannableString = new SpannableString(concat);
                spannableString.setSpan(new RedDotSpan(dot), mergeLabel.length() + 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contactMergePref.setTitle(spannableString);
                contactMergePref.setOnPreferenceClickListener(new AnalyticsLogClickListener(this));
            } else {
                contactMergePref.setTitle(mergeLabel);
                contactMergePref.setOnPreferenceClickListener(new AnalyticsLogClickListenerTwo(this));
            }
        }

        final Preference sortOrderPreference = findPreference("setting_sort_order");
        // Starts at the default label and is overwritten when a last-first or first-last sort is
        // stored.
        sortOrderPreference.setSummary(R.string.c_setting_default);
        if (Util.isSortLastFirst(this)) {
            sortOrderPreference.setSummary(R.string.last_first);
        } else if (Util.isSortFirstLast(this)) {
            sortOrderPreference.setSummary(R.string.first_last);
        }
        final Preference displayOrderPreference = findPreference("setting_display_order");
        // The display summary falls back to last-first rather than the default label; the display
        // order screen hides its default option.
        displayOrderPreference.setSummary(R.string.last_first);
        if (Util.isDisplayLastFirst(this)) {
            displayOrderPreference.setSummary(R.string.last_first);
        } else if (Util.isDisplayFirstLast(this)) {
            displayOrderPreference.setSummary(R.string.first_last);
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Each returned permission is checked in turn; the first one that is
                // READ_PHONE_STATE and now granted moves on to the overlay step and ends the
                // method.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (TextUtils.equals(permissions[i], Manifest.permission.READ_PHONE_STATE) && androidx.core.content.ContextCompat.checkSelfPermission(getHostActivity(),
                                permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                            // On Android M or later without overlay rights, the system overlay
                            // settings page opens for this package, and its result comes back in
                            // onActivityResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, overlayRequestCode);
                                } catch (ActivityNotFoundException e) {
                                    // If no activity handles that intent, a warning dialog is
                                    // shown instead, and OverlayPermissionCallback handles what
                                    // follows.
                                    PermissionRequester.showPermissionWarning(this, getString(R.string.cc_me_1_2_open_float_windows_permission_warning), false, false, new OverlayPermissionCallback(this));
                                }
                            } else {
                                // Overlays are already allowed or need no grant, so the step
                                // counts as done.
                                overlayGranted = true;
                                Util.info("OcrManagerActivity", "canDrawOverlays is false");
                                LogAgent2.logEvent(5218);
                            }
                            return;
                        }
                        // Any entry that fails the test above unchecks the caller display switch,
                        // and the loop moves on to the next one.
                        SwitchPreference callerInfo = (SwitchPreference) findPreference("setting_open_callerdisplay");
                        callerInfo.setChecked(false);
                    }
                }
                break;
            default:
                // Other request codes are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Switching caller display on asks for the phone state first; onRequestPermissionsResult
     * (request code 123) then goes on to the overlay permission.
     */
    static void requestOverlayPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
    }

    /** The caller-display tip's OK button goes on to the permission request. */
    static class CallerDisplayTipOkListener implements android.content.DialogInterface.OnClickListener {
        private final Activity activity;

        CallerDisplayTipOkListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            requestOverlayPermission(activity);
        }
    }

    /**
     * The dialog cannot be cancelled; its only button is OK, which closes it and starts the
     * permission request.
     */
    static void showCallerDisplayTip(Activity activity) {
        AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(activity, R.string.c_text_tips,
                R.string.c_text_callerdisplay_tip);
        builder.setPositiveButton(R.string.button_ok, new CallerDisplayTipOkListener(activity));
        builder.setCancelable(false);
        builder.create().show();
    }
}
