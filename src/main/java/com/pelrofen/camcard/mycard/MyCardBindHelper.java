/*
 * Static helpers for the my-card bind flow. One opens the card capture screen for a result, and
 * the other resets the stored bind progress in the default shared preferences.
 */
package com.pelrofen.camcard.mycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.util.DpsTipsKeys;

import app.util.AppUtils;

public class MyCardBindHelper {

    /**
     * Starts capture in add-my-card mode with the click-verify flag set to false. The result comes
     * back to the caller under the given request code.
     */
    public static void startCaptureCard(Activity activity, boolean is_finish, int code, boolean isNeedShowSaveMenu) {
        Intent intent = AppUtils.intentWithBooleanExtra(activity, BcrCaptureActivity.class, "add_my_card_from_click_verify", false);
        intent.putExtra("add_my_card", true);
        intent.putExtra("is_finish", is_finish);
        intent.putExtra("INTENT_CAPTURE_CARD_FROM_CH", true);
        intent.putExtra("IS_NEED_SHOW_SAVE_MENU", isNeedShowSaveMenu);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Removes the task and card type keys, sets bind progress back to 1, and clears the flags and
     * failure codes.
     */
    public static void clearBindPreferences(Context context, boolean reverify) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.remove("KEY_TASK_EMAIL").remove("KEY_TASK_EMAIL_SIMPLE")
                .putInt("key_pre_bind_progress", 1)
                .putBoolean("KEY_SHOW_CONGRATULATION", false)
                .putBoolean("KEY_SHOW_AR_VALIDATION_FAIL", false)
                .putBoolean("extra_bind_card_returned", false)
                .putInt("last_failed_code", 0)
                .putInt("AR_Card_Bind_Image_Error", 0)
                .remove("extra_binded_card_type")
                .remove("extra_binded_task_type")
                .putBoolean("value_mycard_dps_first_return_confirm", false)
                .putBoolean("key_is_create_guide_exchange", false);

        // Only a full reset sets the all-tips key and turns off the add-avatar guide. A reverify
        // leaves both untouched.
        if (!reverify) {
            editor.putBoolean(DpsTipsKeys.allDpsTipsKey, true)
                    .putBoolean("key_show_guide_add_avater", false);
        }

        // commit() writes the changes synchronously before the method returns.
        editor.commit();
    }
}
