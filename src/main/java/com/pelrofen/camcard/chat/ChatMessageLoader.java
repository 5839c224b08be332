/*
 * Builds summary data for notification list rows on one background thread and hands it back
 * through a Handler. loadHolder tags the row view with "sessionId_timestamp". It either serves
 * cached MessageViewData at once or pushes a LoadTask onto the head of the queue. run() pops
 * tasks, queries the session's newest message, builds MessageViewData (which also reads group or
 * contact tables and may write the session icon), caches it, and posts a MessageViewUpdater unless
 * the view's tag has changed. The queue is both the lock and the wake-up signal between callers
 * and the loader thread.
 */
package com.pelrofen.camcard.chat;


import androidx.collection.LruCache;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.CardContract.Groups;
import com.pelrofen.camcard.provider.CardContract.Messages;
import com.pelrofen.camcard.provider.CardContract.Session;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class ChatMessageLoader implements Runnable {

    /**
     * There is one instance per process: getInstance keeps the context and handler from its first
     * call, and later arguments are ignored.
     */
    private static ChatMessageLoader instance;
    /**
     * Limits how many pending row requests are kept. Past this size, loadHolder discards the
     * oldest request.
     */
    private int maxQueueSize = 12;
    private LinkedList<LoadTask> queue = null;
    private Thread loaderThread = null;
    private Context context=null;
    // loaded view data, keyed by "sessionId_time"
    private LruCache<Object, MessageViewData> cache = new LruCache<Object, MessageViewData>(200);
    /**
     * The handler that MessageViewUpdater is posted to, so view updates run on that handler's
     * thread rather than on the loader thread.
     */
    private Handler handler = null;
    private boolean running = true;

    private ChatMessageLoader(Context context, Handler handler) {
        this.context = context;
        queue = new LinkedList<LoadTask>();
        loaderThread = new Thread(this, "MessageHolderLoader");
        loaderThread.start();
        this.handler = handler;
    }

    @Override
    public void run() {
        while (running) {
            LoadTask task = null;
            synchronized (queue) {
                // The loop re-checks after each wake-up, so a notify with an empty queue or a
                // spurious wake-up goes back to waiting. An interrupt is only logged.
                while (running && queue.size() <= 0) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!running) {
                    break;
                }
                // loadHolder adds at the head, so this takes the most recently bound row first.
                task = queue.removeFirst();
            }
            // The cache is checked again here because an earlier task with the same key may have
            // filled it while this task was waiting.
            MessageViewData messageViewData = cache.get(task.key);
            if (messageViewData == null) {
                String[] columns = {
                        "state",
                        "type",
                        "content"
                };
                // For session 42 the selection becomes "session_id=42", and the sort order with
                // LIMIT 1 keeps only the row with the highest _id.
                String selection = AppUtils.newBuilderOf("session_id=").append(task.id).toString();

                // The query runs outside the queue lock, so loadHolder is not blocked by database
                // work. A null cursor is tolerated by MessageViewData, which also closes the
                // cursor.
                Cursor cursor = context.getContentResolver().query(
                        Messages.CONTENT_URI, columns,

                        selection, null, "_id DESC LIMIT 1");
                messageViewData = new MessageViewData(cursor, task.type, (int) task.id, task.fromName, task.contactInfo, task.content);
                // The result is cached even when the view has since been reused, so a later bind
                // of the same row hits the cache.
                cache.put(task.key, messageViewData);
            }

            // the view may have been rebound to another item meanwhile
            if (!task.view.getTag(R.id.messageViewholder_id).equals(task.key)) {
                continue;
            }
            handler.post(new MessageViewUpdater(this, task, messageViewData));
        }
    }

    /**
     * Drops the cached view data of the given session.
     */
    public void invalidate(long sessionId) {
        Context context = this.context;
        // Rebuilds the cache key from the session's stored time, for example session 42 with time
        // 1000 gives "42_1000". It removes an entry only if loadHolder built that key from the
        // same timestamp. A missing session row or a null cursor removes nothing.
        String selection = AppUtils.concatStringLong("_id=", sessionId);
        Cursor cursor = context.getContentResolver().query(Session.CONTENT_URI, new String[]{
                "time",
        }, selection,
                null, null);
        String deleteKey = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                deleteKey = sessionId + "_" + cursor.getLong(0);
            }
            cursor.close();
        }

        if (!TextUtils.isEmpty(deleteKey)) {
            cache.remove(deleteKey);
        }
    }

    /**
     * One row's load request. Its key has the same form as the tag loadHolder puts on the view,
     * which is what run() compares against.
     */
    public static class LoadTask {

        String key = null;
        private long id = -1;
        View view = null;
        MessageCallback callback = null;
        private String fromName = null;
        private ContactInfo contactInfo = null;
        private String content = null;
        private int type;

        public LoadTask(long id, View view,
                        MessageCallback callback, long time, int type, String fromName, ContactInfo contactInfo, String content) {
            this.id = id;
            this.view = view;
            this.callback = callback;
            // Id 42 with time 1000 gives the key "42_1000".
            key = id + "_" + time;
            this.type = type;
            this.fromName = fromName;
            this.contactInfo = contactInfo;
            this.content = content;
        }

    }

    public static ChatMessageLoader getInstance(Context context, Handler handler) {
        if (instance == null) {
            synchronized (ChatMessageLoader.class) {
                if (instance == null) {
                    // Stores the application context rather than the caller's, so the long-lived
                    // singleton and its thread do not hold on to an Activity.
                    instance = new ChatMessageLoader(context.getApplicationContext(), handler);
                }
            }
        }

        return instance;
    }

    public void loadHolder(NotificationFragment.NotificationItem notify, View view, ContactInfo contactInfo, MessageCallback callback) {
        // Rows with a session id of 0 or less, or with no view, are ignored.
        if (notify.sessionId <= 0 || view == null) {
            return;
        }
        String viewTag = null;
        viewTag = notify.sessionId + "_" + notify.timestamp;

        MessageViewData messageViewData = cache.get(viewTag);
        if (messageViewData != null) {
            // The tag is set even on a cache hit, so any task still queued for this reused view
            // under an older key fails run()'s tag check and is skipped.
            view.setTag(R.id.messageViewholder_id, viewTag);
            ((NotificationMessageCallback) callback).onMessageLoaded(view, messageViewData);
            return;
        }
        synchronized (queue) {
            view.setTag(R.id.messageViewholder_id, viewTag);
            // The row's peer or group id (groupId) is passed as fromName, and its icon (avatarPath)
            // as content, which MessageViewData receives as avatarPath.
            queue.addFirst(new LoadTask(notify.sessionId, view, callback, notify.timestamp, notify.type, notify.groupId, contactInfo, notify.avatarPath));
            // Once a 13th request is added, the tail, which holds the oldest request, is dropped.
            if (queue.size() > maxQueueSize) {
                queue.removeLast();
            }
            // Wakes the loader thread if it is blocked in queue.wait.
            queue.notify();
        }
    }

    /**
     * Inner class that uses the loader's context for its lookups. It is built only on the loader
     * thread.
     */
    public class MessageViewData {
        String text = null;
        int state = 0;
        int type = 0;
        boolean remindEnabled = true;
        int memberCount = 0;
        ContactInfo contactInfo = null;
        String avatarPath = null;
        int msgType;
        String fromName;

        public MessageViewData(Cursor cursor, int sessionType, int sessionId, String fromName, ContactInfo contactInfo, String avatarPath) {
            type = ChatHelper.getMessageType(context, sessionId);

            // For group sessions (type 1), fromName holds the group id. The remind flag comes from
            // that group's row and defaults to true when the row is absent. contactInfo and
            // avatarPath are not set in this branch.
            if (sessionType == 1) {
                memberCount = ChatHelper.getMemberCount(context, fromName, contactInfo.getUserId());
                Uri uri = Groups.CONTENT_URI;
                String str = "gid=?";
                String[] strings = {fromName};
                Cursor c = context.getContentResolver().query(uri, null, str, strings, null);
                boolean remindEnabled = true;
                if (c != null) {
                    remindEnabled = !c.moveToFirst() || c.getInt(
                            c.getColumnIndex("remind")) == 1;
                    c.close();
                }
                this.remindEnabled = remindEnabled;
            } else if (sessionType == 0) {
                this.remindEnabled = ChatHelper.isSessionRemind(context, fromName);
                long cardId = ChatHelper.getContactIdByUserId(context, fromName);
                if (cardId > 0) {
                    this.contactInfo = ChatHelper.getContactInfo(cardId);
                    this.contactInfo.setUserId(fromName);
                }
                if (this.contactInfo != null) {
                    this.avatarPath = this.contactInfo.getAvatarLocalPath();
                }
            }

            // Reads the single newest message. Columns 0 to 2 follow the state, type, content
            // order of the projection built in run().
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    state = cursor.getInt(0);
                    msgType = cursor.getInt(1);
                    String content = cursor.getString(2);
                    if (!TextUtils.isEmpty(content)) {
                        // Message types -1 and -2 store plain text. Every other type is JSON
                        // parsed through AbstractMessge. A parse failure leaves text null.
                        if (msgType == -1
                                || msgType == -2) {
                            text = content;
                            this.fromName = null;
                        } else {
                            try {
                                AbstractMessge message = AbstractMessge.parseInternal(new JSONObject(content));
                                this.fromName = message.from_name;
                                this.text = ChatHelper.getMessageText(context, message);
                                // in group chats the sender's name is put before the text
                                if (sessionType == 1 && !TextUtils.isEmpty(this.fromName) && !TextUtils.isEmpty(this.text))
                                    this.text = this.fromName + ": " + this.text;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                cursor.close();
            }

            // For one-to-one sessions, a resolved avatar that differs from the icon passed in is
            // written back to the session row. For example, a stored null with a contact photo
            // path stores the path, and a stored path with no contact card stores null.
            if(!TextUtils.equals(avatarPath,this.avatarPath) && sessionType == 0){
                String where = AppUtils.concatStringInt("_id=",sessionId);
                ContentValues values = new ContentValues();
                values.put("icon",this.avatarPath);
                context.getContentResolver().update(Session.CONTENT_URI,values,where,null);
            }
        }
    }

    /**
     * Has no methods. loadHolder casts it to NotificationMessageCallback before use.
     */
    public interface MessageCallback {

    }

}
