/*
 * Fetches one team card with the given token and team id and reports to TeamCardCallback. ret 0
 * goes to onTeamCardLoaded, another ret goes to onError with that code, and a null reply goes to
 * onError(-1).
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.teamwork.callback.TeamCardCallback;
import com.pelrofen.tianshu.teamwork.TeamCardInfo;

/*package*/ final class TeamCardInfoTask implements Runnable {
    final String token;
    final String teamId;
    final TeamCardCallback listener;

    TeamCardInfoTask(String token, String teamId, TeamCardCallback listener) {
        this.token = token;
        this.teamId = teamId;
        this.listener = listener;
    }

    @Override
    public void run() {
        TeamCardInfo cardInfo = TeamApi.getTeamCardInfo(token, teamId);
        if (cardInfo != null) {
            if (cardInfo.ret == 0) {
                listener.onTeamCardLoaded(cardInfo);
            } else {
                listener.onError(cardInfo.ret);
            }
        } else {
            listener.onError(-1);
        }
    }
}
