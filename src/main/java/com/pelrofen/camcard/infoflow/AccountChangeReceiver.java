/*
 * Keeps an info-flow list fragment's account id, entity list and accountChanged flag in step with
 * the signed-in account, reacting to account status broadcasts. onReceive ignores intents not
 * aimed at this package. A logout empties the list. A login either records the first account or,
 * when the account is a different one, empties the list before storing the new id.
 */
package com.pelrofen.camcard.infoflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.ChatHelper;

class AccountChangeReceiver extends BroadcastReceiver {
    final InfoFlowListFragment infoFlowFragment;

    AccountChangeReceiver(InfoFlowListFragment fragment) {
        infoFlowFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ChatMediaUtils.logDebug("InfoFlowListFragment", "xxxx onReceive");
        String receiverName = intent.getPackage();
        String myName = context.getPackageName();
        // An intent with no target package, or another app's package, is dropped; TextUtils.equals
        // treats a null package as unequal to this one.
        if (!TextUtils.equals(myName, receiverName)) return;
        if ("com.pelrofen.camcard.ACTION_ACCOUNT_STATUS_CHANGE".equals(intent.getAction())) {
            String state = intent.getStringExtra("EXTRA_ACCOUNT_STATUS");
            if ("ACCOUNT_LOGOUT".equals(state)) {
                // An empty id is what the login branch later checks to tell a first sign-in from a
                // switch of account.
                infoFlowFragment.accountId = "";
                infoFlowFragment.entities.clear();
                infoFlowFragment.adapter.notifyDataSetChanged();
                return;
            } else if ("ACCOUNT_LOGIN".equals(state)) {
                // With no earlier account the current list is kept and only accountChanged is
                // raised; for example, id "" followed by a login as A keeps the entities and sets
                // the flag.
                if (TextUtils.isEmpty(infoFlowFragment.accountId)) {
                    infoFlowFragment.accountId = ChatHelper.getAccountId();
                    infoFlowFragment.accountChanged = true;
                } else {
                    String newAccount = ChatHelper.getAccountId();
                    // Only a different account clears the list and raises the flag; a login again
                    // as the same account leaves both alone, though the id is written again.
                    if (!TextUtils.equals(infoFlowFragment.accountId, newAccount)) {
                        infoFlowFragment.entities.clear();
                        infoFlowFragment.adapter.notifyDataSetChanged();
                        infoFlowFragment.accountChanged = true;
                    }
                    infoFlowFragment.accountId = newAccount;
                }
                return;
            }
        }
    }
}
