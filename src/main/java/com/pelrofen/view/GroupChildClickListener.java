package com.pelrofen.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;

/**
 * Handles a click on a group row: it toggles the row's checkbox, stores the state in the
 * GroupData, and consumes the click.
 */
class GroupChildClickListener
        implements ExpandableListView.OnChildClickListener {
    final AccountSelectDialog owner;

    GroupChildClickListener(AccountSelectDialog dialog) {
        this.owner = dialog;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Each child row must contain a view with android.R.id.checkbox.
        CheckBox checkBox = (CheckBox) v.findViewById(android.R.id.checkbox);
        AccountSelectDialog.AccountSelectListener listener = owner.listener;
        // The callback's onCancel runs on every child click, before any state changes.
        if (listener != null) {
            listener.onCancel();
        }
        // Index of the last account, or 0 when there are none. It is compared with groupPosition,
        // which indexes owner.adapter.accounts, so both lists must share order.
        int i = owner.allAccounts.size();
        if (i > 0) {
            i -= 1;
        }
        checkBox.toggle();
        owner.adapter.accounts.get(groupPosition).getGroups().get(childPosition).setChecked(checkBox.isChecked());
        // id is the child row id, which is expected to equal the group id.
        if (groupPosition == i) {
            // The default group (id -1) and the other groups of the last account exclude each other
            if (id == -1L) {
                if (checkBox.isChecked()) {
                    for (GroupData group : owner.allAccounts.get(i).getGroups()) {
                        if (group.getId() != -1L) {
                            group.setChecked(false);
                        }
                    }
                }
            } else if (checkBox.isChecked()) {
                for (GroupData group : owner.allAccounts.get(i).getGroups()) {
                    if (group.getId() == -1L) {
                        group.setChecked(false);
                        break;
                    }
                }
            }
            // With no group left checked, fall back to the default group
            AccountData lastAccount = owner.allAccounts.get(i);
            // The loop stops at the first checked group. The default group is only used when none
            // is checked, and in that case every group is visited.
            GroupData defaultGroup = null;
            boolean noneChecked = true;
            for (GroupData group : lastAccount.getGroups()) {
                if (group.getId() == -1L) {
                    defaultGroup = group;
                }
                if (group.isChecked()) {
                    noneChecked = false;
                    break;
                }
            }
            if (noneChecked && defaultGroup != null) {
                defaultGroup.setChecked(true);
            }
        }
        // Returning true marks the click as handled.
        parent.invalidateViews();
        return true;
    }
}
