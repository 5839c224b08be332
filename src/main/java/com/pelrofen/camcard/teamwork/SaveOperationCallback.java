/*
 * Receives the outcome of saving team settings for TeamSettingActivity and forwards it to the
 * activity's uiHandler as a message code. Only onError and onOperationSuccess act; the two list
 * callbacks are empty.
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.chat.ChatLogger;
import com.pelrofen.camcard.teamwork.callback.TeamDataCallback;
import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.camcard.teamwork.data.TeamCardItem;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;

import java.util.List;

class SaveOperationCallback implements TeamDataCallback {
    final TeamSettingActivity activity;

    SaveOperationCallback(TeamSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCardsPageLoaded(List<TeamCardBean> list, boolean b) {

    }

    @Override
    public void onError(int code) {
        ChatLogger.error(TeamSettingActivity.TAG, "saveOperation Error:" + code);

        // The raw failure code is used as the message's what.
        activity.uiHandler.sendEmptyMessage(code);
    }

    @Override
    public void onOperationSuccess(TeamOperResultInfo teamOperResultInfo) {
        // The edited name becomes the confirmed teamName only after the server accepts it. On
        // error, teamName keeps its old value while pendingName still holds the rejected one.
        activity.teamName = activity.pendingName;
        TeamUtils.currentTeamId = 0L;
        activity.uiHandler.sendEmptyMessage(6);
    }

    @Override
    public void onMembersLoaded(List<TeamCardItem> list) {

    }
}
