/*
 * Runs as a Runnable that fetches one page of team cards from TeamApi, turns the reply's vcf_list
 * into TeamCardBean items through TeamUtils and hands them to the TeamDataCallback. The request
 * passes a page size of 20, the "create_time" field and sortKey. A null reply, a nonzero ret or
 * any exception all end in onError(-1), so the listener never receives a server code from this
 * task.
 */
package com.pelrofen.camcard.teamwork;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.teamwork.callback.TeamDataCallback;
import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.tianshu.teamwork.TeamCardsInfo;

import java.util.List;

/*package*/ final class CardsLoadTask implements Runnable {
    final String token;
    final String teamId;
    final long startId;
    final String sortKey;
    final TeamDataCallback listener;
    /**
     * Not read here; it is passed back unchanged with the page, so the listener decides whether to
     * add to or replace its list.
     */
    final boolean append;

    CardsLoadTask(String token, String teamId, long startId, String sortKey, TeamDataCallback listener, boolean append) {
        this.token = token;
        this.teamId = teamId;
        this.startId = startId;
        this.sortKey = sortKey;
        this.listener = listener;
        this.append = append;
    }

    @Override
    public void run() {
        try {
            TeamCardsInfo teamCardsInfo = TeamApi.queryTeamCards(token, false, teamId, startId, -1, 20, "create_time", sortKey);
            if (teamCardsInfo == null || teamCardsInfo.ret != 0) {
                listener.onError(-1);
                return;
            }
            List<TeamCardBean> teamCardItems = TeamUtils.parseTeamCards(teamCardsInfo.vcf_list);
            listener.onCardsPageLoaded(teamCardItems, append);
        } catch (Exception e) {
            listener.onError(-1);
            Util.logDebug(TeamUtils.TAG, e.toString());
        }
    }
}
