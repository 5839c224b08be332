/*
 * Uploads privacy settings carried in an Operation, which is a PrivacySetting, through
 * CardServiceApi.updateCardSettings, and succeeds when ret is 0. When onFinished runs with retry
 * set, it stores the operation's client_time in the default SharedPreferences. The key is a fixed
 * prefix plus the current account id, and the base onFinished runs afterwards.
 */
package com.pelrofen.camcard.infoflow.entity;

import android.app.Application;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.infoflow.PrivacySetting;

import org.json.JSONObject;

public class UpdatePrivacySettingsJob extends BackgroundWorkService.Job {

    public UpdatePrivacySettingsJob(Operation operation) {
        super(operation);
        this.type = 4002;
    }

    @Override
    public boolean doExecute(Object object, Application application) {
        Operation op = (Operation)object;
        // Passes seven flag strings and client_time in this fixed order; the order has to match
        // the parameters of updateCardSettings.
        Stoken token = CardServiceApi.updateCardSettings(op.card_update_flag, op.in_companylist_flag,
                op.receive_msg_flag, op.have_my_card, op.system_recommend,
                op.recommend_permission, op.is_public, op.client_time);
        if (token.ret == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinished(Application application, Object payload, boolean retry) {

        Operation op = (Operation) payload;

        if (retry) {
            // getOpStr(OP_ADD) always returns "add", so this test passes whenever retry is true.
            if (op.getOpStr(Operation.OP_ENUM.OP_ADD).equals("add")) {
                String follower_str = ChatHelper.getAccountId();
                // For example, account id 42 gives the key
                // KEY_SYSTEME_PRIVACY_SETTING_UPDATE_TIME42, while a null or empty id uses the
                // bare prefix.
                if (!TextUtils.isEmpty(follower_str)) {
                    follower_str =
                            "KEY_SYSTEME_PRIVACY_SETTING_UPDATE_TIME" + follower_str;
                } else {
                    follower_str = "KEY_SYSTEME_PRIVACY_SETTING_UPDATE_TIME";
                }

                // commit writes synchronously, so the time is stored before the base onFinished
                // runs.
                PreferenceManager.getDefaultSharedPreferences(application).edit()
                        .putLong(follower_str, op.client_time).commit();
            }
        }
        super.onFinished(application, payload, retry);
    }

    public static class Operation extends PrivacySetting {

        private static final String OP_ADD_STR = "add";
        private static final String OP_UPDATE_STR = "update";

        public enum OP_ENUM {
            OP_ADD,
            OP_UPDATE
        }

        /**
         * Maps OP_ADD to "add" and OP_UPDATE to "update"; any other value, meaning null, falls
         * back to "add".
         */
        private String getOpStr(OP_ENUM option) {
            return (option == OP_ENUM.OP_ADD) ? OP_ADD_STR : (option == OP_ENUM.OP_UPDATE) ? OP_UPDATE_STR : OP_ADD_STR;
        }

        public Operation(JSONObject jobj) {
            super(jobj);
        }

        /**
         * The PrivacySetting constructor gets null, and then every setting field is assigned from
         * the arguments.
         */
        public Operation(String card_update_flag, String in_companylist_flag,
                         String receive_msg_flag, String have_my_card,
                         String system_recommend, String recommend_permission,
                         String is_public, long client_time) {
            super(null);
            this.card_update_flag = card_update_flag;
            this.in_companylist_flag = in_companylist_flag;
            this.receive_msg_flag = receive_msg_flag;
            this.have_my_card = have_my_card;
            this.system_recommend = system_recommend;
            this.client_time = client_time;
            this.recommend_permission = recommend_permission;
            this.is_public = is_public;
        }
    }
}
