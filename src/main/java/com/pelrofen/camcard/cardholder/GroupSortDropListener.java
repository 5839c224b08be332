/*
 * Moves a dragged group in GroupSortManagerActivity and logs the drop. Drops onto the same row do
 * nothing.
 */
package com.pelrofen.camcard.cardholder;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.view.TouchInterceptor;

class GroupSortDropListener implements TouchInterceptor.DropListener {
    final GroupSortManagerActivity activity;

    GroupSortDropListener(GroupSortManagerActivity groupSortManagerActivity) {
        activity = groupSortManagerActivity;
    }

    public void drop(int from, int to) {
        if (from != to) {
            LogAgent2.logEvent(2106);
            LogAgent2.logEvent(5004);
            activity.moveGroup(from, to);
            // sortLogged makes event 101041 fire only once, on the first real move.
            if (!activity.sortLogged) {
                activity.sortLogged = true;
                LogAgent2.logEvent(101041);
            }
        }
    }
}
