/*
 * Applies the create-team result to CreateTeamActivity on the handler's looper. what 1 means
 * success, with the new team id in obj; any other value is an error code. On success the create
 * button is re-enabled, TeamUtils.currentTeamId is reset to 0, the invite screen opens with the
 * typed name and the activity finishes.
 */
package com.pelrofen.camcard.teamwork;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class CreateTeamHandler extends Handler {
    final CreateTeamActivity activity;

    CreateTeamHandler(CreateTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        super.handleMessage(message);

        // Messages can arrive after the activity has closed, so they are dropped before any view
        // is touched.
        if (Util.isActivityFinished(activity)) {
            return;
        }

        if (message.what != 1) {
            activity.dismissProgressDialog();
            // Code 5011 gets team dialog type 0 instead of a toast; every other code is turned
            // into text by TeamUtils.getErrorMessage.
            if (message.what == 5011) {
                TeamUtils.showTeamDialog(activity, 0);
            } else {
                Util.showToast(activity, TeamUtils.getErrorMessage(activity, message.what), false);
            }
            return;
        }

        activity.createButton.setTextColor(ContextCompat.getColor(activity, R.color.color_ffffff));
        activity.createButton.setEnabled(true);

        Util.showToast(activity, activity.getString(R.string.cc_base_5_6_team_work_success), false);
        // obj must be a String for a what 1 message; any other type throws ClassCastException
        // here.
        String teamId = (String) message.obj;
        TeamUtils.currentTeamId = 0L;
        TeamUtils.openTeamInvite(teamId, activity.nameEdit.getText().toString(), activity);
        activity.finish();
    }
}
