/*
 * Opens a team when its row is tapped, using the activity held by TeamListAdapter and the team's
 * id.
 */
package com.pelrofen.camcard.teamwork.adapter;

import android.view.View;

import com.pelrofen.camcard.teamwork.TeamUtils;
import com.pelrofen.camcard.teamwork.data.TeamCardItem;

class TeamListClickListener implements View.OnClickListener {
    final TeamListAdapter adapter;
    final TeamCardItem team;

    TeamListClickListener(TeamListAdapter adapter, TeamCardItem teamCardItem) {
        this.adapter = adapter;
        this.team = teamCardItem;
    }

    @Override
    public void onClick(View view) {
        // The adapter's activity is read when tapped, not when the row was bound.
        TeamUtils.openTeam(this.adapter.activity, team.getTeamId());
    }
}
