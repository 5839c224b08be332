/*
 * Click handler for a suggested group name: it logs an event, creates the group, and reloads the
 * group list with that name. It then hides the text view and detaches itself from it.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;
import android.widget.TextView;

import com.pelrofen.log.LogAgent2;

class GroupNameClickListener implements View.OnClickListener {

    final GroupSelectFragment fragment;
    final String groupName;
    final TextView textView;

    GroupNameClickListener(GroupSelectFragment fragment, String gName, TextView textView) {
        this.fragment = fragment;
        this.groupName = gName;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.logEvent(100577);
        fragment.createGroup(groupName, null);
        GroupSelectFragment.reloadGroups(fragment, groupName);
        fragment.hideView(textView);
        // Clearing the listener stops a later click on the same view from creating the group
        // again.
        textView.setOnClickListener(null);
    }
}
