/*
 * Runs Task objects one at a time on a single worker thread started by the constructor, taking
 * them from an unbounded LinkedBlockingQueue. Most tasks fetch or send a file through BlockedIMApi
 * or DownloadUtil. Afterwards they write a state into the chat message row for their message id,
 * update another table, or notify observers. enqueue adds work, and isQueued checks both the
 * running task and the pending ones through each task's equals. stop places a StopTask, which ends
 * the worker when it is reached. RuntimeExceptions from a task are caught, so one failing task
 * does not stop the queue.
 */
package com.pelrofen.camcard.chat.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.encryptfile.ISEncryptFile;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue implements Runnable {
    /**
     * Unbounded, so enqueue's add never blocks or fails for capacity. isQueued reads it from
     * caller threads while the worker takes from it.
     */
    private LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();

    /**
     * Set by the worker thread to the task being executed, and reset to null after the task
     * returns or throws a RuntimeException. isQueued reads it from other threads.
     */
    private Task current = null;

    /**
     * One unit of work, run on the worker thread. execute cannot throw checked exceptions, and any
     * RuntimeException it throws is printed by run before the next task starts.
     */
    public static interface Task {
        public void execute();
    }

    /**
     * Receives the outcome of a FileUploadTask together with its message id and the code the
     * caller supplied.
     */
    public static interface UploadCallback {
        public void onResult(boolean result, String messageId, int code);
    }

    /**
     * Passes filePath with 1, 320, 320 to BlockedIMApi.downloadThumbnail for the IM original-image
     * directory. It then sets the message row's state to 2 on success or 3 after a BaseException.
     */
    public static class ThumbnailDownloadTask implements Task {
        public String messageId;
        public String filePath;
        Context context;
        public ThumbnailDownloadTask(String msgId, String imagePath, Context context) {
            this.messageId = msgId;
            this.filePath = imagePath;
            this.context = context;
        }
        
        @Override
        public void execute() {
            boolean success = false;
            try {
                BlockedIMApi.downloadThumbnail(Const.imOriginalDir, filePath, 1, 320, 320);
                success = true;
            } catch (BaseException e) {
                e.printStackTrace();
            }
            ContentValues cv = new ContentValues();
            cv.put("state", success ? 2 : 3);
            context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{messageId});
        }
        
        @Override
        public boolean equals(Object o) {
            // Two tasks are equal when their message ids match; TextUtils.equals also treats two
            // nulls as equal. isQueued depends on this to find a pending task for the same
            // message.
            if (o instanceof ThumbnailDownloadTask) {
                return TextUtils.equals(messageId, ((ThumbnailDownloadTask)o).messageId);
            }
            return false;
        }
    }

    /**
     * Downloads an avatar from url to the IM original-image directory plus fileName. It then
     * evicts that path from the avatar cache and runs the callback, even when the download threw.
     */
    public static class FileDownloadTask implements Task {
        private String fileName;
        private String url;
        private Runnable callback = null;
        
        public FileDownloadTask(String fileName, String url, Runnable callback) {
            this.fileName = fileName;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void execute() {
            String filePath = Const.imOriginalDir + fileName;
            try {
                BlockedIMApi.downloadAvatar(url, filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AvatarLoader.getInstance(null).removeFromCache(filePath);
            if (callback != null) callback.run();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FileDownloadTask) {
                // Equality is by url alone, so a task for the same url with a different fileName
                // still counts as already queued.
                return TextUtils.equals(url, ((FileDownloadTask)o).url);
            }
            return false;
        }
    }

    /**
     * Passes imageUrl with 1, 320, 320 to BlockedIMApi.downloadThumbnail for Const.FILE_DIR and
     * then sets the row's state to 2. An empty or null imageUrl does nothing, and a BaseException
     * is printed with no state written.
     */
    public static class ThumbnailUploadTask implements Task {

        public String messageId;
        public String imageUrl;
        Context context;
        
        public ThumbnailUploadTask(String msgId, String imageUrl, Context context) {
            this.messageId = msgId;
            this.imageUrl = imageUrl;
            this.context = context;
        }
        
        @Override
        public void execute() {
            try {
                if (!TextUtils.isEmpty(imageUrl)) {
                    BlockedIMApi.downloadThumbnail(Const.FILE_DIR, imageUrl, 1, 320, 320);
                    ContentValues cv = new ContentValues();
                    cv.put("state", 2);
                    context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{messageId});
                }
            } catch (BaseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ThumbnailUploadTask) {
                return TextUtils.equals(messageId, ((ThumbnailUploadTask)o).messageId);
            }
            return false;
        }
    }

    public static class ShareCardImageTask implements Task {
        public String messageId;
        public String imageUrl;
        Context context;
        
        public ShareCardImageTask(String msgId, String imageUrl, Context context) {
            this.messageId = msgId;
            this.imageUrl = imageUrl;
            this.context = context;
        }

        @Override
        public void execute() {
            // An empty or null imageUrl skips both the download and the state update.
            if (!TextUtils.isEmpty(imageUrl)) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The file is saved under the IM original-image directory using imageUrl as
                    // its name, from the multimedia URL that InfoFlowUtil builds from the same
                    // value.
                    DownloadUtil.saveUrlToFile(InfoFlowUtil.getMultimediaUrl(imageUrl), Const.imOriginalDir + imageUrl);
                }
                ContentValues cv = new ContentValues();
                cv.put("state", 2);
                context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{messageId});
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ShareCardImageTask) {
                return TextUtils.equals(messageId, ((ShareCardImageTask)o).messageId);
            }
            return false;
        }
    }

    /**
     * Same fetch as ThumbnailUploadTask, but the target is the IM original-image directory. On
     * failure it writes state 3 to the message row.
     */
    public static class ImageDownloadTask implements Task {

        public String messageId;
        public String imageUrl;
        Context context;
        
        public ImageDownloadTask(String msgId, String imageUrl, Context context) {
            this.messageId = msgId;
            this.imageUrl = imageUrl;
            this.context = context;
        }
        
        @Override
        public void execute() {
            try {
                if (!TextUtils.isEmpty(imageUrl)) {
                    BlockedIMApi.downloadThumbnail(Const.imOriginalDir, imageUrl, 1, 320, 320);
                    ContentValues cv = new ContentValues();
                    cv.put("state", 2);
                    context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{messageId});
                }
            } catch (BaseException e) {
                // A BaseException marks the row 3, whereas ThumbnailUploadTask leaves the row
                // unchanged in that case.
                e.printStackTrace();
                ContentValues cv = new ContentValues();
                cv.put("state", 3);
                context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{messageId});
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ImageDownloadTask) {
                return TextUtils.equals(messageId, ((ImageDownloadTask)o).messageId);
            }
            return false;
        }
    }

    /**
     * Sends a local icon file through BlockedIMApi.uploadFile to apiPath, identified by id and the
     * name of its id column. There is no equals override, so isQueued matches only this same
     * instance.
     */
    public static class GroupIconUpdateTask implements Task {

        private String apiPath;
        private String id;
        private String idColumn;
        private String fileName;
        private String iconValue;
        private ContentResolver resolver;
        private boolean updateIcon = false;
        private boolean enabled = true;
        private Runnable callback = null;

        public GroupIconUpdateTask(ContentResolver resolver, String apiPath,
                                   String id, String idColumn, String fileName, String iconValue,
                                   boolean updateDatabase, boolean enabled, Runnable callback) {
            this.apiPath = apiPath;
            this.id = id;
            this.idColumn = idColumn;
            this.fileName = fileName;
            this.iconValue = iconValue;
            this.resolver = resolver;
            this.updateIcon = updateDatabase;
            this.enabled = enabled;
            this.callback = callback;
        }

        @Override
        public void execute() {
            if (enabled) {
                try {
                    String filePath;
                    // A uid column names the file by the id itself, and any other column uses
                    // fileName. For example, idColumn "uid" with id "u7" gives imOriginalDir +
                    // "u7" whatever fileName holds.
                    if (idColumn.equals("uid")){
                        filePath = Const.imOriginalDir + id;
                    } else {
                        filePath = Const.imOriginalDir + fileName;
                    }
                    BlockedIMApi.uploadFile(apiPath, id, idColumn, filePath);
                    // The group_members icon column is rewritten only when updateDatabase was true
                    // and the id is a uid. Rows are matched by that uid, and the cached image for
                    // the file is evicted first.
                    if (updateIcon && idColumn.equals("uid")) {
                        AvatarLoader.getInstance(null).removeFromCache(filePath);
                        ContentValues cv = new ContentValues();
                        cv.put("icon", iconValue);
                        resolver.update(CardContract.GroupMembers.CONTENT_URI, cv, "uid=?", new String[]{id});
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            }
            // The callback also runs when the task is disabled or when uploadFile threw a
            // BaseException.
            if (callback != null) callback.run();
        }
    }

    /**
     * Passes filePath with 1, -1, -1 to BlockedIMApi.downloadThumbnail. On success it sets data1
     * to 1 on the message row, then reports the outcome to the optional callback.
     */
    public static class FileUploadTask implements Task {

        private String messageId;
        private String filePath;
        private int code;
        private Context context;
        private UploadCallback callback;

        public FileUploadTask(String messageId, String filePath, int code, Context context, UploadCallback callback) {
            this.messageId = messageId;
            this.filePath = filePath;
            this.code = code;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void execute() {
            boolean success = false;
            try {
                BlockedIMApi.downloadThumbnail(Const.imOriginalDir, filePath, 1, -1, -1);
                success = true;
            } catch (BaseException e) {
                e.printStackTrace();
            }
            if (success) {
                ContentValues cv = new ContentValues();
                cv.put("data1", 1);
                context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{messageId});
            }
            // The callback gets both outcomes, carrying back the code supplied at construction
            // unchanged.
            if (callback != null) callback.onResult(success, messageId, code);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FileUploadTask) {
                return TextUtils.equals(messageId, ((FileUploadTask)o).messageId);
            }
            return false;
        }
        
        
    }
    
    /**
     * Passes filePath with 3, -1, -1 to BlockedIMApi.downloadThumbnail. It then encrypts the file
     * at imOriginalDir + filePath, using that one path as both source and target. State becomes 2
     * on success or 3 after a BaseException.
     */
    public static class FileEncryptTask implements Task {

        public String messageId;
        public String filePath;
        Context context;
        
        public FileEncryptTask(String msgId, String imagePath, Context context) {
            this.messageId = msgId;
            this.filePath = imagePath;
            this.context = context;
        }
        
        @Override
        public void execute() {
            boolean success = false;
            try {
                // A BaseException here skips the encryption step and leads straight to state 3.
                BlockedIMApi.downloadThumbnail(Const.imOriginalDir, filePath, 3, -1, -1);
                String encryptedPath = Const.imOriginalDir + filePath;
                ISEncryptFile.EncryptFileToFile(encryptedPath, encryptedPath);
                success = true;
            } catch (BaseException e) {
                e.printStackTrace();
            }
            ContentValues cv = new ContentValues();
            cv.put("state", success ? 2 : 3);
            context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{messageId});
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FileEncryptTask) {
                return TextUtils.equals(messageId, ((FileEncryptTask)o).messageId);
            }
            return false;
        }
    }

    /**
     * Fetches filePath into Const.FILE_DIR, then has ChatMediaUtils.decryptVcardPhoto read that
     * copy and write to the same name under the IM original-image directory.
     */
    public static class MediaConvertTask implements Task {

        public String messageId;
        public String filePath;
        Context context;

        public MediaConvertTask(String msgId, String imagePath, Context context) {
            this.messageId = msgId;
            this.filePath = imagePath;
            this.context = context;
        }

        @Override
        public void execute() {
            boolean success = false;
            ChatMediaUtils.ContactUidHolder uidHolder = null;
            try {
                BlockedIMApi.downloadThumbnail(Const.FILE_DIR, filePath, 2, -1, -1);
                uidHolder = ChatMediaUtils.decryptVcardPhoto(Const.FILE_DIR + filePath, Const.imOriginalDir + filePath);
                success = true;
            } catch (BaseException e) {
                e.printStackTrace();
            }
            ContentValues cv = new ContentValues();
            cv.put("state", success ? 2 : 3);
            // data1 is written only when a holder came back. After a BaseException, or when the
            // holder is null, the column keeps its old value while state is still updated.
            if (uidHolder != null) {
                cv.put("data1", uidHolder.uid);
            }
            context.getContentResolver().update(CardContract.ChatMessage.CONTENT_URI, cv, "message_id=?", new String[]{messageId});
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof MediaConvertTask) {
                return TextUtils.equals(messageId, ((MediaConvertTask) o).messageId);
            }
            return false;
        }
    }
    
    /**
     * Handles an avatar for a user id, either by flagging a matching friend row or by downloading
     * the picture directly. There is no equals override, so isQueued matches only this same
     * instance.
     */
    public static class AvatarDownloadTask implements Task {

        public String userId;
        private Context context;
        public AvatarDownloadTask(Context context, String userId) {
            this.context = context;
            this.userId = userId;
        }
        
        @Override
        public void execute() {
            Cursor cursor = context.getContentResolver().query(CardContract.Friend.CONTENT_URI, new String[] {
                "_id"
            }, "user_id = ? AND type=0",
                    new String[] {
                        userId
                    }, null);
            // -1 means no friend row matched. Only a positive _id takes the update branch below.
            long id = -1;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
                cursor.close();
            }

            // For a known friend of type 0, data2 on that row is set back to 0 and the registered
            // chat callbacks refresh. No download happens in this case.
            if (id > 0) {
                ContentValues cv = new ContentValues();
                cv.put("data2", 0);
                String selection = "_id=" + id;
                context.getContentResolver().update(CardContract.Friend.CONTENT_URI, cv, selection, null);
                ChatCallbackHolder.getInstance().getCallbacks().refresh();
            } else {
                // For a user with no matching row, the contact is fetched through CardServiceApi.
                // An empty avatar URL skips the download.
                ContactInfo contact = CardServiceApi.fetchContactByUserId(userId);
                if (!TextUtils.isEmpty(contact.buildAvatarUrl())) {
                    String filePath = Const.imOriginalDir + userId;
                    DownloadUtil.saveUrlToFile(contact.buildAvatarUrl(), filePath);
                     // Evicting the cached bitmap for this path follows the save, so a later
                     // avatar load for the path cannot hit the older cached image.
                     AvatarLoader.getInstance(null).removeFromCache(filePath);
                }
            }
        }
    }

    /**
     * Downloads a group's head picture to the IM original-image directory, named by the group id,
     * and evicts its cached bitmap. There is no equals override, so isQueued matches only this
     * same instance.
     */
    public static class GroupHeadDownloadTask implements Task {

        public String groupId;
        private ContentResolver resolver;
        public GroupHeadDownloadTask(ContentResolver resolver, String groupId) {
            this.resolver = resolver;
            this.groupId = groupId;
        }

        @Override
        public void execute() {
            // The request URL is the current user's CCIM API base followed by the group-head path
            // with the group id as the gid query value.
            String uri = TianShuAPI.getUserInfo().getCCIMAPI() + "/get_group_head_picture2?gid=" + groupId;
            File file = new File(Const.imOriginalDir + groupId);
            DownloadUtil.saveUrlToFile(uri, file.getAbsolutePath());
            // Only the file on disk decides what happens next. A non-empty file triggers cache
            // eviction and a session notification, an empty file is deleted, and a missing file
            // causes no action.
            if (file.exists()) {
                if (file.length() > 0) {
                    AvatarLoader.getInstance(null).removeFromCache(file.getAbsolutePath());
                    resolver.notifyChange(CardContract.SessionWithMessage.CONTENT_URI, null);
                } else {
                    // drop an empty download
                    file.delete();
                }
            }
        }
    }
    
    /**
     * Each instance starts its own worker thread at once. Unless stop is called, that thread stays
     * blocked in take after the queue drains.
     */
    public TaskQueue() {
        new Thread(this).start();
    }

    /**
     * With clear true, pending tasks are discarded first. The StopTask goes to the tail, so with
     * clear false every task already queued runs before the worker exits. Tasks enqueued after the
     * StopTask are never run.
     */
    public void stop(boolean clear) {
        try {
            if (clear) {
                queue.clear();
            }
            queue.put(new StopTask());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null task is never queued. The running task is checked first, then the pending ones
     * through contains, which also uses equals. For task types that compare message ids or urls, a
     * new instance with the same key therefore counts as queued.
     */
    public boolean isQueued(Task task) {
        if (task == null) return false;
        if (task.equals(current)) return true;
        return queue.contains(task);
    }
    
    /**
     * Marker only: run checks its type and returns before calling execute, so this empty body is
     * never what stops the worker.
     */
    public static class StopTask implements Task {
	    @Override
	    public void execute() {
	    }
    }
    
    @Override
    public void run() {
        while (true) {
            try {
                // take blocks until a task arrives.
                current = queue.take();
                // a StopTask ends the worker thread
                if (current instanceof StopTask) return;
                try {
                    current.execute();
                } catch (RuntimeException re) {
                    // The exception is printed and current is cleared, so the loop continues with
                    // the next task.
                    re.printStackTrace();
                }
                current = null;
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                return;
            }
        }
    }
    
    /**
     * Duplicates are not filtered here. isQueued is the check for work that is already pending or
     * running.
     */
    public void enqueue(Task item) {
        queue.add(item);
    }
}
