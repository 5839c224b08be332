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

    /** Pulls the account's privacy settings from the server into prefs on a worker thread. */
    public static void syncPreferencesAsync(String account, SharedPreferences prefs, Application app) {
        new PrivacySettingSyncThread(account, prefs, app).start();
    }
}
