/*
 * Handles the result of an account selection dialog. When accounts are chosen, it starts an upload
 * task that gets both the chosen list and the container it holds, then notifies the listener, if
 * there is one, right after starting the task without waiting for it to finish. Cancel and skip do
 * nothing.
 */
package com.pelrofen.camcard;

import android.content.Context;

import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.tsapp.sync.AccountTasks;
import com.pelrofen.camcard.main.fragments.RemoveGroupListener;
import com.pelrofen.view.AccountSelectDialog;

import java.util.ArrayList;
import java.util.List;

final class AccountDataCallback implements AccountSelectDialog.AccountSelectListener {
    final Context context;
    final ArrayList accounts;
    final RemoveGroupListener fragment;

    AccountDataCallback(Context context, ArrayList container,
            RemoveGroupListener listener) {
        this.context = context;
        this.accounts = container;
        this.fragment = listener;
    }

    @Override
    public void onAccountsSelected(List<AccountData> accounts,
            boolean isDefaultWhenEmpty) {
        // The task's count argument comes from the held container, not from the selected list.
        new AccountTasks.AccountUploadTask(context, this.accounts.size()).execute(
                accounts, this.accounts);
        if (fragment != null) {
            fragment.onTaskFinished();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSkip() {

    }
}
