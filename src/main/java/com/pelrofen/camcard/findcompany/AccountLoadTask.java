/*
 * The handler keeps no state of its own: each message writes into the activity's employees list,
 * separator position, empty view and adapter. It runs on the main looper, so worker threads can
 * post results that end up changing views. Every message is dropped once the activity is
 * finishing.
 */
package com.pelrofen.camcard.findcompany;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.enterpriseinfo.EmployeeItem;
import com.pelrofen.tianshu.enterpriseinfo.EmployeeListResult;

import java.util.Collections;

/**
 * The employee list's handler: 1001 the loaded list (obj the EmployeeListResult), 1004 no
 * network, 1005 an exchange request sent, 1006 a request failed, 1007 a request refused (ret 112).
 */
class AccountLoadTask extends Handler {
    final EmployeelistActivity activity;

    AccountLoadTask(EmployeelistActivity activity) {
        // The main looper is bound here whatever thread builds the handler, so handleMessage
        // always runs where views may be changed.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A closing activity's views and toasts are no longer touched.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1001: {
                activity.progressBar.setVisibility(View.GONE);
                EmployeeListResult result = (EmployeeListResult) msg.obj;
                // The list is cleared before filling, so a result with a nonzero code or no data
                // shows an empty list rather than stale rows.
                activity.employees.clear();
                if (result != null && result.code == 0 && result.data != null) {
                    Collections.addAll(activity.employees, result.data);
                }
                // The separator heads the first row that is neither the user nor a card in the
                // holder.
                activity.separatorPosition = activity.employees.size();
                // With rows [card_type 1, the user, another, another], the separator goes to 2;
                // when no row qualifies, it stays at the list's size, past the last row.
                for (int i = 0; i < activity.employees.size(); i++) {
                    EmployeeItem item = activity.employees.get(i);
                    if (item.card_type != 1 && !TextUtils.equals(activity.myUserId, item.getUser_id())) {
                        activity.separatorPosition = i;
                        break;
                    }
                }
                activity.emptyView.setVisibility(activity.employees.isEmpty() ? View.VISIBLE : View.GONE);
                activity.adapter.notifyDataSetChanged();
                break;
            }
            // Without network the earlier list stays; only the spinner goes, and the empty view
            // follows that list.
            case 1004:
                activity.progressBar.setVisibility(View.GONE);
                activity.emptyView.setVisibility(activity.employees.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 1005:
                Toast.makeText(activity, R.string.cc656_btn_sent, Toast.LENGTH_SHORT).show();
                activity.adapter.notifyDataSetChanged();
                break;
            case 1007:
                Toast.makeText(activity, R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
                break;
            default:
                // The default branch shows a toast only for 1006 and ignores every other code.
                if (msg.what == 1006) {
                    Toast.makeText(activity, R.string.c_tips_msg_send_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
