package com.pelrofen.tsapp.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.data.ExchangePolicy;
import com.pelrofen.issocket.ISSocketMessagePolicy;
import com.pelrofen.tianshu.message.MsgChannelMsg;
import com.pelrofen.tianshu.message.data.BaseMessage;
import com.pelrofen.tianshu.message.data.DeepSearchMessage;
import com.pelrofen.tianshu.message.data.DpsCardUpdateMessage;
import com.pelrofen.tianshu.message.data.NotifyPrivateMsgReceiverMessage;
import com.pelrofen.tianshu.message.data.NotifyPrivateMsgSenderMessage;
import com.pelrofen.tianshu.message.data.PlainTextMessage;
import com.pelrofen.tianshu.message.data.RequestExchangeMessage;
import com.pelrofen.tsapp.service.AbsMessagePolicy;
import com.pelrofen.tsapp.service.PolicySet;
import com.pelrofen.util.MessageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Policy of the account's message channel "CamCardTS" (hosts: the user's MAPI servers). On every
 * refresh it pulls the messages the server holds beyond the locally counted ones and handles them;
 * a card exchange request goes to the exchange handling, a plain text notice, a deep search result and
 * the answer to a private message the user sent to the system notices (the last two also with their
 * notification); a private message received and a card's update checked by the service are told in
 * a notification (the update stored for the merge screen).
 */
public class CamCardPolicy extends AbsMessagePolicy {
    static final String CHANNEL = "CamCardTS";
    /** api types of the channel's requests and of its new-message notice */
    static final int API_MSG_NUMBER = 3001;
    static final int API_GET_MESSAGES = 3002;
    static final int API_NEW_MESSAGE = 3101;
    private static final String KEY_LAST_SYNC = "KEY_CAMCARD_POLICY_LAST_SYNC_TIME";
    private static final long SYNC_INTERVAL = 24 * 3600 * 1000L;

    private String[] hosts;
    private String userId;
    volatile boolean isChecking = false;
    volatile boolean isCheckingMessage = false;

    public CamCardPolicy(Context context, String[] hosts, String userId) {
        super(context);
        this.hosts = hosts;
        this.userId = userId;
        new Thread(new PolicyStartTask(this)).start();
    }

    public void setMapiServers(String[] hosts, String userId) {
        this.hosts = hosts;
        this.userId = userId;
    }

    /** True when the channel's policy is registered and connected. */
    public static boolean isOnline() {
        ISSocketMessagePolicy policy = PolicySet.getInstance().getPolicy(CHANNEL);
        return policy != null && ((AbsMessagePolicy) policy).isConnected();
    }

    /** The given permissions when the app holds all of them, otherwise null. */
    public static String[] checkPermissions(String[] permissions) {
        Context context = BcrApplication.getAppInstance();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        return permissions;
    }

    /** -1 makes the next refresh sync at once. */
    public static void setLastSyncTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY_LAST_SYNC, time).commit();
    }

    static long getLastSyncTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_LAST_SYNC, -1L);
    }

    public static void handleExchangeRequest(Context context, RequestExchangeMessage message) {
        ExchangePolicy.handleExchangeMessage(context, message);
    }

    @Override
    protected String getChannelName() {
        return CHANNEL;
    }

    @Override
    protected String[] getHosts() {
        return hosts;
    }

    @Override
    public String userIDForChannel() {
        return userId;
    }

    @Override
    protected void onMessageReceived(JSONObject json) {
        if (json != null && json.optInt("api_type", -1) == API_NEW_MESSAGE) {
            new Thread(new PolicyInitTask(this)).start();
        }
    }

    @Override
    protected void refresh() {
        if (!isChecking) {
            new MessageCheckThread(this).start();
        }
    }

    @Override
    protected void sync() {
        long last = getLastSyncTime(context);
        if (last > 0 && System.currentTimeMillis() - last < SYNC_INTERVAL) {
            return;
        }
        setLastSyncTime(context, System.currentTimeMillis());
        if (!isCheckingMessage) {
            new MessageSyncThread(this).start();
        }
    }

    /** Connected start: refreshes the group order lists and pulls the messages. */
    void startPolicy() {
        new Thread(new CardListLoadTask(this)).start();
        new Thread(new CardListUpdateTask(this)).start();
        refresh();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    int getLocalMsgNumber() {
        return prefs().getInt("KEY_CAMCARD_TS_MSG_NUMBER_" + userId, 0);
    }

    void saveLocalMsgNumber(int number) {
        prefs().edit().putInt("KEY_CAMCARD_TS_MSG_NUMBER_" + userId, number).commit();
    }

    /** How many messages the server holds, all and since the given time (seconds). */
    MsgNumber getMsgNumber(long sinceSeconds) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", sinceSeconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new MsgNumber(sendJsonMsg2(CHANNEL, json, API_MSG_NUMBER));
    }

    /** The messages with index start (included) to end (excluded). */
    TSMsgJson getMessages(int start, int end) {
        JSONObject json = new JSONObject();
        try {
            json.put("start", start);
            json.put("end", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new TSMsgJson(sendJsonMsg2(CHANNEL, json, API_GET_MESSAGES));
    }

    /**
     * Handles one page of messages and returns the highest message index in it (0 when none has
     * one), which becomes the local count. One page at a time: the check and the sync thread may hand
     * the same page at once, and each notice is looked up before it is stored.
     */
    synchronized int handleMessages(JSONObject[] items) {
        int last = 0;
        for (JSONObject item : items) {
            if (item == null) {
                continue;
            }
            MsgChannelMsg channelMsg = new MsgChannelMsg(item);
            last = Math.max(last, item.optInt("seq_num"));
            BaseMessage message = BaseMessage.parse(item.optString("content"));
            Util.d("CamCardPolicy", "handleMessages " + message);
            if (message instanceof RequestExchangeMessage) {
                new ExchangeMessageTask(this, (RequestExchangeMessage) message, CHANNEL, channelMsg).run();
            } else if (message instanceof PlainTextMessage) {
                MessageUtil.savePlainTextMessage(context, (PlainTextMessage) message, channelMsg);
            } else if (message instanceof DeepSearchMessage) {
                MessageUtil.saveDeepSearchMessage(context, (DeepSearchMessage) message, channelMsg);
                MessageUtil.showDeepSearchNotification(context, (DeepSearchMessage) message, channelMsg);
            } else if (message instanceof NotifyPrivateMsgReceiverMessage) {
                MessageUtil.showPrivateMsgNotification(context, (NotifyPrivateMsgReceiverMessage) message, channelMsg);
            } else if (message instanceof NotifyPrivateMsgSenderMessage) {
                long id = MessageUtil.savePrivateMsgSenderMessage(context, (NotifyPrivateMsgSenderMessage) message, channelMsg);
                MessageUtil.showPrivateMsgSenderNotification(context, (NotifyPrivateMsgSenderMessage) message, channelMsg, id);
            } else if (message instanceof DpsCardUpdateMessage) {
                MessageUtil.saveDpsCardUpdateMessage(context, (DpsCardUpdateMessage) message, channelMsg.msgid,
                        channelMsg.time, channelMsg.user_read_time);
                MessageUtil.showDpsCardNotification(context, (DpsCardUpdateMessage) message, channelMsg);
            }
        }
        return last;
    }

    static class MsgNumber {
        int msg_num;
        int msg_num_by_time;

        MsgNumber(JSONObject json) {
            if (json != null) {
                msg_num = json.optInt("msg_num");
                msg_num_by_time = json.optInt("msg_num_by_time");
            }
        }
    }

    static class TSMsgJson {
        int ret = -1;
        String msg;
        JSONObject[] data;

        TSMsgJson(JSONObject json) {
            if (json == null) {
                return;
            }
            ret = json.optInt("ret", -1);
            msg = json.optString("msg");
            JSONArray array = json.optJSONArray("data");
            if (array != null) {
                data = new JSONObject[array.length()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = array.optJSONObject(i);
                }
            }
        }
    }
}
