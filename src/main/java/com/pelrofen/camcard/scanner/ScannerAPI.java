/*
 * Talks to a card-scanner service over a WebSocket whose payloads pass through an AES codec. The
 * constructor splits the address into host and port and connects at once. A session sends a
 * connect request of type 301, gets a type-401 acknowledgement through onConnectAck, and then
 * receives scan and service status messages through onMessage. sendDisconnect sends type 302 and
 * closes the socket asynchronously. Every message is JSON text, and onReceive reads its type to
 * pick the message class handed to the callback.
 */
package com.pelrofen.camcard.scanner;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.socket.CipherWrapper;
import com.pelrofen.tianshu.socket.WebSocketClient;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerAPI implements WebSocketClient.Listener {

    public interface ScannerCallback {
        void onConnectAck(ConnectAck ack);

        void onMessage(CommonMsg msg);

        void onError(int error);

        void onClose();
    }

    /**
     * Both fields are set only when the constructor gets a non-empty address; with a null or empty
     * one it returns early and they stay null.
     */
    ScannerCallback callback;
    WebSocketClient client;

    public ScannerAPI(ScannerCallback callback, String address) {
        // The callback is checked before the address, so a null callback throws even when the
        // address is empty.
        if (callback == null)
            throw new NullPointerException("Callback can not be null");
        if ((address == null) || (address.equals(""))) {
            ScannerUtils.logInfo("ScannerAPI", "scanmsgapi is null");
            return;
        }

        this.callback = callback;
        int index = address.lastIndexOf(":");
        String host = "";
        int port = 0;
        if (index > 0) {
            host = address.substring(0, index);
            try {
                String portStr = address.substring(index + 1);
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        ScannerUtils.logInfo("ScannerAPI", "host-->" + host + " port-->" + port);
        client = new WebSocketClient(host, port);
        client.setListener(this);
        client.setCodec(new CipherWrapper(new AesCipher()));
        client.connect();
    }

    /**
     * The request is sent as the bytes of its JSON text in the platform default charset; if
     * building the JSON fails the error is logged and nothing is sent.
     */
    public void sendConnectReq(String sid, int cid, int mobile_cid,
                               String token, String sync_api, String account, String user_name, String product) {
        try {
            ConnectReq connectReq = new ConnectReq(sid, cid, mobile_cid, token, sync_api, account, user_name, product);
            JSONObject jobj = connectReq.toJSONObject();
            client.send(jobj.toString().getBytes());
            ScannerUtils.logInfo("ScannerAPI", "open-->" + jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(ByteBuffer data) {
        try {
            // The payload is parsed once, and the common type decides which subclass is built
            // again from the same JSONObject.
            JSONObject jobj = new JSONObject(new String(data.array()));
            CommonMsg msg = new CommonMsg(jobj);
            // Type 401 goes to onConnectAck as a ConnectAck, 403 and 404 go to onMessage as
            // ScanStatus and ServiceStatus, and any other type goes to onMessage as a plain
            // CommonMsg.
            if (msg.type == CommonMsg.TYPE_CONNECT_ACk) {
                if (callback != null) callback.onConnectAck(new ConnectAck(jobj));
            } else if (msg.type == CommonMsg.TYPE_SCAN_STATUS) {
                if (callback != null) callback.onMessage(new ScanStatus(jobj));
            } else if (msg.type == CommonMsg.TYPE_SERVICE_STATUS) {
                if (callback != null) callback.onMessage(new ServiceStatus(jobj));
            } else {
                if (callback != null) callback.onMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A payload that is not valid JSON is reported to the callback as error -3.
            notifyError(-3);
        }
    }

    public void onClose() {
        if (callback != null)
            callback.onClose();
    }

    /**
     * The socket is closed even when the disconnect message could not be built or sent.
     */
    public void sendDisconnect() {
        try {
            // 302: disconnect request
            CommonMsg msg = new CommonMsg(302);
            JSONObject jobj = msg.toJSONObject();
            client.send(jobj.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.closeAsync(false);
    }

    /**
     * Every error report reaches the same callback, and nothing happens when the callback is null.
     */
    public void notifyError(int error) {
        if (callback != null)
            callback.onError(error);
    }
    /**
     * Outgoing connect request. The values it carries identify the target device, the company and
     * the mobile user, and give the sync upload address.
     */
    public static class ConnectReq extends CommonMsg {
        public static final String PRODUCT_NAME_CAMCARD = "CamCard";
        public static final String PRODUCT_NAME_CAMCARD_BUSINESS = "CamCard_Business";

        /**
         * 表明目的设备的属性集合提供者
         */
        public String product;
        public String sid;
        /**
         * 目的设备的企业cid
         */
        public int cid;
        /**
         * 目的设备扫描控制所需的移动端uid
         */
        public int uid_mobile;
        /**
         * 扫描控制所需的uid_mobile对应的token
         */
        public String token;
        /**
         * syncapi 名片数据上传接口
         */
        public String sync_api;
        /**
         * 用户登录的帐号
         */
        public String account;
        /**
         * 发起请求手机的用户名
         */
        public String user_name;

        /**
         * Builds a request from received JSON rather than from separate values.
         */
        public ConnectReq(JSONObject jobj) {
            super(jobj);
        }

        public ConnectReq(String sid, int cid, int uid_mobile, String token,
                          String sync_api, String account, String user_name, String product) {
            // Passes null JSON so that the fields come only from the arguments; type is set after
            // the super call.
            super(null);
            this.sid = sid;
            this.cid = cid;
            this.uid_mobile = uid_mobile;
            this.token = token;
            this.sync_api = sync_api;
            this.account = account;
            this.user_name = user_name;
            this.product = product;
            // 301: connect request
            this.type = 301;
        }

        /**
         * Holds the same connect values as ConnectReq except sid, under camelCase names, as a
         * plain holder with no JSON conversion.
         */
        public static class ConnectParams {
            public String product;
            /**
             * 目的设备的企业cid
             */
            public int cid;
            /**
             * 目的设备扫描控制所需的移动端uid
             */
            public int uidMobile;
            /**
             * 扫描控制所需的uid_mobile对应的token
             */
            public String token;
            /**
             * syncapi 名片数据上传接口
             */
            public String syncApi;
            /**
             * 用户登录的帐号
             */
            public String account;
            /**
             * 发起请求手机的用户名
             */
            public String userName;

            public ConnectParams(int cid, int uidMobile,
                                 String token, String syncApi, String account, String userName,
                                 String product) {
                super();
                this.cid = cid;
                this.uidMobile = uidMobile;
                this.token = token;
                this.syncApi = syncApi;
                this.account = account;
                this.userName = userName;
                this.product = product;
            }

        }
    }

    /**
     * Common base of all scanner messages. Incoming types are 401, 403 and 404; outgoing requests
     * use 301 to connect and 302 to disconnect.
     */
    public static class CommonMsg extends BaseJsonObj {
        public static final int TYPE_CONNECT_ACk = 401;
        public static final int TYPE_SCAN_STATUS = 403;
        public static final int TYPE_SERVICE_STATUS = 404;

        /**
         * 扫描消息命令类型
         */
        public int type;

        public CommonMsg(JSONObject jobj) {
            super(jobj);
        }

        /**
         * For outgoing messages that carry nothing but their type.
         */
        public CommonMsg(int type) {
            super(null);
            this.type = type;
        }
    }

    /**
     * Reply to the connect request; error holds one of the codes 0 to 5 defined here, and 0 means
     * the device was opened.
     */
    public static class ConnectAck extends CommonMsg {
        public static final int OPEN_SUCCESS = 0;
        public static final int OPEN_PROTOCOL_ERROR = 1;
        public static final int OPEN_NO_THIS_DEVICE = 2;
        public static final int OPEN_DEVICE_IS_USING_BY_OTHERS = 3;
        public static final int OPEN_CORP_ID_IS_NOT_CORRECT = 4;
        public static final int OPEN_CORP_ACCOUNT_NO_SCANNER_SERVICE = 5;

        public ConnectAck(JSONObject jobj) {
            super(jobj);
        }

        /**
         * 0： 成功 1：错误类型： 无法连接Server，连接被取消等 2：Server上不存在指定的sid 3：sid对应的设备正在被其他手机使用
         */
        public int error;
        public String user_name;
    }

    /**
     * Progress of a scan session, with uploaded and scanned counts and a thumbnail URL.
     */
    public static class ScanStatus extends CommonMsg {
        public int upload_num;
        public int scaned_num;
        public String thumbnail_url;
        public String uid_mobile;

        public ScanStatus(JSONObject jobj) {
            super(jobj);
        }
    }

    /**
     * Reports a change in the PC scan service; event_type takes one of the codes 1 to 11 defined
     * here.
     */
    public static class ServiceStatus extends CommonMsg {
        public static final int SERVICE_STATUS_EVENT_TYPE_PC_OFFLINE = 1; // PC扫描服务离线
        public static final int SERVICE_STATUS_EVENT_TYPE_TIMED_OUT = 2; // PC扫描服务超时退出
        public static final int SERVICE_STATUS_EVENT_TYPE_NO_CARD_COUNT = 3; // PC扫描已完成，但是没有扫描卡片数
        public static final int SERVICE_STATUS_EVENT_TYPE_PC_READY_UPLOAD_CARD = 4; // PC扫描端准备上传卡片
        public static final int SERVICE_STATUS_EVENT_TYPE_PC_RESPONSE_MOBILE_TO_BE_READY = 5; // PC扫描端，响应PC扫描确认要确认扫描请求
        public static final int SERVICE_STATUS_EVENT_TYPE_SCANNER_SCANING_START = 6; // 扫描中
        public static final int SERVICE_STATUS_EVENT_TYPE_SCANNER_CLOSE_CONNECTION = 7; // 断开连接
        public static final int SERVICE_STATUS_EVENT_TYPE_SCANNER_SELF_ERROR = 8;
        public static final int SERVICE_STATUS_EVENT_TYPE_SCANNER_SELF_RECOVERY = 9;
        public static final int SERVICE_STATUS_EVENT_TYPE_PC_ONLINE = 10; // PC扫描服务良好
        public static final int SERVICE_STATUS_EVENT_TYPE_SCANNER_TRIM_ERROR = 11;

        /**
         * PC扫描事件类型
         */
        public int event_type;

        public ServiceStatus(JSONObject jobj) {
            super(jobj);
        }
    }
}
