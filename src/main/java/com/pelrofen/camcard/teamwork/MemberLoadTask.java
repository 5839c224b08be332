/*
 * Loads a team's members with the "get_member" query and passes the members, total count and
 * remaining invite count to TeamOperCallback.onCardsLoaded. A null reply or a nonzero ret reports
 * code 3 instead.
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.teamwork.callback.TeamOperCallback;
import com.pelrofen.tianshu.teamwork.TeamInfoResult;
import com.pelrofen.vcard.TextUtils;

import java.util.ArrayList;

/*package*/ final class MemberLoadTask implements Runnable {
    final String teamId;
    final TeamOperCallback listener;

    MemberLoadTask(String teamId, TeamOperCallback listener) {
        this.teamId = teamId;
        this.listener = listener;
    }

    @Override
    public void run() {
        TeamInfoResult teamInfoResult = TeamApi.getTeamInfo(teamId, "get_member");

        if (teamInfoResult == null || teamInfoResult.ret != 0) {
            listener.onCodeReceived(3);
            return;
        }

        // Both counts arrive as strings, and an empty one becomes -1: for example, total "" gives
        // -1 and total "4" gives 4.
        int total = TextUtils.isEmpty(teamInfoResult.total) ? -1 : Integer.parseInt(teamInfoResult.total);
        int available_invite_num = TextUtils.isEmpty(teamInfoResult.available_invite_num) ? -1 : Integer.parseInt(teamInfoResult.available_invite_num);

        if (teamInfoResult.member_list != null && teamInfoResult.member_list.length > 0) {
            listener.onCardsLoaded(TeamUtils.toTeamMembers(teamInfoResult.member_list), total, available_invite_num);
            return;
        }

        // A missing or empty member_list still calls onCardsLoaded, with an empty list, so the
        // listener still receives both counts.
        listener.onCardsLoaded(new ArrayList(), total, available_invite_num);
    }
}
