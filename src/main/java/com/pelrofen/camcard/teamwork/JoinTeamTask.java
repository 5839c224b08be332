/*
 * Sends a "join_team" request keyed by "teamId" and reports the outcome through TeamOperCallback.
 * ret 0 hands the whole result to onOperationResult, and a nonzero ret goes to onCodeReceived
 * unchanged.
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.teamwork.callback.TeamOperCallback;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;

/*package*/ final class JoinTeamTask implements Runnable {
    final String teamId;
    final TeamOperCallback listener;

    JoinTeamTask(String teamId, TeamOperCallback listener) {
        this.teamId = teamId;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            TeamOperResultInfo result = TeamApi.operateByKey("teamId", "join_team", teamId);
            if (result != null) {
                if (result.ret == 0) {
                    listener.onOperationResult(result);
                } else {
                    listener.onCodeReceived(result.ret);
                }
            } else {
                // A null reply and an exception (below) both report code 9999, so the listener
                // sees them as the same case.
                listener.onCodeReceived(9999);
            }
        } catch (Exception e) {
            listener.onCodeReceived(9999);
        }
    }
}
