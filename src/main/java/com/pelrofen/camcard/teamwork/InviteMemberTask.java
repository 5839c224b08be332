/*
 * Sends an "invite_member" operation for one team through TeamApi.operate, with an empty second
 * argument. A reply with ret 0 goes to onOperationSuccess with the full result, and any other ret
 * goes to onError with that code. An exception is logged and reported as onError(-1).
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.teamwork.callback.TeamDataCallback;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;

/*package*/ final class InviteMemberTask implements Runnable {
    final String teamId;
    final TeamDataCallback listener;

    InviteMemberTask(String teamId, TeamDataCallback listener) {
        this.teamId = teamId;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            TeamOperResultInfo teamOperResultInfo = TeamApi.operate(teamId, "", "invite_member");
            if (teamOperResultInfo != null) {
                if (teamOperResultInfo.ret == 0) {
                    listener.onOperationSuccess(teamOperResultInfo);
                } else {
                    listener.onError(teamOperResultInfo.ret);
                }
            }
        } catch (Exception e) {
            Util.logDebug(TeamUtils.TAG, e.toString());
            listener.onError(-1);
        }
    }
}
