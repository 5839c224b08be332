/*
 * Runs a named team operation through TeamApi.operate with the team id and one extra parameter. It
 * reports ret 0 through onOperationSuccess and every failure through onError.
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.teamwork.callback.TeamDataCallback;
import com.pelrofen.camcard.teamwork.data.TeamInfo;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;

/*package*/ final class TeamOperationTask implements Runnable {
    final String teamId;
    final String param1;
    final String operation;
    final TeamDataCallback listener;

    TeamOperationTask(String teamId, String param1, String operation, TeamDataCallback listener) {
        this.teamId = teamId;
        this.param1 = param1;
        this.operation = operation;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            TeamOperResultInfo teamOperResultInfo = TeamApi.operate(teamId, param1, operation);
            // A null reply, a nonzero ret or an exception reaches
            // onError.
            if (teamOperResultInfo != null) {
                if (teamOperResultInfo.ret == 0) {
                    // After a successful "transfer_manager", the cached TeamInfo is marked as not
                    // owned before the listener runs, so code that reads TeamUtils.teamCache in
                    // the callback already sees the new role. A team missing from the cache is
                    // skipped.
                    if (operation.equals("transfer_manager")) {
                        TeamInfo teamInfo = TeamUtils.teamCache.get(teamId);
                        if (teamInfo != null) {
                            teamInfo.isOwner = false;
                        }
                    }
                    listener.onOperationSuccess(teamOperResultInfo);
                } else {
                    listener.onError(teamOperResultInfo.ret);
                }
            } else {
                listener.onError(-1);
            }
        } catch (Exception e) {
            Util.logDebug(TeamUtils.TAG, e.toString());
            listener.onError(-1);
        }
    }
}
