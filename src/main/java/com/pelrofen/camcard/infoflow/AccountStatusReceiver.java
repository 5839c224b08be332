/*
 * Keeps an info-flow list fragment in step with account login and logout broadcasts. On logout it
 * forgets the account and empties the list. On login it records the current user id and flags a
 * reload when there was no account before or the account has changed.
 */
package com.pelrofen.camcard.infoflow;



import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.ChatHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;


class AccountStatusReceiver extends BroadcastReceiver {
    final InfoFlowListFragment fragment;

    AccountStatusReceiver(InfoFlowListFragment infoFlowListFragment) {
        fragment = infoFlowListFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ChatMediaUtils.logDebug("InfoFlowListFragment", "xxxx onReceive");
        String packageName = intent.getPackage();
        // Broadcasts aimed at another package, or with no package set, are ignored.
        if (!TextUtils.equals(context.getPackageName(), packageName))
            return;
        String action = intent.getAction();
        if ("com.pelrofen.camcard.ACTION_ACCOUNT_STATUS_CHANGE".equals(action)) {
            String status = intent.getStringExtra("EXTRA_ACCOUNT_STATUS");
            if ("ACCOUNT_LOGOUT".equals(status)) {
                fragment.accountId = "";
                fragment.dataList.clear();
                fragment.adapter.notifyDataSetChanged();
            } else if ("ACCOUNT_LOGIN".equals(status)) {
                // With no stored account, as after a logout, only a reload is flagged and the list
                // is not cleared here.
                if (TextUtils.isEmpty(fragment.accountId)) {
                    fragment.accountId = ChatHelper.getUserId();
                    fragment.reloadRequired = true;
                } else {
                    String newAccount = ChatHelper.getUserId();
                    // A different user id means the shown items belong to another account, so they
                    // are dropped before the reload.
                    if (!TextUtils.equals(fragment.accountId, newAccount)) {
                        fragment.dataList.clear();
                        fragment.adapter.notifyDataSetChanged();
                        fragment.reloadRequired = true;
                    }
                    fragment.accountId = newAccount;
                }
            }
        }
    }
}
