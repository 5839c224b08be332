package com.pelrofen.camcard.teamwork.callback;

import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.camcard.teamwork.data.TeamCardItem;
import com.pelrofen.tianshu.teamwork.TeamOperResultInfo;

import java.util.List;

/** Answers of the team tasks that load teams and team cards or change a team. */
public interface TeamDataCallback {

    void onMembersLoaded(List<TeamCardItem> teams);

    /** append is true for a further page of the same list. */
    void onCardsPageLoaded(List<TeamCardBean> cards, boolean append);

    void onOperationSuccess(TeamOperResultInfo result);

    /** The server's code, or -1 when there was no answer. */
    void onError(int code);
}
