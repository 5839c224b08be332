/*
 * Acts as the socket library's message policy for one signed-in user. It supplies that user's
 * credentials, host list and channel settings, and turns connection callbacks and pushed events
 * into incremental pulls through BlockedIMApi. Callbacks arrive on the socket's thread and are
 * forwarded as messages to a static PolicyHandler running on its own "IMPolicy" thread, so every
 * sync method runs there one after another. Each sync keeps a watermark (a per-user preference, or
 * a column of the group row) and fetches only newer items. It then mirrors the results into
 * CardContract tables and raises chat notifications. Static state shared across instances includes
 * connectState, the handler, both task queues and lastNotifyTime, and constructing a new instance
 * replaces the thread and the queues.
 */
package com.pelrofen.camcard.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatConstants;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.NotifySettingFragment;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.ExchangeStatusCache;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketMessagePolicy;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.AudioMsg;
import com.pelrofen.tianshu.imhttp.BlackBuddy;
import com.pelrofen.tianshu.imhttp.BlackList;
import com.pelrofen.tianshu.imhttp.Buddy;
import com.pelrofen.tianshu.imhttp.CardMsg;
import com.pelrofen.tianshu.imhttp.EventData;
import com.pelrofen.tianshu.imhttp.FFMsg;
import com.pelrofen.tianshu.imhttp.FileMsg;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;
import com.pelrofen.tianshu.imhttp.LinkMsg;
import com.pelrofen.tianshu.imhttp.MsgList;
import com.pelrofen.tianshu.imhttp.PrivateChatMsg;
import com.pelrofen.tianshu.imhttp.PrivateMsgExtraInfo;
import com.pelrofen.tianshu.imhttp.RemindList;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.tianshu.imhttp.SharedLinkMsg;
import com.pelrofen.tianshu.imhttp.TextMsg;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.imhttp.group.GMemberList;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.group.SyncedGMember;
import com.pelrofen.tianshu.imhttp.notification.AgreeJoinGroupMsg;
import com.pelrofen.tianshu.imhttp.notification.ApplyForGroupMsg;
import com.pelrofen.tianshu.imhttp.notification.CheckJoinMsg;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tianshu.imhttp.notification.GMemberProfileUpdateMsg;
import com.pelrofen.tianshu.imhttp.notification.GeneralNotify;
import com.pelrofen.tianshu.imhttp.notification.GroupMasterChangeMsg;
import com.pelrofen.tianshu.imhttp.notification.GroupNameChangeMsg;
import com.pelrofen.tianshu.imhttp.notification.GroupUpgradeMsg;
import com.pelrofen.tianshu.imhttp.notification.InfoFlowChanged;
import com.pelrofen.tianshu.imhttp.notification.InfoFlowExmaineStatus;
import com.pelrofen.tianshu.imhttp.notification.InfoLikeStatus;
import com.pelrofen.tianshu.imhttp.notification.InfoflowWhiteListChangeMsg;
import com.pelrofen.tianshu.imhttp.notification.InviteGroupMemberMsg;
import com.pelrofen.tianshu.imhttp.notification.JoinGroupMsg;
import com.pelrofen.tianshu.imhttp.notification.LeveGroupMsg;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.DeleteUserInfoFlowMsg;
import com.pelrofen.webview.WebViewFragment;
import com.pelrofen.widget.TextAvatarDrawable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields below are static, so building a second instance takes over the worker thread,
 * both task queues and the connection state that the previous instance was using; the previous
 * instance's thread is shut down in the constructor.
 */
public class CCIMPolicy implements ISSocketMessagePolicy {

    Context context;
    /**
     * Also used as the SharedPreferences file name, so every watermark kept in prefs is per user;
     * compared with sender and receiver ids when deciding whose notification or session a message
     * belongs to.
     */
    String userId;
    String userToken;
    String deviceId = null;
    /**
     * Handed back unchanged by hostForChannel for the "IM" channel; this class never reads or
     * modifies the array itself.
     */
    String[] hosts;
    /**
     * Owned by the caller; this class only ever posts what 203 to it, at the front of its queue,
     * when a kick-out event (api_type 5006, event type 101) arrives from the socket.
     */
    Handler messageHandler;
    /**
     * Per-user preferences holding the sync watermarks KEY_LAST_REMIND_UPDATE_TIME,
     * KEY_LAST_NOTIFY_UPDATE_TIME, KEY_LAST_BLACK_UPDATE_TIME, KEY_LASTMSF_TIME and the migration
     * marker KEY_FEATURE_VERSION.
     */
    SharedPreferences prefs;

    /**
     * Static so the static syncGroup can post to it; replaced by each constructor, and null until
     * the first instance exists, which is why syncGroup checks it before posting.
     */
    static PolicyHandler handler;
    /**
     * 1 means connected (isOnline), 2 means logged in elsewhere or kicked out (isKickedOut), and 0
     * means any other disconnect; written from socket callbacks and from the policy thread.
     */
    public static int connectState;
    /**
     * When a notification target or inviter equals this id, only a short vibration is produced
     * instead of a system notification.
     */
    public static String selfId;
    /**
     * Receives icon tasks for the first nine members of a group member sync; the ninth task
     * carries the GroupMembersSyncTask, so member follow-up work is queued behind those icons.
     */
    static TaskQueue syncTasks;
    /**
     * General download queue for message media, contact icons, group heads and icons of members
     * beyond the first nine; recreated by every constructor.
     */
    public static TaskQueue downloadTasks;

    /**
     * Inner, not static, so its sync calls use the fields of the instance whose constructor
     * created it; it runs on the "IMPolicy" HandlerThread.
     */
    class PolicyHandler extends Handler {

        public PolicyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by channelDidConnect; triggers the full catch-up chain of blacklist,
                // reminds, messages and notifications.
                case 100:
                    syncRemindList();
                    break;
                case 101:
                    // The socket thread forwards the raw JSON, so the event is parsed again here
                    // on the policy thread before it is dispatched.
                    JSONObject json = (JSONObject) msg.obj;
                    if (json.optInt("api_type") == 5006) {
                        try {
                            JSONObject contentObject = json.getJSONObject("api_content");
                            EventData.EventType eventType = new EventData.EventType(contentObject);
                            switch (eventType.type) {
                                case 101:
                                    connectState = 2;
                                    break;
                                case 0:
                                    // Event type 0 pulls one-to-one messages, 2 the blacklist, 3
                                    // the messages of the group named in the event, and 4 the
                                    // notification list; other types are ignored.
                                    syncMessageList();
                                    break;
                                case 2:
                                    syncBlacklist();
                                    break;
                                case 3:
                                    syncGroupMessages(eventType.gid);
                                    break;
                                case 4:
                                    syncNotifications();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Stores the credentials, opens the per-user prefs, replaces the static task queues and worker
     * thread, and clears old friend rows once per user through a version flag.
     */
    public CCIMPolicy(Context ctx, String userId, String userToken, String deviceID, String[] hosts, Handler messageHandler) {
        this.context = ctx;
        this.userId = userId;
        this.userToken = userToken;
        this.deviceId = deviceID;
        this.hosts = hosts;
        this.messageHandler = messageHandler;
        new TextAvatarDrawable(ctx.getResources());
        prefs = ctx.getSharedPreferences(userId, Context.MODE_PRIVATE);
        // Old queues are stopped before new ones replace them, so tasks queued for a previous user
        // are not carried over into this user's session.
        if (downloadTasks != null) {
            downloadTasks.stop(false);
        }
        downloadTasks = new TaskQueue();
        if (syncTasks != null) {
            syncTasks.stop(false);
        }
        syncTasks = new TaskQueue();

        // One-time migration: while KEY_FEATURE_VERSION is still 0 every Friend row is deleted and
        // the roster timestamp removed, forcing a full roster reload; the version is then set to
        // 1, so later constructions skip this step.
        int featureVersion = prefs.getInt("KEY_FEATURE_VERSION", 0);
        if (featureVersion == 0) {
            context.getContentResolver().delete(CardContract.Friend.CONTENT_URI, null, null);
            // commit() writes synchronously, so the flag is on disk before the constructor
            // continues and a crash right after cannot repeat the delete.
            prefs.edit().putInt("KEY_FEATURE_VERSION", 1).remove("KEY_LAST_ROSTER_UPDATE_TIME")
                    .commit();
        }
        // quitSafely lets messages already due on the old looper finish before that thread ends;
        // the old PolicyHandler still points at its own instance's fields until then.
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
        HandlerThread thread = new HandlerThread("IMPolicy");
        thread.start();
        // From here on every callback posts to this new thread, so all syncs for this user run one
        // at a time and never overlap.
        handler = new PolicyHandler(thread.getLooper());
    }

    @Override
    public String userTokenForChannel() {
        ChatMediaUtils.logInfo("ISIM-Policy", "getToken");
        return userToken;
    }

    @Override
    public String userIDForChannel() {
        ChatMediaUtils.logInfo("ISIM-Policy", "getUID" + userId);
        return userId;
    }

    @Override
    public String deviceIDForChannel() {
        ChatMediaUtils.logInfo("ISIM-Policy", "getDeviceID" + deviceId);
        return deviceId;
    }

    /**
     * country, language, appVersion and clientApp all return null and platform returns 0, so this
     * policy supplies no values for those fields.
     */
    @Override
    public String country() {
        return null;
    }

    @Override
    public String language() {
        return null;
    }

    @Override
    public String appVersion() {
        return null;
    }

    @Override
    public int platform() {
        return 0;
    }

    @Override
    public boolean isInternetConnectionAvailable() {
        // Counts only a connected active network as available; an active network that is still
        // connecting yields false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if ((info != null) && info.isConnected()) {
            ChatMediaUtils.logInfo("ISIM-Policy", "isInternetConnectionAvailable true");
            return true;
        }
        ChatMediaUtils.logInfo("ISIM-Policy", "isInternetConnectionAvailable false");
        return false;
    }

    @Override
    public String[] channels() {
        return new String[]{"IM"};
    }

    @Override
    public String[] hostForChannel(String channel) {
        if ("IM".equals(channel)) {
            return hosts;
        }
        return null;
    }

    @Override
    public int product(String channel) {
        return 1;
    }

    @Override
    public int productProtocolVersion(String channel) {
        return 2;
    }

    @Override
    public String clientApp() {
        return null;
    }

    @Override
    public boolean isChannelAnonymous(String channel) {
        return false;
    }

    @Override
    public boolean isChannelMonopolize(String channel) {
        return true;
    }

    @Override
    public void channelDidStartConnect(String channel) {
        ChatMediaUtils.logInfo("ISIM-Policy", "channelDidStartConnect " + channel);

    }

    @Override
    public void channelDidConnect(String channel) {
        ChatMediaUtils.logInfo("ISIM-Policy", "xxx  channelDidConnect ");
        connectState = 1;
        handler.sendEmptyMessage(100);
    }

    @Override
    public void channelDidDisconnect(String channel, int errorCode, boolean willReconnect) {
        if (errorCode == ISSocketAndroid.ISSOCKET_LOGIN_AT_ANOTHER_PLACE) {
            connectState = 2;
        } else {
            connectState = 0;
        }
        ChatMediaUtils.logInfo("ISIM-Policy", "xxx  channelDidDisconnect :" + ISSocketAndroid.errorDescription(errorCode) + willReconnect);
    }

    @Override
    public void channelDidResolveDNS(String channel, String ip) {

    }

    @Override
    public void channelDidReadTimeout(String channel, int channelErrorCode) {

    }

    @Override
    public void channelTokenDidExpired(String channel) {
        ChatMediaUtils.logInfo("ISIM-Policy", "xxx  channelTokenDidExpired :");
    }

    @Override
    public void channelDidReceiveJSON(JSONObject json, int productID, String channel) {
        ChatMediaUtils.logInfo("ISIM-Policy", "xxx  channelDidReceiveJSON :" + json.toString());
        if (json.optInt("api_type") == 5006) {
            EventData.EventType eventType = new EventData.EventType(json.optJSONObject("api_content"));
            switch (eventType.type) {
                case 101:
                    connectState = 2;
                    // Posted at the front so the owner of messageHandler sees the kick-out before
                    // older messages queued there; the return skips forwarding this event.
                    messageHandler.sendMessageAtFrontOfQueue(messageHandler.obtainMessage(203));
                    return;
                default:
                    break;
            }
        }
        handler.obtainMessage(101, json).sendToTarget();

    }

    /**
     * Reconciles the local Remind table with the server's changes since the stored watermark, then
     * continues the chain with messages and notifications while the connection stays online.
     */
    void syncRemindList() {
        // The blacklist sync runs even when offline; only the steps below it are guarded by
        // isOnline.
        syncBlacklist();
        if (isOnline()) {
            // -1 is sent when no watermark is stored, so the first run asks for every entry.
            long time = prefs.getLong("KEY_LAST_REMIND_UPDATE_TIME", -1);
            RemindList reminds = BlockedIMApi.getRemindList(time);
            if (reminds.data != null) {
                ChatMediaUtils.logDebug("ISIM-Policy", "onRemindList " + (reminds.data != null ? Arrays.toString(reminds.data) : "empty"));
                // Snapshot of the current table, so each server entry can be matched against it by
                // removal.
                ArrayList<RemindList.Remind> exists = new ArrayList<RemindList.Remind>();
                Cursor cursor = context.getContentResolver()
                        .query(CardContract.Remind.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    int uidIdx = cursor.getColumnIndex("user_id");
                    int remindIdx = cursor.getColumnIndex("remind");
                    while (cursor.moveToNext()) {
                        String uid = cursor.getString(uidIdx);
                        int remind = cursor.getInt(remindIdx);
                        exists.add(new RemindList.Remind(uid, remind));
                    }
                    cursor.close();
                }
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (RemindList.Remind remind : reminds.data) {
                    // remove returns true when an entry equal under Remind.equals was present. Net
                    // effect: a server value of 1 always deletes the user's row; a value of 0
                    // inserts a row only when no equal local entry was found.
                    if (exists.remove(remind)) {
                        if (remind.remind == 1) {
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newDelete(CardContract.Remind.CONTENT_URI);
                            builder.withSelection("user_id" + "=?",
                                    new String[]{remind.uid});
                            ops.add(builder.build());
                        }
                    } else {
                        if (remind.remind == 0) {
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newInsert(CardContract.Remind.CONTENT_URI);
                            builder.withValue("user_id", remind.uid);
                            builder.withValue("remind", 0);
                            ops.add(builder.build());
                        } else {
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newDelete(CardContract.Remind.CONTENT_URI);
                            builder.withSelection("user_id" + "=?",
                                    new String[]{remind.uid});
                            ops.add(builder.build());
                        }
                    }
                }
                // All inserts and deletes go in one batch; a failure is only printed, yet the
                // watermark below still advances.
                try {
                    if (ops.size() > 0)
                        context.getContentResolver().applyBatch(CardContract.AUTHORITY, ops);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // New watermark is the largest timestamp seen, never lower than the old one:
                // stored 100 with entries at 90 and 140 gives 140.
                for (RemindList.Remind remind : reminds.data) {
                    if (time < remind.timestamp) {
                        time = remind.timestamp;
                    }
                }
                saveLongPref(time, "KEY_LAST_REMIND_UPDATE_TIME");
            }
            // Each step runs only while still online, so a disconnect between steps ends the chain
            // early.
            if (isOnline()) {
                syncMessageList();
                if (isOnline()) {
                    if (isOnline()) {
                        syncNotifications();
                        isOnline();
                    }
                }
            }
        }
    }

    /**
     * Pulls notifications newer than the stored time and dispatches each one by type to group,
     * exchange and info-flow handling; each notification with content is also posted on EventBus.
     */
    void syncNotifications() {

        // Despite its name this holds a time watermark: the largest notifi.time seen so far, or -1
        // on the first run.
        long lastNotifiId = prefs.getLong("KEY_LAST_NOTIFY_UPDATE_TIME", -1);
        NotificationList nl = BlockedIMApi.getNotifications(lastNotifiId);
        NotificationList.NotifiMsg[] notifies = nl.data;
        if (notifies != null) {
            for (NotificationList.NotifiMsg notifi : notifies) {
                if (lastNotifiId < notifi.time) {
                    lastNotifiId = notifi.time;
                }
            }
            // The watermark is saved before any notification is handled, so a notification
            // processed here is not fetched again even if its handling below throws.
            saveLongPref(lastNotifiId, "KEY_LAST_NOTIFY_UPDATE_TIME");

            for (NotificationList.NotifiMsg notifi : nl.data) {
                // A notification without content skips both the switch and the EventBus post.
                JSONObject json = notifi.getContent();
                if (json != null) {
                    switch (notifi.type) {
                        // Member invitation: refreshes the member list, then lists the invited
                        // names. With op 0 the current user is left out of that list; any other op
                        // lists everyone.
                        case 1: {
                            InviteGroupMemberMsg igm = new InviteGroupMemberMsg(json);
                            refreshGroup(igm.gid);
                            StringBuilder sb = new StringBuilder();
                            if (igm.users != null) {
                                int length = igm.users.length;
                                for (int i = 0; i < length; i++) {
                                    GMember m = igm.users[i];
                                    if (!TextUtils.equals(userId, m.uid) || igm.op != 0) {
                                        sb.append(m.name);
                                        if (i != length - 1) {
                                            sb.append(", ");
                                        }
                                    }
                                }
                                // No group line is added when every name was filtered out, for
                                // example when the only invitee with op 0 was the current user.
                                if (sb.length() > 0) {
                                    String content;
                                    if (igm.op == 0) {
                                        content = context.getString(R.string.c_im_group_chat_notify_invite,
                                                igm.from_name, sb.toString());
                                    } else {
                                        // For op other than 0 the group row is fetched or
                                        // completed first; a failure there is printed and the
                                        // notification text is still added.
                                        try {
                                            saveGroupInfo(context.getContentResolver(), igm.gid, -1);
                                        } catch (BaseException e) {
                                            e.printStackTrace();
                                        }
                                        content = context.getString(
                                                R.string.cc_630_group_notifi_new_member, sb.toString());
                                    }
                                    ChatHelper.addGroupNotification(context, igm.gid, content,
                                            notifi.time);
                                }
                            }
                            break;
                        }
                        // Member left or was removed. If it was the current user, local group data
                        // goes away and nothing is refreshed; otherwise the group's members and
                        // info are pulled again.
                        case 2: {
                            LeveGroupMsg lgm = new LeveGroupMsg(json);
                            if (userId.equals(lgm.uid)) {
                                long sessionId = ChatHelper.getSessionId(context, lgm.gid);
                                // With a session the kick line is shown and the session deleted
                                // afterwards; without one, the group row and all Notify rows keyed
                                // by this gid are deleted instead.
                                if (sessionId > 0) {
                                    ChatHelper.clearSessionMessages(context, lgm.gid);
                                    ChatHelper.addGroupNotification(context, lgm.gid,
                                            context.getString(R.string.cc_632_is_kicked, lgm.op_name),
                                            System.currentTimeMillis());
                                    ChatHelper.deleteSession(context, lgm.gid);
                                    break;
                                } else {
                                    try {
                                        context.getContentResolver().delete(CardContract.Groups.CONTENT_URI, "gid=?",
                                                new String[]{lgm.gid});
                                        deleteEventByData(lgm.gid);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                            try {
                                refreshGroup(lgm.gid);
                                updateGroupInfo(context.getContentResolver(), lgm.gid);
                            } catch (BaseException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Joined a group: createOrUpdateGroup stores the group row; when the
                        // server says the user is not in the group it returns false and no line is
                        // added.
                        case 3: {
                            JoinGroupMsg joinGroupMsg = new JoinGroupMsg(json);
                            try {
                                if (!createOrUpdateGroup(joinGroupMsg, notifi.time)) {
                                    break;
                                }

                                String showTitle;
                                // op 1 uses the "you" wording; any other op builds the list of
                                // names from the users array, skipping the inviter.
                                if (joinGroupMsg.op == 1) {
                                    showTitle = context.getString(R.string.cc_630_group_notifi_new_member,
                                            context.getString(R.string.cc_630_group_you));
                                    ChatHelper.addGroupNotificationWithFlag(
                                            context, joinGroupMsg.gid, showTitle, notifi.time, -1
                                    );
                                } else {
                                    StringBuilder familyNames = new StringBuilder();
                                    int length = joinGroupMsg.users.length;
                                    boolean show = true;
                                    for (int i = 0; i < length; i++) {
                                        GMember im = joinGroupMsg.users[i];
                                        if (joinGroupMsg.from_uid.equals(im.uid)) {
                                            continue;
                                        }

                                        familyNames.append(im.name);
                                        if (i != length - 1) {
                                            familyNames.append(", ");
                                        }

                                        // If the current user appears with join 0, the invite is
                                        // still pending: it is saved as a type-3 event with its
                                        // own notification instead of a group line.
                                        if (TextUtils.equals(userId, im.uid)) {
                                            if (im.join == 0) {
                                                show = false;
                                            }
                                        }
                                    }


                                    if (!show) {
                                        saveJoinGroupEvent(
                                                joinGroupMsg, notifi.time, 3
                                        );
                                        break;
                                    }

                                    if (familyNames.length() > 0) {
                                        showTitle = context.getString(
                                                R.string.c_im_group_chat_notify_invite,
                                                joinGroupMsg.from_name,
                                                familyNames.toString()
                                        );
                                        ChatHelper.addGroupNotificationWithFlag(
                                                context, joinGroupMsg.gid, showTitle, notifi.time, -1
                                        );
                                    }
                                }
                            } catch (BaseException e) {
                                e.printStackTrace();
                                ChatMediaUtils.logError("ISIM-Policy", "fullyCreateGroup(3)  failed", e);
                            }
                            break;
                        }
                        case 4: {
                            AgreeJoinGroupMsg joinSessionMsg = new AgreeJoinGroupMsg(json);
                            long[] ret = getGroupIdAndVersion(context.getContentResolver(), joinSessionMsg.gid);
                            // The condition reduces to: the group row exists and its data2 is not
                            // 1; then only members are refreshed. A missing row or data2 of 1
                            // fetches the full group info instead; if that fetch throws, no
                            // notification line is added.
                            if (ret[0] > 0 && (ret[0] <= 0 || ret[1] != 1)) {
                                refreshGroup(joinSessionMsg.gid);
                            } else {
                                try {
                                    saveGroupInfo(context.getContentResolver(), joinSessionMsg.gid,
                                            System.currentTimeMillis());
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            String content = context.getString(R.string.c_im_group_chat_notify_agree_join_group,
                                    joinSessionMsg.name);
                            ChatHelper.addGroupNotification(context, joinSessionMsg.gid, content, notifi.time);
                            break;
                        }
                        // Member profile change: only the member list is pulled again, using the
                        // group's stored member watermark.
                        case 5: {
                            GMemberProfileUpdateMsg profileUpdateMsg = new GMemberProfileUpdateMsg(json);
                            refreshGroup(profileUpdateMsg.gid);
                            break;
                        }
                        // Rename: updateGroupField also stores the name's initial and sets
                        // gname_prop to 1, so later member syncs will not replace this name with a
                        // list of members.
                        case 6: {
                            GroupNameChangeMsg groupNameChangeMsg = new GroupNameChangeMsg(json);
                            try {
                                updateGroupField(groupNameChangeMsg.gid, "gname",
                                        groupNameChangeMsg.gname);
                                String contentStr = context.getString(R.string.c_im_group_chat_notify_change_gname,
                                        groupNameChangeMsg.name, groupNameChangeMsg.gname);
                                ChatHelper.addGroupNotification(context, groupNameChangeMsg.gid, contentStr,
                                        notifi.time);
                            } catch (BaseException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 7: {
                            GroupMasterChangeMsg groupMasterChangeMsg = new GroupMasterChangeMsg(json);
                            try {
                                // The notification line is added only when a local group row was
                                // actually updated.
                                if (updateGroupField(groupMasterChangeMsg.gid, "master_uid",
                                        groupMasterChangeMsg.to_uid) > 0) {
                                    String contentStr = context.getString(R.string.c_im_group_chat_notify_change_master,
                                            groupMasterChangeMsg.name, groupMasterChangeMsg.to_name);
                                    ChatHelper.addGroupNotification(context, groupMasterChangeMsg.gid, contentStr,
                                            notifi.time);
                                }
                            } catch (BaseException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 8: {
                            GroupUpgradeMsg groupUpgradeMsg = new GroupUpgradeMsg(json);
                            try {
                                updateGroupField(groupUpgradeMsg.gid, "type", String.valueOf(groupUpgradeMsg.type));
                                String contentStr = context.getString(R.string.c_im_group_chat_notify_upgrade_group);
                                ChatHelper.addGroupNotification(context, groupUpgradeMsg.gid, contentStr, notifi.time);
                            } catch (BaseException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Exchange completed: records status 1 for the other user in the exchange
                        // cache before the app callback handles the notification.
                        case 9: {
                            ExchangeCompleteMsg exchangeCompleteMsg = new ExchangeCompleteMsg(notifi.getContent());
                            if (!TextUtils.isEmpty(exchangeCompleteMsg.uid)) {
                                ExchangeStatusCache.getInstance(context, ChatHelper.getUserId()).putStatus(exchangeCompleteMsg.uid, 1);
                            }
                            ChatCallbackHolder.getInstance().getCallbacks().handleExchangeCompleteMsg(notifi);
                            break;
                        }
                        // Card exchange request: stores or updates a type-10 Notify row, ensures a
                        // chat session with two lines in it, may raise a notification, and queues
                        // an icon download for the requester.
                        case 10: {
                            final RequestExchangeCardMsg request = new RequestExchangeCardMsg(json);
                            final long time = notifi.time;
                            try {
                                int requestStatus = ChatHelper.getRequestStatus(context, request.uid);
                                // A request status of 0 skips storing the request entirely; the
                                // session, messages and notification below still happen.
                                if (requestStatus != 0) {
                                    context.getContentResolver().delete(CardContract.Notify.CONTENT_URI,
                                            "data1=? AND type=?",
                                            new String[] { request.uid, "1000" });
                                    final long exchangeid = ChatHelper.getExchangeId(context, request.uid);

                                    ContentValues cv = new ContentValues();

                                    // A request arriving without an id reuses the id kept in the
                                    // content of the existing row, so an updated row keeps its
                                    // original request id.
                                    if (TextUtils.isEmpty(request.id) && exchangeid > 0) {
                                        String id = getRequestExchangeId(exchangeid);
                                        if (!TextUtils.isEmpty(id)) {
                                            request.id = id;
                                        }
                                    }
                                    cv.put("content", request.toJSONObject().toString());
                                    cv.put("time", time);
                                    cv.put("status", 0);
                                    cv.put("data1", request.uid);
                                    cv.put("data2", request.from_name);
                                    cv.put("data3", request.msg);
                                    cv.put("process_status", 0);
                                    cv.put("data4", request.from_type);

                                    // getExchangeId returns a negative value when no row exists;
                                    // then a new row of type 10 is inserted. Otherwise every
                                    // type-10 row for this uid is updated.
                                    if (exchangeid < 0) {
                                        cv.put("type", 10);
                                        context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, cv);
                                    } else {
                                        String where = "type=? AND data1=?";
                                        context.getContentResolver().update(CardContract.Notify.CONTENT_URI, cv, where, new String[] { "10", request.uid });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String contactName = request.from_name;
                            String contactIcon = null;
                            File iconFile = new File(Const.ICON_DIR + request.uid);
                            // The uid and profile_key come from the server, so each path is
                            // resolved and must stay under its base directory. A uid that resolves
                            // outside ICON_DIR leaves contactIcon null; a copied profile avatar
                            // wins over an existing icon.
                            if (isInsideDir(Const.ICON_DIR, iconFile)) {
                                File roasterIcon = new File(Const.PROFILE_DIR + request.profile_key + File.separator + "avatar");
                                if (isInsideDir(Const.PROFILE_DIR, roasterIcon) && roasterIcon.exists()) {
                                    contactIcon = Const.ICON_DIR + request.uid;
                                    ChatMediaUtils.copyFileSafely(roasterIcon.getAbsolutePath(), contactIcon);
                                } else if (iconFile.exists()) {
                                    contactIcon = Const.ICON_DIR + request.uid;
                                }
                            }
                            final String contactIcon_f = contactIcon;

                            ContactInfo info = ChatHelper.getMyContactInfo();
                            long sessionId = ChatHelper.getSessionId(context, request.uid);
                            // getSessionId returns a negative value when the user has no session
                            // yet; createSession is then given the name and icon found above.
                            if (sessionId < 0) {
                                String phone = null;
                                sessionId = ChatHelper.createSession(context, contactName,
                                        contactIcon_f, 0, request.uid,
                                        phone);
                            }
                            if (sessionId > 0) {
                                String content = context.getString(R.string.c_ask_exchange_info_hint, contactName);
                                // A hint line is stored first, then the request text as a TextMsg
                                // with the requester's company and position in its header; both
                                // get the current time.
                                ChatHelper.addChatMessage(context, request.uid, contactName, sessionId,
                                        content, IdGenerator.nextId(), 2,
                                        System.currentTimeMillis(), -1,
                                        false, 1, -1);

                                try {
                                    String msgId = IdGenerator.nextId();
                                    long now = System.currentTimeMillis();
                                    TextMsg msg = new TextMsg(request.msg, null, "0");
                                    msg.setHeader(ChatHelper.getNumericId(request.uid), contactName,
                                            ChatHelper.getNumericId(info.getUserId()), info.getName(),
                                            now, msgId, request.from_company, request.from_position);

                                    ChatHelper.addChatMessage(context, request.uid, contactName, sessionId,
                                            msg.toJSONObject().toString(), msgId,
                                            2, now,
                                            0, false,
                                            1, -1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                ChatCallbackHolder.ChatCallbacks callbacks = ChatCallbackHolder.getInstance().getCallbacks();
                                // A notification is considered when no activity is on top, or when
                                // from_type is not 7, 8 or 9.
                                if (callbacks.getTopActivity() == null ||
                                        (request.from_type != 7
                                        && request.from_type != 8
                                        && request.from_type != 9)) {
                                    int notifyFlag = NotifySettingFragment.getNotifySetting(context);
                                    if (NotifySettingFragment.hasFlag(notifyFlag, 4)) {
                                        boolean isSessionRemind = ChatHelper.isSessionRemind(context, request.uid);
                                        // A request whose uid equals selfId only vibrates, at most
                                        // once per 5000 ms window measured from lastNotifyTime.
                                        if (TextUtils.equals(request.uid, selfId)) {
                                            if (NotifySettingFragment.hasFlag(notifyFlag, 1)) {
                                                if (isSessionRemind) {
                                                    long now = System.currentTimeMillis();
                                                    if (now - lastNotifyTime > 5000) {
                                                        try {
                                                            Vibrator v = (Vibrator) context
                                                                    .getSystemService(Context.VIBRATOR_SERVICE);
                                                            v.vibrate(400);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    lastNotifyTime = now;
                                                }
                                            }
                                        } else {
                                            String title = context.getString(R.string.c_notification_card_exchange_title);
                                            content = context.getString(
                                                    R.string.c_ask_exchange_info_hint, contactName);
                                            // The notification id defaults to the session id plus
                                            // 2 and is replaced by the uid when it parses as an
                                            // int: uid "12345" gives id 12345, while a non-numeric
                                            // uid keeps the session-based id.
                                            int nid = (int) sessionId + 2;
                                            try {
                                                nid = Integer.valueOf(request.uid);
                                            } catch (Exception e) {
                                                ChatMediaUtils.logInfo("ISIM-Policy", "uid not a valid number!");
                                            }
                                            Intent intent = new Intent("com.pelrofen.im.action_notify_request_view");
                                            intent.setPackage(context.getPackageName());
                                            intent.putExtra("EXTRA_IM_REQUEST_EXCHANGE", true);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);
                                            // The request code is the same as the notification id,
                                            // so with FLAG_UPDATE_CURRENT a later request from the
                                            // same user replaces the extras of the earlier pending
                                            // intent.
                                            PendingIntent pendingIntent = PendingIntent.getActivity(context, nid, intent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                                                    R.drawable.icon);
                                            Notification notification;
                                            NotificationCompat.Builder bar = new NotificationCompat.Builder(context, ChatConstants.systemId);
                                            bar.setContentTitle(title);
                                            bar.setContentText(content);
                                            bar.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
                                            bar.setLargeIcon(largeIcon);
                                            bar.setContentIntent(pendingIntent);
                                            bar.setAutoCancel(true);
                                            notification = bar.build();
                                            long now = System.currentTimeMillis();
                                            // Notifications within 5000 ms of the previous one are
                                            // silent: sent at 10000 and again at 13000, the second
                                            // has no sound or vibration. lastNotifyTime still
                                            // moves to 13000, so a steady burst stays silent.
                                            if (now - lastNotifyTime < 5000) {
                                                notification.defaults = 0;
                                            } else {
                                                if (NotifySettingFragment.hasFlag(notifyFlag, 2)) {
                                                    notification.defaults |= Notification.DEFAULT_SOUND;
                                                }
                                                if (NotifySettingFragment.hasFlag(notifyFlag, 1)) {
                                                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                                                }
                                            }
                                            lastNotifyTime = now;

                                            NotificationManager notificationManager = (NotificationManager) context
                                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(nid, notification);
                                            LogAgent2.logEvent(101184);
                                        }
                                    }
                                }
                            }

                            // Queued whatever happened above; the download is keyed by uid and
                            // profile_key, and the IconUpdateTask receives this policy, the
                            // request and the session id.
                            downloadTasks.enqueue(new TaskQueue.FileDownloadTask(request.uid, request.profile_key,
                                    new IconUpdateTask(this, request, sessionId)));
                            ChatCallbackHolder.getInstance().getCallbacks().handleExchangeCardMsg(context, request);
                            break;
                        }
                        // Join application: ignored when the applicant is already a member;
                        // otherwise the applicant's profile is downloaded before ApplyForGroupTask
                        // runs with the notification time.
                        case 12: {
                            ApplyForGroupMsg applyForGroupMsg = new ApplyForGroupMsg(json);
                            final long timeApplyForGroup = notifi.time;
                            if (!ChatHelper.isGroupMember(context, applyForGroupMsg.gid, applyForGroupMsg.uid)) {
                                downloadTasks.enqueue(new TaskQueue.FileDownloadTask(applyForGroupMsg.uid,
                                        applyForGroupMsg.profile_key,
                                        new ApplyForGroupTask(this, applyForGroupMsg, timeApplyForGroup)));
                            }
                            break;
                        }
                        // Join review result: op 1 stores the group first and adds the approval
                        // line only when a row id came back; in every case the result is saved as
                        // a Notify event.
                        case 13: {
                            CheckJoinMsg ce = new CheckJoinMsg(json);
                            if (ce.op == 1) {
                                try {
                                    long id = saveGroupInfo(context.getContentResolver(), ce.gid, -1);
                                    if (id > 0) {
                                        String content = context.getString(R.string.cc_630_group_notifi_approve2,
                                                ce.name);
                                        ChatHelper.addGroupNotification(context, ce.gid, content, notifi.time);
                                    }
                                    saveCheckJoinEvent(ce, notifi.type, notifi.time);
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                saveCheckJoinEvent(ce, notifi.type, notifi.time);
                            }
                            break;
                        }
                        // Only the gid field is read from the content; an absent gid gives an
                        // empty string, which then matches no group row.
                        case 14: {
                            String gid = json.optString("gid");
                            try {
                                updateGroupInfo(context.getContentResolver(), gid);
                            } catch (BaseException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // opration 1 reloads group info and opration 2 the member list; other
                        // values change nothing.
                        case 15: {
                            GeneralNotify mg = new GeneralNotify(json);
                            if (mg.opration == 1) {
                                try {
                                    updateGroupInfo(context.getContentResolver(), mg.gid);
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                }
                            } else if (mg.opration == 2) {
                                refreshGroup(mg.gid);
                            }
                            break;
                        }
                        case 16: {
                            ChatMediaUtils.logInfo("ISIM-Policy", "NotificationList.NOTIFY_16_INFOFLOW_NOFITY");
                            InfoFlowChanged flowChanged = new InfoFlowChanged(json);
                            // && binds tighter than ||, so this reads as (version set and newer
                            // than the app) or (op not 1). Versions are compared as strings,
                            // lexicographically.
                            if (flowChanged.version != null
                                    && ChatHelper.getAppVersion(context).compareTo(flowChanged.version) < 0
                                    || flowChanged.op != 1) {
                                break;
                            }
                            // The notified flag becomes true only when the published time is
                            // strictly later than the newest cached info-flow item.
                            if (flowChanged.time_publish > InfoFlowCacheManager.getInstance().getLatestInfoflowTime()) {
                                InfoFlowCacheManager.getInstance().setNotified(true);
                            } else {
                                InfoFlowCacheManager.getInstance().setNotified(false);
                            }
                            break;
                        }
                        case 17: {
                            InfoFlowExmaineStatus exmaineStatus = new InfoFlowExmaineStatus(json);
                            if (exmaineStatus.state == 2 || exmaineStatus.state == 3) {
                                ChatHelper.updateExamineStatus(context.getApplicationContext(), exmaineStatus, 0);
                            }
                            break;
                        }
                        case 18: {
                            ChatMediaUtils.logInfo("ISIM-Policy", "NotificationList.NOTIFY_18_INFOFLOW_LIKE_NOFITY");
                            InfoLikeStatus likeStatus = new InfoLikeStatus(json);
                            // op 1 is stored as status 0 and any other op as 1.
                            ChatHelper.updateInfoLikeStatus(context.getApplicationContext(), likeStatus,
                                    likeStatus.op == 1 ? 0 : 1);
                            break;
                        }
                        case 19: {
                            ChatMediaUtils.logInfo("ISIM-Policy", "NotificationList.NOTIFY_19_INFOFLOW_SCOPE_NOFITY");
                            DeleteUserInfoFlowMsg deleteUserInfoFlowMsg = new DeleteUserInfoFlowMsg(json);
                            InfoFlowCacheManager.getInstance().deleteShortCard(deleteUserInfoFlowMsg.uid);
                            InfoFlowCacheManager.getInstance().deleteUserCache(deleteUserInfoFlowMsg.uid);
                            break;
                        }
                        // status 1 means the user is in the whitelist; the same boolean is passed
                        // to the web view as 1 or 0.
                        case 20: {
                            InfoflowWhiteListChangeMsg infoflowWhiteListChangeMsg = new InfoflowWhiteListChangeMsg(json);
                            boolean inWhiteList = infoflowWhiteListChangeMsg.status == 1;
                            InfoFlowCacheManager.getInstance().setInWhitelist(inWhiteList);
                            WebViewFragment.ignoreCode(inWhiteList ? 1 : 0);
                            break;
                        }
                        default:
                            break;
                    }
                    // Every notification with content is posted here, including those whose case
                    // ended early with break, since break only leaves the switch.
                    EventBus.getDefault().post(notifi);
                }
            }
        }
    }

    /**
     * Holds a local Blacklist row as a buddy; only the uid comparison in syncBlacklist reads these
     * objects.
     */
    static class LocalBuddy extends BlackBuddy {
        public LocalBuddy(String uid, String name, String company, String position, String vcfId, long time,
                          long rawId) {
            super(null);
            super.uid = uid;
            super.name = name;
            super.company = company;
            super.position = position;
            super.vcf_id = vcfId;
            super.time = time;
        }
    }

    /**
     * Reconciles the local Blacklist table with server changes since the stored watermark: status
     * 0 deletes the row, status 1 inserts it when missing, and any other status is ignored.
     */
    void syncBlacklist() {
        long lastUpdate = prefs.getLong("KEY_LAST_BLACK_UPDATE_TIME", -1);
        BlackList blackList = BlockedIMApi.getBlackList(lastUpdate);
        BlackBuddy[] onlineArray = blackList.data;
        if (onlineArray != null) {
            for (BlackBuddy b : onlineArray) {
                // Watermark becomes the largest time seen; like the notifications sync it is saved
                // before the table is written, so a failed batch is not retried.
                if (lastUpdate < b.time) {
                    lastUpdate = b.time;
                }
            }
            saveLongPref(lastUpdate, "KEY_LAST_BLACK_UPDATE_TIME");

            // Full snapshot of the local blacklist, used only to test whether a uid already has a
            // row.
            ArrayList<Buddy> locals = new ArrayList<Buddy>();
            Cursor cursor = context.getContentResolver().query(CardContract.Blacklist.CONTENT_URI, null, null, null,
                    null);
            if (cursor != null) {
                int idIdx = cursor.getColumnIndex("_id");
                int uidIdx = cursor.getColumnIndex("user_id");
                int nameIdx = cursor.getColumnIndex("name");
                int companyIdx = cursor.getColumnIndex("company");
                int positionIdx = cursor.getColumnIndex("position");
                int vcfIdx = cursor.getColumnIndex("vcf_id");
                int timeIdx = cursor.getColumnIndex("time");
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIdx);
                    String uid = cursor.getString(uidIdx);
                    String name = cursor.getString(nameIdx);
                    String company = cursor.getString(companyIdx);
                    String position = cursor.getString(positionIdx);
                    String vcfId = cursor.getString(vcfIdx);
                    long time = cursor.getLong(timeIdx);
                    locals.add(new LocalBuddy(uid, name, company, position, vcfId, time, id));
                }
                cursor.close();
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (BlackBuddy b : onlineArray) {
                if (b.status == 0) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newDelete(CardContract.Blacklist.CONTENT_URI);
                    builder.withSelection("user_id" + "=? ", new String[]{b.uid});
                    ops.add(builder.build());
                } else {
                    Buddy match = null;
                    for (Buddy bd : locals) {
                        if (TextUtils.equals(bd.uid, b.uid)) {
                            match = bd;
                            break;
                        }
                    }
                    // An existing uid with status 1 is left as is; its name, company and position
                    // are not refreshed.
                    if (match == null && b.status == 1) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newInsert(CardContract.Blacklist.CONTENT_URI);
                        builder.withValue("user_id", b.uid);
                        builder.withValue("name", b.name);
                        builder.withValue("company", b.company);
                        builder.withValue("position", b.position);
                        builder.withValue("vcf_id", b.vcf_id);
                        builder.withValue("time", b.time);
                        ops.add(builder.build());
                    }
                }
            }
            try {
                if (ops.size() > 0)
                    context.getContentResolver().applyBatch(CardContract.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the _id of the first Notify row of type 3 (pending group invite) whose data1 equals
     * the gid, or -1 when there is none.
     */
    private long findPendingRowId(String gid) {
        String[] projection = new String[]{"_id"};
        StringBuilder sb = new StringBuilder();
        sb.append("data1").append("=? AND ");
        sb.append("type").append("=")
                .append(3);

        Cursor c = context.getContentResolver().query(
                CardContract.Notify.CONTENT_URI, projection, sb.toString(), new String[]{String.valueOf(gid)}, null);
        long rowId = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                rowId = c.getLong(0);
            }
            c.close();
        }
        return rowId;
    }

    /**
     * Same lookup for type 13 (join review) rows; both helpers return only the first match when
     * several exist.
     */
    private long findCheckJoinRowId(String gid) {
        String[] projection = new String[]{"_id"};
        StringBuilder sb = new StringBuilder();
        sb.append("data1").append("=? AND ");
        sb.append("type").append("=")
                .append(13);

        Cursor c = context.getContentResolver().query(
                CardContract.Notify.CONTENT_URI, projection, sb.toString(), new String[]{String.valueOf(gid)}, null);
        long rowId = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                rowId = c.getLong(0);
            }
            c.close();
        }
        return rowId;
    }

    /**
     * Pulls one-to-one messages page by page from the stored watermark, stores each page and moves
     * the watermark forward until a page brings nothing newer.
     */
    void syncMessageList() {
        final String UPDATE_MSG_LOG = "ISIM-Policy";
        long tempUpdateTime;
        long lastUpdate = prefs.getLong("KEY_LASTMSF_TIME", -1);
        while (true) {
            tempUpdateTime = lastUpdate;
            boolean syncOK = false;
            MsgList receive = BlockedIMApi.getMessages(lastUpdate);
            ChatMediaUtils.logInfo(UPDATE_MSG_LOG, "updateMsgList " + lastUpdate);
            // A null response, a null data array or an empty page ends the loop without moving the
            // watermark.
            if (receive != null && receive.data != null && receive.data.length > 0) {
                ArrayList<FFMsg> receivedMessages = new ArrayList<FFMsg>();
                for (FFMsg msg : receive.data) {
                    // Entries without a parsed msg are skipped and do not advance the watermark.
                    if (msg.msg != null) {
                        receivedMessages.add(msg);
                        if (msg.time > tempUpdateTime) {
                            tempUpdateTime = msg.time;
                        }
                    }
                }
                handleMessages(receivedMessages);
                saveLongPref(tempUpdateTime, "KEY_LASTMSF_TIME");
                syncOK = true;
            }
            // Example: starting at 100, a page with times 120 and 150 saves 150 and loops; if the
            // next page only repeats time 150, the watermark does not move and the loop stops, so
            // the same page is never requested twice.
            if (lastUpdate >= tempUpdateTime || !syncOK) {
                break;
            }
            lastUpdate = tempUpdateTime;
        }
    }

    /**
     * Same paging as syncMessageList, but the watermark is the group row's last_msg_update_time,
     * and an empty gid returns at once.
     */
    void syncGroupMessages(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        long tempUpdateTime;
        // getGroupLongField returns -1 when no group row exists, so an unknown group is fetched
        // from the start.
        long lastUpdate = getGroupLongField(context.getContentResolver(), gid, "last_msg_update_time");
        while (true) {
            tempUpdateTime = lastUpdate;
            boolean syncOK = false;
            MsgList receive = BlockedIMApi.getGroupMessages(gid, lastUpdate, 1);
            ChatMediaUtils.logInfo("ISIM-Policy", "updateGroupMsg " + lastUpdate);
            if (receive != null && receive.data != null && receive.data.length > 0) {
                ArrayList<FFMsg> receivedMessages = new ArrayList<FFMsg>();
                for (FFMsg msg : receive.data) {
                    if (msg.msg != null) {
                        receivedMessages.add(msg);
                        if (msg.time > tempUpdateTime) {
                            tempUpdateTime = msg.time;
                        }
                    }
                }
                handleMessages(receivedMessages);
                ContentValues cv = new ContentValues();
                // Written only to the group row; if that row does not exist the update changes
                // nothing, yet the loop still moves on with its local watermark.
                cv.put("last_msg_update_time", tempUpdateTime);
                context.getContentResolver().update(CardContract.Groups.CONTENT_URI, cv, "gid=?", new String[]{gid});
                syncOK = true;
            }
            if (lastUpdate >= tempUpdateTime || !syncOK) {
                break;
            }
            lastUpdate = tempUpdateTime;
        }
    }

    /**
     * Read from any thread; these checks only look at connectState and do not query the socket.
     */
    public static boolean isOnline() {
        return connectState == 1;
    }

    public static boolean isKickedOut() {
        return connectState == 2;
    }

    /**
     * Reloads group info and, only when the server still lists the user in the group, syncs the
     * members and posts what 102 with the gid to the policy thread if one exists.
     */
    public static void syncGroup(ContentResolver cr, String gid) {
        try {
            if (updateGroupInfo(cr, gid)) {
                long lastUpdate = getGroupLongField(cr, gid, "last_gm_update_time");
                syncGroupMembers(cr, gid, lastUpdate);
                if (handler != null)
                    handler.obtainMessage(102, gid).sendToTarget();
            }
        } catch (BaseException e) {
            e.printStackTrace();
        }
    }

    private static void syncGroupMembers(ContentResolver cr, String gid, long lastUpdate) throws BaseException {

        GMemberList list = BlockedIMApi.getGroupMembers(gid, lastUpdate);
        if (list.data != null && list.data.length > 0) {
            ChatCallbackHolder.ChatCallbacks callbacks = ChatCallbackHolder.getInstance().getCallbacks();
            // Only the first nine changed members get tasks on syncTasks: with twelve entries
            // counts 1 to 8 are within the limit, count 9 also triggers needSync, and 10 to 12 can
            // only queue icon downloads on downloadTasks.
            int overflowCount = list.data.length > 9 ? 9 : list.data.length;
            int count = 0;
            long lastMemberTime = -1;
            for (SyncedGMember bd : list.data) {
                if (bd.time > lastMemberTime) {
                    lastMemberTime = bd.time;
                }
                String peopleType = "uid";
                boolean picDownload = false;
                // op 1 with a status other than 2 or 3 is an upsert; op 1 with status 2 or 3, or
                // any other op, removes the member.
                if (bd.op == 1) {
                    if (bd.status != 2 && bd.status != 3) {
                        String[] whereParams;
                        String whereClause;
                        // Members without a uid are matched by vcf_id alone; otherwise either uid
                        // or vcf_id may match.
                        if (TextUtils.isEmpty(bd.uid)) {
                            String vcfId = bd.vcf_id;
                            whereParams = new String[]{gid, vcfId};
                            whereClause = "gid=? AND vcf_id=?";
                        } else {
                            String vcfId = bd.vcf_id;
                            String uid = bd.uid;
                            whereParams = new String[]{gid, uid, vcfId};
                            whereClause = "gid=? AND (uid=? OR vcf_id=?)";
                        }
                        final String[] projection = {"_id", "time"};
                        Cursor c = cr.query(CardContract.GroupMembers.CONTENT_URI, projection, whereClause,
                                whereParams, null);
                        // row holds _id and time of the first match, or -1 for both when there is
                        // no match or no cursor.
                        long[] row = new long[projection.length];
                        if (c != null) {
                            if (c.moveToFirst()) {
                                for (int i = 0; i < row.length; i++) {
                                    row[i] = c.getLong(i);
                                }
                            } else {
                                for (int i = 0; i < row.length; i++) {
                                    row[i] = -1;
                                }
                            }
                            c.close();
                        } else {
                            for (int i = 0; i < row.length; i++) {
                                row[i] = -1;
                            }
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("company", bd.company);
                        cv.put("email", bd.email);
                        cv.put("mobile", bd.mobile);
                        cv.put("name", bd.name);
                        cv.put("position", bd.position);
                        cv.put("vcf_id", bd.vcf_id);
                        cv.put("uid", bd.uid);
                        cv.put("gid", gid);
                        cv.put("type", bd.type);
                        cv.put("time", bd.time);
                        cv.put("status", bd.status);
                        cv.put("icon", bd.head_pic_etag);
                        cv.put("data1", callbacks.resolveUrl(bd.name));
                        cv.put("data2", callbacks.resolveUrl(bd.company));
                        cv.put("data3", callbacks.resolveUrl(bd.position));
                        // A new member is inserted, and its icon is downloaded only when no file
                        // under ICON_DIR exists for its uid, or for its vcf_id when the uid is
                        // empty.
                        if (row[1] == -1) {
                            File f = TextUtils.isEmpty(bd.uid) ? new File(Const.ICON_DIR + bd.vcf_id)
                                    : new File(Const.ICON_DIR + bd.uid);
                            picDownload = !f.exists();
                            cr.insert(CardContract.GroupMembers.CONTENT_URI, cv);
                        } else if (row[1] != bd.time) {
                            if (!TextUtils.isEmpty(bd.head_pic_etag)) {
                                String currentEtag = null;
                                if (gid != null && (bd.vcf_id) != null) {
                                    Cursor ce = cr.query(
                                            CardContract.GroupMembers.CONTENT_URI,
                                            new String[]{"icon",},
                                            "gid=? AND vcf_id=?",
                                            new String[]{gid, bd.vcf_id}, null);
                                    if (ce != null) {
                                        if (ce.moveToFirst()) {
                                            currentEtag = ce.getString(0);
                                        }
                                        ce.close();
                                    }
                                }
                                picDownload = !TextUtils.equals(currentEtag, bd.head_pic_etag);
                            }
                            cr.update(CardContract.GroupMembers.CONTENT_URI, cv,
                                    "_id=" + row[0], null);
                        }
                    } else {
                        removeGroupMember(cr, gid, bd.vcf_id, bd.uid);
                    }
                } else {
                    removeGroupMember(cr, gid, bd.vcf_id, bd.uid);
                }
                // count also counts removed members, so the nine-slot limit applies to all entries
                // in server order, not only to stored ones.
                count++;
                boolean needSync = false;
                boolean withinLimit = false;
                if (count <= overflowCount) {
                    needSync = count == overflowCount;
                    withinLimit = true;
                }

                if (needSync || picDownload) {
                    String peopleId;
                    // Type 0 identifies the member by uid, 1 by email, 2 by mobile; any other type
                    // passes null for both id and kind.
                    switch (bd.type) {
                        case 0:
                            peopleId = bd.uid;
                            break;
                        case 1:
                            peopleId = bd.email;
                            peopleType = "email";
                            break;
                        case 2:
                            peopleId = bd.mobile;
                            peopleType = "mobile";
                            break;
                        default:
                            peopleId = null;
                            peopleType = null;
                            break;
                    }
                    if (withinLimit) {
                        GroupMembersSyncTask task = null;
                        if (needSync) {
                            task = new GroupMembersSyncTask(cr, gid);
                        }
                        // Within the limit, a task is queued when the icon is needed or when this
                        // is the entry that carries the GroupMembersSyncTask.
                        if (picDownload || task != null) {
                            TaskQueue.GroupIconUpdateTask getPicTask = new TaskQueue.GroupIconUpdateTask(cr, gid, peopleId,
                                    peopleType, bd.vcf_id, bd.head_pic_etag, picDownload, picDownload, task);
                            syncTasks.enqueue(getPicTask);
                        }
                    } else {
                        if (picDownload) {
                            TaskQueue.GroupIconUpdateTask getPicTask = new TaskQueue.GroupIconUpdateTask(cr, gid, peopleId,
                                    peopleType, bd.vcf_id, bd.head_pic_etag, true, picDownload, null);
                            downloadTasks.enqueue(getPicTask);
                        }
                    }
                }
            }

            // Size is recounted from the rows actually stored, not from gid1.size; data3 is set to
            // 1 after every member sync.
            ContentValues cv = new ContentValues();
            final String[] projection = {"_id"};
            int memberCount = 0;
            Cursor c = cr.query(CardContract.GroupMembers.CONTENT_URI, projection, "gid=?", new String[]{gid}, null);
            if (c != null) {
                memberCount = c.getCount();
                c.close();
            }
            cv.put("size", memberCount);
            // lastMemberTime is the largest member time in this page and replaces the stored
            // watermark.
            cv.put("last_gm_update_time", lastMemberTime);
            cv.put("data3", 1);
            cr.update(CardContract.Groups.CONTENT_URI, cv, "gid=?", new String[]{gid});

            boolean updateGroupName = false;
            if (!TextUtils.isEmpty(gid)) {
                final String[] GROUP_PROJECTION = {"gname", "gname_prop"};
                Cursor cursor = cr.query(
                        CardContract.Groups.CONTENT_URI,
                        GROUP_PROJECTION,
                        "gid=?",
                        new String[]{gid},
                        null
                );

                String gname = null;
                int gnameProp = -1;
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        gname = cursor.getString(0);
                        gnameProp = cursor.getInt(1);
                    }
                    cursor.close();
                }

                // A group name is rebuilt from members only when the name is empty or gname_prop
                // is 0; names set by the server or a rename notification carry gname_prop 1 and
                // are kept.
                if (TextUtils.isEmpty(gname) || gnameProp == 0) {
                    updateGroupName = true;
                }
            }

            if (updateGroupName) {
                refreshGroupName(cr, gid);
            }
        }
    }

    /**
     * Builds a group name from member names in insertion order and stores it with gname_prop 0,
     * marking the name as generated so later member syncs may replace it again.
     */
    static void refreshGroupName(ContentResolver cr, String gid) {
        Cursor cursor = cr.query(CardContract.GroupMembers.CONTENT_URI, new String[]{
                "name"}, "gid=?", new String[]{gid},
                "_id ASC");
        if (cursor != null) {
            StringBuilder groupName = new StringBuilder();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (groupName.length() > 0) {
                    name = ", " + name;
                }
                // Appending stops before the text would exceed 32 characters: names of 20 and 15
                // characters give just the first, since adding ", " plus 15 would make 37. A first
                // name longer than 32 leaves the text empty, and the group is not updated.
                if (groupName.length() + name.length() > 32) {
                    break;
                }
                groupName.append(name);
            }

            if (groupName.length() > 0) {
                ContentValues cv = new ContentValues();
                cv.put("gname", groupName.toString());
                cv.put("py_gname", ChatCallbackHolder.getInstance().getCallbacks().getInitial(groupName.toString()));
                cv.put("gname_prop", 0);
                cr.update(CardContract.Groups.CONTENT_URI, cv, "gid=?", new String[]{gid});
            }
            cursor.close();
        }
    }

    /**
     * Copies server group info onto an existing group row. It returns true only when the server
     * reports the user in the group, and only updates, never inserts, so a missing row is left
     * missing.
     */
    private static boolean updateGroupInfo(ContentResolver cr, String gid) throws BaseException {
        GroupInfo gi = BlockedIMApi.getGroupInfo(gid);
        ContentValues cv = null;
        if (gi != null && gi.ret == 0 && gi.data != null && gi.data.isInGroup()) {
            GroupInfo.GroupInfoData gid1 = gi.data;
            cv = new ContentValues();
            // A blank server name does not overwrite the stored name, so a generated name survives
            // this update.
            if (gid1.gname != null && !TextUtils.isEmpty(gid1.gname.trim())) {
                cv.put("gname", gid1.gname);
                cv.put("py_gname", ChatCallbackHolder.getInstance().getCallbacks().getInitial(gid1.gname));
                cv.put("gname_prop", 1);
            }
            cv.put("gid", gid);
            cv.put("size", gid1.size);
            cv.put("capacity", gid1.capacity);
            cv.put("type", gid1.type);
            cv.put("remind", gid1.remind);
            cv.put("favorite", gid1.save_flag);
            cv.put("master_uid", gid1.master);
            cv.put("gnumber", gid1.gnumber);
            cv.put("is_public", gid1.is_public);
            cv.put("join_check", gid1.join_check);
            cv.put("access_member", gid1.access_member);
            cv.put("industry", gid1.industry);
            cv.put("region", gid1.region);
            cv.put("introduce", gid1.introduce);
            cv.put("label", gid1.getLabel());
        }
        if (cv != null) {
            cr.update(CardContract.Groups.CONTENT_URI, cv, "gid=?", new String[]{gid});
            return true;
        }
        return false;
    }

    /**
     * Same matching rule as the upsert in syncGroupMembers: vcf_id alone when the uid is empty,
     * otherwise uid or vcf_id.
     */
    private static void removeGroupMember(ContentResolver cr, String gid, String vcfId,
                                          String uid) {
        if (TextUtils.isEmpty(uid)) {
            cr.delete(CardContract.GroupMembers.CONTENT_URI, "gid=? AND vcf_id =?", new String[]{gid, vcfId});
        } else {
            cr.delete(CardContract.GroupMembers.CONTENT_URI, "gid=? AND (uid =? OR vcf_id=?)",
                    new String[]{gid, uid, vcfId});
        }

    }

    /**
     * Writes one column of the group row and returns the number of rows changed, 0 when the group
     * is not stored; a gname write also stores its initial and sets gname_prop 1.
     */
    int updateGroupField(String gid, String field, String value) throws BaseException {
        ContentValues cv = new ContentValues();
        cv.put(field, value);
        if (field.equals("gname")) {
            cv.put("py_gname", ChatCallbackHolder.getInstance().getCallbacks().getInitial(value));
            cv.put("gname_prop", 1);
        }
        return context.getContentResolver().update(CardContract.Groups.CONTENT_URI, cv,
                "gid=?", new String[]{gid});
    }

    /**
     * Member-only refresh starting from the stored member watermark; a BaseException is printed
     * and not passed on.
     */
    void refreshGroup(String gid) {
        try {
            long lastUpdate = getGroupLongField(context.getContentResolver(), gid, "last_gm_update_time");
            syncGroupMembers(context.getContentResolver(), gid, lastUpdate);
        } catch (BaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one numeric column of the group row; -1 when the group has no row, which callers also
     * pass to the server as "from the start".
     */
    public static long getGroupLongField(ContentResolver cr, String gid, String field) {
        String[] projection = {field};
        Cursor c = cr.query(CardContract.Groups.CONTENT_URI, projection, "gid=?",
                new String[]{gid}, null);
        long value = -1;
        if (c != null) {
            if (c.moveToNext()) {
                value = c.getLong(0);
            }
            c.close();
        }
        return value;
    }

    /**
     * Returns the request id stored in the JSON content of the Notify row with this _id; null for
     * an id of 0 or less, a missing row or unreadable JSON.
     */
    private String getRequestExchangeId(long id) {
        String uid = null;
        if (id > 0) {
            String where = "_id=" + id;
            Cursor c = context.getContentResolver().query(CardContract.Notify.CONTENT_URI, new String[]{
                    "content"}, where, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    String content = c.getString(0);
                    try {
                        RequestExchangeCardMsg msg = new RequestExchangeCardMsg(new JSONObject(content));
                        uid = msg.id;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                c.close();
            }
        }
        return uid;
    }

    /**
     * Deletes every Notify row whose data1 equals the value, whatever its type.
     */
    private void deleteEventByData(String data) {
        String where = "data1=?";
        context.getContentResolver().delete(CardContract.Notify.CONTENT_URI, where, new String[]{String.valueOf(data)});

    }

    /**
     * Stores a pending invite as one Notify row per group (reset to unprocessed when it already
     * exists) and then alerts the user, unless notifications are turned off in flag 4.
     */
    private void saveJoinGroupEvent(JoinGroupMsg joinMsg, long uploadTime, int type) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("time", uploadTime);
            cv.put("content", joinMsg.toJSONObject().toString());
            // Lookup is by gid and type 3 whatever type is passed, so repeated invites to one
            // group update a single row.
            long rowId = findPendingRowId(joinMsg.gid);
            if (rowId > 0) {
                cv.put("status", 0);
                cv.put("process_status", 0);
                String where = "_id=" + rowId;
                context.getContentResolver().update(CardContract.Notify.CONTENT_URI, cv, where, null);
            } else {
                cv.put("data1", joinMsg.gid);
                cv.put("type", type);
                context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, cv);
            }
            int showSettings = NotifySettingFragment.getNotifySetting(context);
            if (NotifySettingFragment.hasFlag(showSettings, 4)) {
                boolean show = ChatHelper.isSessionRemind(context, joinMsg.from_uid);
                // Invites from other users show one notification with the fixed id 1000, so a
                // newer invite replaces an older one; an invite from selfId only vibrates.
                if (!TextUtils.equals(joinMsg.from_uid, selfId)) {
                    String title = context.getString(R.string.cc_630_group_notifi);
                    String content = context.getString(R.string.cc_630_group_notifi_content4,
                            joinMsg.from_name, joinMsg.gname);
                    showGroupInviteNotification(title, content, showSettings, 1000);
                } else {
                    if (NotifySettingFragment.hasFlag(showSettings, 1)) {
                        if (show) {
                            long now = System.currentTimeMillis();
                            if (now - lastNotifyTime > 5000) {
                                try {
                                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(400);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            lastNotifyTime = now;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one Notify row per applicant and group, inserting with the given type and resetting
     * an existing row's status and process_status to 0.
     */
    void saveApplyForGroupEvent(ApplyForGroupMsg applyMsg, int type, long uploadTime) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("time", uploadTime);
            cv.put("content", applyMsg.toJSONObject().toString());
            // The existing-row lookup always searches type 12 rows, whatever type is passed in.
            long rowId = findApplyEventId(applyMsg);
            if (rowId > 0) {
                cv.put("process_status", 0);
                cv.put("status", 0);
                String where = "_id=" + rowId;
                context.getContentResolver().update(CardContract.Notify.CONTENT_URI, cv, where, null);
            } else {
                cv.put("type", type);
                cv.put("data2", applyMsg.uid);
                cv.put("data1", applyMsg.gid);
                context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a batch of fetched messages in their sessions, creating sessions when needed and
     * queuing media downloads, then shows at most one notification per session that received new
     * incoming messages.
     */
    public void handleMessages(ArrayList<FFMsg> msgs) {
        ArrayList<ChatSession> sessions = new ArrayList<ChatSession>();
        if (msgs != null) {
            ChatSession session = null;
            for (FFMsg msg : msgs) {
                session = null;
                AbstractMessge m = msg.msg;
                // The current user's id from the app callbacks, compared as a string with the
                // numeric sender and receiver ids.
                String key = ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
                String contactId = m.from_uid + "";
                int sessionType;
                String fromName;
                boolean hasRead;
                // Group messages sent by the current user are skipped entirely; all others are
                // grouped into a notification session keyed by gid and counted unread.
                if (!TextUtils.isEmpty(m.to_gid)) {// 群消息
                    contactId = m.to_gid;
                    if (TextUtils.equals(key, "" + m.from_uid)) {
                        continue;
                    }
                    session = findOrCreateSession(sessions, contactId, m);
                    sessionType = 1;
                    fromName = "";
                    hasRead = false;
                } else {// 单聊
                    // Own one-to-one messages belong to the recipient's session, are stored as
                    // read and get no notification entry.
                    if (TextUtils.equals(key, "" + m.from_uid)) {
                        fromName = m.to_name;
                        contactId = m.to_uid + "";
                        hasRead = true;
                    } else {
                        if (TextUtils.equals(key, "" + m.to_uid)) {
                            fromName = m.from_name;
                            contactId = m.from_uid + "";
                            session = findOrCreateSession(sessions, contactId, m);
                        } else {
                            fromName = "";
                        }
                        hasRead = false;
                    }
                    sessionType = 0;
                }
                long sessionId = ChatHelper.getSessionId(context, contactId);
                boolean msgExist = false;
                // The duplicate check needs both a message id and an existing session; a message
                // without an id is always stored.
                if (!TextUtils.isEmpty(m.msg_id) && sessionId >= 0) {
                    Cursor cursor = context.getContentResolver().query(CardContract.Messages.CONTENT_URI, null,
                            "message_id=? AND session_id=" + sessionId, new String[]{m.msg_id}, null);
                    if (cursor != null) {
                        msgExist = cursor.getCount() > 0;
                        cursor.close();
                    }
                }
                // Already stored: the whole session entry is dropped from this batch's
                // notifications, even if earlier messages in the batch added to it.
                if (msgExist) {
                    if (session != null) {
                        sessions.remove(session);
                    }
                } else {
                    // For a group the name comes from the stored group row and the icon path from
                    // ICON_DIR plus gid; for a contact from the avatar path and sender name.
                    if (sessionId < 0) {
                        String sessionName;
                        String icon;
                        if (sessionType == 1) {
                            sessionName = ChatHelper.getGroupById(context, m.to_gid).gname;
                            icon = Const.ICON_DIR + m.to_gid;
                        } else {
                            icon = ChatHelper.getAvatarPath(context, contactId);
                            sessionName = fromName;
                        }
                        sessionId = ChatHelper.createSession(context, sessionName, icon, sessionType, contactId, null);
                    }
                    if (session != null) {
                        session.sessionId = (int) sessionId;
                    }
                    if (sessionId > 0) {
                        try {
                            String name = ChatHelper.getSessionName(context, sessionId);
                            // A one-to-one session title is overwritten whenever it differs from
                            // the name carried by the message.
                            if (sessionType == 0) {
                                if (!TextUtils.equals(name, fromName)) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("title", fromName);
                                    ChatHelper.updateSession(context, cv, sessionId);
                                }
                            } else {
                                if (session != null) {
                                    session.title = name;
                                }
                                // 如果接收到群链接消息，显示角标
                                if (m.type == 0 && ChatHelper.isLinkMessage((TextMsg) m)) {
                                    ChatHelper.setSessionFlag(context, sessionId, true);
                                }
                            }
                            // Each message is stored with a local type of 2, or 5 when it is a
                            // text detected as a link or has message type 1, 2 or 3.
                            int type = 2;
                            switch (m.type) {
                                case 0:
                                    // A link text is rebuilt as a LinkMsg, so the stored JSON, the
                                    // notification and the media branch below all use the rebuilt
                                    // message.
                                    if (((TextMsg) m).isLink()) {
                                        String url = ((TextMsg) m).content.text;
                                        LinkMsg.Content link = new LinkMsg.Content(url);
                                        JSONObject json = m.toJSONObject();
                                        json.put("content", link.toJSONObject());
                                        m = new LinkMsg(json);
                                        if (session != null) {
                                            session.lastMsg = m;
                                        }
                                        type = 5;
                                    }
                                    break;
                                case 3:
                                case 1:
                                case 2:
                                    type = 5;
                                    break;
                                default:
                                    break;
                            }

                            // For message types this app cannot show, an extra line is stored,
                            // stamped one unit after the message's own time.
                            if (ChatHelper.isNewVersionMsg(m.type)) {
                                String contentStr = context.getString(R.string.cc_615_im_newversion);
                                ChatHelper.addChatMessage(context, m.from_uid + "", m.from_name, sessionId,
                                        contentStr, IdGenerator.nextId(), 2,
                                        msg.time + 1, -1, false,
                                        1, -1);
                            }

                            // An attached private message is stored as its own line before the
                            // main message, with a fresh id, its upload time and the literal type
                            // 43.
                            if (m.private_msg != null) {
                                ContactInfo lci = ChatHelper.getMyContactInfo();
                                PrivateMsgExtraInfo privateMsg = m.private_msg;
                                PrivateChatMsg privateChat = new PrivateChatMsg(privateMsg.snd_content);
                                String id = IdGenerator.nextId();
                                privateChat.setHeader(ChatHelper.getNumericId(lci.user_id),
                                        lci.getName(),
                                        ChatHelper.getNumericId(m.from_uid + ""),
                                        m.from_name,
                                        privateMsg.upload_time, id, null, null
                                );
                                String pb = null;
                                try {
                                    pb = privateChat.toJSONObject().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ChatHelper.addChatMessage(context, m.from_uid + "", m.from_name, sessionId,
                                        pb, id, 2, privateMsg.upload_time,
                                        43, true, 1, -1);
                            }

                            ChatHelper.addChatMessageBriefFull(context, m.from_uid + "", m.from_name, sessionId,
                                    m.toJSONObject().toString(), m.msg_id, type, msg.time,
                                    m.type, hasRead);
                            // Media follow-ups are queued by message type; each branch casts to
                            // the class that matches the type.
                            if (m.type == 3) {
                                String id = ((AudioMsg) m).content.url;
                                TaskQueue.FileEncryptTask voiceTask = new TaskQueue.FileEncryptTask(m.msg_id, id, context);
                                downloadTasks.enqueue(voiceTask);
                            } else if (m.type == 1) {
                                String id = ((FileMsg) m).content.url;
                                TaskQueue.ThumbnailDownloadTask getPicTask = new TaskQueue.ThumbnailDownloadTask(m.msg_id, id, context);
                                downloadTasks.enqueue(getPicTask);
                            } else if (m.type == 2) {
                                String id = ((CardMsg) m).content.url;
                                TaskQueue.ImageDownloadTask card = new TaskQueue.ImageDownloadTask(m.msg_id, id, context);
                                downloadTasks.enqueue(card);
                            } else if (m.type == -3) {
                                LogAgent2.logEvent(100099);
                                new LinkFetcher(context, (LinkMsg) m, m.msg_id);
                            } else if (m.type == 10) {
                                String iconUrl = ((SharedLinkMsg) m).content.icon;
                                TaskQueue.ThumbnailUploadTask task = new TaskQueue.ThumbnailUploadTask(m.msg_id, iconUrl, context);
                                downloadTasks.enqueue(task);
                            } else if (m.type == 11) {
                                String iconUrl = ((InfoFlowMsg) m).content.icon;
                                TaskQueue.ImageDownloadTask task = new TaskQueue.ImageDownloadTask(m.msg_id, iconUrl, context);
                                downloadTasks.enqueue(task);
                            } else if (m.type == 12) {
                                String iconUrl = ((ShareCardMsg) m).content.icon;
                                TaskQueue.ShareCardImageTask task = new TaskQueue.ShareCardImageTask(m.msg_id, iconUrl, context);
                                downloadTasks.enqueue(task);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ChatMediaUtils.logWarn("ISIM-Policy", "create new session failed");
                    }
                }
            }
        }

        // Flag 4 of the notify setting turns all message notifications on or off for this batch.
        int notifySettings = NotifySettingFragment.getNotifySetting(context);
        if (NotifySettingFragment.hasFlag(notifySettings, 4)) {
            for (ChatSession session : sessions) {
                boolean show = false;
                // Group sessions notify when the group's remind is 1, or when the last message is
                // a link text; one-to-one sessions follow the session's remind setting.
                if (session.isGroup) {
                    if (ChatHelper.getGroupById(context, session.targetId).remind == 1) {
                        show = true;
                    } else {
                        if (session.lastMsg.type == 0) {
                            show = ChatHelper.isLinkMessage((TextMsg) session.lastMsg);
                        }
                    }
                } else {
                    show = ChatHelper.isSessionRemind(context, session.targetId);
                }
                // A session whose target is selfId only vibrates, and only when the vibrate flag 1
                // is set and no alert came within the last 5000 ms.
                if (session.targetId.equals(selfId)) {
                    if (NotifySettingFragment.hasFlag(notifySettings, 1)) {
                        if (show) {
                            long now = System.currentTimeMillis();
                            if (now - lastNotifyTime > 5000) {
                                try {
                                    Vibrator v = (Vibrator) context
                                            .getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(400);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            lastNotifyTime = now;
                        }
                    }
                } else {
                    if (show) {
                        String from;
                        String title;
                        boolean isGroup = session.isGroup;
                        // The notification title is the session title plus the unread count,
                        // picking the single-message string when the count is 1 or less; the body
                        // is the last message text, prefixed by the sender for groups.
                        if (isGroup) {
                            title = session.lastMsg.from_name + ":"
                                    + ChatHelper.getMessageText(context, session.lastMsg);
                            if (session.lastMsg.type == 0
                                    && ChatHelper.isLinkMessage((TextMsg) session.lastMsg)) {
                                title = context.getString(R.string.cc_62_0202a_no_html, title);
                            }
                            int num = ChatHelper.getUnreadCount(context, session.sessionId);
                            int cn = R.string.c_im_notification_title_more_msg;
                            if (num <= 1) {
                                cn = R.string.c_im_notification_title_one;
                            }
                            from = context.getString(cn, session.title,
                                    String.valueOf(num));
                        } else {
                            title = ChatHelper.getMessageText(context, session.lastMsg);
                            int num = ChatHelper.getUnreadCount(context, session.sessionId);
                            int cn = R.string.c_im_notification_title_more_msg;
                            if (num <= 1) {
                                cn = R.string.c_im_notification_title_one;
                            }
                            from = context.getString(cn, session.title,
                                    String.valueOf(num));
                        }
                        showMessageNotification(from, title, session.sessionId, session.targetId, isGroup,
                                notifySettings);
                    }
                }
            }
        }
        ChatMediaUtils.logWarn("ISIM-Policy", "isAppRunning end");
    }

    /**
     * Builds and posts a group invite notification with the given id; the id is also the pending
     * intent's request code.
     */
    private void showGroupInviteNotification(String title, String content, int notifySettings, int nid) {
        Intent intent = new Intent("com.pelrofen.im.action_notify_group_invite_view");
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_GROUP_INVITE_NOTIFY", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        Notification notification;
        NotificationCompat.Builder bar = new NotificationCompat.Builder(context, ChatConstants.systemId);
        bar.setContentTitle(title);
        bar.setContentText(content);
        bar.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        bar.setLargeIcon(largeIcon);
        bar.setContentIntent(pendingIntent);
        bar.setAutoCancel(true);
        notification = bar.build();
        long now = System.currentTimeMillis();
        // The same 5000 ms silence rule as the other notifications; the shared lastNotifyTime is
        // moved forward in every case.
        if (now - lastNotifyTime < 5000) {
            notification.defaults = 0;
        } else {
            if (NotifySettingFragment.hasFlag(notifySettings, 2)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotifySettingFragment.hasFlag(notifySettings, 1)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        lastNotifyTime = now;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(nid, notification);
        LogAgent2.logEvent(101184);
    }

    /**
     * Posts a chat notification whose id and request code are both the session id, so each session
     * shows one notification that newer messages replace.
     */
    private void showMessageNotification(String title, String content, int sessionID, String chatContactId,
                                         boolean isGroup, int notifySettings) {
        Intent intent = new Intent("com.pelrofen.im.action_notify_message_view");
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_IM_NOTIFY", true);
        intent.putExtra("EXTRA_TARGET_ID", chatContactId);
        if (isGroup)
            intent.putExtra("EXTRA_SESSION_TYPE", 1);
        else
            intent.putExtra("EXTRA_SESSION_TYPE", 0);
        intent.putExtra("EXTRA_SESSION_ID", (long) sessionID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);
        // FLAG_UPDATE_CURRENT writes the newest target and session extras into the pending intent
        // already held for this session.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, sessionID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        Notification notification;
        NotificationCompat.Builder bar = new NotificationCompat.Builder(context, ChatConstants.systemId);
        bar.setContentTitle(title);
        bar.setContentText(content);
        bar.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        bar.setLargeIcon(largeIcon);
        bar.setContentIntent(pendingIntent);
        bar.setAutoCancel(true);
        notification = bar.build();
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < 5000) {
            notification.defaults = 0;
        } else {
            if (NotifySettingFragment.hasFlag(notifySettings, 2)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotifySettingFragment.hasFlag(notifySettings, 1)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        lastNotifyTime = now;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(sessionID, notification);
        LogAgent2.logEvent(101184);
    }

    /**
     * Shared by every notification and vibration path in this class; -1 means nothing has alerted
     * yet, so the first alert is never silenced.
     */
    public static long lastNotifyTime = -1;

    /**
     * Linear search by target id; an existing entry gets the newer message as lastMsg, so the
     * notification shows the latest message of the batch.
     */
    ChatSession findOrCreateSession(ArrayList<ChatSession> sessions, String contactId, AbstractMessge msg) {
        ChatSession session = null;
        for (ChatSession s : sessions) {
            if (s.targetId.equals(contactId)) {
                session = s;
                break;
            }
        }
        if (session == null) {
            session = new ChatSession(msg);
            sessions.add(session);
        } else {
            session.lastMsg = msg;
        }
        return session;
    }

    /**
     * commit() blocks until the value is written; it runs on the policy thread, so the socket
     * thread is not held up.
     */
    private void saveLongPref(long value, String pref) {
        prefs.edit().putLong(pref, value).commit();
    }

    /**
     * Compares canonical paths with a trailing separator, so with base "/a/icons" a file
     * "/a/icons2/x" fails while "/a/icons/x" passes; a path that cannot be resolved counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collects one notification entry per chat target within a handleMessages batch; for groups
     * the title is filled in from the stored session name.
     */
    static class ChatSession {
        String targetId;
        String title;
        boolean isGroup = false;
        int sessionId;
        AbstractMessge lastMsg;

        /**
         * A group message targets its gid; any other message targets the sender, whose name
         * becomes the title.
         */
        public ChatSession(AbstractMessge msg) {
            if (!TextUtils.isEmpty(msg.to_gid)) {
                targetId = msg.to_gid;
                isGroup = true;
            } else {
                targetId = msg.from_uid + "";
                title = msg.from_name;
            }
            lastMsg = msg;
        }

        /**
         * Two entries are equal when their target ids match; sessions.remove in handleMessages
         * depends on this.
         */
        @Override
        public boolean equals(Object o) {
            String s = targetId;
            if (s.equals(((ChatSession) o).targetId)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns {_id, data2} of the group row, or {-1, 0} when the group is not stored. Callers
     * treat data2 of 0 on an existing row as fully saved.
     */
    static long[] getGroupIdAndVersion(ContentResolver cr, String gid) {

        String[] PROJECTION = {"_id", "data2"};

        Cursor cursor = cr.query(CardContract.Groups.CONTENT_URI,
                PROJECTION, "gid=?", new String[]{gid}, null);
        long ret[] = new long[2];
        ret[0] = -1;
        ret[1] = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret[0] = cursor.getLong(0);
                ret[1] = cursor.getLong(1);
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Finds the type-12 Notify row for this applicant and group; -1 when none exists.
     */
    private long findApplyEventId(ApplyForGroupMsg applyMsg) {
        String[] projection = new String[]{"_id"};

        StringBuilder sb = new StringBuilder();
        sb.append("data2").append("=? AND ");
        sb.append("data1").append("=? AND ");
        sb.append("type").append("=")
                .append(12);

        Cursor c = context.getContentResolver().query(
                CardContract.Notify.CONTENT_URI, projection, sb.toString(),
                new String[]{String.valueOf(applyMsg.uid), String.valueOf(applyMsg.gid)}, null);
        long rowId = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                rowId = c.getLong(0);
            }
            c.close();
        }
        return rowId;
    }

    /**
     * Stores one review event per group, keyed by gid and type 13; an existing row has only its
     * time, content and status reset.
     */
    private void saveCheckJoinEvent(CheckJoinMsg checkJoinMsg, int type, long uploadTime) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("time", uploadTime);
            cv.put("content", checkJoinMsg.toJSONObject().toString());
            long rowId = findCheckJoinRowId(checkJoinMsg.gid);
            if (rowId > 0) {
                cv.put("status", 0);
                String where = "_id=" + rowId;
                context.getContentResolver().update(CardContract.Notify.CONTENT_URI, cv, where, null);
            } else {
                cv.put("data1", checkJoinMsg.gid);
                cv.put("type", type);
                context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized on the class, so concurrent calls from several threads cannot both insert a row
     * for the same group. Returns the row id, or the old id or -1 when the server says the user is
     * not in the group.
     */
    public static synchronized long saveGroupInfo(ContentResolver cr, String gid, long time)
            throws BaseException {
        long[] ret = getGroupIdAndVersion(cr, gid);
        // An existing row with data2 0 is already complete and is returned without asking the
        // server.
        if (ret[0] > 0 && ret[1] == 0)
            return ret[0];
        GroupInfo gi = BlockedIMApi.getGroupInfo(gid);
        long rowid = ret[0];
        if (gi != null && gi.ret == 0 && gi.data != null && gi.data.isInGroup()) {
            GroupInfo.GroupInfoData gid1 = gi.data;
            String gname = gid1.gname;
            if (gname != null) {
                gname = gname.trim();
            }
            ChatHelper.updateGroupName(cr, gid, gname);
            ContentValues cv = new ContentValues();
            cv.put("gid", gid1.gid);
            cv.put("gname", gname);
            cv.put("py_gname", ChatCallbackHolder.getInstance().getCallbacks().getInitial(gname));
            cv.put("gname_prop", TextUtils.isEmpty(gname) ? 0 : 1);
            cv.put("size", gid1.size);
            cv.put("capacity", gid1.capacity);
            cv.put("type", gid1.type);
            cv.put("remind", gid1.remind);
            cv.put("favorite", gid1.save_flag);
            cv.put("master_uid", gid1.master);
            // A negative time means "now", so callers pass -1 when the notification carries no
            // useful time.
            if (time < 0) {
                time = System.currentTimeMillis();
            }
            cv.put("time", time);
            cv.put("gnumber", gid1.gnumber);
            cv.put("is_public", gid1.is_public);
            cv.put("join_check", gid1.join_check);
            cv.put("access_member", gid1.access_member);
            cv.put("industry", gid1.industry);
            cv.put("region", gid1.region);
            cv.put("introduce", gid1.introduce);
            // data2 set to 0 marks the row complete, so later calls return early at the check
            // above.
            cv.put("data2", 0);
            cv.put("label", gid1.getLabel());
            if (rowid == -1) {
                Uri uri = cr.insert(CardContract.Groups.CONTENT_URI, cv);
                if (uri != null) {
                    rowid = ContentUris.parseId(uri);
                }
            } else {
                cr.update(CardContract.Groups.CONTENT_URI, cv, "_id=" + rowid, null);
            }
            // The group head download is queued for both inserted and updated rows; an empty name
            // is then built from the stored members.
            downloadTasks.enqueue(new TaskQueue.GroupHeadDownloadTask(cr, gid));
            if (TextUtils.isEmpty(gname)) {
                refreshGroupName(cr, gid);
            }
        }
        return rowid;
    }

    /**
     * Like saveGroupInfo but for a join notification: it names the group from the joiners when the
     * server gives no name, then syncs all members. Returns false only when the server says the
     * user is not in the group.
     */
    private boolean createOrUpdateGroup(JoinGroupMsg msg, long time) throws BaseException {
        final String gid = msg.gid;
        // 更新或创建新的群
        long[] ret = null;
        ret = getGroupIdAndVersion(context.getContentResolver(), gid);
        // A complete row returns true at once, so no member sync happens for a group that is
        // already stored.
        if (ret[0] > 0 && ret[1] == 0) {
            return true;
        }
        long rowId = ret[0];
        GroupInfo gi = BlockedIMApi.getGroupInfo(gid);
        String groupName;
        if (gi != null && gi.ret == 0 && gi.data != null && gi.data.isInGroup()) {
            GroupInfo.GroupInfoData gid1 = gi.data;
            groupName = gid1.gname;
            // The fallback name uses at most the first five joiners and stays within 32
            // characters, using the same rule as refreshGroupName.
            if (groupName == null || TextUtils.isEmpty(groupName.trim())) {
                StringBuilder bulder = new StringBuilder();
                int count = msg.users.length;
                count = (count > 5 ? 5 : count);
                for (int i = 0; i < count; i++) {
                    String contactName = msg.users[i].name;
                    if (bulder.length() > 0) {
                        contactName = ", " + contactName;
                    }
                    if (bulder.length() + contactName.length() > 32) {
                        break;
                    }
                    bulder.append(contactName);
                }
                groupName = bulder.toString();
            }
            ChatHelper.updateGroupName(context.getContentResolver(), gid, groupName);
            ContentValues cv = new ContentValues();
            cv.put("gid", gid1.gid);
            cv.put("gname", groupName);
            cv.put("py_gname", ChatCallbackHolder.getInstance().getCallbacks().getInitial(groupName));
            // gname_prop follows the server name, not the fallback, so a generated name stays
            // replaceable by refreshGroupName.
            cv.put("gname_prop", TextUtils.isEmpty(gid1.gname) ? 0 : 1);
            cv.put("size", gid1.size);
            cv.put("capacity", gid1.capacity);
            cv.put("type", gid1.type);
            cv.put("remind", gid1.remind);
            cv.put("favorite", gid1.save_flag);
            cv.put("master_uid", gid1.master);
            if (time < 0) {
                time = System.currentTimeMillis();
            }
            cv.put("time", time);
            cv.put("gnumber", gid1.gnumber);
            cv.put("is_public", gid1.is_public);
            cv.put("join_check", gid1.join_check);
            cv.put("access_member", gid1.access_member);
            cv.put("industry", gid1.industry);
            cv.put("region", gid1.region);
            cv.put("introduce", gid1.introduce);
            cv.put("label", gid1.getLabel());
            cv.put("data2", 0);
            if (rowId > 0) {
                context.getContentResolver().update(CardContract.Groups.CONTENT_URI, cv,
                        "_id=" + rowId, null);
            } else {
                context.getContentResolver().insert(CardContract.Groups.CONTENT_URI, cv);
            }
            // -1 requests the whole member list, since the group was just created or completed.
            syncGroupMembers(context.getContentResolver(), gid, -1);
            return true;
        }
        return false;
    }

}
