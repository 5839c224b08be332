/*
 * Message policy for the "DPSMessage" socket channel: it chooses hosts by server environment and
 * forwards connect and disconnect to an optional ChannelSDK callback. When a push with api_type
 * 2101 names the channel, or refresh runs, startMessageCheck launches a MessageCheckThread. That
 * thread requests pending messages with api 2002 and passes them to handleMessages, which acts on
 * each by its Type. The messageCheckRunning flag is shared by startMessageCheck and the thread, so
 * a new thread starts only while no check is marked running. sendMsg blocks on a one-slot queue
 * that SendMsgCallback fills, and nested beans describe JSON replies and device details.
 */
package com.pelrofen.tmpmsg;

import com.pelrofen.issocket.ISSocketJSONMsgObserver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.cardupdate.CardDownloadThread;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.cardupdate.NewCardDownloadThread;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardholder.CardHolderConfig;
import com.pelrofen.camcard.data.GrayTestInfo;
import com.pelrofen.camcard.message.entity.DpsChannelMessageEntity;
import com.pelrofen.camcard.message.entity.TempMsgJson;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.issocket.ISSocketMessagePolicy;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.logagent.SocketInterface;
import com.pelrofen.logagent.channel.ChannelSDK;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.AppVersionFormatter;
import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.message.BaseJsonMsg;
import com.pelrofen.tianshu.message.data.AssistantMessage;
import com.pelrofen.tianshu.message.data.DPSStatusMessage;
import com.pelrofen.tianshu.message.data.DpsCardUpdateMessage;
import com.pelrofen.tianshu.message.data.OperationMessageV2;
import com.pelrofen.tianshu.message.data.OperationMessageV2List;
import com.pelrofen.tianshu.message.data.OperationMessageV2NewsList;
import com.pelrofen.tianshu.message.data.RecommendCardMessage03Update;
import com.pelrofen.tianshu.message.data.UpdateMessage01;
import com.pelrofen.tianshu.message.data.UpdateMessage02;
import com.pelrofen.tianshu.message.data.UpdateMessage03;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.util.FromRelationCache;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.tsapp.service.AbsMessagePolicy;
import com.pelrofen.tsapp.service.PolicySet;
import app.cloud.AppConfig;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class TempPolicy extends AbsMessagePolicy implements ISSocketMessagePolicy, SocketInterface {
    /**
     * Set under the lock in startMessageCheck and cleared by the worker thread in its finally
     * block; volatile so the clear made on that thread is seen by the next caller.
     */
    volatile boolean messageCheckRunning = false;

    /**
     * Synchronized so two callers cannot both read false and start two threads at once.
     */
    private synchronized void startMessageCheck() {
        if (!messageCheckRunning) {
            messageCheckRunning = true;
            new MessageCheckThread(this).start();
        }
    }

    public TempPolicy(Context app) {
        super(app);
    }

    /**
     * True only when PolicySet has a "DPSMessage" policy and it reports connected; the cast
     * assumes that policy is an AbsMessagePolicy.
     */
    public static boolean isPolicyEnabled() {
        ISSocketMessagePolicy policy = PolicySet.getInstance().getPolicy("DPSMessage");
        if (policy != null) {
            return ((AbsMessagePolicy) policy).isConnected();
        }
        return false;
    }

    /**
     * Sends api 2628 on the DPS channel and stores the parsed GrayTestInfo on
     * CardHolderConfig.sInstance before returning it. The request carries vender and
     * is_ad_foreign_version 1, and user_id is added only for a logged-in user with a non-empty id.
     * With an empty vender the body is an empty object, and a JSONException leaves only the fields
     * put before it.
     */
    public static GrayTestInfo throttledRefresh() {
        JSONObject jsonObject = new JSONObject();
        String vender = AppConfig.getInstance().getVenderId();
        if (!TextUtils.isEmpty(vender)) {
            try {
                jsonObject.put("vender", vender);
                jsonObject.put("is_ad_foreign_version", 1);
                String user_id = ((BcrApplication) BcrApplication.getAppInstance()).getUserId(BcrApplication.getAppInstance());
                if (!Util.isNotLoggedIn(BcrApplication.getAppInstance()) && !TextUtils.isEmpty(user_id)) {
                    jsonObject.put("user_id", user_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Util.d("TempPolicy", AppUtils.newBuilderOf("工具箱的控制开关参数-->")
                .append(jsonObject.toString()).toString());
        JSONObject resultObj = AbsMessagePolicy.sendJsonMsg2("DPSMessage", jsonObject, 2628);
        if (resultObj != null) {
            Util.d("TempPolicy", AppUtils.newBuilderOf("工具箱的控制开关结果-->")
                    .append(resultObj.toString()).toString());
        }
        // resultObj may be null here; GrayTestInfo is built from it either way, and kept as the
        // card holder's latest switches.
        GrayTestInfo info = new GrayTestInfo(resultObj);
        CardHolderConfig.sInstance.grayTestInfo = info;
        return info;
    }

    /**
     * Payload of a 2101 push; only its channel field is read here.
     */
    class NewTempMsgArrived extends Stoken {
        public String channel;

        public NewTempMsgArrived(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    @Override
    protected void onMessageReceived(JSONObject obj) {
        // optInt's default of -1 means a push without api_type is ignored, and a missing
        // api_content yields a null object for the Stoken.
        if (obj != null && obj.optInt("api_type", -1) == 2101) {
            NewTempMsgArrived received = new NewTempMsgArrived(obj.optJSONObject("api_content"));
            // Only pushes naming the DPSMessage channel trigger a check; other channels are
            // dropped.
            if ("DPSMessage".equals(received.channel)) {
                System.out.println("TempPolicy checkMessage");
                startMessageCheck();
            }
        }
    }

    @Override
    public int productProtocolVersion(String channelName) {
        return 1;
    }

    @Override
    public boolean isChannelAnonymous(String channelName) {
        return true;
    }

    @Override
    public String[] getHosts() {
        // Environment 0 gets the port-443 host, 1 the sandbox host, and any other value the pre
        // host, each as a single host:port entry.
        if (BcrApplication.getServerEnv() == 0) {
            return new String[]{"tmsg.service.example:443"};
        } else {
            if (BcrApplication.getServerEnv() == 1) {
                return new String[]{"tmsg-sandbox.service.example:10010"};
            } else {
                return new String[]{"tmsg-pre.service.example:10010"};
            }
        }
    }

    @Override
    public String getChannelName() {
        return "DPSMessage";
    }

    @Override
    public void setCallback(ChannelSDK.ChannelStatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * Null until setCallback runs; the connect and disconnect handlers skip forwarding while it is
     * null.
     */
    ChannelSDK.ChannelStatusCallback statusCallback;

    @Override
    public void channelDidConnect(String channel) {
        // The base policy updates its own state before the callback is told.
        super.channelDidConnect(channel);
        if (statusCallback != null) {
            statusCallback.onConnected();
        }
    }

    @Override
    public void channelDidDisconnect(String channel, int reason, boolean willReconnect) {
        super.channelDidDisconnect(channel, reason, willReconnect);
        if (statusCallback != null) {
            statusCallback.onDisconnected(reason);
        }
    }

    /**
     * Same entry as a 2101 push, so a refresh while a check is marked running starts nothing.
     */
    @Override
    protected void refresh() {
        System.out.println("TempPolicy checkMessage");
        startMessageCheck();
    }

    @Override
    protected void sync() {
        FromRelationCache.getInstance().fetchAndSave(context);
    }

    /**
     * Asks the channel for pending messages with api 2002 and a timeout value of 30, and wraps
     * whatever comes back, possibly null, in a TempMsgJson.
     */
    TempMsgJson buildDpsTempMsg() {
        final JSONObject json = new JSONObject();

        try {
            json.put("channel", "DPSMessage");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject msg = AbsMessagePolicy
                .sendJsonWithTimeout("DPSMessage", json, 2002, 30L);
        return new TempMsgJson(msg);
    }

    @Override
    public int sendMsg(JSONObject json, int apiType, int timeoutSec) {
        int netWorkTaskid = -1;
        try {
            Util.d("TempPolicy", "sendJsonMsg(" + apiType + ") " + json.toString());
            // Capacity one: the first offer fills the slot and any later offer from the same
            // callback is dropped.
            final ArrayBlockingQueue<Integer> arrayBlockingQueue = new ArrayBlockingQueue<Integer>(1);
            // the callback puts the answer of the request into the queue
            netWorkTaskid = ISSocketMessageCenter.messageCenter()
                    .sendJSON(json, apiType, "DPSMessage", timeoutSec,
                            new SendMsgCallback(this, arrayBlockingQueue));
            if (netWorkTaskid == 0) {
                return -1;
            }
            netWorkTaskid = arrayBlockingQueue.take();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.logStringInt("sendMsg ", netWorkTaskid, "TempPolicy");
        return netWorkTaskid;
    }

    /**
     * Each entity runs in its own try, so one bad message is reported but does not stop the rest.
     * A failure logs the entity to Crashlytics and uploads the whole items array as JSON with ret
     * 0 and api_type "2002". After the loop, the app's update checker is woken once for the batch.
     */
    void handleMessages(DpsChannelMessageEntity[] items) {
        if (items == null) {
            return;
        }

        try {
            for (DpsChannelMessageEntity entity : items) {

                if (entity == null) {
                    Log.d("TempPolicy", "msg is null");
                    continue;
                }
                try {
                    Util.d("TempPolicy",
                            "DpsChannelMessageEntity Type=" + entity.msg.Type);
                    // A logged-in user has only Type 7 handled and every other type skipped; with
                    // no login, every type below is handled. For example, a Type 34 message is
                    // acted on only when no one is logged in.
                    if (!Util.isNotLoggedIn(context)) {
                        if (entity.msg.Type != 7) {
                            continue;
                        }
                    }
                    if (entity.msg.Type == 7) {
                        DPSStatusMessage statusMessage = (DPSStatusMessage) entity.msg;
                        Util.d("TempPolicy", "Task-ID=" + statusMessage.Task_ID + " status="
                                + statusMessage.Status);
                        // Only Status 1 asks CloudService for the task's result, passing -1L and
                        // the Task_ID; other statuses are only logged.
                        if (statusMessage.Status == 1) {
                            CloudService.getInstance().requestTaskResult(-1L, statusMessage.Task_ID,
                                    false);
                        }
                    } else if (entity.msg.Type == 25) {
                        UpdateMessage01 message1 = (UpdateMessage01) entity.msg;
                        RobotMessageUtil.insertCardUpdateMessage01(context, message1, null);

                    } else if (entity.msg.Type == 26) {
                        UpdateMessage02 message2 = (UpdateMessage02) entity.msg;
                        RobotMessageUtil.insertRecommendMessage(context, message2, null);

                    } else if (entity.msg.Type == 27) {
                        Util.d("TempPolicy", "TYPE_UPDATE_MESSAGE_03");
                        UpdateMessage03 message3 = (UpdateMessage03) entity.msg;
                        // The card download thread starts only when card updates are not disabled
                        // for this context.
                        if (!Util.isCardUpdateDisabled(context)) {
                            CardDownloadThread downloadThread = new CardDownloadThread(context,
                                    message3);
                            downloadThread.start();
                        }
                    // types 28, 29, 30 and 32 are received but not handled
                    } else if (entity.msg.Type == 28) {

                    } else if (entity.msg.Type == 29) {

                    } else if (entity.msg.Type == 30) {

                    } else if (entity.msg.Type == 32) {

                    } else if (entity.msg.Type == 34) {
                        OperationMessageV2 msg = (OperationMessageV2) entity.msg;
                        RobotMessageUtil.insertOperationMessage(context, msg, null, null, false,
                                System.currentTimeMillis());
                        // The message is stored either way; a notification is shown only when its
                        // is_apn flag is enabled.
                        if (MessageUtil.isFlagEnabled(msg.is_apn)) {
                            MessageUtil.showOperationNotification(context, msg);
                        }
                    } else if (entity.msg.Type == 35) {
                        OperationMessageV2List msg = (OperationMessageV2List) entity.msg;
                        RobotMessageUtil.insertOperationMessageList(context, msg, null);
                        if (MessageUtil.isFlagEnabled(msg.is_apn)) {
                            MessageUtil.showOperationListNotification(context, msg);
                        }
                    } else if (entity.msg.Type == 36) {
                        OperationMessageV2NewsList msg = (OperationMessageV2NewsList) entity.msg;
                        RobotMessageUtil.insertOperationNewsList(context, msg, null);
                    } else if (entity.msg.Type == 37) {
                        RecommendCardMessage03Update card = (RecommendCardMessage03Update) entity.msg;
                        String contact_user_id = card.user_id;
                        long cardId = CardUpdateHelper.getCardIdByVcfId(context, card.vcf_id);
                        // Both a non-null contact user id and a positive card id are needed; then
                        // the id is attached to the card and its sync state is set to 3.
                        if (contact_user_id != null && cardId > 0) {
                            CardExchangeUtil
                                    .addCardUserIdByCardId(context, cardId, contact_user_id);
                            ProviderSyncHelper
                                    .updateSyncState(context, cardId, 3,
                                            true);
                        }

                    } else if (entity.msg.Type == 42) {
                        Util.d("TempPolicy", "receive TmpMessage 42");
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(context).edit();
                        // Flags a pending log upload in default preferences with the device id;
                        // commit writes synchronously on this thread.
                        editor.putBoolean("key_log_upload_is_need", true).putString(
                                "key_log_upload_comm", "Receive report log TmpMessage!");
                        String connectDeviceId = ((BcrApplication) context).deviceId;
                        editor.putString("key_log_upload_connectinfo", connectDeviceId);
                        editor.commit();
                    } else if (entity.msg.Type == 48) {
                        Util.d("TempPolicy", "TYPE_DPS_CARD_UPDATE  Type 48");
                        long user_read_time = entity.user_read_time;
                        // Only unread messages, with user_read_time 0, are saved and applied; any
                        // other value skips the message entirely.
                        if(user_read_time == 0){

                            DpsCardUpdateMessage card_message = (DpsCardUpdateMessage) entity.msg;
                            MessageUtil.saveDpsCardUpdateMessage(context, card_message, entity.msgid, entity.time, user_read_time);
                            CardUpdateHelper.updateCardByMessageId((BcrApplication) context, entity.msgid);
                            AssistantUtil.insertCardDpsMsg(context);
                        }
                    }else if(entity.msg.Type == 51){
                        AssistantMessage.AssistantRawMessage msg = (AssistantMessage.AssistantRawMessage) entity.msg;
                        AssistantUtil.sendAssistantMsg(context, msg.msg, entity.msgid, entity.time, entity.user_read_time);
                  }
                } catch (Exception e) {
                    // The upload below needs a current account; any failure inside it is only
                    // printed, so the loop still goes on to the next entity.
                    Crashlytics.log(entity.toString() + "\n" + e.toString());
                    JSONObject json = new JSONObject();
                    try {
                        String jsonStr = new Gson().toJson(items);
                        json.put("ret", 0);
                        json.put("api_type", "2002");
                        json.put("data", jsonStr);
                        TianShuAPI.uploadExceptionMessage(PolicySet.getInstance().deviceIDForChannel(), ((BcrApplication)BcrApplication.getAppInstance()).getCurrentAccount().getUid(), json.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // Runs after the loop even when every entity was skipped, and only when the
            // application holds a non-null mUpdateChecker.
            NewCardDownloadThread downloadThread =
                    ((BcrApplication) context).mUpdateChecker;
            if (downloadThread != null) {
                downloadThread.wakeUp();
            }

        } catch (Exception e) {
            // Catches failures outside the per-entity handling, such as the context not being a
            // BcrApplication, and reports them to Crashlytics.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    public static class CardPhotoUrlMsg extends BaseJsonMsg implements Serializable {
        public CardPhotoUrlEntity[] data;

        private static final long serialVersionUID = -2143567850382341656L;

        /**
         * 错误信息
         */
        public String err;

        public int ret;

        public CardPhotoUrlMsg(JSONObject addressInfo) {
            super(addressInfo);
        }
    }

    public static class CardClaimMsg extends BaseJsonMsg implements Serializable {
        private static final long serialVersionUID = -2303661250382341656L;

        public String task_id;

        /**
         * 错误信息
         */
        public String err;

        public int ret;

        public CardClaimMsg(JSONObject addressInfo) {
            super(addressInfo);
        }
    }

    public static class CardPhotoUrlEntity extends BaseJsonMsg implements Serializable {
        private static final long serialVersionUID = -2143567865872341656L;

        public String url;
        public int angle;

        public CardPhotoUrlEntity(JSONObject addressInfo) {
            super(addressInfo);
        }

        @Override
        public String toString() {
            // Gives text such as "[card photo url :u, angle: 90]" for url "u" and angle 90.
            StringBuilder sb = AppUtils.newBuilderOf("[card photo url :").append(
                    url).append(
                    ", angle: ");
            sb.append(angle).append("]");
            return sb.toString();
        }

    }

    public static class ContactStoken extends Stoken {

        public SharedCardInfo.CardInfoData[] vcards;

        public ContactStoken(JSONObject addressInfo) {
            super(addressInfo);
        }

        /**
         * False for a null vcards array or one of length zero, true otherwise.
         */
        public boolean hasData() {
            if (vcards != null && vcards.length > 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Device details written as an ampersand-joined key list by toString; the keyed constructor
     * stores its arguments by position.
     */
    public static class DeviceInfo extends BaseJsonObj {
        public DeviceInfo(JSONObject addressInfo) {
            super(addressInfo);
        }

        /**
         * VENDOR fills PRODUCT_VENDOR, LANG fills LANGUAGE and xinstall_date fills INSTALL_DATE;
         * the rest match by name.
         */
        public DeviceInfo(String DEVICE_ID, String IMEI, String PRODUCT_NAME,
                String PRODUCT_VERSION, String VENDOR, String PLATFORM,
                String LANG, String locale, String model, String mcc_mnc,
                String xinstall_date) {
            super(null);
            this.DEVICE_ID = DEVICE_ID;
            this.IMEI = IMEI;
            this.PRODUCT_NAME = PRODUCT_NAME;
            this.PRODUCT_VERSION = PRODUCT_VERSION;
            this.PRODUCT_VENDOR = VENDOR;
            this.PLATFORM = PLATFORM;
            this.LANGUAGE = LANG;
            this.LOCALE = locale;
            this.MODEL = model;
            this.MCC_MNC = mcc_mnc;
            this.INSTALL_DATE = xinstall_date;
        }

        public String IMEI;
        public String DEVICE_ID;
        public String PRODUCT_NAME;
        public String PRODUCT_VERSION;
        public String PRODUCT_VENDOR;
        public String PLATFORM;
        public String LANGUAGE;
        public String MCC_MNC;
        public String MODEL;
        public String INSTALL_DATE;
        public String LOCALE;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // ID, D, P, PL, PV and LANG are always written, and a null there is appended as
            // "null"; product name, platform, version, vendor and model pass through
            // AppVersionFormatter.encode while the others go in raw.
            sb.append(AppUtils.newBuilderOf("ID=").append(this.DEVICE_ID).append("&D=")
                    .append(this.INSTALL_DATE).append("&P=")
                    .append(AppVersionFormatter.encode(this.PRODUCT_NAME)).append("&PL=")
                    .append(AppVersionFormatter.encode(this.PLATFORM)).append("&PV=")
                    .append(AppVersionFormatter.encode(this.PRODUCT_VERSION)).append("&LANG=")
                    .append(this.LANGUAGE).toString());
            // VE, M, N, L and IMEI follow only for non-null fields, e.g. a null MODEL leaves out
            // the "&M=" part.
            if (this.PRODUCT_VENDOR != null) {
                sb.append(AppUtils.newBuilderOf("&VE=")
                        .append(AppVersionFormatter.encode(this.PRODUCT_VENDOR))
                        .toString());
            }
            if (this.MODEL != null) {
                sb.append(AppUtils.newBuilderOf("&M=")
                        .append(AppVersionFormatter.encode(this.MODEL)).toString());
            }
            if (this.MCC_MNC != null)
                sb.append(AppUtils.newBuilderOf("&N=")
                        .append(this.MCC_MNC)
                        .toString());
            if (this.LOCALE != null) {
                sb.append(AppUtils.newBuilderOf("&L=")
                        .append(this.LOCALE).toString());
            }
            if (this.IMEI != null)
                sb.append(AppUtils.newBuilderOf("&IMEI=")
                        .append(this.IMEI).toString());
            return sb.toString();
        }
    }

    /**
     * Fetches the DPS channel's pending messages once and hands them to the policy; the policy
     * starts no second check while this one runs.
     */
    static class MessageCheckThread extends Thread {

        final TempPolicy policy;

        MessageCheckThread(TempPolicy policy) {
            this.policy = policy;
        }

        @Override
        public void run() {
            // Set again even though startMessageCheck already set it; the finally block clears it
            // on any exit, so a failed check does not block later ones.
            policy.messageCheckRunning = true;
            try {
                TempMsgJson messages = policy.buildDpsTempMsg();
                // Messages are handled only for ret 0 with a non-empty data array; anything else
                // ends the check quietly.
                if (messages.ret == 0 && messages.data != null && messages.data.length > 0) {
                    policy.handleMessages(messages.data);
                }
            } finally {
                policy.messageCheckRunning = false;
            }
        }
    }

    /**
     * Hands the answer of one sendJSON call to the sendMsg that waits on the queue: 0 when the server
     * acknowledged the message, else the error code (never 0).
     */
    static final class SendMsgCallback implements ISSocketJSONMsgObserver {

        final TempPolicy policy;
        final ArrayBlockingQueue<Integer> queue;

        SendMsgCallback(TempPolicy policy, ArrayBlockingQueue<Integer> queue) {
            this.policy = policy;
            this.queue = queue;
        }

        @Override
        public void jsonDidSend(String channel, int identify) {
        }

        @Override
        public void jsonDidGetAck(String channel, int identify, JSONObject json, boolean isFinished) {
            // Any ack offers 0, whether or not isFinished is set.
            queue.offer(0);
        }

        @Override
        public void jsonDidAckError(String channel, int identify, int error) {
            // Error 0 is sent as -1 and any other error passes through unchanged, e.g. 5 stays 5.
            queue.offer(error == 0 ? -1 : error);
        }
    }
}
