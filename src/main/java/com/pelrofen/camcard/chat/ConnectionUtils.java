/*
 * Static helpers for the connection-recommendation feature and for the files it reads and writes.
 * syncConnectionInfo drives the main flow: it fetches a recommendation count and, if new ones
 * exist and fewer than four assistant messages are stored, fetches the list. It then upserts the
 * items into the Notify table as type 1000 rows keyed by data2 = item id, and posts up to the free
 * slots as assistant messages. The leftover count goes to a per-account JSON cache file that
 * loadCachedConnectionInfo reads back. Per-account first-time flags in the default
 * SharedPreferences, keyed by a prefix plus the account uid, choose the request mode passed to the
 * API. The other helpers detect file types by leading bytes, read and write strings to files, and
 * move directory trees.
 */
package com.pelrofen.camcard.chat;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.CardContract.Notify;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.connection.ConnectionApi;
import com.pelrofen.tianshu.connection.ConnectionEntryInfo;
import com.pelrofen.tianshu.connection.ConnectionItem;
import com.pelrofen.tianshu.connection.ConnectionList;
import com.pelrofen.tianshu.message.data.AssistantMessage;
import com.pelrofen.util.MessageUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectionUtils {
    /**
     * Builds one batch of insert-or-update operations on Notify rows of type 1000, one for each
     * item whose user_id is empty or maps to no contact. Items already tied to a contact are
     * skipped, and a null array does nothing.
     */
    public static void saveConnectionItems(Context context, ConnectionItem[] items) {
        if (items != null) {
            boolean flag;
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            int length = items.length;
            for (int i = 0; i < length; i++) {
                flag = false;
                ConnectionItem item = items[i];
                // An empty user_id short-circuits the contact lookup; otherwise a contact id of
                // zero or less means the user is not yet a local contact, so the item is stored.
                if (TextUtils.isEmpty(item.user_id) || ChatHelper.getContactIdByUserId(context, item.user_id) <= 0) {
                    ContentProviderOperation.Builder builder;
                    String[] projection = new String[]{"_id"};
                    // An existing row is looked up by data2 = item id and type 1000, which decides
                    // below between updating that row and inserting a new one.
                    Cursor cursor = context.getContentResolver().query(Notify.CONTENT_URI, projection, "data2=? AND type=?", new String[]{item.id, String.valueOf(1000)}, null);
                    long id = -1;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            flag = true;
                        }
                        if (flag) {
                            id = cursor.getLong(0);
                        }
                        cursor.close();
                    }
                    // The flag is recomputed from id, so a row whose _id is not positive counts as
                    // absent and leads to an insert.
                    if (id > 0) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    if (flag) {
                        builder = ContentProviderOperation.newUpdate(Notify.CONTENT_URI);
                        builder.withSelection("_id=" + id, null);
                    } else {
                        builder = ContentProviderOperation.newInsert(Notify.CONTENT_URI);
                    }
                    builder.withValue("type", Integer.valueOf(1000));
                    // update_time is scaled from seconds to milliseconds before storing, e.g. 1500
                    // becomes 1500000.
                    builder.withValue("time", Long.valueOf(item.update_time * 1000L));
                    try {
                        // If serialization fails, the content column is left out of this
                        // operation, but the row is still written with the remaining columns.
                        builder.withValue("content", item.toJSONObject().toString());
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                    }
                    builder.withValue("status", Integer.valueOf(1));
                    builder.withValue("process_status", Integer.valueOf(0));
                    // data1 holds the user id, data2 the item id and data3 the item status;
                    // getConnectionStatus and updateConnectionStatus find rows by data2 plus type
                    // 1000.
                    builder.withValue("data1", item.user_id);
                    builder.withValue("data2", item.id);
                    builder.withValue("data3", Integer.valueOf(item.status));
                    operations.add(builder.build());
                }
            }
            // All operations go through one applyBatch call, which is skipped when the list is
            // empty; any failure is printed and swallowed, so the caller is not told.
            try {
                if (operations.size() > 0) {
                    context.getContentResolver().applyBatch(CardContract.AUTHORITY, operations);
                }
            } catch (Exception RemoteException) {
                RemoteException.printStackTrace();
            }
        }
    }

    /**
     * Stores the flag under "list_is_first_time" plus the current account uid; commit() writes
     * synchronously, so isListFirstTime sees the value at once.
     */
    public static void setListFirstTime(Context context, boolean value) {
        String accountId = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("list_is_first_time" + accountId, value).commit();
    }

    /**
     * Compares the first eight bytes of the file with the PNG signature. The count returned by
     * read is ignored, so a file shorter than eight bytes leaves zeros in buf, and these cannot
     * match the signature.
     */
    public static boolean isPngFile(String filename) {
        FileInputStream fis = null;
        try {
            // PNG file signature
            byte[] head = new byte[]{(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};
            fis = new FileInputStream(new File(filename));
            byte[] buf = new byte[8];
            fis.read(buf);

            // On the first mismatch the stream is closed and false is returned; the finally block
            // closes it again, which has no effect on an already closed FileInputStream.
            for (int i = 0; i < 8; i++) {
                if (buf[i] != head[i]) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }finally {
            if(fis != null){
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Each check opens the file separately, so one call may read the file's start up to two times.
     */
    public static boolean isImageFile(String filename) {
        return isJpegFile(filename) || isPngFile(filename);
    }

    /**
     * Same as isImageFile but also accepts GIF, so up to three separate opens per call.
     */
    public static boolean isSupportedImageFile(String filename) {
        return isJpegFile(filename) || isPngFile(filename) || isGifFile(filename);
    }

    /**
     * Returns null for an empty name, a missing file or any read error; otherwise returns the
     * whole file contents.
     */
    public static String readFileToString(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        File f = new File(filename);
        if (!f.exists()) {
            return null;
        }
        FileInputStream fileInputStream  = null;
        try {
            fileInputStream = new FileInputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1, so files of any length are
            // collected in baos.
            while (true) {
                int len = fileInputStream.read(buf);
                if (len == -1) {
                    break;
                }
                baos.write(buf, 0, len);
            }
            byte[] ret = baos.toByteArray();
            baos.close();
            // Bytes are decoded with the platform default charset.
            String str = new String(ret);
            if(fileInputStream != null)
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            return str;
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if(fileInputStream != null)
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * Only the first two bytes are examined. Java bytes are signed, so the marker bytes compare as
     * -1 and -40, and a file shorter than two bytes leaves zeros that fail the test.
     */
    public static boolean isJpegFile(String filename) {
        FileInputStream fis = null;
        boolean isJpeg = false;
        try {
            File file1 = new File(filename);
            fis = new java.io.FileInputStream(file1);
            byte[] buf = new byte[2];
            fis.read(buf);
            // JPEG start-of-image marker 0xFFD8
            if (buf[0] == -1 && buf[1] == -40) {
                isJpeg = true;
                fis.close();
                return isJpeg;
            }
            fis.close();
            return isJpeg;
        } catch (Exception ex) {
            ex.printStackTrace();
            return isJpeg;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads "<uid>connections_count.json" from the app cache dir, the file written by
     * saveConnectionInfo. Returns null when the file is absent or when reading or JSON parsing
     * fails.
     */
    public static ConnectionEntryInfo loadCachedConnectionInfo(Context context) {
        java.io.FileInputStream fis = null;
        try {
            String accountId = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
            File cacheDir = context.getCacheDir();
            File jsonFile = new File(cacheDir, accountId + "connections_count.json");
            if (!jsonFile.exists()) {
                return null;
            }
            ConnectionEntryInfo connectionEntryInfo = null;
            fis = new java.io.FileInputStream(jsonFile);
            // The buffer is sized to the file length, cast to int, so the whole file is parsed as
            // one string.
            int length = (int) jsonFile.length();
            byte[] buf = new byte[length];
            int pos = 0;
            // A single read may return fewer bytes than asked for, so reading repeats until buf
            // holds the whole file length or the stream ends.
            while (true) {
                int len = fis.read(buf, pos, length - pos);
                if (len < 0) {
                    break;
                }
                pos += len;
                if (pos >= length) {
                    break;
                }
            }

            fis.close();
            JSONObject json = new JSONObject(new String(buf));
            connectionEntryInfo = new ConnectionEntryInfo(json);
            Util.closeQuietly(fis);
            return connectionEntryInfo;
        } catch (Exception Exception) {
            Exception.printStackTrace();
            return null;
        } finally {
            Util.closeQuietly(fis);
        }
    }

    /**
     * Defaults to true when no flag has been stored for this account, so the first list request of
     * each account is made in first-time mode.
     */
    public static boolean isListFirstTime(Context context) {
        String accountId = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("list_is_first_time" + accountId, true);
    }

    /**
     * Does nothing when json or filename is empty. When append is true the text is added to the
     * end of the file; otherwise the file is overwritten. Text is encoded with the default
     * charset.
     */
    public static void writeStringToFile(String json, String filename, boolean append) {
        BufferedWriter writer = null;
        FileOutputStream outStream = null;
        if (!(TextUtils.isEmpty(json) || TextUtils.isEmpty(filename))) {
            try {
                File jsonFile = new File(filename);
                // Missing parent directories are created so that the FileOutputStream can be
                // opened.
                if (!jsonFile.getParentFile().exists()) {
                    jsonFile.getParentFile().mkdirs();
                }
                outStream = new FileOutputStream(filename, append);
                writer = new BufferedWriter(new OutputStreamWriter(outStream));
                writer.write(json);
                writer.flush();
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw th;
            }
        }
    }

    /**
     * Prefers the app cache dir and falls back to a "Connection" folder under PathConstants.bcrDir
     * when none is available; the directory is created if missing, and its absolute path is
     * returned.
     */
    public static String getConnectionCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            cacheDir = new File(PathConstants.bcrDir + "Connection");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    /**
     * Reads six bytes but compares only the first three with the header, so both GIF header
     * variants pass. Short or unreadable files give false.
     */
    public static boolean isGifFile(String filename) {
        FileInputStream fis = null;
        boolean isGif = false;
        try {
            // "GIF" header
            byte[] head = new byte[]{(byte) 71, (byte) 73, (byte) 70};
            File file = new File(filename);
            fis = new FileInputStream(file);
            byte[] buf = new byte[6];
            fis.read(buf);
            int i = 0;
            while (i < 3) {
                if (buf[i] != head[i]) {
                    isGif = false;
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return isGif;
                }
                i++;
            }
            isGif = true;
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return isGif;
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught above.
        return false;
    }

    /**
     * Empty content does nothing. Otherwise the named file in getConnectionCacheDir is deleted and
     * rewritten with the content's bytes in the default charset; errors are printed and swallowed.
     */
    public static void writeCacheFile(Context context, String filename, String content) {
        FileOutputStream os = null;
        if (!TextUtils.isEmpty(content)) {
            String cacheDir = getConnectionCacheDir(context);
            File cacheFile = new File(cacheDir + File.separator + filename);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            try {
                os = new FileOutputStream(cacheFile);
                os.write(content.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(os);
            }
        }
    }

    /**
     * Returns data3 of the first type-1000 row whose data2 equals id, or 1 when there is no such
     * row or the cursor is null.
     */
    public static int getConnectionStatus(Context context, String id) {
        String[] projection = new String[]{"data3"};
        int status = 1;
        Cursor cursor = context.getContentResolver().query(Notify.CONTENT_URI, projection, "data2=? AND type=1000", new String[]{id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()){
                status = cursor.getInt(0);
            }

            cursor.close();
        }
        return status;
    }

    /**
     * Moves the files under source into target. Both paths must end with a separator, because
     * child names are appended to them directly. The source root itself is not deleted.
     */
    public static void moveDirectoryContents(String source, String traget) {
        File f = new File(source);
        if (f.exists()) {
            File traDir = new File(traget);
            if (!traDir.exists()) {
                try {
                    traDir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            File[] files = f.listFiles();
            int length = files.length;
            for (int i = 0; i < length; i++) {
                File file = files[i];
                String name = file.getName();
                // For example, target "/a/b/" and name "x.jpg" give "/a/b/x.jpg".
                File file_traget = new File(new StringBuilder().append(traget).append(name).toString());
                if (file.isFile()) {
                    // When a file of the same name already exists in the target, the target copy
                    // is kept and the source file is deleted instead of moved.
                    if (!file_traget.exists()) {
                        file.renameTo(file_traget);
                    } else {
                        file.delete();
                    }
                } else if (file.isDirectory()) {
                    // A subdirectory is recursed into only when the target has no entry of that
                    // name. File.delete then removes the source directory only if it is empty, so
                    // one whose target already existed keeps its contents.
                    if (!file_traget.exists()) {
                        moveDirectoryContents(source + file.getName() + "/", traget + file.getName() + "/");
                    }
                    file.delete();
                }
            }
        }
    }

    /**
     * Always sets data3 to status. If a matching row exists and its content parses, the content
     * JSON is also rewritten with the new status and, when given, the new user_id. Otherwise only
     * data3 changes.
     */
    public static void updateConnectionStatus(Context context, String id, String user_id, int status) {
        ContentValues values = new ContentValues();
        values.put("data3", Integer.valueOf(status));
        String[] projection = new String[]{"content"};
        Cursor cursor = context.getContentResolver().query(Notify.CONTENT_URI, projection, "data2=? AND type=1000", new String[]{id}, null);
        ConnectionItem entity = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String recomm = cursor.getString(0);
                try {
                    entity = new ConnectionItem(new JSONObject(recomm));
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }
            }
            cursor.close();
        }
        if (entity != null) {
            entity.status = status;
            // An empty user_id keeps the one already stored in the content.
            if (!TextUtils.isEmpty(user_id)) {
                entity.user_id = user_id;
            }
            try {
                values.put("content", entity.toJSONObject().toString());
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }
        }
        // Updates every row matching the selection; with no matching row, nothing changes.
        context.getContentResolver().update(Notify.CONTENT_URI, values, "data2=? AND type=1000", new String[]{id});
    }

    /** Runs syncConnectionInfo on a worker thread, as after a log-in. */
    public static void startConnect(final Context context, final boolean firstTime) {
        // A new thread is started on every call and the returned count info is discarded.
        new Thread(() -> syncConnectionInfo(context, firstTime)).start();
    }

    /**
     * Returns the fetched count info, the cached copy, or null. No network request is made when
     * sync is limited to Wi-Fi and Wi-Fi is not connected, and null is returned in that case.
     */
    public static ConnectionEntryInfo syncConnectionInfo(Context context, boolean firstTime) {
        ConnectionEntryInfo countInfo = null;
        if (!Util.isSyncOnWifiOnly(context) || Util.isWifiConnected(context)) {
            String accountId = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
            // The info flag stays true until the first successful count request for this account
            // clears it below.
            boolean isInfoFirstTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("info_is_first_time" + accountId, true);
            countInfo = ConnectionApi.getInstance().getRecommendCount(isInfoFirstTime);
            if (countInfo != null && countInfo.code == 0) {
                if (isInfoFirstTime) {
                    String accountId1 = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("info_is_first_time" + accountId1, false).commit();
                }
                if (countInfo.data.new_count > 0) {
                    int countMsg = AssistantUtil.countAssistantMsgs(context);
                    int newNo = 0;
                    // at most 4 assistant messages are shown at a time
                    if (countMsg < 4) {
                        boolean isListFirstTime = isListFirstTime(context);
                        if (isListFirstTime) {
                            // The list flag is cleared before the request and set back below if
                            // the request fails, so a failed first request is retried in
                            // first-time mode.
                            setListFirstTime(context, false);
                        }
                        ConnectionList listInfo = ConnectionApi.getInstance().getRecommendList(isListFirstTime);
                        if (!(listInfo == null || listInfo.data == null || listInfo.data.length <= 0)) {
                            // Every returned item is stored, even those beyond the free message
                            // slots.
                            saveConnectionItems(context, listInfo.data);
                            // Free slots are 4 minus the stored messages, capped by the list size.
                            // With countMsg 1 and 5 items, newNo is 3; with 2 items it is 2.
                            newNo = 4 - countMsg;
                            if (newNo > listInfo.data.length) {
                                newNo = listInfo.data.length;
                            }
                            ConnectionItem connectionItem;
                            Cursor cursor;
                            for (int i = 0; i < newNo; i++) {
                                connectionItem = listInfo.data[i];
                                // An item is skipped when any Notify row already has data2 equal
                                // to its user_id. A skipped item still counts in newNo, and a null
                                // cursor does not stop the message from being created.
                                cursor = context.getContentResolver().query(Notify.CONTENT_URI, null, "data2 = ?", new String[]{connectionItem.user_id}, null);
                                if (cursor == null) {
                                    Util.d("AssistantUtil", "insertCardConnectionMsg cursor is null");
                                } else {
                                    if (cursor.getCount() > 0) {
                                        cursor.close();
                                        Util.d("AssistantUtil", "insertCardConnectionMsg the requestion exists");
                                        continue;
                                    }
                                    cursor.close();
                                }
                                AssistantMessage msg = new AssistantMessage(null);
                                msg.timestamp = System.currentTimeMillis();
                                // expire is set to Long.MAX_VALUE, so the message is never treated
                                // as expired by time.
                                msg.expire = Long.MAX_VALUE;
                                msg.content = new AssistantMessage.Content(null);
                                msg.content.desc = context.getString(R.string.cc_assistant_new_connection_desc);
                                msg.content.title = connectionItem.getName();
                                msg.content.summary_l1 = connectionItem.getTitle();
                                msg.content.summary_l2 = connectionItem.getCompany();
                                msg.content.button = 1;
                                msg.content.button_text = context.getString(R.string.cc_615_0103d_save);
                                msg.content.delete = 0;
                                msg.content.disappear = 0;
                                msg.content.skip_type = 0;
                                msg.content.skip_url = String.valueOf(7);
                                msg.content.type = 5;
                                msg.uuid = IdGenerator.generateId();
                                msg.data = connectionItem;
                                // The timestamp is passed in seconds, i.e. msg.timestamp divided
                                // by 1000.
                                MessageUtil.saveAssistantMessageWithExtra(context, -1, msg, connectionItem.person_id, (long) (msg.timestamp / 1000), 0, connectionItem.user_id);
                                CloudUtil.sendMsgBehavior(context, 120014, null, msg.uuid, msg.content.type);
                            }
                        }
                        if (listInfo == null || listInfo.getCode() != 0) {
                            if (isListFirstTime) {
                                setListFirstTime(context, true);
                            }
                        }
                    }
                    // The posted slots are taken off the count; e.g. new_count 5 with newNo 3
                    // leaves 2, which is cached. At zero nothing is written, so an older cache
                    // file stays in place.
                    countInfo.data.new_count -= newNo;
                    if (countInfo.data.new_count > 0) {
                        saveConnectionInfo(context, countInfo);
                    }
                }
            } else if (firstTime) {
                countInfo = loadCachedConnectionInfo(context);
            }
        }
        return countInfo;
    }

    /**
     * Overwrites "<uid>connections_count.json" in the app cache dir with the info as JSON in the
     * default charset; loadCachedConnectionInfo reads it. Errors, including a null info, are
     * printed and swallowed.
     */
    public static void saveConnectionInfo(Context context, ConnectionEntryInfo info) {
        try {
            String accountId = ((BcrApplication) context.getApplicationContext()).getCurrentAccount().getUid();
            FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), accountId + "connections_count.json"));
            try {
                out.write(info.toJSONObject().toString().getBytes());
                out.close();
            } finally {
                Util.closeQuietly(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
