package com.pelrofen.camcard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.camcard.discoverymodule.activitys.FirstLevelNavigationListActivity;
import com.pelrofen.camcard.discoverymodule.activitys.NavigationSearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;

/**
 * The jumps that screens outside this package start here: a category search link
 * (camcardweb://business/categorysearch?...), a search by one category, and the pull of an
 * account's privacy settings.
 */
public class SchemeJumpHelper {

    /**
     * Opens the category list of a category search link, carrying the link's area, source page
     * and auth entry on to the search.
     */
    public static void handleSchemeUri(Activity activity, Uri uri) {
        CamCardSchemeUtil.JumpCategorySearchParam param = new CamCardSchemeUtil.JumpCategorySearchParam();
        param.province_code = uri.getQueryParameter("province_code");
        param.city_code = uri.getQueryParameter("city_code");
        param.region = uri.getQueryParameter("region");
        param.from = uri.getQueryParameter("from");
        String authEntry = uri.getQueryParameter("auth_entry");
        if (!TextUtils.isEmpty(authEntry)) {
            try {
                param.auth_entry = Integer.valueOf(authEntry);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, FirstLevelNavigationListActivity.class);
        intent.putExtra("jump_category_search_param", param);
        activity.startActivity(intent);
    }

    /** Searches the companies of one category, as a category without sub-categories does. */
    public static void startCategorySearch(Activity activity, String categoryName,
            CamCardSchemeUtil.JumpCategorySearchParam param) {
        Intent intent = new Intent(activity, NavigationSearchCompanyActivity.class);
        intent.putExtra("EXTRA_SEARCH_NAVIGATION", categoryName);
        intent.putExtra("jump_category_search_param", param);
        activity.startActivity(intent);
    }

    /**
     * Recognition read no card from the picture (original imagePath, trimmedPath): Retake closes
     * this screen, back to the camera; Save opens the editor with the picture, to type the card in
     * (edit_contact_from 2, the camera's); Cancel closes the screen. Each button shows when its flag
     * is set; a titleRes of 0 is the plain dialog title.
     */
    public static void showRecaptureDialog(final Activity activity, String imagePath, String trimmedPath,
            boolean showRetake, boolean showSave, boolean showCancel, int titleRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String original = imagePath != null ? imagePath : trimmedPath;
        final String trimmed = trimmedPath;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(titleRes != 0 ? titleRes : com.pelrofen.BCRLite.R.string.dlg_title)
                .setMessage(com.pelrofen.BCRLite.R.string.ocr_err_msg_image_not_recognizable)
                .setCancelable(false);
        android.content.DialogInterface.OnClickListener close = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        if (showRetake) {
            builder.setNegativeButton(com.pelrofen.BCRLite.R.string.c_msg_capture_recapture, close);
        }
        if (showSave) {
            builder.setPositiveButton(com.pelrofen.BCRLite.R.string.button_save,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, EditContactActivity2.class);
                            intent.putExtra("image_path", original);
                            intent.putExtra("trimed_image_path", trimmed);
                            intent.putExtra("image_trimed", trimmed != null);
                            intent.putExtra("edit_contact_from", 2);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
        }
        if (showCancel) {
            builder.setNeutralButton(com.pelrofen.BCRLite.R.string.cancel, close);
        }
        builder.show();
    }

    /** Pulls the account's privacy settings from the server into prefs on a worker thread. */
    public static void syncPreferencesAsync(String account, SharedPreferences prefs, Application app) {
        new PrivacySettingSyncThread(account, prefs, app).start();
    }
}
