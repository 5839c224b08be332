package com.pelrofen.camcard.teamwork.callback;

import com.pelrofen.camcard.teamwork.data.TeamCardsResult;
import com.pelrofen.camcard.teamwork.data.TeamMemberItem;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;

import java.util.List;

/** Answers of the team tasks that load a team's members or join a team. */
public interface TeamOperCallback {

    void onCardsLoaded(List<TeamMemberItem> members, int total, int availableInvites);

    void onTeamLoaded(TeamCardsResult team);

    void onOperationResult(TeamOperResultInfo result);

    void onCodeReceived(int code);
}
