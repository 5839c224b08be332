/*
 * Fetches the team list from TeamApi and, when the reply has ret 0 and a non-empty group_list,
 * passes the parsed items to the listener's onMembersLoaded. Failures are reduced to three codes:
 * -2 for a successful reply with no groups, 5009 passed through, and -1 for everything else.
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.teamwork.callback.TeamDataCallback;
import com.pelrofen.tianshu.teamwork.TeamListInfo;

/*package*/ final class TeamListTask implements Runnable {
    final TeamDataCallback listener;

    TeamListTask(TeamDataCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Util.logDebug(TeamUtils.TAG, "queryTeamList");
            TeamListInfo teamListInfo = TeamApi.queryTeamList();
            if (teamListInfo != null && teamListInfo.ret == 0) {
                // A null or zero-length group_list is treated as an error (-2), not as an empty
                // success.
                if (teamListInfo.group_list != null && teamListInfo.group_list.length > 0) {
                    listener.onMembersLoaded(TeamUtils.parseTeamList(teamListInfo.group_list));
                } else {
                    listener.onError(-2);
                }
            } else {
                // Of all nonzero ret values, only 5009 reaches the listener unchanged; for
                // example, ret 5010 is reported as -1.
                if (teamListInfo != null && teamListInfo.ret == 5009) {
                    listener.onError(5009);
                } else {
                    listener.onError(-1);
                }
            }
        } catch (Exception e) {
            // An exception is logged and reported as a failure.
            Util.logError(TeamUtils.TAG, e.toString());
            listener.onError(-1);
        }
    }
}
