/*
 * Forwards a tap on an export row to TeamCardExportAdapter.toggleSelection after logging a
 * CCTeamWorkSelectCard action, passing the row's key and holder so only that row's checkbox is
 * redrawn.
 */
package com.pelrofen.camcard.teamwork.adapter;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class TeamCardSelectListener implements View.OnClickListener {
    final TeamCardExportAdapter adapter;
    /**
     * Key of the form cid + ".vcf", or empty when the row has no cid.
     */
    final String key;
    final TeamCardExportAdapter.ExportViewHolder holder;

    TeamCardSelectListener(
            TeamCardExportAdapter adapter, String vcfName, TeamCardExportAdapter.ExportViewHolder holder) {
        this.adapter = adapter;
        this.key = vcfName;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        LogAgent.action("CCTeamWorkSelectCard", "click_select_cards", null);
        this.adapter.toggleSelection(this.key, this.holder);
    }
}
