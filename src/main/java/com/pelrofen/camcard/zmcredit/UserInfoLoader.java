/*
 * Fills in the activity's verifiedName. It uses the name on the user's own card, or falls back to
 * the stored account name, and then messages the activity's handler so the activity can use the
 * result.
 */
package com.pelrofen.camcard.zmcredit;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.infoflow.ContactInfo;

class UserInfoLoader implements Runnable {
    final ZmCreditCertifyActivity activity;

    UserInfoLoader(ZmCreditCertifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The own card's id is stored on the activity first; buildContactInfo on the next line
        // reads that card.
        activity.timestamp = Util.getMyCardId(activity);
        ContactInfo contactInfo = CloudUtil.buildContactInfo(activity, activity.timestamp);
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default is null, so when there is no card name and no stored account, verifiedName
        // ends up null.
        String accountEmail = pres.getString("KEY_ACCOUNT_NAME", null);

        // An empty name counts the same as a missing one and triggers the account-name fallback.
        if (!TextUtils.isEmpty(contactInfo.getName())) {
            activity.verifiedName = contactInfo.getName();
        }else{
            activity.verifiedName = accountEmail;
        }
        // Sent only after verifiedName is assigned, so the handler always reads the value chosen
        // above.
        activity.handler.sendEmptyMessage(ZmCreditCertifyActivity.MSG_VERIFY_NAME);
    }
}
