/*
 * Toggles an account's selection from the account-row check box of an expandable list. The clicked
 * view's tag is the account's index in the list adapter's accounts. Checking selects the account,
 * and unchecking deselects it and every one of its groups. The change reaches the screen through
 * an InvalidateRunnable posted on the handler, which redraws the list 100 ms later.
 */
package com.pelrofen.view;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.log.LogAgent2;

import java.util.List;

class GroupCheckClickListener
        implements View.OnClickListener {
    final AccountSelectDialog owner;
    final ExpandableListView listView;
    final Handler handler;

    GroupCheckClickListener(AccountSelectDialog dialog, ExpandableListView listView, Handler handler) {
        owner = dialog;
        this.listView = listView;
        this.handler = handler;
    }

    public void onClick(View v) {
        int i = (Integer) v.getTag();
        CheckBox checkBox = (CheckBox) v;
        AccountSelectDialog.AccountAdapter adapter = (AccountSelectDialog.AccountAdapter) listView.getExpandableListAdapter();
        // When owner.needHolderAccount is set, the last account cannot be unselected: its box is
        // forced back on and no state changes.
        if (owner.needHolderAccount && adapter != null && adapter.accounts.size() - 1 == i) {
            checkBox.setChecked(true);
            return;
        }
        AccountData account = adapter.accounts.get(i);
        if (account == null) {
            return;
        }
        if (checkBox.isChecked()) {
            LogAgent2.trace(100564);
            // A single default group (id -1) gets checked along with its account
            if (!account.isGroupsChecked() && account.getGroups().size() == 1
                    && account.getGroups().get(0).getId() == -1L) {
                account.getGroups().get(0).setChecked(true);
            }
            account.setAccountCheck(true);
        } else {
            // Clearing the groups along with the account leaves no group checked under an
            // unselected account.
            account.setAccountCheck(false);
            List<GroupData> groups = account.getGroups();
            if (groups != null) {
                for (GroupData group : groups) {
                    group.setChecked(false);
                }
            }
        }
        handler.postDelayed(new InvalidateRunnable(this), 100L);
    }
}
