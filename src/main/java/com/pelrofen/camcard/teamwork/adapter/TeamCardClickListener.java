/*
 * Opens the detail screen for one team card: on click it logs a CCTeamWorkDetail action, then
 * starts TeamCardDetailActivity with the adapter's team id and the card's team vcf id as extras.
 */
package com.pelrofen.camcard.teamwork.adapter;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.teamwork.TeamCardDetailActivity;
import com.pelrofen.camcard.teamwork.data.TeamCardBean;
import com.pelrofen.logagent.LogAgent;

class TeamCardClickListener implements View.OnClickListener {
    final TeamCardAdapter adapter;
    final TeamCardBean card;

    TeamCardClickListener(TeamCardAdapter adapter, TeamCardBean teamCardBean) {
        this.adapter = adapter;
        this.card = teamCardBean;
    }

    @Override
    public void onClick(View view) {
        LogAgent.action("CCTeamWorkDetail", "click_card", null);
        // activity and teamId are read from the adapter when tapped, not when the row was bound.
        Intent intent = new Intent(this.adapter.activity, TeamCardDetailActivity.class);
        intent.putExtra("TEAM_ID", this.adapter.teamId);
        intent.putExtra("TEAM_VCF_ID", this.card.getTeamVcfId());

        this.adapter.activity.startActivity(intent);
    }
}
