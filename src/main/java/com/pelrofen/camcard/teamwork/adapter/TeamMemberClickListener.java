/*
 * Handles taps on a member row: when the owning adapter is editable and the member is not an
 * admin, it passes the member's uid to the adapter's MemberClickCallback; any other tap is
 * ignored.
 */
package com.pelrofen.camcard.teamwork.adapter;

import android.view.View;

import com.pelrofen.camcard.teamwork.data.TeamCardItem2;

class TeamMemberClickListener implements View.OnClickListener {
    final TeamMemberAdapter adapter;
    final TeamCardItem2 member;

    TeamMemberClickListener(TeamMemberAdapter adapter, TeamCardItem2 teamCardItem) {
        this.adapter = adapter;
        this.member = teamCardItem;
    }

    @Override
    public void onClick(View view) {
        // editable is read from the adapter at click time, not captured when the row was bound.
        if (adapter.editable) {
            if (!member.isAdmin) {
                adapter.listener.onMemberClick(member.uid);
            }

        }
    }
}
