/*
 * Returning true consumes every group click, so an expandable list that uses this listener does
 * not expand or collapse a group on tap.
 */
package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickBlocker implements ExpandableListView.OnGroupClickListener {
    GroupClickBlocker(GroupSendActivity groupSendActivity) {
    }

    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
