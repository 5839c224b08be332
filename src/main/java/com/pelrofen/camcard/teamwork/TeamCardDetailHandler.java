/*
 * Applies results to TeamCardDetailActivity on the handler's looper. what 6 rebinds the activity's
 * current cardInfo to its views, and any other value is shown as a toast built by
 * TeamUtils.getErrorMessage. Messages that arrive after the activity has finished are dropped.
 */
package com.pelrofen.camcard.teamwork;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.pelrofen.camcard.Util;

class TeamCardDetailHandler extends Handler {
    final TeamCardDetailActivity activity;

    TeamCardDetailHandler(TeamCardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        super.handleMessage(message);

        if (Util.isActivityFinished(activity)) {
            return;
        }

        if (message.what != 6) {
            Util.showToast(activity, TeamUtils.getErrorMessage(activity, message.what), true);
            return;
        }

        activity.bindCardInfo(activity.cardInfo);
    }
}
