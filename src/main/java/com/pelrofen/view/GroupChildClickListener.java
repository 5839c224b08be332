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
    final AccountSelectDialog adapter;

    GroupChildClickListener(AccountSelectDialog paramGroup) {
        this.adapter = paramGroup;
    }

    public boolean onChildClick(ExpandableListView paramExpandableListView, View paramView, int paramInt1, int paramInt2, long paramLong) {
        // Each child row must contain a view with android.R.id.checkbox.
        CheckBox localCheckBox = (CheckBox) paramView.findViewById(android.R.id.checkbox);
        AccountSelectDialog.AccountSelectListener listener = adapter.listener;
        // The callback's onCancel runs on every child click, before any state changes.
        if (listener != null) {
            listener.onCancel();
        }
        // Index of the last account, or 0 when there are none. It is compared with paramInt1,
        // which indexes accountAdapter.accounts, so both lists must share order.
        int i = adapter.allAccounts.size();
        if (i > 0) {
            i -= 1;
        }
        localCheckBox.toggle();
        ((GroupData) adapter.adapter.accounts.get(paramInt1).getGroups().get(paramInt2)).setChecked(localCheckBox.isChecked());
        // paramLong is the child row id, which is expected to equal the group id.
        if (paramInt1 == i) {
            // The default group (id -1) and the other groups of the last account exclude each other
            if (paramLong == -1L) {
                if (localCheckBox.isChecked()) {
                    for (GroupData group : ((AccountData) adapter.allAccounts.get(i)).getGroups()) {
                        if (group.getId() != -1L) {
                            group.setChecked(false);
                        }
                    }
                }
            } else if (localCheckBox.isChecked()) {
                for (GroupData group : ((AccountData) adapter.allAccounts.get(i)).getGroups()) {
                    if (group.getId() == -1L) {
                        group.setChecked(false);
                        break;
                    }
                }
            }
            // With no group left checked, fall back to the default group
            AccountData localAccountData = (AccountData) adapter.allAccounts.get(i);
            // The loop stops at the first checked group. The default group is only used when none
            // is checked, and in that case every group is visited.
            GroupData defaultGroup = null;
            boolean noneChecked = true;
            for (GroupData group : localAccountData.getGroups()) {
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
        paramExpandableListView.invalidateViews();
        return true;
    }
}
