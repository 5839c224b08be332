/*
 * Socket policy for the "CamCard" channel: it gives the channel layer its host and fixed client
 * settings, and turns incoming server pushes into Handler messages for the screen that registered
 * through ExchangeHostManager. Pushes of api type 3100 become message 9100 or 9101 depending on
 * the event type. Exchange requests of type 3101 become 9102 with the request as obj, and a
 * connect becomes 9103. When no handler is set, an exchange request goes to handleExchangeMessage,
 * which may start SyncService.
 */
package com.pelrofen.camcard.cardexchange.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.issocket.ISSocketMessagePolicy;
import com.pelrofen.tianshu.message.MsgChannelMsg;
import com.pelrofen.tianshu.message.data.RequestExchangeMessage;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tsapp.sync.SyncService;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangePolicy implements ISSocketMessagePolicy {
    private Context context;

    /**
     * Returned by hostForChannel; it is set at construction or through setHost.
     */
    private String host;

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Written by ExchangeHostManager.connect and unregisterHandler; null means no screen is
     * listening, and each send checks it first.
     */
    Handler handler;

    public ExchangePolicy(String host, Context context, Handler handler) {
        this.host = host;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public String clientApp() {
        return null;
    }

    @Override
    public String appVersion() {
        return null;
    }

    @Override
    @Deprecated
    public String userIDForChannel() {
        return null;
    }

    @Override
    public String country() {
        return null;
    }

    @Override
    public String language() {
        return null;
    }

    @Override
    public int platform() {
        return 0;
    }

    @Override
    public int product(String clientPlatformIden) {
        return 2;
    }

    @Override
    public int productProtocolVersion(String clientPlatformIden) {
        return 3;
    }

    @Override
    public String deviceIDForChannel() {
        return null;
    }

    @Override
    public boolean isChannelAnonymous(String iden) {
        return false;
    }

    @Override
    @Deprecated
    public String userTokenForChannel() {
        return null;
    }

    @Override
    @Deprecated
    public boolean isInternetConnectionAvailable() {
        return false;
    }

    @Override
    public boolean isChannelMonopolize(String iden) {
        return false;
    }

    /**
     * Tells the listening handler that the channel is up.
     */
    @Override
    public void channelDidConnect(String iden) {
        Util.d("ISExchangePolicy", "channelDidConnect");
        if (handler != null) {
            handler.sendEmptyMessage(9103);
        }
    }

    @Override
    public void channelDidDisconnect(String iden, int error,
            boolean needForeReconnect) {
        Util.d("ISExchangePolicy", "channelDidDisconnect " + error + ", "
                + needForeReconnect);
    }

    @Override
    public void channelDidResolveDNS(String iden, String error) {
        Util.d("ISExchangePolicy", "channelDidResolveDNS " + "channel="
                + iden + error);

    }

    @Override
    public void channelDidStartConnect(String iden) {
        Util.d("ISExchangePolicy", "channelDidStartConnect");

    }

    @Override
    public void channelDidReadTimeout(String iden, int error) {
    }

    @Override
    public void channelTokenDidExpired(String iden) {
        Util.d("ISExchangePolicy", "channelTokenDidExpired");
    }

    @Override
    public void channelDidReceiveJSON(JSONObject json, int type, String iden) {
        Util.d("ISExchangePolicy", "channelDidReceiveJSON " + handler);
        Util.d("ISExchangePolicy", "channelDidReceiveJSON " + json);
        try {

            // Only api types 3100 and 3101 act; other types do nothing, and JSON missing api_type
            // or api_content is dropped after the exception is logged.
            int api_type = json.getInt("api_type");
            if (api_type == 3100) {// 有人进入退出交换区
                ListChangeEvent message = new ListChangeEvent(json.getJSONObject("api_content"));

                // The local copy means a concurrent unregisterHandler cannot null the field
                // between the check and the send. Event types other than 0 and 1 send nothing.
                Handler currentHandler = handler;
                if (currentHandler != null) {
                    if (0 == message.type) {
                        currentHandler.sendEmptyMessage(9100);
                    } else if (1 == message.type) {
                        currentHandler.sendEmptyMessage(9101);
                    }
                }
            } else if (api_type == 3101) {// 收到交换名片请求
                RequestExchangeMessage event = new RequestExchangeMessage(json.getJSONObject("api_content"));
                if (handler != null) {
                    // 9102 carries the exchange request as obj.
                    Message message = new Message();
                    message.what = 9102;
                    message.obj = event;
                    handler.sendMessage(message);
                } else {

                    // Without a handler, the request is copied through its JSON form and handled
                    // on this socket thread.
                    RequestExchangeMessage requestExchangeMassage = new RequestExchangeMessage(event.toJSONObject());
                    // tianshu msg
                    MsgChannelMsg msgChannelMsg = new MsgChannelMsg(null);
                    msgChannelMsg.time = System.currentTimeMillis();
                    handleExchangeMessage(context, requestExchangeMassage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String[] channels() {
        return new String[] { "CamCard" };
    }

    @Override
    public String[] hostForChannel(String clientPlatformIden) {
        // The argument is ignored; the channel always gets the single host held here.
        return new String[] { host };
    }

    public String getHost() {
        return host;
    }

    /**
     * Static and synchronized, so calls from any thread run one at a time. For msgType 2 with mode
     * 4 or 5, a robot message matching the exchange token must exist or nothing happens; for
     * example, msgType 2, mode 5 and no match returns at once. Otherwise, msgType 2 with a
     * non-empty vcfId starts an automatic sync, and every other case is only logged.
     */
    public static synchronized void handleExchangeMessage(Context context,
            RequestExchangeMessage requestExchangeMessage) {
        if (requestExchangeMessage.getMsgType() == 2
                && (requestExchangeMessage.getMode() == 5
                        || requestExchangeMessage.getMode() == 4)) {
            Object developMessage;

            developMessage = RobotMessageUtil.findMessageByData7(context,
                    requestExchangeMessage.getExchangeToken());

            if (developMessage == null) {
                return;
            }
        }

        if (requestExchangeMessage.getMsgType() == 2
                && !TextUtils.isEmpty(requestExchangeMessage.getVcfId())) {
            try {
                // A failure to start the service is caught and logged, so it does not escape into
                // the socket callback.
                Intent intent = new Intent(context, SyncService.class);
                intent.setAction("com.pelrofen.camcard_SYNC_AUTO");
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Util.info("ISExchangePolicy", "processRequestExchangeMessage "
                    + "equestExchangeMessage.getMsgType()="
                    + requestExchangeMessage.getMsgType()
                    + "  requestExchangeMessage.getMode()="
                    + requestExchangeMessage.getMode());
        }
    }
}
