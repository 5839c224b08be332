/*
 * Process-wide policy given to the socket message center. It fans each channel callback out to the
 * child policy registered under that channel name, and it answers identity and locale questions
 * for all channels itself. Connect, disconnect and token-expiry events are also posted to the
 * handler as messages 201, 200 and 202, with the channel name as the object. Host lists from a
 * child policy are rewritten through a static domain-to-IP cache, which fetchDomains fills over
 * HTTP from lines of the form domain=encoded addresses. The user id and token come from
 * setUserInfo.
 */
package com.pelrofen.tsapp.service;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.issocket.ISSocketMessageCenter;
import com.pelrofen.issocket.ISSocketMessagePolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class PolicySet implements ISSocketMessagePolicy {
    /**
     * Eagerly created single instance, returned by getInstance.
     */
    static PolicySet instance = new PolicySet();

    public static PolicySet getInstance() {
        return instance;
    }
    
    /**
     * Child policies keyed by channel name; callbacks for a channel with no entry are ignored or
     * get a default answer.
     */
    HashMap<String, ISSocketMessagePolicy> policies = new HashMap<String, ISSocketMessagePolicy>();
    Context context;
    String userId, userToken;
    String deviceId = null;

    /**
     * Static, so it is shared by every use of the class; maps a domain to its list of dotted IP
     * strings, and fetchDomains only adds or replaces entries.
     */
    static HashMap<String, String[]> hostCache = new HashMap<String, String[]>();

    public ISSocketMessagePolicy getPolicy(String channel) {
        return policies.get(channel);
    }

    public void registerPolicy(ISSocketMessagePolicy policy) {
        // Only the first name from channels() is used as the key; registering another policy with
        // the same first channel replaces the earlier one, and an empty array throws.
        policies.put(policy.channels()[0], policy);
    }

    @Override
    public String appVersion() {
        // Reads from context, so context must be assigned before the message center asks for the
        // version.
        return context.getString(R.string.app_version);
    }

    @Override
    public void channelDidConnect(String channel) {
        ISSocketMessagePolicy policy = policies.get(channel);

        if (policy != null) {
            policy.channelDidConnect(channel);
            // Posted only after the child policy has handled the connect, and only for registered
            // channels; arg1 and arg2 are unused here.
            handler.obtainMessage(201,
                    0, 0, channel).sendToTarget();
        }
    }

    @Override
    public void channelDidDisconnect(String channel, int error,
            boolean networkError) {
        ChatMediaUtils.logInfo("PolicySet", "channelDidDisconnect  " + channel+"\t"+error);
        ISSocketMessagePolicy policy = policies.get(channel);

        if (policy != null) {
            policy.channelDidDisconnect(channel, error, networkError);
            // arg1 carries the error code and arg2 is 1 for a network error, 0 otherwise.
            handler.obtainMessage(200,
                    error, networkError ? 1 : 0, channel).sendToTarget();
        }
    }


    /**
     * Last timeout value reported for each channel, compared on the next callback.
     */
    HashMap<String, Integer> readTimeouts = new HashMap<String, Integer>();

    @Override
    public void channelDidReadTimeout(String channel, int timeout) {
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            policy.channelDidReadTimeout(channel, timeout);
        }

        // A channel with no entry counts as 0. For example, a previous value of 5 followed by 3
        // gives 5 - 3 = 2 and refreshes, while 5 followed by 4 does not.
        int preTime = readTimeouts.get(channel)!=null?readTimeouts.get(channel):0;

        // Refresh the connections when the value dropped by exactly two since the last call
        if (preTime - timeout == 2) {
            ISSocketMessageCenter.messageCenter().refreshChannelConnections();
        }

        readTimeouts.put(channel, timeout);
    }

    @Override
    public void channelDidReceiveJSON(JSONObject json, int identify,
            String channel) {
        // 把json安全分发给子Policy处理实现
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            policy.channelDidReceiveJSON(json, identify, channel);
        }
    }

    @Override
    public void channelDidResolveDNS(String channel, String ip) {
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            policy.channelDidResolveDNS(channel, ip);
        }
    }

    @Override
    public void channelDidStartConnect(String channel) {
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            policy.channelDidStartConnect(channel);
        }
    }

    @Override
    public void channelTokenDidExpired(String channel) {
        ChatMediaUtils.logInfo("PolicySet", "channelTokenDidExpired  "
                + channel);

        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            policy.channelTokenDidExpired(channel);
            handler.obtainMessage(202,
                    0, 0, channel).sendToTarget();
        }
    }

    @Override
    public String[] channels() {
        // Returned in HashMap order, which need not match the order of registration.
        Set<String> channels = policies.keySet();
        return channels.toArray(new String[channels.size()]);
    }

    @Override
    public String clientApp() {
        return ChatCallbackHolder.getInstance().getCallbacks().getLocalUserName();
    }

    @Override
    public String country() {
        return ChatMediaUtils.getCountryCode();
    }

    @Override
    public String deviceIDForChannel() {
        return deviceId;
    }

    @Override
    public String[] hostForChannel(String channel) {
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            String[] hosts = policy.hostForChannel(channel);
            // A null or empty list from the child policy is passed on as null.
            if (hosts == null || hosts.length <= 0) {
                return null;
            }
            // 动态的把IP Build成需要的显示。
            try {
                // Only the first host is looked at; its "domain:port" is split, and its port is
                // reused for every cached IP.
                String[] oParam = hosts[0].split(":");
                String domain = oParam[0];
                String[] h = hostCache.get(domain);
                if (h == null) {
                    // On a cache miss the domain list is fetched over the network on the calling
                    // thread, and then the lookup is tried again.
                    fetchDomains();
                    h = hostCache.get(domain);
                }
                if (h != null) {
                    String[] newHosts = new String[h.length];
                    for (int i = 0; i < h.length; i++) {
                        newHosts[i] = h[i] + ":" + oParam[1];
                    }
                    hosts = newHosts;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hosts;
        }
        return null;
    }

    @Override
    public boolean isChannelAnonymous(String channel) {
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            return policy.isChannelAnonymous(channel);
        }
        return false;
    }

    @Override
    public boolean isChannelMonopolize(String channel) {
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            return policy.isChannelMonopolize(channel);
        }
        return false;
    }

    @Override
    public boolean isInternetConnectionAvailable() {
        boolean isAvailable = ChatMediaUtils.isNetworkAvailable(context);
        ChatMediaUtils.logInfo("PolicySet", "isInternetConnectionAvailable "
                + isAvailable);
        return isAvailable;
    }

    @Override
    public String language() {
        return ChatMediaUtils.getLocaleTag();
    }

    @Override
    public int platform() {
        // Fixed platform code reported for every channel.
        return 3;
    }

    @Override
    public int product(String channel) {
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            return policy.product(channel);
        }
        // -1 marks a channel with no registered policy.
        return -1;
    }

    @Override
    public int productProtocolVersion(String channel) {
        ISSocketMessagePolicy policy = policies.get(channel);
        if (policy != null) {
            return policy.productProtocolVersion(channel);
        }
        return -1;
    }


    @Override
    public String userIDForChannel() {
        ChatMediaUtils.logInfo("PolicySet", "userIDForChannel  " + userId);
        if (userId == null) {
            // The empty string is stored, so later calls keep returning "" until setUserInfo
            // replaces it.
            userId = "";
        }
        return userId;
    }

    @Override
    public String userTokenForChannel() {
        ChatMediaUtils.logInfo("PolicySet", "userTokenForChannel  "
                + userToken);
        if (userToken == null) {
            userToken = "";
        }
        return userToken;
    }

    Handler handler;

    // Each entry carries a two-character prefix followed by the address in hex, bytes in reverse order
    static String[] parseIpList(String host) {
        String[] ips = host.split(",");
        String[] ipList = new String[ips.length];
        for (int i = 0; i < ips.length; i++) {
            host = ips[i].substring(2);
            StringBuilder ip = new StringBuilder();
            for (int k = 6; k >= 0; k -= 2) {
                ip.append(Integer.parseInt(host.substring(k, k + 2), 16));
                if (k != 0) {
                    ip.append(".");
                }
            }
            ipList[i] = ip.toString();
        }
        return ipList;
    }

    public boolean setUserInfo(String userId, String userToken) {
        // TextUtils.equals treats two nulls as equal. The method returns true if either value
        // differs, and it stores both values either way.
        boolean changed = !TextUtils.equals(userId, this.userId)
                || !TextUtils.equals(userToken, this.userToken);
        this.userId = userId;
        this.userToken = userToken;
        return changed;
    }

    static void fetchDomains() {
        String serverUrl;
        int mode = BcrApplication.getServerEnv();
        // Server environments 1 and 2 select their own endpoints; any other value falls back to
        // the default endpoint.
        switch (mode) {
        case 1:
            serverUrl = "https://api-sandbox.domainlist.example/api/domain";
            break;
        case 2:
            serverUrl = "https://api-pre.domainlist.example/api/domain";
            break;
        default:
            serverUrl = "https://api.domainlist.example/api/domain";
            break;
        }

        HttpURLConnection conn = null;
        try {
            URL url = new URL(serverUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only a 200 response is parsed; any other status leaves the cache as it was.
            if (conn.getResponseCode() == 200) {
                // 获取内容
                InputStream inputStream = conn.getInputStream();
                String str = readStream(inputStream);
                StringReader strReader = new StringReader(str);
                LineNumberReader reader = new LineNumberReader(strReader);
                String text = reader.readLine();
                while (text != null) {
                    if (text.contains("=")) {
                        String[] tem = text.split("=");
                        String domain = tem[0];
                        String[] hosts = parseIpList(tem[1]);
                        hostCache.put(domain, hosts);
                    }
                    text = reader.readLine();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    // Runs whether or not the request succeeded.
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static String readStream(InputStream inStream) {
        // Reads in 1024-byte chunks and decodes with the platform default charset. On an
        // IOException it returns null, which makes the StringReader in fetchDomains throw, and
        // that exception is caught there. The input stream is closed in every case.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        String result = null;
        try {
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            result = outSteam.toString();
            outSteam.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
