/*
 * Opens the destination for a tapped deep-search message notification, then updates that message's
 * stored status. A Num of 1 opens a web view on an enterprise-info URL built from the message Id
 * and the profile key. A Num above 1 opens company search with the message keyword. After the
 * launch, MessageContract rows with the message id get status 1, and MessageSyncTask passes the id
 * to CardUpdateHelper on a new thread.
 */
package com.pelrofen.camcard.message.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.message.MsgChannelMsg;
import com.pelrofen.tianshu.message.data.DeepSearchMessage;
import com.pelrofen.webview.WebViewActivity;
import app.util.AppUtils;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras are expected: deepSearchMessage is read at once, and msgChannelMsg is read
        // after a destination is chosen.
        DeepSearchMessage deepSearchMessage = (DeepSearchMessage) intent.getSerializableExtra("EXTRA_DEEP_SEARCH_MESSAGE");
        MsgChannelMsg msgChannelMsg = (MsgChannelMsg) intent.getSerializableExtra("EXTRA_MSG_CHANNEL_MSG");
        Intent targetIntent = null;
        // A Num of 0 or below matches neither branch, so nothing is opened and the status is not
        // touched.
        if (deepSearchMessage.Num == 1) {
            String keyword = deepSearchMessage.Id;
            String profileKey = CloudUtil.getProfileKey(context);
            String url = EnterpriseInfoApi.getInstance().buildRequestUrl(keyword, profileKey, "online_search_msg", null);
            targetIntent = AppUtils.intentWithStringExtra(context, com.pelrofen.webview.WebViewActivity.class, "targeturl", url);
            targetIntent.putExtra("tagetkfkalabel", context.getString(R.string.cc650_view_company_info));
            targetIntent.putExtra("isshowmoremenu", false);
            targetIntent.putExtra("islabelfix", false);
        } else if (deepSearchMessage.Num > 1) {
            targetIntent = new Intent(context, SearchCompanyActivity.class);
            targetIntent.putExtra("EXTRA_KEYWORD_SEARCH", deepSearchMessage.Keyword);
            targetIntent.putExtra("EXTAR_SEARCH_COMPANY_FROM", "online_search_msg");
        }

        // The trace is logged for notification taps even when no destination follows.
        boolean fromNotify = intent.getBooleanExtra("KEY_ACTIVITY_FROM_NOTIFICATION", false);
        if (fromNotify) {
            LogAgent2.trace(101185);
        }

        if (targetIntent == null) {
            return;
        }
        // A receiver's context is not an activity, so NEW_TASK is needed to start one. CLEAR_TOP
        // closes activities above an existing instance of the target in that task.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(targetIntent);

        String msgId = msgChannelMsg.msgid;
        if (!TextUtils.isEmpty(msgId)) {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            context.getContentResolver().update(MessageContract.CONTENT_URI, values, "msg_id=?", new String[]{msgId});

            new Thread(new MessageSyncTask(this, context, msgId)).start();
        }
    }
}
