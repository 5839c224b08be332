package com.pelrofen.camcard.teamwork.callback;

import com.pelrofen.tianshu.teamwork.TeamCardInfo;

/** Answer of the task that loads one team card. */
public interface TeamCardCallback {

    void onTeamCardLoaded(TeamCardInfo teamCardInfo);

    void onError(int code);
}
