/*
 * Runs for one user: it collects that user's unprocessed message ids and drops any it finds from
 * CardUpdateHelper. It then deletes the user's messages through MessageUtil.deleteMessagesByData2,
 * which runs even when no ids were found.
 */
package com.pelrofen.camcard;

import java.util.Arrays;

import app.util.AppUtils;

import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.util.MessageUtil;

class BreakRelationDeleteTask implements Runnable {
    final BcrApplication app;
    final String userId;

    BreakRelationDeleteTask(BcrApplication bcrApplication, String str) {
        app = bcrApplication;
        userId = str;
    }

    public void run() {
        // Priority 10 is Android's THREAD_PRIORITY_BACKGROUND, so this work yields to foreground
        // threads.
        android.os.Process.setThreadPriority(10);
        String[] unprocessedMsgIds = MessageUtil.getUnprocessedMsgIds(app, userId);
        AppUtils.logBuilder(AppUtils.newBuilderOf("user_id >>> "), userId, "BREAK_RELATION_DELETE");
        if (unprocessedMsgIds != null && unprocessedMsgIds.length > 0) {
            String str = "BREAK_RELATION_DELETE";
            Util.d(str, AppUtils.newBuilderOf("msgIdArray >>> ").append(Arrays.toString(unprocessedMsgIds)).toString());
            CardUpdateHelper.removeByIds(unprocessedMsgIds);
        }
        MessageUtil.deleteMessagesByData2(app, userId);
    }
}
