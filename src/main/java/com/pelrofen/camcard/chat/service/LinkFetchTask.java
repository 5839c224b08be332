/*
 * Resolves the preview data of a link message on a background-priority thread. It polls
 * BlockedIMApi.getLinkMessage for the URL until one of three things happens: a final code arrives,
 * the retry window ends, or a BaseException occurs. It then writes the link message's JSON into
 * the chat message row with the holder's message id. Finally it either queues a thumbnail task on
 * a one-off TaskQueue or logs an event.
 */
package com.pelrofen.camcard.chat.service;

import android.content.ContentValues;
import android.os.Process;

import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.LinkMsgData;

import org.json.JSONException;

class LinkFetchTask implements Runnable {
    final LinkFetcher holder;

    LinkFetchTask(LinkFetcher holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        String link = holder.linkMsg.content.url;
        // state stays 3 when the loop ends on any other code, on an expired window or on a
        // BaseException. ret 0 sets it to 5 and ret 100 sets it to 2.
        int state = 3;
        long tm = System.currentTimeMillis();
        try {
            while (true) {
                // inTime is taken before each call. For example, a 101 answer to a call started at
                // 9.9 s still sleeps and retries. The next 101, at about 11.9 s or later, ends the
                // loop.
                boolean inTime = (System.currentTimeMillis() - tm) <= 10 * 1000;
                LinkMsgData data = BlockedIMApi.getLinkMessage(link);
                if (data.ret == 0) {
                    holder.linkMsg.content = data.data;
                    state = 5;
                    break;
                } else if (data.ret == 100) {
                    state = 2;
                    break;
                } else if (data.ret == 101 && inTime) {
                    // not ready yet on the server, retry after a pause
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        } catch (BaseException e1) {
            e1.printStackTrace();
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("content", holder.linkMsg.toJSONObject().toString());
            cv.put("state", 2);
            holder.context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{holder.messageId});
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (state != 3) {
            // The one-off queue runs the task on its own thread. stop(false) puts a StopTask
            // behind the task, so that thread exits once the task is done.
            final TaskQueue tmpq = new TaskQueue();
            tmpq.enqueue(new TaskQueue.ThumbnailUploadTask(holder.messageId, holder.linkMsg.content.image_url, holder.context));
            tmpq.stop(false);
        } else {
            LogAgent2.logEvent(100100);
        }
    }
}
